/*
 * Robolectric tests that drive activity browsing, sign-up and the user's activity list through the
 * app's screens against the StubServer. AppDriver follows each started activity and waits on the
 * main looper. Each test starts from the server's seed records and either logs a user in or stays
 * a guest. It then checks both what the screens show and what the server stored.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities on the map and in the list, sign-up, my activities. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    private StubServer server;

    /**
     * AppDriver.server resets the server to its seed records, so a sign-up made in one test is
     * gone in the next.
     */
    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    @Test
    public void browseActivitiesOnTheMapAndSignUp() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.layoutActivity2).performClick();
        Activity map = AppDriver.follow(main, 10000);
        assertEquals(ActivityMap.class, map.getClass());
        ListView list = map.findViewById(R.id.lvActivity);
        // The list fills asynchronously, so the test waits until it holds the two activities this
        // entry lists.
        AppDriver.waitFor("the activity list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        map.findViewById(R.id.layoutActivityMap).performClick();
        BaiduMap bmap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Markers appear only after the map view loads its data, hence the wait.
        AppDriver.waitFor("the markers", 10000, () -> bmap.getMarkers().size() == 2);
        Marker a1 = null;
        // Picks the marker titled a1, the activity the sign-up below is checked against.
        for (Marker m : bmap.getMarkers()) if (m.getTitle().equals("a1")) a1 = m;
        bmap.performMarkerClick(a1);
        assertNotNull(bmap.getInfoWindow());
        assertTrue(AppDriver.texts(bmap.getInfoWindow().getView()).contains("社区义诊进家门"));
        bmap.getInfoWindow().getView().performClick();
        Activity detail = AppDriver.follow(map, 5000);
        assertEquals(ActivityDetail.class, detail.getClass());

        AppDriver.waitFor("the sign-up button", 10000, () -> detail.findViewById(R.id.layoutSignUpNow).isShown());
        detail.findViewById(R.id.layoutSignUpNow).performClick();
        // Confirms the sign-up in the dialog that the button opens.
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        AppDriver.waitFor("the success dialog", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("报名成功"));
        // The sign-up must reach the server as an ActivityUser row pairing a1 with u1.
        assertNotNull(server.table("ActivityUser").stream().filter(r -> "a1".equals(r.get("ActivityID")) && "u1".equals(r.get("UserID"))).findFirst().orElse(null));
        AppDriver.dialog().findViewById(R.id.btnSure).performClick();
        // After the success dialog is closed, the screen must show the signed-up mark.
        AppDriver.waitFor("the signed-up mark", 10000, () -> detail.findViewById(R.id.layoutSignUped).isShown());
    }

    @Test
    public void aGuestOpensAnOnlineActivityWhichOffersNoSignUp() {
        // No login here, so as a guest the detail page still loads but must show neither sign-up
        // control.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.layoutActivity3).performClick();
        Activity map = AppDriver.follow(main, 10000);
        ListView list = map.findViewById(R.id.lvActivity);
        AppDriver.waitFor("the activity list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        AppDriver.idleFor(600);
        // performItemClick needs a row view, so the adapter builds the one a real tap would pass.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = AppDriver.follow(map, 5000);
        AppDriver.waitFor("the activity", 10000, () -> detail.findViewById(R.id.layoutShareTop).isShown());
        assertEquals(detail.getString(R.string.activity3), ((TextView) detail.findViewById(R.id.tvActivityTitle)).getText().toString());
        // As a guest, the loaded page URL carries an empty userid.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvCommonwealActivity)).getLastLoadedUrl().endsWith("activityid=a3&userid="));
        assertFalse(detail.findViewById(R.id.layoutSignUpNow).isShown());
        assertFalse(detail.findViewById(R.id.layoutSignUped).isShown());
    }

    @Test
    public void myActivitiesListTheSignedUpOnes() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Opens the fourth tab, where the my-activities entry is; the short idle lets the tab
        // switch run.
        main.findViewById(R.id.id_indicator_four).performClick();
        AppDriver.idleFor(200);
        main.findViewById(R.id.layoutMyActivity2).performClick();
        Activity mine = AppDriver.follow(main, 10000);
        assertEquals(UserActivity.class, mine.getClass());
        ListView list = mine.findViewById(R.id.lvActivity);
        // The list has header and footer views, so they are subtracted to count only activity
        // rows. The one row expected is u1's seeded sign-up.
        AppDriver.waitFor("my activities", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first data row sits right after the header views.
        int at = list.getHeaderViewsCount();
        android.view.View row = list.getAdapter().getView(at, null, list);
        assertTrue(AppDriver.texts(row).contains("冬日暖衣捐赠"));
        list.performItemClick(row, at, 0);
        Activity detail = AppDriver.follow(mine, 5000);
        // The detail screen receives the activity id as the ActivityID extra.
        assertEquals("a2", detail.getIntent().getStringExtra("ActivityID"));
        AppDriver.waitFor("the signed-up mark", 10000, () -> detail.findViewById(R.id.layoutSignUped).isShown());
    }

    @Test
    public void aNonVolunteerIsOfferedTheApplicationInsteadOfSigningUp() {
        // u3 is the non-volunteer case, so the sign-up tap must lead to an offer to apply instead.
        AppDriver.login("u3");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.layoutActivity2).performClick();
        Activity map = AppDriver.follow(main, 10000);
        ListView list = map.findViewById(R.id.lvActivity);
        AppDriver.waitFor("the activity list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        AppDriver.idleFor(600);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = AppDriver.follow(map, 5000);
        // Also waits for any open dialog to close, so dialog() below returns the one the tap
        // opens.
        AppDriver.waitFor("the sign-up button", 10000, () -> detail.findViewById(R.id.layoutSignUpNow).isShown() && AppDriver.dialog() == null);
        detail.findViewById(R.id.layoutSignUpNow).performClick();
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        // After the confirmation, a second dialog offers the volunteer application.
        assertTrue(AppDriver.screen(detail).contains(detail.getString(R.string.apply_to_volunteer)));
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        // The intent is only read, not launched, so the application screen is never built.
        assertEquals(UserVolunteerApply.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // No sign-up row is added; the table still holds only its one seed record.
        assertEquals(1, server.table("ActivityUser").size());
    }
}
