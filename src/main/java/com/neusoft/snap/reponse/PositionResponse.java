/*
 * Turns a JSON array of objects found under a given key into a list of string maps, one map per
 * object.
 */
package com.neusoft.snap.reponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Publish scopes (groups or departments) of an answer, as maps of their fields (name, groupId/deptId). */
public class PositionResponse {

    public static List<Map<String, String>> getList(JSONObject response, String key) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONArray array = response.optJSONArray(key);
        // A missing key, or one that does not hold an array, gives an empty list, and entries that
        // are not objects are skipped. Every value becomes text, so {"name":"A","deptId":5} yields
        // name "A" and deptId "5", with keys in HashMap order.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator<String> it = item.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, item.optString(k));
            }
            list.add(map);
        }
        return list;
    }
}
