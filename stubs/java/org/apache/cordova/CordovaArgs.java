// Stand-in for Apache Cordova's CordovaArgs (the served org.apache.cordova:framework 10.x hands plugins an androidx AppCompatActivity, which this support-library app cannot give): the JSON arguments of one exec call.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        baseArgs = args;
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return baseArgs.getJSONObject(index);
    }
}
