// Stand-in for the Umeng push agent: no push server; a message reaches the app only through deliver(),
// which hands it to the service class set with setPushIntentServiceClass.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private Class<? extends UmengBaseIntentService> serviceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Does nothing here, while the Umeng SDK records the app start for its push statistics.
     */
    public void onAppStart() {
    }

    /** Tells the callback (if any) the registration id, on the main thread. */
    public void enable(final IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        // The Umeng SDK gets this id by registering with its push server, but here it is read or
        // made locally.
        final String id = UmengRegistrar.getRegistrationId(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(id);
            }
        });
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * Hands a push message to a new instance of the service class, calling onMessage directly on the
     * calling thread with the application context and an Intent whose EXTRA_MESSAGE is the message.
     * Returns false when no service class is set.
     */
    public boolean deliver(String message) {
        if (serviceClass == null) {
            return false;
        }
        UmengBaseIntentService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
        }
        Intent intent = new Intent(context, serviceClass).putExtra(UmengBaseIntentService.EXTRA_MESSAGE, message);
        service.onMessage(context, intent);
        return true;
    }
}
