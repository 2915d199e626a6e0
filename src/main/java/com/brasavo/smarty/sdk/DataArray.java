/*
 * Wraps a SmartFoxServer ISFSArray as an ordered, zero-based list of typed values; it is the list
 * counterpart of Data. Values are only appended at the end through the add methods. They are read
 * by index through getters that first check the index is within the current size and the element
 * is not a stored null, returning Java null otherwise. Nested Data and DataArray values are stored
 * as their underlying library objects and rewrapped when read. Java serialization skips the
 * transient library array and writes its binary form with a length prefix instead.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * This class wraps the <i>SFSArray</i> of SmartfoxServer and provides it to client's
 * code.<br/>
 * You may create an instance of <code>DataArray</code> and then add some
 * values into it.
 */
public class DataArray implements Serializable {

    /**
     * Stream identifier for Java serialization. Changing it makes streams written earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1122305L;

    /**
     * Makes a detached copy by encoding the other array to bytes and decoding them into a new
     * library array, so edits to either side do not reach the other through this copy. Nested
     * elements come along because they are part of the binary form. The argument must be non-null,
     * since its field is read directly.
     */
    static DataArray createFromDataArray(DataArray other) {
        // We serialize the object from 'other' and deserialize back.///
        return new DataArray(SFSArray.newFromBinaryData(other.sfsArray.toBinary()));
    }

    /**
     * The only backing store, and it is transient, so writeObject and readObject carry it as
     * bytes. Both constructors and readObject always assign it, so no method null-checks it.
     */
    private transient ISFSArray sfsArray;

    /** Creates an empty <code>DataArray</code>. */
    public DataArray() {
        sfsArray = new SFSArray();
    }

    /**
     * Wraps a given library array by reference; a null argument becomes an empty array so the
     * field is never null. getDataArray here and in Data use this constructor to wrap nested
     * arrays.
     */
    DataArray(ISFSArray sfsArray) {
        if (null != sfsArray) {
            this.sfsArray = sfsArray;
        } else {
            this.sfsArray = new SFSArray();
        }
    }

    /** @exclude */
    @Override
    public String toString() {
        // The JSON text comes from the library's own conversion.
        return sfsArray.toJson();
    }

    /**
     * Package-private accessor that Data.putDataArray uses to store this array's underlying
     * object.
     */
    ISFSArray getSfsArray() {
        return sfsArray;
    }

    /**
     * Returns the number of elements contained in this <code>DataArray</code>.
     * 
     * @return the number of elements contained in this <code>DataArray</code>.
     */
    public int size() {
        // Counts stored nulls too. It is also the upper bound used by containsIndex, so the
        // indices the typed getters accept run from 0 to size() - 1.
        return sfsArray.size();
    }

    /**
     * Removes the nth element from this <code>DataArray</code>.
     * 
     * @param index
     *            The index of the element to be removed.
     */
    public void removeElementAt(int index) {
        // No range check is made here, so the index must already be within 0 to size() - 1. An
        // out-of-range index is handled by the library.
        sfsArray.removeElementAt(index);
    }

    /**
     * Returns the type of the nth element.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the type of the nth element in this <code>DataArray</code>.
     */
    public int getElementTypeAt(int index) {
        // Returns the element's library type ordinal, which callers compare with Data's
        // ELEMENT_TYPE constants. It has no containsIndex guard, so the index must be in range.
        return sfsArray.get(index).getTypeId().ordinal();
    }

