/*
 * Drives the account, registration, password, profile, identity, message and feedback screens
 * through Robolectric, one test per job a user performs. Each test checks the outcome in two
 * places: the app's shared preferences and the records the Backend holds. start() resets the
 * Backend and builds a new AppWalk before every test, so no test sees another's writes. Every
 * Steps and Taps call takes walk so the screen it opens, types into or clicks can settle before
 * the next step. Helpers read preferences, view text and user records by mobile. Other helpers
 * write solid-colour photos so that uploads and their display can be checked by pixel colour.
 */
package com.garretor.citicfuturecity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.FindPwdActivity;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.HtmlActivity;
import com.garretor.citicfuturecity.activitys.LoginActivity;
import com.garretor.citicfuturecity.activitys.ModifyPwdActivity;
import com.garretor.citicfuturecity.activitys.MofifyMobileActivity;
import com.garretor.citicfuturecity.activitys.MsgDetailsActivity;
import com.garretor.citicfuturecity.activitys.MsgFanKuiActivity;
import com.garretor.citicfuturecity.activitys.RegistActivity;
import com.garretor.citicfuturecity.activitys.RegisterDetailActivity;
import com.garretor.citicfuturecity.activitys.RenZhengActivity;
import com.garretor.citicfuturecity.activitys.SystemMsgActivity;
import com.garretor.citicfuturecity.activitys.UserInfoActivity;
import com.garretor.citicfuturecity.activitys.UserUpdatePhoneActivity;
import com.garretor.citicfuturecity.activitys.YezhuAddActivity;
import com.garretor.citicfuturecity.activitys.YezhuInfoActivity;
import com.garretor.citicfuturecity.utils.CodeGenerator;
import com.garretor.citicfuturecity.utils.PreferencesUtils;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Account;
import backend.Backend;
import start.AppWalk;
import start.Steps;

