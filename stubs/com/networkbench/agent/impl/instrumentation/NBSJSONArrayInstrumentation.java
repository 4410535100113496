// Stand-in for the NetworkBench APM agent's JSONArray wrapper (not served by any registry): does the real call.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public class NBSJSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }
}
