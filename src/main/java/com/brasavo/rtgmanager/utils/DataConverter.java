/*
 * Flattens a result map into the one string that Unity parses: a JSON object with its keys in
 * order, so values may hold any character.
 */
package com.brasavo.rtgmanager.utils;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class DataConverter {
    private static final DataConverter sInstance = new DataConverter();

    public static DataConverter instance() {
        return sInstance;
    }

    public String convertMapIntoString(Map<String, String> map) {
        return new JSONObject(new TreeMap<>(map)).toString();
    }
}
