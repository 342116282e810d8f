/*
 * Drives the app's instant-messaging screens under Robolectric. JMessageClient calls inject
 * incoming messages and notification taps, and read back the stored conversations to check what
 * the app sent. The static helpers are shared steps: conversationsTab opens the tab and waits for
 * the IM login, friendProfile goes through the contacts, and clickRow and send act on the list and
 * the input. Pickers opened for a result do not report back on their own: each test passes a
 * picker's result code and intent to its caller through ShadowActivity.receiveResult. DeviceMedia
 * answers the app's media-store queries for the picture and file pickers, and the last test checks
 * TimeFormat's date texts directly.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dratenex.ygsj.controls.pullrefresh.PullRefreshView;
import com.dratenex.ygsj.controls.stickylist.StickyListHeadersListView;
import com.dratenex.ygsj.tabhost.ConversationFragment;
import com.dratenex.ygsj.utils.TimeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat opened from the contacts: two texts, a location, a reply seen in the chat and the conversations tab, a forward;
 * pictures, a file and a video; a chat opened from a conversation row, its draft. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Used only to add a Friend row before the app starts; the other tests rely on the server's
     * existing data.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Opens the conversations tab of a new Main and waits for the IM login. */
    static View conversationsTab(Main main) {
        main.findViewById(R.id.id_indicator_two).performClick();
        View tab = null;
        // Looks through Main's fragments for the ConversationFragment after the tab tap, and takes
        // its root view.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                tab = ((ConversationFragment) f).getView();
            }
        }
        View loading = tab.findViewById(R.id.layoutLoading);
        // The hidden loading layout is taken as the sign that the IM login has finished.
        AppDriver.waitFor("the IM login", 10000, () -> loading.getVisibility() == View.GONE);
        return tab;
    }

    /** From the conversations tab: the contacts, then the profile of the friend shown as name. */
    static IMFriendInfo friendProfile(Main main, View tab, String name) {
        tab.findViewById(R.id.layoutContact).performClick();
        // The contacts screen is whatever activity Main starts next.
        IMContact contact = (IMContact) AppDriver.follow(main, 10000);
        ListView friends = ((StickyListHeadersListView) contact.findViewById(R.id.lvSticky)).getListView();
        AppDriver.waitFor("the friends", 10000, () -> AppDriver.texts(friends).contains(name));
        // Only rows attached to the list are checked, so the friend must be on screen. Every row
        // whose texts contain the name is clicked.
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
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition(). Only the first matching row is clicked.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /**
     * Sets the input and taps send without waiting; callers wait on the chat list themselves.
     */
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
        // Makes u4 a friend of u1 on the server before the app starts, so that u4 appears among
        // the contacts to forward to.
        server.table("Friend").add(friend);
        Main main = AppDriver.startApp();
        View tab = conversationsTab(main);
        // IM usernames are the app's user ids prefixed "ygsj_". This message from u4 opens a
        // conversation with u4 before any forward, and the end of the test checks that the forward
        // reuses it.
        JMessageClient.receiveSingleTextMessage("ygsj_u4", "ygsj_volunteer", "周末见");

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
        // Hands the location screen's result back to the chat, since the chat launched it for a
        // result.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        AppDriver.waitFor("the location shown", 5000, () -> AppDriver.texts(lvChat).contains(chat.getString(R.string.im_content_location)));
        List<Message> sent = JMessageClient.getSingleConversation("ygsj_u2", "ygsj_volunteer").getAllMessage();
        // Two texts plus the location make three messages sent to u2.
        assertEquals(3, sent.size());

        JMessageClient.receiveSingleTextMessage("ygsj_u2", "ygsj_volunteer", "好呀，九点见");
        AppDriver.waitFor("the reply in the chat", 5000, () -> AppDriver.texts(lvChat).contains("好呀，九点见"));
        ListView conversations = tab.findViewById(R.id.lvConversation);
        AppDriver.waitFor("the reply in the conversations tab", 10000,
                () -> AppDriver.texts(conversations).contains("小芳") && AppDriver.texts(conversations).contains("好呀，九点见"));

        AppDriver.idleFor(1100);
        View reply = lvChat.getChildAt(lvChat.getChildCount() - 1);
        // The reply is the fourth message, so it is long-pressed at position 3.
        lvChat.getOnItemLongClickListener().onItemLongClick(lvChat, reply, 3, 3);
        // The first item of the long-press menu starts the forward screen for a result.
        shadowOf((AlertDialog) AppDriver.dialog()).clickOnItem(0);
        IMForward forward = (IMForward) AppDriver.launch(shadowOf(chat).getNextStartedActivityForResult().intent);
        clickRow(forward.findViewById(R.id.lvFroward), "阿杰");
        // the forward joins the one conversation with 阿杰, the one his message opened
        List<Message> withU4 = JMessageClient.getSingleConversation("ygsj_u4", "ygsj_volunteer").getAllMessage();
        // u4's earlier message comes first, and the forwarded reply is second.
        assertEquals(2, withU4.size());
        assertEquals("好呀，九点见", ((TextContent) withU4.get(1).getContent()).getText());
        // Counts the conversations whose target is u4: exactly one proves that the forward did not
        // open a second one.
        int u4Conversations = 0;
        for (Conversation c : JMessageClient.getConversationList()) {
            u4Conversations += c.getTargetId().equals("ygsj_u4") ? 1 : 0;
        }
        assertEquals(1, u4Conversations);
    }

    /** The device's media store as the app queries it: rows of real files, per content URI (test side only). */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Rows keyed by content URI, each one a map from column name to value, listed in the order
         * they were added.
         */
        private final Map<Uri, List<Map<String, Object>>> rows = new HashMap<Uri, List<Map<String, Object>>>();

        /** Writes a file under the app's storage and lists it under uri, with its path and size and the given columns. */
        File add(Uri uri, String path, Object... columns) {
            // The file's content is its own path, so every file is non-empty and the SIZE column
            // equals its length.
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(path.getBytes());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            Map<String, Object> row = new HashMap<String, Object>();
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            // columns alternate between a column name and its value.
            for (int i = 0; i < columns.length; i += 2) {
                row.put((String) columns[i], columns[i + 1]);
            }
            rows.computeIfAbsent(uri, u -> new ArrayList<Map<String, Object>>()).add(row);
            return file;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection gives the cursor's columns, and a row that lacks a column returns
            // null for it. Selection and sort order are ignored, so rows come back in the order
            // they were added.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows.getOrDefault(uri, new ArrayList<Map<String, Object>>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations do nothing and return null or 0; the tests only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void chatSendsPicturesAndAFileAndPlaysAReceivedVideo() throws Exception {
        // the device: two albums, a document among its files (newest first, as the app asks)
        DeviceMedia media = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The photos are added newest first because query returns rows in the order they were
        // added.
        File photo2 = media.add(images, "DCIM/Camera/IMG_0002.jpg", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        File photo1 = media.add(images, "DCIM/Camera/IMG_0001.jpg", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        media.add(images, "Pictures/Screenshots/S_0001.png", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Screenshots");
        File doc = media.add(MediaStore.Files.getContentUri("external"), "Download/活动安排.pdf",
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);

        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        IMFriendInfo info = friendProfile(main, conversationsTab(main), "小芳");
        info.findViewById(R.id.btnSendMsg).performClick();
        IMChat chat = (IMChat) AppDriver.follow(info, 10000);

        // two pictures: one ticked in the album's grid, one ticked in the large view
        chat.findViewById(R.id.btnPicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        IMPickPictureTotal albums = (IMPickPictureTotal) AppDriver.launch(pick.intent);
        ListView lvAlbum = albums.findViewById(R.id.lvAlbum);
        // Camera holds two images and Screenshots one, each shown with its count.
        assertTrue(AppDriver.texts(lvAlbum).contains("Camera | (2) | Screenshots | (1)"));
        clickRow(lvAlbum, "Camera");
        ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        IMPickPictureDetail detail = (IMPickPictureDetail) AppDriver.launch(open.intent);
        GridView grid = detail.findViewById(R.id.gvPicture);
        AppDriver.waitFor("the pictures", 5000, () -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.cbPick).performClick();
        // The second picture is opened in the large view by an item click, and ticked there rather
        // than in the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult browse = shadowOf(detail).getNextStartedActivityForResult();
        IMPickPictureBrowser browser = (IMPickPictureBrowser) AppDriver.launch(browse.intent);
        browser.findViewById(R.id.cbPick).performClick();
        browser.findViewById(R.id.btnBack).performClick();
        // The browser's result tells the grid screen about the pick made in the large view.
        shadowOf(detail).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        TextView btnSend = detail.findViewById(R.id.btnSend);
        // The send button's count includes both picks.
        assertEquals("发送(2/9)", btnSend.getText().toString());
        btnSend.performClick();
        // Results are passed back up the chain, from the grid screen to the albums and then to the
        // chat, and both pickers must be finishing.
        shadowOf(albums).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(albums.isFinishing() && detail.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());

        // one file
        chat.findViewById(R.id.btnFile).performClick();
        ShadowActivity.IntentForResult pickFile = shadowOf(chat).getNextStartedActivityForResult();
        IMSendFile files = (IMSendFile) AppDriver.launch(pickFile.intent);
        clickRow(files.findViewById(R.id.lvFile), "活动安排.pdf");
        files.findViewById(R.id.btnSend).performClick();
        shadowOf(chat).receiveResult(pickFile.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

        // a video from 小芳
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // An empty file is enough for the video message.
        new FileOutputStream(clip).close();
        JMessageClient.receiveSingleMessage("ygsj_u2", "ygsj_volunteer", new VideoContent(clip));

        ListView lvChat = chat.findViewById(R.id.lvChat);
        AppDriver.waitFor("the video in the chat", 5000, () -> AppDriver.texts(lvChat).contains("[视频]clip.mp4"));
        assertTrue(AppDriver.texts(lvChat).contains("[文件]活动安排.pdf"));
        List<Message> messages = JMessageClient.getSingleConversation("ygsj_u2", "ygsj_volunteer").getAllMessage();
        // Two pictures, one file and the received video make four messages.
        assertEquals(4, messages.size());
        // Pictures are sent in the grid's order, so photo2, the newest, comes first.
        assertEquals(photo2.getPath(), ((ImageContent) messages.get(0).getContent()).getLocalPath());
        assertEquals(photo1.getPath(), ((ImageContent) messages.get(1).getContent()).getLocalPath());
        assertEquals(doc.getPath(), ((FileContent) messages.get(2).getContent()).getLocalPath());
        for (int i = 0; i < 2; i++) {
            // Builds each row afresh with a null convertView, so that both picture rows are
            // checked even if they are scrolled off screen.
            View row = lvChat.getAdapter().getView(i, null, lvChat);
            assertEquals(View.VISIBLE, row.findViewById(R.id.imgContent).getVisibility());
        }

        // a picture opens large, the video plays
        lvChat.performItemClick(null, 0, 0);
        Intent large = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), large.getComponent().getClassName());
        assertEquals("file://" + photo2.getPath(), large.getStringArrayListExtra("Image_Urls").get(0));
        // Position 3 is the received video, which opens IMPlayVideo.
        lvChat.performItemClick(null, 3, 3);
        IMPlayVideo player = (IMPlayVideo) AppDriver.launch(shadowOf(chat).getNextStartedActivity());
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void tappingAnImNotificationOpensItsChat() {
        AppDriver.login("u1");
        AppDriver.startApp();
        // A non-null getMyInfo() is taken as the IM login having finished.
        AppDriver.waitFor("the IM login", 10000, () -> JMessageClient.getMyInfo() != null);
        Message reply = JMessageClient.receiveSingleTextMessage("ygsj_u2", "ygsj_volunteer", "在吗");
        JMessageClient.clickNotification(reply);
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it reads. The notification starts the chat
        // from the application, so the application's shadow is asked.
        AppDriver.waitFor("the chat opened", 5000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(IMChat.class.getName(), open.getComponent().getClassName());
        // The chat is targeted through the TargetUserName extra.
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
        // Built from the started intent rather than through AppDriver.launch, so that the test
        // holds the controller and can pause and destroy this chat itself.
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
        // The first chat is fully destroyed, so the draft in the reopened chat can only come from
        // what was kept when it closed.
        first.pause().stop().destroy();

        ActivityController<IMChat> again = openRow(main, conversations, "小芳");
        EditText input = again.get().findViewById(R.id.etInput);
        assertEquals("有空，去哪", input.getText().toString());
        input.setText("");
        again.pause();
        // Only the received message is in the conversation: the draft was kept but never sent.
        assertEquals(1, JMessageClient.getSingleConversation("ygsj_u2", "ygsj_volunteer").getAllMessage().size());
    }

    @Test
    public void aRowTappedWhileTheTabRefreshesOpensTheChatItShows() throws InterruptedException {
        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        View tab = conversationsTab(main);
        ListView conversations = tab.findViewById(R.id.lvConversation);
        JMessageClient.receiveSingleTextMessage("ygsj_u2", "ygsj_volunteer", "到哪了");
        AppDriver.waitFor("小芳's conversation", 10000, () -> AppDriver.texts(conversations).contains("小芳"));
        // the answer to 小芳 is written before 阿杰's message arrives and sent after it: 阿杰's is the latest message
        Message answer = JMessageClient.createSingleTextMessage("ygsj_u2", "我在路上了");
        // The 20 ms pause makes the answer's creation time fall clearly before the arrival of u4's
        // message.
        Thread.sleep(20);
        JMessageClient.receiveSingleTextMessage("ygsj_u4", "ygsj_volunteer", "周末见");
        JMessageClient.sendMessage(answer);
        AppDriver.waitFor("阿杰's conversation", 10000, () -> AppDriver.texts(conversations).contains("阿杰"));
        AppDriver.idleFor(1100);
        View first = conversations.getChildAt(0);
        // Row 0 must be u4's conversation before the refresh starts.
        assertTrue(AppDriver.texts(first).contains("阿杰"));
        ((PullRefreshView) tab.findViewById(R.id.pullRefreshView)).startRefresh();
        Thread.sleep(300); // the tap comes while the refresh is still under way
        conversations.performItemClick(first, 0, conversations.getItemIdAtPosition(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The tap during the refresh must open u4's chat, the one shown in the tapped row.
        assertEquals("ygsj_u4", open.getStringExtra("TargetUserName"));
        IMChat chat = (IMChat) AppDriver.launch(open);
        AppDriver.waitFor("阿杰's message in the chat", 5000, () -> AppDriver.texts(chat.findViewById(R.id.lvChat)).contains("周末见"));
    }

    /** A month back on today's day of the month, the day before it, and last week's Sunday: each shows its date. */
    @Test
    public void messagesFromWeeksBackShowTheirDate() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        Calendar sent = (Calendar) now.clone();
        // Starting from the 1st means stepping back a month never cuts the day short. The loop
        // goes back until a month has today's day. For example, on 31 March it skips February and
        // lands on 31 January.
        sent.set(Calendar.DAY_OF_MONTH, 1);
        do {
            sent.add(Calendar.MONTH, -1);
        } while (sent.getActualMaximum(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH));
        sent.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        // Sets the time to 10:00 so that the detail text ends in "上午10:00".
        sent.set(Calendar.HOUR_OF_DAY, 10);
        sent.set(Calendar.MINUTE, 0);
        long lastMonth = sent.getTimeInMillis();
        sent.add(Calendar.DATE, -1);
        long dayBefore = sent.getTimeInMillis();
        sent.setTimeInMillis(lastMonth);
        // Goes back 7 days plus the days since Sunday. For example, from Wednesday the 17th: 17 −
        // 7 − (4 − 1) = 7, last week's Sunday. A day below 1 rolls into the previous month. The
        // time stays at 10:00 from lastMonth.
        sent.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE) - 7 - (now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (long time : new long[] {lastMonth, dayBefore, sent.getTimeInMillis()}) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            boolean thisYear = c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
            String date = new SimpleDateFormat(thisYear ? "M月d日" : "yyyy年M月d日", Locale.CHINA).format(time);
            TimeFormat shown = new TimeFormat(context, time);
            // getTime shows "M月d日" for dates in the current year, and otherwise the full year,
            // date and time. getDetailTime always adds " 上午10:00" to the date.
            assertEquals(thisYear ? date : new SimpleDateFormat("yyyy-MM-dd 10:00", Locale.CHINA).format(time), shown.getTime());
            assertEquals(date + " 上午10:00", shown.getDetailTime());
        }
    }
}
