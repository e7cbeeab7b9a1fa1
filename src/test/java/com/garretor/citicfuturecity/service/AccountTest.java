/*
 * Registration, login and the session cookie are exercised through CallServices against a backend
 * that is reset before each test. Each reply's JSON is parsed from the message it brings. Code "0"
 * marks success, a wrong password gives "1" with a desc, and a status check before login gives
 * "2".
 */
package com.garretor.citicfuturecity.service;

import static com.garretor.citicfuturecity.service.Calls.await;
import static com.garretor.citicfuturecity.service.Calls.params;
import static com.garretor.citicfuturecity.service.Calls.reply;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Account;
import backend.Backend;

/** Registration, login and the session, through CallServices as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // reset restores the same accounts for every test. baseUrl is a static field that another
        // test can point elsewhere, so it is set again here.
        Backend.start().reset();
        CallServices.baseUrl = Backend.BASE_URL;
    }

    /**
     * Blocks until the login reply is handled and returns it parsed; it serves both as a step and
     * as the thing checked.
     */
    private JSONObject login(String phone, String pwd) throws Exception {
        return reply(await(h -> CallServices.login(context, params("phone", phone, "pwd", pwd, "userType", "3"), h, false, "")));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // Order matters: request a code for the phone, confirm Account.CODE, then register.
        // register sends no phone, yet logging in with that phone works afterwards, so the phone
        // carries over from the earlier calls.
        assertEquals("0", reply(await(h -> CallServices.getCheckCode(context, params("phone", "13900000001", "regist", "1"), h, false, ""))).getString("code"));
        assertEquals("0", reply(await(h -> CallServices.checkCode(context, params("code", Account.CODE), h, false, ""))).getString("code"));
        JSONObject registered = reply(await(h -> CallServices.register(context, params("nickName", "新用户", "pwd", "secret1"), h, false, "")));
        assertEquals("0", registered.getString("code"));

        JSONObject login = login("13900000001", "secret1");
        assertEquals("0", login.getString("code"));
        // Both replies carry the same userId, which shows that login found the account just
        // registered.
        assertEquals(registered.getJSONObject("data").getString("userId"), login.getJSONObject("data").getString("userId"));
        assertEquals("新用户", login.getJSONObject("data").getString("nickName"));
    }

    @Test
    public void wrongPasswordGetsTheDescTheLoginScreenShows() throws Exception {
        JSONObject reply = login("13800000000", "wrong");
        assertEquals("1", reply.getString("code"));
        assertEquals("密码错误", reply.getString("desc"));
    }

    @Test
    public void sessionCookieCarriesAcrossCalls() throws Exception {
        // The same call answers "2" before login and "0" after, so the session from login goes out
        // with later calls.
        assertEquals("2", reply(await(h -> CallServices.checkLoginStatus(context, params(), h, false, ""))).getString("code"));
        assertEquals("0", login("13800000000", "123456").getString("code"));
        assertEquals("0", reply(await(h -> CallServices.checkLoginStatus(context, params(), h, false, ""))).getString("code"));
    }
}
