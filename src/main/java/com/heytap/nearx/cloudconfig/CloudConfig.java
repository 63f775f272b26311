/*
 * Builds a config client from a product id and a server URL by wiring a reporter, a disk cache and
 * a ConfigManager, then syncs the built-in asset configs during construction. getService hands out
 * dynamic proxies for config interfaces. Each interface method call becomes an AdaptedCall, built
 * once per Method and cached in calls, which reads the config named by the interface's simple
 * name. createDataSource picks a store by the bean's config type, attaches it to the bean and
 * registers it with the FileObserver so it follows new versions. clearCache empties only the
 * prepared calls and leaves the proxies in place.
 */
package com.heytap.nearx.cloudconfig;

import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.api.CallAdapter;
import com.heytap.nearx.cloudconfig.api.ConfigContext;
import com.heytap.nearx.cloudconfig.api.ConfigEvent;
import com.heytap.nearx.cloudconfig.api.Converter;
import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.MethodAnnotation;
import com.heytap.nearx.cloudconfig.cache.CrashGuard;
import com.heytap.nearx.cloudconfig.cache.TrackHelper;
import com.heytap.nearx.cloudconfig.call.AdaptedCall;
import com.heytap.nearx.cloudconfig.call.CoreEntityConverter;
import com.heytap.nearx.cloudconfig.call.CoreEntityStore;
import com.heytap.nearx.cloudconfig.call.FileObserver;
import com.heytap.nearx.cloudconfig.call.FileStore;
import com.heytap.nearx.cloudconfig.call.ManifestLoader;
import com.heytap.nearx.cloudconfig.call.ParameterHandler;
import com.heytap.nearx.cloudconfig.call.ResponseCallAdapter;
import com.heytap.nearx.cloudconfig.device.ConfigCache;
import com.heytap.nearx.cloudconfig.listener.ConfigReporter;
import com.heytap.nearx.cloudconfig.update.CloudConfigCache;
import com.heytap.nearx.cloudconfig.update.ConfigManager;
import com.heytap.nearx.http.HttpExecutor;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * The cloud config client of one product: loads the configs the app ships, keeps them up to date
 * from the config server, and serves typed config interfaces over them. A config interface reads
 * the config named like the interface.
 */
public final class CloudConfig implements ConfigContext {
    private static final String TAG = "CloudConfig";

