/*
 * Covers the shop: goods by type, the full type list, search, paging by pull-up, a deep link into
 * goods detail with favourites and share, and the happiness-project map with its cities and
 * offices. Static helpers build Main on the shop tab, click adapter rows by text, read row texts
 * and start the app through AppStart. open and close carry out the start-for-result round trip by
 * hand. open launches the pending intent and records its caller in opened, and close hands the
 * sub-screen's result back and resumes the caller, so each open needs a matching close. Checks
 * read views and the server's Favorite table.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

/** Browse and search goods, goods detail and favourites, the Happiness Project map. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** The shop tab of a fresh Main, its goods types loaded. */
    static Main shopTab() {
        // Indicator three is the shop tab. The helper returns only once the type grid holds at
        // least one type.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_three).performClick();
        AdapterView<?> types = main.findViewById(R.id.gvGoodsType);
        AppDriver.waitFor("the goods types", 10000, () -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        return main;
    }

    /** Taps the first row of a list or grid whose texts contain 'text' (after the app's fast-click guard). */
    static void tapItem(AdapterView<?> list, String text) {
        // 1100 ms pass before every click. If no row matches, the AssertionError reports how many
        // rows were searched.
        AppDriver.idleFor(1100);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + list.getAdapter().getCount() + " rows");
    }

    /** The texts of all rows of a list or grid. */
    static String rows(AdapterView<?> list) {
        // Joins each row's texts with newlines. A null adapter yields an empty string instead of
        // failing, which lets waitFor poll on the result.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(AppDriver.texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** A bound row (fresh view, listeners set) of a list whose texts contain 'text'. */
    static View row(AdapterView<?> list, String text) {
        // The view comes fresh from getView, so listeners such as a row button's are set even
        // though it is not attached to the list. Having no match throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Logged in as 'user', from the launcher (AppStart, which loads the regions) to Main. */
    static Main startApp(String user) {
        AppDriver.login(user);
        // AppStart is the launcher, and follow is given 20 s to reach Main from it.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        return (Main) AppDriver.follow(start, 20000);
    }

    /**
     * Maps each screen opened by open to its caller and the intent it was started with. close
     * removes the entry, so an entry left behind means that close was never called.
     */
    private static final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

    /** Waits until 'from' starts a screen for a result, then starts it as the system would. */
    static Activity open(Activity from) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Polls the caller's queue of starts for a result and keeps the intent it finds in the
        // one-slot array.
        AppDriver.waitFor("a screen for a result from " + from.getClass().getSimpleName(), 10000,
                () -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // Also takes the same start off the plain started-activity queue, which Robolectric fills
        // for starts for a result too.
        shadowOf(from).getNextStartedActivity();
        // The caller is paused before the sub-screen launches, following the lifecycle order of a
        // screen switch.
        getInstrumentation().callActivityOnPause(from);
        Activity sub = AppDriver.launch(next[0].intent);
        opened.put(sub, new Object[] {from, next[0].intent});
        return sub;
    }

    /** Once 'sub' has finished, hands its result back to the screen that opened it, which resumes. */
    static Activity close(Activity sub) {
        AppDriver.waitFor(sub.getClass().getSimpleName() + " to finish", 10000, sub::isFinishing);
        // A screen that was not opened through open has no entry here, so o is null and the next
        // line throws.
        Object[] o = opened.remove(sub);
        Activity from = (Activity) o[0];
        // Delivers the sub-screen's result code and intent to the caller under the original
        // request intent, and only then resumes the caller.
        shadowOf(from).receiveResult((Intent) o[1], shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        getInstrumentation().callActivityOnResume(from);
        return from;
    }

    /** Waits for a prompt dialog whose texts contain 'text', and closes it. */
    static void prompt(String text) {
        // Both the dialog and its decor view texts are checked on each poll, and the dialog that
        // matched is then dismissed.
        AppDriver.waitFor("a prompt with " + text, 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(text));
        AppDriver.dialog().dismiss();
    }

    static void waitCount(AdapterView<?> list, int n) {
        // Needs an exact count match, and a null adapter counts as not yet loaded.
        AppDriver.waitFor(n + " rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    @Test
    public void findsGoodsByTypeMoreTypesAndSearch() {
        AppDriver.login("u1");
        Main main = shopTab();
        // The type opens a goods list that must hold two goods, including the named cup.
        tapItem(main.findViewById(R.id.gvGoodsType), "生活日用");
        Activity list = AppDriver.follow(main, 10000);
        assertEquals(GoodsList.class, list.getClass());
        AdapterView<?> goods = list.findViewById(R.id.gvGoods);
        waitCount(goods, 2);
        assertTrue(rows(goods).contains("公益保温杯"));

        // The same Main is reused. Its more entry opens the full list of seven types, and one of
        // them leads to a single ticket product.
        tapItem(main.findViewById(R.id.gvGoodsType), "更多");
        Activity more = AppDriver.follow(main, 10000);
        AdapterView<?> allTypes = more.findViewById(R.id.gvGoodsType);
        AppDriver.waitFor("all types", 10000, () -> allTypes.getAdapter() != null && allTypes.getAdapter().getCount() == 7);
        tapItem(allTypes, "景点门票");
        Activity tickets = AppDriver.follow(more, 10000);
        AdapterView<?> ticketGoods = tickets.findViewById(R.id.gvGoods);
        waitCount(ticketGoods, 1);
        assertTrue(rows(ticketGoods).contains("故宫博物院门票"));

        // The search words field opens the search screen. The keyword must find one product, whose
        // detail carries GoodsID g3.
        tickets.findViewById(R.id.tvSearchWords).performClick();
        Activity search = AppDriver.follow(tickets, 10000);
        ((EditText) search.findViewById(R.id.etSearchWords)).setText("帆布");
        search.findViewById(R.id.btnSearch).performClick();
        AdapterView<?> found = search.findViewById(R.id.lvGoods);
        waitCount(found, 1);
        tapItem(found, "环保帆布袋");
        Activity detail = AppDriver.follow(search, 10000);
        assertEquals(GoodsDetail.class, detail.getClass());
        assertEquals("g3", detail.getIntent().getStringExtra("GoodsID"));
    }

    @Test
    public void allGoodsLoadTheirSecondPageByPullingUpUntilNoMore() {
        AppDriver.login("u1");
        Main main = shopTab();
        // The all-goods grid shows 10 items at first, and the bookmark set is not among them until
        // a pull-up.
        main.findViewById(R.id.btnGoodsAll).performClick();
        Activity all = AppDriver.follow(main, 10000);
        AdapterView<?> goods = all.findViewById(R.id.gvGoods);
        waitCount(goods, 10);
        assertFalse(rows(goods).contains("书签套装"));
        // Selecting row 9, the last loaded one, scrolls the grid to its end before the drag.
        goods.setSelection(9);
        AppDriver.idleFor(200);
        View pull = all.findViewById(R.id.layoutRefreshView);
        // A down at y 400, a move to y 0 and an up 100 ms later form a 400-pixel upward drag on
        // the refresh view.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 0, 0));
        // The second page adds one item, giving 11 in all, and the refresh view then shows the
        // no-more text.
        waitCount(goods, 11);
        assertTrue(rows(goods).contains("书签套装"));
        AppDriver.waitFor("no more goods", 10000, () -> AppDriver.texts(pull).contains("没有更多了"));
    }

    @Test
    public void deepLinkOpensTheDetailWhereAFavouriteIsAddedListedAndRemoved() {
        AppDriver.login("u1");
        // The deep link carries the link type and goods id. AppStart leads to Main, which in turn
        // must open GoodsDetail for g1.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ygsj://app?linktype=goodsdetail&goodsid=g1"));
        AppStart start = Robolectric.buildActivity(AppStart.class, link).setup().get();
        Activity main = AppDriver.follow(start, 20000);
        assertEquals(Main.class, main.getClass());
        Activity detail = AppDriver.follow(main, 10000);
        assertEquals(GoodsDetail.class, detail.getClass());
        assertEquals("g1", detail.getIntent().getStringExtra("GoodsID"));
        // The absence of any dialog is taken as the detail having loaded.
        AppDriver.waitFor("the detail", 10000, () -> AppDriver.dialog() == null);
        String shown = AppDriver.screen(detail);
        assertTrue(shown, shown.contains("收藏") && shown.contains("加入购物车") && shown.contains("立即购买"));
        detail.findViewById(R.id.layoutGoodsFavorites).performClick();
        TextView favourite = detail.findViewById(R.id.tvGoodsFavorites);
        AppDriver.waitFor("the favourite", 10000, () -> "已收藏".equals(favourite.getText().toString()));
        // The table holds two favourites after this one is added, so one favourite already existed
        // before.
        assertEquals(2, server.table("Favorite").size());
        // Share opens ShareTaker with the goods title and description as extras.
        detail.findViewById(R.id.layoutShare).performClick();
        Activity share = AppDriver.follow(detail, 10000);
        assertEquals(ShareTaker.class, share.getClass());
        assertEquals("五常大米5kg", share.getIntent().getStringExtra("ShareTitle"));
        assertEquals("东北五常稻花香大米", share.getIntent().getStringExtra("ShareDescription"));

        // On Main's user tab, the favourites list shows both entries. Removing the favourite from
        // the reopened detail leaves only g2.
        main.findViewById(R.id.id_indicator_four).performClick();
        AppDriver.idleFor(500);
        main.findViewById(R.id.layoutMyFavorites).performClick();
        Activity favourites = AppDriver.follow(main, 10000);
        AdapterView<?> list = favourites.findViewById(R.id.lvUserFavorites);
        waitCount(list, 2);
        tapItem(list, "五常大米");
        Activity again = AppDriver.follow(favourites, 10000);
        TextView mark = again.findViewById(R.id.tvGoodsFavorites);
        AppDriver.waitFor("the favourite mark", 10000, () -> mark.getText().toString().equals("已收藏"));
        again.findViewById(R.id.layoutGoodsFavorites).performClick();
        AppDriver.waitFor("the removal", 10000, () -> mark.getText().toString().equals("收藏"));
        assertEquals(1, server.table("Favorite").size());
        assertEquals("g2", server.table("Favorite").get(0).get("GoodsID"));
    }

    @Test
    public void happinessMapShowsGoodsAndOfficesByCityAndSearch() {
        // Unlike the other tests, Main is reached here through AppStart via startApp.
        Main main = startApp("u1");
        main.findViewById(R.id.id_indicator_three).performClick();
        AdapterView<?> types = main.findViewById(R.id.gvGoodsType);
        AppDriver.waitFor("the goods types", 10000, () -> types.getAdapter() != null);
        tapItem(types, "平安幸福");
        Activity map = AppDriver.follow(main, 10000);
        AdapterView<?> goods = map.findViewById(R.id.lvHappinessGoods);
        waitCount(goods, 1);
        assertTrue(rows(goods).contains("平安幸福爱心礼包"));
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The map starts with two office markers. Marker 1's info window names the second office,
        // and clicking it opens office of2.
        AppDriver.waitFor("the Beijing offices", 12000, () -> baidu.getMarkers().size() == 2);
        baidu.performMarkerClick(baidu.getMarkers().get(1));
        View info = baidu.getInfoWindow().getView();
        assertTrue(AppDriver.texts(info).contains("平安幸福工作站（海淀）"));
        info.performClick();
        Activity office = AppDriver.follow(map, 10000);
        assertEquals(HappinessProjectOfficeDetail.class, office.getClass());
        assertEquals("of2", office.getIntent().getStringExtra("OfficeID"));

        // The region picker is started for a result, so open and close drive it. Afterwards the
        // region label must show the picked city and the markers must reload for it.
        map.findViewById(R.id.layoutRegion).performClick();
        Activity cities = open(map);
        ((EditText) cities.findViewById(R.id.etKeyword)).setText("上海");
        AdapterView<?> found = cities.findViewById(R.id.lvCity);
        AppDriver.waitFor("上海 found", 10000, () -> rows(found).contains("上海"));
        tapItem(found, "上海");
        close(cities);
        assertEquals("上海", ((TextView) map.findViewById(R.id.tvRegion)).getText().toString());
        // The first marker's title naming a district of the new city tells the reloaded markers
        // apart from the earlier two.
        AppDriver.waitFor("the Shanghai offices", 12000, () -> baidu.getMarkers().size() == 2
                && baidu.getMarkers().get(0).getTitle().contains("静安"));

        // The search must narrow the markers to one office and leave the goods list empty.
        map.findViewById(R.id.tvSearchWords).performClick();
        ((EditText) map.findViewById(R.id.etSearchWords)).setText("浦东");
        map.findViewById(R.id.btnSearchSure).performClick();
        AppDriver.waitFor("the searched office", 12000, () -> baidu.getMarkers().size() == 1);
        assertTrue(baidu.getMarkers().get(0).getTitle().contains("平安幸福工作站（浦东）"));
        assertEquals(0, goods.getAdapter().getCount());
    }
}
