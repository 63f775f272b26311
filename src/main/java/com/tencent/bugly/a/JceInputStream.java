/*
 * Decodes a tagged binary format from a ByteBuffer. A caller asks for a field by tag and passes a
 * sample value whose Java type chooses how the field is read. Lookup scans forward from the
 * current position. It skips lower-tagged fields by their type until the wanted tag appears;
 * reaching a higher tag or the struct end means the field is absent. Integers of any width widen
 * to a long and are then narrowed to the sample's type. Maps, lists and nested structs recurse
 * through the same entry point. The position only moves forward, so fields must be requested in
 * ascending tag order.
 */
package com.tencent.bugly.a;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream writes. Each field has a head (type in the low four bits, tag above, tag 15 then
 * a tag byte). Values are read after the shape of a sample value of the wanted type.
 */
public final class JceInputStream {
    private ByteBuffer a;
    /**
     * Charset used for strings; a name the platform does not support falls back to the default
     * charset when a string is decoded.
     */
    private String b = "GBK";
    private int type;
    private int tag;

    public JceInputStream() {
    }

    /**
     * wrap uses the array without copying it, and the buffer's default big-endian order applies to
     * every multi-byte number read.
     */
    public JceInputStream(byte[] data) {
        this.a = ByteBuffer.wrap(data);
    }

    public final void a(byte[] data) {
        this.a = ByteBuffer.wrap(data);
    }

    /**
     * The name is not checked here, and the method always returns 0.
     */
    public final int a(String charset) {
        this.b = charset;
        return 0;
    }

