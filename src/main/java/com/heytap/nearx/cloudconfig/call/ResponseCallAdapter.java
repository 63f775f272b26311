/*
 * Adapts a RequestHandler to the return type of a config query: an Observable when the declared
 * type's raw class is Observable, otherwise a plain value. The factory reads the declared type and
 * builds an adapter holding that type, the raw data class and the Observable flag. adapt passes
 * the flag, the data class and the adapter itself to RequestHandler.execute, and the adapter's
 * invoke turns a List result into its first element unless the data class is List.
 */
package com.heytap.nearx.cloudconfig.call;

import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.api.CallAdapter;
import com.heytap.nearx.cloudconfig.dispatch.Observable;
import com.heytap.nearx.cloudconfig.system.CloudUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

/**
 * @param <T> 请求返回的数据类型
 * @param <R> 适配后返回的类型，见{@link ResponseCallAdapter#adapt(RequestHandler)}
 */
public final class ResponseCallAdapter<T, R> implements Function1, CallAdapter<T, R> {

    /**
     * Static holder instance; Companion declares no members.
     */
    public static final Companion Companion = new Companion((byte) 0);

    private final Type rawType; //原始类型
    private final boolean isObservable; //原始类型是否为Observable
    /**
     * Set by the factory to the raw class of the declared type, or of Observable's type argument;
     * List.class here means results are returned as whole lists.
     */
    private final Type responseType; //数据类型

    /**
     * @param rawType      原始类型
     * @param responseType 数据类型
     * @param observable   原始类型是否为Observable
     */
    private ResponseCallAdapter(Type rawType, Type responseType, boolean observable) {

        this.rawType = rawType;
        this.responseType = responseType;
        this.isObservable = observable;
    }

    /**
     * The byte argument is ignored; it only gives a public entry to the private constructor.
     */
    public ResponseCallAdapter(Type rawType, Type responseType, boolean observable, byte marker) {
        this(rawType, responseType, observable);
    }

    @Override
    public final Type responseType() {
        // 如果数据类型是List<...>,则需要取具体的类型
        if (Objects.equals(this.responseType, List.class)) {
            // rawType must be a ParameterizedType here. Example: List<Foo> yields Foo;
            // Observable<List<Foo>> first yields List<Foo>, then Foo.
            Type type = CloudUtils.getFirstTypeArgument((ParameterizedType) this.rawType);
            if (this.isObservable) {
                type = CloudUtils.getFirstTypeArgument((ParameterizedType) type);
            }
            return CloudUtils.getRawClass(type);
        }
        return this.responseType;
    }

    @Override
    public final R adapt(RequestHandler<T> call) {
        // The adapter is passed as the Function1 that maps raw List results; the result is cast to
        // R without a check.
        return (R) call.execute(isObservable, this.responseType, this);
    }

    @Override
    public final Object invoke(Object o) {
        // Example: with data class String, ["x","y"] gives "x", and an empty list or null gives
        // null; with data class List, the input, even null, is returned as is.
        List response = (List) o;
        if (Objects.equals(this.responseType, List.class)) {
            return response;
        }
        if (response == null) {
            return null;
        }
        if (response.isEmpty()) {
            return null;
        }
        return response.get(0);
    }

    public static final CallAdapter.Factory getFactory() {
        return factory;
    }

    /**
     * Shared by every caller through getFactory; builds a new adapter for each declared type.
     */
    private static final CallAdapter.Factory factory = new CallAdapter.Factory() {
        private final short[] encodedStrings = {6261, 6242, 6259, 6258, 6261, 6249, 6227, 6270, 6263, 6242, 5032, 5031, 5031, 5030, 5053, 5032, 5053, 5024, 5030, 5031, 5050, 2259, 2268, 2271, 2245, 2260, 2291, 2271, 2270, 2262, 2265, 2263, 6108, 6129, 6112, 6134, 6113, 6117, 6130, 6129, 6143, 6134, 6630, 6580, 6563, 6578, 6579, 6580, 6568, 6630, 6578, 6591, 6582, 6563, 6630, 6571, 6579, 6581, 6578, 6630, 6564, 6563, 6630, 6582, 6567, 6580, 6567, 6571, 6563, 6578, 6563, 6580, 6575, 6588, 6563, 6562, 6630, 6567, 6581, 6630, 4894, 4964, 4941, 4941, 4892, 4866, 4941, 4944, 4866, 7925, 7926, 7913, 7852, 7857, 7869, 7852, 7847, 7853, 7866, 7913, 7823, 7846, 7846, 7927};

        @Override
        public final CallAdapter<?, ?> get(Type type, Annotation[] annotations, CloudConfig cloudConfig) {
            Class rawType = CloudUtils.getRawClass(type);
            ResponseCallAdapter adapter;
            // Non-Observable types use their own raw class as the data class, e.g. List<Foo> gives
            // List.class, which later makes invoke return whole lists.
            if (!Objects.equals(rawType, Observable.class)) {
                adapter = new ResponseCallAdapter(type, rawType, false, (byte) 0);
            } else {
                // A raw Observable with no type argument cannot give a data class, so it fails
                // with an IllegalStateException.
                if (!(type instanceof ParameterizedType)) {
                    String name = decode(32, 42, 6035);
                    throw new IllegalStateException(name + decode(42, 80, 6598) + name + decode(80, 89, 4898) + name + decode(89, 104, 7881));
                }

                Class responseType = CloudUtils.getRawClass(CloudUtils.getFirstTypeArgument((ParameterizedType) type));
                adapter = new ResponseCallAdapter(type, responseType, true, (byte) 0);
            }

            return adapter;
        }

        // Same XOR scheme as CloudConfigManager.decode, applied to this factory's own array.
        private String decode(int start, int end, int key) {
            char[] caStr = new char[end - start];
            int j = 0;
            while (j < end - start) {
                caStr[j] = (char) (encodedStrings[start + j] ^ key);
                ++j;
            }
            return new String(caStr);
        }
    };

    public static final class Companion {
        /**
         * Both constructors do nothing; the byte one only delegates to the private one.
         */
        public Companion(byte marker) {
            this();
        }

        private Companion() {
        }
    }
}
