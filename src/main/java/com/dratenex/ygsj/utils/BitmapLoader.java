/*
 * Writes a Bitmap as a PNG file in an app-specific pictures folder and returns its path. It uses
 * external app storage when that is available and internal storage otherwise.
 */
package com.dratenex.ygsj.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片本地保存
 */
public class BitmapLoader {

    /**
     * 把图片以PNG保存到应用私有目录pictures下，返回文件绝对路径，失败返回null
     */
    public static String saveBitmapToLocal(Context context, Bitmap bitmap, String name) {
        if (bitmap == null || name == null) {
            return null;
        }
        File dir = context.getExternalFilesDir("pictures");
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files directory is used instead.
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Adds the extension only when it is missing: "avatar" becomes avatar.png and "avatar.png"
        // stays as it is. An existing file with that name is overwritten.
        File file = new File(dir, name.endsWith(".png") ? name : name + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            System.out.println("----BitmapLoader saveBitmapToLocal-->" + e.getMessage());
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
