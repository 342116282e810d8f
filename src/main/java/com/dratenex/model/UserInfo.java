/*
 * Holds one user's account and profile data. It also publishes, as string constants, a table name
 * and one column name for each of its ten fields, so storage code can use them instead of literal
 * strings. An instance is built either all at once through the ten-argument constructor or empty
 * and then filled through the setters.
 */
package com.dratenex.model;

public class UserInfo {
	/**
	 * Each column constant below spells its field's name exactly; renaming a field without its
	 * constant breaks that one-to-one pairing.
	 */
	public static final String TB_NAME = "UserInfo";// 数据库表名称
	public static final String USER_ID = "UserID";
	public static final String LOGIN_NAME = "LoginName";
	public static final String PASSWORD = "Password";
	public static final String VOLUNTEER_CODE = "VolunteerCode";
	public static final String NICKNAME = "Nickname";
	public static final String USER_NAME = "UserName";
	public static final String HEAD_IMAGE = "HeadImage";
	public static final String MOBILE_PHONE = "MobilePhone";
	public static final String IS_VOLUNTEER = "IsVolunteer";
	public static final String SKILL_TYPE_ID = "SkillTypeID";

	/**
	 * Parameters follow the order of the constants and fields; every value is stored as given with
	 * no null or format checks, and isVolunteer is the only non-String.
	 */
	public UserInfo(String userID, String loginName, String password, String volunteerCode, String nickname,
			String userName, String headImage, String mobilePhone, Integer isVolunteer, String skillTypeID) {
		this.UserID = userID;
		this.LoginName = loginName;
		this.Password = password;
		this.VolunteerCode = volunteerCode;
		this.Nickname = nickname;
		this.UserName = userName;
		this.HeadImage = headImage;
		this.MobilePhone = mobilePhone;
		this.IsVolunteer = isVolunteer;
		this.SkillTypeID = skillTypeID;
	}

	/**
	 * Leaves all ten fields null, for callers that fill them one by one through setters.
	 */
	public UserInfo() {

	}

	private String UserID;
	private String LoginName;
	private String Password;
	private String VolunteerCode;
	private String Nickname;
	private String UserName;
	private String HeadImage;
	private String MobilePhone;
	/**
	 * Boxed, so unlike a primitive flag it can be null when the value was never set.
	 */
	private Integer IsVolunteer;
	private String SkillTypeID;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		this.LoginName = loginName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getVolunteerCode() {
		return VolunteerCode;
	}

	public void setVolunteerCode(String volunteerCode) {
		this.VolunteerCode = volunteerCode;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		this.Nickname = nickname;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getHeadImage() {
		return HeadImage;
	}

	public void setHeadImage(String headImage) {
		this.HeadImage = headImage;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.MobilePhone = mobilePhone;
	}

	public Integer getIsVolunteer() {
		return IsVolunteer;
	}

	public void setIsVolunteer(Integer isVolunteer) {
		this.IsVolunteer = isVolunteer;
	}

	public String getSkillTypeID() {
		return SkillTypeID;
	}

	public void setSkillTypeID(String skillTypeID) {
		this.SkillTypeID = skillTypeID;
	}

}
