// Stand-in for the Umeng push intent service base: hands each message Intent to onMessage.
// The message text is the Intent extra EXTRA_MESSAGE.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {

    public static final String EXTRA_MESSAGE = "body";

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);
}