    private final Context context;
    private final String productId;
    private final Logger logger;
    private final boolean testEnv;
    private final boolean enabled;
    /**
     * One executor is taken from the library default at construction; getHttpExecutor returns this
     * same instance every time.
     */
    private final HttpExecutor httpExecutor = HttpExecutor.Default.getDefaultExecutor();
    private final ConfigManager configManager;
    private final FileObserver fileObserver;
    /**
     * Prepared calls are keyed by interface method. A Method belongs to one interface, which fixes
     * its config id, so the key needs no config id.
     */
    private final Map<Method, AdaptedCall<?, ?>> calls = new ConcurrentHashMap<>();
    /**
     * Holds one proxy per interface class, so repeated getService calls for a type return the same
     * object.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * serverUrl is where update checks go; assets are the app's built-in configs, loaded now.
     */
    public CloudConfig(Context context, String productId, String serverUrl, List<String> assets, boolean testEnv,
            Logger logger) {
        this.context = context;
        this.productId = productId;
        this.logger = logger;
        this.testEnv = testEnv;
        // A null or empty URL disables server updates, and the built-in sync callback below then
        // never invokes its continuation.
        this.enabled = serverUrl != null && !serverUrl.isEmpty();
        ConfigReporter reporter = new ConfigReporter();
        // The reporter is initialised with this client as its context and no extra params before
        // the cache that reports through it is created.
        reporter.init(this, this.context, Collections.<String, String>emptyMap());
        CloudConfigCache cache = new CloudConfigCache(this.context, "cloudconfig", "cloudconfig", productId, logger,
                reporter);
        // A non-numeric product id becomes 0 through parseProduct, and a null URL is passed as an
        // empty string so ConfigManager is never given null.
        this.configManager = new ConfigManager(this, productId, parseProduct(productId), serverUrl == null ? "" : serverUrl,
                cache, new ConfigCache(this.context, "", "", Collections.<String, String>emptyMap()), (byte) 0);
        this.fileObserver = new FileObserver(this, logger);
        // The crash guard is process wide: only a client that finds none sets it, and later
        // clients keep the existing instance.
        if (CrashGuard.getInstance() == null) {
            CrashGuard.setInstance(new CrashGuard(this.context, productId, (byte) 0));
        }
        // The built-in entries are only logged here. The continuation done runs only when a server
        // URL was given; otherwise the callback ends after logging.
        configManager.syncConfigs(this.context, assets, new ArrayList<String>(), (entries, done) -> {
            Logger.debug(logger, TAG, "built-in configs " + entries, null, null, 12);
            if (enabled) {
                done.invoke();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Turns the product id into a number: "2001" gives 2001, while "abc" or "12x" throws
     * NumberFormatException and gives 0.
     */
    private static int parseProduct(String productId) {
        try {
            return Integer.parseInt(productId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ConfigBean getConfigBean(String configId) {
        return configManager.findBean(configId);
    }

    /**
     * Asks the server about these configs now.
     */
    public boolean checkUpdate(List<String> configIds) {
        return configManager.requestUpdate(context, configIds);
    }

    /**
     * The data source for a config: its rows (type 1), its file (type 2) or its plugin manifests
     * (type 3). The source hears of each new version of the config.
     */
    public static ConfigEvent<?> createDataSource(CloudConfig cloudConfig, String configId, String configName) {
        // The bean must already exist for configId, because its config type picks the store.
        ConfigBean bean = cloudConfig.getConfigBean(configId);
        ConfigEvent<?> source;
        switch (bean.getConfigType()) {
            case 2:
                source = new FileStore(bean);
                break;
            case 3:
                source = new ManifestLoader(bean);
                break;
            // Type 1, and any type other than 2 or 3, lands here and is backed by the row store
            // with the app context.
            default:
                source = new CoreEntityStore(cloudConfig.context, bean);
                break;
        }
        // Adding the source to the bean first means the bean's setPath reaches it with each new
        // path; the FileObserver then watches it as well.
        bean.addDataSource(source);
        cloudConfig.fileObserver.observe(source);
        return source;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Whether updates come from a config server.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Failed checks are not retried by the client.
     */
    public boolean canRetry() {
        return false;
    }

    public CallAdapter<?, ?> nextCallAdapter(Type returnType, Annotation[] annotations) {
        // Delegates to the shared ResponseCallAdapter factory and passes this client so the
        // adapter can reach it.
        return ResponseCallAdapter.getFactory().get(returnType, annotations, this);
    }

    public Converter<CoreEntity, ?> responseConverter(Type type, Annotation[] annotations) {
        return CoreEntityConverter.getFactory().create(type, annotations, this);
    }

    /**
     * The config interface of this type, reading the config named after it.
     */
    public <T> T getService(final Class<T> service) {
        // Looks up first, so a proxy is created only for an interface type not seen before.
        Object existing = services.get(service);
        if (existing == null) {
            // The config id is the interface's simple name, so an interface Foo in any package
            // reads config Foo.
            final String configId = service.getSimpleName();
            existing = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Methods declared by Object are answered here and never become config
                            // calls: equals compares identity, hashCode is the identity hash, and
                            // toString gives the interface name plus the hex hash, such as
                            // a.b.Foo@1b6d3586.
                            if (method.getDeclaringClass() == Object.class) {
                                switch (method.getName()) {
                                    case "equals":
                                        return proxy == args[0];
                                    case "hashCode":
                                        return System.identityHashCode(proxy);
                                    case "toString":
                                        return service.getName() + "@"
                                                + Integer.toHexString(System.identityHashCode(proxy));
                                    default:
                                        // Any other Object method runs on the handler object
                                        // itself, not on the proxy.
                                        return method.invoke(this, args);
                                }
                            }
                            // For a method with no parameters the proxy passes null args, so an
                            // empty array goes to adapt instead.
                            return call(configId, method).adapt(args == null ? new Object[0] : args);
                        }
                    });
            services.put(service, existing);
        }
        return service.cast(existing);
    }

    @SuppressWarnings("unchecked")
    private AdaptedCall<?, ?> call(String configId, Method method) throws Throwable {
        // The call is built once per Method and then reused; after clearCache the next invocation
        // builds it again.
        AdaptedCall<?, ?> call = calls.get(method);
        if (call == null) {
            // One slot per parameter, left null here; the array goes to MethodAnnotation together
            // with the config id and the method.
            ParameterHandler<Object>[] handlers = new ParameterHandler[method.getParameterTypes().length];
            call = AdaptedCall.Factory.create(this, method, new MethodAnnotation(configId, method, handlers));
            calls.put(method, call);
        }
        return call;
    }

    /**
     * Forgets the prepared calls, so the next call of a config interface reads its config afresh.
     */
    public void clearCache() {
        // Only the prepared calls are dropped. The proxies in services stay valid and rebuild
        // their calls on next use.
        calls.clear();
    }

    @Override
    public HttpExecutor getHttpExecutor() {
        return httpExecutor;
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        // Logs at error level together with the throwable; onError routes here too.
        Logger.error(logger, TAG, message, throwable, null, 8);
    }

    @Override
    public void onError(String message, Throwable throwable) {
        handleError(message, throwable);
    }

    @Override
    public boolean isTestEnv() {
        return testEnv;
    }

    @Override
    public void recordCustomEvent(Context context, String categoryId, String eventId, Map<String, String> map) {
        Logger.debug(logger, TAG, categoryId + "/" + eventId + " " + map, null, null, 12);
        // The category, event ids and map reach only the debug log; the tracked event carries just
        // the product id and the package name of the given context.
        TrackHelper.ConfigTrackEvent.create(productId, context.getPackageName()).track();
    }

    @Override
    public void reportStatus(int type, String configId, int version) {
        // Status reports are only logged: type 1, config Foo and version 3 log "loading Foo#1v3".
        Logger.debug(logger, TAG, "loading " + configId + "#" + type + "v" + version, null, null, 12);
    }
}
