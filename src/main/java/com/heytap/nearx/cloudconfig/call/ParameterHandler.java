/*
 * Parameter handlers that copy one method argument into a ManifestRequest while it is being built,
 * each bound to a Method and argument index. apply() receives the builder and the argument value
 * and either writes fields, headers or the body or throws an exception built by
 * CloudUtils.newIndexedMethodException that names the method and index. The map handlers enforce
 * that fields and headers are not mixed in one request, and the body handler accepts only a value
 * matching the builder's body type. Every message text comes from a per-class XOR table through a
 * private decode.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.TypeCastException;
import kotlin.jvm.internal.Intrinsics;
import com.heytap.nearx.cloudconfig.bean.ManifestRequest;
import com.heytap.nearx.cloudconfig.dispatch.Observable;
import com.heytap.nearx.cloudconfig.system.CloudUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

/**
 * 参数处理器，把方法参数的值写入请求构建器：
 * [FieldHandler]     单个字段
 * [FieldMapHandler]  字段 map
 * [HeaderMapHandler] header map
 * [BodyHandler]      请求 body
 */
public abstract class ParameterHandler<P> {
    /**
     * Apply the handler to the request builder with the value provided by {@code value}.
     */
    public abstract void apply(ManifestRequest builder, P value) throws IOException;

    /**
     * 以 name 为 key，把参数值的字符串形式写入请求；参数值为 null 时抛出异常。
     */
    public static final class FieldHandler<T> extends ParameterHandler<T> {
        /**
         * Method and index are kept only to locate errors; name is the field key written on
         * success.
         */
        private final Method method;
        private final int index;
        private final String name;

        /**
         * Rejects a null method or name at construction, not at apply time.
         */
        public FieldHandler(Method method, int index, String name) {
            Intrinsics.checkParameterIsNotNull(method, decode(0, 6, 6680));
            Intrinsics.checkParameterIsNotNull(name, decode(6, 16, 9189));
            this.method = method;
            this.index = index;
            this.name = name;
        }

        /**
         * Writes the value's toString() under name; for example, the value 42 becomes
         * putField(name, "42").
         */
        @Override
        public final void apply(ManifestRequest builder, T value) {
            Intrinsics.checkParameterIsNotNull(builder, decode(16, 22, 7099));
            // A null argument is reported against this method and index instead of being written
            // as an empty or "null" field.
            if (value == null) {
                throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(22, 36, 9060), new Object[0]);
            } else {
                builder.putField(this.name, value.toString());
            }
        }

