/*
 * Walks a logged-in non-volunteer, u3, through the volunteer application from the user centre,
 * then checks the User row the server ends with. choose() and clickRow() are package-level helpers
 * that UserPagesTest reuses. choose() opens a select screen that the app starts for a result, taps
 * rows in it and feeds its result back through Robolectric's shadow. clickRow() taps a laid-out
 * row found by its text. The test submits once without a country, expecting a refusal that leaves
 * the row unchanged, and then submits again after picking a country.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in non-volunteer applies from the user centre, choosing every select. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerApplyTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Opens a select screen from 'from', taps the row showing 'row' (then 'row2' if given), confirms with sureId, hands the result back. */
    static void choose(Activity from, int openerId, int listId, String row, String row2, int sureId) {
        from.findViewById(openerId).performClick();
        // Robolectric only records the start of the select screen, so it is launched here from the
        // recorded intent.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        Activity sel = AppDriver.launch(req.intent);
        clickRow(sel.findViewById(listId), row);
        // The second tap always goes to lvCity, after the first list: the region picker shows
        // provinces and then the cities of the chosen one.
        if (row2 != null) clickRow(sel.findViewById(R.id.lvCity), row2);
        // sureId 0 is for screens that close on the row tap itself and have no confirm button, as
        // the region and country pickers do here.
        if (sureId != 0) sel.findViewById(sureId).performClick();
        // The result is read only from a screen that has finished, so a pick that failed to close
        // the screen fails here.
        assertTrue(sel.isFinishing());
        // receiveResult runs onActivityResult of 'from' with the select screen's result code and
        // data.
        shadowOf(from).receiveResult(req.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    /** Taps the laid-out row of a list that shows the text (waiting out the app's fast-click guard). */
    static void clickRow(ListView lv, String text) {
        // Idling first lets choose() tap a province and then its city back to back without the
        // second tap being dropped.
        AppDriver.idleFor(1100);
        // Only laid-out rows are children of the list, so this wait also covers an adapter that
        // has not been filled yet.
        AppDriver.waitFor("a row " + text, 10000, () -> {
            for (int i = 0; i < lv.getChildCount(); i++) if (AppDriver.texts(lv.getChildAt(i)).contains(text)) return true;
            return false;
        });
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (AppDriver.texts(v).contains(text)) {
                // Children are counted from the first visible row, so the adapter position is that
                // offset plus i; for example, child 2 with a first visible position of 5 is item
                // 7.
                int pos = lv.getFirstVisiblePosition() + i;
                // performItemClick calls the list's item-click listener with the row's view,
                // position and id, as a tap would.
                lv.performItemClick(v, pos, lv.getAdapter().getItemId(pos));
                return;
            }
        }
    }

    @Test
    public void nonVolunteerAppliesWithAllSelectsAndAMissingCountryIsRefused() {
        AppDriver.login("u3");
        Main main = AppDriver.startApp();
        main.findViewById(R.id.id_indicator_four).performClick();
        TextView name = main.findViewById(R.id.tvShowName);
        // u3 appears as 13800000003 in the user centre, and the same number receives the SMS code
        // below.
        AppDriver.waitFor("the user centre", 10000, () -> name.getText().toString().equals("13800000003"));
        // For a non-volunteer, tapping the name row opens the application form, which the class
        // check confirms.
        main.findViewById(R.id.layoutShowName).performClick();
        Activity apply = AppDriver.follow(main, 10000);
        assertEquals(UserVolunteerApply.class, apply.getClass());
        TextView state = apply.findViewById(R.id.tvState);
        // The form is filled only after the state shows that no application has been sent, so the
        // loaded data cannot overwrite the typed fields.
        AppDriver.waitFor("the application", 10000, () -> state.getText().toString().equals("尚未提交申请"));

        ((EditText) apply.findViewById(R.id.etBirthdayDate)).setText("1990-3-5");
        ((EditText) apply.findViewById(R.id.etAuthenticationCode)).setText("11010119900305001X");
        choose(apply, R.id.tvEducation, R.id.lvEducation, "本科", null, R.id.btnSure);
        choose(apply, R.id.tvProfession, R.id.lvProfession, "教师", null, R.id.btnSure);
        choose(apply, R.id.tvUserParty, R.id.lvParty, "共青团员", null, R.id.btnSure);
        // The region picker is tapped twice, province 北京 and then city 北京, and closes without a
        // confirm button.
        choose(apply, R.id.tvRegion, R.id.lvProvince, "北京", "北京", 0);
        apply.findViewById(R.id.btnGetVerificationCode).performClick();
        // The server keeps the last code it sent to each number, and the test types that code into
        // the form.
        AppDriver.waitFor("the sms code", 10000, () -> server.lastSmsCode("13800000003") != null);
        ((EditText) apply.findViewById(R.id.etVerificationCode)).setText(server.lastSmsCode("13800000003"));

        apply.findViewById(R.id.btnSubmit).performClick();
        // Without a country the submit stops at a dialog asking for one; dismissing it clears the
        // way for the next steps.
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("请选择国籍"));
        AppDriver.dialog().dismiss();
        // u3 is the third User row; the same map is read again after the second submit, so it
        // reflects what the server changed.
        Map<String, Object> u3 = server.table("User").get(2);
        assertEquals(0, u3.get("IsVolunteer"));

        choose(apply, R.id.tvCountryName, R.id.lvCountry, "中国香港", null, 0);
        // Waits out the fast-click guard so that the second submit is not ignored.
        AppDriver.idleFor(1100);
        apply.findViewById(R.id.btnSubmit).performClick();
        assertEquals(UserVolunteerApplySuccess.class, AppDriver.follow(apply, 10000).getClass());
        assertEquals(1, u3.get("IsVolunteer"));
        // The party select stores 共青团员 as PartyID 2, while the other fields keep the chosen texts.
        assertEquals("本科|教师|2|中国香港|北京", u3.get("Education") + "|" + u3.get("Profession") + "|" + u3.get("PartyID")
                + "|" + u3.get("CountryName") + "|" + u3.get("CityName"));
    }
}
