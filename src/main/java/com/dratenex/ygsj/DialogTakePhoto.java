/*
 * Dialog-styled activity that lets the user take a photo with the camera or pick one from the
 * gallery, and returns the file name to its caller. onCreate fixes a VolunTime folder on external
 * storage and a random UUID-based .jpg name. The camera path has the camera app write straight to
 * that file, while the gallery path copies the picked file there with FileUtil. On success doPhoto
 * puts the name into the launching intent under KEY_PHOTO_NAME and returns it with RESULT_OK.
 * Cancel, the background layout and touches outside the buttons simply finish the dialog.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FileUtil;

import java.io.File;
import java.util.UUID;

public class DialogTakePhoto extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in doPhoto.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * The result carries only the file name, not the folder path.
	 */
	public static final String KEY_PHOTO_NAME = "photo_name";
	public static DialogTakePhoto instance = null;

	private LinearLayout dialogLayout;
	private Button btnTakePhoto; // 拍照
	private Button btnAlbum; // 本地相册
	private Button btnCancel; // 取消

	/**
	 * The starting intent is reused as the result, so the caller gets back its own extras plus the
	 * photo name.
	 */
	private Intent lastIntent;
	private String photoPath;
	private String photoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_takephoto);
		instance = this;
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);

		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnTakePhoto.setOnClickListener(this);
		btnAlbum = (Button) findViewById(R.id.btnAlbum);
		btnAlbum.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		lastIntent = getIntent();
		photoPath = Environment.getExternalStorageDirectory() + "/VolunTime";
		// A new random name is made each time the dialog opens.
		photoName = UUID.randomUUID().toString() + ".jpg";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_layout:
			finish();
			break;
		case R.id.btnTakePhoto:
			takePhoto();
			break;
		case R.id.btnAlbum:
			selectPhoto();
			break;
		// The default case covers btnCancel.
		default:
			finish();
			break;
		}
	}

	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(photoPath);
			if (!file.exists()) {
				// mkdir creates only the last folder level, and its result is not checked.
				file.mkdir();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath, photoName)));
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			CommonUtil.showToast(instance, "内存卡不存在");
		}
	}

	private void selectPhoto() {
		Intent innerIntent = new Intent();
		// Below API 19 ACTION_GET_CONTENT is used, otherwise ACTION_OPEN_DOCUMENT; both are
		// limited to image types and wrapped in a chooser.
		if (Build.VERSION.SDK_INT < 19) {
			innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
		startActivityForResult(wrapperIntent, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the activity itself receives, outside child views that consume it, closes the
		// dialog.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, which leaves the dialog open.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode, Intent data) {
		try {
			if (requestCode == SELECT_PIC_BY_TACK_PHOTO) // 如果是直接从相机获取
			{
				if (photoName != null) {
					lastIntent.putExtra(KEY_PHOTO_NAME, photoName);
					setResult(Activity.RESULT_OK, lastIntent);
					finish();
				}
				else
				{
					CommonUtil.showToast(instance, "照片文件不正确");
				}
			} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 如果是系统相册选择
			{
				if (data == null) {
					CommonUtil.showToast(instance, "选择图片文件出错");
				} else {
					// The content Uri is resolved to a file path; a null path shows the error
					// toast.
					String photo_path = FileUtil.getPath(
							getApplicationContext(), data.getData());
					if (photo_path != null) {
						// The copy puts the picked image in the same folder and under the same
						// name the camera path would use, so the caller can treat both cases
						// alike.
						FileUtil.copyFile(photo_path, photoPath + "/"
								+ photoName);
						if (photoName != null) {
							lastIntent.putExtra(KEY_PHOTO_NAME, photoName);
							setResult(Activity.RESULT_OK, lastIntent);
							finish();
						}
						else
						{
							CommonUtil.showToast(instance, "照片文件不正确");
						}
					} else {
						CommonUtil.showToast(instance, "照片文件不正确");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showToast(instance, "选择图片文件出错");
		}
	}
}
