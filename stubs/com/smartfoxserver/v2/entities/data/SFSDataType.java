/*
 * Part of the stand-in for the SmartFoxServer 2X client's data classes (no registry serves them).
 * The type of an element; the SDK reads ordinal() as its Data.ELEMENT_TYPE_* code, so the order
 * is fixed.
 */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    NULL, BOOL, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, UTF_STRING,
    BOOL_ARRAY, BYTE_ARRAY, SHORT_ARRAY, INT_ARRAY, LONG_ARRAY, FLOAT_ARRAY, DOUBLE_ARRAY, UTF_STRING_ARRAY,
    SFS_ARRAY, SFS_OBJECT
}
