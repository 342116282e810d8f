/*
 * Lets the signed-in user edit their nickname, real name, sex, birthday and province/city,
 * starting from values passed in the launching Intent. onCreate binds the views and listeners in
 * initControls, then initInfo copies the Intent extras into the fields and widgets. Region changes
 * arrive from RegionSelect through onActivityResult. On save, the text fields are re-read and
 * validated, and ModifyInfoThread sends everything from a worker thread; its Handler then updates
 * the cached user on the UI thread and finishes with RESULT_OK. The page's fields are the one
 * shared copy of the form state for all of these steps.
 */
package com.dratenex.ygsj;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

//修改用户信息，包括昵称、用户名、性别、生日、所在地区等
public class UserInfoEdit extends BaseActivity {
    /**
     * Static handle to the live page, set in onCreate. The listeners and the worker's Handler use
     * it as the Context and to call finish, so it must be assigned before initControls and
     * initInfo run.
     */
    public static UserInfoEdit instance = null;

    /**
     * Request code for RegionSelect; onActivityResult only applies a result that carries this code
     * together with RESULT_OK.
     */
    public static final Integer TO_SELECT_REGION = 1;//打开选择地区

    /**
     * These keys are used three ways: the caller fills them to prefill the form, this page sends
     * the four region keys to RegionSelect, and RegionSelect returns the region keys in its result
     * Intent.
     */
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_SEX = "user_sex";
    public static final String KEY_BIRTHDAY_DATE = "birthday_date";
    public static final String KEY_PROVINCES_ID = "provinces_id";
    public static final String KEY_PROVINCES_NAME = "provinces_name";
    public static final String KEY_CITY_ID = "city_id";
    public static final String KEY_CITY_NAME = "city_name";

    /**
     * Kept so the same Intent can be handed back through setResult after a successful save.
     */
    private Intent lastIntent;//上一个Intent

    private EditText etNickname;
    private EditText etUserName;
    private TextView rbMale;
    private TextView rbFemale;
    private EditText etBirthdayDate;
    private TextView tvRegion;

    private String nickname;//昵称
    private String userName;//用户名
    /**
     * 1 means male and 2 means female. initInfo turns any other incoming value into 1, and the two
     * sex buttons are the only other writers.
     */
    private Integer userSex;//用户性别
    private String birthdayDate;//用户生日
    /**
     * The region IDs are -1 when neither the caller nor RegionSelect supplied one, and they are
     * sent to the server unchanged.
     */
    private Integer selectedProvincesID;//用户所在省ID
    private String selectedProvincesName;//用户所在省名称
    private Integer selectedCityID;//用户所在市ID
    private String selectedCityName;//用户所在市名称

