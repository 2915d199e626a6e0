/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * Keeps its elements in order; collections are copied when added, nested objects and arrays are
 * kept by reference. toBinary and newFromBinaryData use this stand-in's own binary form
 * (SFSDataCodec).
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> elements = new ArrayList<>();

    /** Decodes what toBinary gave; throws IllegalArgumentException on other bytes. */
    public static ISFSArray newFromBinaryData(byte[] bytes) {
        return (ISFSArray) SFSDataCodec.fromBinary(bytes, SFSDataType.SFS_ARRAY);
    }

    @Override
    public boolean isNull(int index) {
        return elements.get(index).getTypeId() == SFSDataType.NULL;
    }

    @Override
    public SFSDataWrapper get(int index) {
        return elements.get(index);
    }

    @Override
    public void add(SFSDataWrapper value) {
        elements.add(value);
    }

    @Override
    public void removeElementAt(int index) {
        elements.remove(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @SuppressWarnings("unchecked")
    private <T> T value(int index) {
        return (T) elements.get(index).getObject();
    }

    private void add(SFSDataType type, Object value) {
        elements.add(new SFSDataWrapper(type, value));
    }

    @Override
    public Boolean getBool(int index) {
        return value(index);
    }

    @Override
    public Byte getByte(int index) {
        return value(index);
    }

    @Override
    public Integer getUnsignedByte(int index) {
        Byte value = getByte(index);
        return value != null ? value & 0xFF : null;
    }

    @Override
    public Short getShort(int index) {
        return value(index);
    }

    @Override
    public Integer getInt(int index) {
        return value(index);
    }

    @Override
    public Long getLong(int index) {
        return value(index);
    }

    @Override
    public Float getFloat(int index) {
        return value(index);
    }

    @Override
    public Double getDouble(int index) {
        return value(index);
    }

    @Override
    public String getUtfString(int index) {
        return value(index);
    }

    @Override
    public Collection<Boolean> getBoolArray(int index) {
        return value(index);
    }

    @Override
    public byte[] getByteArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Short> getShortArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Integer> getIntArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Long> getLongArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Float> getFloatArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Double> getDoubleArray(int index) {
        return value(index);
    }

    @Override
    public Collection<String> getUtfStringArray(int index) {
        return value(index);
    }

    @Override
    public ISFSArray getSFSArray(int index) {
        return value(index);
    }

    @Override
    public ISFSObject getSFSObject(int index) {
        return value(index);
    }

    @Override
    public void addNull() {
        add(SFSDataType.NULL, null);
    }

    @Override
    public void addBool(boolean value) {
        add(SFSDataType.BOOL, value);
    }

    @Override
    public void addByte(byte value) {
        add(SFSDataType.BYTE, value);
    }

    @Override
    public void addShort(short value) {
        add(SFSDataType.SHORT, value);
    }

    @Override
    public void addInt(int value) {
        add(SFSDataType.INT, value);
    }

    @Override
    public void addLong(long value) {
        add(SFSDataType.LONG, value);
    }

    @Override
    public void addFloat(float value) {
        add(SFSDataType.FLOAT, value);
    }

    @Override
    public void addDouble(double value) {
        add(SFSDataType.DOUBLE, value);
    }

    @Override
    public void addUtfString(String value) {
        add(SFSDataType.UTF_STRING, value);
    }

    @Override
    public void addBoolArray(Collection<Boolean> values) {
        add(SFSDataType.BOOL_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addByteArray(byte[] values) {
        add(SFSDataType.BYTE_ARRAY, values);
    }

    @Override
    public void addShortArray(Collection<Short> values) {
        add(SFSDataType.SHORT_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addIntArray(Collection<Integer> values) {
        add(SFSDataType.INT_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addLongArray(Collection<Long> values) {
        add(SFSDataType.LONG_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addFloatArray(Collection<Float> values) {
        add(SFSDataType.FLOAT_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addDoubleArray(Collection<Double> values) {
        add(SFSDataType.DOUBLE_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addUtfStringArray(Collection<String> values) {
        add(SFSDataType.UTF_STRING_ARRAY, new ArrayList<>(values));
    }

    @Override
    public void addSFSArray(ISFSArray value) {
        add(SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        add(SFSDataType.SFS_OBJECT, value);
    }

    @Override
    public byte[] toBinary() {
        return SFSDataCodec.toBinary(new SFSDataWrapper(SFSDataType.SFS_ARRAY, this));
    }

    @Override
    public String toJson() {
        return SFSDataCodec.toJson(SFSDataType.SFS_ARRAY, this);
    }

    @Override
    public String getDump(boolean formatted) {
        return SFSDataCodec.dump(SFSDataType.SFS_ARRAY, this, formatted);
    }

    @Override
    public String toString() {
        return getDump(false);
    }
}
