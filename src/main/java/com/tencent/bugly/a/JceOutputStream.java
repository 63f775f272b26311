/*
 * Encodes values into a tagged binary layout inside a growable ByteBuffer. Each field starts with
 * a header holding a type code and a tag, written by b(type, tag), followed by the payload.
 * Integers are narrowed to the smallest type code that holds them, and strings use the charset
 * named in b. Maps, collections and arrays write an element count and then each element with tag
 * 0, with map values using tag 1. Every writer first reserves room through a(int), and b() returns
 * a copy of the bytes written so far.
 */
package com.tencent.bugly.a;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class JceOutputStream {
    /**
     * Encoded text table read through $ for the default charset name and the exception messages.
     */
    private static short[] $ = {1863, 1858, 1867, 8204, 8217, 8223, 8280, 8209, 8203, 8280, 8204, 8215, 8215, 8280,
            8212, 8217, 8202, 8223, 8221, 8258, 8280, 7175, 7170, 7193, 7172, 7189, 7248, 7199, 7186, 7194, 7189, 7187,
            7172, 7248, 7189, 7170, 7170, 7199, 7170, 7242, 7248, 7173, 7198, 7171, 7173, 7168, 7168, 7199, 7170, 7172,
            7248, 7172, 7177, 7168, 7189, 7262, 7248};

    /**
     * Charset name used for strings; replaced by a(String).
     */
    private String b;
    /**
     * Write buffer; its position is the number of bytes encoded so far.
     */
    private ByteBuffer a;

    public JceOutputStream(int capacity) {
        this.b = $(0, 3, 1792);
        this.a = ByteBuffer.allocate(capacity);
    }

    /**
     * Grows the buffer when fewer than size bytes remain: the new capacity is (capacity + size) *
     * 2 and the written bytes are copied over, e.g. capacity 128 with 3 bytes left and size 6
     * gives 268. Each writer passes its own upper bound for header plus fixed payload.
     */
    private void a(int size) {
        if (a.remaining() < size) {
            ByteBuffer allocate = ByteBuffer.allocate((a.capacity() + size) << 1);
            allocate.put(a.array(), 0, a.position());
            a = allocate;
        }
    }

    // Header: type in the low nibble, tag in the high nibble or in a following byte
    private void b(byte type, int tag) {
        // Tags 0..14 fit in the header nibble. A high nibble of 15 means the tag follows in its
        // own byte, e.g. tag 20 gives 0xF0|type, then 20. Tags of 256 or more throw JceException.
        if (tag < 15) {
            // The shift puts the tag in bits 4 to 7, e.g. type 2 with tag 3 gives 0x32.
            a.put((byte) (type | (tag << 4)));
        } else if (tag < 256) {
            a.put((byte) (type | 240));
            a.put((byte) tag);
        } else {
            throw new JceException($(3, 21, 8312) + tag);
        }
    }

    public JceOutputStream() {
        this(128);
    }

    public final void a(boolean value, int tag) {
        a(value ? (byte) 1 : (byte) 0, tag);
    }

    /**
     * Reserves 3 bytes: up to two header bytes plus the value. Zero is sent as type 12 with no
     * payload byte.
     */
    public final void a(byte value, int tag) {
        a(3);
        if (value == (byte) 0) {
            b((byte) 12, tag);
            return;
        }
        b((byte) 0, tag);
        a.put(value);
    }

    /**
     * Values from -128 to 127 go through the byte writer, e.g. 100 is written as type 0 and one
     * byte; 300 needs type 1 and two bytes.
     */
    public final void a(short value, int tag) {
        a(4);
        if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) {
            b((byte) 1, tag);
            a.putShort(value);
            return;
        }
        a((byte) value, tag);
    }

    /**
     * Narrows like the short writer: 70000 is outside the short range, so it is written as type 2
     * with four bytes, while 5 ends up as a single byte.
     */
    public final void a(int value, int tag) {
        a(6);
        if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            a((short) value, tag);
        } else {
            b((byte) 2, tag);
            a.putInt(value);
        }
    }

    /**
     * Only values outside the int range use type 3 and eight bytes; all others are passed down to
     * the int writer.
     */
    public final void a(long value, int tag) {
        a(10);
        if (value < -2147483648L || value > 2147483647L) {
            b((byte) 3, tag);
            a.putLong(value);
            return;
        }
        a((int) value, tag);
    }

    /**
     * Strings of up to 255 encoded bytes use type 6 and a one-byte length; longer ones use type 7
     * and a four-byte length, e.g. 300 bytes gives type 7 then length 300. An unsupported charset
     * name falls back to the platform default; a null value throws NullPointerException.
     */
    public final void a(String value, int tag) {
        byte[] bytes;
        try {
            bytes = value.getBytes(this.b);
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        a(bytes.length + 10);
        if (bytes.length > 255) {
            b((byte) 7, tag);
            a.putInt(bytes.length);
        } else {
            b((byte) 6, tag);
            a.put((byte) bytes.length);
        }
        a.put(bytes);
    }

    /**
     * Type 8, then the entry count as an int with tag 0, then each key with tag 0 and each value
     * with tag 1. A null map is written as an empty one.
     */
    public final <K, V> void a(Map<K, V> map, int tag) {
        a(8);
        b((byte) 8, tag);
        a(map == null ? 0 : map.size(), 0);
        if (map != null) {
            for (Map.Entry<K, V> entry : map.entrySet()) {
                a(entry.getKey(), 0);
                a(entry.getValue(), 1);
            }
        }
    }

    /**
     * Type 9 with the same count-then-elements layout; null is written as count 0.
     */
    public final <T> void a(Collection<T> collection, int tag) {
        a(8);
        b((byte) 9, tag);
        a(collection == null ? 0 : collection.size(), 0);
        if (collection != null) {
            for (Object next : collection) {
                a(next, 0);
            }
        }
    }

    /**
     * Type 13, then a single zero header byte (type 0, tag 0), then the length as an int and the
     * raw bytes.
     */
    public final void a(byte[] bytes, int tag) {
        a(bytes.length + 8);
        b((byte) 13, tag);
        b((byte) 0, 0);
        a(bytes.length, 0);
        a.put(bytes);
    }

    /**
     * Type 10 opens the struct, the struct writes its own fields into this stream, and type 11
     * with tag 0 closes it, so nested structs nest these markers.
     */
    public final void a(JceStruct struct, int tag) {
        a(2);
        b((byte) 10, tag);
        struct.writeTo(this);
        a(2);
        b((byte) 11, 0);
    }

    /**
     * Picks the encoding from the runtime type, so check order matters: byte[] is caught before
     * the general array branch. A null obj throws at getClass, and any type not listed throws JceException.
     */
    public final void a(Object obj, int tag) {
        if (obj instanceof Byte) {
            a(((Byte) obj).byteValue(), tag);
        } else if (obj instanceof Boolean) {
            // Booleans become bytes 1 and 0, so false is written like a zero byte (type 12, no
            // payload).
            a(((Boolean) obj).booleanValue() ? (byte) 1 : (byte) 0, tag);
        } else if (obj instanceof Short) {
            a(((Short) obj).shortValue(), tag);
        } else if (obj instanceof Integer) {
            a(((Integer) obj).intValue(), tag);
        } else if (obj instanceof Long) {
            a(((Long) obj).longValue(), tag);
        } else if (obj instanceof Float) {
            // Floats and doubles are never narrowed: type 4 with four bytes, type 5 with eight.
            float floatValue = ((Float) obj).floatValue();
            a(6);
            b((byte) 4, tag);
            a.putFloat(floatValue);
        } else if (obj instanceof Double) {
            double doubleValue = ((Double) obj).doubleValue();
            a(10);
            b((byte) 5, tag);
            a.putDouble(doubleValue);
        } else if (obj instanceof String) {
            a((String) obj, tag);
        } else if (obj instanceof Map) {
            a((Map) obj, tag);
        } else if (obj instanceof List) {
            // Lists reach the collection writer here; other collections, such as sets, only match
            // the Collection check at the end, after the array cases.
            a((List) obj, tag);
        } else if (obj instanceof JceStruct) {
            a((JceStruct) obj, tag);
        } else if (obj instanceof byte[]) {
            a((byte[]) obj, tag);
        } else {
            int length;
            int index = 0;
            // Primitive arrays are written exactly like lists: type 9, the count, then each
            // element with tag 0.
            if (obj instanceof boolean[]) {
                boolean[] values = (boolean[]) obj;
                a(8);
                b((byte) 9, tag);
                a(values.length, 0);
                length = values.length;
                while (index < length) {
                    a(values[index], 0);
                    index++;
                }
            } else if (obj instanceof short[]) {
                short[] values = (short[]) obj;
                a(8);
                b((byte) 9, tag);
                a(values.length, 0);
                length = values.length;
                while (index < length) {
                    a(values[index], 0);
                    index++;
                }
            } else if (obj instanceof int[]) {
                int[] values = (int[]) obj;
                a(8);
                b((byte) 9, tag);
                a(values.length, 0);
                length = values.length;
                while (index < length) {
                    a(values[index], 0);
                    index++;
                }
            } else if (obj instanceof long[]) {
                long[] values = (long[]) obj;
                a(8);
                b((byte) 9, tag);
                a(values.length, 0);
                length = values.length;
                while (index < length) {
                    a(values[index], 0);
                    index++;
                }
            } else if (obj instanceof float[]) {
                float[] values = (float[]) obj;
                a(8);
                b((byte) 9, tag);
                a(values.length, 0);
                length = values.length;
                while (index < length) {
                    float value = values[index];
                    a(6);
                    b((byte) 4, 0);
                    a.putFloat(value);
                    index++;
                }
            } else if (obj instanceof double[]) {
                double[] values = (double[]) obj;
                a(8);
                b((byte) 9, tag);
                a(values.length, 0);
                length = values.length;
                while (index < length) {
                    double value = values[index];
                    a(10);
                    b((byte) 5, 0);
                    a.putDouble(value);
                    index++;
                }
            } else if (obj.getClass().isArray()) {
                // Arrays of reference types are written element by element through this same
                // method, so nested arrays and lists recurse.
                Object[] items = (Object[]) obj;
                a(8);
                b((byte) 9, tag);
                a(items.length, 0);
                length = items.length;
                while (index < length) {
                    a(items[index], 0);
                    index++;
                }
            } else if (obj instanceof Collection) {
                a((Collection) obj, tag);
            } else {
                throw new JceException($(21, 57, 7280) + obj.getClass());
            }
        }
    }

    /**
     * Returns a copy of bytes 0 to position - 1; later writes do not affect it.
     */
    public final byte[] b() {
        byte[] bytes = new byte[this.a.position()];
        System.arraycopy(this.a.array(), 0, bytes, 0, this.a.position());
        return bytes;
    }

    /**
     * Returns the live buffer, which a(int) may replace with a larger one on a later write.
     */
    public final ByteBuffer a() {
        return this.a;
    }

    /**
     * Sets the charset for later string writes; the return value is always 0.
     */
    public final int a(String charset) {
        this.b = charset;
        return 0;
    }

    private static String $(int begin, int end, int key) {
        char[] result = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            result[i] = (char) ($[begin + i] ^ key);
        }
        return new String(result);
    }
}