    /**
     * Loaded from SharedPreferencesUtil at the end of initControls. ModifyInfoThread needs its
     * user ID, and the success branch edits it and saves it again.
     */
    private UserInfoModel nowUser = null;//当前登录的用户
    private SharedPreferencesUtil sputil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info_edit);
        setTheme(android.R.style.Theme_Holo_Light);

        instance = this;

        lastIntent = this.getIntent();//获取上一个Intent

        // Order matters: the views must exist before initInfo writes into them, and instance must
        // already be set because initInfo loads drawables with it.
        initControls();//初始化控件
        initInfo();//初始化信息
    }

    //初始化控件
    private void initControls(){
        etNickname = (EditText) findViewById(R.id.etNickname);
        etUserName = (EditText) findViewById(R.id.etUserName);
        rbMale = (TextView) findViewById(R.id.rbMale);
        rbFemale = (TextView) findViewById(R.id.rbFemale);
        etBirthdayDate = (EditText) findViewById(R.id.etBirthdayDate);

        //点击男性按钮
        rbMale.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The sex is stored here at once and sent at save time; the two drawables only
                // mirror it, marking this button as selected and the other as not.
                userSex = 1;//性别：男

                Drawable img_on = ContextCompat.getDrawable(instance,R.mipmap.icon_selected);
                img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                rbMale.setCompoundDrawables(img_on, null, null, null);

                Drawable img_off = ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                rbFemale.setCompoundDrawables(img_off, null, null, null);
            }
        });

        //点击女性按钮
        rbFemale.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                userSex = 2;//性别：女

                Drawable img_off = ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                rbMale.setCompoundDrawables(img_off, null, null, null);

                Drawable img_on = ContextCompat.getDrawable(instance,R.mipmap.icon_selected);
                img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
                rbFemale.setCompoundDrawables(img_on, null, null, null);
            }
        });

        //打开生日选择
        etBirthdayDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The text is read in the year-month-day form this page writes. Because the picker
                // takes a 0-based month, a month part of 3 becomes index 2.
                String dateStr = etBirthdayDate.getText().toString().trim();//时间字符串
                int year = 2017;
                int month = 0;
                int day = 1;
                if (!dateStr.equals("")) {
                    // If the text doesn't split into three numeric parts, the exception is
                    // swallowed and any field not yet parsed keeps the fallback value set above.
                    try {
                        //根据时间字符串计算出年、月、日
                        String[] parts = dateStr.split("-");
                        year = Integer.parseInt(parts[0]);
                        month = Integer.parseInt(parts[1]) - 1;
                        day = Integer.parseInt(parts[2]);
                    } catch (Exception e) {

                    }
                } else {
                    //当前时间
                    Calendar calendar = Calendar.getInstance();
                    // An empty field makes the picker open on today's date.
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                //弹出日期选择框
                DatePickerDialog dpd = new DatePickerDialog(instance, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // DatePicker months are 0-based, hence the +1. The stored text has no zero
                        // padding, so picking the third month and day 5 gives month part 3 and day
                        // part 5.
                        birthdayDate = i + "-" + (i1 + 1) + "-" + i2;//保存生日
                        etBirthdayDate.setText(birthdayDate);
                    }
                }, year, month, day);
                dpd.show();
            }
        });

        //点击已选择地区
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        tvRegion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //打开选择地区页面
                Intent intent = new Intent(instance, RegionSelect.class);
                // The current selection is sent so RegionSelect can start from it; the chosen
                // region comes back in onActivityResult.
                intent.putExtra(KEY_PROVINCES_ID,selectedProvincesID);
                intent.putExtra(KEY_PROVINCES_NAME,selectedProvincesName);
                intent.putExtra(KEY_CITY_ID,selectedCityID);
                intent.putExtra(KEY_CITY_NAME,selectedCityName);
                startActivityForResult(intent, TO_SELECT_REGION);
            }
        });

        //点击“保存”按钮
        findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //从界面输入中获取值
                nickname = etNickname.getText().toString().trim();
                userName = etUserName.getText().toString().trim();
                birthdayDate = etBirthdayDate.getText().toString().trim();

                //验证昵称
                if(nickname == null || nickname.equals("")){
                    CommonUtil.showToast(instance,"请输入昵称");
                    return;
                }
                if(CommonUtil.isSpecialChar(nickname)){
                    CommonUtil.showToast(instance,"昵称中不能包含特殊字符");
                    return;
                }
                //验证姓名
                if(userName == null || userName.equals("")){
                    CommonUtil.showToast(instance,getResources().getString(R.string.input_username));
                    return;
                }
                if(CommonUtil.isSpecialChar(userName)){
                    CommonUtil.showToast(instance,"姓名中不能包含特殊字符");
                    return;
                }
                //验证生日
                if(birthdayDate == null || "".equals(birthdayDate)){
                    CommonUtil.showToast(instance,getResources().getString(R.string.select_birthday_date));
                    return;
                }
                //日期处理
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar birthdayCal = Calendar.getInstance();//生日
                Calendar cal = Calendar.getInstance();
                // If parsing fails, the exception is ignored and birthdayCal stays at the moment
                // it was created. That moment is not after cal, but six years later it is, so the
                // age check rejects the input.
                try {
                    birthdayCal.setTime(sdf.parse(birthdayDate));
                } catch (Exception ex) {

                }
                //比对
                if (birthdayCal.after(cal)) {
                    //生日大于当前日期
                    CommonUtil.showToast(instance,getResources().getString(R.string.birthday_date_after_now));
                    return;
                }
                // Six years are added to the birthday and the result is compared with now. A
                // birthday five years ago lands one year in the future, so the age toast fires;
                // one seven years ago lands a year in the past and passes.
                birthdayCal.add(Calendar.YEAR,+ 6);
                if (birthdayCal.after(cal)) {
                    //年龄小于6岁
                    CommonUtil.showToast(instance,getResources().getString(R.string.age_after_six));
                    return;
                }

                //使用线程调用接口修改个人信息
                ModifyInfoThread smilto = new ModifyInfoThread();
                new Thread(smilto).start();

                // This dialog is hidden only in the Handler callback, once the server replies,
                // whether the save succeeded or failed.
                CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_submit));//加载提示
            }
        });
        //点击“取消”按钮
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });

        // The cache helper and the current user are loaded once here, and the save path relies on
        // both being set.
        sputil = new SharedPreferencesUtil(instance);//获取缓存控制类
        nowUser = sputil.getLoginUser();//获取当前登录用户对象
    }

    //初始化信息，从上一个页面传来
    private void initInfo(){
        lastIntent = this.getIntent();//获取上一个Intent
        nickname = lastIntent.getStringExtra(KEY_NICKNAME);
        userName = lastIntent.getStringExtra(KEY_USER_NAME);
        // A missing sex defaults to 1, and the branches below also reset any value other than 1 or
        // 2 to 1, marking the male button.
        userSex = lastIntent.getIntExtra(KEY_USER_SEX,1);
        birthdayDate = lastIntent.getStringExtra(KEY_BIRTHDAY_DATE);
        selectedProvincesID = lastIntent.getIntExtra(KEY_PROVINCES_ID,-1);
        selectedProvincesName = lastIntent.getStringExtra(KEY_PROVINCES_NAME);
        selectedCityID = lastIntent.getIntExtra(KEY_CITY_ID,-1);
        selectedCityName = lastIntent.getStringExtra(KEY_CITY_NAME);

        etNickname.setText(nickname);
        etUserName.setText(userName);
        if(userSex == 1){
            Drawable img_on = ContextCompat.getDrawable(instance,R.mipmap.icon_selected);
            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            rbMale.setCompoundDrawables(img_on, null, null, null);

            Drawable img_off = ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            rbFemale.setCompoundDrawables(img_off, null, null, null);
        }else if(userSex == 2){
            Drawable img_off = ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            rbMale.setCompoundDrawables(img_off, null, null, null);

            Drawable img_on = ContextCompat.getDrawable(instance,R.mipmap.icon_selected);
            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            rbFemale.setCompoundDrawables(img_on, null, null, null);
        }else{
            userSex = 1;
            Drawable img_on = ContextCompat.getDrawable(instance,R.mipmap.icon_selected);
            img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
            rbMale.setCompoundDrawables(img_on, null, null, null);

            Drawable img_off = ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            rbFemale.setCompoundDrawables(img_off, null, null, null);
        }
        etBirthdayDate.setText(birthdayDate);

        // The region label is set only when both names are non-empty; otherwise the layout's own
        // text stays.
        if(selectedProvincesName != null && !selectedProvincesName.equals("") && selectedCityName != null && !selectedCityName.equals("")){
            tvRegion.setText(selectedProvincesName + " - " + selectedCityName);
        }
    }

    //选择结束返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection or any other request code leaves the region unchanged.
        if(resultCode == RESULT_OK && requestCode == TO_SELECT_REGION){
            //更新已选的地区
            selectedProvincesID = data.getIntExtra(KEY_PROVINCES_ID,-1);
            selectedProvincesName = data.getStringExtra(KEY_PROVINCES_NAME);
            selectedCityID = data.getIntExtra(KEY_CITY_ID,-1);
            selectedCityName = data.getStringExtra(KEY_CITY_NAME);
            tvRegion.setText(selectedProvincesName + " - " + selectedCityName);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    //返回键点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so the caller sees a cancelled result and
        // nothing is saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //修改用户信息-Runnable
    private class ModifyInfoThread implements Runnable{
        @Override
        public void run() {
            //定义参数
            Map<String, Object> params = new HashMap<String, Object>();

            // Every form field is sent, including sex, birthday and both region IDs and names,
            // with the user ID of the cached login; nowUser must already be loaded.
            params.put("userid", nowUser.getUserID());//用户id
            params.put("nickname", nickname);//昵称
            params.put("username", userName);//用户名
            params.put("usersex", userSex);//性别
            params.put("birthdaydate", birthdayDate);//出生日期
            params.put("provinceregionid", selectedProvincesID);//所在省id
            params.put("provincename", selectedProvincesName);//所在省名称
            params.put("cityregionid", selectedCityID);//所在市id
            params.put("cityname", selectedCityName);//所在市名称

            // Message.obtain returns a message with arg1 at 0. An empty reply, or one that doesn't
            // parse into ErrorMessageModel, therefore leaves arg1 at 0 and the Handler reports
            // failure.
            Message msg = Message.obtain();
            //调用接口
            String returnStr = HttpUtil.getJSONArrayByPost("EDIT_USERINFO", params, EnumUtil.AuthenticationType.普通认证);//获取返回信息
            if (!returnStr.equals("")) {
                ErrorMessageModel resultErrorMa = FastJsonUtil.getJsonBean(returnStr, ErrorMessageModel.class);
                if (resultErrorMa != null) {
                    msg.obj = resultErrorMa.getErrorInfo();
                    msg.arg1 = resultErrorMa.getErrorType();
                }
            }
            // what is set to 2, but the Handler below reads only arg1.
            msg.what = 2;

            handler.sendMessage(msg);
        }

        /**
         * handleMessage runs on the Looper of the thread that built this Runnable, which is the UI
         * thread, so widgets and finish can be used inside it.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only an error type of -1 from the server counts as success; any other value,
                // including the default 0, shows the failure toast.
                if(msg.arg1 == -1){
                    //返回-1表示保存修改成功
                    CommonUtil.showToast(instance,getResources().getString(R.string.edit_info_success));

                    //更新当前用户对象
                    nowUser.setNickname(nickname);
                    nowUser.setUserName(userName);

                    //更新缓存
                    sputil.saveLoginUser(nowUser);

                    //返回上一级页面
                    setResult(RESULT_OK, lastIntent);

                    //关闭当前页
                    instance.finish();
                }else{
                    //保存修改失败
                    CommonUtil.showToast(instance,getResources().getString(R.string.edit_info_faild));
                }

                // This runs on both branches, so the dialog shown at save time always closes once
                // a reply arrives.
                CommonUtil.hideLoadingDialog();//隐藏提示
                return false;
            }
        });
    }
}
