/*
 * Wraps one element of a Data or DataArray (SmartFox's SFSDataWrapper) for client code: its value
 * and its type as a Data.ELEMENT_TYPE_* code. Data.get and DataArray.get hand one out, and
 * Data.put and DataArray.add store it back with the type it carries. A missing element, such as
 * Data.get of an absent key, wraps as a null value of type ELEMENT_TYPE_NULL.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

/**
 * A value of any type taken from a <code>Data</code> or <code>DataArray</code>.
 */
public class DataWrapper {

    private final SFSDataWrapper sfsDataWrapper;

    DataWrapper(SFSDataWrapper sfsDataWrapper) {
        this.sfsDataWrapper = sfsDataWrapper != null ? sfsDataWrapper : new SFSDataWrapper(SFSDataType.NULL, null);
    }

    SFSDataWrapper getSfsDataWrapper() {
        return sfsDataWrapper;
    }

    /**
     * Returns the type of the value, one of the <code>Data.ELEMENT_TYPE_*</code> constants.
     */
    public int getType() {
        return sfsDataWrapper.getTypeId().ordinal();
    }

    /**
     * Returns the value, or <code>null</code> for the type
     * {@link Data#ELEMENT_TYPE_NULL ELEMENT_TYPE_NULL}.
     */
    public Object getObject() {
        return sfsDataWrapper.getObject();
    }
}