        /**
         * Returns end - start chars, each the table entry XOR key.
         */
        private static final String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = start; index < end; index++) {
                chars[index - start] = (char) (encodedChars[index] ^ key);
            }
            return new String(chars);
        }

        private static short[] encodedChars = {6773, 6781, 6764, 6768, 6775, 6780, 9096, 9088, 9105, 9101, 9098, 9089, 9131, 9092, 9096, 9088, 7115, 7130, 7113, 7130, 7126, 7112, 9013, 8977, 8961, 8982, 8989, 9028, 8979, 8965, 8983, 9028, 8970, 8977, 8968, 8968};
    }

    /**
     * 把 map 的每一项作为字段写入请求；map、key 或 value 为 null，
     * 或请求中已有 header 时抛出异常。
     */
    public static final class FieldMapHandler<T> extends ParameterHandler {
        /**
         * Method and index serve only to build indexed error messages.
         */
        private final Method method;
        private final int index;

        public FieldMapHandler(Method method, int index) {
            Intrinsics.checkParameterIsNotNull(method, decode(0, 6, 317));
            this.method = method;
            this.index = index;
        }

        /**
         * The value is cast to Map before anything else, so a non-Map argument throws
         * ClassCastException rather than the indexed error.
         */
        @Override
        public final void apply(ManifestRequest builder, Object value) {
            Map map = (Map) value;
            Intrinsics.checkParameterIsNotNull(builder, decode(6, 12, 458));
            // A null map is rejected as a whole; an empty map passes and writes nothing.
            if (map == null) {
                throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(157, 175, 4528), new Object[0]);
            } else {
                Iterator iterator = map.entrySet().iterator();

                while (iterator.hasNext()) {
                    String key;
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Keys must be Strings; another key type fails at this cast.
                    key = (String) entry.getKey();
                    Object val = entry.getValue();
                    // Entries are checked one at a time, so for {"a":1,"b":null} putField("a","1")
                    // has already been called when "b" throws.
                    if (key == null) {
                        throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(128, 157, 1906), new Object[0]);
                    }

                    if (val == null) {
                        // The message embeds the offending key between two decoded pieces.
                        throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(86, 126, 8845) + key + decode(126, 128, 2896), new Object[0]);
                    }

                    // The header check runs inside the loop, so an empty map skips it and each
                    // entry re-checks the builder's current headers.
                    Map headers = builder.getHeaders();
                    if (headers != null && !headers.isEmpty()) {
                        throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(12, 86, 3476), new Object[0]);
                    }

                    // Values are stored as their toString() form.
                    builder.putField(key, val.toString());
                }

            }
        }

        /**
         * Same XOR decoder, reading this class's table.
         */
        private static final String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = start; index < end; index++) {
                chars[index - start] = (char) (encodedChars[index] ^ key);
            }
            return new String(chars);
        }

        private static short[] encodedChars = {336, 344, 329, 341, 338, 345, 442, 427, 440, 427, 423, 441, 3545, 3569, 3552, 3580, 3579, 3568, 3508, 3540, 3525, 3553, 3569, 3558, 3565, 3545, 3573, 3556, 3508, 3573, 3578, 3568, 3508, 3540, 3525, 3553, 3569, 3558, 3565, 3544, 3581, 3583, 3569, 3508, 3541, 3578, 3578, 3579, 3552, 3573, 3552, 3581, 3579, 3578, 3559, 3508, 3575, 3573, 3578, 3578, 3579, 3552, 3508, 3574, 3569, 3508, 3553, 3559, 3569, 3568, 3508, 3559, 3581, 3577, 3553, 3576, 3552, 3573, 3578, 3569, 3579, 3553, 3559, 3576, 3565, 3514, 8924, 8952, 8936, 8959, 8948, 8877, 8928, 8940, 8957, 8877, 8942, 8930, 8931, 8953, 8940, 8932, 8931, 8936, 8937, 8877, 8931, 8952, 8929, 8929, 8877, 8955, 8940, 8929, 8952, 8936, 8877, 8939, 8930, 8959, 8877, 8934, 8936, 8948, 8877, 8874, 2935, 2942, 1827, 1799, 1815, 1792, 1803, 1874, 1823, 1811, 1794, 1874, 1809, 1821, 1820, 1798, 1811, 1819, 1820, 1815, 1814, 1874, 1820, 1799, 1822, 1822, 1874, 1817, 1815, 1803, 1884, 4577, 4549, 4565, 4546, 4553, 4496, 4573, 4561, 4544, 4496, 4551, 4561, 4547, 4496, 4574, 4549, 4572, 4572};
    }

    /**
     * 把 map 的每一项作为 header 写入请求；map、key 或 value 为 null，
     * 或请求中已有字段时抛出异常。
     */
    public static final class HeaderMapHandler<T> extends ParameterHandler {
        /**
         * Mirror of FieldMapHandler with headers and fields swapped: each entry goes in with
         * putHeader and is refused when the builder already holds fields.
         */
        @Override
        public final void apply(ManifestRequest builder, Object value) {
            // A non-Map argument fails at this cast before any check.
            Map map = (Map) value;
            Intrinsics.checkParameterIsNotNull(builder, decode(6, 12, 9451));
            if (map == null) {
                throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(161, 183, 4775), new Object[0]);
            } else {
                Iterator iterator = map.entrySet().iterator();

                while (iterator.hasNext()) {
                    String key;
                    Map.Entry entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    Object val = entry.getValue();
                    // As in the field map, entries before a failing one have already been passed
                    // to putHeader.
                    if (key == null) {
                        throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(132, 161, 4648), new Object[0]);
                    }

                    if (val == null) {
                        throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(86, 130, 8946) + key + decode(130, 132, 1668), new Object[0]);
                    }

                    // Checked per entry, so an empty map never looks at existing fields.
                    Map fields = builder.getFields();
                    if (fields != null && !fields.isEmpty()) {
                        throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(12, 86, 6870), new Object[0]);
                    }

                    // Header values are stored as their toString() form.
                    builder.putHeader(key, val.toString());
                }

            }
        }

        private final Method method;
        private final int index;

        /**
         * The method is null-checked; the index is stored as given.
         */
        public HeaderMapHandler(Method method, int index) {
            Intrinsics.checkParameterIsNotNull(method, decode(0, 6, 5939));
            this.method = method;
            this.index = index;
        }

        /**
         * XOR decoder over this class's table.
         */
        private static final String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = start; index < end; index++) {
                chars[index - start] = (char) (encodedChars[index] ^ key);
            }
            return new String(chars);
        }

        private static short[] encodedChars = {5982, 5974, 5959, 5979, 5980, 5975, 9371, 9354, 9369, 9354, 9350, 9368, 6811, 6835, 6818, 6846, 6841, 6834, 6902, 6806, 6791, 6819, 6835, 6820, 6831, 6811, 6839, 6822, 6902, 6839, 6840, 6834, 6902, 6806, 6791, 6819, 6835, 6820, 6831, 6810, 6847, 6845, 6835, 6902, 6807, 6840, 6840, 6841, 6818, 6839, 6818, 6847, 6841, 6840, 6821, 6902, 6837, 6839, 6840, 6840, 6841, 6818, 6902, 6836, 6835, 6902, 6819, 6821, 6835, 6834, 6902, 6821, 6847, 6843, 6819, 6842, 6818, 6839, 6840, 6835, 6841, 6819, 6821, 6842, 6831, 6904, 8867, 8839, 8855, 8832, 8843, 8894, 8859, 8857, 8855, 8914, 8863, 8851, 8834, 8914, 8849, 8861, 8860, 8838, 8851, 8859, 8860, 8855, 8854, 8914, 8860, 8839, 8862, 8862, 8914, 8836, 8851, 8862, 8839, 8855, 8914, 8852, 8861, 8832, 8914, 8857, 8855, 8843, 8914, 8917, 1699, 1706, 4729, 4701, 4685, 4698, 4689, 4616, 4677, 4681, 4696, 4616, 4683, 4679, 4678, 4700, 4681, 4673, 4678, 4685, 4684, 4616, 4678, 4701, 4676, 4676, 4616, 4675, 4685, 4689, 4614, 4854, 4818, 4802, 4821, 4830, 4843, 4814, 4812, 4802, 4743, 4810, 4806, 4823, 4743, 4816, 4806, 4820, 4743, 4809, 4818, 4811, 4811};
    }

    /**
     * 设置请求 body；参数值为 null、是 [Observable]，或不是请求所需的 body 类型时抛出异常。
     */
    public static final class BodyHandler extends ParameterHandler<Object> {
        /**
         * Only a non-null, non-Observable value whose class is assignable to the builder's body
         * type is stored; every other value ends in an exception.
         */
        @Override
        public final void apply(ManifestRequest builder, Object value) {
            Intrinsics.checkParameterIsNotNull(builder, decode(6, 12, 122));
            if (value == null) {
                // A null body is reported with the method and index.
                throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(109, 136, 4831), new Object[0]);
            } else {
                // An Observable argument skips the type test and falls through to the indexed
                // error at the end.
                if (!Observable.class.isAssignableFrom(value.getClass())) {
                    Type bodyType = builder.getBodyType();
                    // A missing body type throws TypeCastException without method or index in the
                    // message.
                    if (bodyType == null) {
                        throw new TypeCastException(decode(12, 67, 762));
                    }

                    // The body type is cast to Class, so a non-Class Type such as a parameterized
                    // type fails here with ClassCastException.
                    if (((Class) bodyType).isAssignableFrom(value.getClass())) {
                        builder.setBody(value);
                        // Returning here is the only path that avoids the final throw.
                        return;
                    }
                }

                // Reached for Observable values and for type mismatches; the message includes the
                // method's return type between decoded pieces.
                throw CloudUtils.newIndexedMethodException(this.method, this.index, decode(67, 94, 7388) + this.method.getReturnType() + decode(94, 109, 6788), new Object[0]);
            }
        }

        /**
         * The method is null-checked; the index is stored as given.
         */
        public BodyHandler(Method method, int index) {
            Intrinsics.checkParameterIsNotNull(method, decode(0, 6, 7819));
            this.method = method;
            this.index = index;
        }

        /**
         * XOR decoder over this class's table.
         */
        private static final String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = start; index < end; index++) {
                chars[index - start] = (char) (encodedChars[index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Used only for the indexed error messages.
         */
        private final Method method;
        private final int index;

        private static short[] encodedChars = {7910, 7918, 7935, 7907, 7908, 7919, 10, 27, 8, 27, 23, 9, 660, 655, 662, 662, 730, 665, 667, 660, 660, 661, 654, 730, 664, 671, 730, 665, 667, 649, 654, 730, 654, 661, 730, 660, 661, 660, 727, 660, 655, 662, 662, 730, 654, 643, 650, 671, 730, 656, 667, 652, 667, 724, 662, 667, 660, 669, 724, 697, 662, 667, 649, 649, 710, 720, 708, 7324, 7320, 7353, 7354, 7357, 7337, 7344, 7336, 7420, 7340, 7357, 7342, 7357, 7345, 7353, 7336, 7353, 7342, 7420, 7345, 7337, 7343, 7336, 7420, 7358, 7353, 7420, 6820, 6891, 6902, 6820, 6859, 6886, 6903, 6881, 6902, 6898, 6885, 6886, 6888, 6881, 6826, 4767, 4763, 4794, 4793, 4798, 4778, 4787, 4779, 4863, 4783, 4798, 4781, 4798, 4786, 4794, 4779, 4794, 4781, 4863, 4790, 4780, 4863, 4785, 4778, 4787, 4787, 4849};
    }
}
