/*
 * Exercises the timeline screens against the stub server's Timeline, TimelinePraise,
 * TimelineComment and User tables. The timeline helper logs in, starts the app and opens the list
 * from the home tile, and post scrolls to a post's row. pickPhoto serves an in-memory PNG through
 * a content URI and answers the PhotoTaker and album requests by hand. Activities started for a
 * result are launched separately, so each test forwards their result codes and intents back to the
 * caller itself.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline from the home tile: publish with a photo, like and comment, delete, the cover; a friend's and my own timeline. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** From the start, logged in as userId: the home tile opens the timeline, loaded. */
    private static TimelineList timeline(String userId, int posts) {
        AppDriver.login(userId);
        // Empties the application's record of started activities left by earlier steps of the test
        // before the new Main is started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities started earlier in this test, already handled
        }
        Main main = AppDriver.startApp();
        main.findViewById(R.id.layoutTimeline).performClick();
        TimelineList list = (TimelineList) AppDriver.follow(main, 10000);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The adapter holds two rows besides the posts, with the header at position 0 among them,
        // so three posts give five items.
        AppDriver.waitFor(posts + " posts", 10000, () -> rv.getAdapter().getItemCount() == posts + 2);
        return list;
    }

    /** The row of the post at index (0 = newest), scrolled into view. */
    private static View post(TimelineList list, int index) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Position 0 is the header, so post index i sits at adapter position i + 1; scrolling
        // first makes its view holder exist.
        rv.scrollToPosition(index + 1);
        AppDriver.waitFor("post " + index, 5000, () -> rv.findViewHolderForAdapterPosition(index + 1) != null);
        return rv.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Picks a picture from the album through PhotoTaker, started by 'from' for a result, and hands it back. */
    private static void pickPhoto(Activity from) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a 40 by 30 RGB PNG in memory; the supplier gives a new stream over its bytes on
        // each open of the content URI.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(from.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));

        // 'from' must have just started PhotoTaker for a result; that request is taken off its
        // queue and launched as its own activity.
        ShadowActivity.IntentForResult take = shadowOf(from).getNextStartedActivityForResult();
        PhotoTaker taker = (PhotoTaker) AppDriver.launch(take.intent);
        taker.findViewById(R.id.btnAlbum).performClick();
        ShadowActivity.IntentForResult album = shadowOf(taker).getNextStartedActivityForResult();
        // The album request is answered with RESULT_OK and the picture URI, then whatever
        // PhotoTaker set as its result is passed back to 'from' under the first request.
        shadowOf(taker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(from).receiveResult(take.intent, shadowOf(taker).getResultCode(), shadowOf(taker).getResultIntent());
    }

    @Test
    public void aPostWithAPhotoIsPublishedThenLikedAndCommentedByAFriend() throws Exception {
        TimelineList list = timeline("u1", 3);
        list.findViewById(R.id.btnTimelineCamera).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        TimelinePublish publish = (TimelinePublish) AppDriver.launch(open.intent);

        publish.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no text shows the input_reply_content toast and adds no row, so the
        // table still holds its three posts.
        assertEquals(publish.getString(R.string.input_reply_content), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.table("Timeline").size());

        GridView photos = publish.findViewById(R.id.gvPubImg);
        AppDriver.idleFor(1100);
        // Item 0 of the photo grid starts PhotoTaker; after one picture the grid has two items.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        pickPhoto(publish);
        assertEquals(2, photos.getAdapter().getCount());
        ((EditText) publish.findViewById(R.id.etShareContent)).setText("周末植树活动，种下二十棵树");
        AppDriver.idleFor(1100);
        publish.findViewById(R.id.btnSubmit).performClick();
        AppDriver.waitFor("the post published", 10000, publish::isFinishing);
        // Row 0 of Timeline is taken as the new post; a TitleImages value ending in .png shows the
        // picked picture was uploaded.
        Map<String, Object> post = server.table("Timeline").get(0);
        assertEquals("周末植树活动，种下二十棵树", post.get("ShareContent"));
        assertTrue(post.get("TitleImages").toString().endsWith(".png"));
        // The publish screen was launched on its own, so its result is handed to the list by hand,
        // and the list then reloads.
        shadowOf(list).receiveResult(open.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        AppDriver.waitFor("the list reloaded", 10000, () -> AppDriver.texts(post(list, 0)).contains("周末植树活动"));

        // a friend sees it, likes it and comments on it
        TimelineList other = timeline("u2", 4);
        // u2 sees four posts: u1's three plus the new one at index 0.
        View row = post(other, 0);
        row.findViewById(R.id.tvPraise).performClick();
        AppDriver.waitFor("the like shown", 10000, () -> AppDriver.texts(post(other, 0)).contains("小芳"));
        post(other, 0).findViewById(R.id.tvComment).performClick();
        ((EditText) other.findViewById(R.id.etCommentInput)).setText("真棒！");
        other.findViewById(R.id.btnSendComment).performClick();
        AppDriver.waitFor("the comment shown", 10000, () -> AppDriver.texts(post(other, 0)).contains("真棒！"));
        List<Map<String, Object>> comments = server.table("TimelineComment");
        // Both the comment row and the like row carry the new post's CircleID, and the comment is
        // stored under u2.
        assertEquals(post.get("CircleID"), comments.get(0).get("CircleID"));
        assertEquals("u2", comments.get(0).get("UserID"));
        assertEquals(post.get("CircleID"), server.table("TimelinePraise").get(0).get("CircleID"));
    }

    @Test
    public void anOwnPostIsDeletedAndTheCoverChanged() throws Exception {
        TimelineList list = timeline("u1", 3);
        View own = post(list, 1);
        assertTrue(AppDriver.texts(own).contains("整理了一下午图书"));
        own.findViewById(R.id.tvDelete).performClick();
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
        // Deleting post 1 leaves two posts, so the adapter count drops from five to four.
        AppDriver.waitFor("the post deleted", 10000, () -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 4);
        assertEquals(2, server.table("Timeline").size());

        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rv.scrollToPosition(0);
        AppDriver.waitFor("the header", 5000, () -> rv.findViewHolderForAdapterPosition(0) != null);
        // A long press on the cover image in the header row starts PhotoTaker, which pickPhoto
        // then answers.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgTimelineBG).performLongClick();
        pickPhoto(list);
        // The cover upload shows up as User row 0's TimelineBGImage becoming a .png name.
        AppDriver.waitFor("the cover uploaded", 10000, () -> !server.table("User").get(0).get("TimelineBGImage").toString().isEmpty());
        assertTrue(server.table("User").get(0).get("TimelineBGImage").toString().endsWith(".png"));
    }

    @Test
    public void aFriendsTimelineAndMyOwnListTheirPosts() {
        AppDriver.login("u1");
        Main main = AppDriver.startApp();
        IMFriendInfo info = ChatTest.friendProfile(main, ChatTest.conversationsTab(main), "小芳");
        info.findViewById(R.id.layoutTimeline).performClick();
        Activity friend = AppDriver.follow(info, 10000);
        assertEquals(TimelineListFriend.class, friend.getClass());
        RecyclerView rv = friend.findViewById(R.id.recyclerView);
        // The friend's timeline has one post, at position 1 between the two extra rows.
        AppDriver.waitFor("the friend's post", 10000, () -> rv.getAdapter().getItemCount() == 3);
        rv.scrollToPosition(1);
        AppDriver.waitFor("the row", 5000, () -> rv.findViewHolderForAdapterPosition(1) != null);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(AppDriver.texts(row).contains("敬老院"));

        // a like while the comment bar is open leaves the comment with its post
        row.findViewById(R.id.tvComment).performClick();
        // Tapping the like removes the existing row from TimelinePraise; the comment typed next
        // must still go to this row's post, tl3.
        row.findViewById(R.id.tvPraise).performClick();
        AppDriver.waitFor("the like taken back", 10000, () -> server.table("TimelinePraise").isEmpty());
        AppDriver.idleFor(500);
        ((EditText) friend.findViewById(R.id.etCommentInput)).setText("一起去！");
        friend.findViewById(R.id.btnSendComment).performClick();
        // One comment was already stored; the new one is row 0 of TimelineComment.
        AppDriver.waitFor("the comment stored", 10000, () -> server.table("TimelineComment").size() == 2);
        assertEquals("一起去！", server.table("TimelineComment").get(0).get("Comment"));
        assertEquals("tl3", server.table("TimelineComment").get(0).get("CircleID"));

        // The fourth indicator opens the user centre; the head image leads to a detail screen
        // whose timeline tile opens TimelineListUser with u1's single post.
        main.findViewById(R.id.id_indicator_four).performClick();
        AppDriver.waitFor("the user centre", 10000, () -> AppDriver.texts(main.findViewById(R.id.tvShowName)).contains("小明"));
        main.findViewById(R.id.imgHeadImage).performClick();
        Activity detail = AppDriver.follow(main, 10000);
        AppDriver.idleFor(1100);
        detail.findViewById(R.id.layoutTimeline).performClick();
        Activity mine = AppDriver.follow(detail, 10000);
        assertEquals(TimelineListUser.class, mine.getClass());
        RecyclerView own = mine.findViewById(R.id.recyclerView);
        AppDriver.waitFor("my post", 10000, () -> own.getAdapter().getItemCount() == 3);
        own.scrollToPosition(1);
        AppDriver.waitFor("the row", 5000, () -> own.findViewHolderForAdapterPosition(1) != null);
        assertTrue(AppDriver.texts(own.findViewHolderForAdapterPosition(1).itemView).contains("整理了一下午图书"));
    }
}
