/*
 * Owns the single camera used for scanning. openDriver opens it on a SurfaceHolder and sets
 * preview size, NV21 format and autofocus; startPreview and stopPreview toggle the preview, and
 * closeDriver releases the camera. Frame and focus requests are one-shot: each stores a Handler
 * and message code, and the matching callback clears the handler before posting, so each request
 * yields at most one message. init must run before get, and requests are ignored unless the camera
 * is open and previewing.
 */
package com.dratenex.ygsj.zxing.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

//相机管理：打开/关闭相机、预览、取一帧预览数据、自动对焦
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Set once by init; get returns null until then, and later init calls keep the first context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private int previewWidth, previewHeight;
    private boolean previewing;
    private Handler previewHandler, autoFocusHandler;
    private int previewMessage, autoFocusMessage;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    //打开相机并设置预览参数（竖屏显示）
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again while open does nothing, so the existing parameters stay.
        if (camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera and returns null when there is none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("No camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        // 相机画面是横向的：取宽高比最接近屏幕（横过来）的预览尺寸
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080x2340 screen gives 2340/1080 ≈ 2.17; max(1, …) avoids dividing by zero.
        float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width > 1920 || s.height == 0) continue;
                float diff = Math.abs((float) s.width / s.height - screenRatio);
                // 比例相近（差 0.01 以内）时取较大的尺寸
                if (best == null || diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && s.width > best.width)) {
                    best = s;
                    bestDiff = diff;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        // NV21 begins with a full-resolution luminance plane, which the decoder reads as the first
        // width*height bytes.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Read back from the camera so that the dimensions sent with each frame match the active
        // setting, including when no size was chosen above.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Rotates only the on-screen preview for portrait; the frame bytes keep the sensor's
        // layout.
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears pending requests so that no frame or focus message arrives after stopping.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    //请求一帧预览数据，收到后以 message(arg1=宽, arg2=高, obj=YUV数据) 发给 handler
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    //请求自动对焦，完成后延时把 message 发给 handler，以便再次对焦
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                // Throws RuntimeException on cameras without autofocus; the handler is cleared so
                // the callback does nothing.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 定焦相机不支持自动对焦
                autoFocusHandler = null;
            }
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            Handler handler = previewHandler;
            if (handler != null) {
                previewHandler = null;
                // The frame byte array is passed as obj, with the configured width and height as
                // arg1 and arg2.
                handler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera c) {
            Handler handler = autoFocusHandler;
            if (handler != null) {
                autoFocusHandler = null;
                // obj is the Boolean success; the 1500 ms delay paces the next focus request from
                // the receiver.
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };
}
