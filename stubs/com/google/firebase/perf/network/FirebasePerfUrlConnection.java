// Stand-in for Firebase Performance's URL connection wrapper (firebase-perf is not served): no
// performance service is in the build, so the connection is handed back as it is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return (URLConnection) connection;
    }
}
