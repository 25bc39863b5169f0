package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for an APM agent's JSON hook (the agent is not part of this build): parses with
 * org.json, unmeasured.
 */
public class JSONArrayInstrumentation {
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
