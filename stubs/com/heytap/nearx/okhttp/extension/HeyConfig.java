// Stand-in for the vendor okhttp extension's HeyConfig: builds HeyCenter with the parts switched on and installs it into okhttp.
package com.heytap.nearx.okhttp.extension;

import android.content.Context;
import android.net.SSLSessionCache;
import android.os.Build;

import com.heytap.cache.EventDispatcher;
import com.heytap.cache.EventType;
import com.heytap.cache.LogLevel;
import com.heytap.cache.Logger;
import com.heytap.cache.event.CallContext;
import com.heytap.cache.model.ConnectionInfo;
import com.heytap.cache.model.LookupResult;
import com.heytap.common.interfaces.DeviceComponent;
import com.heytap.device.api.DeviceInfo;
import com.heytap.device.info.AppDeviceInfo;
import com.heytap.httpdns.HttpDnsManager;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.httpdns.external.ExternalDnsConfig;
import com.heytap.ipswitcher.IpSwitcher;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.store.CacheStore;
import com.heytap.trace.TraceConfig;
import com.heytap.trace.TraceInterceptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.httpdns.IpInfo;

public final class HeyConfig {
    private final HeyCenter heyCenter;
    private final TraceInterceptor trace;
    private final HttpDnsManager httpDns;
    private final CloudConfig cloudConfig;

    private HeyConfig(HeyCenter heyCenter, TraceInterceptor trace, HttpDnsManager httpDns, CloudConfig cloudConfig) {
        this.heyCenter = heyCenter;
        this.trace = trace;
        this.httpDns = httpDns;
        this.cloudConfig = cloudConfig;
    }

    public HeyCenter getHeyCenter() {
        return heyCenter;
    }

    public HttpDnsManager getHttpDns() {
        return httpDns;
    }

    public CloudConfig getCloudConfig() {
        return cloudConfig;
    }

