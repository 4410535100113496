// Stand-in for the NetworkBench APM agent's URLConnection wrapper (not served by any registry): returns the
// connection it is given.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
