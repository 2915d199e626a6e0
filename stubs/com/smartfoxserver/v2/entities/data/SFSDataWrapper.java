/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * One element of an SFSObject or SFSArray: its type and its value (null for NULL).
 */
package com.smartfoxserver.v2.entities.data;

public class SFSDataWrapper {
    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }
}
