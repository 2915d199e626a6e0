/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * Keeps its elements in insertion order; collections are copied when put, nested objects and
 * arrays are kept by reference. toBinary and newFromBinaryData use this stand-in's own binary
 * form (SFSDataCodec).
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {
    private final Map<String, SFSDataWrapper> elements = new LinkedHashMap<>();

    /** Decodes what toBinary gave; throws IllegalArgumentException on other bytes. */
    public static ISFSObject newFromBinaryData(byte[] bytes) {
        return (ISFSObject) SFSDataCodec.fromBinary(bytes, SFSDataType.SFS_OBJECT);
    }

    @Override
    public boolean containsKey(String key) {
        return elements.containsKey(key);
    }

    @Override
    public boolean isNull(String key) {
        SFSDataWrapper element = elements.get(key);
        return element != null && element.getTypeId() == SFSDataType.NULL;
    }

    @Override
    public SFSDataWrapper get(String key) {
        return elements.get(key);
    }

    @Override
    public void put(String key, SFSDataWrapper value) {
        elements.put(key, value);
    }

    @Override
    public void removeElement(String key) {
        elements.remove(key);
    }

    @Override
    public Set<String> getKeys() {
        return new LinkedHashSet<>(elements.keySet());
    }

    @Override
    public int size() {
        return elements.size();
    }

    @SuppressWarnings("unchecked")
    private <T> T value(String key) {
        SFSDataWrapper element = elements.get(key);
        return element != null ? (T) element.getObject() : null;
    }

    /**
     * Neither key nor value is checked here, so putUtfString or putByteArray with null stores an
     * element that reads back as null, while the collection puts throw NullPointerException when
     * copying; SmartFoxServer's SFSObject instead rejects a null key or value with
     * IllegalArgumentException and takes putNull for nulls.
     */
    private void put(String key, SFSDataType type, Object value) {
        elements.put(key, new SFSDataWrapper(type, value));
    }

    @Override
    public Boolean getBool(String key) {
        return value(key);
    }

    @Override
    public Byte getByte(String key) {
        return value(key);
    }

    @Override
    public Short getShort(String key) {
        return value(key);
    }

    @Override
    public Integer getInt(String key) {
        return value(key);
    }

    @Override
    public Long getLong(String key) {
        return value(key);
    }

    @Override
    public Float getFloat(String key) {
        return value(key);
    }

    @Override
    public Double getDouble(String key) {
        return value(key);
    }

    @Override
    public String getUtfString(String key) {
        return value(key);
    }

    @Override
    public Collection<Boolean> getBoolArray(String key) {
        return value(key);
    }

    @Override
    public byte[] getByteArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Short> getShortArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Integer> getIntArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Long> getLongArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Float> getFloatArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Double> getDoubleArray(String key) {
        return value(key);
    }

    @Override
    public Collection<String> getUtfStringArray(String key) {
        return value(key);
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return value(key);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return value(key);
    }

    @Override
    public void putNull(String key) {
        put(key, SFSDataType.NULL, null);
    }

    @Override
    public void putBool(String key, boolean value) {
        put(key, SFSDataType.BOOL, value);
    }

    @Override
    public void putByte(String key, byte value) {
        put(key, SFSDataType.BYTE, value);
    }

    @Override
    public void putShort(String key, short value) {
        put(key, SFSDataType.SHORT, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, SFSDataType.INT, value);
    }

    @Override
    public void putLong(String key, long value) {
        put(key, SFSDataType.LONG, value);
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, SFSDataType.FLOAT, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, SFSDataType.DOUBLE, value);
    }

    @Override
    public void putUtfString(String key, String value) {
        put(key, SFSDataType.UTF_STRING, value);
    }

    @Override
    public void putBoolArray(String key, Collection<Boolean> values) {
        put(key, SFSDataType.BOOL_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putByteArray(String key, byte[] values) {
        put(key, SFSDataType.BYTE_ARRAY, values);
    }

    @Override
    public void putShortArray(String key, Collection<Short> values) {
        put(key, SFSDataType.SHORT_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putIntArray(String key, Collection<Integer> values) {
        put(key, SFSDataType.INT_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putLongArray(String key, Collection<Long> values) {
        put(key, SFSDataType.LONG_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putFloatArray(String key, Collection<Float> values) {
        put(key, SFSDataType.FLOAT_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putDoubleArray(String key, Collection<Double> values) {
        put(key, SFSDataType.DOUBLE_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putUtfStringArray(String key, Collection<String> values) {
        put(key, SFSDataType.UTF_STRING_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        put(key, SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        put(key, SFSDataType.SFS_OBJECT, value);
    }

    @Override
    public byte[] toBinary() {
        return SFSDataCodec.toBinary(new SFSDataWrapper(SFSDataType.SFS_OBJECT, this));
    }

    @Override
    public String toJson() {
        return SFSDataCodec.toJson(SFSDataType.SFS_OBJECT, this);
    }

    @Override
    public String getDump() {
        return getDump(true);
    }

    @Override
    public String getDump(boolean formatted) {
        return SFSDataCodec.dump(SFSDataType.SFS_OBJECT, this, formatted);
    }

    @Override
    public String toString() {
        return getDump(false);
    }
}
