/*
 * Drives the delivery-address screens through Robolectric the way a user reaches them: home, log
 * in, the first flash-sale goods, buy, then the order's address row. Each test starts from a
 * started and reset Backend, so the two seeded addresses (receiveId 1 and 2) are there every time.
 * Each test also gets a new AppWalk, which the helpers use to follow started activities and let
 * queued work settle. The private helpers wrap the view lookups, and the tests check both what the
 * screens show and the records the Backend holds afterwards.
 */
package com.garretor.citicfuturecity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.ManageRecieveAddressActivity;
import com.garretor.citicfuturecity.activitys.RecieveAddressActivity;
import com.garretor.citicfuturecity.activitys.ReciveInfoActivity;
import com.garretor.citicfuturecity.db.DBManager;
import com.garretor.citicfuturecity.entity.CitysListItem;
import com.garretor.citicfuturecity.utils.PreferencesUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** Delivery addresses, reached from an order as a user does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    /**
     * Its "addresses" collection is where the screens' saves, edits and deletes are checked after
     * each action.
     */
    private Backend backend;
    private AppWalk walk;
    /**
     * Set only as a side effect of addresses(). Tests that read the order's user_addr or hand a
     * result back to the order must call addresses() first.
     */
    private Activity order;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // reset() after start() gives each test the same seed data, whatever an earlier test
        // saved.
        backend.reset();
        walk = new AppWalk();
    }

    /** Logged in, the first flash-sale goods bought at once: the order screen's address row opens the list. */
    private Activity addresses() {
        HomeMainActivity home = Steps.home(walk);
        Taps.logIn(walk, home, Steps.PHONE, Steps.PWD);
        ((ViewGroup) home.findViewById(R.id.ll_xianshi)).getChildAt(0).performClick();
        Activity goods = Taps.follow(walk, home);
        // Kept in the field so tests can later read the address shown on the order and return
        // results to it.
        order = Taps.open(walk, goods, R.id.goods_buy_btn);
        return Taps.open(walk, order, R.id.recieverAddrAction);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks records up by receiveId. deleteAnAddress relies on a removed id giving null.
     */
    private JSONObject address(Object receiveId) {
        return backend.find("addresses", "receiveId", receiveId);
    }

    /** Picks a name in a spinner as a user does and lets the screen follow. */
    private void pick(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Matches by CitysListItem name, not position, so the test is independent of the spinner's
        // order.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((CitysListItem) spinner.getItemAtPosition(i)).getName().equals(name)) {
                spinner.setSelection(i);
                // The 300 ms settle lets the screen refill the lower-level spinners before the
                // next pick or read.
                walk.settle(Duration.ofMillis(300));
                return;
            }
        }
        // On no match it fails with the names actually offered. For example, if a city is asked
        // for before its province has been picked, the message shows which cities the spinner
        // holds instead.
        throw new AssertionError(name + " not offered by spinner " + names(activity, spinnerId));
    }

    /**
     * An empty spinner gives an empty list, which is how a province with no cities is asserted.
     */
    private List<String> names(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(((CitysListItem) spinner.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private String selected(Activity activity, int spinnerId) {
        // Assumes something is selected. An empty spinner would make getSelectedItem null and fail
        // here.
        return ((CitysListItem) ((Spinner) activity.findViewById(spinnerId)).getSelectedItem()).getName();
    }

    /**
     * Types only the four text fields; the spinners and the default checkbox are left as they are.
     */
    private void fill(Activity form, String name, String phone, String addr, String zip) {
        Steps.type(form, R.id.recive_name, name);
        Steps.type(form, R.id.recive_phone, phone);
        Steps.type(form, R.id.recive_addr, addr);
        Steps.type(form, R.id.recive_youbian, zip);
    }

    @Test
    public void chooseAnAddressForAnOrderAndComeBackWithout() throws Exception {
        Activity list = addresses();
        assertEquals(RecieveAddressActivity.class, list.getClass());
        // Before any choice, the order shows address 1 (武侯区).
        assertEquals("四川省成都市武侯区锦城大道1号锦城花园1栋101", text(order, R.id.user_addr));
        assertEquals(Arrays.asList("省市: 四川省成都市武侯区", "省市: 四川省成都市锦江区"),
                Taps.rows(list, R.id.load_more_list_view, R.id.reciever_procity_tv));

        // Tapping the 锦江区 row finishes the list, and the order only changes once the result has
        // been handed back with Taps.returnResult.
        Taps.row(walk, list, R.id.load_more_list_view, 2);
        assertTrue(list.isFinishing());
        Taps.returnResult(list, order);
        assertEquals("四川省成都市锦江区红星路二段8号", text(order, R.id.user_addr));

        Activity again = Taps.open(walk, order, R.id.recieverAddrAction);
        // Backing out with left_btn returns without a chosen row. After the settle, the order
        // shows address 1 again rather than keeping 锦江区.
        again.findViewById(R.id.left_btn).performClick();
        Taps.returnResult(again, order);
        walk.settle(Duration.ofSeconds(1));
        assertEquals("back without a choice: the default address again", "四川省成都市武侯区锦城大道1号锦城花园1栋101",
                text(order, R.id.user_addr));
    }

    @Test
    public void addAnAddressPickedFromTheCityDatabase() throws Exception {
        Activity list = addresses();
        // The raw open below uses OPEN_READWRITE without CREATE_IF_NECESSARY, so the file at
        // DBManager.DB_NAME must already exist. The DBManager open and close are done first for
        // that reason.
        DBManager copy = new DBManager(RuntimeEnvironment.getApplication());
        copy.openDatabase();
        copy.closeDatabase();
        SQLiteDatabase cities = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DBManager.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Adds a province row with id 900 that no city row refers to. Its name is stored as UTF-8
        // bytes, yet pick finds it by the string 台湾省, so the form reads the bytes back as text.
        cities.execSQL("INSERT INTO T_CITY VALUES (900, ?, 0)", new Object[] {"台湾省".getBytes(StandardCharsets.UTF_8)});
        cities.close();
        Activity form = Taps.open(walk, list, R.id.add_reciever_btn);
        assertEquals(ReciveInfoActivity.class, form.getClass());
        assertEquals("新增收货地址", text(form, R.id.title_txt));
        pick(form, R.id.sp_addr1, "台湾省");
        // Picking the cityless province must empty both lower spinners rather than keep the cities
        // of the province shown before.
        assertEquals("a province without cities: no cities, no areas", List.of(List.of(), List.of()),
                List.of(names(form, R.id.sp_addr2), names(form, R.id.sp_addr3)));
        // A normal province, city and district follow, to show the form recovers from the empty
        // case.
        pick(form, R.id.sp_addr1, "广东省");
        pick(form, R.id.sp_addr2, "深圳市");
        pick(form, R.id.sp_addr3, "南山区");
        fill(form, "林晓", "13800000000", "科技园南区1号", "518057");
        Steps.click(walk, form, R.id.recive_UpdateorAdd);

        assertTrue(form.isFinishing());
        // The new record gets receiveId 3, one past the two seeded addresses.
        JSONObject added = address(3);
        assertEquals("广东省", added.getString("province"));
        assertEquals("深圳市", added.getString("city"));
        assertEquals("南山区", added.getString("area"));
        assertEquals("科技园南区1号", added.getString("receiveAddr"));
        assertEquals("10001", added.getString("userId"));
        // status is "1" because the default box was left unchecked; a default address is saved
        // with "0", as the edit test shows.
        assertEquals("1", added.getString("status"));
    }

    @Test
    public void editAnAddressAndMakeItTheDefault() throws Exception {
        // right_text_btn on the list opens the manage screen. There, tapping a row opens the edit
        // form instead of choosing the address for the order.
        Activity manage = Taps.open(walk, addresses(), R.id.right_text_btn);
        assertEquals(ManageRecieveAddressActivity.class, manage.getClass());
        Taps.row(walk, manage, R.id.load_more_list_view, 2);
        Activity form = Taps.follow(walk, manage);
        assertEquals("红星路二段8号", text(form, R.id.recive_addr));
        CheckBox isDefault = form.findViewById(R.id.recive_check);
        // Address 2 is not the default, so the box starts unchecked.
        assertFalse(isDefault.isChecked());

        Steps.type(form, R.id.recive_addr, "红星路二段10号");
        isDefault.setChecked(true);
        Steps.click(walk, form, R.id.recive_UpdateorAdd);

        assertTrue(form.isFinishing());
        assertEquals("红星路二段10号", address(2).getString("receiveAddr"));
        // Making address 2 the default sets its status to "0" and demotes address 1 to "1". The
        // receiveId preference then holds the string "2".
        assertEquals("0", address(2).getString("status"));
        assertEquals("1", address(1).getString("status"));
        assertEquals("2", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "receiveId"));
    }

    @Test
    public void deleteAnAddress() throws Exception {
        Activity manage = Taps.open(walk, addresses(), R.id.right_text_btn);
        Taps.row(walk, manage, R.id.load_more_list_view, 2);
        Activity form = Taps.follow(walk, manage);
        // right_btn on the edit form deletes the record being edited.
        Steps.click(walk, form, R.id.right_btn);

        // After the delete, one record is left for user 10001, the form finishes with result code
        // 110, and no receiveId preference remains.
        assertNull(address(2));
        assertEquals(1, backend.filter("addresses", "userId", "10001").size());
        assertTrue(form.isFinishing());
        assertEquals("handled as a delete, not an update", 110, shadowOf(form).getResultCode());
        assertNull(PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "receiveId"));
    }

    @Test
    public void addressFormRefusesEachEmptyFieldInTurn() throws Exception {
        Activity form = Taps.open(walk, addresses(), R.id.add_reciever_btn);
        // Fields are checked in the order name, phone, address, zip, and each click reports only
        // the first empty one. Filling them one at a time therefore walks through all four
        // messages.
        Steps.click(walk, form, R.id.recive_UpdateorAdd);
        assertEquals("姓名不能为空", Steps.toast());
        Steps.type(form, R.id.recive_name, "林晓");
        Steps.click(walk, form, R.id.recive_UpdateorAdd);
        assertEquals("电话不能为空", Steps.toast());
        Steps.type(form, R.id.recive_phone, "13800000000");
        Steps.click(walk, form, R.id.recive_UpdateorAdd);
        assertEquals("地址不能为空", Steps.toast());
        Steps.type(form, R.id.recive_addr, "科技园南区1号");
        Steps.click(walk, form, R.id.recive_UpdateorAdd);
        assertEquals("邮编不能为空", Steps.toast());
        // Four refused clicks save nothing: the Backend still holds just the two seeded addresses,
        // and the form stays open.
        assertEquals(2, backend.list("addresses").size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aNewDefaultAddressTakesOverAndTheDefaultCannotBeUnset() throws Exception {
        Activity list = addresses();
        Activity form = Taps.open(walk, list, R.id.add_reciever_btn);
        fill(form, "林晓", "13800000000", "锦城大道2号", "610041");
        ((CheckBox) form.findViewById(R.id.recive_check)).setChecked(true);
        Steps.click(walk, form, R.id.recive_UpdateorAdd);
        assertEquals("0", address(3).getString("status"));
        assertEquals("1", address(1).getString("status"));

        Activity manage = Taps.open(walk, list, R.id.right_text_btn);
        // Row 1 now opens the new address, just as row 1 opened the default address 1 before.
        Taps.row(walk, manage, R.id.load_more_list_view, 1);
        Activity edit = Taps.follow(walk, manage);
        CheckBox isDefault = edit.findViewById(R.id.recive_check);
        assertEquals("锦城大道2号", text(edit, R.id.recive_addr));
        assertTrue(isDefault.isChecked());
        // The default's box is shown checked but disabled, so it cannot be unset from its own
        // form; only another address taking over changes it.
        assertFalse(isDefault.isEnabled());
    }

    @Test
    public void cityPickersFollowTheLevelAboveAndAnEditShowsTheSavedOnes() throws Exception {
        Activity list = addresses();
        Activity form = Taps.open(walk, list, R.id.add_reciever_btn);
        // The province list comes from the bundled city database, in its stored order.
        assertEquals(Arrays.asList("北京市", "上海市", "广东省", "四川省"), names(form, R.id.sp_addr1));
        pick(form, R.id.sp_addr1, "广东省");
        assertEquals(Arrays.asList("广州市", "深圳市"), names(form, R.id.sp_addr2));
        // Picking a province fills the city spinner and also the districts of its first city, 广州市.
        assertEquals(Arrays.asList("越秀区", "天河区", "海珠区"), names(form, R.id.sp_addr3));
        pick(form, R.id.sp_addr2, "深圳市");
        assertEquals(Arrays.asList("福田区", "南山区", "宝安区"), names(form, R.id.sp_addr3));
        fill(form, "林晓", "13800000000", "福华路1号", "518000");
        // Only the city was picked, so the district left showing is the first of 深圳市's, 福田区.
        Steps.click(walk, form, R.id.recive_UpdateorAdd);
        assertEquals("the district showing is saved", "福田区", address(3).getString("area"));

        Activity manage = Taps.open(walk, list, R.id.right_text_btn);
        Taps.row(walk, manage, R.id.load_more_list_view, 1);
        Activity edit = Taps.follow(walk, manage);
        // Editing address 1 preselects its saved province, city and district rather than the first
        // entries.
        assertEquals("四川省", selected(edit, R.id.sp_addr1));
        assertEquals("成都市", selected(edit, R.id.sp_addr2));
        assertEquals("武侯区", selected(edit, R.id.sp_addr3));
        // Saving without changes must keep 武侯区, so the preselected district is the one that gets
        // saved.
        Steps.click(walk, edit, R.id.recive_UpdateorAdd);
        assertEquals("saved unchanged", "武侯区", address(1).getString("area"));
    }
}
