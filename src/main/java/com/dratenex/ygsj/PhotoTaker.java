/*
 * Offers camera capture or a gallery choice and returns the chosen image Uri, optionally routed
 * through PhotoCropper. Each source is started for a result. onActivityResult turns the reply into
 * a Uri and passes it to deliverPhoto, which either starts PhotoCropper or calls returnPhoto
 * directly. Example with IsCrop 1: after the camera replies, the FileProvider Uri goes to
 * PhotoCropper, and its saved crop Uri comes back under TO_CROP_PHOTO and is returned. photoPath
 * links takePhoto to the camera reply and survives recreation through the saved state.
 */
package com.dratenex.ygsj;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;

import java.io.File;
import java.util.UUID;

/**
 * 拍照或从相册选择图片。IsCrop==1 时再经 PhotoCropper 裁剪；
 * 返回 RESULT_OK，图片Uri放在 "output"(MediaStore.EXTRA_OUTPUT) 中；取消返回 RESULT_CANCELED。
 */
public class PhotoTaker extends BaseActivity {

    public static PhotoTaker instance;

    /**
     * Must match the FileProvider's declared authority, or getUriForFile throws.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.dratenex.ygsj.provider";

    private static final int TO_TAKE_PHOTO = 1;
    private static final int TO_PICK_PHOTO = 2;
    private static final int TO_CROP_PHOTO = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    private static final String KEY_PHOTO_PATH = "PhotoPath";

    private int isCrop;
    private String photoPath; // 拍照图片的保存路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_taker);
        instance = this;

        // Only the value 1 turns cropping on; a missing extra reads as 0.
        isCrop = getIntent().getIntExtra("IsCrop", 0);
        // 相机返回前本页面可能被回收，恢复拍照文件路径
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }

        initControls();
    }

    private void initControls() {
        findViewById(R.id.btnTakePhoto).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // If the camera permission is already granted, the camera opens at once. Otherwise
                // the answer arrives in onRequestPermissionsResult, which opens the camera on a
                // grant.
                if (ContextCompat.checkSelfPermission(instance, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        findViewById(R.id.btnAlbum).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                pickPhoto();
            }
        });
        NoDoubleClickListener cancelListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                instance.finish();
            }
        };
        findViewById(R.id.btnCancel).setOnClickListener(cancelListener);
        // A tap on the layoutPhotoTaker view cancels the same way as the cancel button.
        findViewById(R.id.layoutPhotoTaker).setOnClickListener(cancelListener);
    }

    /**
     * 拍照：相机把图片写入应用外部图片目录下的新文件(经FileProvider授权)
     */
    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
        // Recorded before the camera starts because the camera result is checked against this
        // file, not against the returned Intent.
        photoPath = file.getAbsolutePath();
        try {
            // The FileProvider content Uri, together with the write and read grants, lets the
            // camera app write into this app's directory. A failure here, or no camera app to
            // handle the Intent, lands in the catch.
            Uri uri = FileProvider.getUriForFile(instance, FILE_PROVIDER_AUTHORITY, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, TO_TAKE_PHOTO);
        } catch (Exception ex) {
            CommonUtil.showToast(instance, getString(R.string.photo_taker_no_camera));
        }
    }

    /**
     * 从相册选择
     */
    private void pickPhoto() {
        // ACTION_GET_CONTENT is tried only when no app handles ACTION_PICK; a toast is shown when
        // neither is available.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, TO_PICK_PHOTO);
        } catch (ActivityNotFoundException ex) {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.setType("image/*");
            try {
                startActivityForResult(contentIntent, TO_PICK_PHOTO);
            } catch (ActivityNotFoundException e) {
                CommonUtil.showToast(instance, getString(R.string.photo_taker_no_album));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                CommonUtil.showToast(instance, getString(R.string.photo_taker_no_permission));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the path outlives a recreation while the camera is
        // in front.
        outState.putString(KEY_PHOTO_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机或相册取消时留在本页，可重新选择
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == TO_TAKE_PHOTO) {
            // A zero length means the camera did not write the file, so nothing is delivered and
            // the page stays open.
            if (photoPath != null && new File(photoPath).length() > 0) {
                // The path is turned back into a content Uri so PhotoCropper or the caller can
                // read it through the provider.
                deliverPhoto(FileProvider.getUriForFile(instance, FILE_PROVIDER_AUTHORITY, new File(photoPath)));
            }
        } else if (requestCode == TO_PICK_PHOTO) {
            if (data != null && data.getData() != null) {
                deliverPhoto(data.getData());
            }
        } else if (requestCode == TO_CROP_PHOTO) {
            // PhotoCropper returns its saved file Uri under EXTRA_OUTPUT in the extras, which is
            // the key checked here.
            if (data != null && data.getExtras() != null && data.getExtras().get(MediaStore.EXTRA_OUTPUT) != null) {
                returnPhoto((Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT));
            }
        }
    }

    private void deliverPhoto(Uri uri) {
        if (isCrop == 1) {
            Intent intent = new Intent(instance, PhotoCropper.class);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, TO_CROP_PHOTO);
        } else {
            returnPhoto(uri);
        }
    }

    private void returnPhoto(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The read grant travels with the result so the caller can open a provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        instance.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports a cancel, the same as the cancel button.
            setResult(RESULT_CANCELED);
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
