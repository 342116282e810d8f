/*
 * Follows gifts from an organisation's detail and from a job's volunteer list up to the payment
 * screen, and then checks the user's gift records. Navigation relies on AppDriver.follow and
 * waitFor. tap and pickGift wrap row and cell clicks that are preceded by a 600 ms pause, and
 * pickGift also asserts four gifts and that GiftOrderPay opens. Orders are checked from row 0 of
 * the server's GiftOrder table, so each test expects its own order first. IsPay stays 0 because
 * the WeChat button only brings up a prompt with the order_pay_no_weixin text.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A gift to an organisation or a volunteer up to the (unpaid) WeChat payment; my gift records. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Opens row 'at' of a list as a tap does. */
    private static void tap(ListView list, int at) {
        // The row view is built by the adapter, and the adapter's item id is passed so that an
        // item listener reading the id gets the real value.
        AppDriver.idleFor(600);
        View row = list.getAdapter().getView(at, null, list);
        list.performItemClick(row, at, list.getAdapter().getItemId(at));
    }

    /** On GiftSender: picks the gift in cell 'at' and returns the payment page it opens. */
    private static Activity pickGift(Activity sender, int at) {
        ViewPager pager = sender.findViewById(R.id.pagerGift);
        // The grid sits inside the pager and can be found only once the gift page has been built.
        AppDriver.waitFor("the gifts", 10000, () -> pager.findViewById(R.id.gvGift) != null);
        GridView grid = pager.findViewById(R.id.gvGift);
        // Each pickGift caller therefore has to pass a cell index from 0 to 3.
        assertEquals(4, grid.getAdapter().getCount());
        AppDriver.idleFor(600);
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, 0);
        Activity pay = AppDriver.follow(sender, 10000);
        assertEquals(GiftOrderPay.class, pay.getClass());
        return pay;
    }

    @Test
    public void giftToAnOrganisationReachesWeChatPayAndStaysUnpaid() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.layoutCommonwealCompany).performClick();
        Activity company = AppDriver.follow(main, 10000);
        ListView list = company.findViewById(R.id.lvCompany);
        AppDriver.waitFor("the organisation list", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is organisation c1, as the CompanyID extra on the detail then confirms.
        tap(list, 0);
        Activity detail = AppDriver.follow(company, 5000);
        assertEquals("c1", detail.getIntent().getStringExtra("CompanyID"));
        detail.findViewById(R.id.layoutGiveGift).performClick();
        Activity sender = AppDriver.follow(detail, 5000);
        assertEquals(GiftSender.class, sender.getClass());
        // The protocol screen is opened and left open, and the sender screen keeps being used for
        // the next clicks.
        sender.findViewById(R.id.btnGiftProtocol).performClick();
        assertEquals(GiftProtocol.class, AppDriver.follow(sender, 5000).getClass());

        // Cell 2 yields the gift named below. ToType 1 goes with ToCompanyID here, while the
        // volunteer test expects ToType 2 together with ToUserID and ToJobID.
        Activity pay = pickGift(sender, 2);
        Map<String, Object> order = server.table("GiftOrder").get(0);
        assertEquals("爱心", order.get("GiftName"));
        assertEquals(1, order.get("ToType"));
        assertEquals("c1", order.get("ToCompanyID"));
        String screen = AppDriver.screen(pay);
        // The payment page must show the server's order code and the amount 5.00. The screen text
        // doubles as the failure message.
        assertTrue(screen, screen.contains((String) order.get("OrderCode")) && screen.contains("5.00"));

        pay.findViewById(R.id.btnPayWeixin).performClick();
        // The button must raise a dialog, and the screen must then contain the not-available
        // string while the order stays unpaid.
        AppDriver.waitFor("the payment prompt", 5000, () -> AppDriver.dialog() != null);
        assertTrue(AppDriver.screen(pay).contains(pay.getString(R.string.order_pay_no_weixin)));
        assertEquals(0, order.get("IsPay"));
    }

    @Test
    public void giftToAVolunteerOfAJob() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView jobs = main.findViewById(R.id.lvCommonwealJobRecommend);
        AppDriver.waitFor("the recommended jobs", 10000, () -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0);
        int at = 0;
        while (!AppDriver.texts(jobs.getAdapter().getView(at, null, jobs)).contains("敬老院陪伴服务")) at++;
        tap(jobs, at);
        Activity job = AppDriver.follow(main, 5000);
        assertEquals(CommonwealJobDetail.class, job.getClass());
        // Pauses 1000 ms before the gift entry on the job detail is clicked.
        AppDriver.idleFor(1000);
        job.findViewById(R.id.layoutGiveGift).performClick();
        Activity taker = AppDriver.follow(job, 5000);
        assertEquals(GiftTaker.class, taker.getClass());
        taker.findViewById(R.id.btnGiftToVolunteer).performClick();
        Activity users = AppDriver.follow(taker, 5000);
        assertEquals(CommonwealJobUser.class, users.getClass());
        ListView lv = users.findViewById(R.id.lvSignUpUser);
        // The adapter's count includes header and footer views, so both are subtracted to find the
        // two volunteers, and the scan starts after the headers.
        int h = lv.getHeaderViewsCount();
        AppDriver.waitFor("the volunteers", 10000, () -> lv.getAdapter().getCount() - h - lv.getFooterViewsCount() == 2);
        View row = null;
        // The loop stops on the row holding the name. If neither row holds it, row is left at the
        // second volunteer.
        for (int i = h; i < h + 2; i++) if (AppDriver.texts(row = lv.getAdapter().getView(i, null, lv)).contains("小芳")) break;
        row.findViewById(R.id.btnSendGift).performClick();
        Activity sender = AppDriver.follow(users, 5000);

        // Cell 0 is chosen for the volunteer, and the order must point at user u2 and job j1.
        pickGift(sender, 0);
        Map<String, Object> order = server.table("GiftOrder").get(0);
        assertEquals(2, order.get("ToType"));
        assertEquals("u2", order.get("ToUserID"));
        assertEquals("j1", order.get("ToJobID"));
        assertEquals(0, order.get("IsPay"));
    }

    @Test
    public void myGiftRecordsShowReceivedAndSentGifts() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        AppDriver.idleFor(200);
        main.findViewById(R.id.layoutMyGift).performClick();
        Activity gifts = AppDriver.follow(main, 10000);
        assertEquals(UserGiftOrder.class, gifts.getClass());
        ListView sent = gifts.findViewById(R.id.lvGiftSend);
        // One sent record is expected. The screen must show both summaries in count-and-amount
        // form, for 5.00 and 10.00.
        AppDriver.waitFor("the gift records", 10000, () -> sent.getAdapter() != null && sent.getAdapter().getCount() == 1);
        String screen = AppDriver.screen(gifts);
        assertTrue(screen, screen.contains("1(5.00V币)") && screen.contains("1(10.00V币)"));
        ListView got = gifts.findViewById(R.id.lvGiftGet);
        // The first received record shows its amount with a plus sign.
        assertTrue(AppDriver.texts(got.getAdapter().getView(0, null, got)).contains("+ 5"));

        // Tab 1 is clicked before row 0 of the sent list is opened.
        gifts.findViewById(R.id.layoutTab1).performClick();
        tap(sent, 0);
        Activity detail = AppDriver.follow(gifts, 5000);
        assertEquals(UserGiftOrderDetail.class, detail.getClass());
        AppDriver.waitFor("the gift order", 10000, () -> AppDriver.screen(detail).contains("阳光公益服务中心"));
        String d = AppDriver.screen(detail);
        // The loaded detail must show the recipient kind, the order code and the gift name.
        assertTrue(d, d.contains("送给机构") && d.contains("GO20261211093000002") && d.contains("奖杯"));
    }
}
