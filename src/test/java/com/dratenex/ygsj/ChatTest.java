package com.dratenex.ygsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dratenex.ygsj.controls.stickylist.StickyListHeadersListView;
import com.dratenex.ygsj.tabhost.ConversationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: a chat opened from the contacts: two texts, a location, a reply seen in the chat and the conversations tab, a forward; a chat opened from a conversation row, its draft. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Opens the conversations tab of a new Main and waits for the IM login. */
    static View conversationsTab(Main main) {
        main.findViewById(R.id.id_indicator_two).performClick();
        View tab = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                tab = ((ConversationFragment) f).getView();
            }
        }
        View loading = tab.findViewById(R.id.layoutLoading);
        AppDriver.waitFor("the IM login", 10000, () -> loading.getVisibility() == View.GONE);
        return tab;
    }

    /** From the conversations tab: the contacts, then the profile of the friend shown as name. */
    static IMFriendInfo friendProfile(Main main, View tab, String name) {
        tab.findViewById(R.id.layoutContact).performClick();
        IMContact contact = (IMContact) AppDriver.follow(main, 10000);
        ListView friends = ((StickyListHeadersListView) contact.findViewById(R.id.lvSticky)).getListView();
        AppDriver.waitFor("the friends", 10000, () -> AppDriver.texts(friends).contains(name));
        for (int i = 0; i < friends.getChildCount(); i++) {
            if (AppDriver.texts(friends.getChildAt(i)).contains(name)) {
                friends.getChildAt(i).findViewById(R.id.layoutContact).performClick();
            }
        }
        IMFriendInfo info = (IMFriendInfo) AppDriver.follow(contact, 10000);
        AppDriver.waitFor("the profile", 10000, () -> AppDriver.texts(info.findViewById(R.id.tvShowName)).contains(name));
        return info;
    }

    /** Clicks the list row whose visible texts contain text. */
    static void clickRow(ListView list, String text) {
        AppDriver.waitFor("a row with " + text, 10000, () -> AppDriver.texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etInput)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void chatFromContactsSendsReceivesAndForwards() {
        AppDriver.login("u1");
        Map<String, Object> friend = new HashMap<String, Object>();
        friend.put("UserID", "u1");
        friend.put("UserIDFriend", "u4");
        server.table("Friend").add(friend);
        Main main = AppDriver.startApp();
        View tab = conversationsTab(main);

        IMFriendInfo info = friendProfile(main, tab, "小芳");
        info.findViewById(R.id.btnSendMsg).performClick();
        IMChat chat = (IMChat) AppDriver.follow(info, 10000);
        assertTrue(AppDriver.screen(chat).contains("小芳"));

        send(chat, "你好");
        send(chat, "明天一起去敬老院吗");
        ListView lvChat = chat.findViewById(R.id.lvChat);
        AppDriver.waitFor("two sent messages", 5000, () -> AppDriver.texts(lvChat).contains("明天一起去敬老院吗"));

        chat.findViewById(R.id.btnLocation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        IMSendLocation location = (IMSendLocation) AppDriver.launch(pick.intent);
        AppDriver.idleFor(1500);
        location.findViewById(R.id.btnSendLocation).performClick();
        AppDriver.waitFor("the location sent", 5000, location::isFinishing);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        AppDriver.waitFor("the location shown", 5000, () -> AppDriver.texts(lvChat).contains(chat.getString(R.string.im_content_location)));
        List<Message> sent = JMessageClient.getSingleConversation("ygsj_u2", "ygsj_volunteer").getAllMessage();
        assertEquals(3, sent.size());

        JMessageClient.receiveSingleTextMessage("ygsj_u2", "ygsj_volunteer", "好呀，九点见");
        AppDriver.waitFor("the reply in the chat", 5000, () -> AppDriver.texts(lvChat).contains("好呀，九点见"));
        ListView conversations = tab.findViewById(R.id.lvConversation);
        AppDriver.waitFor("the reply in the conversations tab", 10000,
                () -> AppDriver.texts(conversations).contains("小芳") && AppDriver.texts(conversations).contains("好呀，九点见"));

        AppDriver.idleFor(1100);
        View reply = lvChat.getChildAt(lvChat.getChildCount() - 1);
        lvChat.getOnItemLongClickListener().onItemLongClick(lvChat, reply, 3, 3);
        shadowOf((AlertDialog) AppDriver.dialog()).clickOnItem(0);
        IMForward forward = (IMForward) AppDriver.launch(shadowOf(chat).getNextStartedActivityForResult().intent);
        clickRow(forward.findViewById(R.id.lvFroward), "阿杰");
        Message forwarded = JMessageClient.getSingleConversation("ygsj_u4").getLatestMessage();
        assertEquals("好呀，九点见", ((TextContent) forwarded.getContent()).getText());
    }

    @Test
    public void tappingAnImNotificationOpensItsChat() {
        AppDriver.login("u1");
        AppDriver.startApp();
        AppDriver.waitFor("the IM login", 10000, () -> JMessageClient.getMyInfo() != null);
        Message reply = JMessageClient.receiveSingleTextMessage("ygsj_u2", "ygsj_volunteer", "在吗");
        JMessageClient.clickNotification(reply);
        Intent[] started = new Intent[1];
        AppDriver.waitFor("the chat opened", 5000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(IMChat.class.getName(), open.getComponent().getClassName());
        assertEquals("ygsj_u2", open.getStringExtra("TargetUserName"));
        Activity chat = AppDriver.launch(open);
        ListView messages = chat.findViewById(R.id.lvChat);
        AppDriver.waitFor("the message in the chat", 5000, () -> AppDriver.texts(messages).contains("在吗"));
    }

    /** Opens the chat of the conversations-tab row showing name, keeping its controller to pause it. */
    private static ActivityController<IMChat> openRow(Main main, ListView conversations, String name) {
        AppDriver.idleFor(1100);
        clickRow(conversations, name);
        Intent[] open = new Intent[1];
        AppDriver.waitFor("the chat started", 5000, () -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(IMChat.class, open[0]).setup();
    }

    @Test
    public void aConversationRowOpensItsChatAndKeepsTheUnsentDraft() {
        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        ListView conversations = conversationsTab(main).findViewById(R.id.lvConversation);
        JMessageClient.receiveSingleTextMessage("ygsj_u2", "ygsj_volunteer", "周六有空吗");

        ActivityController<IMChat> first = openRow(main, conversations, "小芳");
        IMChat chat = first.get();
        assertEquals("ygsj_u2", chat.getIntent().getStringExtra("TargetUserName"));
        assertTrue(AppDriver.texts(chat.findViewById(R.id.tvTitle)).contains("小芳"));
        AppDriver.waitFor("the message", 5000, () -> AppDriver.texts(chat.findViewById(R.id.lvChat)).contains("周六有空吗"));
        ((EditText) chat.findViewById(R.id.etInput)).setText("有空，去哪");
        first.pause().stop().destroy();

        ActivityController<IMChat> again = openRow(main, conversations, "小芳");
        EditText input = again.get().findViewById(R.id.etInput);
        assertEquals("有空，去哪", input.getText().toString());
        input.setText("");
        again.pause();
        assertEquals(1, JMessageClient.getSingleConversation("ygsj_u2", "ygsj_volunteer").getAllMessage().size());
    }
}
