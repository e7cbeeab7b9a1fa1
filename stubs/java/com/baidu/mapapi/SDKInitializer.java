// Stand-in for the Baidu map SDK initializer: there is no map SDK to set up.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
