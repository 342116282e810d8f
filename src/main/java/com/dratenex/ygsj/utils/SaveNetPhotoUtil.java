/*
 * Downloads an image URL on a new thread, writes it into the shared Pictures collection, then
 * shows a success or failure toast. save reads the whole body into memory and picks PNG or JPEG
 * from the Content-Type header. It stores the bytes through MediaStore on API 29 and later, or as
 * a plain file plus a MediaStore row on older versions.
 */
package com.dratenex.ygsj.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dratenex.ygsj.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片并保存到系统相册(Pictures目录)
 */
public class SaveNetPhotoUtil {

    /**
     * 在子线程中下载图片，保存后提示结果
     *
     * @param fileName 保存的文件名(不含扩展名时按图片类型补上)
     */
    public static void savePhoto(Context context, final String url, final String fileName) {
        // The application context is captured so the worker thread holds no reference to the
        // calling Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = save(appContext, url, fileName);
                } catch (Exception e) {
                    System.out.println("----SaveNetPhotoUtil savePhoto-->" + e.getMessage());
                }
                // Any exception and any false return from save both end in the failure message.
                CommonUtil.showToast(appContext, appContext.getString(ok ? R.string.util_save_photo_success : R.string.util_save_photo_failed));
            }
        }).start();
    }

    private static boolean save(Context context, String url, String fileName) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        byte[] data;
        String mimeType;
        try {
            // A non-200 status returns false; the finally block still disconnects on this path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            mimeType = conn.getContentType();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            data = bos.toByteArray();
        } finally {
            conn.disconnect();
        }
        // An empty body is treated as failure rather than saved as a zero-byte image.
        if (data.length == 0) {
            return false;
        }
        // Only types containing "png" are kept as PNG; any other or missing type is recorded as
        // image/jpeg with .jpg, while the bytes are written unchanged.
        String ext = ".jpg";
        if (mimeType != null && mimeType.contains("png")) {
            mimeType = "image/png";
            ext = ".png";
        } else {
            mimeType = "image/jpeg";
        }
        // Any dot counts as an extension: "photo" becomes photo.png for a PNG, but "v1.2" is kept
        // as is.
        String displayName = fileName.contains(".") ? fileName : fileName + ext;

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // From API 29 the row is inserted first and its stream then written, with RELATIVE_PATH
        // placing it under Pictures.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                return false;
            }
            try {
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                // Removes the half-written entry before rethrowing, so savePhoto reports failure.
                resolver.delete(uri, null, null);
                throw e;
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // An existing file with the same name is overwritten, and the result of the later
            // insert is not checked.
            File file = new File(dir, displayName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return true;
    }
}
