/*
 * Drives the organisation screens as logged-in user u1 under Robolectric and checks both the views
 * and the Concern rows in the server's tables. Each test builds Main and moves from screen to
 * screen with AppDriver.follow. Because lists, markers and labels fill in asynchronously, every
 * read of an adapter, marker or label is preceded by AppDriver.waitFor polling. The first test
 * covers the whole path: type filter, map marker, detail, follow, activities tab, reviews, web
 * content and unfollow. The second reaches the detail through search and expects the followed list
 * to grow from one row to two.
 */
package com.dratenex.ygsj;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Organisations on the map and in the list, detail, reviews, follow; followed organisations and search. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Each test fetches the server so that concerns() can count the Concern rows produced by
        // the app's follow and unfollow requests.
        server = AppDriver.server();
    }

    /**
     * Counts the rows that match both ids. Calling equals on the given literals means a row with a
     * null UserID or CompanyID does not match instead of throwing. A result above 1 would show a
     * duplicated follow.
     */
    private int concerns(String user, String company) {
        return (int) server.table("Concern").stream().filter(r -> user.equals(r.get("UserID")) && company.equals(r.get("CompanyID"))).count();
    }

    @Test
    public void browseOrganisationsFollowAndReadReviews() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.layoutCommonwealCompany).performClick();
        // follow returns the screen that Main started within the time limit, and the class check
        // rejects any other screen.
        Activity company = AppDriver.follow(main, 10000);
        assertEquals(Company.class, company.getClass());
        ListView list = company.findViewById(R.id.lvCompany);
        // The list and the markers both start with two organisations, and each is polled
        // separately because they load independently.
        AppDriver.waitFor("the organisation list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        BaiduMap bmap = ((MapView) company.findViewById(R.id.bmapView)).getMap();
        AppDriver.waitFor("the markers", 10000, () -> bmap.getMarkers().size() == 2);

        company.findViewById(R.id.tvTitle).performClick();
        // Clicking the title opens a popup window rather than an activity, so the type list is
        // looked up through the application's latest popup.
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCompanyCommonwealType);
        AppDriver.waitFor("the organisation types", 10000, () -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
        // Lets 600 ms pass before the item click, the same pause that GiftTest's tap uses before
        // its row clicks.
        AppDriver.idleFor(600);
        // Row 3 of the five types is chosen. The title must then show that type's name, and both
        // the list and the markers must shrink to the single matching organisation.
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 0);
        assertEquals("环境保护", ((TextView) company.findViewById(R.id.tvTitle)).getText().toString());
        AppDriver.waitFor("the filtered organisations", 10000, () -> list.getAdapter().getCount() == 1 && bmap.getMarkers().size() == 1);
        Marker c2 = bmap.getMarkers().get(0);
        // A marker title starts with the organisation id and a comma, which ties the remaining
        // marker to c2.
        assertTrue(c2.getTitle().startsWith("c2,"));
        bmap.performMarkerClick(c2);
        assertTrue(AppDriver.texts(bmap.getInfoWindow().getView()).contains("绿色家园环保协会"));
        // The detail screen is started by clicking the info window's view, not the marker itself.
        bmap.getInfoWindow().getView().performClick();
        Activity detail = AppDriver.follow(company, 5000);
        assertEquals(CompanyDetail.class, detail.getClass());

        TextView concern = detail.findViewById(R.id.tvConcern);
        TextView replies = detail.findViewById(R.id.tvReplyCount);
        // The reply count turning to 2 marks the info as loaded. Only then is the follow label
        // checked for the not-followed text.
        AppDriver.waitFor("the organisation info", 10000, () -> "2".equals(replies.getText().toString()));
        assertEquals(detail.getString(R.string.click_concern), concern.getText().toString());
        concern.performClick();
        // On success the label switches to the cancel text. The server must then hold exactly one
        // Concern row, and the shown follower count must read 1.
        AppDriver.waitFor("the follow", 10000, () -> detail.getString(R.string.cancel_concern).equals(concern.getText().toString()));
        assertEquals(1, concerns("u1", "c2"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvConcernCount)).getText().toString());

        detail.findViewById(R.id.layoutTab3).performClick();
        ListView items = detail.findViewById(R.id.lvCommonweal);
        // Tab 3 lists the organisation's activities. The single expected row is identified by its
        // title text, and the condition is rebuilt on each poll.
        AppDriver.waitFor("the organisation's activities", 10000, () -> items.getAdapter().getCount() == 1
                && AppDriver.texts(items.getAdapter().getView(0, null, items)).contains("冬日暖衣捐赠"));

        detail.findViewById(R.id.layoutReplyCount).performClick();
        Activity reviews = AppDriver.follow(detail, 5000);
        assertEquals(CompanyReply.class, reviews.getClass());
        ListView lvReply = reviews.findViewById(R.id.lvReply);
        AppDriver.waitFor("the reviews", 10000, () -> lvReply.getAdapter() != null && lvReply.getAdapter().getCount() == 2);
        // Row 1 of the two reviews must carry that text, so the order of the reviews is part of
        // the check.
        assertTrue(AppDriver.texts(lvReply.getAdapter().getView(1, null, lvReply)).contains("活动时间有点长"));

        // The clicks go back to the same detail screen. The content screen must load a web URL
        // ending in the companyid parameter for c2.
        detail.findViewById(R.id.tvCompanyName).performClick();
        Activity content = AppDriver.follow(detail, 5000);
        assertEquals(CompanyContent.class, content.getClass());
        assertTrue(shadowOf((android.webkit.WebView) content.findViewById(R.id.wvCompanyContent)).getLastLoadedUrl().endsWith("companyid=c2"));

        // The 1000 ms pause separates this click from the earlier one on the same label. After
        // unfollowing, no Concern row may remain for u1 and c2.
        AppDriver.idleFor(1000);
        concern.performClick();
        AppDriver.waitFor("the unfollow", 10000, () -> detail.getString(R.string.click_concern).equals(concern.getText().toString()));
        assertEquals(0, concerns("u1", "c2"));
    }

    @Test
    public void searchAnOrganisationFollowItAndSeeItFollowed() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Indicator four switches Main to its user tab, and the 200 ms pause comes before the
        // followed-organisations entry is clicked.
        main.findViewById(R.id.id_indicator_four).performClick();
        AppDriver.idleFor(200);
        main.findViewById(R.id.layoutUserConcernCompany).performClick();
        Activity mine = AppDriver.follow(main, 10000);
        ListView followed = mine.findViewById(R.id.lvCompany);
        // u1's data starts with exactly one followed organisation, which is identified by its
        // name.
        AppDriver.waitFor("the followed organisations", 10000, () -> followed.getAdapter() != null && followed.getAdapter().getCount() == 1);
        assertTrue(AppDriver.texts(followed.getAdapter().getView(0, null, followed)).contains("阳光公益服务中心"));

        mine.findViewById(R.id.btnAddCompany).performClick();
        Activity search = AppDriver.follow(mine, 5000);
        assertEquals(CompanySearch.class, search.getClass());
        ((TextView) search.findViewById(R.id.etSearchWords)).setText("环保");
        // The keyword must match exactly one organisation. The 600 ms pause then comes before its
        // row is clicked.
        search.findViewById(R.id.btnSearch).performClick();
        ListView found = search.findViewById(R.id.lvCompany);
        AppDriver.waitFor("the search result", 10000, () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        AppDriver.idleFor(600);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Activity detail = AppDriver.follow(search, 5000);
        // The opened detail carries the organisation id as the CompanyID extra. c2 is the
        // organisation that u1 does not yet follow.
        assertEquals("c2", detail.getIntent().getStringExtra("CompanyID"));
        TextView concern = detail.findViewById(R.id.tvConcern);
        // Waits for both the not-followed label and the absence of any dialog before the follow
        // click.
        AppDriver.waitFor("the organisation info", 10000, () -> detail.getString(R.string.click_concern).equals(concern.getText().toString()) && AppDriver.dialog() == null);
        concern.performClick();
        // Success is judged from the Concern table rather than from the label.
        AppDriver.waitFor("the follow", 10000, () -> concerns("u1", "c2") == 1);

        // After 1100 ms the entry is clicked again on the same Main. The freshly opened list must
        // now hold both followed organisations.
        AppDriver.idleFor(1100);
        main.findViewById(R.id.layoutUserConcernCompany).performClick();
        Activity again = AppDriver.follow(main, 10000);
        ListView now = again.findViewById(R.id.lvCompany);
        AppDriver.waitFor("two followed organisations", 10000, () -> now.getAdapter() != null && now.getAdapter().getCount() == 2);
    }
}
