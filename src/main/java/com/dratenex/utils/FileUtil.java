/*
 * Turns a Uri from a picker into a file path, and copies files byte by byte. getPath returns the
 * path of a file Uri directly and maps primary external-storage documents under the external
 * storage directory. It rewrites media documents into an images lookup by id, and queries the
 * content resolver for the DATA column of anything else with the content scheme. copyFile is
 * independent of getPath.
 */
package com.dratenex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：选图返回的Uri转为文件路径，复制文件
 */
public class FileUtil {

	/**
	 * file:// 直接取路径；content:// (含相册图片、存储的文档Uri) 查询媒体库的 _data 列；取不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 文档ID形如 "image:123" 或 "primary:DCIM/a.jpg"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1
					&& "primary".equalsIgnoreCase(split[0])) {
				// Example: "primary:DCIM/a.jpg" gives the external storage directory plus
				// "/DCIM/a.jpg". A non-primary volume falls through to the next check and returns
				// null.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			// Any other document authority, or an ID without a colon, yields null.
			if (!"com.android.providers.media.documents".equals(uri.getAuthority()) || split.length < 2) {
				return null;
			}
			// The type prefix is dropped and only the part after the colon is used as _id in the
			// external images table, so "image:123" selects _id=123.
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			selectionArgs = new String[] { split[1] };
		}
		// Any Uri whose scheme is neither file nor content yields null.
		if (!"content".equalsIgnoreCase(contentUri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			// Only the first row is read; a null cursor or an empty result gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			System.out.println("----FileUtil getPath-->" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 复制文件，目标已存在时覆盖
	 */
	public static void copyFile(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		// The nested finally blocks close the output before the input, and still close the input
		// when opening the output fails.
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				// Copies in 4096-byte chunks until read returns -1 at end of file.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