    /**
     * Lookups go through the core's interceptors, each call gets the core's request headers (and a
     * trace when sampled), responses go to its header hooks and connection events to its listeners.
     */
    public void config(OkHttpClient.Builder builder) {
        builder.dns(host -> {
            LookupResult result = heyCenter.lookup(host, 0);
            List<InetAddress> addresses = new ArrayList<>();
            for (IpInfo info : result.getIpList()) {
                InetAddress address = info.getInetAddress();
                if (address != null) {
                    addresses.add(address);
                }
            }
            if (addresses.isEmpty()) {
                throw new UnknownHostException(host);
            }
            return addresses;
        });
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            String url = request.url().toString();
            HttpRequest.Builder call = new HttpRequest.Builder().setUrl(url);
            for (Map.Entry<String, String> header : heyCenter.requestHeaders(url).entrySet()) {
                call.addHeader(header.getKey(), header.getValue());
            }
            Response[] response = new Response[1];
            IOException[] failure = new IOException[1];
            kotlin.jvm.functions.Function1<HttpRequest, HttpResponse> proceed = sent -> {
                Request.Builder next = request.newBuilder();
                for (Map.Entry<String, String> header : sent.getHeaders().entrySet()) {
                    next.header(header.getKey(), header.getValue());
                }
                try {
                    response[0] = chain.proceed(next.build());
                } catch (IOException e) {
                    failure[0] = e;
                    return new HttpResponse(-1, String.valueOf(e), new HashMap<>(), () -> new byte[0], () -> 0L,
                            new HashMap<>());
                }
                return new HttpResponse(response[0].code(), response[0].message(), new HashMap<>(), () -> new byte[0],
                        () -> 0L, new HashMap<>());
            };
            if (trace != null) {
                trace.intercept(call.build(), request.method(), proceed);
            } else {
                proceed.invoke(call.build());
            }
            if (failure[0] != null) {
                throw failure[0];
            }
            Response done = response[0];
            heyCenter.responseHeaders(url, done::header);
            return done;
        });
        builder.eventListener(new EventListener() {
            private final Map<Call, CallContext> calls = Collections.synchronizedMap(new HashMap<>());

            private CallContext context(Call call) {
                CallContext context = calls.get(call);
                if (context == null) {
                    context = new CallContext();
                    context.put(ConnectionInfo.class, new ConnectionInfo());
                    calls.put(call, context);
                }
                return context;
            }

            @Override
            public void callStart(Call call) {
                heyCenter.dispatchEvent(EventType.CALL_START, context(call));
            }

            @Override
            public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
                heyCenter.dispatchEvent(EventType.DNS_END, context(call), domainName, addresses);
            }

            @Override
            public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
                heyCenter.dispatchEvent(EventType.CONNECT_START, context(call), address);
            }

            @Override
            public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
                heyCenter.dispatchEvent(EventType.CONNECTED, context(call), address);
            }

            @Override
            public void callEnd(Call call) {
                heyCenter.dispatchEvent(EventType.CALL_END, context(call));
                calls.remove(call);
            }

            @Override
            public void callFailed(Call call, IOException e) {
                heyCenter.dispatchEvent(EventType.CALL_END, context(call), e);
                calls.remove(call);
            }
        });
    }

    public static final class Builder {
        private ServerConfig env = new ServerConfig(null);
        private HttpDnsConfig httpDns;
        private LogLevel logLevel = LogLevel.WARN;
        private HttpStatConfig stat;
        private String productId;
        private String configServer;
        private TraceConfig trace;
        private IPv6Config ipv6;
        private SSLSessionCache sessionCache;

        public Builder setEnv(ServerConfig env) {
            this.env = env;
            return this;
        }

        public Builder useHttpDns(HttpDnsConfig httpDns) {
            this.httpDns = httpDns;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder useHttpStat(HttpStatConfig stat) {
            this.stat = stat;
            return this;
        }

        public Builder setCloudConfig(String productId, String configServer) {
            this.productId = productId;
            this.configServer = configServer;
            return this;
        }

        public Builder useAppTrace(TraceConfig trace) {
            this.trace = trace;
            return this;
        }

        public Builder useIPv6Switch(IPv6Config ipv6) {
            this.ipv6 = ipv6;
            return this;
        }

        public Builder setSSLSessionCache(SSLSessionCache sessionCache) {
            this.sessionCache = sessionCache;
            return this;
        }

        public HeyConfig build(final Context context) {
            Logger logger = new Logger(logLevel, "HeyTap");
            HeyCenter center = new HeyCenter(context, logger);
            center.regComponent(DeviceComponent.class, new DeviceComponent() {
                public String getDeviceModel() {
                    return Build.MODEL;
                }

                public String getRomVersion() {
                    return Build.DISPLAY;
                }

                public String getOsVersion() {
                    return Build.VERSION.RELEASE;
                }

                public String getCarrierName() {
                    android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager)
                            context.getSystemService(Context.TELEPHONY_SERVICE);
                    return telephony == null ? "" : telephony.getNetworkOperatorName();
                }
            });
            center.regComponent(DeviceInfo.class, new AppDeviceInfo(context, logger));
            if (stat != null && stat.isEnabled()) {
                center.regComponent(HttpStatHelper.class, new HttpStatHelper(stat.getCallback()));
            }
            EventDispatcher events = new EventDispatcher(logger);
            center.registerEvent(events);
            CloudConfig cloudConfig = null;
            if (productId != null) {
                cloudConfig = new CloudConfig(context, productId, configServer, Collections.<String>emptyList(), false,
                        logger);
                IpSwitcher ipSwitcher = IpSwitcher.IpSwitcherFactory.create();
                ipSwitcher.init(cloudConfig, center, productId);
                ipSwitcher.registerInterceptors(center);
            }
            HttpDnsManager dns = null;
            if (httpDns != null) {
                try {
                    dns = new HttpDnsManager(center, env, httpDns, new ExternalDnsConfig(false, null, null, null, null),
                            HttpDnsDao.InstanceProvider.create(context, logger, httpDns.getAppId(), ""),
                            context.getSharedPreferences("heytap_httpdns", Context.MODE_PRIVATE), new CacheStore(), null);
                } catch (Throwable e) {
                    Logger.error(logger, "HeyConfig", "http dns is off: " + e, null, null, 12);
                }
            }
            return new HeyConfig(center, trace == null ? null : new TraceInterceptor(trace), dns, cloudConfig);
        }
    }
}
