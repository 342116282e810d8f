// Stand-in for the Baidu map SDK's SDKInitializer: only records that initialize(Context) was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) { context = ctx; }

    /** Test accessor. */
    public static boolean isInitialized() { return context != null; }
}
