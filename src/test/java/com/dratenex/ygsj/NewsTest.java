/*
 * Opens a news item from the home list and shares it, and opens the questionnaire as a logged-in
 * user, checking the URLs the web views load and the extras the started screens receive.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news item from the home page and the questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    @Test
    public void readANewsItemAndShareIt() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView news = main.findViewById(R.id.lvRecommendNews);
        // The home list must hold all three news items before one is tapped.
        AppDriver.waitFor("the news", 10000, () -> news.getAdapter() != null && news.getAdapter().getCount() == 3);
        AppDriver.idleFor(600);
        // The row view is built from the adapter, so the item is tapped even if it is not laid out
        // yet.
        news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
        Activity detail = AppDriver.follow(main, 5000);
        assertEquals(NewsInfoDetail.class, detail.getClass());
        // The detail loads the news page for the item's ID, n1.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl().endsWith("infoid=n1"));
        // The share text depends on the news info, so the wait ends only when no dialog is
        // showing.
        AppDriver.waitFor("the news info", 10000, () -> AppDriver.dialog() == null);
        detail.findViewById(R.id.layoutShare).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareTaker.class.getName(), share.getComponent().getClassName());
        assertEquals("《志愿服务条例》要点解读", share.getStringExtra("ShareTitle"));
        assertTrue(share.getStringExtra("ShareDescription").startsWith("志愿服务应当遵循"));
    }

    @Test
    public void aVolunteerOpensTheQuestionnaire() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View button = main.findViewById(R.id.btnQuestionnaire);
        // The wait ends when the button becomes visible for u1.
        AppDriver.waitFor("the questionnaire button", 10000, () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Activity q = AppDriver.follow(main, 5000);
        assertEquals(Questionnaire.class, q.getClass());
        String url = shadowOf((WebView) q.findViewById(R.id.mWebView)).getLastLoadedUrl();
        // The questionnaire page takes the user ID as its only query parameter.
        assertTrue(url, url.endsWith("/Questionnaire/Questionnaire?userid=u1"));
    }
}
