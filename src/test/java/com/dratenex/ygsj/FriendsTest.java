/*
 * Exercises friend search, friend and group requests and the tip-off page, checking screens and
 * rows in the server's Apply, Friend and GroupUser tables. Navigation reuses ChatTest helpers to
 * reach the conversations tab, click rows by text and open a friend's profile. requests() walks
 * from contacts to the request list. The first test sends a request as u1, then logs out of
 * JMessageClient and starts the app again as u4 to agree. The second refuses one request with a
 * reason and agrees to a group request. The third feeds a picked picture back through the web
 * page's file chooser.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Find and add a friend, friend and group requests, report a user. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /**
     * Scans the Apply table linearly by ApplyID and returns null when the id is absent. Callers
     * chain get() onto the result, so a missing id ends in a NullPointerException.
     */
    private Map<String, Object> apply(String applyId) {
        for (Map<String, Object> a : server.table("Apply")) {
            if (applyId.equals(a.get("ApplyID"))) {
                return a;
            }
        }
        return null;
    }

    /** From the conversations tab: contacts, then the requests list. */
    private static UserMessageApply requests(Main main) {
        // The contacts screen is waited on until its request entry exists, because the entry may
        // not be found right after the screen starts.
        ChatTest.conversationsTab(main).findViewById(R.id.layoutContact).performClick();
        IMContact contact = (IMContact) AppDriver.follow(main, 10000);
        AppDriver.waitFor("the contacts", 10000, () -> contact.findViewById(R.id.layoutUserApplyMessage) != null);
        contact.findViewById(R.id.layoutUserApplyMessage).performClick();
        return (UserMessageApply) AppDriver.follow(contact, 10000);
    }

    /**
     * First waits for the text to appear anywhere in the list, then returns the first attached
     * child that holds it. If only an unattached part holds the text, the result is null. Unlike
     * GoodsTest.row, this returns the views the list actually shows.
     */
    private static View row(ListView list, String text) {
        AppDriver.waitFor("a row with " + text, 10000, () -> AppDriver.texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aFoundUserGetsARequestAndAgrees() {
        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        // The menu button on the conversations tab opens the friend search.
        ChatTest.conversationsTab(main).findViewById(R.id.btnMenu).performClick();
        IMFriendSearch search = (IMFriendSearch) AppDriver.follow(main, 10000);
        ((EditText) search.findViewById(R.id.etSearchWords)).setText("阿杰");
        search.findViewById(R.id.btnSearch).performClick();
        ChatTest.clickRow(search.findViewById(R.id.lvUser), "阿杰");
        IMFriendInfo info = (IMFriendInfo) AppDriver.follow(search, 10000);
        AppDriver.waitFor("the profile", 10000, () -> AppDriver.texts(info.findViewById(R.id.tvShowName)).contains("阿杰"));
        // Before any request is sent, the profile must hide the delete button.
        assertFalse(info.findViewById(R.id.btnDeleteFriend).isShown());
        info.findViewById(R.id.btnAddFriend).performClick();
        IMFriendAdd add = (IMFriendAdd) AppDriver.follow(info, 10000);
        ((EditText) add.findViewById(R.id.etAddReason)).setText("我是小明，一起参加活动吧");
        add.findViewById(R.id.btnSubmit).performClick();
        // Success is read from the confirmation text on the same screen.
        AppDriver.waitFor("the request sent", 10000, () -> AppDriver.texts(add.findViewById(R.id.tvSuccess)).contains("好友申请已发送"));

        // the other side, on its own phone
        JMessageClient.logout();
        // Logging out of JMessageClient and logging in as u4 lets a second user start the app
        // afresh within the same test.
        AppDriver.login("u4");
        UserMessageApply list = requests(AppDriver.startApp());
        ListView rows = list.findViewById(R.id.lvMessage);
        // The row holding the reason text is the request just sent, and its agree button is
        // pressed in place.
        row(rows, "我是小明，一起参加活动吧").findViewById(R.id.btnAgree).performClick();
        // row is looked up again on every poll, so the check follows whichever child holds the
        // text at that moment.
        AppDriver.waitFor("the request agreed", 10000,
                () -> AppDriver.texts(row(rows, "我是小明，一起参加活动吧")).contains(list.getString(R.string.agreed)));
        // Agreeing must create a Friend row from u1 to u4.
        assertNotNull(server.table("Friend").stream().filter(f -> "u1".equals(f.get("UserID")) && "u4".equals(f.get("UserIDFriend"))).findAny().orElse(null));
        assertEquals(3, apply("ap1").get("ApplyState")); // u4's own waiting request to u1 is settled too
    }

    @Test
    public void aFriendRequestIsRefusedWithAReasonAndAGroupRequestAgreed() {
        AppDriver.login("u1");
        UserMessageApply list = requests(AppDriver.startApp());
        ListView rows = list.findViewById(R.id.lvMessage);
        // The request row opens its detail, and the detail's refuse button leads to the reason
        // form.
        ChatTest.clickRow(rows, "一起做志愿者吧");
        UserMessageApplyDetail detail = (UserMessageApplyDetail) AppDriver.follow(list, 10000);
        detail.findViewById(R.id.btnRefuse).performClick();
        UserMessageApplyRefuse refuse = (UserMessageApplyRefuse) AppDriver.follow(detail, 10000);
        ((EditText) refuse.findViewById(R.id.etRefuseReason)).setText("暂不添加");
        refuse.findViewById(R.id.btnSubmit).performClick();
        // The refuse screen finishing marks the submission. ap1 must then have ApplyState 4 and
        // the typed reason in IsReason.
        AppDriver.waitFor("the refusal", 10000, refuse::isFinishing);
        assertEquals(4, apply("ap1").get("ApplyState"));
        assertEquals("暂不添加", apply("ap1").get("IsReason"));

        // The group request is agreed from the same list. Integer.valueOf(3).equals keeps the poll
        // from failing while ApplyState is still missing or differs.
        row(rows, "申请加入交流群").findViewById(R.id.btnAgree).performClick();
        AppDriver.waitFor("the group request agreed", 10000, () -> Integer.valueOf(3).equals(apply("ap2").get("ApplyState")));
        // Afterwards exactly one GroupUser row must exist for u4.
        assertEquals(1, server.table("GroupUser").stream().filter(g -> "u4".equals(g.get("UserID"))).count());
    }

    @Test
    public void aFriendIsReportedWithAPicture() {
        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        // Opens the named friend's profile starting from the conversations tab.
        IMFriendInfo info = ChatTest.friendProfile(main, ChatTest.conversationsTab(main), "小芳");
        info.findViewById(R.id.btnTipOff).performClick();
        TipOff tipOff = (TipOff) AppDriver.follow(info, 10000);
        WebView web = tipOff.findViewById(R.id.mWebView);
        // The loaded page URL must carry the logged-in user id and the friend's IM user name as
        // query parameters.
        assertEquals("http://m.app.example/TipOff/TipOffType?userid=u1&imusername=ygsj_u2", shadowOf(web).getLastLoadedUrl());

        // A one-slot array lets the callback lambda store the chosen Uris, since captured locals
        // must be effectively final.
        Uri[][] chosen = new Uri[1][];
        // Calling onShowFileChooser as the WebView would must make the screen start a chooser for
        // a result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult pick = shadowOf(tipOff).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the picture as the data must reach the callback as its first
        // Uri.
        shadowOf(tipOff).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0][0]);
    }
}
