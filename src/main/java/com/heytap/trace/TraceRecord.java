/*
 * Serializable record of one traced request with twelve fields: trace, parent span and span ids,
 * method, content type, protocol, host, path, start and end times, status code and error message.
 * Every field is a plain getter/setter pair with no checks, so the string fields may be null and
 * the times read 0 until set. TraceInterceptor reads the trace and span ids to fill request
 * headers and sets content type, end time, status code and error message once the call finishes or
 * fails. toString joins every field behind a decoded label, in declaration order.
 */
package com.heytap.trace;

import java.io.Serializable;

public final class TraceRecord implements Serializable {

    /**
     * toString reads this table in thirteen contiguous slices, each starting where the previous
     * ended and carrying its own key, so adding or reordering labels means re-slicing every later
     * call.
     */
    private static short[] encoded = {21205, 21242, 21232, 21222, 21243, 21245, 21232, 21184, 21222, 21237, 21239,
            21233, 21191, 21233, 21235, 21241, 21233, 21242, 21216, 21231, 21216, 21222, 21237, 21239, 21233, 21213,
            21232, 21161, 21171, 22190, 22181, 22185, 22244, 22252, 22269, 22241, 22246, 22253, 22215, 22248, 22244,
            22252, 22196, 22190, 19361, 19370, 19366, 19434, 19427, 19440, 19427, 19434, 19387, 19361, 29515, 29504,
            29516, 29453, 29468, 29468, 29500, 29453, 29455, 29447, 29453, 29451, 29449, 29521, 29515, 22824, 22819,
            22831, 22908, 22890, 22909, 22905, 22890, 22909, 22854, 22911, 22834, 22824, 20367, 20356, 20360, 20426,
            20442, 20425, 20422, 20428, 20373, 20367, 20431, 20420, 20424, 20361, 20376, 20376, 20414, 20365, 20378,
            20379, 20353, 20359, 20358, 20437, 20431, 30666, 30657, 30669, 30592, 30594, 30601, 30600, 30593, 30672,
            30666, 29200, 29211, 29207, 29252, 29251, 29270, 29253, 29251, 29283, 29278, 29274, 29266, 29194, 24109,
            24097, 24164, 24175, 24165, 24149, 24168, 24172, 24164, 24124, 19932, 19920, 19843, 19844, 19857, 19844,
            19845, 19843, 19917, 19927, 16460, 16455, 16459, 16398, 16409, 16409, 16388, 16409, 16422, 16408, 16396,
            16470, 16460, 22088, 22034};

    /**
     * May be null; TraceInterceptor writes an empty string to the header in that case.
     */
    private String traceId;
    private String parentSpanId;
    private String spanId;
    private String method;
    private String contentType;
    private String protocol;
    private String host;
    private String path;
    /**
     * Both times stay 0 until set; the interceptor sets endTime from TimeUtil.now(), so endTime
     * follows that clock's units.
     */
    private long startTime;
    private long endTime;
    /**
     * Kept as text so it can hold numeric codes such as "200" as well as the fixed non-numeric
     * markers set on failure.
     */
    private String statusCode;
    /**
     * Holds the exception's toString after a failed call and stays null after a successful one
     * unless set elsewhere.
     */
    private String errorMessage;

    public final String getTraceId() {
        return this.traceId;
    }

    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public final String getParentSpanId() {
        return this.parentSpanId;
    }

    public final void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    public final String getSpanId() {
        return this.spanId;
    }

    public final void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public final String getMethod() {
        return this.method;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final String getContentType() {
        return this.contentType;
    }

    /**
     * The interceptor passes an empty string when the response lacks the content attribute, so
     * null here means the value was never set.
     */
    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final String getStatusCode() {
        return this.statusCode;
    }

    /**
     * Overwritten on each call; on failure the interceptor stores a fixed marker string instead of
     * a numeric code.
     */
    public final void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * No length limit is applied, so the full exception text is kept as given.
     */
    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public final String toString() {
        // Null fields appear as "null" because StringBuilder.append(String) writes that text for a
        // null reference.
        StringBuilder builder = new StringBuilder(decrypt(0, 29, 21140))
                .append(this.traceId)
                .append(decrypt(29, 44, 22153))
                .append(this.parentSpanId)
                .append(decrypt(44, 54, 19334))
                .append(this.spanId)
                .append(decrypt(54, 69, 29548))
                .append(this.method)
                .append(decrypt(69, 82, 22799))
                .append(this.contentType)
                .append(decrypt(82, 92, 20392))
                .append(this.protocol)
                .append(decrypt(92, 107, 20456))
                .append(this.host)
                .append(decrypt(107, 117, 30701))
                .append(this.path)
                .append(decrypt(117, 130, 29239))
                .append(this.startTime)
                .append(decrypt(130, 140, 24065))
                .append(this.endTime)
                .append(decrypt(140, 150, 19952))
                .append(this.statusCode)
                .append(decrypt(150, 163, 16491))
                .append(this.errorMessage)
                .append(decrypt(163, 165, 22127));
        // A new string is built on each call; nothing is cached.
        return builder.toString();
    }

    // each character of the slice is XOR-ed with the key
    private static String decrypt(int start, int end, int key) {
        // The result has end - start characters, each taken from the table at start + index and
        // XOR-ed with key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
