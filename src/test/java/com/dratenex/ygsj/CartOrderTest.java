/*
 * Drives the shop, cart, checkout and payment screens under Robolectric against a stub server, and
 * checks both the on-screen texts and the rows the app writes to the server's Cart, Order and User
 * tables. Each test logs in as u1, moves through the screens with AppDriver and GoodsTest helpers,
 * and polls with waitFor until the screen or the server catches up. confirmCart is the shared path
 * from the cart icon to a priced order confirmation. order() treats the ids o1, o2 and o3 as
 * orders already present, so any other id is the order the test created.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.CalendarPickerAdapter;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import stubserver.StubServer;

import static com.dratenex.ygsj.GoodsTest.close;
import static com.dratenex.ygsj.GoodsTest.open;
import static com.dratenex.ygsj.GoodsTest.prompt;
import static com.dratenex.ygsj.GoodsTest.row;
import static com.dratenex.ygsj.GoodsTest.tapItem;
import static com.dratenex.ygsj.GoodsTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shopping cart, checkout and payment, visitors for ticket orders. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
    /**
     * Fetched fresh in setUp. Tests read its tables to check the app's writes, and may edit rows
     * before logging in, as the ticket test does with the first Cart row.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /**
     * Scans the Cart table for u1's row with this goods id. String.valueOf lets GoodsNumber parse
     * whether it is stored as a number or as text. Returns 0 when no row matches, which is how the
     * tests detect a deleted line.
     */
    private int cartNumber(String goodsId) {
        for (Map<String, Object> c : server.table("Cart")) {
            if (c.get("UserID").equals("u1") && c.get("GoodsID").equals(goodsId)) {
                return Integer.parseInt(String.valueOf(c.get("GoodsNumber")));
            }
        }
        return 0;
    }

    /**
     * Waits until AppDriver.dialog() is absent or hidden, so the detail screen's buttons are not
     * tapped while a dialog is still up.
     */
    private static void detailLoaded() {
        AppDriver.waitFor("the goods detail", 10000, () -> AppDriver.dialog() == null || !AppDriver.dialog().isShowing());
    }

    @Test
    public void cartTakesTwoGoodsChangesAQuantityAndChecksOutOneKind() {
        AppDriver.login("u1");
        Main main = GoodsTest.shopTab();
        AdapterView<?> recommended = main.findViewById(R.id.gvGoodsRecommend);
        AppDriver.waitFor("recommended goods", 10000, () -> GoodsTest.rows(recommended).contains("环保帆布袋"));
        tapItem(recommended, "环保帆布袋");
        Activity detail = AppDriver.follow(main, 10000);
        detailLoaded();
        detail.findViewById(R.id.layoutAddShoppingCart).performClick();
        // Polls the server rather than the screen: adding from the detail screen must write a Cart
        // row for g3 with a count of 1.
        AppDriver.waitFor("g3 in the cart", 10000, () -> cartNumber("g3") == 1);

        main.findViewById(R.id.btnGoodsAll).performClick();
        Activity all = AppDriver.follow(main, 10000);
        AdapterView<?> goods = all.findViewById(R.id.gvGoods);
        AppDriver.waitFor("all goods", 10000, () -> GoodsTest.rows(goods).contains("公益笔记本"));
        tapItem(goods, "公益笔记本");
        Activity notebook = AppDriver.follow(all, 10000);
        detailLoaded();
        // Buy-now on the notebook opens the cart screen, not an order. The cart then lists the
        // bag, the notebook and the 五常大米 line that u1 already had.
        notebook.findViewById(R.id.layoutBuyNow).performClick();
        Activity cart = AppDriver.follow(notebook, 10000);
        assertEquals(GoodsShoppingCart.class, cart.getClass());
        AdapterView<?> lines = cart.findViewById(R.id.lvGoods);
        AppDriver.waitFor("three cart lines", 10000, () -> GoodsTest.rows(lines).contains("公益笔记本"));
        // The "去逛逛" text must not appear once the cart has lines.
        assertFalse(AppDriver.screen(cart).contains("去逛逛"));

        row(lines, "环保帆布袋").findViewById(R.id.btnGoodsNumberAdd).performClick();
        // The + button on a cart row changes the server's GoodsNumber, not only the row shown on
        // screen.
        AppDriver.waitFor("two bags", 10000, () -> cartNumber("g3") == 2);
        TextView total = cart.findViewById(R.id.tvTotalPrice);
        AppDriver.waitFor("the new total", 10000, () -> total.getText().toString().equals("￥91.7"));

        cart.findViewById(R.id.layoutPay).performClick();
        // With several kinds of goods in the cart, paying is refused with this prompt and the cart
        // stays open.
        prompt("一次购买一种商品");
        row(lines, "五常大米").findViewById(R.id.btnDeleteGoods).performClick();
        // Deleting asks for confirmation in a dialog, and the positive button confirms it. The
        // wait then checks both the server row and the list.
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        AppDriver.waitFor("g1 removed", 10000, () -> cartNumber("g1") == 0 && !GoodsTest.rows(lines).contains("五常大米"));
        // Lets 1.1 s of app time pass before the next tap. The same pause comes before each later
        // tap that follows another tap on these screens.
        AppDriver.idleFor(1100);
        row(lines, "公益笔记本").findViewById(R.id.btnDeleteGoods).performClick();
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        AppDriver.waitFor("g8 removed", 10000, () -> !GoodsTest.rows(lines).contains("公益笔记本"));
        // Only the two bags remain, so ￥39.8 is 2 × 19.9.
        assertEquals("￥39.8", total.getText().toString());

        AppDriver.idleFor(1100);
        cart.findViewById(R.id.layoutPay).performClick();
        // With one kind left, pay now opens GoodsOrderConfirm, which shows the same ￥39.8 as its
        // goods price.
        Activity confirm = AppDriver.follow(cart, 10000);
        assertEquals(GoodsOrderConfirm.class, confirm.getClass());
        TextView price = confirm.findViewById(R.id.tvGoodsPrice);
        AppDriver.waitFor("the order", 10000, () -> price.getText().toString().equals("￥39.8"));
    }

    /** From the shop tab's cart icon to the order confirmation of what the cart holds. */
    private static Activity confirmCart(Main main) {
        // Switches to the third indicator tab first, so that the cart icon's layout is the one
        // clicked.
        main.findViewById(R.id.id_indicator_three).performClick();
        main.findViewById(R.id.layoutShoppingCart).performClick();
        Activity cart = AppDriver.follow(main, 10000);
        AdapterView<?> lines = cart.findViewById(R.id.lvGoods);
        // Waits for both a cart row and a filled total, so pay is not tapped before the cart has
        // been priced.
        AppDriver.waitFor("the cart", 10000, () -> lines.getAdapter().getCount() > 0
                && !((TextView) cart.findViewById(R.id.tvTotalPrice)).getText().toString().isEmpty());
        AppDriver.idleFor(1100);
        cart.findViewById(R.id.layoutPay).performClick();
        Activity confirm = AppDriver.follow(cart, 10000);
        // Returns only once the payable price is filled in, so callers can assert on prices right
        // away.
        AppDriver.waitFor("the order prices", 10000, () -> !text(confirm, R.id.tvOrderPriceTrue).isEmpty());
        return confirm;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first Order row whose id is not exactly o1, o2 or o3. String.matches compares
     * the whole id, so o10 counts as new. If there is none, it throws an AssertionError that fails
     * the test.
     */
    private Map<String, Object> order() {
        for (Map<String, Object> o : server.table("Order")) {
            if (!o.get("OrderID").toString().matches("o[123]")) {
                return o;
            }
        }
        throw new AssertionError("no new order");
    }

    @Test
    public void checkoutToANewAddressPayingPartlyWithVolunteerValueStaysUnpaidWithMoneyDue() {
        Activity confirm = confirmCart(GoodsTest.startApp("u1"));
        assertEquals("￥39.9", text(confirm, R.id.tvGoodsPrice));
        // The order price is ￥10 above the goods price. Later the wait labelled as the logistics
        // price checks the payable amount.
        assertEquals("￥49.9", text(confirm, R.id.tvOrderPrice));
        String shown = AppDriver.screen(confirm);
        assertTrue(shown, shown.contains("五常大米5kg") && shown.contains("提交订单"));

        // Adding an address goes select → manage → edit → region picker, and each screen is closed
        // again in reverse order.
        confirm.findViewById(R.id.layoutUserAddress).performClick();
        Activity select = open(confirm);
        AdapterView<?> addresses = select.findViewById(R.id.lvAddress);
        waitCount(addresses, 1);
        select.findViewById(R.id.btnManageAddress).performClick();
        Activity manage = open(select);
        manage.findViewById(R.id.btnAdd).performClick();
        Activity edit = open(manage);
        Activity region = open(edit);
        tapItem(region.findViewById(R.id.lvProvince), "广东");
        tapItem(region.findViewById(R.id.lvCity), "深圳");
        close(region);
        // The region text joins the picked province and city with "-".
        assertEquals("广东-深圳", text(edit, R.id.tvRegion));
        ((EditText) edit.findViewById(R.id.etUserName)).setText("王芳");
        ((EditText) edit.findViewById(R.id.etMobilePhone)).setText("13900000002");
        ((EditText) edit.findViewById(R.id.etPostCode)).setText("518000");
        ((EditText) edit.findViewById(R.id.etAddress)).setText("南山区科技园1号");
        edit.findViewById(R.id.btnSaveAddress).performClick();
        close(edit);
        waitCount(manage.findViewById(R.id.lvAddress), 2);
        manage.findViewById(R.id.btnBack).performClick();
        close(manage);
        // Back on the select screen, its list must refresh from 1 address to 2 before the new one
        // can be tapped.
        waitCount(addresses, 2);
        tapItem(addresses, "南山区科技园1号");
        close(select);
        assertEquals("南山区科技园1号", text(confirm, R.id.tvAddress));

        confirm.findViewById(R.id.btnUseVolunteerValue).performClick();
        Activity value = open(confirm);
        AppDriver.waitFor("the V balance", 10000, () -> text(value, R.id.tvUserVolunteerValueLast).equals("300.0"));
        ((EditText) value.findViewById(R.id.etUseVolunteerValue)).setText("10");
        value.findViewById(R.id.btnSure).performClick();
        close(value);
        // Using 10 of the 300.0 volunteer value takes the payable amount from ￥49.9 down to ￥39.9.
        AppDriver.waitFor("the logistics price", 10000, () -> text(confirm, R.id.tvOrderPriceTrue).equals("￥39.9"));

        confirm.findViewById(R.id.layoutPaySure).performClick();
        Activity pay = AppDriver.follow(confirm, 10000);
        assertEquals(GoodsOrderConfirmPay.class, pay.getClass());
        pay.findViewById(R.id.btnPayWeixin).performClick();
        prompt("微信");
        // The order row exists once the pay screen's WeChat button is used, before any payment
        // answer has come back.
        Map<String, Object> o = order();
        // The order's RechargeCode must equal the code the pay screen stored in SharedPreferences.
        assertEquals(o.get("RechargeCode"), new SharedPreferencesUtil(pay).getWXRechargeCode());
        assertEquals(1, o.get("OrderState"));
        assertEquals(0, o.get("IsPay"));
        assertEquals(10, o.get("VolunteerValueUse"));
        assertEquals("深圳", o.get("CityName"));
        assertEquals(39.9, ((Number) o.get("OrderPriceTrue")).doubleValue(), 1e-9);
        // The user's volunteer value is not yet deducted while the order is unpaid.
        assertEquals(300, ((Number) server.table("User").get(0).get("VolunteerValueLast")).intValue());

        // WeChat's answer that the payment went through: the server, with the money still due, keeps the order unpaid
        PayResp paid = new PayResp();
        // An errCode of 0 is the WeChat SDK's success code.
        paid.errCode = 0;
        // Builds the entry activity and hands it the response directly, as the WeChat app would.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        AppDriver.waitFor("the server's answer", 10000, () -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, o.get("IsPay"));
        // Even after a success response, the server still reports the order as unpaid and the
        // balance stays at 300.
        assertEquals(300, ((Number) server.table("User").get(0).get("VolunteerValueLast")).intValue());
    }

    @Test
    public void aZeroPriceOrderWithAFractionalVolunteerValueIsPaidInFullAndListed() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Activity confirm = confirmCart(main);
        assertEquals("￥49.9", text(confirm, R.id.tvOrderPrice));
        confirm.findViewById(R.id.btnUseVolunteerValue).performClick();
        Activity value = open(confirm);
        AppDriver.waitFor("the V balance", 10000, () -> text(value, R.id.tvUserVolunteerValueLast).equals("300.0"));
        ((EditText) value.findViewById(R.id.etUseVolunteerValue)).setText("8.5");
        value.findViewById(R.id.btnSure).performClick();
        close(value);
        // 49.9 − 8.5 = 41.4: the volunteer value may be fractional.
        assertEquals("￥41.4", text(confirm, R.id.tvOrderPriceTrue));
        confirm.findViewById(R.id.btnUseMoney).performClick();
        Activity money = open(confirm);
        AppDriver.waitFor("the wallet balance", 10000, () -> text(money, R.id.tvUserMoneyLast).startsWith("520"));
        ((EditText) money.findViewById(R.id.etUseMoney)).setText("41.4");
        money.findViewById(R.id.btnSure).performClick();
        close(money);
        // Paying the remaining 41.4 from the wallet leaves ￥0.0 to pay.
        assertEquals("￥0.0", text(confirm, R.id.tvOrderPriceTrue));

        confirm.findViewById(R.id.layoutPaySure).performClick();
        // With nothing left to pay, submitting skips the pay screen and opens GoodsOrderPaySuccess
        // directly.
        Activity success = AppDriver.follow(confirm, 10000);
        assertEquals(GoodsOrderPaySuccess.class, success.getClass());
        Map<String, Object> o = order();
        assertEquals(1, o.get("IsPay"));
        assertEquals(2, o.get("OrderState"));
        assertEquals(8.5, ((Number) o.get("VolunteerValueUse")).doubleValue(), 1e-9);
        Map<String, Object> u1 = server.table("User").get(0);
        // 300 − 8.5 = 291.5: a paid order deducts the volunteer value it used.
        assertEquals(291.5, ((Number) u1.get("VolunteerValueLast")).doubleValue(), 1e-9);
        // 520 − 41.4 = 478.6 is left in the wallet.
        assertEquals(478.6, Double.parseDouble(String.valueOf(u1.get("MoneyLast"))), 1e-9);

        success.findViewById(R.id.btnSure).performClick();
        Activity orders = AppDriver.follow(success, 10000);
        AdapterView<?> list = orders.findViewById(R.id.lvGoodsOrder);
        waitCount(list, 5);
        // The new order's row is found by its OrderCode and must show the "待发货" state.
        assertTrue(AppDriver.texts(row(list, o.get("OrderCode").toString())).contains("待发货"));
    }

    @Test
    public void aTicketOrderNeedsAsManyVisitorsAsTickets() {
        // Turns u1's first cart line into goods g4 before logging in, so that the cart holds a
        // ticket.
        server.table("Cart").get(0).put("GoodsID", "g4");
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Activity confirm = confirmCart(main);
        assertEquals("李明", text(confirm, R.id.tvCredential1));
        confirm.findViewById(R.id.btnGoodsNumberAdd).performClick();
        AppDriver.waitFor("two tickets", 10000, () -> text(confirm, R.id.tvGoodsNumber).equals("2"));
        // Two tickets are priced at ￥120.0.
        AppDriver.waitFor("the new price", 10000, () -> text(confirm, R.id.tvOrderPriceTrue).equals("￥120.0"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        confirm.findViewById(R.id.layoutSelectDateMore).performClick();
        Activity calendar = open(confirm);
        // If five days ahead falls in the next month, the calendar moves forward a month first.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.findViewById(R.id.btnNextMonth).performClick();
        }
        AdapterView<?> days = calendar.findViewById(R.id.gvCalender);
        CalendarPickerAdapter month = (CalendarPickerAdapter) days.getAdapter();
        int cell;
        // Steps through the cells until the adapter's value for a cell is the day of the month
        // followed by ".1". For example, day 7 is matched by "7.1".
        for (cell = 0; !month.getDateByClickItem(cell).equals(day.get(Calendar.DATE) + ".1"); cell++) { }
        AppDriver.idleFor(1100);
        days.performItemClick(month.getView(cell, null, days), cell, 0);
        close(calendar);
        // Kept in yyyy-MM-dd form to compare with the order's OccDate, while the screen shows
        // MM-dd.
        String occDate = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(new SimpleDateFormat("MM-dd").format(day.getTime()), text(confirm, R.id.tvSelectDate3));
        confirm.findViewById(R.id.layoutPaySure).performClick();
        // Two tickets with only one visitor picked: submitting is refused with this toast.
        AppDriver.waitFor("the visitor check", 10000, () -> "游客信息与购买数量不符，请重新填写".equals(ShadowToast.getTextOfLatestToast()));

        confirm.findViewById(R.id.layoutSelectCredentialMore).performClick();
        Activity select = open(confirm);
        AdapterView<?> visitors = select.findViewById(R.id.lvCredential);
        waitCount(visitors, 1);
        select.findViewById(R.id.btnManageCredential).performClick();
        Activity manage = open(select);
        manage.findViewById(R.id.btnAdd).performClick();
        Activity edit = open(manage);
        ((EditText) edit.findViewById(R.id.etUserName)).setText("王芳");
        ((EditText) edit.findViewById(R.id.etIdentityCard)).setText("44030519900101002X");
        ((EditText) edit.findViewById(R.id.etMobilePhone)).setText("13900000002");
        edit.findViewById(R.id.btnDone).performClick();
        close(edit);
        waitCount(manage.findViewById(R.id.lvCredential), 2);
        manage.findViewById(R.id.btnBack).performClick();
        close(manage);
        waitCount(visitors, 2);
        tapItem(visitors, "王芳");
        close(select);
        // The new visitor fills the second visitor slot.
        assertEquals("王芳", text(confirm, R.id.tvCredential2));

        AppDriver.idleFor(1100);
        confirm.findViewById(R.id.layoutPaySure).performClick();
        Activity pay = AppDriver.follow(confirm, 10000);
        assertEquals(GoodsOrderConfirmPay.class, pay.getClass());
        Map<String, Object> o = order();
        // CredentialIDs and CredentialUserNames are comma-separated, one entry per ticket, in slot
        // order.
        assertEquals(2, o.get("CredentialIDs").toString().split(",").length);
        assertEquals("王芳", o.get("CredentialUserNames").toString().split(",")[1]);
        assertEquals(occDate, o.get("OccDate"));
    }
}
