// Stand-in for the Umeng push registrar: the registration id is a random UUID made once per install
// and kept in SharedPreferences "umeng_push" under "registration_id".
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UmengRegistrar {

    private static final String PREFS = "umeng_push";
    private static final String KEY = "registration_id";

    private UmengRegistrar() {
    }

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            // The Umeng SDK returns a device token issued by its push server instead of a locally
            // made id.
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
