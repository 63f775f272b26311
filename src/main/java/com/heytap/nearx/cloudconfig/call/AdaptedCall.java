/*
 * Builds the object behind one reflected interface method and runs it on each invocation.
 * Factory.create asks the CloudConfig for a CallAdapter that matches the method's generic return
 * type and annotations. It then asks for a Converter from CoreEntity to that adapter's
 * responseType. Both are wrapped in an AdaptedCall together with a CloudConfigRequest. Each adapt
 * passes the invocation arguments to the request through setArgs, and the adapter turns that
 * request into the method's return value. The adapter has to exist first, because the converter's
 * target type is read from it.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.TypeCastException;
import kotlin.jvm.internal.Intrinsics;

import com.heytap.nearx.cloudconfig.BaseAdapter;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.api.CallAdapter;
import com.heytap.nearx.cloudconfig.api.Converter;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.MethodAnnotation;
import com.heytap.nearx.cloudconfig.system.CloudUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public final class AdaptedCall<ResultT, ReturnT> extends BaseAdapter<ReturnT> {

    /**
     * Four-entry table read only by this class's decrypt; the single lookup in adapt spans the
     * whole table.
     */
    private static short[] encoded = new short[4];
    /**
     * Shared instance; every member of Factory that does work is static, so this object only gives
     * callers a handle.
     */
    public static final Factory FACTORY = new Factory((byte) 0);

    private final CloudConfigRequest<ResultT> call;
    private final CallAdapter<ResultT, ReturnT> callAdapter;

    @Override
    public final ReturnT adapt(Object[] params) {
        Intrinsics.checkParameterIsNotNull(params, decrypt(0, 4, 3677));
        // The arguments are set on the shared request before adapting, so the adapter always sees
        // the current call's arguments.
        return callAdapter.adapt(call.setArgs(params));
    }

    /**
     * Private; the public three-argument constructor forwards here and drops its marker byte.
     */
    private AdaptedCall(CallAdapter<ResultT, ReturnT> callAdapter, CloudConfigRequest<ResultT> call) {
        this.callAdapter = callAdapter;
        this.call = call;
    }

    // Marker constructor used by the factory.
    public AdaptedCall(CallAdapter callAdapter, CloudConfigRequest call, byte marker) {
        this(callAdapter, call);
    }

    // Decodes a string from the encoded table by XOR with the key.
    private static String decrypt(int start, int end, int key) {
        // The output has end - start chars, and each one is the table entry at start + index XORed
        // with key and narrowed to char; for start 250 and end 255 that gives five chars.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    public static final class Factory {

        /**
         * 267-entry table; the ranges used by create and its helpers run from 0 up to 267 without
         * overlapping.
         */
        private static short[] encoded = new short[267];

        public static <ResultT, ReturnT> AdaptedCall<ResultT, ReturnT> create(CloudConfig cloudConfig, Method method, MethodAnnotation methodAnnotation) throws Throwable {
            Intrinsics.checkParameterIsNotNull(cloudConfig, decrypt(250, 255, 4745));
            Intrinsics.checkParameterIsNotNull(method, decrypt(255, 261, 2471));
            Intrinsics.checkParameterIsNotNull(methodAnnotation, decrypt(261, 267, 8360));
            // The adapter is resolved first because its responseType decides which converter is
            // looked up next.
            CallAdapter<ResultT, ReturnT> callAdapter = createCallAdapter(cloudConfig, method);
            Type type = callAdapter.responseType();
            Converter<CoreEntity, ResultT> converter = createResponseConverter(cloudConfig, method, (Type) type);
            return new AdaptedCall<ResultT, ReturnT>(callAdapter, new CloudConfigRequest<ResultT>(cloudConfig, methodAnnotation, converter), (byte) 0);
        }

        private static <ResultT, ReturnT> CallAdapter<ResultT, ReturnT> createCallAdapter(CloudConfig config, Method method) throws Throwable {
            try {
                Type type = method.getGenericReturnType();
                Intrinsics.checkExpressionValueIsNotNull(type, decrypt(0, 24, 6534));
                Annotation[] returnTypeAnnotation = method.getAnnotations();
                Intrinsics.checkExpressionValueIsNotNull(returnTypeAnnotation, decrypt(24, 42, 4915));
                // Unchecked cast of whatever adapter the config returns for this return type and
                // these annotations.
                CallAdapter<ResultT, ReturnT> adapter = (CallAdapter<ResultT, ReturnT>) config.nextCallAdapter(type, returnTypeAnnotation);
                if (adapter == null) {
                    // kotlin.TypeCastException is a ClassCastException, so this throw is a
                    // RuntimeException and is caught just below and rewrapped with the method
                    // context.
                    throw new TypeCastException(decrypt(42, 143, 1454));
                }
                return adapter;
            } catch (RuntimeException e) {
                // The return type is read again here so it can be passed as the message argument
                // of the method exception.
                Type returnType = method.getGenericReturnType();
                Intrinsics.checkExpressionValueIsNotNull(returnType, decrypt(143, 167, 7602));
                // buildMethodException returns the exception and this line throws it, so the
                // original RuntimeException becomes its cause-bearing replacement.
                throw CloudUtils.buildMethodException(method, e, decrypt(167, 201, 9078), new Object[]{returnType});
            }
        }

        private static <EntityT> Converter<CoreEntity, EntityT> createResponseConverter(CloudConfig config, Method method, Type entity) throws Throwable {
            Annotation[] annotations = method.getAnnotations();
            Intrinsics.checkExpressionValueIsNotNull(annotations, decrypt(201, 219, 8170));
            try {
                Converter<CoreEntity, EntityT> converter =
                        (Converter<CoreEntity, EntityT>) config.responseConverter(entity, annotations);
                if (converter == null) {
                    // throwNpe raises a NullPointerException, which the catch below turns into a
                    // method exception naming the entity type.
                    Intrinsics.throwNpe();
                }
                return converter;
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are wrapped; checked throwables from the lookup pass
                // straight through the throws clause.
                throw CloudUtils.buildMethodException(method, e, decrypt(219, 250, 1189), new Object[]{entity});
            }
        }

        private Factory() {
        }

        // Marker constructor used for the shared instance.
        public Factory(byte marker) {
            this();
        }

        // Decodes a string from the encoded table by XOR with the key.
        private static String decrypt(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }
    }

}
