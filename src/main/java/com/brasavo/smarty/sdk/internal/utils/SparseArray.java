/*
 * Map from int keys to values (request ids, room ids), as Android's SparseArray.
 */
package com.brasavo.smarty.sdk.internal.utils;

public class SparseArray<E> extends android.util.SparseArray<E> {
}
