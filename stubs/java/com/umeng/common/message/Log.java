// Stand-in for the Umeng push SDK's log helper: writes to android.util.Log.
package com.umeng.common.message;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
