/*
 * Decodes camera preview frames with ZXing on a decode thread's looper and reports each outcome to
 * a result handler. A decode message carries the NV21 bytes, with width and height in arg1 and
 * arg2. A hit sends decode_succeeded with the Result and a thumbnail Bitmap, a miss sends
 * decode_failed, and quit stops the looper. decodeFrame offers the same decoding once, outside the
 * handler.
 */
package com.dratenex.ygsj.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratenex.ygsj.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

//在解码线程上运行：把相机预览帧（NV21/YUV）解码，结果发回 CaptureActivityHandler
public final class DecodeHandler extends Handler {
    private final Handler resultHandler;
    /**
     * Reused for every frame on the decode thread; decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, Handler resultHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.resultHandler = resultHandler;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            PlanarYUVLuminanceSource source = luminance((byte[]) message.obj, message.arg1, message.arg2);
            Result result = decode(reader, source);
            if (result != null) {
                // The thumbnail is rendered from the luminance source, so it is a greyscale image
                // of the frame.
                Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                Message.obtain(resultHandler, R.id.decode_succeeded, new Object[]{result, barcode}).sendToTarget();
            } else {
                Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
            }
        } else if (message.what == R.id.quit) {
            // Ending the looper lets the decode thread finish, which quitSynchronously waits for.
            getLooper().quit();
        }
    }

    //解码一帧 YUV 预览数据（宽 width、高 height，只用前 width*height 字节的亮度），识别不出返回 null
    public static Result decodeFrame(byte[] data, int width, int height) {
        // Uses a fresh reader per call, limited to QR codes, so it shares no reader state with the
        // handler.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints(null, null));
        return decode(reader, luminance(data, width, height));
    }

    //解码参数：默认只识别二维码
    static Map<DecodeHintType, Object> hints(Collection<BarcodeFormat> formats, String characterSet) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                formats == null || formats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(formats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        return hints;
    }

    private static PlanarYUVLuminanceSource luminance(byte[] data, int width, int height) {
        // Uses the whole frame as the crop area, without horizontal mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private static Result decode(MultiFormatReader reader, PlanarYUVLuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Any ReaderException, such as no code being found, becomes null.
            return null;
        } finally {
            reader.reset();
        }
    }
}
