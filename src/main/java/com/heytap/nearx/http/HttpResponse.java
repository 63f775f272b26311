/*
 * Holds one HTTP result: status code, message, a header map with one string per name, the request
 * attributes, and providers for the body bytes and content length. getBody and getContentLength
 * call their provider on every call and keep no result, so repeated calls may repeat work or
 * return new arrays. Success means code 200 and nothing else.
 */
package com.heytap.nearx.http;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * 框架通用HTTP响应模型，用于封装来自底层实现返回的响应数据。
 *
 * 包含响应状态码、消息、Header等基础内容；响应体与内容长度通过提供者在读取时获取，
 * 并可携带请求的附加属性。
 */
public final class HttpResponse {
    /**
     * Slices give the parameter names reported by the constructor's null checks and by
     * getAttribute.
     */
    private static short[] encoded = {3502, 3494, 3504, 3504, 3490, 3492, 3494, 2913, 2924, 2920, 2925, 2924, 2939, 3094, 3099, 3088, 3085, 3122, 3073, 3098, 3095, 3072, 3101, 3099, 3098, 9148, 9136, 9137, 9131, 9146, 9137, 9131, 9107, 9146, 9137, 9144, 9131, 9143, 9113, 9130, 9137, 9148, 9131, 9142, 9136, 9137, 4068, 4072, 4073, 4065, 4078, 4064, 4084, 4289, 4303, 4307};
    private final int code;
    private final Function0<Long> contentLength;
    private final Map<String, String> headers;
    private final String message;
    private final Function0<byte[]> body;
    private final Map<String, Object> attributes;

    /**
     * Throws if any object argument is null. code is not range-checked, so values such as the
     * executor's 400 pass straight through.
     */
    public HttpResponse(int code, String message, Map<String, String> headers, Function0<byte[]> body, Function0<Long> contentLength, Map<String, Object> attributes) {
        Intrinsics.checkParameterIsNotNull(message, decode(0, 7, 3523));
        Intrinsics.checkParameterIsNotNull(headers, decode(7, 13, 2825));
        Intrinsics.checkParameterIsNotNull(body, decode(13, 25, 3188));
        Intrinsics.checkParameterIsNotNull(contentLength, decode(25, 46, 9183));
        Intrinsics.checkParameterIsNotNull(attributes, decode(46, 53, 3975));
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
        this.contentLength = contentLength;
        this.attributes = attributes;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isSuccessful() {
        // Only exactly 200 counts, so 201 or 204 report false.
        return this.code == 200;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final byte[] getBody() {
        // With EmptyBytesProvider, each call returns a new zero-length array.
        return (byte[]) this.body.invoke();
    }

    public final Long getContentLength() {
        // With ContentLengthProvider, this queries the connection at call time and gives -1 when
        // the server sent no length.
        return (Long) this.contentLength.invoke();
    }

    /**
     * This is the same unchecked lookup as in HttpRequest: a missing key gives null, and a wrong type
     * fails at the caller.
     */
    public final <T> T getAttribute(String str) {
        Intrinsics.checkParameterIsNotNull(str, decode(53, 56, 4266));
        Map map = this.attributes;
        if (map != null) {
            return (T) map.get(str);
        }
        return null;
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encoded[start + k] ^ key);
        }
        return new String(chars);
    }
}
