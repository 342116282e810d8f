/*
 * Runs the scan loop on the main thread. It asks CameraManager for a preview frame addressed to a
 * DecodeHandler on its own decode thread and requests another frame on each decode_failed, while
 * autofocus keeps repeating. On decode_succeeded it stops looping and passes the result to
 * QRCodeReader. Only PREVIEW keeps the loops going; SUCCESS pauses until restart_preview, and DONE
 * ends them.
 */
package com.dratenex.ygsj.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dratenex.ygsj.QRCodeReader;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

//扫描页的主线程 Handler：驱动“取帧-解码-对焦”循环，并把识别结果交给 QRCodeReader
public final class CaptureActivityHandler extends Handler {
    private enum State {PREVIEW, SUCCESS, DONE}

    private final QRCodeReader activity;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private State state;

    /**
     * Requires CameraManager to be initialised with an open camera; state starts at SUCCESS so
     * restartPreviewAndDecode passes its guard and moves to PREVIEW.
     */
    public CaptureActivityHandler(QRCodeReader activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, DecodeHandler.hints(decodeFormats, characterSet));
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // 对焦完成后继续对焦，直到识别成功
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // obj is the {Result, Bitmap} array built by DecodeHandler.
            Object[] decoded = (Object[]) message.obj;
            activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
        } else if (message.what == R.id.decode_failed) {
            // 没识别出来，再取一帧
            if (state == State.PREVIEW) {
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    //停止预览和解码线程（页面暂停时调用）
    public void quitSynchronously() {
        // DONE is set first so that messages still in flight no longer restart the loops; the join
        // waits at most 500 ms for the decode thread, and queued results are then discarded.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeHandler, R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so a repeated restart while scanning does not issue duplicate
        // frame requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }
}
