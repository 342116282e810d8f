/*
 * Drives the job browsing screens end to end under Robolectric against the StubServer that
 * AppDriver provides, with u1 logged in before each test. JobCheckTest and JobSignUpTest reuse the
 * static helpers here. home opens Main and follows one of its tiles. data and rows read a ListView
 * past any header wrapper. tapRow and tapMarker imitate the taps that start the next screen. Each
 * test polls with AppDriver.waitFor until the stubbed answers have filled a list or a map, then
 * checks the intents the taps started.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse and search jobs, browse event jobs, who signed up. */
@RunWith(RobolectricTestRunner.class)
public class JobBrowseTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
    }

    /**
     * Unwraps a HeaderViewListAdapter to the adapter that holds the data rows, so counts and
     * positions leave headers and footers out; any other adapter, or null while none is set, comes
     * back as it is.
     */
    static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The data rows of a list (headers and footers left out), -1 before it has an adapter. */
    static int rows(ListView lv) {
        // Returning -1 lets a test tell a list that was never loaded from an empty one, as the
        // search part of the first test does before it searches.
        return data(lv) == null ? -1 : data(lv).getCount();
    }

    /** Taps a list row as a user does. */
    static void tapRow(ListView lv, int position) {
        AppDriver.idleFor(1100);
        View row = data(lv).getView(position, null, lv);
        // performItemClick counts header rows as positions, so the data position is shifted by the
        // header count: with one header, data row 0 is clicked as position 1. The row view is
        // built fresh from the data adapter rather than taken from the screen.
        lv.performItemClick(row, position + lv.getHeaderViewsCount(), data(lv).getItemId(position));
    }

    /** Taps a marker of a map screen and then its info window. */
    static void tapMarker(BaiduMap bm, String title) {
        // Markers are matched by title, which holds the id the tests look for, such as j4 or u2.
        for (Marker m : bm.getMarkers()) {
            if (title.equals(m.getTitle())) {
                bm.performMarkerClick(m);
                AppDriver.idleFor(1100);
                // Clicks the view of the info window that the marker click opened.
                bm.getInfoWindow().getView().performClick();
                return;
            }
        }
        // The message names the title, so a failure shows which marker was expected.
        throw new AssertionError("no marker " + title);
    }

    /**
     * Builds a fresh Main, taps one of its tiles by view id and returns the screen that
     * AppDriver.follow reaches from it, allowing 10000 ms.
     */
    static Activity home(int tileId) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(tileId).performClick();
        return AppDriver.follow(main, 10000);
    }

    @Test
    public void findsJobsByTypeCityAndWordsInListAndMapAndSearch() {
        // The job map screen's list starts with four stub jobs. It is then narrowed step by step:
        // by organisation type, by search words, back to all, and by city.
        Activity map = home(R.id.layoutCommonwealJob);
        ListView list = map.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("the job list", 10000, () -> rows(list) == 4);

        LinearLayout types = map.findViewById(R.id.layoutCompanyCommonwealType);
        // Waits for the five type buttons to be built from the server's answer before tapping the
        // fourth.
        AppDriver.waitFor("the organisation types", 10000, () -> types.getChildCount() == 5);
        AppDriver.idleFor(1100);
        types.getChildAt(3).performClick(); // 环境保护: c2's jobs
        AppDriver.waitFor("the filtered list", 10000, () -> rows(list) == 2);

        map.findViewById(R.id.tvSearchWords).performClick();
        // Tapping the words field reveals the search bar whose sure button is used next.
        assertTrue(map.findViewById(R.id.btnSearchSure).isShown());
        ((EditText) map.findViewById(R.id.etSearchWords)).setText("垃圾");
        map.findViewById(R.id.btnSearchSure).performClick();
        AppDriver.waitFor("the searched list", 10000, () -> rows(list) == 1);
        tapRow(list, 0);
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(CommonwealJobDetail.class.getName(), detail.getComponent().getClassName());
        // The extra is read as a CharSequence and passed through String.valueOf, so the check
        // holds for a String or any other CharSequence the app puts there.
        assertEquals("j2", String.valueOf(detail.getCharSequenceExtra("JobID")));

        map.findViewById(R.id.layoutRegion).performClick();
        // The region tap starts CityPicker for a result. Its request is kept so that a pick can be
        // delivered later, after the other filters are reset.
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(CityPicker.class.getName(), pick.getComponent().getClassName());
        AppDriver.idleFor(1100);
        map.findViewById(R.id.tvSearchWords).performClick();
        ((EditText) map.findViewById(R.id.etSearchWords)).setText("");
        map.findViewById(R.id.btnSearchSure).performClick();
        AppDriver.waitFor("all types again", 10000, () -> rows(list) == 2);
        AppDriver.idleFor(1100);
        // The first type button brings back all four jobs.
        types.getChildAt(0).performClick();
        AppDriver.waitFor("all jobs", 10000, () -> rows(list) == 4);
        // Delivering city 2001 named 上海 leaves one job, and the region label then shows that name.
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("RegionID", 2001).putExtra("RegionName", "上海"));
        AppDriver.waitFor("Shanghai's jobs", 10000, () -> rows(list) == 1);
        assertTrue(AppDriver.texts(map.findViewById(R.id.tvRegion)).contains("上海"));

        // The map view shows a single marker titled with the remaining job's id. Its info window
        // shows the job name, and clicking it starts j4's detail.
        map.findViewById(R.id.layoutCommonwealMap).performClick();
        MapView mv = map.findViewById(R.id.bmapView);
        assertEquals(View.VISIBLE, mv.getVisibility());
        BaiduMap bm = mv.getMap();
        AppDriver.waitFor("the job markers", 10000, () -> bm.getMarkers().size() == 1);
        Marker m = bm.getMarkers().get(0);
        assertEquals("j4", m.getTitle());
        bm.performMarkerClick(m);
        View info = bm.getInfoWindow().getView();
        assertTrue(AppDriver.texts(info).contains("助老送餐服务"));
        info.performClick();
        assertEquals("j4", shadowOf(map).getNextStartedActivity().getStringExtra("JobID"));

        // A second Main opens the search screen. Searching with no words sets no adapter, so rows
        // gives -1.
        Activity search = home(R.id.btnSearch);
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(-1, rows(search.findViewById(R.id.lvCommonwealJob)));
        ((EditText) search.findViewById(R.id.etSearchWords)).setText("送餐");
        AppDriver.idleFor(1100);
        search.findViewById(R.id.btnSearch).performClick();
        ListView found = search.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("search results", 10000, () -> rows(found) == 1);
        tapRow(found, 0);
        assertEquals("j4", String.valueOf(shadowOf(search).getNextStartedActivity().getCharSequenceExtra("JobID")));
        // A fresh search screen lists the word used above as its only history row, so the history
        // outlives the screen that made it.
        Activity again = Robolectric.buildActivity(CommonwealJobSearch.class).setup().get();
        ListView history = again.findViewById(R.id.lvSearchWords);
        assertEquals(1, rows(history));
        assertTrue(AppDriver.texts(history.getAdapter().getView(0, null, history)).contains("送餐"));
    }

    @Test
    public void browsesEventJobsInListAndMap() {
        // The events screen follows the same pattern. Two events load, and the fourth type leaves
        // only c2's event. Its marker's info window leads to CommonwealJobDetail3, which shows the
        // event name.
        Activity map = home(R.id.layoutActivity1);
        ListView list = map.findViewById(R.id.lvActivity);
        AppDriver.waitFor("the events", 10000, () -> rows(list) == 2);
        LinearLayout types = map.findViewById(R.id.layoutCompanyCommonwealType);
        AppDriver.waitFor("the organisation types", 10000, () -> types.getChildCount() == 5);
        AppDriver.idleFor(1100);
        types.getChildAt(3).performClick(); // 环境保护: c2's event
        AppDriver.waitFor("the filtered events", 10000, () -> rows(list) == 1);
        assertTrue(AppDriver.texts(data(list).getView(0, null, list)).contains("绿色骑行公益行"));

        map.findViewById(R.id.layoutActivityMap).performClick();
        BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        AppDriver.waitFor("the event marker", 10000, () -> bm.getMarkers().size() == 1);
        bm.performMarkerClick(bm.getMarkers().get(0));
        assertTrue(AppDriver.texts(bm.getInfoWindow().getView()).contains("绿色家园环保协会"));
        bm.getInfoWindow().getView().performClick();
        // Unlike the job map, here the started screen is followed and waited on until it loads the
        // event.
        Activity detail = AppDriver.follow(map, 5000);
        assertEquals(CommonwealJobDetail3.class, detail.getClass());
        AppDriver.waitFor("the event", 10000, () -> AppDriver.texts(detail.findViewById(R.id.tvJobName)).contains("绿色骑行公益行"));
    }

    @Test
    public void showsWhoSignedUpInListAndMap() {
        // Opens j1's detail via Home and taps through to the signed-up users. Two are expected,
        // and the second row, 小芳, opens the friend screen for u2.
        CommonwealJobDetail detail = JobSignUpTest.detailFromHome("j1").get();
        detail.findViewById(R.id.btnCommonwealJobUserMore).performClick();
        Activity users = AppDriver.follow(detail, 5000);
        ListView list = users.findViewById(R.id.lvSignUpUser);
        AppDriver.waitFor("the signed-up users", 10000, () -> rows(list) == 2);
        assertTrue(AppDriver.texts(data(list).getView(1, null, list)).contains("小芳"));
        tapRow(list, 1);
        Intent friend = shadowOf(users).getNextStartedActivity();
        assertEquals(IMFriendInfo.class.getName(), friend.getComponent().getClassName());
        assertEquals("u2", friend.getStringExtra("UserIDFriend"));

        AppDriver.idleFor(1100);
        // The user map from the same detail shows both volunteers as markers. Tapping u2's marker
        // and info window starts the friend screen with u2's ids, including the IM name ygsj_u2.
        detail.findViewById(R.id.layoutCommonwealJobUserMap).performClick();
        Activity map = AppDriver.follow(detail, 5000);
        BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        AppDriver.waitFor("the volunteers' markers", 10000, () -> bm.getMarkers().size() == 2);
        tapMarker(bm, "u2");
        friend = shadowOf(map).getNextStartedActivity();
        assertEquals("u2", friend.getStringExtra("UserIDFriend"));
        assertEquals("ygsj_u2", friend.getStringExtra("IMUserName"));
    }
}
