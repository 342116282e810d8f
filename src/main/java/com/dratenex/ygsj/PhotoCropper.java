/*
 * Cuts a centered square out of the given image and saves it as a new JPEG for the caller.
 * onCreate starts CropThread, which decodes and crops into croppedBitmap off the main thread, then
 * posts to its handler to show the result. The confirm button acts only once croppedBitmap is set;
 * saveCroppedBitmap then writes it, and its Uri becomes the result.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * 图片裁剪：读取 "output" 中的图片Uri，取居中的正方形并显示；确定后把它存为JPEG(与原图同目录，
 * 原图不是本地文件时存到应用图片目录)，返回 RESULT_OK 和新图片的Uri("output")。
 */
public class PhotoCropper extends BaseActivity {

    public static PhotoCropper instance;

    private static final int MAX_SIDE = 720; // 裁剪结果的最大边长

    private Uri sourceUri;
    private Bitmap croppedBitmap;
    private ImageView imgPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_cropper);
        instance = this;

        // The source Uri arrives under MediaStore.EXTRA_OUTPUT, the same key the result is
        // returned under.
        sourceUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        initControls();

        new Thread(new CropThread()).start();
        // Shown after the thread starts, yet still before it is hidden. The handler runs on the
        // main thread, which only processes the message after onCreate returns.
        CommonUtil.showLoadingDialog(instance, getString(R.string.photo_cropper_wait));
    }

    private void initControls() {
        imgPhoto = findViewById(R.id.imgPhoto);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A null bitmap means cropping has not finished or has failed, so the tap does
                // nothing.
                if (croppedBitmap == null) {
                    return;
                }
                Uri outUri = saveCroppedBitmap();
                if (outUri == null) {
                    CommonUtil.showToast(instance, getString(R.string.photo_cropper_save_error));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                setResult(RESULT_OK, intent);
                instance.finish();
            }
        });
    }

    /**
     * 读取图片并裁剪出居中的正方形
     */
    private class CropThread implements Runnable {

        /**
         * Created on the main thread when CropThread is constructed in onCreate, so the view
         * update runs there. croppedBitmap is written by the worker before the message is sent.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                if (croppedBitmap != null) {
                    imgPhoto.setImageBitmap(croppedBitmap);
                } else {
                    CommonUtil.showToast(instance, getString(R.string.photo_cropper_error));
                }
                return false;
            }
        });

        @Override
        public void run() {
            try {
                // 先只读尺寸，按最大边长求采样率，避免大图占满内存
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream is = getContentResolver().openInputStream(sourceUri);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                int side = Math.min(options.outWidth, options.outHeight);
                int sampleSize = 1;
                // Doubles the sample size while the next halving of the shorter side still leaves
                // at least MAX_SIDE. Example: 4000x3000 gives side 3000. Both 3000/2 and 3000/4
                // are at least 720, but 3000/8 is 375, so sampleSize is 4 and the decode is about
                // 1000x750.
                while (side / (sampleSize * 2) >= MAX_SIDE) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                is = getContentResolver().openInputStream(sourceUri);
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();

                if (bitmap != null) {
                    int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // The offsets center the square. In the 1000x750 example, size is 750 and the
                    // square starts at x 125, y 0.
                    Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
                    if (size > MAX_SIDE) {
                        // Only scales down: a 750 square becomes 720x720, while one at or under
                        // MAX_SIDE keeps its size.
                        square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
                    }
                    croppedBitmap = square;
                }
            } catch (Exception ex) {
                System.out.println("----PhotoCropper crop-->" + ex.getMessage());
            }
            // Sent even after a failure, so the dialog is always hidden; a null croppedBitmap then
            // produces the error toast.
            handler.sendMessage(Message.obtain());
        }
    }

    /**
     * 保存为JPEG，返回文件Uri，失败返回null
     */
    private Uri saveCroppedBitmap() {
        File dir = null;
        // Only a file-scheme Uri names a directory on disk. Content Uris and unwritable folders
        // fall back to the app's external Pictures directory.
        if ("file".equals(sourceUri.getScheme()) && sourceUri.getPath() != null) {
            dir = new File(sourceUri.getPath()).getParentFile();
        }
        if (dir == null || !dir.canWrite()) {
            dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // getExternalFilesDir returns null when external storage is unavailable, and then nothing
        // is saved.
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name keeps each save from overwriting an earlier crop.
        File file = new File(dir, UUID.randomUUID().toString() + "_crop.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return Uri.fromFile(file);
        } catch (Exception ex) {
            System.out.println("----PhotoCropper save-->" + ex.getMessage());
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
