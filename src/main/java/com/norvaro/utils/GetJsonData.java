package com.norvaro.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonData {

    /**
     * One map per row of the array under key ({"ECOUNT":[{..},..]}), keyed by column name. Values
     * are as JSONObject.getString gives them: numbers as text, JSON null as "null". Never null:
     * "", invalid JSON or a missing key give an empty list.
     */
    public static ArrayList<HashMap<String, String>> getData(String result, String key) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray rows = new JSONObject(result).getJSONArray(key);
            for (int i = 0; i < rows.length(); i++) {
                list.add(toMap(rows.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // No usable result: callers get the rows read so far, usually none.
        }
        return list;
    }

    /** Like getData, but each map holds only the given column of its row. */
    public static ArrayList<HashMap<String, String>> getData1(String result, String key, String column) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (HashMap<String, String> row : getData(result, key)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(column, row.get(column));
            list.add(map);
        }
        return list;
    }

    private static HashMap<String, String> toMap(JSONObject row) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> names = row.keys();
        while (names.hasNext()) {
            String name = names.next();
            map.put(name, row.getString(name));
        }
        return map;
    }
}
