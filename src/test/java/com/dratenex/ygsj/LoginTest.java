/*
 * Drives the SMS-code login through real screens against the stub server. A logged-out Main's
 * fourth tab starts UserLogin for a result, and the test types a number and the code the stub
 * server recorded for it. It then checks the stored login, the result handed back to Main and the
 * job-type welcome that the login screen starts next. Each test builds its own Main, and results
 * move between screens only through receiveResult, because Robolectric records started activities
 * rather than running them.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with an SMS code from a login-gated tab; the first-login job-type welcome. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Stub back end for the app; the tests read its tables and the SMS codes it recorded to check
     * what the screens sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** The logged-out user-centre tab opens the login screen for a result. */
    private Intent openLogin(Main main) {
        main.findViewById(R.id.id_indicator_four).performClick();
        // The tab starts the login for a result, so the intent comes from Robolectric's for-result
        // queue; the same intent is needed later to deliver the result back to Main.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private String requestCode(UserLogin login, String mobile) {
        ((EditText) login.findViewById(R.id.etMobilePhone)).setText(mobile);
        login.findViewById(R.id.btnGetVerificationCode).performClick();
        // The code exists only once the app's request has reached the stub server, so lastSmsCode
        // for this number is polled rather than read at once.
        AppDriver.waitFor("the SMS code", 10000, () -> server.lastSmsCode(mobile) != null);
        return server.lastSmsCode(mobile);
    }

    private static void tapRow(GridView grid, int position) {
        AppDriver.idleFor(1100);
        // getChildAt only returns laid-out children, so the grid must hold more than position
        // children before the row at position can be tapped.
        AppDriver.waitFor("the grid rows", 5000, () -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void aNewUserLogsInWithTheCodeAndPicksJobTypes() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent toLogin = openLogin(main);
        UserLogin login = (UserLogin) AppDriver.launch(toLogin);
        String mobile = "13912345678";
        String code = requestCode(login, mobile);
        Button btnCode = login.findViewById(R.id.btnGetVerificationCode);
        // Once a code is requested, the button shows a countdown ending in 秒 and must not be
        // tappable.
        AppDriver.waitFor("the countdown", 3000, () -> btnCode.getText().toString().endsWith("秒"));
        assertFalse(btnCode.isClickable());

        ((EditText) login.findViewById(R.id.etVerificationCode)).setText(code);
        // Ticking imgSelected accepts the agreement; without it the login is refused with a toast,
        // as aWrongCodeIsRefused shows.
        login.findViewById(R.id.imgSelected).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.waitFor("the login", 10000, login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Map<String, Object> user = server.table("User").stream()
                .filter(u -> mobile.equals(u.get("MobilePhone"))).findFirst().get();
        // The user ID in the login stored in preferences must be the ID of the User row the stub
        // server holds for this number.
        assertEquals(user.get("UserID"), new SharedPreferencesUtil(main).getLoginUser().getUserID());

        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        TextView tvShowName = main.findViewById(R.id.tvShowName);
        AppDriver.waitFor("the user centre", 10000, () -> mobile.contentEquals(tvShowName.getText()));

        // The welcome is started by the login screen, not by Main, so it is followed from login.
        Activity welcome = AppDriver.follow(login, 5000);
        assertEquals(UserCommonwealJobTypeWelcome.class, welcome.getClass());
        GridView mains = welcome.findViewById(R.id.gvTypeMain);
        AppDriver.waitFor("the main job types", 10000, () -> mains.getAdapter() != null);
        assertEquals(4, mains.getAdapter().getCount());
        tapRow(mains, 0);
        welcome.findViewById(R.id.btnNext).performClick();
        // The view with ID 1 is looked up only after btnNext; tapping row 0 of the main types and
        // then row 1 of this grid must store JobTypeIDs as "12".
        tapRow((GridView) welcome.findViewById(1), 1);
        welcome.findViewById(R.id.btnDone).performClick();
        AppDriver.waitFor("the saved job types", 10000, welcome::isFinishing);
        assertEquals("12", user.get("JobTypeIDs"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UserLogin login = (UserLogin) AppDriver.launch(openLogin(main));
        String code = requestCode(login, "13800000001");
        ((EditText) login.findViewById(R.id.etVerificationCode)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.idleFor(100);
        // The agreement is not ticked yet, so the first tap is refused with the agreement toast.
        assertEquals("请先同意义工时间服务协议和隐私保护", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.imgSelected).performClick();
        AppDriver.idleFor(1100);
        login.findViewById(R.id.btnLogin).performClick();
        String refused = login.getString(R.string.loginfail);
        AppDriver.waitFor("the refusal", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(refused));
        assertFalse(login.isFinishing());
        assertNull(new SharedPreferencesUtil(login).getLoginUser());
    }

    @Test
    public void theImTabAsksANonVolunteerToApply() {
        // u3 is logged in beforehand; tapping the second tab shows a dialog offering
        // apply_to_volunteer, and its positive button starts UserVolunteerApply.
        AppDriver.login("u3");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_two).performClick();
        Dialog d = AppDriver.dialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains(main.getString(R.string.apply_to_volunteer)));
        d.findViewById(R.id.btnPositive).performClick();
        assertEquals(UserVolunteerApply.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
