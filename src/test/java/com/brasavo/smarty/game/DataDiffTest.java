/*
 * Checks DataDiff on a pair of trees that between them hold every kind of change: an entry kept,
 * changed, added, removed or turned into another type, nested Data, a shrinking and a growing
 * DataArray, an int list, and nulls. The diff from old to new, applied to the old tree, must give
 * the new one. Applied to a tree it does not fit, it must throw IllegalArgumentException.
 */
package com.brasavo.smarty.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;

import java.util.Arrays;

import org.junit.Test;

public class DataDiffTest {
    private static DataArray ints(Integer... values) {
        DataArray array = new DataArray();
        for (Integer value : values) {
            array.addInt(value);
        }
        return array;
    }

    /**
     * Builds the old tree (isNew false) or the new one under the same keys, e.g. changed is 1 then
     * 2, shrunk goes from 1,2,3 to 1,4, and toString, toData, toArray and toNull hold int 5 before
     * and another type after.
     */
    private static Data tree(boolean isNew) {
        Data nested = new Data();
        nested.putInt("kept", 1);
        nested.putInt(isNew ? "added" : "removed", 2);
        Data data = new Data();
        data.putData("nested", nested);
        data.putString("same", "s");
        data.putInt("changed", isNew ? 2 : 1);
        data.putInt(isNew ? "added" : "removed", 3);
        data.putIntArray("ints", isNew ? Arrays.asList(1, 2) : Arrays.asList(1));
        data.putDataArray("shrunk", isNew ? ints(1, 4) : ints(1, 2, 3));
        data.putDataArray("grown", isNew ? ints(1, 2) : ints(1));
        data.putString("nulls", null);
        if (isNew) {
            data.putString("toString", "five");
            data.putData("toData", nested);
            data.putDataArray("toArray", ints(5));
            data.putInt("toNull", null);
        } else {
            for (String key : Arrays.asList("toString", "toData", "toArray", "toNull")) {
                data.putInt(key, 5);
            }
        }
        return data;
    }

    @Test
    public void diffAppliedToOldTreeGivesNewTree() {
        Data diff = DataDiff.createDiff(tree(false), tree(true));
        // Unchanged entries leave no key in the diff, including one that is null on both sides.
        assertFalse(diff.containsKey("~same"));
        assertFalse(diff.containsKey("~nulls"));

        Data data = DataDiff.applyDiff(tree(false), diff);
        Data expected = tree(true);
        // Same key set and the same element type per key, so a type change such as int to string
        // must have been applied, not only the value.
        assertEquals(expected.getKeys(), data.getKeys());
        for (String key : expected.getKeys()) {
            assertEquals(key, expected.getElementType(key), data.getElementType(key));
        }
        assertEquals(expected.getData("nested").getKeys(), data.getData("nested").getKeys());
        assertEquals(Integer.valueOf(2), data.getInt("changed"));
        assertEquals(Arrays.asList(1, 2), data.getIntArray("ints"));
        assertEquals(expected.getDataArray("shrunk").toString(), data.getDataArray("shrunk").toString());
        assertEquals(expected.getDataArray("grown").toString(), data.getDataArray("grown").toString());
        assertEquals("five", data.getString("toString"));
        assertEquals(Integer.valueOf(2), data.getData("toData").getInt("added"));
        assertEquals(Integer.valueOf(5), data.getDataArray("toArray").getInt(0));
        assertNull(data.getInt("toNull"));
    }

    @Test
    public void diffThatDoesNotFitThrows() {
        Data diff = DataDiff.createDiff(tree(false), tree(true));
        // Each tampered copy breaks one thing the diff relies on: changed or removed is missing
        // where the diff expects it, or added is already there.
        for (String key : Arrays.asList("changed", "added", "removed")) {
            Data data = tree(false);
            if (key.equals("added")) {
                data.putInt("added", 0);
            } else {
                data.removeElement(key);
            }
            try {
                DataDiff.applyDiff(data, diff);
                fail(key);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Failed to apply diff"));
            }
        }
        // A hand-made diff marks the unchanged string entry same as a data array, so applying it
        // must fail, and the wrapped cause must name DATA_ARRAY.
        Data arrayDiff = new Data();
        arrayDiff.putData("~same", DataDiff.createDiff(new Data(), new Data()));
        arrayDiff.getData("~same").putByte(DataDiff.TYPE_KEY, DataDiff.TYPE_DATA_ARRAY);
        try {
            DataDiff.applyDiff(tree(false), arrayDiff);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getCause().getMessage().contains("DATA_ARRAY"));
        }
    }
}
