/*
 * Shows the current user's volunteer application and lets them fill in and submit it. onCreate
 * wires the form, then a worker thread fetches any saved application; the result comes back
 * through the handler, and bindApplyInfo copies it into fields and widgets, locking the form once
 * it has been submitted. Choices such as country, region, party, education and profession come
 * from selector activities and return in onActivityResult. Submitting validates the fields in a
 * fixed order, then posts them from another worker thread. The handler sorts each reply by its
 * what value and runs it on the UI thread, while the worker threads read the same instance fields
 * the UI thread writes.
 */
package com.dratenex.ygsj;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 志愿者申请
 */
public class UserVolunteerApply extends BaseActivity {
	// 志愿申请信息
	private Map<String, Object> applyInfoMap;
	// 志愿申请状态
	private TextView tvState;
	// 姓名
	private EditText etUserName;
	// 性别
	private TextView rbMale;
	private TextView rbFemale;
	// 所属国家
	private TextView tvCountryName;
	// 政治面貌
	private TextView tvUserParty;
	// 证件类型
	private TextView rbAuthenticationID;
	private TextView rbAuthenticationPassport;
	// 证件号码
	private EditText etAuthenticationCode;
	// 手机号
	private TextView tvMobilePhone;
	// 验证码
	private EditText etVerificationCode;
	// 所在地区
	private TextView tvRegion;
	// 电子邮箱
	private EditText etEmail;
	// 出生日期
	private EditText etBirthdayDate;
	// 学历
	private TextView tvEducation;
	// 职业
	private TextView tvProfession;
	// 个人特长
	private EditText etSkill;
	// 志愿者状态
	private Integer volunteerState;

	/**
	 * The values behind the form. initControls gives them defaults, bindApplyInfo overwrites them
	 * from a saved application, selector results and submitApply update them, and
	 * SubmitApplyThread reads them all on a worker thread.
	 */
	private String userName;
	private Integer userSex;
	/**
	 * 0 means no party chosen, and submitApply rejects it.
	 */
	private int partyId;
	private String partyName;
	private String authenticationCode;
	/**
	 * 1 is an ID card and 2 is a passport. It decides which response key bindApplyInfo reads for
	 * the document number; any other value leaves the number unchanged.
	 */
	private Integer authenticationType;
	private String email;
	private String birthdayDate;
	private int educationId;
	private String educationName;
	private int professionId;
	private String professionName;
	private String skill;
	/**
	 * The region ids use -1 to mean none chosen, and submitApply rejects -1 for either the
	 * province or the city.
	 */
	private Integer selectedProvincesID; // 省份id
	private String selectedProvincesName; // 省份名称
	private Integer selectedCityID; // 地市id
	private String selectedCityName; // 地市名称
	/**
	 * Only the fetched application map or the empty default sets this, never an input field;
	 * tvMobilePhone just shows it. getVerificationCode refuses to send while it is empty.
	 */
	private String mobilePhone;

	private Button btnGetVerificationCode;// 获取验证码
	private Button btnSubmit;// 提交申请
	private String verificationCode;// 验证码
	/**
	 * Started when a code is requested, so the button stays locked for the countdown.
	 */
	private TimeCount timer; // 计时器

	/**
	 * Starts at 0. submitApply checks countryName rather than this id.
	 */
	private int countryId;
	private String countryName;

	// 申请志愿者
	private static int SUBMIT_APPLY = 3;
	// 获取志愿申请信息
	private static int GET_APPLY_INFO = 2;
	// 获取手机验证码
	private static int GET_VERIFICATION_CODE = 1;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. They are a
	 * separate number space from the what values used by the handler.
	 */
	private static final int TO_SELECT_COUNTRY = 4; // 选择国家
	public static final Integer TO_SELECT_REGION = 5; // 选择省市
	private static final int TO_SELECT_USER_PARTY = 6; // 选择政治面貌
	// 选择学历
	private static final int TO_SELECT_EDUCATION = 7;
	// 选择职业
	private static final int TO_SELECT_PROFESSION = 8;

