/*
 * Checks the Message that HttpRequests sends back. On success, what is 1 and the message carries
 * the method name and the reply's data. When the server cannot be reached or no network is active,
 * what is 0 and the method name is still there. An empty body still gives what 1 but adds an error
 * string.
 */
package com.garretor.citicfuturecity.service;

import static com.garretor.citicfuturecity.service.Calls.await;
import static com.garretor.citicfuturecity.service.Calls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;

import com.garretor.citicfuturecity.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** HttpRequests' message contract, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.reset();
        CallServices.baseUrl = Backend.BASE_URL;
    }

    @Test
    public void replyCarriesMethodAndData() throws Exception {
        // Stored in preferences before the call, so the request picks the community up from there.
        PreferencesUtils.putString(context, "cellsId", "3");
        Message msg = await(h -> CallServices.getWuyeList(context, params("offset", "1", "pagesize", "10"), h, false, ""));
        assertEquals(1, msg.what);
        assertEquals("getWuyeList", msg.getData().getString("method"));
        // The stored community went with the request: its office answers.
        assertEquals("P004", Calls.reply(msg).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("propertyNo"));
    }

    @Test
    public void emptyBodyAddsError() throws Exception {
        // A route added only for this test answers with a zero-byte text body.
        backend.route("test/empty", c -> new Backend.Raw("text/plain", new byte[0]));
        // post is called directly with the method name "empty", which is expected back in the
        // message.
        Message msg = await(h -> HttpRequests.post(context, "empty", h, params(), Backend.BASE_URL + "test/empty", false, ""));
        assertEquals(1, msg.what);
        assertEquals("empty", msg.getData().getString("method"));
        assertNotNull(msg.getData().getString("error"));
    }

    @Test
    public void serverDownGivesFailureWithMethod() throws Exception {
        // A base URL where the connection fails; start sets the real one again before the next
        // test.
        CallServices.baseUrl = "http://127.0.0.1:1/";
        Message msg = await(h -> CallServices.getCityList(context, params(), h, false, ""));
        assertEquals(0, msg.what);
        assertEquals("getCityList", msg.getData().getString("method"));
    }

    @Test
    public void noNetworkGivesFailureWithMethod() throws Exception {
        // No active network info gives the same what 0 and method as a server that cannot be
        // reached.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Message msg = await(h -> CallServices.getCityList(context, params(), h, false, ""));
        assertEquals(0, msg.what);
        assertEquals("getCityList", msg.getData().getString("method"));
    }
}
