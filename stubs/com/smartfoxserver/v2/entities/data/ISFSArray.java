/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * An ordered list of typed elements. Typed getters give null for a NULL element.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

public interface ISFSArray {
    int size();

    boolean isNull(int index);

    SFSDataWrapper get(int index);

    void add(SFSDataWrapper value);

    void removeElementAt(int index);

    Boolean getBool(int index);

    Byte getByte(int index);

    Integer getUnsignedByte(int index);

    Short getShort(int index);

    Integer getInt(int index);

    Long getLong(int index);

    Float getFloat(int index);

    Double getDouble(int index);

    String getUtfString(int index);

    Collection<Boolean> getBoolArray(int index);

    byte[] getByteArray(int index);

    Collection<Short> getShortArray(int index);

    Collection<Integer> getIntArray(int index);

    Collection<Long> getLongArray(int index);

    Collection<Float> getFloatArray(int index);

    Collection<Double> getDoubleArray(int index);

    Collection<String> getUtfStringArray(int index);

    ISFSArray getSFSArray(int index);

    ISFSObject getSFSObject(int index);

    void addNull();

    void addBool(boolean value);

    void addByte(byte value);

    void addShort(short value);

    void addInt(int value);

    void addLong(long value);

    void addFloat(float value);

    void addDouble(double value);

    void addUtfString(String value);

    void addBoolArray(Collection<Boolean> values);

    void addByteArray(byte[] values);

    void addShortArray(Collection<Short> values);

    void addIntArray(Collection<Integer> values);

    void addLongArray(Collection<Long> values);

    void addFloatArray(Collection<Float> values);

    void addDoubleArray(Collection<Double> values);

    void addUtfStringArray(Collection<String> values);

    void addSFSArray(ISFSArray value);

    void addSFSObject(ISFSObject value);

    byte[] toBinary();

    String toJson();

    String getDump(boolean formatted);
}
