/*
 * Checks the volunteer-value page and the money pages reached from the user-centre tab against
 * u1's records on the StubServer. setUp logs u1 in before each test. fromUserCenter, text and rows
 * are static, and WithdrawTest reuses fromUserCenter and text. Each test waits for one total to
 * appear, which marks the page's data as loaded, and then asserts the rest directly.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The volunteer value ledger, the wallet balance, history and red packets, from the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
    }

    /** Opens Main, goes to the user-centre tab and taps one of its rows. */
    static Activity fromUserCenter(int row) {
        // Main is built here after setUp's login, so it opens as u1.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        // The row is clicked only once it can be found after the tab switch.
        AppDriver.waitFor("the user-centre tab", 10000, () -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return AppDriver.follow(main, 10000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a, int id) {
        ListView lv = a.findViewById(id);
        // Gives -1 when no adapter is set yet, so a count assertion tells a list that has not
        // loaded apart from an empty one, which gives 0.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void volunteerValueShowsTotalsAndBothLedgers() {
        Activity a = fromUserCenter(R.id.layoutVounteerValue);
        assertEquals(UserVolunteerValue.class, a.getClass());
        // The three totals agree: 300 left plus 60 used makes the 360 total.
        AppDriver.waitFor("the totals", 10000, () -> text(a, R.id.tvTotalVolunteerValue).equals("360"));
        assertEquals("300", text(a, R.id.tvLastVolunteerValue));
        assertEquals("60", text(a, R.id.tvUseVolunteerValue));
        // Both adapters are filled at load, two earning records and one spending record, even
        // before a tab is chosen.
        assertEquals(2, rows(a, R.id.lvVolunteerValueGet));
        assertEquals(1, rows(a, R.id.lvVolunteerValuePay));

        // layoutTab1 shows the spending list and hides the earning list.
        a.findViewById(R.id.layoutTab1).performClick();
        ListView pay = a.findViewById(R.id.lvVolunteerValuePay);
        // Rows exist as children only once the shown list has been laid out, so the test waits for
        // the single row before reading its text.
        AppDriver.waitFor("the spending list", 5000, () -> pay.getChildCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.lvVolunteerValueGet).getVisibility());
        assertTrue(AppDriver.texts(pay).contains("商城消费 | 2026-12-03 15:20 | - 60"));
    }

    @Test
    public void walletShowsBalanceHistoryAndRedPackets() {
        // The first RedPacketValue row is given to u1 for job w1 and marked as received before any
        // page loads, so the red-packet page finds one packet.
        Map<String, Object> got = server.table("RedPacketValue").get(0);
        got.put("UserID", "u1");
        got.put("WorkID", "w1");
        got.put("IsGet", 1);
        got.put("CreateTime", "2026-11-02 10:00");

        Activity money = fromUserCenter(R.id.layoutUserMoney);
        assertEquals(UserMoney.class, money.getClass());
        AppDriver.waitFor("the balance", 10000, () -> text(money, R.id.tvUserMoneyLast).equals("￥520.00"));

        money.findViewById(R.id.layoutMoneyDetail).performClick();
        Activity detail = AppDriver.follow(money, 10000);
        // 620.00 in total is 520.00 left plus 100.00 used.
        AppDriver.waitFor("the totals", 10000, () -> text(detail, R.id.tvMoneySum).equals("620.00"));
        assertEquals("520.00", text(detail, R.id.tvMoneyLast));
        assertEquals("100.00", text(detail, R.id.tvMoneyUse));
        assertEquals(2, rows(detail, R.id.lvMoneyGet));
        assertEquals(1, rows(detail, R.id.lvMoneyPay));
        assertTrue(AppDriver.texts(detail.findViewById(R.id.lvMoneyGet)).contains("工作补贴 | 2026-11-01 12:05 | + 20.00"));

        money.findViewById(R.id.layoutRedPacket).performClick();
        Activity packets = AppDriver.follow(money, 10000);
        assertEquals(UserRedPacket.class, packets.getClass());
        // The count and the 1.88 sum both come from the single row that was changed at the start
        // of the test.
        AppDriver.waitFor("the red packets", 10000, () -> text(packets, R.id.tvRedPacketCount).equals("1个红包"));
        assertEquals("1.88", text(packets, R.id.tvTotalMoneyValue));
        // The profile name 小明 is shown followed by 收到.
        assertEquals("小明收到", text(packets, R.id.tvUserName));
        assertTrue(AppDriver.texts(packets.findViewById(R.id.lvRedPacketList)).contains("绿色家园"));
    }
}
