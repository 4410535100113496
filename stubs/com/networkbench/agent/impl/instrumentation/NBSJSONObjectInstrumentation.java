// Stand-in for the NetworkBench APM agent's JSONObject wrapper (not served by any registry): does the real call.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static String toString(JSONObject object) {
        return object.toString();
    }
}
