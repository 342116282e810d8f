/*
 * Lets the user write a text post, attach up to nine photos and pick a visibility level, then
 * sends it all to the TIMELINE_SUBMIT endpoint. Photos come back from PhotoTaker through
 * onActivityResult, are copied into the cache directory, downsampled and rotated by
 * getThumbBitmap, and kept in two parallel lists of names and bitmaps that bindPhoto turns into
 * grid rows. The visibility level comes back from TimelineShareType as an int plus a display name.
 * Submitting runs the upload on a background thread and returns to the UI through a Handler, which
 * finishes with RESULT_OK on success or shows the server's message otherwise.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.TimelinePubImgAdapter;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.GridViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 动态======发布
 *
 */
public class TimelinePublish extends BaseActivity {

    private static final int TO_SELECT_PHOTO = 1;
    private static final int TO_SELECT_SHARE_TYPE = 2;
    /**
     * Once nine photos are held, bindPhoto stops appending the camera tile, so no more can be
     * added.
     */
    public static final int IMAGE_SIZE = 9;
    /**
     * photoNameList and bitmapImagesContentList are parallel: the same index is the same photo,
     * and every add and remove touches both so they stay the same length.
     */
    private List<String> photoNameList;
    private List<Bitmap> bitmapImagesContentList;

    private TextView tvShareType;
    private EditText etShareContent;
    private GridViewForScrollView gvPubImg;
    private String shareContent;

    /**
     * Adapter rows rebuilt from the parallel lists by bindPhoto; each row holds ImgIndex, ImgName
     * and ImgBitmap, and ImgIndex -1 marks the camera tile.
     */
    private List<Map<String, Object>> imgList;
    private TimelinePubImgAdapter imgAdapter;
    /**
     * Set by the long-press handler and read later by the delete dialog's callback; starts at -1,
     * and the camera tile also yields -1.
     */
    private int longClickIndex;

    /**
     * 用于返回结果时传递用
     */
    private Intent lastIntent;

    /**
     * 分享类型
     */
    private int shareType;

