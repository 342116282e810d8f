/*
 * Lets a user write and send the reply for one commonweal job, made of text plus photos. onCreate
 * keeps the launching intent, and initControls reads the job's IDs and flags from it, wires the
 * buttons and starts LoadInitInfoThread. That thread fetches the earlier submission on a worker
 * thread and passes the JSON to a main-thread Handler, which fills in the text, the stored photo
 * names and the fail reason. Photos taken through PhotoTaker come back in onActivityResult, are
 * appended to two parallel lists and are drawn by bindPhoto. submitJob checks the input and then
 * runs SubmitJobThread, whose handler closes the screen on success or shows the server's error.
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
import android.widget.RelativeLayout;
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

public class UserCommonwealJobSubmit extends BaseActivity {

    /**
     * Set in onCreate and used as the Context by listeners, dialogs and helpers throughout this
     * class.
     */
    public static UserCommonwealJobSubmit instance = null;
    private EditText etSubmitContent;
    private LinearLayout layoutSubmitImages;
    private Button btnCamera;
    private TextView tvSubmitFailReason;

    private UserInfoModel nowUser;
    private Intent lastIntent = null;

    private String JobID, SubmitContent, JobUserID;
    private int IsUploadImage;
    /**
     * photoNameList and bitmapSubmitImagesList are kept index-aligned: every add and remove in
     * this class touches both at the same position. A null bitmap marks an image already stored on
     * the server, which is then shown by name.
     */
    private List<String> photoNameList;
    private List<Bitmap> bitmapSubmitImagesList;

    private static final int TO_SELECT_PHOTO = 1;
    private static final int TO_CUT_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_job_submit);

        instance = this;
        lastIntent = getIntent();

        initControls();
    }

    @Override
    protected void onDestroy() {
        // Clearing only when the field still points here stops an older, dying instance from
        // wiping a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initControls() {
        // Uses instance as the Context, so onCreate must assign instance before calling
        // initControls.
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();

        JobUserID = lastIntent.getStringExtra("JobUserID");
        JobID = lastIntent.getStringExtra("JobID");
        String JobName = lastIntent.getStringExtra("JobName");
        IsUploadImage = lastIntent.getIntExtra("IsUploadImage", 0);
        int SubmitState = lastIntent.getIntExtra("SubmitState", 0);

        findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitJob();
            }
        });

        TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
        etSubmitContent = (EditText) findViewById(R.id.etSubmitContent);

        tvJobName.setText(JobName);

        layoutSubmitImages = (LinearLayout) findViewById(R.id.layoutSubmitImages);
        RelativeLayout layoutSubmitFailReason = (RelativeLayout) findViewById(R.id.layoutSubmitFailReason);
        tvSubmitFailReason = (TextView) findViewById(R.id.tvSubmitFailReason);

        // Only state 4 reveals the fail-reason row; its text is filled in later by the
        // LoadInitInfoThread handler.
        if (SubmitState == 4) {
            layoutSubmitFailReason.setVisibility(View.VISIBLE);
        }

        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, PhotoTaker.class);
                intent.putExtra("IsCrop", 1);
                // The picked photo comes back through onActivityResult under TO_SELECT_PHOTO.
                startActivityForResult(intent, TO_SELECT_PHOTO);
            }
        });

        // Both lists must exist before the load thread starts, because its handler appends to
        // them.
        photoNameList = new ArrayList<>();
        bitmapSubmitImagesList = new ArrayList<>();
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserCommonwealJobSubmit.instance.finish();
            }
        });

        String waitInfo = getResources().getString(R.string.wait_loading);
        // This dialog is hidden by the LoadInitInfoThread handler on every path, whether or not
        // the reply parses.
        CommonUtil.showLoadingDialog(instance, waitInfo);
        new Thread(new LoadInitInfoThread()).start();
    }

    // 初始化信息
    private class LoadInitInfoThread implements Runnable {
        /**
         * The Handler is built when the Runnable is constructed in initControls on the UI thread,
         * so handleMessage runs there and may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // An empty reply skips parsing. A missing key makes toString throw, and the silent
                // catch then skips the remaining fields; for example, with no SubmitImages the
                // fail reason is never set.
                String jsonResult = msg.obj.toString();

                if (!jsonResult.equals("")) {
                    Map<String, Object> resultMap = FastJsonUtil.getJsonToMap(jsonResult);
                    if (resultMap != null && resultMap.size() > 0) {
                        try {
                            SubmitContent = resultMap.get("SubmitContent").toString();
                            etSubmitContent.setText(SubmitContent);

                            String SubmitImages = resultMap.get("SubmitImages").toString();
                            if (!SubmitImages.equals("")) {
                                // For example, "a.png,b.png" adds two names, each paired with a
                                // null bitmap, so bindPhoto loads both from the server.
                                String[] images = SubmitImages.split(",");
                                for (String imagePath : images) {
                                    photoNameList.add(imagePath);
                                    bitmapSubmitImagesList.add(null);
                                }
                                bindPhoto();
                            }

                            String SubmitFailReason = resultMap.get("SubmitFailReason").toString();
                            tvSubmitFailReason.setText(SubmitFailReason);
                        } catch (Exception e) {
                        }
                    }
                }

                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("jobuserid", JobUserID);
            String jsonResult = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB", paramMap, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = jsonResult;
            handler.sendMessage(msg);
        }
    }

    // 处理选择图片控件返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the photo request is handled. The picture's Uri is read
        // from the "output" extra, and any failure, such as null data, is ignored.
        if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
            try {
                Uri uri = (Uri) data.getExtras().get("output");
                // A random UUID name keeps new photos from colliding with names already stored on
                // the server.
                getImageToBitmap(uri, UUID.randomUUID().toString() + ".png");

                bindPhoto();
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 取得选择图片控件传回来的图片
    private void getImageToBitmap(Uri uri, String imagePath) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), uri);

            // Both lists are appended only after decoding succeeds, so a failed read leaves them
            // aligned.
            photoNameList.add(imagePath);
            bitmapSubmitImagesList.add(bitmap);
        } catch (Exception e) {
            CommonUtil.showToast(instance, "图片读取失败");
        }
    }

    // 绑定图片
    private void bindPhoto() {
        try {
            // The whole strip is rebuilt each time. Each view's id is set to its list index, so
            // after a deletion the ids are reassigned to match the shifted lists.
            layoutSubmitImages.removeAllViews();

            // The camera button hides once five or more photos are held: 4 photos keep it visible,
            // 5 hide it.
            if (photoNameList.size() > 4) {
                btnCamera.setVisibility(View.GONE);
            } else {
                btnCamera.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < photoNameList.size(); i++) {
                // Each thumbnail copies the camera button's size, and its left margin is a fifth
                // of that width; for example, 100 px gives 20 px.
                LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(btnCamera.getLayoutParams());
                ivlp.gravity = Gravity.CENTER_HORIZONTAL;
                ivlp.leftMargin = btnCamera.getLayoutParams().width / 5;
                final ImageView imageView = new ImageView(instance);
                imageView.setId(i);
                imageView.setLayoutParams(ivlp);
                imageView.setLongClickable(true);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new AlertDialogCustom(
                                UserCommonwealJobSubmit.instance,
                                UserCommonwealJobSubmit.instance.getResources().getString(R.string.prompt),
                                "确定删除该图片吗？",
                                UserCommonwealJobSubmit.instance.getResources().getString(R.string.sure),
                                UserCommonwealJobSubmit.instance.getResources().getString(R.string.cancel),
                                true, new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isConfirm) {
                                if (isConfirm) {
                                    // The view id equals the list index at bind time, so it
                                    // removes the matching name and bitmap.
                                    int currentID = imageView.getId();
                                    photoNameList.remove(currentID);
                                    bitmapSubmitImagesList.remove(currentID);
                                    bindPhoto();
                                }
                            }
                        }).show();

                        // Returns false, so the long click is not reported as consumed.
                        return false;
                    }
                });

                // A local bitmap is shown directly. Server-stored images are loaded by name from
                // the remote upload folder, with no_img as the placeholder.
                if (bitmapSubmitImagesList.get(i) != null) {
                    imageView.setImageBitmap(bitmapSubmitImagesList.get(i));
                } else {
                    ImageManager.displayImage(imageView, "http://img.sample-host.example/UploadFiles/Commonweal/" + photoNameList.get(i), R.mipmap.no_img);
                }

                layoutSubmitImages.addView(imageView);
            }
        } catch (Exception e) {
        }
    }

    // 提交工作
    private void submitJob() {
        // 1.判断是否填写回复内容，否，Toast
        SubmitContent = etSubmitContent.getText().toString().trim();
        // Because of the trim, whitespace-only text counts as empty.
        if (SubmitContent.equals("")) {
            String warningInfo = getResources().getString(R.string.input_reply_content);
            CommonUtil.showToast(instance, warningInfo);
            return;
        }

        // 2.判断此工作是否需要上传图片，是，判断是否已传上图片，否，Toast
        if (IsUploadImage == 1) {
            if (photoNameList == null || photoNameList.size() == 0) {
                String warningInfo = "此工作需上传图片提交";
                CommonUtil.showToast(instance, warningInfo);
                return;
            }
        }

        // 3.提交信息
        String waitInfo = getResources().getString(R.string.wait_submit);
        CommonUtil.showLoadingDialog(instance, waitInfo);

        new Thread(new SubmitJobThread()).start();
    }

    private class SubmitJobThread implements Runnable {

        /**
         * Created on the UI thread from submitJob. An errorType of -1 means success.
         */
        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                int errorType = msg.arg1;

                if (errorType == -1) {
                    CommonUtil.showToast(UserCommonwealJobSubmit.this, "提交成功");
                    UserCommonwealJobSubmit.this.finish();
                } else {
                    String promptInfo = UserCommonwealJobSubmit.this.getResources().getString(R.string.prompt);
                    CommonUtil.showPromptDialog(UserCommonwealJobSubmit.this, promptInfo, errorInfo);
                }

                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("jobid", JobID);
            paramMap.put("userid", nowUser.getUserID());
            paramMap.put("submitcontent", SubmitContent);

            // checkString joins all names with commas. photoData joins the Base64 images with
            // "{,}", leaving an empty slot for each server-stored image so positions line up. For
            // example, names [a (server), b (new), c (server)] give "a,b,c" and "{,}<b64 of
            // b>{,}".
            String checkString = "";
            String photoData = "";
            if(photoNameList != null && photoNameList.size() > 0) {
                for (int i = 0; i < photoNameList.size(); i++) {
                    if (i == 0) {
                        checkString += photoNameList.get(i);

                        if (bitmapSubmitImagesList.get(i) != null) {
                            photoData += CommonUtil.bitmap2StringByBase64(bitmapSubmitImagesList.get(i));
                        }
                    } else {
                        checkString += "," + photoNameList.get(i);

                        if (bitmapSubmitImagesList.get(i) != null) {
                            photoData += "{,}" + CommonUtil.bitmap2StringByBase64(bitmapSubmitImagesList.get(i));
                        } else {
                            photoData += "{,}";
                        }
                    }
                }
            }
            paramMap.put("submitimagesname", checkString);
            paramMap.put("submitimagesdata", photoData);

            // The blocking network call runs here on the worker thread; only the Handler touches
            // the UI.
            String jsonResult = HttpUtil.getJSONArrayByPost("USER_COMMONWEAL_JOB_SUBMIT", paramMap, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // When the reply is empty or fails to parse, arg1 stays 0 and obj keeps the load-error
            // text, so the handler takes the error branch.
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!jsonResult.equals("")) {
                ErrorMessageModel em = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (em != null) {
                    msg.obj = em.getErrorInfo();
                    msg.arg1 = em.getErrorType();
                }
            }

            handler.sendMessage(msg);
        }
    };

    /**
     * 按下返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through instance and returns true, so the default back handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
