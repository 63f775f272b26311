package com.bytedance.sdk.openadsdk.preload.geckox.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON for the update framework: a serializer for its models and a formatter for log lines.
 */
public final class LogFormatter {
    private static final LogFormatter INSTANCE = new LogFormatter();

    private final Serializer serializer = new Serializer();
    private final Formatter formatter = new Formatter();

    public static LogFormatter getInstance() {
        return INSTANCE;
    }

    public Serializer getSerializer() {
        return serializer;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public static final class Serializer {
        private final Gson gson = new Gson();

        public String toJson(Object value) {
            return gson.toJson(value);
        }

        public Object fromJson(String json, Type type) {
            return gson.fromJson(json, type);
        }
    }

    public static final class Formatter {

        /**
         * The parts joined by spaces, objects as JSON where they are not plain values.
         */
        public String format(Object... parts) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part instanceof String || part instanceof Number || part instanceof Throwable
                        ? String.valueOf(part) : INSTANCE.serializer.toJson(part));
            }
            return sb.toString();
        }
    }
}
