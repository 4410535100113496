// Stand-in for the NetworkBench APM agent's trace engine (not served by any registry): tracing hooks are no-ops.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
