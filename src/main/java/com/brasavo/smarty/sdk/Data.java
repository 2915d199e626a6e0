/*
 * Wraps a SmartFoxServer ISFSObject as a string-keyed map of typed values for client code. Every
 * typed getter first checks that the key exists and does not hold a stored null, then calls the
 * matching library getter, so an absent key and an explicit null both read as Java null. Every
 * typed putter turns a Java null into an explicit null element rather than skipping the key.
 * Nested Data and DataArray values go in as their underlying library objects and are rewrapped on
 * the way out. Java serialization skips the transient library object and instead carries its
 * binary form with a length prefix.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * This class wraps the <i>SFSObject</i> of SmartfoxServer and provides it to client's
 * code.<br/>
 * You may create an instance of <code>Data</code> and put some values into it.
 */
public class Data implements Serializable {

    /**
     * Fixed stream identifier for Java serialization. If it changes, streams written with the old
     * value fail with InvalidClassException before readObject is ever reached.
     */
    private static final long serialVersionUID = 1122304L;

    /**
     * Builds a detached copy. It encodes the other object's library map to bytes and decodes those
     * bytes into a new map, so later edits to either Data do not reach the other through this
     * copy. Nested values are copied too, because they are part of the binary form. The argument
     * must be non-null, since its field is read directly.
     */
    static Data createFromData(Data other) {
        // We serialize the object from 'other' and deserialize back.///
        return new Data(SFSObject.newFromBinaryData(other.sfsObject.toBinary()));
    }

    /** The type of <code>null</code> elements. */
    public static final int ELEMENT_TYPE_NULL = 0;
    /** The type of <code>Boolean</code> elements. */
    public static final int ELEMENT_TYPE_BOOL = 1;
    /** The type of <code>Byte</code> elements. */
    public static final int ELEMENT_TYPE_BYTE = 2;
    /** The type of <code>Short</code> elements. */
    public static final int ELEMENT_TYPE_SHORT = 3;
    /** The type of <code>Integer</code> elements. */
    public static final int ELEMENT_TYPE_INT = 4;
    /** The type of <code>Long</code> elements. */
    public static final int ELEMENT_TYPE_LONG = 5;
    /** The type of <code>Float</code> elements. */
    public static final int ELEMENT_TYPE_FLOAT = 6;
    /** The type of <code>Double</code> elements. */
    public static final int ELEMENT_TYPE_DOUBLE = 7;
    /** The type of <code>String</code> elements. */
    public static final int ELEMENT_TYPE_STRING = 8;
    /** The type of <code>Boolean</code> array elements. */
    public static final int ELEMENT_TYPE_BOOL_ARRAY = 9;
    /** The type of <code>byte</code> array elements. */
    public static final int ELEMENT_TYPE_BYTE_ARRAY = 10;
    /** The type of <code>Short</code> array elements. */
    public static final int ELEMENT_TYPE_SHORT_ARRAY = 11;
    /** The type of <code>Integer</code> array elements. */
    public static final int ELEMENT_TYPE_INT_ARRAY = 12;
    /** The type of <code>Long</code> array elements. */
    public static final int ELEMENT_TYPE_LONG_ARRAY = 13;
    /** The type of <code>Float</code> array elements. */
    public static final int ELEMENT_TYPE_FLOAT_ARRAY = 14;
    /** The type of <code>Double</code> array elements. */
    public static final int ELEMENT_TYPE_DOUBLE_ARRAY = 15;
    /** The type of <code>String</code> array elements. */
    public static final int ELEMENT_TYPE_STRING_ARRAY = 16;
    /** The type of <code>DataArray</code> array elements. */
    public static final int ELEMENT_TYPE_DATA_ARRAY = 17;
    /** The type of <code>Data</code> array elements. */
    public static final int ELEMENT_TYPE_DATA = 18;

    /**
     * The single store behind every accessor. It is transient, so default serialization skips it,
     * and writeObject and readObject carry it as bytes instead. Both constructors and readObject
     * always assign it, which is why no method below null-checks it.
     */
    private transient ISFSObject sfsObject;

    /** Creates an empty <code>Data</code>. */
    public Data() {
        sfsObject = new SFSObject();
    }

    /**
     * Wraps an existing library object by reference, without encoding it. A null argument yields
     * an empty map instead, which keeps the field non-null. getData here and DataArray.getData use
     * this constructor to wrap nested objects.
     */
    Data(ISFSObject sfsObject) {
        if (null != sfsObject) {
            this.sfsObject = sfsObject;
        } else {
            this.sfsObject = new SFSObject();
        }
    }

    /** @exclude */
    @Override
    public String toString() {
        // Delegates to the library's JSON conversion rather than walking the keys here.
        return sfsObject.toJson();
    }

    /**
     * Package-private access to the wrapped library object. putData here and DataArray.addData use
     * it to store a nested Data by its underlying object rather than by the wrapper.
     */
    ISFSObject getSfsObject() {
        return sfsObject;
    }

