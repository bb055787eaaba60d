// Stand-in for the Google Play services client library: only the result codes the app and its tests compare.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
