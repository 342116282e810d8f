/*
 * Checks the user-centre tab of Main for u1 against the stub server: the profile texts and message
 * counts, logging out, deleting the account, and the fallback to the login name when no nickname
 * is stored. setUp changes the Concern table before Main is built, opens the fourth tab and waits
 * for the name 小明, so each test starts on a loaded user centre.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-centre tab: log out and delete the account from it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private StubServer server;
    private Main main;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
        // Set before Main is built, so the company message count shown is 2.
        server.table("Concern").get(0).put("NewMessageCount", 2);
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        TextView name = main.findViewById(R.id.tvShowName);
        AppDriver.waitFor("the user centre", 10000, () -> "小明".contentEquals(name.getText()));
    }

    private void confirm() {
        // Confirms whichever dialog AppDriver.dialog returns; account deletion needs this twice.
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
    }

    @Test
    public void showsTheUsersNameCodeAndCounts() {
        // Texts are read from tvLogout's parent, the block holding the level, the volunteer code
        // and the company.
        String shown = AppDriver.texts((View) main.findViewById(R.id.tvLogout).getParent());
        assertTrue(shown, shown.contains("二星志愿者") && shown.contains("V110001") && shown.contains("北京阳光科技有限公司"));
        TextView companyCount = main.findViewById(R.id.tvNewCompanyMessageCount);
        AppDriver.waitFor("the message counts", 10000, () -> "2".equals(companyCount.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewCommonMessageDot).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvNewJobConfirmCount)).getText().toString());
        main.findViewById(R.id.layoutUserMoney).performClick();
        assertEquals(UserMoney.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutReturnsToTheLoggedOutTabs() {
        main.findViewById(R.id.tvLogout).performClick();
        confirm();
        // Logging out clears the stored login user and starts UserLogin for a result.
        assertNull(new SharedPreferencesUtil(main).getLoginUser());
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserLogin.class.getName(), toLogin.getComponent().getClassName());
        // Cancelling the login screen returns Main to page 0, which shows the volunteer-apply
        // block of a logged-out user.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        AppDriver.idleFor(500);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutVolunteerApply).getVisibility());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServer() {
        main.findViewById(R.id.tvLogoff).performClick();
        // Two dialogs in a row must be confirmed before the account is deleted.
        confirm();
        confirm();
        AppDriver.waitFor("the account deletion", 10000, () -> new SharedPreferencesUtil(main).getLoginUser() == null);
        // Deletion removes u1's row from the server's User table and again starts UserLogin for a
        // result.
        assertNull(server.table("User").stream().filter(u -> "u1".equals(u.get("UserID"))).findFirst().orElse(null));
        assertEquals(UserLogin.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aProfileWithoutANicknameShowsTheLoginName() {
        Map<String, Object> u1 = server.table("User").stream().filter(u -> "u1".equals(u.get("UserID"))).findFirst().get();
        // Removing the Nickname key rather than blanking it makes a freshly built Main show the
        // login name 13800000001 in its place, while the code and company still show.
        u1.remove("Nickname");
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        again.findViewById(R.id.id_indicator_four).performClick();
        TextView name = again.findViewById(R.id.tvShowName);
        AppDriver.waitFor("the login name", 10000, () -> "13800000001".contentEquals(name.getText()));
        String shown = AppDriver.texts((View) again.findViewById(R.id.tvLogout).getParent());
        assertTrue(shown, shown.contains("V110001") && shown.contains("北京阳光科技有限公司"));
    }
}