/** The account and message jobs from the app's start, against the backend stand-in. Pictures are drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /** The colour of the photos the picker and the camera hand back. */
    private static final int PHOTO_COLOUR = 0xff3366cc;
    /**
     * The Robolectric application for this test, used for preferences and cache files.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in start() before every test.
     */
    private Backend backend;
    private AppWalk walk;

    @Before
    public void start() throws Exception {
        // reset() runs right after start() so each test begins from the same records the
        // assertions count on, such as user 10001 with its house 1-101, two property offices and
        // one feedback message.
        backend = Backend.start();
        backend.reset();
        // A new walk per test so no screen state carries over between tests.
        walk = new AppWalk();
        // A phone's shared storage, where the avatar is saved before its upload.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The tests read a null result as the key never having been stored, as in the wrong-password
     * and other-community checks.
     */
    private String pref(String key) {
        return PreferencesUtils.getString(app, key);
    }

    /**
     * Casts to TextView, so it throws ClassCastException if the id names a view that is not a
     * TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the backend's "users" list by the "mobile" field, so after a phone change the user
     * is found under the new number.
     */
    private JSONObject user(String phone) {
        return backend.find("users", "mobile", phone);
    }

    /** Writes a photo, all of PHOTO_COLOUR, to the file; returns the file. */
    private static File photo(File file, Bitmap.CompressFormat format) throws Exception {
        // The camera's output path may name a folder that does not exist yet; mkdirs creates it
        // before the stream opens.
        file.getParentFile().mkdirs();
        // eraseColor fills every pixel, so any pixel sampled from the picture later, even after
        // scaling, can be compared with PHOTO_COLOUR; the class runs in NATIVE graphics mode so
        // these pixels are real.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOUR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(format, 100, out);
        }
        return file;
    }

    /** A picture in the gallery, as a picker hands it back. */
    private Intent pickedPicture() throws Exception {
        // The PNG is written to the cache dir and returned as a file Uri in the intent's data,
        // which is the shape of a gallery picker's answer.
        return new Intent().setData(Uri.fromFile(photo(new File(app.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG)));
    }

    /** The camera's answer: a photo written where the app asked for it. */
    private void takePhoto(Activity activity) throws Exception {
        // peek reads the camera intent the screen started without consuming it; the photo must be
        // written at its EXTRA_OUTPUT path before answering, because the result intent is empty
        // and the file is all the screen receives.
        Uri output = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()), Bitmap.CompressFormat.JPEG);
        Taps.answer(activity, new Intent());
    }

    /** Types the image captcha the screen drew. */
    private void typeCaptcha(Activity screen) {
        // Reads the answer from the CodeGenerator singleton the screen drew its captcha from; call
        // it after the screen is open and before any redraw, or the typed text no longer matches.
        Steps.type(screen, R.id.editCode, CodeGenerator.getInstance().getCodeResult());
    }


    @Test
    public void logInStoresTheProfileAndTakesOverTheGuestCart() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        // A cart row with an empty userId and this device's registration id, playing a guest's
        // cart; the last assertion reads this same object, so it checks that the backend updates
        // the stored row in place at login.
        JSONObject guestItem = new JSONObject().fluentPut("cartId", 900001).fluentPut("userId", "")
                .fluentPut("deviceId", UmengRegistrar.getRegistrationId(app)).fluentPut("productId", "20001")
                .fluentPut("merchantNo", "1001").fluentPut("logistics", 0).fluentPut("number", 2);
        backend.list("cart").add(guestItem);

        Activity login = Taps.logIn(walk, home, Steps.PHONE, Steps.PWD);

        // LoginActivity finishing means it went back home, which happens here because a community
        // is already stored.
        assertTrue("a community is stored: back home", login.isFinishing());
        assertEquals("10001", pref("userId"));
        assertEquals("小林", pref("nickName"));
        assertEquals("1", pref("customerType"));
        assertEquals("1-101", pref("houseNumber"));
        assertEquals(Steps.PHONE, pref("userName"));
        assertEquals(Steps.PWD, pref("pwd"));
        assertEquals("10001", guestItem.getString("userId"));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndShowsAWrongPasswordsMessage() throws Exception {
        // Only the phone is typed, so the first click must be refused for the empty password.
        Activity login = Taps.openLogin(walk, Steps.home(walk));
        Steps.type(login, R.id.login_name_et, Steps.PHONE);
        Steps.click(walk, login, R.id.login_btn);
        assertEquals("亲，填写不能为空！", Steps.toast());

        // With both fields filled, the refusal now comes from the server's wrong-password answer;
        // nothing is stored and the screen stays open.
        Steps.type(login, R.id.login_pwd_et, "wrong1");
        Steps.click(walk, login, R.id.login_btn);
        assertEquals("密码错误", Steps.toast());
        assertNull(pref("userId"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginInAnotherCommunityStoresNoHouse() throws Exception {
        // Instead of Steps.home, the stored state is set by hand: a count of 1 and community 2 /
        // C002. The launch is then followed for up to eight seconds to the screen it reaches.
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
        PreferencesUtils.putString(app, "cellsId", "2");
        PreferencesUtils.putString(app, "cellsNo", "C002");
        Activity home = walk.follow(walk.launch(), Duration.ofSeconds(8));

        // Logging in while C002 is stored gives customerType "0" and no houseNumber, where the
        // default community gave "1" and "1-101" in the first test.
        Taps.logIn(walk, home, Steps.PHONE, Steps.PWD);

        assertEquals("10001", pref("userId"));
        assertEquals("0", pref("customerType"));
        assertEquals("C002", pref("cellsNo"));
        assertNull(pref("houseNumber"));
    }


    @Test
    public void registerWithCaptchaSmsCodeAndAvatar() throws Exception {
        Activity regist = Taps.open(walk, Taps.openLogin(walk, Steps.home(walk)), R.id.register_btn);
        typeCaptcha(regist);
        Steps.type(regist, R.id.mobile_et, "13900000002");
        // After the captcha and phone are typed, asking for the SMS code disables the button and
        // starts a countdown shown in its label.
        Steps.click(walk, regist, R.id.get_check_code_btn);
        Button getCode = regist.findViewById(R.id.get_check_code_btn);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        Steps.type(regist, R.id.check_code_et, Account.CODE);
        // Account.CODE is the SMS code the backend accepts; the check opens the detail form.
        Activity detail = Taps.open(walk, regist, R.id.check_code_btn);
        assertEquals(RegisterDetailActivity.class, detail.getClass());

        // The avatar dialog's item 1 starts the camera, so takePhoto must answer it; item 0, used
        // in the user centre, starts the picker.
        Steps.click(walk, detail, R.id.add_creame);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        takePhoto(detail);
        Steps.type(detail, R.id.user_nick_et, "新邻居");
        Steps.type(detail, R.id.password_et, "secret1");
        Steps.type(detail, R.id.confirm_password_et, "secret1");
        // Registering leads straight to home with the new user's id already stored.
        Activity home = Taps.open(walk, detail, R.id.register_btn);

        assertEquals(HomeMainActivity.class, home.getClass());
        JSONObject user = user("13900000002");
        assertEquals("新邻居", user.getString("nickName"));
        assertEquals("secret1", user.getString("pwd"));
        assertEquals(user.getString("userId"), pref("userId"));
        // The upload record is keyed by the new user's id. Its path ends in .jpg because the
        // camera photo was written as JPEG, and the same path becomes the user's userPic.
        JSONObject avatar = backend.find("uploads", "userId", user.getString("userId"));
        assertNotNull("the avatar is uploaded", avatar);
        assertTrue(avatar.getString("path").endsWith(".jpg"));
        assertEquals("the avatar is the user's picture", avatar.getString("path"), user.getString("userPic"));

        // on a phone that has not kept it: logging in brings the picture, and the user centre shows it
        app.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        HomeMainActivity again = Steps.home(walk);
        Taps.logIn(walk, again, "13900000002", "secret1");
        assertEquals(avatar.getString("path"), pref("userPic"));
        Activity info = Taps.open(walk, again, R.id.user_center);
        ImageView picture = info.findViewById(R.id.userinfo_mypic_img);
        // The picture loads asynchronously, so this waits up to five seconds; the assertion after
        // it fails the test if the colour never appeared.
        Steps.until(walk, () -> Steps.shows(picture, PHOTO_COLOUR), Duration.ofSeconds(5));
        assertTrue(Steps.shows(picture, PHOTO_COLOUR));
    }

    @Test
    public void theImageCaptchaGatesTheSmsCode() throws Exception {
        Activity regist = Taps.open(walk, Taps.openLogin(walk, Steps.home(walk)), R.id.register_btn);
        // The expected code is read first, so a guaranteed wrong code can be built from it.
        String code = CodeGenerator.getInstance().getCodeResult();
        int last = code.length() - 1;
        // Only the last character changes: an ending of '0' becomes '1' and any other ending
        // becomes '0', so the result always differs in exactly one place.
        String wrong = code.substring(0, last) + (code.charAt(last) == '0' ? '1' : '0');
        Steps.type(regist, R.id.editCode, wrong);
        Steps.type(regist, R.id.mobile_et, "13900000002");
        Steps.type(regist, R.id.check_code_et, Account.CODE);
        // Even with a phone and SMS code typed, a wrong captcha keeps the get-code button
        // disabled.
        assertFalse(regist.findViewById(R.id.get_check_code_btn).isEnabled());

        // The check step is refused as well, and no activity is started.
        Steps.click(walk, regist, R.id.check_code_btn);
        assertEquals("请输入正确的图片验证码", Steps.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        typeCaptcha(regist);
        // Typing the right captcha is what enables the get-code button.
        assertTrue(regist.findViewById(R.id.get_check_code_btn).isEnabled());
        // Tapping the captcha image redraws it. That clears the typed text and disables the button
        // again, so typeCaptcha must be called after any redraw.
        regist.findViewById(R.id.imageCode).performClick();
        assertEquals("a new captcha clears the typed one", "", text(regist, R.id.editCode));
        assertFalse(regist.findViewById(R.id.get_check_code_btn).isEnabled());
    }

    @Test
    public void agreementPagesOpenInTheApp() throws Exception {
        Activity regist = Taps.open(walk, Taps.openLogin(walk, Steps.home(walk)), R.id.register_btn);
        Activity terms = Taps.open(walk, regist, R.id.educe);
        assertEquals(HtmlActivity.class, terms.getClass());
        assertTrue(text(terms, R.id.title_txt).endsWith("用户协议"));
        // The shadow WebView records the last URL loaded, which shows the agreement page opens
        // inside HtmlActivity under Backend.BASE_URL.
        assertEquals(Backend.BASE_URL + "service_agrement.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        Activity privacy = Taps.open(walk, regist, R.id.educe1);
        assertEquals("用户隐私协议", text(privacy, R.id.title_txt));
        assertEquals(Backend.BASE_URL + "privacy_agreement.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void smsCodeButtonCountsDownAndARegisteredPhoneIsRefused() throws Exception {
        Activity regist = Taps.open(walk, Taps.openLogin(walk, Steps.home(walk)), R.id.register_btn);
        Button getCode = regist.findViewById(R.id.get_check_code_btn);
        // The button's label is kept so it can be compared after the countdown ends.
        String label = getCode.getText().toString();
        typeCaptcha(regist);
        // Steps.PHONE is already registered, so the server refuses it and the button stays enabled
        // for another try.
        Steps.type(regist, R.id.mobile_et, Steps.PHONE);
        Steps.click(walk, regist, R.id.get_check_code_btn);
        assertEquals("该手机号已注册", Steps.toast());
        assertTrue(getCode.isEnabled());

        Steps.type(regist, R.id.mobile_et, "13900000002");
        Steps.click(walk, regist, R.id.get_check_code_btn);
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by 61 seconds runs the whole countdown without waiting in real
        // time; afterwards the button is enabled and shows its first label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(label, getCode.getText().toString());
    }

    @Test
    public void registerRefusesEmptyFieldsAndMismatchedPasswordsAndNeedsNoAvatar() throws Exception {
        Activity regist = Taps.open(walk, Taps.openLogin(walk, Steps.home(walk)), R.id.register_btn);
        typeCaptcha(regist);
        Steps.type(regist, R.id.mobile_et, "13900000002");
        Steps.click(walk, regist, R.id.get_check_code_btn);
        Steps.type(regist, R.id.check_code_et, Account.CODE);
        Activity detail = Taps.open(walk, regist, R.id.check_code_btn);
        // The user count is taken before the refused attempts so they can be shown to add no user.
        int users = backend.list("users").size();

        Steps.type(detail, R.id.user_nick_et, "新邻居");
        Steps.type(detail, R.id.password_et, "secret1");
        // The confirm field is still empty, so the empty-field check fires before the mismatch
        // check.
        Steps.click(walk, detail, R.id.register_btn);
        assertEquals("亲，填写不能为空！", Steps.toast());
        Steps.type(detail, R.id.confirm_password_et, "secret2");
        Steps.click(walk, detail, R.id.register_btn);
        assertEquals("2次输入密码不一致！", Steps.toast());
        assertEquals(users, backend.list("users").size());

        Steps.type(detail, R.id.confirm_password_et, "secret1");
        // No avatar was taken in this flow, and registration still succeeds.
        Activity home = Taps.open(walk, detail, R.id.register_btn);
        assertEquals("no avatar picked: registered all the same", HomeMainActivity.class, home.getClass());
        assertEquals("新邻居", user("13900000002").getString("nickName"));
    }


    @Test
    public void findPasswordThenLogInWithTheNewOne() throws Exception {
        // Password recovery repeats the captcha and SMS steps of registration, but for a phone
        // that is already registered.
        Activity find = Taps.open(walk, Taps.openLogin(walk, Steps.home(walk)), R.id.find_pwd_btn);
        assertEquals(FindPwdActivity.class, find.getClass());
        assertEquals("找回密码", text(find, R.id.title_txt));
        typeCaptcha(find);
        Steps.type(find, R.id.mobile_et, Steps.PHONE);
        Steps.click(walk, find, R.id.get_check_code_btn);
        Steps.type(find, R.id.check_code_et, Account.CODE);
        Activity modify = Taps.open(walk, find, R.id.check_code_btn);
        assertEquals(ModifyPwdActivity.class, modify.getClass());
        assertEquals("找回密码", text(modify, R.id.title_txt));

        Steps.type(modify, R.id.password_et, "newpass1");
        Steps.type(modify, R.id.confirm_password_et, "newpass1");
        // Reached this way, the modify button ends on LoginActivity; reached from the user centre,
        // it ends on HomeMainActivity.
        Activity login = Taps.open(walk, modify, R.id.modify_btn);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("newpass1", user(Steps.PHONE).getString("pwd"));

        Steps.type(login, R.id.login_name_et, Steps.PHONE);
        Steps.type(login, R.id.login_pwd_et, "newpass1");
        // The new password is accepted, and it replaces the stored pwd preference.
        Steps.click(walk, login, R.id.login_btn);
        assertTrue(login.isFinishing());
        assertEquals("newpass1", pref("pwd"));
    }


    /**
     * Logs in with Steps.PWD, so it only works for phones whose seeded password is Steps.PWD, such
     * as Steps.PHONE and 13800000001.
     */
    private Activity userCentre(String phone) {
        HomeMainActivity home = Steps.home(walk);
        Taps.logIn(walk, home, phone, Steps.PWD);
        return Taps.open(walk, home, R.id.user_center);
    }

    @Test
    public void userCentreShowsTheProfileAndSavesAnEdit() throws Exception {
        Activity info = userCentre(Steps.PHONE);
        assertEquals(UserInfoActivity.class, info.getClass());
        assertEquals("小林", text(info, R.id.user_yezhu_nick));
        assertEquals(Steps.PHONE, text(info, R.id.user_phone));
        // The address line joins the building and the stored house number, e.g. "1栋" and "1-101".
        assertEquals("1栋1-101", text(info, R.id.user_addr));
        assertEquals("认证业主", text(info, R.id.user_yezhu_renz));

        // The right text button switches the screen into edit mode before the fields can be typed.
        Steps.click(walk, info, R.id.right_text_btn);
        Steps.type(info, R.id.user_info_nickname, "林师傅");
        Steps.type(info, R.id.user_info_email, "lin@jincheng.example");
        // Saving updates three places at once: the backend record (nickName and eMail), the shown
        // nickname and the stored nickName preference.
        Steps.click(walk, info, R.id.user_info_save);

        assertEquals("保存成功", Steps.toast());
        assertEquals("林师傅", text(info, R.id.user_yezhu_nick));
        assertEquals("林师傅", user(Steps.PHONE).getString("nickName"));
        assertEquals("lin@jincheng.example", user(Steps.PHONE).getString("eMail"));
        assertEquals("林师傅", pref("nickName"));
    }

    @Test
    public void userCentreUploadsANewAvatar() throws Exception {
        Activity info = userCentre(Steps.PHONE);
        Steps.click(walk, info, R.id.user_head);
        // Item 0 opens the picker; the answer is the PNG from pickedPicture, and settling gives
        // the upload a second to finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Taps.answer(info, pickedPicture());
        walk.settle(Duration.ofSeconds(1));

        JSONObject avatar = backend.find("uploads", "userId", "10001");
        assertNotNull(avatar);
        assertEquals(avatar.getString("path"), pref("userPic"));
    }

    @Test
    public void changePasswordFromTheUserCentre() throws Exception {
        Activity modify = Taps.open(walk, userCentre(Steps.PHONE), R.id.user_secreat);
        assertEquals("修改密码", text(modify, R.id.title_txt));
        Steps.type(modify, R.id.password_et, "newpass1");
        Steps.type(modify, R.id.confirm_password_et, "newpass1");
        // After a change from the user centre, the flow ends on home; the stored pwd becomes the
        // new one.
        Activity next = Taps.open(walk, modify, R.id.modify_btn);

        assertEquals(HomeMainActivity.class, next.getClass());
        assertEquals("newpass1", user(Steps.PHONE).getString("pwd"));
        assertEquals("the silent re-login sends the new one", "newpass1", pref("pwd"));
    }

    @Test
    public void newPasswordRefusedWhenEmptyShortOrMismatched() throws Exception {
        Activity modify = Taps.open(walk, userCentre(Steps.PHONE), R.id.user_secreat);
        // The checks run in a fixed order: empty first, then a length under 6 (five characters are
        // refused), then a mismatch. The last pair are both seven long, so only the mismatch can
        // fail, and the seeded password stays.
        Steps.click(walk, modify, R.id.modify_btn);
        assertEquals("密码不能为空", Steps.toast());
        Steps.type(modify, R.id.password_et, "12345");
        Steps.type(modify, R.id.confirm_password_et, "12345");
        Steps.click(walk, modify, R.id.modify_btn);
        assertEquals("密码至少输入6位", Steps.toast());
        Steps.type(modify, R.id.confirm_password_et, "1234567");
        Steps.type(modify, R.id.password_et, "7654321");
        Steps.click(walk, modify, R.id.modify_btn);
        assertEquals("您输入的两次密码不一样", Steps.toast());
        assertEquals(Steps.PWD, user(Steps.PHONE).getString("pwd"));
    }

    @Test
    public void changePhoneAfterCheckingThePassword() throws Exception {
        // Tapping the phone row opens a password check with the current phone filled in; only the
        // password is typed.
        Activity check = Taps.open(walk, userCentre(Steps.PHONE), R.id.user_phone);
        assertEquals(MofifyMobileActivity.class, check.getClass());
        assertEquals(Steps.PHONE, text(check, R.id.login_name_et));
        Steps.type(check, R.id.login_pwd_et, Steps.PWD);
        Activity update = Taps.open(walk, check, R.id.login_btn);
        assertEquals(UserUpdatePhoneActivity.class, update.getClass());

        Steps.type(update, R.id.mobile_et, "13900000003");
        // This screen has no captcha: the new phone alone lets the code be sent, and the button
        // disables.
        Steps.click(walk, update, R.id.get_check_code_btn);
        assertFalse(update.findViewById(R.id.get_check_code_btn).isEnabled());
        Steps.type(update, R.id.check_code_et, Account.CODE);
        Steps.click(walk, update, R.id.check_code_btn);

        assertEquals("手机号已更换", Steps.toast());
        // The record keeps userId 10001 under the new mobile, and both mobile and userName
        // preferences follow.
        assertEquals("13900000003", user("13900000003").getString("mobile"));
        assertEquals("10001", user("13900000003").getString("userId"));
        assertEquals("13900000003", pref("mobile"));
        assertEquals("13900000003", pref("userName"));
    }

    @Test
    public void phoneCheckScreenCallsServiceAndOpensRegistration() throws Exception {
        Activity check = Taps.open(walk, userCentre(Steps.PHONE), R.id.user_phone);
        // getNextStartedActivity consumes intents in order, so the call intent is read first and
        // the register intent second.
        check.findViewById(R.id.contact_service_btn).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the tel field of the backend's about record, which the home screen
        // stored.
        assertEquals("the service number home stored", "tel:" + backend.db.getJSONObject("about").getString("tel"), call.getDataString());

        check.findViewById(R.id.register_btn).performClick();
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), register.getComponent().getClassName());
    }

    @Test
    public void householdMembersAndTheAddScreen() throws Exception {
        Activity members = Taps.open(walk, userCentre(Steps.PHONE), R.id.user_yezhu);
        assertEquals(YezhuInfoActivity.class, members.getClass());
        assertEquals(4, Taps.rows(members, R.id.yezhu_listview, R.id.yezhu_name).size());

        Activity add = Taps.open(walk, members, R.id.right_text_btn);
        assertEquals(YezhuAddActivity.class, add.getClass());
        assertEquals("新增", text(add, R.id.title_txt));
        // The left button finishes the add screen without saving.
        add.findViewById(R.id.left_btn).performClick();
        assertTrue(add.isFinishing());
    }


    @Test
    public void verifyIdentityListsTheCommunitysOfficesAndCallsOne() throws Exception {
        // 13800000001 is a seeded user who is not verified, so the user centre shows the
        // unverified label and opens the offices list.
        Activity info = userCentre("13800000001");
        assertEquals("未认证", text(info, R.id.user_yezhu_renz));
        Activity offices = Taps.open(walk, info, R.id.user_renzheng);
        assertEquals(RenZhengActivity.class, offices.getClass());
        assertEquals("HI,小周  您还未认证身份", text(offices, R.id.renzheng_username_tv));
        assertEquals(Arrays.asList("锦城花园物业服务中心", "锦城花园客服中心"),
                Taps.rows(offices, R.id.load_more_list_view, R.id.ItemTextView));

        // Taps.row positions run one above Taps.rows indices: position 1 is the first office, just
        // as position 2 opens the second message in the messages test.
        Taps.row(walk, offices, R.id.load_more_list_view, 1);
        // The call only starts after the confirmation dialog is accepted.
        Taps.confirm(walk);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02800000001", call.getDataString());
    }

    @Test
    public void aVerifiedUserIsNotSentToVerify() throws Exception {
        Activity info = userCentre(Steps.PHONE);
        // A verified user gets a toast and no screen is started.
        Steps.click(walk, info, R.id.user_renzheng);
        assertEquals("您已认证业主", Steps.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void systemMessagesListedByTypeAndOneOpened() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        // The messages screen opens from home without a login.
        Activity messages = Taps.open(walk, home, R.id.right_btn);
        assertEquals(SystemMsgActivity.class, messages.getClass());
        assertEquals(Arrays.asList("系统公告-停水通知", "精准消息-物业费账单已出", "节日消息-中秋快乐", "生日消息-生日快乐"),
                Taps.rows(messages, R.id.load_more_list_view, R.id.system_msg_title));

        // Position 2 is the second message, so its time is compared with systemMessages index 1;
        // the detail title shows only the type part of the list title.
        Taps.row(walk, messages, R.id.load_more_list_view, 2);
        Activity message = Taps.follow(walk, messages);
        assertEquals(MsgDetailsActivity.class, message.getClass());
        assertEquals("精准消息", text(message, R.id.notice_title_tv));
        assertEquals("您本月的物业费账单已生成，可在在线缴费中查看。", text(message, R.id.notice_content_tv));
        assertEquals(backend.list("systemMessages").getJSONObject(1).getString("createTimeFormat"), text(message, R.id.notice_time_tv));
    }


    @Test
    public void feedbackShowsRepliesAndSendsAMessage() throws Exception {
        HomeMainActivity home = Steps.home(walk);
        Taps.logIn(walk, home, Steps.PHONE, Steps.PWD);
        Activity feedback = Taps.open(walk, home, R.id.menu_feedback_layout);
        assertEquals(MsgFanKuiActivity.class, feedback.getClass());
        assertEquals(Arrays.asList("小区快递柜能不能再加一组？"), Taps.rows(feedback, R.id.listview_msg, R.id.userContent));
        assertEquals(Arrays.asList("您好，已反馈物业，下月加装。"), Taps.rows(feedback, R.id.listview_msg, R.id.merchantContent));

        // An empty message is refused before any request; the backend still holds its one seeded
        // feedback record.
        Steps.click(walk, feedback, R.id.sendMsg);
        assertEquals("内容不能为空", Steps.toast());
        assertEquals(1, backend.list("feedback").size());

        Steps.type(feedback, R.id.name_et, "楼道灯坏了");
        Steps.click(walk, feedback, R.id.sendMsg);
        assertEquals("提交成功", Steps.toast());
        // The sent message is stored under 10001; the list then shows it second, along with the
        // automatic reply in the second merchant row.
        assertEquals("10001", backend.find("feedback", "content", "楼道灯坏了").getString("sendUserId"));
        assertEquals(Arrays.asList("小区快递柜能不能再加一组？", "楼道灯坏了"), Taps.rows(feedback, R.id.listview_msg, R.id.userContent));
        assertEquals("亲~留言已收到,稍后回复您~谢谢！", Taps.rows(feedback, R.id.listview_msg, R.id.merchantContent).get(1));
    }

    // The lists load their next page

    @Test
    public void listsLoadTheirNextPage() throws Exception {
        // Adds 11 records to each list so each list needs a second page. Dates run from 11 to 21
        // days ago: i = 11 gives "now-21d", the oldest.
        for (int i = 1; i <= 11; i++) {
            backend.list("propertyOffices").add(new JSONObject().fluentPut("propertyName", "楼栋管家" + i)
                    .fluentPut("propertyMobile", "0280000010" + i).fluentPut("cellsId", "1"));
            backend.list("systemMessages").add(new JSONObject().fluentPut("title", "通知" + i).fluentPut("content", "内容" + i)
                    .fluentPut("createTimeFormat", Backend.time("now-" + (10 + i) + "d")).fluentPut("msgType", "0"));
            backend.list("feedback").add(new JSONObject().fluentPut("sendUserId", "10002").fluentPut("content", "留言" + i)
                    .fluentPut("sendTimeFormat", Backend.time("now-" + (10 + i) + "d")));
        }
        HomeMainActivity home = Steps.home(walk);
        // The unverified user is used because the verify row opens the offices list only for an
        // unverified user.
        Taps.logIn(walk, home, "13800000001", Steps.PWD);
        Activity offices = Taps.open(walk, Taps.open(walk, home, R.id.user_center), R.id.user_renzheng);
        Activity messages = Taps.open(walk, home, R.id.right_btn);
        Activity feedback = Taps.open(walk, home, R.id.menu_feedback_layout);
        // The first page shows 10 offices and 10 messages; feedback shows 8 rows.
        assertEquals(10, Taps.rows(offices, R.id.load_more_list_view, R.id.ItemTextView).size());
        assertEquals(10, Taps.rows(messages, R.id.load_more_list_view, R.id.system_msg_title).size());
        assertEquals(8, Taps.rows(feedback, R.id.listview_msg, R.id.userContent).size());

        Taps.more(walk, offices, R.id.load_more_list_view);
        Taps.more(walk, messages, R.id.load_more_list_view);
        Taps.more(walk, feedback, R.id.listview_msg);
        // Two seeded offices plus 11 added make 13 rows, so index 12 is the last added office,
        // reached after one more page.
        assertEquals("楼栋管家11", Taps.rows(offices, R.id.load_more_list_view, R.id.ItemTextView).get(12));
        // Four seeded messages plus 11 added make 15, all shown after the second page.
        assertEquals(15, Taps.rows(messages, R.id.load_more_list_view, R.id.system_msg_title).size());
        // The feedback list runs oldest first, so "留言11", dated 21 days ago, is row 0.
        assertEquals("oldest first", "留言11", Taps.rows(feedback, R.id.listview_msg, R.id.userContent).get(0));
        assertEquals(11, Taps.rows(feedback, R.id.listview_msg, R.id.userContent).size());
    }
}
