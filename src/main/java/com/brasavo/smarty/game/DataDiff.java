/*
 * Computes and applies structural diffs between two Data trees, so that changes can be expressed
 * without the full tree. createDiff walks both trees: keys only in the new tree get a "+" prefix,
 * keys only in the old one a "-" prefix, and changed keys a "~" prefix. Nested Data changes become
 * nested diffs. DataArrays are first turned into Data keyed "0", "1", …, so they diff the same
 * way; a "$t" byte marks such nested diffs as array diffs. applyDiff reads these prefixes back and
 * mutates the given Data in place, throwing IllegalArgumentException when the diff doesn't fit it.
 * Element types come from Data.getElementType: 1–16 are compared as plain values, 17 is handled as
 * DATA_ARRAY and 18 as DATA.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataDiff {

    public static final String PREFIX_ADDED = "+";
    public static final String PREFIX_REMOVED = "-";
    public static final String PREFIX_CHANGED = "~";
    /**
     * Marker key added only to diffs of DataArray values. isDataArrayDiff uses it to tell an array
     * diff from a nested Data diff, since both are stored as Data.
     */
    static final String TYPE_KEY = "$t";
    static final byte TYPE_DATA = 0;
    static final byte TYPE_DATA_ARRAY = 1;

    private static final Logger logger = LoggerFactory.getLogger(DataDiff.class);

    /**
     * Returns diff between oldData and newData. Diff keys:
     *   - +somekey: Using applyDiff key somekey with corresponding value will be added to old data.
     *   - -somekey: Using applyDiff key somekey will be removed from old data.
     *   - ~somekey: Using applyDiff key somekey will be changed using applyDiff corresponding diff value.
     */
    public static Data createDiff(Data oldData, Data newData) {
        logger.trace("Creating diff. oldData: {}, newData: {}", oldData, newData);
        Data diffData = createDiffInternal("", oldData, newData);
        logger.trace("Diff created: {}", diffData);
        return diffData;
    }

    /**
     * keyPath is used only to build error messages. The diff itself is keyed by the bare key names
     * at each level.
     */
    private static Data createDiffInternal(String keyPath, Data oldData, Data newData) {
        Data diffData = new Data();

        // Added keys.
        Set<String> oldKeys = oldData.getKeys();
        Set<String> newKeys = newData.getKeys();

        // Added keys are those in the new set minus the old set; each new value is stored as is,
        // not as a diff.
        Set<String> diffKeys = new HashSet<>(newKeys);
        diffKeys.removeAll(oldKeys);
        for (String newKey : diffKeys) {
            diffData.put(PREFIX_ADDED + newKey, newData.get(newKey));
        }

        // Removed keys.
        diffKeys = new HashSet<>(oldKeys);
        diffKeys.removeAll(newKeys);
        // For removed keys only the key name matters, so the stored value is null.
        for (String oldKey : diffKeys) {
            diffData.putData(PREFIX_REMOVED + oldKey, null);
        }

        // Changed/same keys.
        diffKeys = new HashSet<>(oldKeys);
        diffKeys.retainAll(newKeys);
        for (String key : diffKeys) {
            String diffKey = PREFIX_CHANGED + key;
            int oldDataKeyType = oldData.getElementType(key);
            int newDataKeyType = newData.getElementType(key);
            // Key changed type.
            if (oldDataKeyType != newDataKeyType) {
                diffData.put(diffKey, newData.get(key));
                continue;
            }
            switch (oldDataKeyType) {
                // NULL on both sides has no value to compare, so the key never produces a diff
                // entry.
                case Data.ELEMENT_TYPE_NULL:
                    continue;
                case Data.ELEMENT_TYPE_BOOL:
                case Data.ELEMENT_TYPE_BYTE:
                case Data.ELEMENT_TYPE_SHORT:
                case Data.ELEMENT_TYPE_INT:
                case Data.ELEMENT_TYPE_LONG:
                case Data.ELEMENT_TYPE_FLOAT:
                case Data.ELEMENT_TYPE_DOUBLE:
                case Data.ELEMENT_TYPE_STRING:
                case Data.ELEMENT_TYPE_BOOL_ARRAY:
                case Data.ELEMENT_TYPE_BYTE_ARRAY:
                case Data.ELEMENT_TYPE_SHORT_ARRAY:
                case Data.ELEMENT_TYPE_INT_ARRAY:
                case Data.ELEMENT_TYPE_LONG_ARRAY:
                case Data.ELEMENT_TYPE_FLOAT_ARRAY:
                case Data.ELEMENT_TYPE_DOUBLE_ARRAY:
                case Data.ELEMENT_TYPE_STRING_ARRAY:
                    // Plain values are compared with equals on their wrapped objects; only unequal
                    // values are recorded.
                    if (!oldData.get(key).getObject().equals(newData.get(key).getObject())) {
                        diffData.put(diffKey, newData.get(key));
                    }
                    continue;
                case Data.ELEMENT_TYPE_DATA_ARRAY: {
                    DataArray newValue = newData.getDataArray(key);
                    DataArray oldValue = oldData.getDataArray(key);
                    // Arrays are diffed index by index. Old [a,b] and new [a,c] give {"~1": c,
                    // "$t": 1}. Old [a,b,c] and new [a,b] give {"-2": null, "$t": 1}. Because
                    // arrays are compared by index, a shorter array only ever loses its highest
                    // indices.
                    Data createdDiff = createDiffInternal(keyPath + "/" + key, dataArrayToData(oldValue), dataArrayToData(newValue));
                    // An empty nested diff means the value is unchanged and leaves no key at all.
                    // This also keeps a bare "$t" from marking an unchanged array.
                    if (createdDiff.size() != 0) {
                        createdDiff.putByte(TYPE_KEY, TYPE_DATA_ARRAY);
                        diffData.putData(diffKey, createdDiff);
                    }
                    continue;
                }
                case Data.ELEMENT_TYPE_DATA: {
                    Data createdDiff = createDiffInternal(keyPath + "/" + key, oldData.getData(key), newData.getData(key));
                    if (createdDiff.size() != 0) {
                        diffData.putData(diffKey, createdDiff);
                    }
                    continue;
                }
                default:
                    throw new IllegalArgumentException("Old data is invalid. Key " + keyPath + "/" + key +
                            " has invalid type. oldDataKeyType: " + oldDataKeyType);
            }
        }

        return diffData;
    }

    /**
     * Applies diff to data.
     * @return modified data.
     */
    public static Data applyDiff(Data data, Data diff) {
        logger.trace("Apply diff. data: {}, diff: {}", data, diff);
        try {
            Data modifiedData = applyDiffInternal("", data, diff);
            logger.trace("Data after applying diff: {}", modifiedData);
            return modifiedData;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Failed to apply diff. data(with partially applied diff): " + data +
                    ", diff: " + diff, e);
        }
    }

    private static Data applyDiffInternal(String keyPath, Data data, Data diff) {
        // Each diff key is applied on its own. The "+" and "-" checks reject a diff that doesn't
        // match the data's current keys.
        for (String diffKey : diff.getKeys()) {
            // Key added.
            if (diffKey.startsWith(PREFIX_ADDED)) {
                String dataKey = diffKey.substring(PREFIX_ADDED.length());
                if (data.containsKey(dataKey)) {
                    throw new IllegalArgumentException("Diff is invalid. Key " + keyPath + "/" + dataKey +
                            " which is supposed to be added already exists. " +
                            "data: " + data + ", diff: " + diff);
                }
                data.put(dataKey, diff.get(diffKey));
                continue;
            }
            // Key removed.
            if (diffKey.startsWith(PREFIX_REMOVED)) {
                String dataKey = diffKey.substring(PREFIX_REMOVED.length());
                if (!data.containsKey(dataKey)) {
                    throw new IllegalArgumentException("Diff is invalid. Key " + keyPath + "/" + dataKey +
                            " which is supposed to be removed doesn't exist. " +
                            "data: " + data + ", diff: " + diff);
                }
                data.removeElement(dataKey);
                continue;
            }
            // Key changed.
            if (diffKey.startsWith(PREFIX_CHANGED)) {
                String dataKey = diffKey.substring(PREFIX_CHANGED.length());
                if (!data.containsKey(dataKey)) {
                    throw new IllegalArgumentException("Diff is invalid. Key " + keyPath + "/" + dataKey +
                            " which is supposed to be changed doesn't exist. " +
                            "data: " + data + ", diff: " + diff);
                }
                // The diff value's own type decides how the change is applied, not the type the
                // data key currently has.
                int diffKeyType = diff.getElementType(diffKey);
                switch (diffKeyType) {
                    case Data.ELEMENT_TYPE_NULL:
                        data.putData(dataKey, null);
                        break;
                    case Data.ELEMENT_TYPE_BOOL:
                    case Data.ELEMENT_TYPE_BYTE:
                    case Data.ELEMENT_TYPE_SHORT:
                    case Data.ELEMENT_TYPE_INT:
                    case Data.ELEMENT_TYPE_LONG:
                    case Data.ELEMENT_TYPE_FLOAT:
                    case Data.ELEMENT_TYPE_DOUBLE:
                    case Data.ELEMENT_TYPE_STRING:
                    case Data.ELEMENT_TYPE_BOOL_ARRAY:
                    case Data.ELEMENT_TYPE_BYTE_ARRAY:
                    case Data.ELEMENT_TYPE_SHORT_ARRAY:
                    case Data.ELEMENT_TYPE_INT_ARRAY:
                    case Data.ELEMENT_TYPE_LONG_ARRAY:
                    case Data.ELEMENT_TYPE_FLOAT_ARRAY:
                    case Data.ELEMENT_TYPE_DOUBLE_ARRAY:
                    case Data.ELEMENT_TYPE_STRING_ARRAY:
                        data.put(dataKey, diff.get(diffKey));
                        break;
                    case Data.ELEMENT_TYPE_DATA_ARRAY: {
                        // A DataArray value under "~" only comes from a type change, so it
                        // replaces the old value outright. Array content changes arrive as Data
                        // with "$t", handled in the DATA case.
                        data.putDataArray(dataKey, diff.getDataArray(diffKey));
                        break;
                    }
                    // A Data value under "~" has three meanings. If it carries "$t", it is an
                    // array diff. If its first key has a prefix, it is a nested Data diff.
                    // Otherwise it is a new Data value replacing a key of another type.
                    case Data.ELEMENT_TYPE_DATA: {
                        int oldDataKeyType = data.getElementType(dataKey);
                        if (isDataArrayDiff(diff.getData(diffKey))) {
                            if (oldDataKeyType != Data.ELEMENT_TYPE_DATA_ARRAY) {
                                throw new IllegalArgumentException("Diff is invalid. Diff key " + keyPath + "/" + dataKey +
                                        " value means 'data key with type DATA_ARRAY changed its value', but data key " +
                                        "doesn't have type DATA_ARRAY. data: " + data + ", diff: " + diff);
                            }
                            // Array diffs are applied by converting the array to index-keyed Data,
                            // applying the diff recursively, then rebuilding the array.
                            data.putDataArray(dataKey, dataArrayFromData(
                                    applyDiffInternal(keyPath + "/" + dataKey,
                                            dataArrayToData(data.getDataArray(dataKey)), diff.getData(diffKey))));
                        } else if (isDataDiff(diff.getData(diffKey))) {
                            if (oldDataKeyType != Data.ELEMENT_TYPE_DATA) {
                                throw new IllegalArgumentException("Diff is invalid. Diff key " + keyPath + "/" + dataKey +
                                        " value means 'data key with type DATA changed its value', but data key " +
                                        "doesn't have type DATA. data: " + data + ", diff: " + diff);
                            }
                            data.putData(dataKey, applyDiffInternal(keyPath + "/" + dataKey,
                                    data.getData(dataKey), diff.getData(diffKey)));
                        } else {
                            // A plain Data replacement is only valid when the key wasn't Data
                            // before. Otherwise createDiff would have emitted a nested diff.
                            if (oldDataKeyType == Data.ELEMENT_TYPE_DATA) {
                                throw new IllegalArgumentException("Diff is invalid. Diff key " + keyPath + "/" + dataKey +
                                        " value means 'data key with type other than DATA changed to a new value " +
                                        "with type DATA', but data key already has type DATA. " +
                                        "data: " + data + ", diff: " + diff);
                            }
                            data.putData(dataKey, diff.getData(diffKey));
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Diff is invalid. Key " + keyPath + "/" + dataKey +
                                " has invalid type. diffKeyType: " + diffKeyType);
                }
                continue;
            }
            // "$t" is skipped rather than copied, so the marker never ends up in the data being
            // rebuilt into an array.
            if (!diffKey.equals(TYPE_KEY)) {
                throw new IllegalArgumentException("Diff is invalid. Diff key " + keyPath + "/" + diffKey +
                        " doesn't have prefix (+ or ~ or -) and is not type key (" + TYPE_KEY + "). " +
                        "data: " + data + ", diff: " + diff);
            }
        }
        return data;
    }

    private static boolean isDataArrayDiff(Data data) {
        return data.containsKey(TYPE_KEY);
    }

    /**
     * Only the first key returned by getKeys is examined; an empty Data gives false. An empty Data
     * value therefore falls through to the plain-replacement branch, and createDiff never emits
     * empty nested diffs.
     */
    private static boolean isDataDiff(Data data) {
        for (String key : data.getKeys()) {
            return key.startsWith(PREFIX_ADDED) || key.startsWith(PREFIX_CHANGED) ||
                    key.startsWith(PREFIX_REMOVED);
        }
        // Empty data.
        return false;
    }

    private static Data dataArrayToData(DataArray dataArray) {
        Data data = new Data();
        for (int i = 0; i < dataArray.size(); ++i) {
            data.put(Integer.toString(i), dataArray.get(i));
        }
        return data;
    }

    /**
     * Reads keys "0" to size-1 in order, so the indices must be contiguous. That holds for diffs
     * from createDiff, which only removes trailing indices; for example, [a,b,c] with "-2" leaves
     * keys "0" and "1" and rebuilds [a,b].
     */
    private static DataArray dataArrayFromData(Data data) {
        DataArray dataArray = new DataArray();
        for (int i = 0; i < data.size(); ++i) {
            dataArray.add(data.get(Integer.toString(i)));
        }
        return dataArray;
    }

}