    /** Reads a head from buffer and returns its size in bytes. */
    private int readHead(ByteBuffer buffer) {
        byte head = buffer.get();
        this.type = head & 15;
        // Example: head 0x32 gives type 2, tag 3. Head 0xF5 followed by 0x14 gives type 5, tag 20,
        // and a size of 2.
        this.tag = (head & 240) >> 4;
        if (this.tag == 15) {
            this.tag = buffer.get() & 255;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with the tag; false when the struct ends or passes it first. */
    private boolean skipToTag(int wanted) {
        try {
            while (this.a.hasRemaining()) {
                // Reads from a duplicate so that, when this returns false, the position has not
                // moved and the head is still there for a later read.
                int size = readHead(this.a.duplicate());
                // Type 11 is the struct-end marker.
                if (this.type == 11 || wanted < this.tag) {
                    return false;
                }
                this.a.position(this.a.position() + size);
                if (wanted == this.tag) {
                    return true;
                }
                skipField(this.type);
            }
        } catch (BufferUnderflowException e) {
            return false;
        }
        return false;
    }

    private void skipToStructEnd() {
        // Skips each field, including the contents of nested fields, until a type 11 head; that
        // end marker is consumed too.
        do {
            readHead(this.a);
            skipField(this.type);
        } while (this.type != 11);
    }

    private void skipField(int fieldType) {
        switch (fieldType) {
            case 0:
                skip(1);
                break;
            case 1:
                skip(2);
                break;
            case 2:
            case 4:
                skip(4);
                break;
            case 3:
            case 5:
                skip(8);
                break;
            case 6:
                // Type 6 has a one-byte unsigned length (0 to 255); type 7 has a four-byte length.
                skip(this.a.get() & 255);
                break;
            case 7:
                skip(this.a.getInt());
                break;
            case 8: {
                // The entry count is an int field with tag 0, followed by count*2 fields, each
                // with its own head (key, then value).
                int size = readInt(0, true);
                for (int i = 0; i < size * 2; i++) {
                    readHead(this.a);
                    skipField(this.type);
                }
                break;
            }
            case 9: {
                int size = readInt(0, true);
                for (int i = 0; i < size; i++) {
                    readHead(this.a);
                    skipField(this.type);
                }
                break;
            }
            case 10:
                skipToStructEnd();
                break;
            case 11:
            // Type 11 is the end marker and type 12 is a zero value; neither has a body.
            case 12:
                break;
            case 13:
                // Type 13 has an inner head that is not checked, then an int length with tag 0,
                // then the raw bytes.
                readHead(this.a);
                skip(readInt(0, true));
                break;
            default:
                throw new JceException("unknown field type " + fieldType);
        }
    }

    private void skip(int count) {
        // There is no bounds check here; a target past the limit makes position throw
        // IllegalArgumentException.
        this.a.position(this.a.position() + count);
    }

    private long readNumber(long dflt, int wanted, boolean required) {
        if (!skipToTag(wanted)) {
            if (required) {
                throw new JceException("missing field " + wanted);
            }
            return dflt;
        }
        switch (this.type) {
            case 12:
                // Type 12 encodes zero with no payload, so only the head is read.
                return 0;
            case 0:
                // Each width is sign-extended into the long, so a stored byte 0xFF reads as -1.
                return this.a.get();
            case 1:
                return this.a.getShort();
            case 2:
                return this.a.getInt();
            case 3:
                return this.a.getLong();
            default:
                throw new JceException("type mismatch " + this.type);
        }
    }

    private int readInt(int wanted, boolean required) {
        return (int) readNumber(0, wanted, required);
    }

    /**
     * Reads the field with the tag as the sample's type. A missing field that is not required gives
     * the sample back.
     */
    public final Object a(Object sample, int wanted, boolean required) {
        if (sample instanceof Byte) {
            // Narrowing cast: a stored 300 read with a Byte sample gives 44, the low byte.
            return (byte) readNumber((Byte) sample, wanted, required);
        } else if (sample instanceof Boolean) {
            // Booleans are stored as numbers, and any nonzero value reads as true.
            return readNumber((Boolean) sample ? 1 : 0, wanted, required) != 0;
        } else if (sample instanceof Short) {
            return (short) readNumber((Short) sample, wanted, required);
        } else if (sample instanceof Integer) {
            return (int) readNumber((Integer) sample, wanted, required);
        } else if (sample instanceof Long) {
            return readNumber((Long) sample, wanted, required);
        }
        if (!skipToTag(wanted)) {
            if (required) {
                throw new JceException("missing field " + wanted);
            }
            return sample;
        }
        // Float needs type 4 exactly; a stored double does not match and ends in the mismatch
        // exception.
        if (sample instanceof Float && this.type == 4) {
            return this.a.getFloat();
        } else if (sample instanceof Double && this.type == 5) {
            return this.a.getDouble();
        } else if (sample instanceof String && (this.type == 6 || this.type == 7)) {
            byte[] bytes = new byte[this.type == 6 ? this.a.get() & 255 : this.a.getInt()];
            this.a.get(bytes);
            try {
                return new String(bytes, this.b);
            } catch (UnsupportedEncodingException e) {
                return new String(bytes);
            }
        } else if (sample instanceof Map && this.type == 8) {
            Map<?, ?> shape = (Map<?, ?>) sample;
            // The sample map's first entry supplies the key and value samples. An empty sample
            // gives null samples, and a null sample matches no branch, so a non-empty stored map
            // then throws a type mismatch.
            Object keySample = shape.isEmpty() ? null : shape.keySet().iterator().next();
            Object valueSample = keySample == null ? null : shape.get(keySample);
            // If the stored keys repeat, the later entry overwrites the earlier one.
            Map<Object, Object> map = new HashMap<>();
            int size = readInt(0, true);
            for (int i = 0; i < size; i++) {
                // Key and value are read in that order, with tags 0 and 1.
                map.put(a(keySample, 0, true), a(valueSample, 1, true));
            }
            return map;
        } else if (sample instanceof List && this.type == 9) {
            List<?> shape = (List<?>) sample;
            Object itemSample = shape.isEmpty() ? null : shape.get(0);
            List<Object> list = new ArrayList<>();
            int size = readInt(0, true);
            for (int i = 0; i < size; i++) {
                list.add(a(itemSample, 0, true));
            }
            return list;
        } else if (sample instanceof byte[] && this.type == 13) {
            // The element-type head is read and ignored; the length is an int field with tag 0.
            readHead(this.a);
            byte[] bytes = new byte[readInt(0, true)];
            this.a.get(bytes);
            return bytes;
        } else if (sample instanceof JceStruct && this.type == 10) {
            try {
                // A fresh instance is made with the sample class's no-argument constructor, and
                // the sample itself is left unchanged.
                JceStruct struct = (JceStruct) sample.getClass().newInstance();
                struct.readFrom(this);
                // Consumes any fields that readFrom did not read, plus the end marker, so that
                // reading continues after the nested struct.
                skipToStructEnd();
                return struct;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new JceException("cannot create " + sample.getClass().getName());
            }
        }
        // Reached when the tag was found but the stored type does not fit the sample, or when the
        // sample is null or of a type not handled above.
        throw new JceException("type mismatch " + this.type + " at " + wanted);
    }
}
