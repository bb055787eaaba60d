// Stand-in for the Google Play services client library: only the result code the app compares.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
