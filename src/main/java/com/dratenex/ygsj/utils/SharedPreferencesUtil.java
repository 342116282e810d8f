/*
 * Stores and reads app state in the private SharedPreferences file "cacheinfo": the logged-in
 * user's profile, launch and agreement flags, launch link parameters, city choice, version code, a
 * payment code, keyboard height and a writable flag. The constructor opens the file and keeps one
 * Editor that most setters reuse, committing synchronously after each change. The keyboard-height
 * and writable setters instead take a fresh Editor and apply asynchronously. Getters read with
 * fixed defaults, so a key never written yields its default. saveLoginUser, clearLoginUser and
 * getLoginUser share the same twenty keys, so a key renamed in one must be renamed in all three.
 */
package com.dratenex.ygsj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratenex.ygsj.model.UserInfoModel;

/**
 * SharedPreferences 辅助
 */
public class SharedPreferencesUtil {
    /**
     * Preference key for the cached soft-keyboard height, read and written only by the
     * keyboard-height pair.
     */
    private final String SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";
    /**
     * Preference key for the writable flag, used only by the writable-flag pair.
     */
    private final String WRITABLE_FLAG = "writable";
    private SharedPreferences sp;
    /**
     * Shared Editor reused by every setter that calls commit; edits queued on it are written by
     * whichever commit runs next.
     */
    private SharedPreferences.Editor editor;