	/**
	 * Loaded in initControls. Both network threads send its user id, and a successful submit marks
	 * it as a volunteer and saves it back.
	 */
	private UserInfoModel nowUser;// 当前登陆用户
	/**
	 * Set in onCreate and used as the Context by the listeners, the handler and the timer.
	 */
	public static UserVolunteerApply instance; // 当前Activity实例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_volunteer_apply);
		this.setTheme(android.R.style.Theme_Holo_Light);

		instance = this;

		// Must run before the fetch thread starts: GetApplyInfoThread reads nowUser, which is set
		// here, and the reply binds into the views found here.
		initControls();

		new Thread(new GetApplyInfoThread()).start();
		// Hidden again by the handler once the GET_APPLY_INFO reply has been bound.
		CommonUtil.showLoadingDialog(this,
				this.getResources().getString(R.string.wait_loading));
	}

	/**
	 * Finds the views, attaches a listener to each control, loads the logged-in user, creates the
	 * countdown and sets field defaults. Every listener is a NoDoubleClickListener, which guards
	 * against repeated taps.
	 */
	private void initControls() {
		tvState = findViewById(R.id.tvState); // 志愿者状态

		etUserName = findViewById(R.id.etUserName); // 姓名
		rbMale = findViewById(R.id.rbMale); // 男
		rbFemale = findViewById(R.id.rbFemale); // 女
		rbAuthenticationID = findViewById(R.id.rbAuthenticationID); // 证件类型 - 身份证
		rbAuthenticationPassport = findViewById(R.id.rbAuthenticationPassport); // 证件类型 - 护照
		etAuthenticationCode = findViewById(R.id.etAuthenticationCode); // 证件号码
		tvMobilePhone = findViewById(R.id.tvMobilePhone); // 手机号
		tvEducation = findViewById(R.id.tvEducation); // 学历
		tvProfession = findViewById(R.id.tvProfession); // 职业
		tvCountryName = findViewById(R.id.tvCountryName); // 所属国家
		tvRegion = findViewById(R.id.tvRegion); // 所属地区
		tvUserParty = findViewById(R.id.tvUserParty); // 政治面貌
		etVerificationCode = findViewById(R.id.etVerificationCode); // 验证码
		etEmail = findViewById(R.id.etEmail); // 电子邮箱
		etBirthdayDate = findViewById(R.id.etBirthdayDate); // 生日
		etSkill = findViewById(R.id.etSkill); // 个人特长

		// 性别 - 男
		rbMale.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Record the choice, then swap the check icons so only one option looks selected.
				// setCompoundDrawables draws a drawable at the bounds it already has, so each icon
				// gets its minimum size first or it would draw empty.
				userSex = 1;
				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbMale.setCompoundDrawables(btnDrawable, null, null, null);
				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbFemale.setCompoundDrawables(btnDrawable, null, null, null);
			}
		});

		// 性别 - 女
		rbFemale.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Mirror of the male handler: value 2, with the selected icon moved to the female
				// option.
				userSex = 2;
				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbMale.setCompoundDrawables(btnDrawable, null, null, null);
				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbFemale.setCompoundDrawables(btnDrawable, null, null, null);
			}
		});

		// 学历
		tvEducation.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Passes the current choice so the selector can start on it. The answer returns
				// under the same keys in onActivityResult.
				Intent intent = new Intent(instance, UserEducationSelect.class);
				intent.putExtra("EducationID", educationId);
				intent.putExtra("EducationName", educationName);

				startActivityForResult(intent, TO_SELECT_EDUCATION);
			}
		});

		// 职业
		tvProfession.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, UserProfessionSelect.class);
				intent.putExtra("ProfessionID", professionId);
				intent.putExtra("ProfessionName", professionName);

				startActivityForResult(intent, TO_SELECT_PROFESSION);
			}
		});

		// 所属国家
		tvCountryName.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CountrySelect.class);
				intent.putExtra("CountryID", countryId);
				intent.putExtra("CountryName", countryName);

				startActivityForResult(intent, TO_SELECT_COUNTRY);
			}
		});

		// 所属地区
		tvRegion.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Passes -1 ids and empty names when no region has been chosen yet.
				Intent intent = new Intent(instance, RegionSelect.class);
				intent.putExtra("provinces_id", selectedProvincesID);
				intent.putExtra("provinces_name", selectedProvincesName);
				intent.putExtra("city_id", selectedCityID);
				intent.putExtra("city_name", selectedCityName);

				startActivityForResult(intent, TO_SELECT_REGION);
			}
		});

		// 政治面貌
		tvUserParty.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, UserPartySelect.class);
				intent.putExtra("PartyID", partyId);
				intent.putExtra("PartyName", partyName);

				startActivityForResult(intent, TO_SELECT_USER_PARTY);
			}
		});

		// 证件类型 - 身份证
		rbAuthenticationID.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Selecting the ID card sets type 1 and moves the selected icon; bindApplyInfo
				// makes the same swap for saved data.
				authenticationType = 1;

				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationID.setCompoundDrawables(btnDrawable, null,
						null, null);

				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationPassport.setCompoundDrawables(btnDrawable,
						null, null, null);
			}
		});

		// 证件类型 - 护照
		rbAuthenticationPassport.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Passport is type 2, the reverse of the ID card handler.
				authenticationType = 2;

				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationID.setCompoundDrawables(btnDrawable, null,
						null, null);

				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationPassport.setCompoundDrawables(btnDrawable,
						null, null, null);
			}
		});

		// 出生日期
		etBirthdayDate.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Opens the picker at the date already in the field, or at today when the field is
				// empty.
				String beforeDate = etBirthdayDate.getText().toString().trim();
				int selectYear = 2017;
				int selectMonth = 0;
				int selectDay = 1;
				// 指定日期不为空时，控件定位到指定的日期
				if (!beforeDate.equals("")) {
					// DatePickerDialog months run from zero, so "1990-5-12" opens at year 1990,
					// month 4, day 12. If parsing stops partway, the values parsed so far stay and
					// the rest keep their defaults, so "1990-x" opens at 1990, month 0, day 1.
					try {
						String[] yearAndDay = beforeDate.split("-");
						selectYear = Integer.parseInt(yearAndDay[0]);
						selectMonth = Integer.parseInt(yearAndDay[1]) - 1;
						selectDay = Integer.parseInt(yearAndDay[2]);
					} catch (Exception ex) {
					}
				} else {
					// An empty field opens the picker at the current date.
					Calendar calendar = Calendar.getInstance();
					selectYear = calendar.get(Calendar.YEAR);
					selectMonth = calendar.get(Calendar.MONTH);
					selectDay = calendar.get(Calendar.DAY_OF_MONTH);
				}

				DatePickerDialog dialog = new DatePickerDialog(instance,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker,
									int year, int month, int dayOfMonth) {
								// Builds an unpadded date. Picking 1990, month 4, day 12 gives
								// "1990-5-12", and the yyyy-MM-dd parse in submitApply still
								// accepts it.
								birthdayDate = year + "-" + (month + 1) + "-"
										+ dayOfMonth;
								etBirthdayDate.setText(birthdayDate);
							}
						}, selectYear, selectMonth, selectDay);

				dialog.show();
			}
		});

		// 获取验证码
		btnGetVerificationCode = (Button) findViewById(R.id.btnGetVerificationCode);
		// The countdown, not only the double-click guard, keeps this button unclickable after a
		// request.
		btnGetVerificationCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				getVerificationCode();
			}
		});

		// 提交申请
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				submitApply(); // 提交申请
			}
		});

		// 志愿公益服务协议
		findViewById(R.id.btnServiceAgreement).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(instance,
								VoluntimeProtocol.class);
						// The same protocol activity serves both agreements; this extra picks
						// which one it shows.
						intent.putExtra("ProtocolType", "ServiceAgreement");
						startActivity(intent);
					}
				});

		// 隐私保护协议
		findViewById(R.id.btnPrivacyProtection).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(instance,
								VoluntimeProtocol.class);
						intent.putExtra("ProtocolType", "PrivacyProtection");
						startActivity(intent);
					}
				});

		// 返回
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Same result as the hardware back key handled in onKeyDown.
						instance.finish();
					}
				});

		nowUser = new SharedPreferencesUtil(instance).getLoginUser();

		// A 60-second countdown with one-second ticks.
		timer = new TimeCount(60000, 1000);

		File imageDir = getExternalFilesDir("");
		if (!imageDir.exists()) {
			imageDir.mkdir();
		}

		// The defaults match what submitApply treats as not chosen: empty names, party 0 and
		// region -1. Sex and document type start at 1.
		this.userName = ""; // 姓名
		this.userSex = 1; // 性别 - 男
		this.countryId = 0; // 所属国家
		this.countryName = ""; // 所属国家name
		this.partyId = 0; // 政治面貌
		this.partyName = ""; // 政治面貌name
		this.authenticationType = 1; // 认证类型 - 身份证
		this.authenticationCode = ""; // 证件号码
		this.mobilePhone = ""; // 手机号码
		this.verificationCode = ""; // 验证码
		this.email = ""; // 电子邮箱
		this.birthdayDate = ""; // 出生日期
		this.educationId = 0; // 学历
		this.educationName = ""; // 学历name
		this.professionId = 0; // 职业
		this.professionName = ""; // 职业name
		this.skill = ""; // 个人特长
		this.selectedProvincesID = -1; // 所在地区 - 省份
		this.selectedProvincesName = ""; // 所在地区 - 省份name
		this.selectedCityID = -1; // 所在地区 - 地市
		this.selectedCityName = ""; // 所在地区 - 地市name

		// 0 means not yet submitted. Only 1, 2 and 3 lock the form in bindApplyInfo.
		this.volunteerState = 0; // 志愿者状态
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled selector leaves the current choice alone. Any
		// exception, such as null data, is swallowed and the fields stay as they were.
		if (resultCode == -1) {
			try {
				if (requestCode == TO_SELECT_COUNTRY) { // 选择所属国家
					countryId = data.getIntExtra("CountryID", 0);
					countryName = data.getStringExtra("CountryName");
					tvCountryName.setText(countryName);
				} else if (requestCode == TO_SELECT_USER_PARTY) { // 选择政治面貌
					partyId = data.getIntExtra("PartyID", 0);
					partyName = data.getStringExtra("PartyName");
					tvUserParty.setText(partyName);
				} else if (requestCode == TO_SELECT_REGION) { // 选择所在省市
					// A missing extra falls back to the -1 sentinel, which submitApply rejects.
					selectedProvincesID = data.getIntExtra("provinces_id", -1);
					selectedProvincesName = data
							.getStringExtra("provinces_name");
					selectedCityID = data.getIntExtra("city_id", -1);
					selectedCityName = data.getStringExtra("city_name");

					// Shows the region as "Province - City".
					tvRegion.setText(selectedProvincesName + " - "
							+ selectedCityName);
				} else if (requestCode == TO_SELECT_EDUCATION) { // 选择学历
					educationId = data.getIntExtra("EducationID", 0);
					educationName = data.getStringExtra("EducationName");
					tvEducation.setText(educationName);
				} else if (requestCode == TO_SELECT_PROFESSION) { // 选择职业
					professionId = data.getIntExtra("ProfessionID", 0);
					professionName = data.getStringExtra("ProfessionName");
					tvProfession.setText(professionName);
				}
			} catch (Exception ex) {
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the UI thread from the handler and copies the fetched application into the fields
	 * and widgets. A null or empty map only shows the not-submitted state.
	 */
	private void bindApplyInfo() {
		// 提交志愿申请状态
		if (applyInfoMap != null && applyInfoMap.size() > 0) {
			// 姓名
			userName = applyInfoMap.get("UserName").toString();

			// Each numeric parse sits in its own try block, so a missing or bad value keeps the
			// default from initControls.
			try {
				// 性别
				userSex = Integer.parseInt(applyInfoMap.get("UserSex")
						.toString());
			} catch (Exception ex) {
			}
			// 默认为男
			if (userSex == 1) {
				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbMale.setCompoundDrawables(btnDrawable, null, null, null);
				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbFemale.setCompoundDrawables(btnDrawable, null, null, null);
			}
			// 如果选择为女
			else if (userSex == 2) {
				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbMale.setCompoundDrawables(btnDrawable, null, null, null);
				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbFemale.setCompoundDrawables(btnDrawable, null, null, null);
			}

			// Country, party, education and profession each restore both the id and the name, so
			// reopening a selector starts on the saved choice.
			try {
				// 所属国家ID
				countryId = Integer.parseInt(applyInfoMap.get("CountryRegionID")
						.toString());
			} catch (Exception ex) {
			}
			// 所属国家名称
			countryName = applyInfoMap.get("CountryName").toString();

			try {
				// 政治面貌ID
				partyId = Integer.parseInt(applyInfoMap.get("PartyID")
						.toString());
			} catch (Exception ex) {
			}
			// 政治面貌名称
			partyName = applyInfoMap.get("PartyName").toString();

			try {
				// 证件类型
				authenticationType = Integer.parseInt(applyInfoMap.get(
						"AuthenticationType").toString());
			} catch (Exception ex) {
			}
			// 身份证
			if (authenticationType == 1) {
				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationID.setCompoundDrawables(btnDrawable, null,
						null, null);
				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationPassport.setCompoundDrawables(btnDrawable,
						null, null, null);

				// 证件号码
				authenticationCode = applyInfoMap.get("IdentityCard")
						.toString();
			}
			// 护照
			else if (authenticationType == 2) {
				Drawable btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected_no);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationID.setCompoundDrawables(btnDrawable, null,
						null, null);
				btnDrawable = ContextCompat.getDrawable(instance,
						R.mipmap.icon_selected);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
						btnDrawable.getMinimumHeight());
				rbAuthenticationPassport.setCompoundDrawables(btnDrawable,
						null, null, null);

				// 证件号码
				authenticationCode = applyInfoMap.get("PassportCard")
						.toString();
			}

			mobilePhone = applyInfoMap.get("MobilePhone").toString(); // 手机号
			email = applyInfoMap.get("Email").toString(); // 电子邮箱
			birthdayDate = applyInfoMap.get("BirthdayDate").toString(); // 出生日期

			try {
				educationId = Integer.parseInt(applyInfoMap.get("EducationID")
						.toString()); // 学历ID
			} catch (Exception ex) {
			}
			educationName = applyInfoMap.get("Education").toString(); // 学历

			try {
				professionId = Integer.parseInt(applyInfoMap.get("ProfessionID")
						.toString()); // 职业ID
			} catch (Exception ex) {
			}
			professionName = applyInfoMap.get("Profession").toString(); // 职业name
			skill = applyInfoMap.get("OtherSkill").toString(); // 个人特长

			// Restoring the region ids means a saved application already passes the -1 check in
			// submitApply.
			selectedProvincesID = Integer.parseInt(applyInfoMap.get(
					"ProvinceRegionID").toString());
			selectedProvincesName = applyInfoMap.get("ProvinceName").toString(); // 所在地区 - 省份name
			selectedCityID = Integer.parseInt(applyInfoMap.get("CityRegionID")
					.toString());
			selectedCityName = applyInfoMap.get("CityName").toString(); // 所在地区 - 地市name

			try {
				volunteerState = Integer.parseInt(applyInfoMap.get(
						"VolunteerState").toString());
			} catch (Exception ex) {
			}

			etUserName.setText(userName);
			etAuthenticationCode.setText(authenticationCode); // 证件号码
			tvMobilePhone.setText(mobilePhone); // 手机号
			etEmail.setText(email); // 电子邮箱
			etBirthdayDate.setText(birthdayDate); // 出生日期
			tvEducation.setText(educationName); // 学历名称
			tvProfession.setText(professionName); // 职业名称
			etSkill.setText(skill); // 个人特长
			tvCountryName.setText(countryName); // 所属国家
			tvUserParty.setText(partyName); // 政治面貌

			// The region label is set only when both names are present; otherwise tvRegion keeps
			// its layout text.
			if (!selectedProvincesName.equals("")
					&& !selectedCityName.equals("")) {
				tvRegion.setText(selectedProvincesName + " - "
						+ selectedCityName);
			}

			// 已经提交申请
			if (volunteerState == 1 || volunteerState == 2 || volunteerState == 3) {
				// After submission the form becomes read-only: the submit button is hidden, text
				// fields lose focus and the chooser listeners are removed.
				btnSubmit.setVisibility(View.GONE);
				etUserName.setFocusable(false);
				rbMale.setOnClickListener(null);
				rbFemale.setOnClickListener(null);
				tvCountryName.setOnClickListener(null);
				tvUserParty.setOnClickListener(null);
				etAuthenticationCode.setFocusable(false);
				rbAuthenticationID.setOnClickListener(null);
				rbAuthenticationPassport.setOnClickListener(null);
				etVerificationCode.setFocusable(false);
				etEmail.setFocusable(false);
				etBirthdayDate.setOnClickListener(null);
				tvEducation.setOnClickListener(null);
				tvProfession.setOnClickListener(null);
				etSkill.setFocusable(false);
			}

			// State 4 shows the rejection text but does not lock the form, so the user can edit
			// and submit again.
			if (volunteerState == 1) {
				tvState.setText(this.getResources().getString(
						R.string.submited_apply)); // 已提交申请
			} else if (volunteerState == 2) {
				tvState.setText(this.getResources().getString(
						R.string.apply_checking)); // 正在审核
			} else if (volunteerState == 3) {
				tvState.setText(this.getResources().getString(
						R.string.apply_success)); // 审核通过
			} else if (volunteerState == 4) {
				tvState.setText(this.getResources().getString(
						R.string.apply_fail)); // 审核未通过
			} else {
				tvState.setText(this.getResources().getString(
						R.string.not_submit_apply)); // 尚未提交申请
			}
		} else {
			// Reached when the fetch returned nothing or an empty object.
			tvState.setText(this.getResources().getString(
					R.string.not_submit_apply)); // 尚未提交申请
		}
	}

	// 获取手机验证码
	private void getVerificationCode() {
		// The timer starts before the request so the button locks at once. If the reply is not a
		// success, the handler cancels the timer and restores the button.
		if (mobilePhone != null && !"".equals(mobilePhone)) {
			timer.start();
			new Thread(new GetVerificationCodeThread()).start();
		} else {
			CommonUtil.showPromptDialog(instance,
					this.getResources().getString(R.string.prompt), this
							.getResources()
							.getString(R.string.input_mobilephone));
		}
	}

	/**
	 * Reads the text fields, then checks the rules in order: name present and free of special
	 * characters, birthday set, not in the future, at least six years ago, email well formed if
	 * given, then country, region, party, document number and code. The first failure shows a
	 * prompt and stops. Only when every check passes does it start SubmitApplyThread.
	 */
	protected void submitApply() {
		this.userName = etUserName.getText().toString().trim();

		this.authenticationCode = etAuthenticationCode.getText().toString()
				.trim();

		this.verificationCode = etVerificationCode.getText().toString().trim();

		this.email = etEmail.getText().toString().trim();

		this.birthdayDate = etBirthdayDate.getText().toString().trim();

		this.skill = etSkill.getText().toString().trim();

		if (userName == null || "".equals(userName)) {
			CommonUtil.showPromptDialog(instance,
					this.getResources().getString(R.string.prompt),
					this.getResources().getString(R.string.input_username));
		} else if (CommonUtil.isSpecialChar(userName)) {
			CommonUtil.showPromptDialog(instance,
					this.getResources().getString(R.string.prompt), "姓名中不能包含特殊字符");
		} else if (birthdayDate == null || "".equals(birthdayDate)) {
			CommonUtil.showPromptDialog(
					instance,
					this.getResources().getString(R.string.prompt),
					this.getResources().getString(R.string.select_birthday_date));
		} else {
			// Both calendars start at the current time, and afterSixYear is never moved, so it
			// serves as "now" for both age checks.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar birthday = Calendar.getInstance();
			Calendar afterSixYear = Calendar.getInstance();

			try {
				// If parsing fails, birthday keeps the current time, so it is not in the future
				// but fails the six-year check below.
				birthday.setTime(sdf.parse(birthdayDate));
			} catch (Exception exceptionf) {
			}

			// A date after now is rejected before any years are added.
			if (birthday.after(afterSixYear)) {
				CommonUtil.showPromptDialog(instance,this.getResources().getString(R.string.prompt),
						this.getResources().getString(R.string.birthday_date_after_now));
				return;
			}

			// Adding six years to a birthday from less than six years ago puts it after now, so
			// the age prompt is shown.
			birthday.add(Calendar.YEAR, 6);
			if (birthday.after(afterSixYear)) {
				CommonUtil.showPromptDialog(
						instance,
						this.getResources().getString(R.string.prompt),
						this.getResources().getString(R.string.age_after_six));
			}
			// 电子邮箱
			else if (email != null && !email.equals("")
					&& !CommonUtil.checkEmail(email)) {
				CommonUtil.showPromptDialog(instance, this.getResources()
						.getString(R.string.prompt), "请正确输入邮箱");
			} else if (countryName == null || "".equals(countryName)) {
				CommonUtil.showPromptDialog(
						instance,
						this.getResources().getString(R.string.prompt),
						this.getResources().getString(R.string.select_country));
			} else if (selectedProvincesID == -1 || selectedCityID == -1) {
				// Either id left at -1 blocks the submit, even when the other is set.
				CommonUtil.showPromptDialog(instance, this.getResources()
						.getString(R.string.prompt), "请选择所在地区");
			} else if (partyId == 0) {
				CommonUtil.showPromptDialog(instance, this.getResources()
						.getString(R.string.prompt), "请选择政治面貌");
			} else if (authenticationCode == null || "".equals(authenticationCode)) {
				CommonUtil.showPromptDialog(instance,this.getResources()
								.getString(R.string.prompt),this.getResources().getString(
										R.string.input_authentication_code));
			} else if (verificationCode == null || "".equals(verificationCode)) {
				CommonUtil.showPromptDialog(instance,
						this.getResources().getString(R.string.prompt),
						this.getResources().getString(R.string.input_verification_code));
			} else {
				// The request sends state 1, the same state that locks the form once it is loaded
				// again.
				volunteerState = 1;
				new Thread(new SubmitApplyThread()).start();
				// Hidden by the handler when the SUBMIT_APPLY reply arrives.
				CommonUtil.showLoadingDialog(this,this.getResources().getString(R.string.wait_submit));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick or finish touches the button after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key closes the screen directly and consumes the event.
			instance.finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	// 处理返回数据
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 获取手机验证码
			if (msg.what == GET_VERIFICATION_CODE) {
				int resultType = msg.arg1;
				// An arg1 of -1 means success. An empty or unparsed reply leaves arg1 at 0 and obj
				// null, which shows the generic load error.
				String Message = msg.obj != null ? msg.obj.toString() : UserVolunteerApply.this.getResources().getString(R.string.loaddataerror);

				// 获取失败时提示并恢复按钮
				if (resultType != -1) {
					CommonUtil.showPromptDialog(instance,instance.getResources()
									.getString(R.string.prompt), Message);

					// Stops the countdown early and restores the button's text, clickability and
					// blue background, as onFinish would.
					timer.cancel();
					btnGetVerificationCode.setText(getResources().getString(R.string.getverificationcode));
					btnGetVerificationCode.setClickable(true);
					btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance,R.drawable.btn_blue));
				}
			}
			// 获取志愿申请信息
			else if (msg.what == GET_APPLY_INFO) {
				String json = (String) msg.obj;
				if (json != null && !json.equals("")) {
					// An empty or null reply leaves applyInfoMap null, so bindApplyInfo shows the
					// not-submitted state.
					applyInfoMap = FastJsonUtil.getJsonToMap(json);
				}

				// Bound even when nothing came back, so the state label is always set.
				bindApplyInfo();

				CommonUtil.hideLoadingDialog();
			}
			// 提交申请
			else if (msg.what == SUBMIT_APPLY) {
				CommonUtil.hideLoadingDialog();

				String errorMessage = (String) msg.obj;
				int resultType = msg.arg1;
				// On success the error-info text is stored as the user's volunteer code and the
				// user is saved, so later screens see the volunteer flag.
				if (resultType == -1) {
					nowUser.setIsVolunteer(1); // 标记该用户已申请过志愿者
					nowUser.setVolunteerCode(errorMessage);

					SharedPreferencesUtil spUtil = new SharedPreferencesUtil(UserVolunteerApply.this);
					spUtil.saveLoginUser(nowUser);

					// 提交志愿者申请成功
					Intent intent = new Intent(instance,UserVolunteerApplySuccess.class);
					startActivity(intent);

					// 刷新首页数据
					Main.instance.reloadAllTabData();

					// Closes this form after opening the success screen, so going back does not
					// return here.
					instance.finish();
				} else {
					// 提交志愿者申请失败
					CommonUtil.showPromptDialog(instance,
							UserVolunteerApply.this.getResources().getString(
									R.string.prompt), errorMessage);
				}
			}
			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	// 获取志愿申请信息
	private class GetApplyInfoThread implements Runnable {
		@Override
		public void run() {
			// Runs on a worker thread and hands the raw reply to the handler; nothing is parsed
			// here.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", nowUser.getUserID());
			String dataJson = HttpUtil.getJSONArrayByPost("GET_VOLUNTEER_APPLY",
					map, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.obj = dataJson;
			msg.what = GET_APPLY_INFO;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetVerificationCode.setText(UserVolunteerApply.this
					.getResources().getString(R.string.getverificationcode));
			btnGetVerificationCode.setClickable(true);
			btnGetVerificationCode.setBackground(ContextCompat.getDrawable(
					instance, R.drawable.btn_blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetVerificationCode.setBackground(ContextCompat.getDrawable(
					instance, R.drawable.btn_pressed));
			btnGetVerificationCode.setClickable(false);

			// Shows whole seconds left, truncated: 42500 ms remaining shows "42" followed by the
			// seconds text.
			btnGetVerificationCode.setText(millisUntilFinished / 1000 + " "
					+ UserVolunteerApply.this.getResources().getString(
							R.string.second));
		}
	}

	// 获取手机验证码
	private class GetVerificationCodeThread implements Runnable {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = GET_VERIFICATION_CODE;

			// An empty reply skips parsing and leaves arg1 at 0 and obj null, which the handler
			// reports as a failure with the generic error text.
			String dataJson = "";

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobilephone", mobilePhone);
			dataJson = HttpUtil.getJSONArrayByPost("GET_VERIFICATION_CODE", map, EnumUtil.AuthenticationType.普通认证);

			if (!dataJson.equals("")) {
				ErrorMessageModel mm = FastJsonUtil.getJsonBean(dataJson,ErrorMessageModel.class);
				if (mm != null) {
					msg.arg1 = mm.getErrorType(); // 错误信息类型
					msg.obj = mm.getErrorInfo(); // 错误返回信息
				}
			}

			handler.sendMessage(msg);
		}
	}

	// 提交申请
	private class SubmitApplyThread implements Runnable {
		@Override
		public void run() {
			String dataJson = "";

			// Sends every form field, including both the ids and the display names of the chosen
			// items.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", nowUser.getUserID());
			map.put("username", userName);
			map.put("usersex", userSex);
			map.put("partyid", partyId);
			map.put("authenticationtype", authenticationType);
			map.put("authenticationcode", authenticationCode);
			map.put("mobilephone", mobilePhone);
			map.put("verificationcode", verificationCode);
			map.put("email", email);
			map.put("birthdaydate", birthdayDate);
			map.put("educationid", educationId);
			map.put("education", educationName);
			map.put("professionid", professionId);
			map.put("profession", professionName);
			map.put("skill", skill);
			map.put("countryid", countryId);
			map.put("countryname", countryName);
			map.put("provinceregionid", selectedProvincesID);
			map.put("provincename", selectedProvincesName);
			map.put("cityregionid", selectedCityID);
			map.put("cityname", selectedCityName);
			map.put("volunteerstate", volunteerState);

			Message msg = Message.obtain();
			// The generic error text is the default, so an empty or unparsed reply reaches the
			// handler as a failure (arg1 0) with a readable message.
			msg.obj = getResources().getString(R.string.loaddataerror);
			dataJson = HttpUtil.getJSONArrayByPost("EDIT_VOLUNTEER_APPLY",map, EnumUtil.AuthenticationType.普通认证);

			if (!dataJson.equals("")) {
				ErrorMessageModel mm = FastJsonUtil.getJsonBean(dataJson,ErrorMessageModel.class);
				if (mm != null) {
					msg.obj = mm.getErrorInfo(); // 错误返回信息
					msg.arg1 = mm.getErrorType(); // 错误信息类型
				}
			}

			// Set after the request returns, so the handler tells this reply apart from the
			// others.
			msg.what = SUBMIT_APPLY;
			handler.sendMessage(msg);
		}
	}
}
