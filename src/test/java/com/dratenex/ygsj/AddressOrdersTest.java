/*
 * Robolectric tests for the user tab's address book and order screens, driven through AppDriver
 * and list helpers shared from GoodsTest against the StubServer. Each test logs in u1, opens the
 * fourth tab, and walks from screen to screen by following the activity each tap starts. It then
 * checks the server's tables. Those records are the same maps the server updates, so a map read
 * early still shows later writes.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalix.xlhratingbar.XLHRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.dratenex.ygsj.GoodsTest.close;
import static com.dratenex.ygsj.GoodsTest.open;
import static com.dratenex.ygsj.GoodsTest.prompt;
import static com.dratenex.ygsj.GoodsTest.row;
import static com.dratenex.ygsj.GoodsTest.tapItem;
import static com.dratenex.ygsj.GoodsTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses and my orders. */
@RunWith(RobolectricTestRunner.class)
public class AddressOrdersTest {
    /**
     * Reset to its seed records before each test. Tests read its tables directly, and sometimes
     * edit them.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Main's user tab, logged in as u1. */
    private static Main userTab() {
        // Stores u1 as the logged-in user, with the agreement given, before Main is built so the
        // tab opens as that user.
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        // Gives the tab switch time to run on the main looper before the caller looks up views in
        // it.
        AppDriver.idleFor(200);
        return main;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anAddressIsEditedFromSettingsRefusingAShortPostcodeThenDeleted() {
        Main main = userTab();
        main.findViewById(R.id.imgSetting).performClick();
        Activity setting = AppDriver.follow(main, 10000);
        setting.findViewById(R.id.layoutAddress).performClick();
        Activity list = AppDriver.follow(setting, 10000);
        AdapterView<?> addresses = list.findViewById(R.id.lvAddress);
        waitCount(addresses, 1);
        tapItem(addresses, "和平里东街15号");
        Activity edit = open(list);
        // The edit screen opens prefilled from the single seeded address.
        assertEquals("北京-北京", text(edit, R.id.tvRegion));
        assertEquals("李明", text(edit, R.id.etUserName));
        ((EditText) edit.findViewById(R.id.etPostCode)).setText("10001");
        edit.findViewById(R.id.btnSaveAddress).performClick();
        prompt("邮政编码应为6位数字");
        ((EditText) edit.findViewById(R.id.etPostCode)).setText("100011");
        ((EditText) edit.findViewById(R.id.etAddress)).setText("东城区和平里东街16号");
        // Spaces the second save tap more than a second from the first, since the app keeps the
        // global double-tap guard that AppDriver.server resets.
        AppDriver.idleFor(1100);
        edit.findViewById(R.id.btnSaveAddress).performClick();
        close(edit);
        AppDriver.waitFor("the edited address", 10000, () -> GoodsTest.rows(addresses).contains("和平里东街16号"));
        // The saved record keeps region id 1001, because only the postcode and street were
        // changed.
        Map<String, Object> saved = server.table("Address").get(0);
        assertEquals("100011", saved.get("PostCode"));
        assertEquals(1001, ((Number) saved.get("CityRegionID")).intValue());

        tapItem(addresses, "和平里东街16号");
        Activity again = open(list);
        // Deleting closes the edit screen and must empty both the list and the Address table.
        again.findViewById(R.id.btnDeleteAddress).performClick();
        close(again);
        waitCount(addresses, 0);
        assertTrue(server.table("Address").isEmpty());
    }

    @Test
    public void aShippedOrderIsEndedAndReviewedAndAVirtualOrderShowsItsCode() {
        Main main = userTab();
        main.findViewById(R.id.layoutMyGoods).performClick();
        Activity orders = AppDriver.follow(main, 10000);
        AdapterView<?> list = orders.findViewById(R.id.lvGoodsOrder);
        // u1 has four seeded orders; rows are then found by their order numbers.
        waitCount(list, 4);
        View shipped = row(list, "SO20261212101500003");
        assertTrue(AppDriver.texts(shipped).contains("已发货"));
        // A shipped order's row must offer the end-order action.
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.tvEndOrder).getVisibility());
        assertTrue(AppDriver.texts(row(list, "SO20261208190000002")).contains("已下单"));

        shipped.findViewById(R.id.tvOrderDetail).performClick();
        Activity detail = AppDriver.follow(orders, 10000);
        assertEquals("已发货", text(detail, R.id.tvOrderState));
        detail.findViewById(R.id.tvEndOrder).performClick();
        Activity end = AppDriver.follow(detail, 10000);
        end.findViewById(R.id.btnEndOrder).performClick();
        Activity reply = AppDriver.follow(end, 10000);
        assertEquals(UserOrderGoodsReply.class, reply.getClass());
        // The first Order record is o3, and as the live map it already shows the IsEnd set by
        // ending the order.
        Map<String, Object> o3 = server.table("Order").get(0);
        assertEquals(1, o3.get("IsEnd"));
        AdapterView<?> goods = reply.findViewById(R.id.lvOrderGoods);
        // Counts the child views laid out, one per goods line of the order.
        AppDriver.waitFor("the goods to review", 10000, () -> goods.getChildCount() == 1);
        View line = goods.getChildAt(0);
        ((XLHRatingBar) line.findViewById(R.id.rbPraiseStar)).getChildAt(3).performClick();
        ((EditText) line.findViewById(R.id.etReplyContent)).setText("布袋结实耐用");
        reply.findViewById(R.id.btnSubmitReply).performClick();
        // The review screen finishing marks the submit as done.
        AppDriver.waitFor("the review", 10000, () -> reply.isFinishing());
        Map<String, Object> reviewed = server.table("OrderGoods").get(0);
        assertEquals(4, reviewed.get("Praise"));
        assertEquals("布袋结实耐用", reviewed.get("ReplyContent"));
        // With its only goods line reviewed, o3 itself must be marked IsReply 1.
        assertEquals(1, o3.get("IsReply"));

