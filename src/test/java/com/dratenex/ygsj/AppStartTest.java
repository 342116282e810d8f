/*
 * Robolectric tests of the launch screen. They cover the service agreement dialog on a first
 * start, and storing the agreement and loading region data before Main opens. They also cover the
 * version check that sends the user to the upgrade screen. Each test starts AppStart directly and
 * follows the activities it starts through AppDriver.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.dao.RegionCityHotDao;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the service agreement, region data, the version check. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void setUp() {
        // The server is reset before each test; the version test edits its AppVersion record.
        server = AppDriver.server();
    }

    @Test
    public void agreementLinksOpenTheProtocols() {
        // With no agreement stored, the launch shows the agreement dialog.
        AppStart a = Robolectric.buildActivity(AppStart.class).setup().get();
        Dialog d = AppDriver.dialog();
        d.findViewById(R.id.tvServiceAgreement).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // privacy link's intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VoluntimeProtocol.class.getName(), i.getComponent().getClassName());
        assertEquals("ServiceAgreement", i.getStringExtra("ProtocolType"));
        d.findViewById(R.id.tvPrivacyProtection).performClick();
        assertEquals("PrivacyProtection", shadowOf(a).getNextStartedActivity().getStringExtra("ProtocolType"));
    }

    @Test
    public void decliningTwiceExitsWithoutStoringTheAgreement() {
        AppStart a = Robolectric.buildActivity(AppStart.class).setup().get();
        // Declining once asks again in a second dialog rather than exiting.
        AppDriver.dialog().findViewById(R.id.btnDisagree).performClick();
        Dialog again = AppDriver.dialog();
        assertTrue(AppDriver.texts(again.getWindow().getDecorView()).contains("仍不同意"));
        // Confirming the second refusal finishes the app without saving the agreement.
        again.findViewById(R.id.btnPositive).performClick();
        assertTrue(a.isFinishing());
        assertFalse(new SharedPreferencesUtil(a).getIsServiceAgreement());
    }

    @Test
    public void agreeingLoadsRegionsAndOpensMainAndIsRemembered() {
        AppStart a = Robolectric.buildActivity(AppStart.class).setup().get();
        AppDriver.dialog().findViewById(R.id.btnAgree).performClick();
        // Allows up to 20 s for the region download that comes before Main.
        Activity next = AppDriver.follow(a, 20000);
        assertEquals(Main.class, next.getClass());
        assertTrue(new SharedPreferencesUtil(a).getIsServiceAgreement());
        // Every RegionCity row on the server must be stored locally.
        assertEquals(server.table("RegionCity").size(), new RegionCityDao(a).getAllCount());
        assertTrue(new RegionCityHotDao(a).getAllModelList().size() > 0);

        AppStart second = Robolectric.buildActivity(AppStart.class).setup().get();
        // Passes when no dialog is showing, or when the one showing has no agree button.
        assertNull(AppDriver.dialog() == null ? null : AppDriver.dialog().findViewById(R.id.btnAgree));
        assertEquals(Main.class, AppDriver.follow(second, 20000).getClass());
    }

    @Test
    public void anInvalidVersionOpensTheUpgradeAndTheDeepLinkIsKept() {
        // The agreement is stored first, so the launch goes straight to the version check.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setIsServiceAgreement(true);
        // The first AppVersion record is changed to require an upgrade through IsUpgrade 1.
        server.table("AppVersion").get(0).put("VersionCode", 72);
        server.table("AppVersion").get(0).put("IsUpgrade", 1);
        // A deep link to goods g1 is given at launch; it must survive the detour through the
        // upgrade screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ygsj://app?linktype=goodsdetail&goodsid=g1"));
        AppStart a = Robolectric.buildActivity(AppStart.class, link).setup().get();
        Activity next = AppDriver.follow(a, 20000);
        assertEquals(AppUpgrade.class, next.getClass());
        assertEquals(1, next.getIntent().getIntExtra("IsUpgrade", 0));
        // The link's type and id are saved in preferences while the upgrade screen is shown.
        assertEquals("goodsdetail", new SharedPreferencesUtil(a).getAppLinkType());
        assertEquals("g1", new SharedPreferencesUtil(a).getAppLinkTypeID());

        // the download fails: the buttons come back
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        next.findViewById(R.id.layoutSureUpgrade).performClick();
        // The buttons hide as soon as the tap is handled, before any download result.
        assertEquals(View.GONE, next.findViewById(R.id.layoutSureUpgrade).getVisibility());
        AppDriver.waitFor("the upgrade buttons back", 20000, () -> next.findViewById(R.id.layoutSureUpgrade).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, next.findViewById(R.id.layoutCancelUpgrade).getVisibility());
        // Once the download has failed, the progress area is hidden again.
        assertEquals(View.GONE, next.findViewById(R.id.layoutUpgradeProgress).getVisibility());
    }
}
