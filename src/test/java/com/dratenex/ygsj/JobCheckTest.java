/*
 * Tests the check-in screen that Home's check tile leads to, using the browse helpers to reach it
 * and the stub server tables to set up and verify each case. For the scan path, the test runs the
 * QRCodeReader activity itself: frame paints a QR code into a raw NV21 camera frame, which the
 * shadow camera hands to the preview callback. code goes the other way, reading back with ZXing
 * the QR code that an ImageView shows. Other cases cover the camera-free check button, where the
 * day's second check checks out and credits work, and a scanned code that is not a check-in code.
 */
package com.dratenex.ygsj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking in at a job by scanning the site's QR code with the camera, or by showing my own code. */
@RunWith(RobolectricTestRunner.class)
public class JobCheckTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
        // Any MediaPlayer the app creates is given media info of 300 ms length and no prepare
        // delay, so Robolectric has something to load for any sound source the app sets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** A camera preview frame (NV21) showing the QR code of text in its middle. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // The code fills three quarters of the shorter side. For example, with a 640x480 preview,
        // side is 360 and the code sits at left 140, top 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution,
        // hence 3/2 bytes per pixel: 640*480*3/2 = 460800. Filling with 128, neutral chroma,
        // leaves the frame without colour.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
                // Only the luma plane is written: 16 and 235 are video-range black and white.
                // Everything outside the code stays white, giving the decoder a quiet zone.
                nv21[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return nv21;
    }

    @Test
    public void checksInByScanningTheSiteQrCode() throws Exception {
        // Changes j1's CheckType in the stub table before the screen loads it. In the third test,
        // the default data instead shows the plain check button and no scan button.
        server.table("Job").stream().filter(j -> "j1".equals(j.get("JobID"))).forEach(j -> j.put("CheckType", 2));
        Activity forCheck = JobBrowseTest.home(R.id.layoutVolunteerCheck);
        ListView jobs = forCheck.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("my ongoing jobs", 10000, () -> JobBrowseTest.rows(jobs) == 2);
        // The test does not rely on row order, so the job is found by name among the two rows.
        for (int n = 0; n < 2; n++) {
            if (AppDriver.texts(JobBrowseTest.data(jobs).getView(n, null, jobs)).contains("敬老院陪伴服务")) {
                JobBrowseTest.tapRow(jobs, n);
            }
        }
        Activity check = AppDriver.follow(forCheck, 5000);
        assertEquals("敬老院陪伴服务", String.valueOf(((TextView) check.findViewById(R.id.tvJobName)).getText()));

        check.findViewById(R.id.layoutTabScan).performClick();
        assertTrue(check.findViewById(R.id.btnScan).isShown());
        check.findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        QRCodeReader reader = Robolectric.buildActivity(QRCodeReader.class, scan).setup().get();
        SurfaceView preview = reader.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder does not fire callbacks by itself, so each registered
        // callback is told that the surface exists before the camera is read from CameraManager.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // The camera is read from CameraManager's private field so that the painted frame matches
        // its preview size, which the decoder expects when it reads the bytes.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("YGSJ-GYGZ-j1", size.width, size.height));
        // The reader finishes once it has decoded the text, and returns it in the QRCode extra.
        AppDriver.waitFor("the code read", 10000, reader::isFinishing);
        Intent result = shadowOf(reader).getResultIntent();
        assertEquals("YGSJ-GYGZ-j1", result.getStringExtra("QRCode"));

        // The scanner's result is delivered to the check screen by hand, because the two
        // activities here are built separately and Robolectric does not route results between
        // them.
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, result);
        AppDriver.waitFor("the check-in confirmed", 10000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppDriver.texts(d.getWindow().getDecorView()).contains("敬老院陪伴服务")));
        // Afterwards the server holds one Check row for u1 named 到访, and the check list shows it.
        Map<String, Object> row = server.table("Check").get(0);
        assertEquals("u1", row.get("UserID"));
        assertEquals("到访", row.get("CheckTypeName"));
        ListView checks = check.findViewById(R.id.lvCommonwealJobCheck);
        AppDriver.waitFor("the check list", 10000, () -> JobBrowseTest.rows(checks) == 1);
        assertTrue(AppDriver.texts(JobBrowseTest.data(checks).getView(0, null, checks)).contains("到访"));
    }

    /** The text of the QR code an image view shows, or null when it shows none. */
    static String code(ImageView view) {
        // Anything other than a bitmap drawable, including no drawable at all, counts as no code
        // yet, so callers can poll until the image loads.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Pixels are copied as ARGB ints for RGBLuminanceSource. Any decode failure, such as a
        // blank or half-drawn image, becomes null.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception notACode) {
            return null;
        }
    }

    @Test
    public void myCodeTabShowsTheQrCodeOfMyIdentity() {
        // the organisation has confirmed u1's sign-up for j2, a job where its staff scan the volunteers' codes
        server.table("JobUser").stream().filter(r -> "ju3".equals(r.get("JobUserID"))).findFirst().get().put("IsSignUpConfirm", 2);
        Activity forCheck = JobBrowseTest.home(R.id.layoutVolunteerCheck);
        ListView jobs = forCheck.findViewById(R.id.lvCommonwealJob);
        // With ju3 confirmed, the list shows three ongoing jobs instead of two, and the row is
        // again picked by name.
        AppDriver.waitFor("my ongoing jobs", 10000, () -> JobBrowseTest.rows(jobs) == 3);
        for (int n = 0; n < 3; n++) {
            if (AppDriver.texts(JobBrowseTest.data(jobs).getView(n, null, jobs)).contains("社区垃圾分类宣传")) {
                JobBrowseTest.tapRow(jobs, n);
            }
        }
        Activity check = AppDriver.follow(forCheck, 5000);
        // The QR code tab draws u1's own code. Polling until it decodes avoids reading an image
        // that is still loading.
        check.findViewById(R.id.layoutTabQRCode).performClick();
        ImageView mine = check.findViewById(R.id.imgQRCodeImageIn);
        AppDriver.waitFor("my code", 10000, () -> code(mine) != null);
        assertEquals("u1", code(mine));
    }

    @Test
    public void theSecondCheckOfTheDayChecksOutAndCreditsTheWork() {
        Activity forCheck = JobBrowseTest.home(R.id.layoutVolunteerCheck);
        ListView jobs = forCheck.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("my ongoing jobs", 10000, () -> JobBrowseTest.rows(jobs) == 2);
        JobBrowseTest.tapRow(jobs, AppDriver.texts(JobBrowseTest.data(jobs).getView(0, null, jobs)).contains("敬老院陪伴服务") ? 0 : 1);
        Activity check = AppDriver.follow(forCheck, 5000);
        ListView checks = check.findViewById(R.id.lvCommonwealJobCheck);
        // With the default data, j1's screen shows the plain check button and hides the scan
        // button.
        assertTrue(check.findViewById(R.id.btnCheck).isShown());
        assertFalse(check.findViewById(R.id.btnScan).isShown());
        check.findViewById(R.id.btnCheck).performClick();
        // The first check adds one row and creates no Work row for j1 yet.
        AppDriver.waitFor("the check-in", 10000, () -> JobBrowseTest.rows(checks) == 1);
        assertTrue(server.table("Work").stream().noneMatch(w -> "j1".equals(w.get("JobID"))));

        AppDriver.idleFor(1100);
        // The second check on the same day adds a 离访 row, which is first both in the table and in
        // the list. The server then records 180 minutes of work for u1 and updates u1's totals to
        // 330 and 540.00.
        check.findViewById(R.id.btnCheck).performClick();
        AppDriver.waitFor("the check-out", 10000, () -> JobBrowseTest.rows(checks) == 2);
        assertEquals("离访", server.table("Check").get(0).get("CheckTypeName"));
        assertTrue(AppDriver.texts(JobBrowseTest.data(checks).getView(0, null, checks)).contains("离访"));
        Map<String, Object> work = server.table("Work").stream().filter(w -> "j1".equals(w.get("JobID"))).findFirst().get();
        assertEquals("u1", work.get("UserID"));
        assertEquals(180, work.get("VolunteerMinute"));
        Map<String, Object> u1 = server.table("User").get(0);
        assertEquals(330, u1.get("VolunteerValueLast"));
        assertEquals("540.00", u1.get("MoneyLast"));

        AppDriver.idleFor(1100);
        // A third check is refused with 今日已完成打卡, and the Check table keeps its two rows.
        check.findViewById(R.id.btnCheck).performClick();
        AppDriver.waitFor("the refusal", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("今日已完成打卡"));
        assertEquals(2, server.table("Check").size());
    }

    @Test
    public void aForeignQrCodeIsRefused() {
        // Every job gets CheckType 2, so whichever row comes first offers the scan tab.
        server.table("Job").forEach(j -> j.put("CheckType", 2));
        Activity forCheck = JobBrowseTest.home(R.id.layoutVolunteerCheck);
        ListView jobs = forCheck.findViewById(R.id.lvCommonwealJob);
        AppDriver.waitFor("my ongoing jobs", 10000, () -> JobBrowseTest.rows(jobs) == 2);
        JobBrowseTest.tapRow(jobs, 0);
        Activity check = AppDriver.follow(forCheck, 5000);
        check.findViewById(R.id.layoutTabScan).performClick();
        check.findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        // The scanner itself is skipped: a result holding a web address as its code is delivered
        // straight back. The screen refuses it with 打卡二维码无效 and stores no Check row.
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QRCode", "http://shop.example/item/7"));
        AppDriver.waitFor("the refusal", 10000, () -> AppDriver.dialog() != null
                && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("打卡二维码无效"));
        assertTrue(server.table("Check").isEmpty());
    }
}
