/*
 * Serves old callers from the same stored login data as
 * com.dratenex.ygsj.utils.SharedPreferencesUtil. The login user is read through that class and
 * converted to the old UserInfo. The selected province ID and name are kept directly under their
 * own keys in the cacheinfo preferences.
 */
package com.dratenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratenex.model.UserInfo;
import com.dratenex.ygsj.model.UserInfoModel;

/**
 * 旧版SharedPreferences辅助：与 com.dratenex.ygsj.utils.SharedPreferencesUtil 共用 "cacheinfo" 文件及键，
 * 所以两边看到的是同一个登录用户
 */
public class SharedPreferencesUtil {
	private com.dratenex.ygsj.utils.SharedPreferencesUtil current;
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		current = new com.dratenex.ygsj.utils.SharedPreferencesUtil(context);
		sp = context.getSharedPreferences("cacheinfo", Context.MODE_PRIVATE);
	}

	/**
	 * 获取已缓存的登录用户，未登录时返回null
	 */
	public UserInfo getLoginUser() {
		UserInfoModel user = current.getLoginUser();
		if (user == null) {
			return null;
		}
		// Ten values are passed to the UserInfo constructor by position, so this order must match
		// its parameter list.
		return new UserInfo(user.getUserID(), user.getLoginName(), user.getPassword(), user.getVolunteerCode(),
				user.getNickname(), user.getUserName(), user.getHeadImage(), user.getMobilePhone(),
				user.getIsVolunteer(), user.getSkillTypeID());
	}

	public void clearLoginUser() {
		current.clearLoginUser();
	}

	/**
	 * 当前选择的省份
	 */
	public void setProvinceID(String PROVINCE_ID) {
		// commit writes synchronously on the calling thread; until a value is set, the province
		// getters return "".
		sp.edit().putString("PROVINCE_ID", PROVINCE_ID).commit();
	}

	public String getProvinceID() {
		return sp.getString("PROVINCE_ID", "");
	}

	public void setProvinceName(String PROVINCE_NAME) {
		sp.edit().putString("PROVINCE_NAME", PROVINCE_NAME).commit();
	}

	public String getProvinceName() {
		return sp.getString("PROVINCE_NAME", "");
	}
}
