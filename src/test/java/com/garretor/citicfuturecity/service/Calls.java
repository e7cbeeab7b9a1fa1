/*
 * Turns callback-style service calls into blocking ones for tests. await hands a main-looper
 * Handler to the call, then alternates 10 ms sleeps with idling the main looper until the handler
 * has stored a message. reply parses the message's data string, and params builds the request map.
 */
package com.garretor.citicfuturecity.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Test helper: runs one call with a main-looper Handler and waits for the message it gets. */
final class Calls {
    private Calls() {
    }

    static Message await(Consumer<Handler> call) throws InterruptedException {
        AtomicReference<Message> got = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the original is recycled once handleMessage
                // returns.
                got.set(Message.obtain(msg));
            }
        };
        call.accept(handler);
        // 500 rounds of at least 10 ms give a reply about 5 s or more. On timeout null is
        // returned, which reply cannot parse.
        for (int i = 0; i < 500 && got.get() == null; i++) {
            Thread.sleep(10);
            // The reply is posted from another thread to the paused main looper, so the looper
            // must be idled for handleMessage to run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get();
    }

    /** The reply {"code","desc","data"} a message carries. */
    static JSONObject reply(Message msg) {
        return JSON.parseObject(msg.getData().getString("data"));
    }

    static Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Each key is paired with the value after it, and an odd trailing key is dropped:
        // ("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }
}