    /**
     * Static handle to the most recently created screen, used as the Context throughout.
     */
    public static TimelinePublish instance;
    private UserInfoModel nowUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timeline_publish);
        instance = this;

        lastIntent = getIntent();

        initControls();
        initDatas();
    }

    private void initControls() {
        // The logged-in user is read once here; its ID is sent with the post.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();

        etShareContent = (EditText) findViewById(R.id.etShareContent);
        tvShareType = (TextView) findViewById(R.id.tvShareType);
        tvShareType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent shareTypeInfo = new Intent(instance, TimelineShareType.class);
                // The current value is passed so the picker can pre-select it.
                shareTypeInfo.putExtra("ShareType", shareType);
                startActivityForResult(shareTypeInfo, TO_SELECT_SHARE_TYPE);
            }
        });

        gvPubImg = (GridViewForScrollView) findViewById(R.id.gvPubImg);
        gvPubImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile's role comes from the text of tvImgIndex, not from position: only -1
                // (the camera tile) opens PhotoTaker, and tapping a photo, or text that fails to
                // parse and becomes 0, does nothing.
                if (CommonUtil.isNotFastClick()) {
                    TextView tvImgIndex = view.findViewById(R.id.tvImgIndex);
                    if (tvImgIndex != null) {
                        int imgIndex = 0;
                        try {
                            imgIndex = Integer.parseInt(tvImgIndex.getText().toString());
                        } catch (Exception ex) {
                            imgIndex = 0;
                        }
                        if (imgIndex == -1) {
                            Intent intent = new Intent(instance, PhotoTaker.class);
                            intent.putExtra("IsCrop", 0);
                            startActivityForResult(intent, TO_SELECT_PHOTO);
                        }
                    }
                }
            }
        });

        // 长按图片事件处理；
        gvPubImg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvImgIndex = view.findViewById(R.id.tvImgIndex);
                try {
                    // If parsing fails, longClickIndex keeps whatever value it held before.
                    longClickIndex = Integer.parseInt(tvImgIndex.getText().toString());
                } catch (Exception ex) {
                }
                AlertDialogCustom alert = new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt),
                        "确定删除该图片吗？",
                        instance.getResources().getString(R.string.sure), instance.getResources().getString(R.string.cancel), true,
                        new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isPositiveBtn) {
                                // A long press on the camera tile sets -1, so confirming there
                                // removes nothing.
                                if (isPositiveBtn && longClickIndex > -1) {
                                    photoNameList.remove(longClickIndex);
                                    bitmapImagesContentList.remove(longClickIndex);

                                    bindPhoto();
                                }
                            }
                        });
                alert.show();
                return false;
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitTimeline();
            }
        });

        // These must exist before initDatas binds the adapter; shareType 1 is the same default
        // used when a result lacks ShareType.
        imgList = new ArrayList<Map<String, Object>>();
        imgAdapter = new TimelinePubImgAdapter(instance, imgList);

        longClickIndex = -1;

        photoNameList = new ArrayList<>();
        bitmapImagesContentList = new ArrayList<>();

        shareType = 1;

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * Seeds the grid with only the camera tile, so an empty post still shows a way to add photos.
     */
    private void initDatas() {
        Map<String, Object> imgMap = new HashMap<>();
        imgMap.put("ImgIndex", -1);
        imgMap.put("ImgName", "btn_camera_normal.png");
        imgMap.put("ImgBitmap", null);
        imgList.add(imgMap);

        gvPubImg.setAdapter(imgAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == TO_SELECT_PHOTO) {
                    // The photo Uri is read from the MediaStore.EXTRA_OUTPUT extra; null data or a
                    // missing extra throws, and the catch below shows the read-failure toast for
                    // any exception in either branch.
                    Uri uri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);

                    // A random UUID name keeps each cached copy distinct, so one photo never
                    // overwrites another in the cache.
                    getThumbBitmap(uri, UUID.randomUUID().toString() + ".png");

                    bindPhoto();

                } else if (requestCode == TO_SELECT_SHARE_TYPE) {
                    // Missing extras fall back to type 1 and the "公开" label.
                    shareType = data.getIntExtra("ShareType", 1);
                    String shareTypeName = data.getStringExtra("ShareTypeName");
                    if (shareTypeName == null || shareTypeName.equals("")) {
                        shareTypeName = "公开";
                    }
                    tvShareType.setText(shareTypeName);
                }
            } catch (Exception ex) {
                CommonUtil.showToast(instance, "图片读取失败");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes at full size through MediaStore and appends to both lists; any failure is swallowed
     * and leaves the lists unchanged.
     */
    private void getImageToBitmap(Uri uri, String imgName) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);

            photoNameList.add(imgName);
            bitmapImagesContentList.add(bitmap);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a bitmap whose longer side is near 1024 px, upright per EXIF. Example: a 4000x3000
     * photo gives a target of 1024x768 and inSampleSize 2, so it decodes to 2000x1500. Both lists
     * get the image only if decoding succeeds; only IOException is caught here, so other
     * exceptions reach onActivityResult's toast.
     */
    private void getThumbBitmap(Uri uri, String imgName) {
        try {
            String path = getPathFromInputStreamUri(uri, imgName);

            int tagetHeight = 1024;
            int tagetWidth = 1024;

            //先只取到图片信息
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            // The target box keeps the photo's aspect ratio with its longer side at 1024; e.g.
            // 3000*1024/4000 = 768.
            if (outWidth > outHeight) {
                tagetHeight = outHeight * tagetHeight / outWidth;
            } else {
                tagetWidth = outWidth * tagetWidth / outHeight;
            }

            int inSampleSize = 1;
            if (outHeight > tagetHeight || outWidth > tagetWidth) {
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                // The factor doubles while both half dimensions still exceed the target. For
                // 4000x3000: 1500>768 and 2000>1024 give 2, then 750>768 fails, so the decode
                // stays at least target size on one side.
                while ((halfHeight / inSampleSize) > tagetHeight && (halfWidth / inSampleSize) > tagetWidth) {
                    inSampleSize *= 2;
                }
            }

            //然后获取真实图片
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            //勿忘把options加上
            Bitmap pic = BitmapFactory.decodeFile(path, options);
            ExifInterface exif = new ExifInterface(path);
            // EXIF orientation 6, 3 and 8 are the 90, 180 and 270 degree cases; a missing tag
            // reads as 1, and any unlisted value leaves the matrix as identity.
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (result) {
                case 6:
                    matrix.postRotate(90F);
                    break;
                case 3:
                    matrix.postRotate(180F);
                    break;
                case 8:
                    matrix.postRotate(270F);
                    break;
            }
            // Applies the rotation with filtering; for identity the pixels come out unrotated.
            pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);

            photoNameList.add(imgName);
            bitmapImagesContentList.add(pic);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Copies the Uri's content into a cache file, because decodeFile and ExifInterface both need a
     * path. Returns null when the Uri has no authority or the copy fails.
     */
    private String getPathFromInputStreamUri(Uri uri, String imgName) {
        InputStream inputStream = null;
        String filePath = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);

                File file = createTemporalFileFrom(inputStream, imgName);

                filePath = file.getPath();

            } catch (Exception e) {
                filePath = null;
            } finally {
                try {
                    // The empty catch also absorbs the case where openInputStream failed and the
                    // stream is still null.
                    inputStream.close();
                } catch (Exception ex) {

                }
            }
        }

        return filePath;
    }

    /**
     * Streams the input to getCacheDir()/imgName in 8 KB chunks, deleting any file already there
     * first; a null stream returns null and writes nothing.
     */
    private File createTemporalFileFrom(InputStream inputStream, String imgName) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = new File(getCacheDir(), imgName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            OutputStream outputStream = new FileOutputStream(targetFile);

            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();

            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return targetFile;
    }

    /**
     * Rebuilds every row, so indices renumber after a delete: removing index 1 of three photos
     * makes the old index 2 become 1. The camera tile is added only while fewer than nine photos
     * are held, and resetting the adapter redraws the grid.
     */
    private void bindPhoto() {
        try {
            imgList.clear();
            for (int i = 0; i < photoNameList.size(); i++) {
                Map<String, Object> photoInfo = new HashMap<>();
                photoInfo.put("ImgIndex", i);
                photoInfo.put("ImgName", photoNameList.get(i));
                photoInfo.put("ImgBitmap", bitmapImagesContentList.get(i));
                imgList.add(photoInfo);
            }
            if (photoNameList.size() < IMAGE_SIZE) {
                Map<String, Object> nullMap = new HashMap<>();
                nullMap.put("ImgIndex", -1);
                nullMap.put("ImgName", "btn_camera_normal.png");
                nullMap.put("ImgBitmap", null);
                imgList.add(nullMap);
            }
            gvPubImg.setAdapter(imgAdapter);

        } catch (Exception ex) {
        }
    }

    private void submitTimeline() {
        shareContent = etShareContent.getText().toString().trim();
        // Trimmed empty text blocks the post, even when photos are attached.
        if (shareContent.equals("")) {
            CommonUtil.showToast(instance, getResources().getString(R.string.input_reply_content));
            return;
        }
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));

        // shareContent is stored in a field before the thread starts so that run() can read it.
        new Thread(new SubmitTimelineThread()).start();
    }

    private class SubmitTimelineThread implements Runnable {

        /**
         * The Handler is created when SubmitTimelineThread is constructed on the UI thread in
         * submitTimeline, so handleMessage runs on the main thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                // The server's ErrorType -1 means success; when there was no parsable response,
                // arg1 stays 0, so the default failure text is shown.
                if (msg.arg1 == -1) {
                    setResult(Activity.RESULT_OK, lastIntent);
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userid", nowUser.getUserID());
            paramMap.put("sharecontent", shareContent);
            paramMap.put("sharetype", shareType);
            String imagescontentname = "";
            String imagescontentdata = "";
            // Names are joined with "," and image data with "{,}". Two photos a.png and b.png give
            // "a.png,b.png" and "<base64 a>{,}<base64 b>"; a null bitmap leaves its slot empty.
            if (photoNameList != null && photoNameList.size() > 0) {
                for (int i = 0; i < photoNameList.size(); i++) {
                    if (i == 0) {
                        imagescontentname = photoNameList.get(i);
                        if (bitmapImagesContentList.get(i) != null) {
                            imagescontentdata = CommonUtil.bitmap2StringByBase64(bitmapImagesContentList.get(i));
                        }
                    } else {
                        imagescontentname += "," + photoNameList.get(i);
                        if (bitmapImagesContentList.get(i) != null) {
                            imagescontentdata += ("{,}" + CommonUtil.bitmap2StringByBase64(bitmapImagesContentList.get(i)));
                        } else {
                            imagescontentdata += "{,}";
                        }
                    }
                }
            }
            paramMap.put("imagescontentname", imagescontentname);
            paramMap.put("imagescontentdata", imagescontentdata);
            // Blocks this worker thread; an empty string means no response was received.
            String strJson = HttpUtil.getJSONArrayByPost("TIMELINE_SUBMIT", paramMap, EnumUtil.AuthenticationType.不认证);

            Message msg = Message.obtain();
            msg.obj = "提交失败，请稍后重试";
            if (!strJson.equals("")) {
                ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(strJson, ErrorMessageModel.class);
                if (errorMessageModel != null) {
                    msg.obj = errorMessageModel.getErrorInfo();
                    msg.arg1 = errorMessageModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing here sets no result, so the caller gets RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