        // Spaces the next tap from the last one, for the double-tap guard.
        AppDriver.idleFor(1100);
        row(list, "SO20261208190000002").findViewById(R.id.tvOrderDetail).performClick();
        Activity virtual = AppDriver.follow(orders, 10000);
        // Tapping the virtual goods line opens its list of cards.
        tapItem(virtual.findViewById(R.id.lvOrderGoods), "电影兑换券");
        Activity codes = AppDriver.follow(virtual, 10000);
        AdapterView<?> cards = codes.findViewById(R.id.lvGoodsVirtual);
        waitCount(cards, 1);
        row(cards, "YGSJ8K2M").findViewById(R.id.btnShowQRCode).performClick();
        Activity code = AppDriver.follow(codes, 10000);
        // The code text appears after loading, with the 兑换码： label in front of it.
        AppDriver.waitFor("the card code", 10000, () -> text(code, R.id.tvCardCode).equals("兑换码：YGSJ8K2M"));
        // The QR image must carry the same card code, as read back by JobCheckTest.code.
        AppDriver.waitFor("the card's QR code", 10000, () -> "YGSJ8K2M".equals(JobCheckTest.code(code.findViewById(R.id.imgQRCodeImage))));
        code.findViewById(R.id.btnBack).performClick();
    }

    @Test
    public void anOrderWithOneGoodsReviewedTakesTheReviewOfTheOther() {
        // o1's only goods line in the seed. The reference is kept so the later asserts see the
        // server's writes to it.
        Map<String, Object> rice = server.table("OrderGoods").get(2); // o1's one line, not reviewed
        // A copy, changed into a second and already reviewed line of the same order.
        Map<String, Object> flask = new HashMap<String, Object>(rice);
        flask.put("GoodsID", "g2");
        flask.put("GoodsName", "公益保温杯");
        flask.put("IsReply", 1);
        flask.put("Praise", 5);
        flask.put("ReplyContent", "保温效果很好");
        server.table("OrderGoods").add(flask); // o1's second line, reviewed, listed after its rice
        Main main = userTab();
        main.findViewById(R.id.layoutMyGoods).performClick();
        Activity orders = AppDriver.follow(main, 10000);
        AdapterView<?> list = orders.findViewById(R.id.lvGoodsOrder);
        waitCount(list, 4);
        // o1's review action opens the reply screen, which lists both lines.
        row(list, "SO20261203152000001").findViewById(R.id.tvOrderGoodsReply).performClick();
        Activity reply = AppDriver.follow(orders, 10000);
        AdapterView<?> goods = reply.findViewById(R.id.lvOrderGoods);
        AppDriver.waitFor("the goods to review", 10000, () -> goods.getChildCount() == 2);
        // The already reviewed line shows its stored comment.
        assertTrue(AppDriver.texts(goods.getChildAt(1)).contains("保温效果很好"));
        // Submit stays visible because one line still awaits review.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.btnSubmitReply).getVisibility());
        View line = goods.getChildAt(0);
        ((XLHRatingBar) line.findViewById(R.id.rbPraiseStar)).getChildAt(4).performClick();
        ((EditText) line.findViewById(R.id.etReplyContent)).setText("米粒饱满");
        reply.findViewById(R.id.btnSubmitReply).performClick();
        AppDriver.waitFor("the review", 10000, () -> reply.isFinishing());
        assertEquals(5, rice.get("Praise"));
        assertEquals("米粒饱满", rice.get("ReplyContent"));
        // Order row 2 is o1; once both of its lines are reviewed, it must be marked IsReply 1.
        assertEquals(1, server.table("Order").get(2).get("IsReply"));
    }

    @Test
    public void aPaidTicketOrderOpensItsTicketPage() {
        Main main = userTab();
        main.findViewById(R.id.layoutMyGoods).performClick();
        Activity orders = AppDriver.follow(main, 10000);
        AdapterView<?> list = orders.findViewById(R.id.lvGoodsOrder);
        waitCount(list, 4);
        View ticket = row(list, "SO20261128093000004");
        // The ticket order is paid but not yet shipped.
        assertTrue(AppDriver.texts(ticket).contains("待发货"));
        ticket.findViewById(R.id.tvOrderDetail).performClick();
        Activity detail = AppDriver.follow(orders, 10000);
        assertEquals("待发货", text(detail, R.id.tvOrderState));
        // Ticket orders hide both the delivery address and the bottom action bar.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutAddressInfo).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_bottombar).getVisibility());
        tapItem(detail.findViewById(R.id.lvOrderGoods), "故宫博物院门票");
        Activity page = AppDriver.follow(detail, 10000);
        assertEquals(UserOrderGoodsTicketingDetail.class, page.getClass());
        // The ticket page must load a server URL built from the user id and the order id.
        assertEquals("http://m.shop.example/User/UserOrderGoodsTicketingDetail?userid=u1&orderid=o4",
                shadowOf((WebView) page.findViewById(R.id.wvTicketingDetail)).getLastLoadedUrl());
    }
}
