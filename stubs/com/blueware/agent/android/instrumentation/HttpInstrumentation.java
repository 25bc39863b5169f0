package com.blueware.agent.android.instrumentation;

import java.net.URLConnection;

/**
 * Stand-in for an APM agent's HTTP hook (the agent is not part of this build): hands the
 * connection on unmeasured.
 */
public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