    /**
     * Returns the set of keys in this <code>Data</code>.
     * 
     * @return the set of keys in this <code>Data</code>.
     */
    public Set<String> getKeys() {
        // Returns the library's key set as is. Keys that were given a null value through a put
        // method are included, because putNull keeps the key.
        return sfsObject.getKeys();
    }

    /**
     * Returns the number of elements contained in this <code>Data</code>.
     * 
     * @return the number of elements contained in this <code>Data</code>.
     */
    public int size() {
    // Counts every key, including those holding an explicit null. For example, putInt("a", 1)
    // followed by putString("b", null) gives a size of 2.
    return sfsObject.size();
    }

    /**
     * Returns <code>true</code> if this <code>Data</code> contains an element 
     * with the specified key.
     * 
     * @param key
     *            The key to search for.
     *            
     * @return <code>true</code> if this <code>Data</code> contains an element 
     *            with the specified key.
     */
    public boolean containsKey(String key) {
        // True even when the stored value is an explicit null. The typed getters return null both
        // for that case and for a missing key, so this is the way to tell the two apart.
        return sfsObject.containsKey(key);
    }

    /**
     * Removes the element with the specified key from this <code>Data</code>.
     * 
     * @param key
     *            The key of the element to be removed.
     */
    public void removeElement(String key) {
        // Drops the key entirely. Passing null to a put method is different: it keeps the key with
        // a null element.
        sfsObject.removeElement(key);
    }

    /**
     * Returns the type of the element with the specified key.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the type of the element.
     */
    public int getElementType(String key) {
        // Turns the stored element's library type into an int through its enum ordinal, so the
        // ELEMENT_TYPE constants must stay in the same order as that enum. The key must be
        // present, because the result of get is dereferenced without a null check.
        return sfsObject.get(key).getTypeId().ordinal();
    }

    /**
     * Returns a <code>Boolean</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Boolean</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Boolean getBool(String key) {
        // The two checks stop a missing key and a stored null from ever reaching the library
        // getter, and both cases return null. For example, after putBool("on", null),
        // getBool("on") returns null while containsKey("on") stays true.
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getBool(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Boolean</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Boolean</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putBool(String key, Boolean value) {
        if (null != value) {
            // The null branch has to be taken first because the library's putBool takes a
            // primitive boolean. Unboxing a null Boolean would throw NullPointerException.
            sfsObject.putBool(key, value);
        } else {
            // Stores an explicit null element under the key rather than leaving it unset, so size
            // and getKeys count it and getElementType reports the null type.
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Byte</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Byte</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Byte getByte(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            // Returns the signed byte, -128 to 127. Data has no unsigned read; only DataArray
            // offers getUnsignedByte.
            return sfsObject.getByte(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Byte</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Byte</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putByte(String key, Byte value) {
        if (null != value) {
            sfsObject.putByte(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Short</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Short</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Short getShort(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getShort(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Short</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Short</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putShort(String key, Short value) {
        if (null != value) {
            sfsObject.putShort(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Integer</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Integer</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Integer getInt(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getInt(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Integer</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Integer</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putInt(String key, Integer value) {
        if (null != value) {
            // Same reason as in putBool: the library takes a primitive int here, and the null
            // check above is what keeps the auto-unboxing from throwing.
            sfsObject.putInt(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Long</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Long</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Long getLong(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getLong(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Long</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Long</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putLong(String key, Long value) {
        if (null != value) {
            sfsObject.putLong(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Float</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Float</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Float getFloat(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getFloat(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Float</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Float</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putFloat(String key, Float value) {
        if (null != value) {
            sfsObject.putFloat(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Double</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Double</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Double getDouble(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getDouble(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Double</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Double</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putDouble(String key, Double value) {
        if (null != value) {
            sfsObject.putDouble(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>String</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>String</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public String getString(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            // Strings are stored as the library's UTF string type. This getter and putString must
            // both stay on the getUtfString and putUtfString pair for values to round-trip.
            return sfsObject.getUtfString(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>String</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>String</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putString(String key, String value) {
        if (null != value) {
            sfsObject.putUtfString(key, value);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Boolean</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Boolean</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<Boolean> getBoolArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getBoolArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Boolean</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>Boolean</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putBoolArray(String key, Collection<Boolean> values) {
        if (null != values) {
            // An empty collection is not null, so it takes this branch and is kept as an array
            // element rather than becoming a null element.
            sfsObject.putBoolArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>byte</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>byte</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public byte[] getByteArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            // Byte arrays use a primitive byte[] rather than a Collection, unlike the other array
            // accessors in this class.
            return sfsObject.getByteArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>byte</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>byte</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putByteArray(String key, byte[] values) {
        if (null != values) {
            sfsObject.putByteArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Short</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Short</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<Short> getShortArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getShortArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Short</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>Short</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putShortArray(String key, Collection<Short> values) {
        if (null != values) {
            sfsObject.putShortArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Integer</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Integer</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<Integer> getIntArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getIntArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Integer</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>Integer</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putIntArray(String key, Collection<Integer> values) {
        if (null != values) {
            sfsObject.putIntArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Long</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Long</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<Long> getLongArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getLongArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Long</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>Long</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putLongArray(String key, Collection<Long> values) {
        if (null != values) {
            sfsObject.putLongArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Float</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Float</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<Float> getFloatArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getFloatArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Float</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>Float</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putFloatArray(String key, Collection<Float> values) {
        if (null != values) {
            sfsObject.putFloatArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Double</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Double</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<Double> getDoubleArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getDoubleArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Double</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>Double</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putDoubleArray(String key, Collection<Double> values) {
        if (null != values) {
            sfsObject.putDoubleArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>String</code> array value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>String</code> array value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Collection<String> getStringArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            return sfsObject.getUtfStringArray(key);
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>String</code> array value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param values
     *            The <code>String</code> array, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putStringArray(String key, Collection<String> values) {
        if (null != values) {
            sfsObject.putUtfStringArray(key, values);
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>DataArray</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>DataArray</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public DataArray getDataArray(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            // Wraps the nested library array in a new DataArray on every call, so two calls return
            // two distinct wrapper instances over what the library returns.
            return new DataArray(sfsObject.getSFSArray(key));
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>DataArray</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>DataArray</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putDataArray(String key, DataArray value) {
        if (null != value) {
            // Stores the DataArray's underlying library array, obtained through its
            // package-private accessor, not the wrapper object itself.
            sfsObject.putSFSArray(key, value.getSfsArray());
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Returns a <code>Data</code> value.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Data</code> value with the specified key, or
     *            <code>null</code> if there is no such element.
     */
    public Data getData(String key) {
        if (sfsObject.containsKey(key) && !sfsObject.isNull(key)) {
            // Nested objects come back as fresh Data wrappers made by the package-private
            // constructor. createFromData is the method that produces a detached copy.
            return new Data(sfsObject.getSFSObject(key));
        } else {
            return null;
        }
    }

