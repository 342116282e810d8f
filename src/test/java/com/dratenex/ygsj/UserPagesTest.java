/*
 * Drives the user-centre pages of Main through Robolectric and checks what they show against the
 * StubServer's tables; the last test covers the city picker on the home tab. Most tests log a user
 * in, open Main on the fourth tab and wait for the profile name to appear before clicking through
 * to a page. open() clicks a view and returns the screen it starts. webUrl reads the address last
 * loaded into a page's WebView, so web-only pages are checked by URL rather than by rendered text.
 * The city-picker test launches the picker itself from the for-result intent that Main recorded,
 * then feeds the picker's result back into Main.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre's pages against the server's records, and the city picker. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Taken before each test so that assertions can read the rows the app has written to the
        // server's tables.
        server = AppDriver.server();
    }

    /** u1 logged in, Main on the user centre tab, its profile loaded. */
    private Main userCentre() {
        return userCentre("u1", "小明");
    }

    /**
     * Waiting for shownName means the profile request has returned before any row is tapped;
     * callers pass 小明 for u1 and 13800000003 for u3.
     */
    private static Main userCentre(String user, String shownName) {
        AppDriver.login(user);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        TextView name = main.findViewById(R.id.tvShowName);
        AppDriver.waitFor("the user centre", 10000, () -> name.getText().toString().equals(shownName));
        return main;
    }

    /**
     * One click plus the screen it opens, with a 10000 ms limit for that screen to start, so a
     * test reads as a chain of taps.
     */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppDriver.follow(from, 10000);
    }

    /**
     * Robolectric's WebView shadow keeps the last URL given to loadUrl, which is all these pages
     * are checked by.
     */
    private static String webUrl(Activity a, int id) {
        return shadowOf((android.webkit.WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void certificateIsGeneratedShownZoomedAndSaved() {
        Activity cert = open(userCentre(), R.id.layoutCommonwealCertificate);
        // The certificate page loads its web content for the logged-in user, so the address ends
        // with u1's id.
        assertTrue(webUrl(cert, R.id.wvCommonwealCertificate).endsWith("userid=u1"));
        Activity share = open(cert, R.id.btnShare);
        // Copying the link puts the share address on the clipboard; only the first clip item is
        // checked.
        share.findViewById(R.id.btnCopyLink).performClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("UserCommonwealCertificateShare?userid=u1"));
        // Generating opens a list of certificate kinds; tapping the personal one starts the image
        // screen and creates the server row checked below.
        Activity list = open(cert, R.id.btnGenerateCertificate);
        VolunteerApplyTest.clickRow(list.findViewById(R.id.lvCertificate), "个人志愿服务证书");
        Activity image = AppDriver.follow(list, 10000);
        // One Certificate row shows that the generation reached the server; its image name is
        // built from the user id, cert_u1.png.
        AppDriver.waitFor("the certificate", 10000, () -> server.table("Certificate").size() == 1);
        assertEquals("cert_u1.png", server.table("Certificate").get(0).get("CertificateImageName"));
        AppDriver.idleFor(500);
        Activity zoom = open(image, R.id.imgCertificate);
        // 1/1 shows that the zoom screen was handed a single photo, the generated certificate.
        assertEquals("1/1", ((TextView) zoom.findViewById(R.id.tvPhotoIndex)).getText().toString());
        image.findViewById(R.id.btnDownload).performClick();
        // The toast text is the only sign of the save that the test can read.
        AppDriver.waitFor("the saved photo", 10000, () -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void prizesListTheServersRecordsAndOpenTheDetail() {
        Activity prizes = open(userCentre(), R.id.layoutMyPrize);
        ListView lv = prizes.findViewById(R.id.lvPrize);
        // clickRow waits for the row to be laid out, so the count read after it sees the loaded
        // adapter; u1 has exactly one prize.
        VolunteerApplyTest.clickRow(lv, "公益保温杯");
        assertEquals(1, lv.getAdapter().getCount());
        Activity detail = AppDriver.follow(prizes, 10000);
        // The detail page's address carries the id of the tapped prize, p1.
        assertTrue(webUrl(detail, R.id.wvPrizeDetail).endsWith("prizeid=p1"));
    }

    @Test
    public void levelShowsThePointsToTheNextLevel() {
        Activity level = open(userCentre(), R.id.layoutMyLevel);
        TextView tip = level.findViewById(R.id.tvLevelTip);
        // The tip text marks the level data as loaded, so the level name is read only after it
        // appears.
        AppDriver.waitFor("the level", 10000, () -> tip.getText().toString().equals("升级到下一级还需要140V积分"));
        assertEquals("二星志愿者", ((TextView) level.findViewById(R.id.tvLevelName)).getText().toString());
    }

    @Test
    public void aNonVolunteersLevelPageShowsNoLevel() {
        // u3 is not a volunteer, so its page must say so and show neither a star level nor an
        // upgrade tip.
        Activity level = open(userCentre("u3", "13800000003"), R.id.layoutMyLevel);
        TextView code = level.findViewById(R.id.tvVolunteerCode);
        AppDriver.waitFor("the user's level page", 10000, () -> code.getText().toString().equals("尚未注册志愿者"));
        // Texts from the whole window are gathered so that no view anywhere on the page may show a
        // level; the gathered text doubles as the failure message.
        String shown = AppDriver.texts(level.getWindow().getDecorView());
        assertFalse(shown, shown.contains("星志愿者") || shown.contains("升级到下一级"));
    }

    @Test
    public void messagesListTheServersRecords() {
        Activity messages = open(userCentre(), R.id.layoutCommonMessageCount);
        ListView lv = messages.findViewById(R.id.lvMessage);
        AppDriver.waitFor("the messages", 10000, () -> AppDriver.texts(lv).contains("欢迎加入志愿者大家庭"));
        // Loading the list marks the message read on the server, so IsRead of the first Message
        // row is 1 afterwards.
        assertEquals(1, server.table("Message").get(0).get("IsRead"));
    }

    @Test
    public void settingsOpenPartnersContactAndAbout() {
        Activity setting = open(userCentre(), R.id.imgSetting);
        Activity partner = open(setting, R.id.layoutPartner);
        GridView grid = partner.findViewById(R.id.gvPartner);
        // The adapter is set only once the partner data has arrived, so a non-null adapter marks
        // the load; the server holds two partners.
        AppDriver.waitFor("the partners", 10000, () -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Each page is opened from the settings screen in turn, not from the page opened before
        // it.
        assertTrue(webUrl(open(setting, R.id.layoutContactUs), R.id.wvContactUs).endsWith("/Home/ContactUs"));
        Activity about = open(setting, R.id.layoutAboutUs);
        assertTrue(webUrl(about, R.id.wvAboutUs).startsWith("http://m."));
        // The agreement screen is told which text to show through the ProtocolType extra, not
        // through a URL.
        assertEquals("ServiceAgreement", open(about, R.id.btnServiceAgreement).getIntent().getStringExtra("ProtocolType"));
    }

    @Test
    public void aCityPickedOnTheHomeTabIsUsedForItsJobs() {
        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        main.findViewById(R.id.layoutRegion).performClick();
        // Robolectric only records the for-result start, so the picker is launched here from that
        // intent and its result is handed back by hand.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = AppDriver.launch(req.intent);
        ((EditText) picker.findViewById(R.id.etKeyword)).setText("sh");
        VolunteerApplyTest.clickRow(picker.findViewById(R.id.lvCity), "上海");
        // receiveResult runs Main's onActivityResult with the picker's result code and data, which
        // updates the region label.
        shadowOf(main).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", ((TextView) main.findViewById(R.id.tvRegion)).getText().toString());
        // The pick is stored in shared preferences as city id 2001.
        assertEquals("2001", new SharedPreferencesUtil(main).getCityID());
        ListView jobs = main.findViewById(R.id.lvCommonwealJobRecommend);
        // The server has one job for that city, so a count of 1 together with its title shows that
        // the list was reloaded for 上海.
        AppDriver.waitFor("the city's jobs", 10000, () -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 1
                && AppDriver.texts(jobs).contains("助老送餐服务"));
    }
}
