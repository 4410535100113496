// Stand-in for the NetworkBench APM agent's trace record type (not served by any registry); holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
