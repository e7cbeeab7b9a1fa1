/*
 * Covers the launch path under Robolectric: the splash and the first-run guide, the silent sign-in
 * with stored credentials, deep links that resolve to the splash and route on to detail screens,
 * and the city and community pickers. Which screen a launch leads to depends on preferences the
 * tests set first (the guide count, the stored community, credentials). The located city comes
 * from the "location.city" system property; each test saves it and clears it before it runs and
 * puts it back after, so a city set in one test never reaches another. Picker results are handed
 * back by hand with receiveResult, using the intent the community screen started.
 */
package com.garretor.citicfuturecity.shell;

import static com.garretor.citicfuturecity.shell.ShellSteps.app;
import static com.garretor.citicfuturecity.shell.ShellSteps.assertSoon;
import static com.garretor.citicfuturecity.shell.ShellSteps.next;
import static com.garretor.citicfuturecity.shell.ShellSteps.rows;
import static com.garretor.citicfuturecity.shell.ShellSteps.tapRow;
import static com.garretor.citicfuturecity.shell.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.garretor.citicfuturecity.R;
import com.garretor.citicfuturecity.activitys.CellsSelectActivity;
import com.garretor.citicfuturecity.activitys.CityChooseActivity;
import com.garretor.citicfuturecity.activitys.DesignDetailsActivity;
import com.garretor.citicfuturecity.activitys.GoodsDetailsActivity;
import com.garretor.citicfuturecity.activitys.GroupBuyDetailsActivity;
import com.garretor.citicfuturecity.activitys.HomeMainActivity;
import com.garretor.citicfuturecity.activitys.MerchantDetailsActivity;
import com.garretor.citicfuturecity.activitys.SplashActivity;
import com.garretor.citicfuturecity.activitys.ViewPagerDemoActivity;
import com.garretor.citicfuturecity.service.CallServices;
import com.garretor.citicfuturecity.utils.PreferencesUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import start.AppWalk;
import start.Steps;

