/*
 * Follows u1 through the user centre into their jobs and events, and uses the stub server's
 * JobUser, Work and User rows to check what each screen sends. userCentre opens a row of the
 * fourth tab, and openRow finds a list row by its text and builds the screen it starts. Tests pass
 * results between screens by hand. openRow returns the ActivityController so a test can pause and
 * resume a screen, as the submit test does with the job detail.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My jobs and submitting results, rating the organisation, the red packet and sharing, my events. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Every test here runs as u1.
        AppDriver.login("u1");
    }

    /** The screen a row of the user centre opens. */
    static Activity userCentre(int rowId) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        // The user-centre rows exist only once that tab has been built, so the wait checks for the
        // row's view itself.
        AppDriver.waitFor("the user centre", 10000, () -> main.findViewById(rowId) != null);
        main.findViewById(rowId).performClick();
        // The row's screen is started by Main, so it is taken with follow rather than built by the
        // caller.
        return AppDriver.follow(main, 10000);
    }

    /** Taps the row showing text and starts what it opens, keeping its controller (for resuming). */
    static <T extends Activity> ActivityController<T> openRow(Activity a, ListView list, String text, Class<T> next) {
        AppDriver.waitFor("a row " + text, 10000, () -> JobBrowseTest.rows(list) > 0);
        for (int n = 0; n < JobBrowseTest.rows(list); n++) {
            // Each row is built fresh from the adapter with a null convert view, so rows not laid
            // out on screen are matched too; the first match is tapped.
            if (AppDriver.texts(JobBrowseTest.data(list).getView(n, null, list)).contains(text)) {
                JobBrowseTest.tapRow(list, n);
                Intent i = shadowOf(a).getNextStartedActivity();
                // The tap must start exactly the expected class, so a wrong screen fails here
                // rather than later.
                assertEquals(next.getName(), i.getComponent().getClassName());
                // setup runs the screen through create, start and resume with the started intent,
                // so it receives the row's extras.
                return Robolectric.buildActivity(next, i).setup();
            }
        }
        throw new AssertionError("no row " + text);
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The laid-out row of a list that shows text. */
    static View rowShowing(ListView list, String text) {
        // Unlike openRow, this looks only at children already laid out, so it checks what is
        // really drawn; on failure the message lists every text in the list.
        for (int n = 0; n < list.getChildCount(); n++) {
            if (AppDriver.texts(list.getChildAt(n)).contains(text)) {
                return list.getChildAt(n);
            }
        }
        throw new AssertionError("no row showing " + text + " in " + AppDriver.texts(list));
    }

    @Test
    public void myJobsShowWholeRowsWithTheirStateAndNoRawData() {
        Activity mine = userCentre(R.id.layoutUserCommonwealJob);
        ListView list = mine.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("my jobs on screen", 10000, () -> list.getChildCount() >= 2);
        View confirmed = rowShowing(list, "敬老院陪伴服务");
        View waiting = rowShowing(list, "社区垃圾分类宣传");
        // A row shorter than the list means a single job does not fill the whole list.
        assertTrue(confirmed.getHeight() < list.getHeight());
        assertTrue(AppDriver.texts(confirmed).contains("报名已确认 | 工作未提交"));
        assertTrue(AppDriver.texts(confirmed).contains("提交工作"));
        assertTrue(AppDriver.texts(waiting).contains("报名待确认"));
        assertFalse(AppDriver.texts(waiting).contains("提交工作"));
        // Raw IDs, image file names and the subsidy wording from the data must not appear in any
        // text on screen.
        for (String raw : new String[] { "ju1", "j1.jpg", "每次20元" }) {
            assertFalse(raw, AppDriver.screen(mine).contains(raw));
        }
        // None of these views may be shown; isShown is false when the view or any ancestor is not
        // visible.
        for (int id : new int[] { R.id.tvJobUserID, R.id.tvJobID, R.id.tvTitleImage, R.id.tvIsNeedSubmit, R.id.tvSubsidyType }) {
            assertFalse(confirmed.findViewById(id).isShown());
        }
    }

    @Test
    public void submitsTheResultsOfAJobWithAPhoto() throws Exception {
        Activity mine = userCentre(R.id.layoutUserCommonwealJob);
        ListView list = mine.findViewById(R.id.lvCommonwealJob);
        // All three of u1's jobs must be listed before a row is opened.
        AppDriver.waitFor("my jobs", 10000, () -> JobBrowseTest.rows(list) == 3);
        ActivityController<UserCommonwealJobDetail> c = openRow(mine, list, "敬老院陪伴服务", UserCommonwealJobDetail.class);
        UserCommonwealJobDetail detail = c.get();
        AppDriver.waitFor("the submit button", 10000, () -> shown(detail, R.id.layoutSubmitInfo));

        detail.findViewById(R.id.btnGoSubmit).performClick();
        Activity submit = AppDriver.follow(detail, 5000);
        submit.findViewById(R.id.btnCamera).performClick();
        Intent take = shadowOf(submit).getNextStartedActivityForResult().intent;
        // The camera result is faked with the photo JobSignUpTest.photo makes, named work.png, so
        // the submit carries a .png image.
        shadowOf(submit).receiveResult(take, Activity.RESULT_OK, JobSignUpTest.photo(submit, "work.png"));
        ((EditText) submit.findViewById(R.id.etSubmitContent)).setText("陪老人读报两小时");
        submit.findViewById(R.id.btnSubmit).performClick();
        AppDriver.waitFor("the results sent", 10000, submit::isFinishing);
        Map<String, Object> ju = server.table("JobUser").stream().filter(r -> "ju1".equals(r.get("JobUserID"))).findFirst().get();
        // Submitting sets SubmitState to 1 on row ju1 and stores an image name that keeps the .png
        // ending.
        assertEquals(1, ju.get("SubmitState"));
        assertTrue(String.valueOf(ju.get("SubmitImages")).endsWith(".png"));

        // Pausing and resuming the detail stands for returning to it; afterwards it must show the
        // submitted text and one image and hide the submit button.
        c.pause().resume();
        AppDriver.waitFor("the submitted results", 10000, () -> shown(detail, R.id.layoutSubmitedInfo));
        assertEquals("陪老人读报两小时", ((TextView) detail.findViewById(R.id.tvSubmitContent)).getText().toString());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.layoutSubmitImages)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutSubmitInfo).getVisibility());
    }

    @Test
    public void ratesTheOrganisationOpensTheRedPacketAndShares() {
        Activity mine = userCentre(R.id.layoutUserCommonwealJob);
        ListView list = mine.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("my jobs", 10000, () -> JobBrowseTest.rows(list) == 3);
        String ended = "";
        for (int n = 0; n < 3; n++) {
            String row = AppDriver.texts(JobBrowseTest.data(list).getView(n, null, list));
            // The text of the last matching row is kept, and the assertion below prints it as its
            // message if the state is wrong.
            ended = row.contains("秋季植树护绿") ? row : ended;
        }
        assertTrue(ended, ended.contains("已结束 (工作已结束)"));
        UserCommonwealJobDetail detail = openRow(mine, list, "秋季植树护绿", UserCommonwealJobDetail.class).get();
        ListView works = detail.findViewById(R.id.lvCommonwealJobDetail);
        ActivityController<UserCommonwealJobConfirmDetail> c = openRow(detail, works, "2026-11-01", UserCommonwealJobConfirmDetail.class);
        UserCommonwealJobConfirmDetail confirm = c.get();
        // The ended job's work confirm screen offers a rating.
        assertTrue(shown(confirm, R.id.layoutReplyNow));

        confirm.findViewById(R.id.layoutReplyNow).performClick();
        Intent rate = shadowOf(confirm).getNextStartedActivityForResult().intent;
        // Robolectric records a start for result in both queues; this removes the same intent from
        // the plain queue, so the next follow on confirm finds a later screen.
        shadowOf(confirm).getNextStartedActivity();
        Activity reply = Robolectric.buildActivity(UserCommonwealJobReply.class, rate).setup().get();
        for (int id : new int[] { R.id.rbPraiseTrue, R.id.rbPraiseTime, R.id.rbPraiseReasonable, R.id.rbPraise }) {
            ((ViewGroup) reply.findViewById(id)).getChildAt(id == R.id.rbPraiseTime ? 3 : 4).performClick();
        }
        ((EditText) reply.findViewById(R.id.etReplyContent)).setText("组织有序，很有意义");
        reply.findViewById(R.id.btnSubmitReply).performClick();
        AppDriver.waitFor("the rating sent", 10000, reply::isFinishing);
        Map<String, Object> w1 = server.table("Work").stream().filter(r -> "w1".equals(r.get("WorkID"))).findFirst().get();
        assertEquals(1, w1.get("IsReplyVolunteer"));
        assertEquals(4, w1.get("PraiseTimeVolunteer"));
        assertEquals(5, w1.get("PraiseVolunteer"));
        // The reply's result intent is handed to the confirm screen, which must then show the
        // reply tip and the text just sent.
        shadowOf(confirm).receiveResult(rate, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertTrue(shown(confirm, R.id.layoutReplyTip));
        assertEquals("组织有序，很有意义", ((TextView) confirm.findViewById(R.id.tvReplyContentVolunteer)).getText().toString());

        // The red-packet entry is awaited because it is not required to show straight after the
        // rating.
        AppDriver.waitFor("the red packet", 10000, () -> shown(confirm, R.id.layoutVolunteerRedPacket));
        confirm.findViewById(R.id.layoutVolunteerRedPacket).performClick();
        Activity open = AppDriver.follow(confirm, 10000);
        assertTrue(AppDriver.texts(open.getWindow().getDecorView()).contains("感谢您为城市添一抹绿"));
        open.findViewById(R.id.imgOpen).performClick();
        Activity result = AppDriver.follow(open, 10000);
        assertTrue(AppDriver.texts(result.findViewById(R.id.tvRedPacketValue)).contains("1.88"));
        // After the 1.88 packet is opened, the first User row's MoneyLast must read "521.88".
        assertEquals("521.88", server.table("User").get(0).get("MoneyLast"));

        AppDriver.idleFor(1100);
        confirm.findViewById(R.id.layoutShare).performClick();
        Activity share = AppDriver.follow(confirm, 5000);
        share.findViewById(R.id.layoutShare).performClick();
        Intent sheet = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareTaker.class.getName(), sheet.getComponent().getClassName());
        assertEquals("秋季植树护绿", sheet.getStringExtra("ShareTitle"));
        // The share link carries the user and work IDs as query parameters: userid=u1&workid=w1.
        assertTrue(sheet.getStringExtra("WebPageUrl").endsWith("userid=u1&workid=w1"));
    }

    @Test
    public void showsMyEventJobs() {
        Activity mine = userCentre(R.id.layoutMyActivity1);
        ListView list = mine.findViewById(R.id.lvCommonwealJob);
        // u1 has exactly one event job.
        AppDriver.waitFor("my events", 10000, () -> JobBrowseTest.rows(list) == 1);
        UserCommonwealJobDetail3 detail = openRow(mine, list, "新春爱心义卖", UserCommonwealJobDetail3.class).get();
        AppDriver.waitFor("the event state", 10000,
                () -> ((TextView) detail.findViewById(R.id.tvJoinTime)).getText().toString().equals("未参加"));
        assertEquals("无补贴", ((TextView) detail.findViewById(R.id.tvSubsidyWorkMoney)).getText().toString());
        detail.findViewById(R.id.layoutJobInfo).performClick();
        Intent job = shadowOf(detail).getNextStartedActivity();
        // The job info row opens CommonwealJobDetail3 for the event's JobID, e1.
        assertEquals(CommonwealJobDetail3.class.getName(), job.getComponent().getClassName());
        assertEquals("e1", job.getStringExtra("JobID"));
    }
}
