/*
 * Shows a camera preview, reads a QR code from it and returns the decoded text to the screen that
 * launched it. onCreate reads the scan type, initialises CameraManager and asks for the camera
 * permission. onResume opens the camera at once if the preview surface still exists, or else
 * registers for surfaceCreated to do it; onPause shuts the handler down and closes the camera
 * again. handleDecode takes a decoded result, beeps, and finishes the screen. For the two known
 * scan types it first stores the text under "QRCode" in the launching intent. The hasSurface flag
 * and the handler field carry state between the lifecycle and surface callbacks.
 */
package com.dratenex.ygsj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.permission.EasyPermission;
import com.dratenex.ygsj.utils.permission.PermissionResultCallBack;
import com.dratenex.ygsj.zxing.camera.CameraManager;
import com.dratenex.ygsj.zxing.decoding.CaptureActivityHandler;
import com.dratenex.ygsj.zxing.decoding.InactivityTimer;
import com.dratenex.ygsj.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

//二维码识别Activity
@SuppressWarnings("deprecation")
public class QRCodeReader extends BaseActivity implements SurfaceHolder.Callback, PermissionResultCallBack {
    /**
     * Created only once the camera has opened, and set to null in onPause so that the next
     * initCamera builds a new one.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed, so a resume whose surface survived can
     * open the camera directly instead of waiting for a callback.
     */
    private boolean hasSurface;
    /**
     * Both fields are reset to null on every onResume and nothing here assigns them otherwise, so
     * CaptureActivityHandler always receives null for them.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Applied to both the left and right channels, at one tenth of full volume.
     */
    private static final float BEEP_VOLUME = 0.1f;
    private boolean vibrate;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * The launching intent, reused as the result intent so the caller gets its own extras back
     * along with "QRCode".
     */
    private Intent lastIntent;
    private String scanType;
    /**
     * Stops the permission-failure callbacks from opening a second settings dialog on top of the
     * first.
     */
    private boolean permissionDialogIsShow;

    /**
     * Static reference to the most recently created screen, used by the listeners below to finish
     * it and as the dialog context.
     */
    public static QRCodeReader instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcode_reader);
        instance = this;
        initControls();
        // Runs before onResume, which is the first place CameraManager.get() is used.
        CameraManager.init(getApplication());
        viewfinderView = findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // The camera is not opened here; opening is driven by onResume and the surface callbacks
        // whether or not the grant has arrived yet.
        requestPermission();
    }

    //初始化控件
    private void initControls() {
        lastIntent = getIntent();
        // The launching intent must carry "ScanType": a switch on a null string throws
        // NullPointerException, and handleDecode also calls equals on it.
        scanType = lastIntent.getStringExtra("ScanType");
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tvTitle);
        // Any other scan type keeps the title that the layout defines.
        switch (scanType) {
            case "COMMONWEAL_JOB_CHECK":
                tvTitle.setText(getResources().getString(R.string.scan_check));
                break;
            case "GROUP_QRCODE":
                tvTitle.setText(getResources().getString(R.string.scan_group));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // On the first resume the surface does not exist yet, so this adds the callback and
        // surfaceCreated opens the camera later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is only allowed in normal ringer mode; in silent or vibrate mode playBeep is
        // false and initBeepSound creates no player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is shut down before the camera driver is closed.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    //初始化相机
    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening fails with an IOException or RuntimeException, the method returns early and
        // handler stays null until a later surface or resume retries.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Keeps a single handler across repeated calls while one is alive.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback fires while a surface is already
        // recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        // An empty result leaves the screen open. A scan type other than the two known ones
        // finishes without setResult, so the caller sees the default RESULT_CANCELED.
        if (!resultString.equals("")) {
            if (scanType.equals("COMMONWEAL_JOB_CHECK") || scanType.equals("GROUP_QRCODE")) {
                lastIntent.putExtra("QRCode", resultString);
                setResult(Activity.RESULT_OK, lastIntent);
            }
            finish();
        }
    }

    //初始化声音
    private void initBeepSound() {
        // The player is built only once; later resumes reuse it. setVolumeControlStream makes the
        // volume keys act on the music stream that the beep uses.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If setDataSource or prepare fails, the player is dropped, and
                // playBeepSoundAndVibrate then plays nothing.
                mediaPlayer = null;
            }
        }
    }

    //播放声音，并震动设备
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each beep so that the next start() plays from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //请求系统权限
    private void requestPermission() {
        // Cleared before each request so that a refusal can show the settings dialog.
        permissionDialogIsShow = false;
        String[] permissions = {Manifest.permission.CAMERA};
        EasyPermission.with(this).permissions(permissions).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw results to EasyPermission, with this screen as its
        // PermissionResultCallBack.
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBasicPermissionSuccess() {
    }

    @Override
    public void onBasicPermissionFailed() {
        if (!permissionDialogIsShow)
            showPermissionDialog();
    }

    @Override
    public void onBasicPermissionFailedNeedRational() {
        if (!permissionDialogIsShow)
            showPermissionDialog();
    }

    private void showPermissionDialog() {
        permissionDialogIsShow = true;
        // Confirming opens this app's system settings page, using a "package" URI with request
        // code 1; cancelling closes the scanner. The flag stays true afterwards, because
        // requestPermission runs only from onCreate.
        new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt), "请前往应用授权设置中添加授权", "去授权", instance.getResources().getString(R.string.cancel), false, new AlertDialogCustom.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(boolean isOk) {
                if (isOk) {
                    Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    mIntent.setData(Uri.fromParts("package", instance.getPackageName(), null));
                    startActivityForResult(mIntent, 1);
                } else {
                    instance.finish();
                }
            }
        }).show();
    }
}