/** The launch, its silent login and deep links, the city and community choice. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * System property the tests set to give the app a located city; when it is cleared, locating
     * fails.
     */
    private static final String CITY = "location.city";
    /**
     * The property's value from before the test, restored in restoreCity.
     */
    private String city;
    private AppWalk walk;

    @Before
    public void start() throws Exception {
        Backend.start().reset();
        city = System.getProperty(CITY);
        // Cleared so that every test starts with no located city unless it sets one.
        System.clearProperty(CITY);
        walk = new AppWalk();
    }

    @After
    public void restoreCity() {
        // When there was no value before, the property is cleared, so one set during the test does
        // not remain.
        if (city == null) {
            System.clearProperty(CITY);
        } else {
            System.setProperty(CITY, city);
        }
    }

    private static void guideSeen() {
        // A count of 1 marks the guide as seen (mode 0 is MODE_PRIVATE); commit writes it at once,
        // before the launch that reads it.
        app().getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
    }

    private static String pref(String key) {
        return PreferencesUtils.getString(app(), key);
    }

    // First run — the guide, then the community choice (the located city's communities), then home.
    @Test
    public void firstRunGuideLeadsToCommunityChoiceThenHome() {
        System.setProperty(CITY, "成都市");
        // Eight seconds covers the splash's own delay before it moves on.
        Activity guide = walk.follow(walk.launch(), Duration.ofSeconds(8));
        assertEquals(ViewPagerDemoActivity.class, guide.getClass());
        // The first run writes the same count that guideSeen writes, so later runs skip the guide.
        assertEquals(1, app().getSharedPreferences("count", 0).getInt("count", 0));

        Steps.click(walk, guide, R.id.btn_skip);
        Activity cells = walk.follow(guide, Duration.ofSeconds(3));
        assertEquals(CellsSelectActivity.class, cells.getClass());
        // On first run the back button is hidden, since there is no earlier screen to go back to;
        // from the menu it is shown.
        assertEquals(View.INVISIBLE, cells.findViewById(R.id.left_btn).getVisibility());
        assertEquals("当前城市：成都市", text(cells, R.id.cell_select_pos_tv));
        AdapterView<?> list = cells.findViewById(R.id.load_more_list_view);
        // The list fills from the server's reply, so the rows are polled rather than read once.
        assertSoon(walk, Arrays.asList("锦城花园", "天府新苑"), () -> rows(list));

        tapRow(walk, list, "天府新苑");
        Activity home = walk.follow(cells, Duration.ofSeconds(3));
        assertEquals(HomeMainActivity.class, home.getClass());
        // Picking 天府新苑 stores its id "2", its number and its name; a signed-out user gets
        // customerType "0" and no property office, where a signed-in owner gets "1" and one.
        assertEquals("2", pref("cellsId"));
        assertEquals("C002", pref("cellsNo"));
        assertEquals("天府新苑", pref("cellsName"));
        assertEquals("0", pref("customerType"));
        assertNull(pref("propertyId"));
    }

    // A later run with no community stored goes to the community choice, not the guide.
    @Test
    public void laterRunWithoutCommunityOpensCommunityChoice() {
        guideSeen();
        Activity screen = walk.follow(walk.launch(), Duration.ofSeconds(8));
        assertEquals(CellsSelectActivity.class, screen.getClass());
        // No located city: the user is asked to pick one.
        assertEquals("点击选择城市", text(screen, R.id.cell_select_pos_tv));
    }

    // A splash brought to the front of a running app closes at once and routes nowhere.
    @Test
    public void splashBroughtToFrontClosesAtOnce() {
        guideSeen();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Activity splash = walk.open(intent);
        // Four seconds gives the splash time to route if it were going to; next() being null shows
        // it started nothing.
        walk.settle(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertNull(next());
    }

    // A stored phone and password sign the user in while the splash shows.
    @Test
    public void storedPhoneAndPasswordSignInAtLaunch() throws Exception {
        guideSeen();
        PreferencesUtils.putString(app(), "cellsId", "1");
        PreferencesUtils.putString(app(), "userName", Steps.PHONE);
        PreferencesUtils.putString(app(), "pwd", Steps.PWD);
        walk.launch();
        // Only the splash has run (home, which can sign in by itself, is not brought up): the app's own client is signed in.
        assertEquals("0", ShellSteps.call(h -> CallServices.checkLoginStatus(app(), new HashMap<>(), h, false, "")).getString("code"));
    }

    private Activity openLink(String query) {
        // The custom-scheme link is limited to this package, so only the app's own activities can
        // resolve it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("citicfuturecity://open?" + query)).setPackage(app().getPackageName());
        ResolveInfo target = app().getPackageManager().resolveActivity(link, 0);
        // Checks that the manifest sends the link to the splash, then opens it there by explicit
        // class name so that exact activity starts.
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        return walk.open(link.setClassName(app(), target.activityInfo.name));
    }

    // A shared goods link opens the goods, even on a fresh install; its back button leads home in the link's community.
    @Test
    public void goodsLinkOpensTheGoodsThenHome() {
        // type=0 with goodsType=1 leads to the goods screen; the link's cellsId=2 is stored later,
        // when back leads home.
        Activity goods = walk.follow(openLink("type=0&goodsType=1&goodsId=20001&cellsId=2&merchantId=1001"), Duration.ofSeconds(5));
        assertEquals(GoodsDetailsActivity.class, goods.getClass());
        assertSoon(walk, true, () -> ShellSteps.texts(goods.getWindow().getDecorView()).contains("红富士苹果 5斤装"));
        // The default given is true, so a false here means the app stored false.
        assertFalse(PreferencesUtils.getBoolean(app(), "active", true));

        Steps.click(walk, goods, R.id.left_btn);
        // Back from a linked goods screen starts home, rather than only closing.
        assertEquals(HomeMainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("2", pref("cellsId"));
    }

    // The link's type (and goodsType) picks the screen and its extras.
    @Test
    public void linkTypeChoosesTheScreen() {
        // Each case holds the query, the screen it should start, the extra to read and its value;
        // for example type=1 with merchantId=1002 should start MerchantDetailsActivity carrying
        // merchantId "1002".
        String[][] cases = {
            {"type=0&goodsType=2&goodsId=30001&cellsId=1", GroupBuyDetailsActivity.class.getName(), "goodsId", "30001"},
            {"type=1&merchantId=1002&cellsId=1", MerchantDetailsActivity.class.getName(), "merchantId", "1002"},
            {"type=2&decorationId=7", DesignDetailsActivity.class.getName(), "decorationId", "7"},
        };
        for (String[] c : cases) {
            Activity splash = openLink(c[0]);
            walk.settle(Duration.ofSeconds(3));
            Intent started = next();
            // The query serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], started.getComponent().getClassName());
            assertEquals(c[0], c[3], started.getStringExtra(c[2]));
            assertTrue(splash.isFinishing());
        }
    }

    /**
     * With the guide seen and no community stored, a launch lands on the community choice.
     */
    private Activity communityChoice() {
        guideSeen();
        Activity cells = walk.follow(walk.launch(), Duration.ofSeconds(8));
        assertEquals(CellsSelectActivity.class, cells.getClass());
        return cells;
    }

    // The server's cities grouped by letter, searched, one picked; the community screen lists its communities.
    @Test
    public void pickedCityBringsItsCommunities() {
        System.setProperty(CITY, "成都市");
        Activity cells = communityChoice();
        Steps.click(walk, cells, R.id.cell_select_pos_tv);
        // The intent is taken rather than followed, so that the chooser's result can be handed
        // back against this same request at the end.
        Intent pick = next();
        Activity choose = walk.open(pick);
        assertEquals(CityChooseActivity.class, choose.getClass());
        assertEquals("成都市", text(choose, R.id.textCityName));
        AdapterView<?> cities = choose.findViewById(R.id.pinListCity);
        // Letter headers are rows of their own, each followed by its cities.
        assertSoon(walk, Arrays.asList("B", "北京", "C", "成都", "S", "上海", "深圳", "W", "武汉"), () -> rows(cities));

        Steps.type(choose, R.id.editCity, "武");
        // Typing 武 keeps only the matching city and its W header.
        assertEquals(Arrays.asList("W", "武汉"), rows(cities));
        tapRow(walk, cities, "武汉");
        assertTrue(choose.isFinishing());

        // The chooser's result code and intent are delivered to the community screen by hand,
        // against the original request.
        shadowOf(cells).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("当前城市：武汉", text(cells, R.id.cell_select_pos_tv));
        assertSoon(walk, Arrays.asList("东湖雅居"), () -> rows(cells.<AdapterView<?>>findViewById(R.id.load_more_list_view)));
        // The picked city's code from the server is stored.
        assertEquals("420100", pref("city_code"));
    }

    // No location: the failure message, a tap retries; once located, the located city is picked by name.
    @Test
    public void locatedCityRetriesThenPicksByName() {
        Activity cells = communityChoice();
        Steps.click(walk, cells, R.id.cell_select_pos_tv);
        Intent pick = next();
        Activity choose = walk.open(pick);
        // With the property cleared, locating fails, with both the retry text and a toast.
        assertEquals("获取位置失败，点击重试", text(choose, R.id.textCityName));
        assertEquals("无法获取有效定位依据导致定位失败", Steps.toast());

        System.setProperty(CITY, "成都市");
        // performClick is used so the in-between "定位中..." text can be read before the walk
        // settles.
        choose.findViewById(R.id.textCityName).performClick();
        assertEquals("定位中...", text(choose, R.id.textCityName));
        walk.settle(Duration.ofSeconds(1));
        assertEquals("成都市", text(choose, R.id.textCityName));

        Steps.click(walk, choose, R.id.textCityName);
        // Picking the located city returns an empty city_code, yet the community screen still
        // lists that city's communities, matched by name.
        assertEquals("", shadowOf(choose).getResultIntent().getStringExtra("city_code"));
        shadowOf(cells).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertSoon(walk, Arrays.asList("锦城花园", "天府新苑"), () -> rows(cells.<AdapterView<?>>findViewById(R.id.load_more_list_view)));
    }

    // A signed-in owner switches community from the menu: putCells, the property office stored, home.
    @Test
    public void signedInOwnerChoosesCommunityAndGetsItsPropertyOffice() {
        System.setProperty(CITY, "成都市");
        HomeMainActivity home = Steps.home(walk);
        Steps.login(walk, home);
        Steps.backTo(walk, home);

        Steps.click(walk, home, R.id.menu_cells_layout);
        Activity cells = walk.follow(home, Duration.ofSeconds(2));
        assertEquals(CellsSelectActivity.class, cells.getClass());
        // Opened from the menu, the back button is shown, unlike on first run.
        assertEquals(View.VISIBLE, cells.findViewById(R.id.left_btn).getVisibility());
        AdapterView<?> list = cells.findViewById(R.id.load_more_list_view);
        assertSoon(walk, Arrays.asList("锦城花园", "天府新苑"), () -> rows(list));
        tapRow(walk, list, "锦城花园");

        // The property office is stored only after the server answers the community change, so the
        // test waits for it.
        assertSoon(walk, "P001", () -> pref("propertyId"));
        assertEquals(HomeMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(cells.isFinishing());
        // A signed-in owner is stored as customerType "1", together with the house number and the
        // office's phone.
        assertEquals("1", pref("customerType"));
        assertEquals("1-101", pref("houseNumber"));
        assertEquals("02800000001", pref("propertyMobile"));
    }
}
