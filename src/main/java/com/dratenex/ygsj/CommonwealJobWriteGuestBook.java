/*
 * Lets the signed-in user write a message on a job, attach up to five photos, and post both to the
 * server. initControls reads the job id and name from the launching intent and wires the buttons.
 * The camera button opens PhotoTaker, and onActivityResult decodes the returned image into two
 * parallel lists, file names and bitmaps, which bindPhoto redraws as thumbnails. submitGuestBook
 * checks the text, shows a loading dialog and starts SubmitJobBookSubmitThread. That thread posts
 * the text and images off the main thread and hands the reply to a Handler, which either closes
 * the screen or shows the error.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommonwealJobWriteGuestBook extends BaseActivity {

	/**
	 * Set in onCreate and used as the Context and finish target by every listener and by the
	 * worker's handler.
	 */
	public static CommonwealJobWriteGuestBook instance;
	private EditText etMessageContent;

	private LinearLayout layoutImagesContent;
	/**
	 * Parallel to bitmapImagesContentList: index i in both lists describes the same photo, so
	 * every add and remove must touch both lists at the same index.
	 */
	private List<String> photoNameList;
	/**
	 * A null entry here means the photo is shown and sent by name only: bindPhoto loads it
	 * remotely and the submit thread sends an empty data slot for it.
	 */
	private List<Bitmap> bitmapImagesContentList;

	private UserInfoModel nowUser;
	private Intent lastIntent;

	private static final int TO_CUT_PHOTO = 2;
	private static final int TO_SELECT_PHOTO = 1;

	private Button btnCamera;

	/**
	 * JobID comes from the launching intent; MessageContent is set in submitGuestBook right before
	 * the worker starts, and the worker reads both fields.
	 */
	private String JobID;
	private String MessageContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_job_write_guest_book);
		instance = this;
		// Kept so initControls can read the JobID and JobName extras.
		lastIntent = getIntent();

        initControls();
	}

	private void initControls() {
		SharedPreferencesUtil copy = new SharedPreferencesUtil(instance);
		nowUser = copy.getLoginUser();

		JobID = lastIntent.getStringExtra("JobID");
		String JobName = lastIntent.getStringExtra("JobName");

		findViewById(R.id.btnSubmit).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						submitGuestBook();
					}
				});

		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		etMessageContent = (EditText) findViewById(R.id.etMessageContent);

		tvJobName.setText(JobName);

		layoutImagesContent = (LinearLayout) findViewById(R.id.layoutImagesContent);
		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent it = new Intent(instance, PhotoTaker.class);
				// Asks PhotoTaker for a cropped image; its result comes back to onActivityResult
				// with request code TO_SELECT_PHOTO.
				it.putExtra("IsCrop", 1);
				startActivityForResult(it, TO_SELECT_PHOTO);
			}
		});

		// Created empty here, so bindPhoto and the submit thread see no photos until one is
		// picked.
		photoNameList = new ArrayList<String>();
		bitmapImagesContentList = new ArrayList<Bitmap>();

		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
	}

	// 本地图片选择
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				try {
					Bundle bundle = data.getExtras();
					// The picked image arrives as a Uri under MediaStore.EXTRA_OUTPUT; if data or
					// the extra is absent, the exception is caught below and no photo is added.
					Uri uri = (Uri) bundle.get(MediaStore.EXTRA_OUTPUT);

					// A random UUID with a .png suffix becomes the file name sent along with this
					// image.
					String fileName = UUID.randomUUID().toString() + ".png";
					// Decoding must finish before bindPhoto so that the new photo is already in
					// both lists when the thumbnails are rebuilt.
					getImageToBitmap(uri, fileName);
					bindPhoto();
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToBitmap(Uri uri, String fileName) {
		try {
			// If decoding throws, neither list is changed, so both stay the same length, and the
			// user gets a toast instead.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					instance.getContentResolver(), uri);

			photoNameList.add(fileName);
			bitmapImagesContentList.add(bitmap);
		} catch (Throwable e) {
			CommonUtil.showToast(instance, "图片读取失败，请重新选择");
		}
	}

	// 绑定图片
	private void bindPhoto() {
		try {
			// Thumbnails are rebuilt from scratch each time so that view ids match the current
			// list indices after a delete.
			layoutImagesContent.removeAllViews();

			// The camera button hides at five photos: with 4 it stays visible, the fifth add makes
			// the size 5 and hides it, and a delete brings it back.
			if (photoNameList.size() > 4)
				btnCamera.setVisibility(View.GONE);
			else
				btnCamera.setVisibility(View.VISIBLE);

			for (int i = 0; i < photoNameList.size(); i++) {
				LinearLayout.LayoutParams params = null;
				params = new LinearLayout.LayoutParams(
						btnCamera.getLayoutParams());
				params.gravity = Gravity.CENTER_HORIZONTAL;
				// Spacing is a fifth of the camera button's width; for example, 200 px gives a 40
				// px left margin.
				params.leftMargin = btnCamera.getLayoutParams().width / 5;

				final ImageView imageView = new ImageView(instance);
				// The view id is the list index, which the delete handler uses to remove the
				// matching entry from both lists.
				imageView.setId(i);
				imageView.setLayoutParams(params);
				imageView.setLongClickable(true);
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialogCustom(
								instance,
								instance.getResources()
										.getString(R.string.prompt),
								"确定删除该图片吗？",
								instance.getResources().getString(
										R.string.sure),
								instance.getResources().getString(
										R.string.cancel), true,
								new AlertDialogCustom.OnDialogButtonClickListener() {
									@Override
									public void onDialogButtonClick(
											boolean isRight) {
										// Only when isRight is true, both lists lose the entry at
										// the same index so they stay aligned, and bindPhoto
										// reassigns ids so that later deletes still hit the right
										// photo.
										if (isRight) {
											int id = imageView.getId();
											photoNameList.remove(id);
											bitmapImagesContentList.remove(id);
											bindPhoto();
										}
									}
								}).show();
						return false;
					}
				});
				// 有位图则直接显示，否则按文件名从服务器加载图片
				if (bitmapImagesContentList.get(i) != null) {
					imageView.setImageBitmap(bitmapImagesContentList.get(i));
				} else {
					ImageManager
							.displayImage(
									imageView,
									"http://img.sample-host.example/UploadFiles/Commonweal/"
											+ photoNameList.get(i),
									R.mipmap.no_img);
				}
				layoutImagesContent.addView(imageView);
			}
		} catch (Exception e) {
		}
	}

	private void submitGuestBook() {
		MessageContent = etMessageContent.getText().toString().trim();

		// Text is trimmed first, so input that is only whitespace counts as empty and nothing is
		// sent.
		if (MessageContent.equals("")) {
			CommonUtil.showToast(instance,
					getResources().getString(R.string.input_reply_content));
		} else {
			// The loading dialog opened here is closed by the worker's handler on both success and
			// error.
			CommonUtil.showLoadingDialog(instance,
					getResources().getString(R.string.wait_submit));

			// 需要子线程完成的工作
			Runnable runnable = new SubmitJobBookSubmitThread();
			new Thread(runnable).start();
		}
	}

	// 提交留言内容
	private class SubmitJobBookSubmitThread implements Runnable {
		// 接收子线程返回消息
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String returnMessage = (String) msg.obj;
				// arg1 carries the server's error type, and -1 means success. When the reply is
				// empty or does not parse, arg1 stays 0 and the generic load-error text set in run
				// is shown in a dialog.
				if (msg.arg1 == -1) {
					CommonUtil.showToast(instance, "评论成功");
					instance.finish();
				} else {
					CommonUtil.showPromptDialog(
							instance,
							getResources().getString(R.string.prompt),
							returnMessage);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			// 需要的数据
			String imagescontentnames = "";
			String imagescontentdatas = "";

			// 附加参数
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("jobid", JobID);
			values.put("userid", nowUser.getUserID());
			values.put("messagecontent", MessageContent);

			// Names are joined with "," and Base64 data with "{,}", keeping slot order. For
			// example, photos a.png and b.png give "a.png,b.png" and "A{,}B", where A and B are
			// their encodings, and a null bitmap leaves its slot empty.
			if (photoNameList != null && photoNameList.size() > 0) {
				for (int i = 0; i < photoNameList.size(); i++) {
					if (i == 0) {
						imagescontentnames = photoNameList.get(i);
						if (bitmapImagesContentList.get(i) != null)
							imagescontentdatas = CommonUtil
									.bitmap2StringByBase64(bitmapImagesContentList
											.get(i));
					} else {
						imagescontentnames += "," + photoNameList.get(i);
						if (bitmapImagesContentList.get(i) != null)
							imagescontentdatas += "{,}"
									+ CommonUtil
											.bitmap2StringByBase64(bitmapImagesContentList
													.get(i));
						else
							imagescontentdatas += "{,}";
					}
				}
			}

			values.put("imagescontentname", imagescontentnames);
			values.put("imagescontentdata", imagescontentdatas);

			// The network call runs on this worker thread; an empty string means no usable reply.
			String jsonData = HttpUtil.getJSONArrayByPost(
					"COMMONWEAL_JOB_GUEST_BOOK_SUBMIT", values,
					EnumUtil.AuthenticationType.不认证);

			Message msg = Message.obtain();
			// Default text, replaced by the server's error info only when the reply parses into an
			// ErrorMessageModel.
			msg.obj = getResources().getString(R.string.loaddataerror);
			if (!jsonData.equals("")) {
				ErrorMessageModel model = FastJsonUtil.getJsonBean(jsonData,
						ErrorMessageModel.class);

				if (model != null) {
					msg.obj = model.getErrorInfo();
					msg.arg1 = model.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes the screen directly and consumes the key.
		case KeyEvent.KEYCODE_BACK: // 返回键
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
