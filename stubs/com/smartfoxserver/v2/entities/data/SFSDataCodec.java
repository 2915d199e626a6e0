/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * The binary form, JSON and dump text that SFSObject and SFSArray share. The binary form is this
 * stand-in's own: an element is its type's ordinal as one byte, then its value; strings, byte
 * arrays and collections carry an int length first, an object an int count of key/element pairs,
 * an array an int count of elements.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Encoding recurses through the element-level write and read, so each value inside an object or
 * array carries its own type byte. Items of a typed collection are written without one and read
 * back as a List, their type taken from itemType; for example INT_ARRAY, ordinal 12, minus
 * UTF_STRING, ordinal 8, gives ordinal 4, INT. fromBinary turns any IOException into
 * IllegalArgumentException, and also rejects a top-level type other than the one asked for or
 * bytes left unread.
 */
final class SFSDataCodec {
    private static final SFSDataType[] TYPES = SFSDataType.values();

    private SFSDataCodec() {
    }

    /** The type of the items of a BOOL_ARRAY ... UTF_STRING_ARRAY collection. */
    private static SFSDataType itemType(SFSDataType arrayType) {
        return TYPES[arrayType.ordinal() - SFSDataType.UTF_STRING.ordinal()];
    }

    static byte[] toBinary(SFSDataWrapper element) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            write(out, element);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static Object fromBinary(byte[] bytes, SFSDataType type) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            SFSDataWrapper element = read(in);
            if (element.getTypeId() != type || in.available() != 0) {
                throw new IOException("Not a whole " + type);
            }
            return element.getObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid binary data", e);
        }
    }

    private static void write(DataOutputStream out, SFSDataWrapper element) throws IOException {
        out.writeByte(element.getTypeId().ordinal());
        write(out, element.getTypeId(), element.getObject());
    }

    private static void write(DataOutputStream out, SFSDataType type, Object value) throws IOException {
        switch (type) {
            case NULL:
                break;
            case BOOL:
                out.writeBoolean((Boolean) value);
                break;
            case BYTE:
                out.writeByte((Byte) value);
                break;
            case SHORT:
                out.writeShort((Short) value);
                break;
            case INT:
                out.writeInt((Integer) value);
                break;
            case LONG:
                out.writeLong((Long) value);
                break;
            case FLOAT:
                out.writeFloat((Float) value);
                break;
            case DOUBLE:
                out.writeDouble((Double) value);
                break;
            case UTF_STRING:
                // Strings here carry a four-byte length, unlike the SFS2X serializer, which writes
                // a UTF_STRING with a two-byte length.
                write(out, SFSDataType.BYTE_ARRAY, ((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case BYTE_ARRAY:
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
                break;
            case SFS_OBJECT: {
                ISFSObject object = (ISFSObject) value;
                // Counts here take four bytes, unlike SFS2X, which writes the key count of an
                // object and the element count of an array as two-byte shorts.
                out.writeInt(object.size());
                for (String key : object.getKeys()) {
                    write(out, SFSDataType.UTF_STRING, key);
                    write(out, object.get(key));
                }
                break;
            }
            case SFS_ARRAY: {
                ISFSArray array = (ISFSArray) value;
                out.writeInt(array.size());
                for (int i = 0; i < array.size(); i++) {
                    write(out, array.get(i));
                }
                break;
            }
            default:
                out.writeInt(((Collection<?>) value).size());
                for (Object item : (Collection<?>) value) {
                    write(out, itemType(type), item);
                }
        }
    }

    private static SFSDataWrapper read(DataInputStream in) throws IOException {
        int typeId = in.readUnsignedByte();
        // Codes from 19 up are rejected because this enum stops at SFS_OBJECT, unlike SFS2X, whose
        // type list goes on past it with CLASS and TEXT.
        if (typeId >= TYPES.length) {
            throw new IOException("Unknown type " + typeId);
        }
        return new SFSDataWrapper(TYPES[typeId], read(in, TYPES[typeId]));
    }

    private static Object read(DataInputStream in, SFSDataType type) throws IOException {
        switch (type) {
            case NULL:
                return null;
            case BOOL:
                return in.readBoolean();
            case BYTE:
                return in.readByte();
            case SHORT:
                return in.readShort();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            case UTF_STRING:
                return new String((byte[]) read(in, SFSDataType.BYTE_ARRAY), StandardCharsets.UTF_8);
            case BYTE_ARRAY: {
                int length = in.readInt();
                if (length < 0 || length > in.available()) {
                    throw new IOException("Bad length " + length);
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                return bytes;
            }
            case SFS_OBJECT: {
                ISFSObject object = new SFSObject();
                for (int count = in.readInt(); count > 0; count--) {
                    String key = (String) read(in, SFSDataType.UTF_STRING);
                    object.put(key, read(in));
                }
                return object;
            }
            case SFS_ARRAY: {
                ISFSArray array = new SFSArray();
                for (int count = in.readInt(); count > 0; count--) {
                    array.add(read(in));
                }
                return array;
            }
            default: {
                List<Object> items = new ArrayList<>();
                for (int count = in.readInt(); count > 0; count--) {
                    items.add(read(in, itemType(type)));
                }
                return items;
            }
        }
    }

    static String toJson(SFSDataType type, Object value) {
        StringBuilder json = new StringBuilder();
        json(json, type, value);
        return json.toString();
    }

    private static void json(StringBuilder json, SFSDataType type, Object value) {
        if (type == SFSDataType.SFS_OBJECT) {
            ISFSObject object = (ISFSObject) value;
            String separator = "";
            json.append('{');
            for (String key : object.getKeys()) {
                json.append(separator);
                quote(json, key);
                json.append(':');
                json(json, object.get(key).getTypeId(), object.get(key).getObject());
                separator = ",";
            }
            json.append('}');
        } else if (type == SFSDataType.SFS_ARRAY) {
            ISFSArray array = (ISFSArray) value;
            json.append('[');
            for (int i = 0; i < array.size(); i++) {
                json.append(i > 0 ? "," : "");
                json(json, array.get(i).getTypeId(), array.get(i).getObject());
            }
            json.append(']');
        } else if (type == SFSDataType.UTF_STRING) {
            quote(json, (String) value);
        } else if (type == SFSDataType.BYTE_ARRAY) {
            json.append(Arrays.toString((byte[]) value).replace(" ", ""));
        } else if (value instanceof Collection) {
            String separator = "";
            json.append('[');
            for (Object item : (Collection<?>) value) {
                json.append(separator);
                json(json, itemType(type), item);
                separator = ",";
            }
            json.append(']');
        } else {
            json.append(value);
        }
    }

    private static void quote(StringBuilder json, String text) {
        json.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        json.append('"');
    }

    /**
     * Lists each element as "(type) key: value"; formatted puts each on its own indented line,
     * otherwise they are separated by "; " on one line.
     */
    static String dump(SFSDataType type, Object value, boolean formatted) {
        StringBuilder dump = new StringBuilder();
        dump(dump, type, value, formatted ? "\n" : null);
        return dump.toString();
    }

    private static void dump(StringBuilder dump, SFSDataType type, Object value, String lineStart) {
        boolean isObject = type == SFSDataType.SFS_OBJECT;
        if (!isObject && type != SFSDataType.SFS_ARRAY) {
            dump.append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
            return;
        }
        String innerLineStart = lineStart != null ? lineStart + "    " : null;
        int size = isObject ? ((ISFSObject) value).size() : ((ISFSArray) value).size();
        Iterator<String> keys = isObject ? ((ISFSObject) value).getKeys().iterator() : null;
        dump.append(isObject ? '{' : '[');
        for (int i = 0; i < size; i++) {
            String label = isObject ? keys.next() : Integer.toString(i);
            SFSDataWrapper element = isObject ? ((ISFSObject) value).get(label) : ((ISFSArray) value).get(i);
            dump.append(innerLineStart != null ? innerLineStart : i > 0 ? "; " : "");
            dump.append('(').append(element.getTypeId().name().toLowerCase(Locale.ROOT)).append(") ");
            dump.append(label).append(": ");
            dump(dump, element.getTypeId(), element.getObject(), innerLineStart);
        }
        dump.append(lineStart != null && size > 0 ? lineStart : "");
        dump.append(isObject ? '}' : ']');
    }
}