    /**
     * Returns the nth <code>Boolean</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Boolean</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Boolean getBool(int index) {
        // containsIndex runs first, so isNull is never called with an out-of-range index. For a
        // three-element array, getBool(3) and getBool(-1) both return null without touching the
        // library.
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getBool(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a Boolean value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Boolean</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addBool(Boolean value) {
        if (null != value) {
            // The library's addBool takes a primitive boolean, so a null Boolean has to go to
            // addNull to avoid an unboxing exception. The null element still takes up an index: on
            // an empty array, addBool(true) then addBool(null) gives size 2, and getBool(1)
            // returns null.
            sfsArray.addBool(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Byte</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Byte</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Byte getByte(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getByte(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the nth unsigned <code>Byte</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth unsigned <code>Byte</code> value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Integer getUnsignedByte(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            // Reads the stored byte as unsigned and widens it to Integer so it can hold 0 to 255.
            // A byte added as -1 comes back as 255 here and as -1 from getByte.
            return sfsArray.getUnsignedByte(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a Byte value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Byte</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addByte(Byte value) {
        if (null != value) {
            // The byte is stored signed. For example, addByte((byte) 200) stores -56, which
            // getByte returns as -56 and getUnsignedByte returns as 200.
            sfsArray.addByte(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Short</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Short</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Short getShort(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getShort(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Short</code> value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Short</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addShort(Short value) {
        if (null != value) {
            sfsArray.addShort(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Integer</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Integer</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Integer getInt(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getInt(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Integer</code> value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Integer</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addInt(Integer value) {
        if (null != value) {
            // The library parameter is a primitive int, which is why a null Integer must go to
            // addNull instead of being unboxed.
            sfsArray.addInt(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Long</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Long</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Long getLong(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getLong(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Long</code> value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Long</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addLong(Long value) {
        if (null != value) {
            sfsArray.addLong(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Float</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Float</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Float getFloat(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getFloat(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Float</code> value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Float</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addFloat(Float value) {
        if (null != value) {
            sfsArray.addFloat(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Double</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Double</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public Double getDouble(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getDouble(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Double</code> value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Double</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addDouble(Double value) {
        if (null != value) {
            sfsArray.addDouble(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>String</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>String</code> value in this <code>DataArray</code>,
     *            or <code>null</code> if <code>index</code> is out of bounds.
     */
    public String getString(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            // Strings travel as the library's UTF string type, so reads and writes stay on the
            // getUtfString and addUtfString pair.
            return sfsArray.getUtfString(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>String</code> value at the end of this <code>DataArray<code>.
     * 
     * @param value
     *            The <code>String</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addString(String value) {
        if (null != value) {
            sfsArray.addUtfString(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Boolean</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Boolean</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<Boolean> getBoolArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getBoolArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Boolean</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Boolean</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addBoolArray(Collection<Boolean> value) {
        if (null != value) {
            // An empty collection is not null, so it is appended as an empty array element rather
            // than as a null element.
            sfsArray.addBoolArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>byte</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>byte</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public byte[] getByteArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            // Byte arrays come back as a primitive byte[], unlike the other array getters, which
            // return boxed Collections.
            return sfsArray.getByteArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>byte</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>byte</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addByteArray(byte[] value) {
        if (null != value) {
            sfsArray.addByteArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Short</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Short</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<Short> getShortArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getShortArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Short</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Short</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addShortArray(Collection<Short> value) {
        if (null != value) {
            sfsArray.addShortArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Integer</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Integer</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<Integer> getIntArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getIntArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Integer</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Integer</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addIntArray(Collection<Integer> value) {
        if (null != value) {
            sfsArray.addIntArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Long</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Long</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<Long> getLongArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getLongArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Long</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Long</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addLongArray(Collection<Long> value) {
        if (null != value) {
            sfsArray.addLongArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Float</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Float</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<Float> getFloatArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getFloatArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Float</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Float</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addFloatArray(Collection<Float> value) {
        if (null != value) {
            sfsArray.addFloatArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Double</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Double</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<Double> getDoubleArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getDoubleArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Double</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Double</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addDoubleArray(Collection<Double> value) {
        if (null != value) {
            sfsArray.addDoubleArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>String</code> array value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>String</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Collection<String> getStringArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            return sfsArray.getUtfStringArray(index);
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>String</code> array value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>String</code> array, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addStringArray(Collection<String> value) {
        if (null != value) {
            sfsArray.addUtfStringArray(value);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>DataArray</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>DataArray</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public DataArray getDataArray(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            // Each call wraps the nested library array in a new DataArray, so repeated calls give
            // distinct wrapper instances over the library's result.
            return new DataArray(sfsArray.getSFSArray(index));
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>DataArray</code> value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>DataArray</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addDataArray(DataArray value) {
        if (null != value) {
            // Reads the other DataArray's private field directly, which Java allows within the
            // same class, rather than calling getSfsArray.
            sfsArray.addSFSArray(value.sfsArray);
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>Data</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Data</code> array value in this
     *            <code>DataArray</code>, or <code>null</code> if
     *            <code>index</code> is out of bounds.
     */
    public Data getData(int index) {
        if (containsIndex(index) && !sfsArray.isNull(index)) {
            // Nested objects are wrapped by Data's package-private constructor; a detached copy
            // needs Data.createFromData.
            return new Data(sfsArray.getSFSObject(index));
        } else {
            return null;
        }
    }

    /**
     * Adds a <code>Data</code> value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>Data</code> value, or <code>null</code> to add
     *            a <code>null</code> value.
     */
    public void addData(Data value) {
        if (null != value) {
            // Appends the nested Data's underlying library object, obtained through Data's
            // package-private accessor, rather than the wrapper.
            sfsArray.addSFSObject(value.getSfsObject());
        } else {
            sfsArray.addNull();
        }
    }

    /**
     * Returns the nth <code>DataWrapper</code> value.
     * 
     * @param index
     *            The index of the element.
     *            
     * @return the nth <code>Data</code> value in this
     *            <code>DataArray</code>.
     */
    public DataWrapper get(int index) {
        // Unlike the typed getters there is no containsIndex guard, so the index must be in 0 to
        // size() - 1. The library's element is wrapped as is.
        return new DataWrapper(sfsArray.get(index));
    }

    /**
     * Adds a <code>DataWrapper</code> value at the end of this
     * <code>DataArray<code>.
     * 
     * @param value
     *            The <code>DataWrapper</code> value.
     */
    public void add(DataWrapper value) {
        // The value must be non-null, because getSfsDataWrapper is called on it. The appended
        // element keeps the type its wrapper already carries.
        sfsArray.add(value.getSfsDataWrapper());
    }

    /**
     * @exclude
     * @param formatted
     */
    String getDump(boolean formatted) {
        // An alternative text form to toString, produced by the library, with the formatted flag
        // passed through unchanged.
        return sfsArray.getDump(formatted);
    }

    /**
     * Range check shared by every typed getter; it is true only for 0 <= index < size(). For
     * example, with size 2, indices 0 and 1 pass while 2 and -1 fail, and those getters then
     * return null.
     */
    private boolean containsIndex(int index) {
        return (index >= 0) && (index < sfsArray.size());
    }

    /**
     * Restores the transient array after default deserialization by reading the int length and
     * then exactly that many bytes. readFully throws EOFException if the stream ends early, so no
     * partial array is built. The reads must mirror writeObject's order.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        int length = in.readInt();
        // A negative length from a corrupt stream makes this allocation throw
        // NegativeArraySizeException.
        byte[] bytes = new byte[length];
        in.readFully(bytes, 0, length);

        sfsArray = SFSArray.newFromBinaryData(bytes);
    }

    /**
     * Writes the default fields, then the array's binary encoding preceded by its byte count. For
     * example, an 8-byte encoding goes out as the int 8 followed by 8 bytes, the layout readObject
     * expects.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        byte[] bytes = sfsArray.toBinary();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

}
