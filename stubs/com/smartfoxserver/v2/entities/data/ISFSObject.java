/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * A string-keyed map of typed elements. Typed getters give null for an absent key or a NULL
 * element.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

public interface ISFSObject {
    boolean containsKey(String key);

    boolean isNull(String key);

    SFSDataWrapper get(String key);

    void put(String key, SFSDataWrapper value);

    void removeElement(String key);

    Set<String> getKeys();

    int size();

    Boolean getBool(String key);

    Byte getByte(String key);

    Short getShort(String key);

    Integer getInt(String key);

    Long getLong(String key);

    Float getFloat(String key);

    Double getDouble(String key);

    String getUtfString(String key);

    Collection<Boolean> getBoolArray(String key);

    byte[] getByteArray(String key);

    Collection<Short> getShortArray(String key);

    Collection<Integer> getIntArray(String key);

    Collection<Long> getLongArray(String key);

    Collection<Float> getFloatArray(String key);

    Collection<Double> getDoubleArray(String key);

    Collection<String> getUtfStringArray(String key);

    ISFSArray getSFSArray(String key);

    ISFSObject getSFSObject(String key);

    void putNull(String key);

    void putBool(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putUtfString(String key, String value);

    void putBoolArray(String key, Collection<Boolean> values);

    void putByteArray(String key, byte[] values);

    void putShortArray(String key, Collection<Short> values);

    void putIntArray(String key, Collection<Integer> values);

    void putLongArray(String key, Collection<Long> values);

    void putFloatArray(String key, Collection<Float> values);

    void putDoubleArray(String key, Collection<Double> values);

    void putUtfStringArray(String key, Collection<String> values);

    void putSFSArray(String key, ISFSArray value);

    void putSFSObject(String key, ISFSObject value);

    byte[] toBinary();

    String toJson();

    String getDump();

    String getDump(boolean formatted);
}
