/*
 * Tests the job detail screen. The cases cover opening it from Home, unfollowing its organisation,
 * handing its address to a map app and signing up. They also cover the guest book and the rules
 * that block a sign-up. detailFromHome and confirm are the shared steps, and JobBrowseTest opens a
 * detail through detailFromHome too. Tests edit stub server rows before the screen loads, and
 * afterwards count rows such as JobUser or GuestBook to prove what the app sent.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job detail and sign-up (a second sign-up is refused), the guest book. */
@RunWith(RobolectricTestRunner.class)
public class JobSignUpTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
    }

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The detail of a job tapped in Home's recommended list. */
    static ActivityController<CommonwealJobDetail> detailFromHome(String jobId) {
        // Home's recommended list is searched by the job id each row shows in tvJobID, since the
        // test does not fix the row order.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.findViewById(R.id.lvCommonwealJobRecommend);
        AppDriver.waitFor("the recommended jobs", 10000, () -> JobBrowseTest.rows(list) > 0);
        // If no row carries the id, nothing is tapped and no intent is started.
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            TextView id = list.getAdapter().getView(n, null, list).findViewById(R.id.tvJobID);
            if (jobId.equals(String.valueOf(id.getText()))) {
                JobBrowseTest.tapRow(list, n);
                break;
            }
        }
        Intent open = shadowOf(main).getNextStartedActivity();
        // The detail is built from the started intent so that it gets the same extras. The
        // controller is returned so callers can pause and resume it, and the wait ends once the
        // job name has loaded.
        ActivityController<CommonwealJobDetail> c = Robolectric.buildActivity(CommonwealJobDetail.class, open).setup();
        AppDriver.waitFor("the job", 10000, () -> text(c.get(), R.id.tvJobName).length() > 0);
        return c;
    }

    static void confirm() {
        // Waits up to 5000 ms for any dialog and taps its positive button, the confirmation that
        // each sign-up in these tests first asks for.
        AppDriver.waitFor("a dialog", 5000, () -> AppDriver.dialog() != null);
        AppDriver.dialog().findViewById(R.id.btnPositive).performClick();
    }

    /** A photo as PhotoTaker hands it back. */
    static Intent photo(Context c, String name) throws Exception {
        // Writes a 40x30 red PNG into the cache and returns an intent that points to it through
        // EXTRA_OUTPUT.
        File f = new File(c.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
    }

    @Test
    public void opensAJobFollowsNavigatesAndSignsUpOnce() {
        ActivityController<CommonwealJobDetail> c = detailFromHome("j3");
        CommonwealJobDetail a = c.get();
        assertEquals("图书馆图书整理", text(a, R.id.tvJobName));
        // A second detail of the same job, loaded before the sign-up, keeps offering sign-up, so
        // the test can try to sign up twice.
        CommonwealJobDetail stale = Robolectric.buildActivity(CommonwealJobDetail.class, a.getIntent()).setup().get();
        AppDriver.waitFor("the same job again", 10000, () -> text(stale, R.id.tvJobName).length() > 0);

        // u1 already follows this organisation in the stub data, and unfollowing removes the only
        // Concern row.
        assertEquals("取消关注", text(a, R.id.tvCompanyConcern));
        a.findViewById(R.id.tvCompanyConcern).performClick();
        AppDriver.waitFor("unfollowed", 10000, () -> text(a, R.id.tvCompanyConcern).equals("点击关注"));
        assertEquals(0, server.table("Concern").size());

        // Installing a package under the Baidu Maps name makes the address screen offer that app.
        // Its button starts a VIEW intent for that package carrying j3's coordinates, and the
        // picking screen finishes.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(a.getPackageManager()).installPackage(baidu);
        a.findViewById(R.id.tvAddressPosition).performClick();
        Activity taker = AppDriver.follow(a, 5000);
        taker.findViewById(R.id.btnTakeMapBaidu).performClick();
        Intent navi = shadowOf(taker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        assertTrue(navi.getDataString().contains("39.93,116.41"));
        assertTrue(taker.isFinishing());

        // Before sign-up, the sign-up button shows and the go-check button does not. After
        // confirming and closing the success dialog, the tip reads 已报名 and j3 has exactly one
        // JobUser row.
        assertTrue(a.findViewById(R.id.layoutSignUpNow).isShown());
        assertFalse(a.findViewById(R.id.btnGoCheck).isShown());
        a.findViewById(R.id.layoutSignUpNow).performClick();
        confirm();
        AppDriver.waitFor("the success dialog", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("您已经成功报名该工作"));
        AppDriver.dialog().findViewById(R.id.btnSure).performClick();
        AppDriver.waitFor("the signed-up tip", 10000, () -> text(a, R.id.tvSignUpTip).equals("已报名"));
        assertTrue(a.findViewById(R.id.tvSignUpTip).isShown());
        assertFalse(a.findViewById(R.id.layoutSignUpNow).isShown());
        assertEquals(1, server.table("JobUser").stream().filter(r -> "j3".equals(r.get("JobID"))).count());

        // The older screen still offers sign-up. The server answers 您已报名, and no second row is
        // added.
        stale.findViewById(R.id.layoutSignUpNow).performClick();
        confirm();
        AppDriver.waitFor("the refusal", 10000, () -> {
            Dialog d = AppDriver.dialog();
            return d != null && AppDriver.texts(d.getWindow().getDecorView()).contains("您已报名");
        });
        assertEquals(1, server.table("JobUser").stream().filter(r -> "j3".equals(r.get("JobID"))).count());
    }

    @Test
    public void writesAGuestBookMessageWithAPhotoAndPraisesIt() throws Exception {
        ActivityController<CommonwealJobDetail> c = detailFromHome("j1");
        CommonwealJobDetail a = c.get();
        a.findViewById(R.id.tvWriteGuestBook).performClick();
        Activity write = AppDriver.follow(a, 5000);
        // The camera button starts PhotoTaker for a result, and delivering the PNG adds one image
        // to the draft.
        write.findViewById(R.id.btnCamera).performClick();
        Intent take = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(PhotoTaker.class.getName(), take.getComponent().getClassName());
        shadowOf(write).receiveResult(take, Activity.RESULT_OK, photo(write, "gb.png"));
        assertEquals(1, ((LinearLayout) write.findViewById(R.id.layoutImagesContent)).getChildCount());
        ((EditText) write.findViewById(R.id.etMessageContent)).setText("老人们很开心");
        write.findViewById(R.id.btnSubmit).performClick();
        // Submitting finishes the writing screen. The stored message keeps the text and an image
        // name ending in .png.
        AppDriver.waitFor("the message sent", 10000, write::isFinishing);
        Map<String, Object> gb = server.table("GuestBook").get(0);
        assertEquals("老人们很开心", gb.get("MessageContent"));
        assertTrue(String.valueOf(gb.get("ImagesContent")).endsWith(".png"));

        // Pausing and resuming the detail makes it load the guest book again, now with two
        // messages. Praising the first one adds a second GuestBookPraise row, and its count then
        // reads 点赞（1）.
        c.pause().resume();
        ListView list = a.findViewById(R.id.lvGuestBook);
        AppDriver.waitFor("two messages", 10000, () -> JobBrowseTest.rows(list) == 2);
        assertEquals("评论（2）", text(a, R.id.tvGuestBookTitle));
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgPraiseCount).performClick();
        AppDriver.waitFor("the praise", 10000, () -> server.table("GuestBookPraise").size() == 2);
        AppDriver.waitFor("the count shown", 10000, () -> "点赞（1）".equals(String.valueOf(((TextView)
                list.getAdapter().getView(0, null, list).findViewById(R.id.tvPraiseCount)).getText())));
    }

    @Test
    public void signsUpForAnEventFromHomesEventList() {
        // Home lists events in their own recommended list, and they open CommonwealJobDetail3. The
        // row is picked by name between the two.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.findViewById(R.id.lvCommonwealJobRecommend3);
        AppDriver.waitFor("the recommended events", 10000, () -> JobBrowseTest.rows(list) == 2);
        JobBrowseTest.tapRow(list, AppDriver.texts(list.getAdapter().getView(0, null, list)).contains("绿色骑行公益行") ? 0 : 1);
        Activity a = AppDriver.follow(main, 5000);
        assertEquals(CommonwealJobDetail3.class, a.getClass());
        AppDriver.waitFor("the event", 10000, () -> text(a, R.id.tvJobName).equals("绿色骑行公益行"));

        a.findViewById(R.id.layoutSignUpNow).performClick();
        confirm();
        AppDriver.waitFor("the success dialog", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("您已经成功报名该活动"));
        AppDriver.dialog().findViewById(R.id.btnSure).performClick();
        AppDriver.waitFor("the signed-up tip", 10000, () -> text(a, R.id.tvSignUpTip).equals("已报名"));
        // The JobUser row is matched on both event e2 and user u1.
        assertEquals(1, server.table("JobUser").stream().filter(r -> "e2".equals(r.get("JobID")) && "u1".equals(r.get("UserID"))).count());
    }

    /**
     * Returns the first row of a stub table whose key column equals id. Optional.get throws when
     * none matches, so the test fails at once.
     */
    private static Map<String, Object> row(StubServer server, String table, String key, String id) {
        return server.table(table).stream().filter(r -> id.equals(r.get(key))).findFirst().get();
    }

    @Test
    public void aGroupJobForOtherEnterprisesOffersNoSignUp() {
        // j3 becomes a group job for two enterprises u1 is not in. The detail then shows the
        // user_not_in_company tip instead of the sign-up button.
        Map<String, Object> job = row(server, "Job", "JobID", "j3");
        job.put("IsCompany", 2);
        job.put("EnterpriseID", "e11,e12"); // u1 works at e1
        CommonwealJobDetail a = detailFromHome("j3").get();
        assertEquals(a.getString(R.string.user_not_in_company), text(a, R.id.tvSignUpTip));
        assertTrue(a.findViewById(R.id.tvSignUpTip).isShown());
        assertFalse(a.findViewById(R.id.layoutSignUpNow).isShown());
    }

    @Test
    public void aJobNeedingSkillsTheUserLacksIsNotSignedUp() {
        // u1's SkillTypeID is changed and the login repeated, since setUp logged in with the old
        // row. j3's SkillTypeID then becomes "1,2".
        row(server, "User", "UserID", "u1").put("SkillTypeID", "12");
        AppDriver.login("u1");
        row(server, "Job", "JobID", "j3").put("SkillTypeID", "1,2");
        CommonwealJobDetail a = detailFromHome("j3").get();
        a.findViewById(R.id.layoutSignUpNow).performClick();
        confirm();
        AppDriver.waitFor("the skill tip", 5000, () -> a.getString(R.string.no_skill).equals(ShadowToast.getTextOfLatestToast()));
        // After the no_skill toast, 1000 ms pass so that any late request would land before the
        // checks. No JobUser row is made for j3, and the sign-up button stays.
        AppDriver.idleFor(1000);
        assertEquals(0, server.table("JobUser").stream().filter(r -> "j3".equals(r.get("JobID"))).count());
        assertTrue(a.findViewById(R.id.layoutSignUpNow).isShown());
    }
}