    /**
     * Opens the "cacheinfo" file in private mode and creates the shared Editor once, so setters do
     * not each call edit().
     */
    public SharedPreferencesUtil(Context context){
        sp = context.getSharedPreferences("cacheinfo", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 保存登录用户相关信息
     * @param userInfo
     */
    public void saveLoginUser(UserInfoModel userInfo){
        // userInfo must be non-null; each field is written under its own key and none is persisted
        // until the commit at the end.
        editor.putString("UserID",userInfo.getUserID());
        editor.putString("LoginName",userInfo.getLoginName());
        editor.putString("Password",userInfo.getPassword());
        editor.putString("VolunteerCode",userInfo.getVolunteerCode());
        editor.putString("Nickname",userInfo.getNickname());
        editor.putString("UserName",userInfo.getUserName());
        editor.putString("HeadImage",userInfo.getHeadImage());
        editor.putString("TimelineBGImage", userInfo.getTimelineBGImage());
        editor.putString("MobilePhone",userInfo.getMobilePhone());
        editor.putInt("IsVolunteer",userInfo.getIsVolunteer());
        editor.putString("EnterpriseID",userInfo.getEnterpriseID());
        editor.putString("SkillTypeID",userInfo.getSkillTypeID());
        editor.putInt("LevelID",userInfo.getLevelID());
        editor.putString("LevelName",userInfo.getLevelName());
        editor.putString("IMUserID",userInfo.getIMUserID());
        editor.putString("IMUserName",userInfo.getIMUserName());
        editor.putString("IMPassword",userInfo.getIMPassword());
        editor.putInt("IMApplyState", userInfo.getIMApplyState());
        editor.putString("IMVoluntimeAppKey", userInfo.getIMVoluntimeAppKey());
        editor.putString("IMCompanyAppKey", userInfo.getIMCompanyAppKey());
        editor.commit(); // 提交所有修改到SharedPreferences
    }

    /**
     * 清除已缓存的用户信息
     */
    public void clearLoginUser(){
        // Overwrites the twenty user keys with empty strings or 0 rather than removing them; an
        // empty UserID is what getLoginUser treats as "no user".
        editor.putString("UserID","");
        editor.putString("LoginName","");
        editor.putString("Password","");
        editor.putString("VolunteerCode","");
        editor.putString("Nickname","");
        editor.putString("UserName","");
        editor.putString("HeadImage","");
        editor.putString("TimelineBGImage", "");
        editor.putString("MobilePhone","");
        editor.putInt("IsVolunteer",0);
        editor.putString("EnterpriseID","");
        editor.putString("SkillTypeID","");
        editor.putInt("LevelID",0);
        editor.putString("LevelName","");
        editor.putString("IMUserID","");
        editor.putString("IMUserName","");
        editor.putString("IMPassword","");
        editor.putInt("IMApplyState", 0);
        editor.putString("IMVoluntimeAppKey", "");
        editor.putString("IMCompanyAppKey", "");
        editor.commit();
    }

    /**
     * 获取已缓存的登录用户实体
     */
    public UserInfoModel getLoginUser(){
        // Reads every user key with an empty or 0 default, so keys never saved read the same as
        // keys reset by clearLoginUser.
        String userID = sp.getString("UserID", "");
        String loginName = sp.getString("LoginName", "");
        String password = sp.getString("Password", "");
        String volunteerCode = sp.getString("VolunteerCode", "");
        String nickname = sp.getString("Nickname", "");
        String userName = sp.getString("UserName", "");
        String headImage = sp.getString("HeadImage", "");
        String timelineBGImage = sp.getString("TimelineBGImage", "");
        String mobilePhone = sp.getString("MobilePhone", "");
        Integer isVolunteer = sp.getInt("IsVolunteer", 0);
        String enterpriseID = sp.getString("EnterpriseID", "");
        String skillTypeID = sp.getString("SkillTypeID", "");
        Integer levelID = sp.getInt("LevelID", 0);
        String levelName = sp.getString("LevelName", "");
        String imUserID = sp.getString("IMUserID", "");
        String imUserName = sp.getString("IMUserName", "");
        String imPassword = sp.getString("IMPassword", "");
        Integer imApplyState = sp.getInt("IMApplyState", 0);
        String  imVoluntimeAppKey = sp.getString("IMVoluntimeAppKey", "");
        String  imCompanyAppKey = sp.getString("IMCompanyAppKey", "");
        // Returns null when UserID is empty, both before any saveLoginUser and after
        // clearLoginUser; other fields are not checked.
        if (userID.equals("")){
            return null;
        }else {
            // Argument order must match UserInfoModel's constructor, since most parameters are
            // Strings and a swap would still compile.
            return new UserInfoModel(userID, loginName, password, volunteerCode, nickname, userName, headImage, timelineBGImage, mobilePhone, isVolunteer, enterpriseID, skillTypeID, levelID, levelName, imUserID, imUserName, imPassword, imApplyState, imVoluntimeAppKey, imCompanyAppKey);
        }
    }

    /**
     * 是否第一次启动App
     * @param isFirst
     */
    public void setIsFirst(boolean isFirst){
        // Stored under "IS_FIRST_LAUNCH", a different key from the agreement flag's "IS_FIRST".
        editor.putBoolean("IS_FIRST_LAUNCH",isFirst);
        editor.commit();
    }

    public boolean getIsFirst(){
        // Returns true until setIsFirst stores a value.
        return sp.getBoolean("IS_FIRST_LAUNCH",true);
    }

    /**
     * 是否阅读及同意协议
     * @param isFirst
     */
    public void setIsServiceAgreement(boolean isFirst){
        // The agreement flag uses the key "IS_FIRST"; with its default of false it reads as not
        // accepted until this is called with true.
        editor.putBoolean("IS_FIRST", isFirst);
        editor.commit();
    }

    public boolean getIsServiceAgreement(){
        return sp.getBoolean("IS_FIRST",false);
    }

    /**
     * 是否第一次登录App
     * @param isFirstLogin
     */
    public void setIsFirstLogin(boolean isFirstLogin){
        editor.putBoolean("IS_FIRST_LOGIN",isFirstLogin);
        editor.commit();
    }

    public boolean getIsFirstLogin(){
        // Defaults to true, so a first login is reported until setIsFirstLogin stores false.
        return sp.getBoolean("IS_FIRST_LOGIN",true);
    }

    /**
     * 启动App所带入参中，跳转的类型
     * @param linkType
     */
    public void setAppLinkType(String linkType){
        editor.putString("APP_LINK_TYPE", linkType);
        editor.commit();
    }

    public String getAppLinkType(){
        // Returns an empty string when no link type has been stored; getAppLinkTypeID behaves the
        // same for the link ID.
        return sp.getString("APP_LINK_TYPE","");
    }

    /**
     * 启动App所带入参中，跳转的ID
     * @param linkTypeID
     */
    public void setAppLinkTypeID(String linkTypeID){
        editor.putString("APP_LINK_TYPE_ID", linkTypeID);
        editor.commit();
    }

    public String getAppLinkTypeID(){
        return sp.getString("APP_LINK_TYPE_ID","");
    }

    /**
     * 是否已选择城市
     * @param IS_SELECT_CITY
     */
    public void setIsSelectCity(boolean IS_SELECT_CITY){
        editor.putBoolean("IS_SELECT_CITY", IS_SELECT_CITY);
        editor.commit();
    }

    public boolean getIsSelectCity(){
        // Defaults to false, so no city counts as selected until setIsSelectCity(true).
        return sp.getBoolean("IS_SELECT_CITY",false);
    }

    /**
     * 默认定位或者当前选择的城市
     * @param CITY_ID
     */
    public void setCityID(String CITY_ID){
        editor.putString("CITY_ID", CITY_ID);
        editor.commit();
    }

    public String getCityID(){
        // CITY_ID and CITY_NAME are separate keys, so callers keep them in step by setting both.
        return sp.getString("CITY_ID","");
    }

    public void setCityName(String CITY_NAME){
        editor.putString("CITY_NAME", CITY_NAME);
        editor.commit();
    }

    public String getCityName(){
        return sp.getString("CITY_NAME","");
    }

    /**
     * 上一次版本号
     * @param LAST_VERSION_CODE
     */
    public void setLastVersionCode(int LAST_VERSION_CODE){
        editor.putInt("LAST_VERSION_CODE", LAST_VERSION_CODE);
        editor.commit();
    }

    public int getLastVersionCode(){
        // Returns 0 when no version code has been recorded yet.
        return sp.getInt("LAST_VERSION_CODE",0);
    }

    /**
     * 第三方支付代码缓存 --- 微信
     * @param WXPAY_RECHARGE_CODE
     */
    public void setWXRechargeCode(String WXPAY_RECHARGE_CODE){
        editor.putString("WXPAY_RECHARGE_CODE", WXPAY_RECHARGE_CODE);
        editor.commit();
    }

    public String getWXRechargeCode(){
        return sp.getString("WXPAY_RECHARGE_CODE","");
    }

    /**
     * 保存软键盘的高度值
     * @param height
     */
    public void setCachedKeyboardHeight(int height) {
        if (sp != null) {
            // Uses a new Editor with apply, which writes asynchronously and does not touch the
            // shared editor's pending edits.
            sp.edit().putInt(SOFT_KEYBOARD_HEIGHT, height).apply();
        }
    }

    public int getCachedKeyboardHeight() {
        int cachedKeyboardHeight = 0;
        if (sp != null) {
            // A result of 0 means no height has been cached.
            cachedKeyboardHeight = sp.getInt(SOFT_KEYBOARD_HEIGHT, 0);
        }
        return cachedKeyboardHeight;
    }

    /**
     * 设置可编辑状态的标志
     * @param writable
     */
    public void setCachedWritableFlag(boolean writable) {
        if (sp != null) {
            sp.edit().putBoolean(WRITABLE_FLAG, writable).apply();
        }
    }

    public boolean getCachedWritableFlag() {
        // Defaults to true both when nothing is stored and when sp is null.
        boolean cachedWritableFlag = true;
        if (sp != null) {
            cachedWritableFlag = sp.getBoolean(WRITABLE_FLAG, true);
        }
        return cachedWritableFlag;
    }
}
