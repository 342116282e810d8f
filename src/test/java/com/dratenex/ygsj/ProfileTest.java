/*
 * Edits u1's profile through the real screens and checks each change both in the stub server's
 * first User row and on the profile or home screen. Every edit screen is opened for a result:
 * request taps a view and takes the intent, launch builds the child, and handBack waits for the
 * child to finish and passes its result to the parent, because Robolectric does not deliver
 * results on its own. The head-image test chains three screens this way: the profile, the image
 * taker and the cropper.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interests, profile, head image, mobile number, visibility, employer and party. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private StubServer server;
    /**
     * The tests read this row after each edit, so it must reflect what the app's requests changed.
     */
    private Map<String, Object> u1;

    @Before
    public void setUp() {
        server = AppDriver.server();
        u1 = server.table("User").get(0);
    }

    /** u1's profile page, opened from the user centre's avatar. */
    private Activity profile() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.id_indicator_four).performClick();
        TextView name = main.findViewById(R.id.tvShowName);
        // The user centre shows the nickname 小明 once u1's data has loaded.
        AppDriver.waitFor("the user centre", 10000, () -> name.getText().toString().equals("小明"));
        main.findViewById(R.id.imgHeadImage).performClick();
        Activity detail = AppDriver.follow(main, 10000);
        TextView nick = detail.findViewById(R.id.tvNickname);
        // The same nickname on the profile marks that page as loaded.
        AppDriver.waitFor("the profile", 10000, () -> nick.getText().toString().equals("小明"));
        return detail;
    }

    /** The screen 'from' opens for a result on tapping id. */
    private static ShadowActivity.IntentForResult request(Activity from, int id) {
        from.findViewById(id).performClick();
        // Only starts for a result are taken, so a tap that starts a screen normally yields null
        // here.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Waits until the child screen closes, then hands its result to 'from'. */
    private static void handBack(Activity from, ShadowActivity.IntentForResult req, Activity child) {
        AppDriver.waitFor(child.getClass().getSimpleName() + " to close", 10000, child::isFinishing);
        // The child's own result code and intent are passed on, so a child that finishes without
        // setting OK hands back RESULT_CANCELED.
        shadowOf(from).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void interestsChosenOnTheHomeTabAreSavedAndShown() {
        AppDriver.login("u1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.IntentForResult req = request(main, R.id.btnEditCommonwealJobType);
        Activity edit = AppDriver.launch(req.intent);
        // The type grid has ID 1 and appears once the types have loaded.
        AppDriver.waitFor("the types", 10000, () -> edit.findViewById(1) != null);
        VolunteerApplyTest.clickRow(edit.findViewById(1), "助残陪伴");
        edit.findViewById(R.id.btnDone).performClick();
        handBack(main, req, edit);
        // After 助残陪伴 is added, the stored IDs read "11,12,21", joined by commas.
        assertEquals("11,12,21", u1.get("JobTypeIDs"));
        AppDriver.waitFor("the new interest on the home tab", 10000,
                () -> AppDriver.texts(main.findViewById(R.id.wwvUserCommonwealType)).contains("助残陪伴"));
    }

    @Test
    public void profileIsEditedAndTheHeadImageTakenFromTheGallery() throws Exception {
        Activity detail = profile();
        ShadowActivity.IntentForResult req = request(detail, R.id.layoutHeadImage);
        Activity taker = AppDriver.launch(req.intent);
        ShadowActivity.IntentForResult pick = request(taker, R.id.btnAlbum);
        // The album button asks for ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(taker.getCacheDir(), "gallery.png");
        // A 300 by 200 red PNG in the cache directory plays the picked image, and its file URI
        // becomes the pick result.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(taker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The taker answers the pick by starting the cropper for a result.
        ShadowActivity.IntentForResult crop = shadowOf(taker).getNextStartedActivityForResult();
        Activity cropper = AppDriver.launch(crop.intent);
        AppDriver.idleFor(1100);
        cropper.findViewById(R.id.btnSure).performClick();
        handBack(taker, crop, cropper);
        assertTrue(taker.isFinishing());
        // The taker finishes with the cropped file in EXTRA_OUTPUT, and the file name ends in
        // _crop.jpg.
        assertTrue(((Uri) shadowOf(taker).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith("_crop.jpg"));
        handBack(detail, req, taker);
        // The upload replaces u1.png with a new name that still ends in .png.
        AppDriver.waitFor("the new head image", 10000, () -> !"u1.png".equals(u1.get("HeadImage")));
        assertTrue(u1.get("HeadImage").toString().endsWith(".png"));

        req = request(detail, R.id.layoutEditInfo);
        Activity edit = AppDriver.launch(req.intent);
        ((EditText) edit.findViewById(R.id.etNickname)).setText("明明");
        edit.findViewById(R.id.btnSubmit).performClick();
        handBack(detail, req, edit);
        assertEquals("明明", u1.get("Nickname"));
        // The new nickname is stored and shown back on the profile.
        AppDriver.waitFor("the new nickname", 10000, () -> text(detail, R.id.tvNickname).equals("明明"));
    }

    @Test
    public void mobileNumberChangesOnlyWithTheRightCodeAndVisibilityIsSet() {
        Activity detail = profile();
        ShadowActivity.IntentForResult req = request(detail, R.id.layoutMobilePhone);
        Activity change = AppDriver.launch(req.intent);
        ((EditText) change.findViewById(R.id.etMobilePhone)).setText("13900000009");
        change.findViewById(R.id.btnGetVerificationCode).performClick();
        AppDriver.waitFor("the sms code", 10000, () -> server.lastSmsCode("13900000009") != null);
        String code = server.lastSmsCode("13900000009");
        ((EditText) change.findViewById(R.id.etVerificationCode)).setText(code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.btnDone).performClick();
        AppDriver.waitFor("the refusal", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("验证码错误"));
        AppDriver.dialog().dismiss();
        // The refused change leaves the old number.
        assertEquals("13800000001", u1.get("MobilePhone"));
        ((EditText) change.findViewById(R.id.etVerificationCode)).setText(code);
        // The clock moves 1100 ms before the second tap on btnDone.
        AppDriver.idleFor(1100);
        change.findViewById(R.id.btnDone).performClick();
        handBack(detail, req, change);
        assertEquals("13900000009", u1.get("MobilePhone"));
        AppDriver.waitFor("the new number", 10000, () -> text(detail, R.id.tvMobilePhone).equals("13900000009"));

        req = request(detail, R.id.layoutMobilePhoneState);
        Activity state = AppDriver.launch(req.intent);
        state.findViewById(R.id.layoutUserApplyState1).performClick();
        state.findViewById(R.id.btnSubmit).performClick();
        handBack(detail, req, state);
        // layoutUserApplyState1 stores MobilePhoneState 1, which the profile shows as 公开.
        assertEquals(1, u1.get("MobilePhoneState"));
        AppDriver.waitFor("the visibility", 10000, () -> text(detail, R.id.tvMobilePhoneState).equals("公开"));

        req = request(detail, R.id.layoutIMApplyState);
        Activity apply = AppDriver.launch(req.intent);
        apply.findViewById(R.id.layoutUserApplyState3).performClick();
        apply.findViewById(R.id.btnSubmit).performClick();
        handBack(detail, req, apply);
        // On the IM apply screen, layoutUserApplyState3 stores IMApplyState 3.
        assertEquals(3, u1.get("IMApplyState"));
    }

    @Test
    public void employerAndPartyAreChanged() {
        Activity detail = profile();
        assertEquals("北京阳光科技有限公司", text(detail, R.id.tvUserEnterprise));
        ShadowActivity.IntentForResult req = request(detail, R.id.layoutUserEnterprise);
        Activity ent = AppDriver.launch(req.intent);
        ((EditText) ent.findViewById(R.id.etSearchWords)).setText("绿源");
        ent.findViewById(R.id.btnSearch).performClick();
        // Searching for 绿源 lists 绿源环保集团, whose enterprise ID is e2.
        VolunteerApplyTest.clickRow(ent.findViewById(R.id.lvEnterprise), "绿源环保集团");
        ent.findViewById(R.id.btnDone).performClick();
        handBack(detail, req, ent);
        assertEquals("e2", u1.get("EnterpriseID"));
        AppDriver.waitFor("the new employer", 10000, () -> text(detail, R.id.tvUserEnterprise).equals("绿源环保集团"));

        req = request(detail, R.id.layoutUserParty);
        Activity party = AppDriver.launch(req.intent);
        ListView lv = party.findViewById(R.id.lvParty);
        VolunteerApplyTest.clickRow(lv, "群众");
        party.findViewById(R.id.btnDone).performClick();
        handBack(detail, req, party);
        // Picking 群众 stores PartyID 13 and shows the name on the profile.
        assertEquals(13, u1.get("PartyID"));
        AppDriver.waitFor("the new party", 10000, () -> text(detail, R.id.tvUserParty).equals("群众"));
    }
}
