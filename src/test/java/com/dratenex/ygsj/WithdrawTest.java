/*
 * Covers withdrawing to a bank card and adding, editing and deleting cards, starting from u1's
 * wallet on the user-centre tab and checking the StubServer's UserBank, User and ApplyCash tables.
 * forResult launches a screen that was started for a result and keeps the pending request in a
 * field; giveBack hands that screen's result to its opener. Each forResult must therefore be
 * followed by its giveBack before the next forResult overwrites the field. tapRow and submit idle
 * for 1100 ms before acting, so that quick successive taps are not dropped.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.dratenex.ygsj.WalletTest.fromUserCenter;
import static com.dratenex.ygsj.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawing cash and bank cards, from the wallet of the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private StubServer server;
    /**
     * Written by forResult and read by giveBack, so only one request can be pending at a time.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
    }

    /** Starts the screen 'from' opened for a result. */
    private Activity forResult(Activity from) {
        // Polls until the opener has started a screen for a result, storing the request in the
        // field from inside the condition.
        AppDriver.waitFor("a screen opened for a result", 10000, () -> (request = shadowOf(from).getNextStartedActivityForResult()) != null);
        return AppDriver.launch(request.intent);
    }

    /** Hands the result of the finished screen back to 'to'. */
    private void giveBack(Activity to, Activity done) {
        // The result is read only once the screen is finishing, that is, after it has called
        // finish() with its result set.
        AppDriver.waitFor(done.getClass().getSimpleName() + " to finish", 10000, done::isFinishing);
        shadowOf(to).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps a list row as a user does (rows tapped in quick succession are ignored by the app). */
    private static void tapRow(Activity a, int list, int count, int row) {
        ListView lv = a.findViewById(list);
        // Waits for exactly count rows, so that a list still showing another number of rows is not
        // tapped.
        AppDriver.waitFor(count + " rows", 10000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        AppDriver.idleFor(1100);
        // The row view is built from the adapter rather than taken from laid-out children, and the
        // id passed is 0.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
    }

    private static void submit(Activity a, String amount) {
        ((EditText) a.findViewById(R.id.etCashMoney)).setText(amount);
        AppDriver.idleFor(1100);
        a.findViewById(R.id.btnApplyCash).performClick();
    }

    @Test
    public void withdrawPartOfTheBalanceToAChosenCardAndFindItInTheList() {
        // A second card for u1 that is not the default (IsDefault 2); the default card already on
        // the server is the one the form shows first.
        Map<String, Object> card = new HashMap<String, Object>();
        card.put("UserBankID", "b9");
        card.put("UserID", "u1");
        card.put("BankID", 5);
        card.put("BankName", "招商银行");
        card.put("AccountName", "李明");
        card.put("AccountCode", "6225880011223344");
        card.put("IsDefault", 2);
        server.table("UserBank").add(card);

        Activity money = fromUserCenter(R.id.layoutUserMoney);
        money.findViewById(R.id.layoutApplyCash).performClick();
        Activity cash = AppDriver.follow(money, 10000);
        AppDriver.waitFor("the balance", 10000, () -> text(cash, R.id.tvUserMoneyLast).equals("￥520.00"));
        cash.findViewById(R.id.btnApplyCash).performClick();
        Activity apply = AppDriver.follow(cash, 10000);
        AppDriver.waitFor("the default card", 10000, () -> text(apply, R.id.tvBankShowName).equals("李明 (中国工商银行)"));
        // The form shows the balance as a plain double, 520.0, unlike the ￥520.00 on the cash
        // page.
        assertEquals("当前可用余额 520.0元", text(apply, R.id.tvUserMoneyLast));

        apply.findViewById(R.id.layoutApplyCashAccount).performClick();
        Activity select = forResult(apply);
        assertEquals(UserBankSelect.class, select.getClass());
        // Of the two cards, row 1 is the 招商银行 card added above.
        tapRow(select, R.id.lvBank, 2, 1);
        giveBack(apply, select);
        assertEquals("李明 (招商银行)", text(apply, R.id.tvBankShowName));
        assertEquals("6225880011223344", text(apply, R.id.tvApplyCashAccount));

        // An empty amount is refused with a message on the form.
        apply.findViewById(R.id.btnApplyCash).performClick();
        assertEquals("请输入提现金额", text(apply, R.id.tvErrorMsg));
        // 520.01 is one cent over the 520.00 balance, so it is refused and the ApplyCash table
        // keeps its single earlier row.
        submit(apply, "520.01");
        assertEquals("提现金额不能多于当前可用余额", text(apply, R.id.tvErrorMsg));
        assertEquals(1, server.table("ApplyCash").size());

        // 300 is accepted: the balance drops from 520.00 to 220.00, and ApplyCash row 0 carries
        // the chosen card's number.
        submit(apply, "300");
        Activity success = AppDriver.follow(apply, 10000);
        assertEquals(UserApplyCashSuccess.class, success.getClass());
        assertEquals("李明 (招商银行)", text(success, R.id.tvBankShowName));
        assertEquals("6225880011223344", text(success, R.id.tvBankAccountCode));
        assertEquals("300.0 元", text(success, R.id.tvCashMoney));
        assertEquals("220.00", server.table("User").stream().filter(u -> "u1".equals(u.get("UserID"))).findFirst().get().get("MoneyLast"));
        List<Map<String, Object>> applied = server.table("ApplyCash");
        assertEquals("6225880011223344", applied.get(0).get("AccountCode"));

        // The list is opened from the cash page, which is still open beneath the success screen.
        cash.findViewById(R.id.btnApplyCashList).performClick();
        Activity list = AppDriver.follow(cash, 10000);
        // With two withdrawals listed, row 0 is the one just made; tapping it opens its detail.
        tapRow(list, R.id.lvApplyCash, 2, 0);
        assertTrue(AppDriver.texts(list.findViewById(R.id.lvApplyCash)).contains("提现处理中"));
        Activity detail = AppDriver.follow(list, 10000);
        AppDriver.waitFor("the withdrawal", 10000, () -> text(detail, R.id.tvCashState).equals("提现处理中"));
        assertEquals("￥300.00", text(detail, R.id.tvCashMoney));
        assertEquals("招商银行", text(detail, R.id.tvBankName));
    }

    @Test
    public void addEditAndDeleteABankCard() {
        Activity money = fromUserCenter(R.id.layoutUserMoney);
        money.findViewById(R.id.layoutUserBank).performClick();
        Activity bank = AppDriver.follow(money, 10000);
        assertEquals(UserBank.class, bank.getClass());

        bank.findViewById(R.id.btnAdd).performClick();
        Activity add = forResult(bank);
        add.findViewById(R.id.tvBankSelect).performClick();
        Activity banks = forResult(add);
        assertEquals(BankSelect.class, banks.getClass());
        // Row 4 of the six banks is 招商银行, which the server stores as BankID 5.
        tapRow(banks, R.id.lvBank, 6, 4);
        banks.findViewById(R.id.btnSure).performClick();
        giveBack(add, banks);
        assertEquals("招商银行", text(add, R.id.tvBankSelect));
        ((EditText) add.findViewById(R.id.etAccountName)).setText("李明");
        ((EditText) add.findViewById(R.id.etAccountCode)).setText("6225880011223344");
        add.findViewById(R.id.btnSave).performClick();
        giveBack(bank, add);
        List<Map<String, Object>> cards = server.table("UserBank");
        // Saving adds the new card as row 0, beside the card the server already held.
        assertEquals(2, cards.size());
        assertEquals(5, cards.get(0).get("BankID"));

        // Tapping a card opens its edit screen for a result.
        tapRow(bank, R.id.lvBank, 2, 0);
        Activity edit = forResult(bank);
        assertEquals("6225880011223344", text(edit, R.id.etAccountCode));
        ((EditText) edit.findViewById(R.id.etAccountCode)).setText("6225880099887766");
        edit.findViewById(R.id.btnSave).performClick();
        giveBack(bank, edit);
        // cards is the server's own list, so the edit is visible in row 0 without fetching it
        // again.
        assertEquals("6225880099887766", cards.get(0).get("AccountCode"));

        // The list must be reloaded with the edited number before it is tapped again.
        AppDriver.waitFor("the edited card", 10000, () -> AppDriver.texts(bank.findViewById(R.id.lvBank)).contains("6225880099887766"));
        tapRow(bank, R.id.lvBank, 2, 0);
        Activity delete = forResult(bank);
        delete.findViewById(R.id.btnDelete).performClick();
        // Deleting asks for confirmation in a dialog, and its positive button confirms.
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        giveBack(bank, delete);
        // Only the card the server started with, b1, remains.
        assertEquals(1, cards.size());
        assertEquals("b1", cards.get(0).get("UserBankID"));
        AppDriver.waitFor("one card left", 10000, () -> ((ListView) bank.findViewById(R.id.lvBank)).getAdapter().getCount() == 1);
    }
}
