/*
 * Builds a Data holding one value of each typed put, a null and a nested DataArray, and
 * round-trips it and the array through Java serialization. It then checks the getters, element
 * types, stored and absent keys, an out-of-range index and the unsigned byte view.
 * serializeAndBack does the round trip in memory.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class DataTest {
    @SuppressWarnings("unchecked")
    private static <T> T serializeAndBack(T value) throws Exception {
        // Writes to a byte buffer and reads back a new object, so the result is a deserialized
        // copy and not the same instance; the cast to T is unchecked.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, flushing it, before its bytes are read.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void typedValuesNestedTreesAndSerializationRoundTrip() throws Exception {
        DataArray array = new DataArray();
        array.addByte((byte) -1);
        // A null string still takes an index, so the array ends up with 4 elements, checked below.
        array.addString(null);
        array.addStringArray(Arrays.asList("a", "b"));
        Data inner = new Data();
        inner.putDouble("d", 2.5);
        array.addData(inner);

        Data data = new Data();
        data.putBool("bool", true);
        data.putByte("byte", (byte) 7);
        data.putShort("short", (short) -3);
        data.putInt("int", 42);
        data.putLong("long", 1L << 40);
        data.putFloat("float", 1.5f);
        data.putString("string", "héllo");
        data.putByteArray("bytes", new byte[]{1, 2});
        data.putIntArray("ints", Arrays.asList(1, 2, 3));
        data.putLongArray("longs", Arrays.asList(5L));
        data.putDataArray("array", array);
        // A stored null keeps the key present, while reading as null with element type NULL; an
        // absent key also has type NULL but containsKey is false.
        data.putInt("null", null);

        Data copy = serializeAndBack(data);
        // Equal toString output compares the whole tree at once, before the single getters are
        // checked.
        assertEquals(data.toString(), copy.toString());
        assertEquals(Boolean.TRUE, copy.getBool("bool"));
        assertEquals(Byte.valueOf((byte) 7), copy.getByte("byte"));
        assertEquals(Short.valueOf((short) -3), copy.getShort("short"));
        assertEquals(Integer.valueOf(42), copy.getInt("int"));
        assertEquals(Long.valueOf(1L << 40), copy.getLong("long"));
        assertEquals(Float.valueOf(1.5f), copy.getFloat("float"));
        assertEquals("héllo", copy.getString("string"));
        assertArrayEquals(new byte[]{1, 2}, copy.getByteArray("bytes"));
        assertEquals(Arrays.asList(1, 2, 3), copy.getIntArray("ints"));
        assertEquals(Arrays.asList(5L), copy.getLongArray("longs"));

        assertTrue(copy.containsKey("null"));
        assertNull(copy.getInt("null"));
        assertEquals(Data.ELEMENT_TYPE_NULL, copy.getElementType("null"));
        assertNull(copy.getString("absent"));
        assertEquals(Data.ELEMENT_TYPE_NULL, copy.get("absent").getType());

        DataArray copiedArray = copy.getDataArray("array");
        assertEquals(Data.ELEMENT_TYPE_DATA_ARRAY, copy.getElementType("array"));
        assertEquals(4, copiedArray.size());
        assertEquals(Byte.valueOf((byte) -1), copiedArray.getByte(0));
        // The byte -1 read unsigned is 255: the same bits taken in the range 0 to 255 instead of
        // -128 to 127.
        assertEquals(Integer.valueOf(255), copiedArray.getUnsignedByte(0));
        assertNull(copiedArray.getString(1));
        // Index 9 is past the 4 elements and reads as null rather than throwing.
        assertNull(copiedArray.getString(9));
        assertEquals(Arrays.asList("a", "b"), copiedArray.getStringArray(2));
        assertEquals(Data.ELEMENT_TYPE_DATA, copiedArray.getElementTypeAt(3));
        assertEquals(Double.valueOf(2.5), copiedArray.getData(3).getDouble("d"));
        assertEquals(Data.ELEMENT_TYPE_STRING_ARRAY, copiedArray.get(2).getType());

        DataArray arrayCopy = serializeAndBack(array);
        assertEquals(array.toString(), arrayCopy.toString());

        // Removing the key from the copy leaves the original's int at 42, so the two do not share
        // their entries.
        copy.removeElement("int");
        assertFalse(copy.containsKey("int"));
        assertEquals(Integer.valueOf(42), data.getInt("int"));
    }
}