    /**
     * Puts a <code>Data</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>Data</code> value, or <code>null</code> to put
     *            a <code>null</code> value.
     */
    public void putData(String key, Data value) {
        if (null != value) {
            // Stores the nested Data by its underlying library object, the same way putDataArray
            // handles arrays.
            sfsObject.putSFSObject(key, value.getSfsObject());
        } else {
            sfsObject.putNull(key);
        }
    }

    /**
     * Puts a <code>DataWrapper</code> value with a specified key.
     * 
     * @param key
     *            The key of the element.
     * @param value
     *            The <code>DataWrapper</code> value.
     */
    public void put(String key, DataWrapper value) {
        // The value must not be null, because getSfsDataWrapper is called on it with no check. The
        // element is stored with whatever type its wrapper already carries, so no typed put method
        // is needed.
        sfsObject.put(key, value.getSfsDataWrapper());
    }

    /**
     * Returns a <code>DataWrapper</code> with a specified key.
     * <p>
     * The {@link DataWrapper#getType type} of the returned <code>DataWrapper</code>
     * could be {@link #ELEMENT_TYPE_NULL ELEMENT_TYPE_NULL} if there is no
     * such element with the specified key.
     * 
     * @param key
     *            The key of the element.
     *            
     * @return the <code>Data</code> value with the specified key.
     */
    public DataWrapper get(String key) {
        // Unlike the typed getters, this skips the containsKey check and wraps the library's
        // result directly. What a missing key gives is left to DataWrapper.
        return new DataWrapper(sfsObject.get(key));
    }

    /**
     * @exclude
     * @param formatted
     */
    String getDump(boolean formatted) {
        // An alternative text form to toString's JSON, produced by the library. The formatted flag
        // is passed through unchanged.
        return sfsObject.getDump(formatted);
    }

    /**
     * Rebuilds the transient map after default deserialization. It reads the int length written by
     * writeObject, then exactly that many bytes. readFully either fills the whole buffer or throws
     * EOFException on a short stream, so a truncated stream never yields a partial map. The reads
     * must stay in writeObject's order: the length first, then the bytes.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        int length = in.readInt();
        // A negative length read from a corrupt stream makes this allocation throw
        // NegativeArraySizeException before any bytes are read.
        byte[] bytes = new byte[length];
        in.readFully(bytes, 0, length);

        sfsObject = SFSObject.newFromBinaryData(bytes);
    }

    /**
     * Writes the default serialized fields first, then the map's binary encoding prefixed by its
     * byte count. For example, a 20-byte encoding is written as the int 20 followed by those 20
     * bytes, and readObject reads them back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // This must run before the custom data, so that the stream layout matches readObject,
        // which calls defaultReadObject before reading the length.
        out.defaultWriteObject();

        byte[] bytes = sfsObject.toBinary();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

}
