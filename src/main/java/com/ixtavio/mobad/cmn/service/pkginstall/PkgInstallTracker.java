/*
 * Keeps two maps keyed by package name: ads whose install monitors should be sent, and
 * InstallRequest callbacks waiting on the package. The constructor starts PkgInstallManager and
 * subscribes to it, so each package broadcast reaches onPackageChanged. On an added event, each
 * tracked ad that has material sends its first material's install monitors at most once per ad,
 * and only when AdDownloadClient does not carry that package and ad. Then every request for the
 * package is called according to the action. The register overloads only forward to track,
 * trackWithRequest or add.
 */
package com.ixtavio.mobad.cmn.service.pkginstall;

import android.content.Context;
import android.content.Intent;

import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.service.monitor.MonitorSender;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the apps that ads lead to: when a tracked package is installed its ads' install monitors
 * are sent (unless a download of AdDownloadClient carries the ad, which sends them itself), and the
 * requests waiting on the package are told of each change.
 */
public final class PkgInstallTracker {

    /**
     * What a caller waiting on an ad's app is told; each callback does nothing unless overridden.
     */
    public static class InstallRequest {
        public void onAppOpened(AdItemData adItem, String packageName) {
        }

        public void onInstalling(AdItemData adItem, String packageName) {
        }

        public void onInstalled(AdItemData adItem, String packageName) {
        }

        public void onInstallFailed(AdItemData adItem, String packageName) {
        }

        public void onPkgInstalled(AdItemData adItem, String packageName) {
        }

        public void onPkgRemoved(AdItemData adItem, String packageName) {
        }

        public void onPkgReplaced(AdItemData adItem, String packageName) {
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance never returns a partly built tracker.
     */
    private static volatile PkgInstallTracker instance;

    private final Context context;
    /**
     * Lists are copy-on-write, so onPackageChanged can iterate while add appends from another
     * thread.
     */
    private final Map<String, List<AdItemData>> ads = new ConcurrentHashMap<>();
    private final Map<String, List<InstallRequest>> requests = new ConcurrentHashMap<>();
    /** The ads whose install monitors were sent, here or by AdDownloadClient; the ad's own install mark is its reward's. */
    private final Set<AdItemData> installReported = Collections.newSetFromMap(new ConcurrentHashMap<AdItemData, Boolean>());

    private PkgInstallTracker(Context context) {
        this.context = context;
        // Repeated init calls are ignored by the manager. This listener stays registered for the
        // life of the singleton.
        PkgInstallManager.getInstance().init(context);
        PkgInstallManager.getInstance().registerListener(new PkgInstallListener() {
            @Override
            public void onInstallEvent(Object... params) {
                // PkgInstallManager sends the package name first and the action second.
                onPackageChanged((String) params[0], (String) params[1]);
            }
        });
    }

    public static PkgInstallTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (PkgInstallTracker.class) {
                if (instance == null) {
                    // Only the application context is stored, so the singleton does not hold on to
                    // the caller's component.
                    instance = new PkgInstallTracker(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Locking on the class makes get-or-create of a list atomic across both maps. A null package
     * or value is ignored, and a value already in the list, compared by equals, is not added
     * again.
     */
    private static synchronized <T> void add(Map<String, List<T>> map, String packageName, T value) {
        if (packageName == null || value == null) {
            return;
        }
        List<T> list = map.get(packageName);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            map.put(packageName, list);
        }
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    public void track(String packageName, AdItemData adItem) {
        add(ads, packageName, adItem);
    }

    public void trackWithRequest(String packageName, InstallRequest request, AdItemData adItem) {
        add(ads, packageName, adItem);
        add(requests, packageName, request);
    }

    public void register(String packageName, AdItemData adItem) {
        track(packageName, adItem);
    }

    public void register(String packageName, InstallRequest request, AdItemData adItem) {
        trackWithRequest(packageName, request, adItem);
    }

    public void register(String packageName, InstallRequest request) {
        add(requests, packageName, request);
    }

    public void unregister(String packageName, InstallRequest request) {
        List<InstallRequest> list = packageName != null ? requests.get(packageName) : null;
        if (list != null) {
            // The list stays in the map even when it becomes empty, and later events then reach no
            // request.
            list.remove(request);
        }
    }

    /**
     * Forgets every tracked package.
     */
    public void refresh() {
        // installReported is not cleared. An ad tracked again after refresh does not resend
        // monitors that were already sent.
        ads.clear();
        requests.clear();
    }

    void onPackageChanged(String packageName, String action) {
        List<AdItemData> adList = ads.get(packageName);
        // Callbacks get only the first ad tracked for the package. They get null when the package
        // was registered with a request alone.
        AdItemData adItem = adList != null && !adList.isEmpty() ? adList.get(0) : null;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && adList != null) {
            for (AdItemData ad : adList) {
                // The checks run in this order. An ad with no material is skipped and not marked.
                // installReported.add marks the ad before the carries check, so an ad that
                // AdDownloadClient carries is never sent from here later. For example, the first
                // added event for ad A, not carried, sends its monitors. A second install of the
                // same package finds A already marked and skips it.
                if (!ad.getMaterialDataList().isEmpty() && installReported.add(ad)
                        && !AdDownloadClient.getInstance(context).carries(packageName, ad)) {
                    MaterialData material = ad.getMaterialDataList().get(0);
                    MonitorSender.newRequest().addMonitors(material.getInstallMonitors()).send(context);
                }
            }
        }
        // Requests are told even when no ad is tracked for the package.
        List<InstallRequest> list = requests.get(packageName);
        if (list == null) {
            return;
        }
        for (InstallRequest request : list) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // An added event calls onPkgInstalled and then onInstalled on each request, in
                // that order.
                request.onPkgInstalled(adItem, packageName);
                request.onInstalled(adItem, packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                request.onPkgRemoved(adItem, packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                request.onPkgReplaced(adItem, packageName);
            }
        }
    }
}
