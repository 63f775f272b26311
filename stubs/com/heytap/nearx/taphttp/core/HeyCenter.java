// Stand-in for the network core host (taphttp HeyCenter): runs the registered interceptors, header hooks and listeners.
package com.heytap.nearx.taphttp.core;

import android.content.Context;

import com.heytap.cache.EventType;
import com.heytap.cache.Logger;
import com.heytap.cache.event.CallContext;
import com.heytap.cache.event.Listener;
import com.heytap.cache.interceptor.Observer;
import com.heytap.cache.model.LookupRequest;
import com.heytap.cache.model.LookupResult;
import com.heytap.common.interfaces.RequestHeaderHandler;
import com.heytap.common.interfaces.ResponseHeaderInterceptor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;
import okhttp3.httpdns.IpInfo;

public final class HeyCenter {
    public static final Companion Companion = new Companion();

    private final Context context;
    private final Logger logger;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private final List<Observer> lookupInterceptors = new CopyOnWriteArrayList<>();
    private final List<RequestHeaderHandler> requestHeaderHandlers = new CopyOnWriteArrayList<>();
    private final List<ResponseHeaderInterceptor> responseHeaderInterceptors = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public <T> void regComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public void addLookupInterceptors(Observer interceptor) {
        lookupInterceptors.add(interceptor);
    }

    public void addRequestHeaderHandle(RequestHeaderHandler handler) {
        requestHeaderHandlers.add(handler);
    }

    public void addResponseHeaderInterceptors(ResponseHeaderInterceptor interceptor) {
        responseHeaderInterceptors.add(interceptor);
    }

    public void registerEvent(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Runs the lookup interceptors in the order they were added; the last link asks the system.
     */
    public LookupResult lookup(String host, int port) throws UnknownHostException {
        return proceed(0, new LookupRequest(host, port));
    }

    private LookupResult proceed(final int index, LookupRequest request) throws UnknownHostException {
        if (index >= lookupInterceptors.size()) {
            List<IpInfo> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(request.getTarget().getHost())) {
                ips.add(new IpInfo(request.getTarget().getHost(), 0, "", address.getHostAddress(),
                        request.getTarget().getPort(), 0, 0L, ""));
            }
            return new LookupResult(ips);
        }
        final LookupRequest current = request;
        return lookupInterceptors.get(index).intercept(new Observer.Chain() {
            @Override
            public LookupRequest request() {
                return current;
            }

            @Override
            public LookupResult proceed(LookupRequest next) throws UnknownHostException {
                return HeyCenter.this.proceed(index + 1, next);
            }
        });
    }

    public Map<String, String> requestHeaders(String url) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (RequestHeaderHandler handler : requestHeaderHandlers) {
            headers.putAll(handler.handleRequestHeader(url));
        }
        return headers;
    }

    public void responseHeaders(String url, Function1<? super String, String> headerGetter) {
        for (ResponseHeaderInterceptor interceptor : responseHeaderInterceptors) {
            interceptor.handleResponseHeader(url, headerGetter);
        }
    }

    public void dispatchEvent(EventType type, CallContext context, Object... args) {
        for (Listener listener : listeners) {
            listener.dispatch(type, context, args);
        }
    }

    public static final class Companion {
        private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();
        private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

        private Companion() {
        }

        public static ExecutorService getIOExcPool() {
            return IO_POOL;
        }

        public static <T> T getService(Class<T> type) {
            return type.cast(SERVICES.get(type));
        }

        public static <T> void registerService(Class<T> type, T service) {
            SERVICES.put(type, service);
        }
    }
}
