/*
 * Shows another user's profile and lets the signed-in user chat with, befriend, unfriend or report
 * them. The target's IDs and IM user name arrive as Intent extras read in initControls. Each
 * onResume reloads the login user from SharedPreferencesUtil and starts a worker thread that posts
 * the friend-info request. Its handler, on the main thread, parses the reply into friendMap and
 * calls bindFriendInfo, which fills the views and sets the name, image and applyState fields that
 * the button listeners later read. Deleting runs a second thread whose handler updates the local
 * conversation and closes the screen on success.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.dao.IMConversationDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IIMConversationDao;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.IMConversationModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IMFriendInfo extends BaseActivity {

	/**
	 * Set in onCreate and used by the nested listeners and handlers as the Context and to finish
	 * the screen; it keeps pointing at the most recently created instance.
	 */
	public static IMFriendInfo instance = null;
	private SharedPreferencesUtil sputil;
	private UserInfoModel nowUser;

	private String userIdFriend, imUserIdFriend;
	/**
	 * Filled from IMApplyState in bindFriendInfo. The value 3 makes the add button show a tip
	 * instead of opening IMFriendAdd, and any other value is forwarded to IMFriendAdd.
	 */
	private int applyState;

	private ImageView imgHeadImage, imgTimeline;
	private TextView tvShowName, tvVolunteerCode, tvUserSex, tvAge, tvRegion;
	private RelativeLayout layoutAddFriend, layoutDeleteFriend;
	/**
	 * Map of the last successfully loaded profile; bindFriendInfo reads it only after the handler
	 * has checked it is non-null and non-empty.
	 */
	private Map<String, Object> friendMap;

	private String nickname, userName, loginName;
	private String headImageFriend, timelineBGImageFriend, imUserNameFriend,
			imUserName;
	/**
	 * The display name chosen in bindFriendInfo, sent to IMFriendAdd as FromName.
	 */
	private String fromName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_friend_info);

		instance = this;
		sputil = new SharedPreferencesUtil(instance);

		initControls();
	}

	@Override
	protected void onResume() {
		// nowUser is reloaded before loadUserInfo because the worker thread reads its user ID, and
		// reloading on every resume picks up a login user saved while this screen was hidden.
		nowUser = sputil.getLoginUser();
		loadUserInfo();

		super.onResume();
	}

	private void initControls() {
		Intent intent = this.getIntent();
		userIdFriend = intent.getStringExtra("UserIDFriend");
		imUserIdFriend = intent.getStringExtra("IMUserIDFriend");
		// The send, add and tip-off listeners call equals on imUserName or pass it on, so callers
		// must supply this extra.
		imUserName = intent.getStringExtra("IMUserName");

		imgHeadImage = (ImageView) findViewById(R.id.imgHeadImage);
		tvShowName = (TextView) findViewById(R.id.tvShowName);
		tvVolunteerCode = (TextView) findViewById(R.id.tvVolunteerCode);
		tvUserSex = (TextView) findViewById(R.id.tvUserSex);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		imgTimeline = (ImageView) findViewById(R.id.imgTimeline);
		// The extras sent here are filled by bindFriendInfo, so they are null if the timeline is
		// opened before the first load finishes.
		findViewById(R.id.layoutTimeline).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(instance,
								TimelineListFriend.class);
						intent.putExtra("UserIDFriend", userIdFriend);
						intent.putExtra("Nickname", nickname);
						intent.putExtra("UserName", userName);
						intent.putExtra("LoginName", loginName);
						intent.putExtra("HeadImageFriend", headImageFriend);
						intent.putExtra("TimelineBGImageFriend",
								timelineBGImageFriend);
						intent.putExtra("IMUserIDFriend", imUserIdFriend);
						intent.putExtra("IMUserNameFriend", imUserNameFriend);
						startActivity(intent);
					}
				});
		layoutAddFriend = (RelativeLayout) findViewById(R.id.layoutAddFriend);
		layoutDeleteFriend = (RelativeLayout) findViewById(R.id.layoutDeleteFriend);

		findViewById(R.id.btnSendMsg).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Chat is only for volunteers (IsVolunteer 1); anyone else gets a dialog
						// whose confirm button opens UserVolunteerApply. An empty IM user name
						// means the target has no chat account, so only a toast is shown.
						if (nowUser.getIsVolunteer() == 1) {
							if (!imUserName.equals("")) {

								Intent intent = new Intent(instance,
										IMChat.class);
								// The conversation title is taken from tvShowName, so it matches
								// the name bindFriendInfo chose.
								intent.putExtra("ConvTitle",
										tvShowName.getText());
								intent.putExtra("TargetUserName", imUserName);
								intent.putExtra("TargetAppKey",
										nowUser.getIMVoluntimeAppKey());
								instance.startActivity(intent);
							} else {
								CommonUtil.showToast(instance,
										getString(R.string.user_no_im_tip));
							}

						} else {
							new AlertDialogCustom(
									instance,
									instance.getResources().getString(
											R.string.prompt),
									instance.getResources().getString(
											R.string.apply_to_volunteer),
									instance.getResources().getString(
											R.string.apply_now),
									instance.getResources().getString(
											R.string.later_cancel), true,
									new AlertDialogCustom.OnDialogButtonClickListener() {

										@Override
										public void onDialogButtonClick(
												boolean isInsure) {
											if (isInsure) {
												Intent intent2 = new Intent(
														instance,
														UserVolunteerApply.class);
												startActivity(intent2);
											}
										}
									}).show();
						}
					}
				});
		findViewById(R.id.btnAddFriend).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						if (nowUser.getIsVolunteer() == 1) {
							// State 3 blocks a new request with a tip. Any other state, including
							// the default 0 before a load completes, opens IMFriendAdd with the
							// state and fromName.
							if (applyState != 3) {
								if (!imUserName.equals("")) {
									Intent intent2 = new Intent(instance,
											IMFriendAdd.class);
									intent2.putExtra("UserIDFriend",
											userIdFriend);
									intent2.putExtra("IMUserIDFriend",
											imUserIdFriend);
									intent2.putExtra("IMUserName", imUserName);
									intent2.putExtra("IMAppKey",
											nowUser.getIMVoluntimeAppKey());
									intent2.putExtra("ApplyState", applyState);
									intent2.putExtra("FromName", fromName);
									startActivity(intent2);
								} else {
									CommonUtil
											.showToast(
													instance,
													getString(R.string.user_no_im_tip2));
								}

							} else {
								CommonUtil
										.showToast(
												instance,
												instance.getResources()
														.getString(
																R.string.friend_apply_state3_tip));
							}

						} else {
							new AlertDialogCustom(
									instance,
									instance.getResources().getString(
											R.string.prompt),
									instance.getResources().getString(
											R.string.apply_to_volunteer),
									instance.getResources().getString(
											R.string.apply_now),
									instance.getResources().getString(
											R.string.later_cancel), true,
									new AlertDialogCustom.OnDialogButtonClickListener() {

										@Override
										public void onDialogButtonClick(
												boolean isInsure) {
											if (isInsure) {
												Intent intent2 = new Intent(
														instance,
														UserVolunteerApply.class);
												startActivity(intent2);
											}
										}
									}).show();
						}
					}
				});

		findViewById(R.id.btnDeleteFriend).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						new AlertDialogCustom(
								instance,
								instance.getResources().getString(
										R.string.prompt),
								instance.getResources().getString(
										R.string.sure_delete_friend),
								instance.getResources().getString(
										R.string.sure),
								instance.getResources().getString(
										R.string.cancel), true,
								new AlertDialogCustom.OnDialogButtonClickListener() {

									@Override
									public void onDialogButtonClick(
											boolean isInsure) {
										if (isInsure) {
											// The thread is created on the main thread here, so
											// its handler delivers the reply on the main thread,
											// where it hides the loading dialog shown next.
											new Thread(
													new DeleteFriendSubmitThread())
													.start();
											CommonUtil
													.showLoadingDialog(
															instance,
															instance.getResources()
																	.getString(
																			R.string.wait_submit));
										}
									}
								}).show();
					}
				});
		findViewById(R.id.btnTipOff).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Reporting is also volunteer-only; it passes the signed-in user's ID and
						// the target's IM user name.
						if (nowUser.getIsVolunteer() == 1) {
							Intent intent = new Intent(instance, TipOff.class);
							intent.putExtra("UserID", nowUser.getUserID());
							intent.putExtra("TargetUserName", imUserName);
							startActivity(intent);
						} else {
							new AlertDialogCustom(
									instance,
									instance.getResources().getString(
											R.string.prompt),
									instance.getResources().getString(
											R.string.apply_to_volunteer),
									instance.getResources().getString(
											R.string.apply_now),
									instance.getResources().getString(
											R.string.later_cancel), true,
									new AlertDialogCustom.OnDialogButtonClickListener() {

										@Override
										public void onDialogButtonClick(
												boolean isInsure) {
											if (isInsure) {
												Intent intent2 = new Intent(
														instance,
														UserVolunteerApply.class);
												startActivity(intent2);
											}
										}
									}).show();
						}
					}
				});
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
	}

	private void loadUserInfo() {
		// Each call starts a new request and loading dialog. It runs on every resume, so returning
		// from any screen opened here reloads the profile.
		new Thread(new LoadUserInfoThread()).start();
		CommonUtil.showLoadingDialog(instance,
				instance.getResources().getString(R.string.wait_loading));
	}

	/**
	 * The handler is built in a field initializer, which runs on the thread that constructs this
	 * Runnable. loadUserInfo constructs it on the main thread, so handleMessage may touch views.
	 */
	private class LoadUserInfoThread implements Runnable {

		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String result = (String) msg.obj;

				// An empty reply means the request failed and gives a toast. A non-empty reply
				// that parses to null or an empty map leaves the views as they were, and the
				// dialog is hidden either way.
				if (!result.equals("")) {
					friendMap = FastJsonUtil.getJsonToMap(result);

					if (friendMap != null && friendMap.size() > 0) {
						bindFriendInfo();
					}
				} else {
					CommonUtil
							.showToast(
									instance,
									instance.getResources().getString(
											R.string.loaddataerror));

				}
				CommonUtil.hideLoadingDialog();

				// Returning false lets the Handler fall through to its own handleMessage, which
				// does nothing for a plain Handler.
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("userid", nowUser.getUserID());
			parms.put("useridfriend", userIdFriend);
			String result = HttpUtil.getJSONArrayByPost("GET_FRIEND_INFO",
					parms, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;

			handler.sendMessage(msg);
		}
	}

	/**
	 * Precondition: friendMap is non-empty. Besides filling the views, this stores the image names
	 * and names forwarded to the timeline and add-friend screens.
	 */
	private void bindFriendInfo() {
		imUserNameFriend = friendMap.get("IMUserName").toString();
		headImageFriend = friendMap.get("HeadImage").toString();
		timelineBGImageFriend = friendMap.get("TimelineBGImage").toString();

		// An empty HeadImage shows the nohead placeholder. Otherwise the file name is appended to
		// the user upload folder URL, and nohead is used as the fallback.
		if (!friendMap.get("HeadImage").toString().equals("")) {
			String headImgURL = "http://img.cdn.example/UploadFiles/User/"
					+ friendMap.get("HeadImage").toString();

			ImageManager.displayImage(imgHeadImage, headImgURL,
					R.mipmap.nohead);
		} else {
			imgHeadImage.setImageResource(R.mipmap.nohead);
		}
		// There is no else branch, so an empty TimelineTitleImage leaves imgTimeline showing
		// whatever it had.
		if (!friendMap.get("TimelineTitleImage").toString().equals("")) {
			String timelineImgURL = "http://img.cdn.example/UploadFiles/Timeline/"
					+ friendMap.get("TimelineTitleImage").toString();

			ImageManager.displayImage(imgTimeline, timelineImgURL,
					R.mipmap.no_img);
		}
		nickname = friendMap.get("Nickname").toString();
		userName = friendMap.get("UserName").toString();
		loginName = friendMap.get("LoginName").toString();

		// The name falls back in order: nickname, then userName passed through
		// CommonUtil.replaceLastWord, then the first seven characters of loginName plus "****".
		// For example, a login of 13812345678 shows as 1381234****. The last branch needs a
		// loginName of at least seven characters.
		String showName = "";
		if (!nickname.equals("")) {
			showName = nickname;
		} else if (!userName.equals("")) {
			showName = CommonUtil.replaceLastWord(userName);
		} else {
			showName = loginName.substring(0, 7) + "****";
		}
		tvShowName.setText(showName);
		fromName = showName;

		// IsVolunteer is compared as the string "1", so it does not matter whether the JSON held a
		// number or a string.
		if (friendMap.get("IsVolunteer").toString().equals("1")) {
			tvVolunteerCode.setText(getResources().getString(
					R.string.volunteer_code)
					+ ": " + friendMap.get("VolunteerCode").toString());
		} else {
			tvVolunteerCode.setText(getResources().getString(
					R.string.volunteer_no));
		}
		// A missing or unparsable UserSex leaves 0 and shows sex_none. 1 shows male and 2 shows
		// female.
		int userSex = 0;
		try {
			userSex = Integer.parseInt(friendMap.get("UserSex").toString());
		} catch (Exception e) {
		}
		if (userSex == 1) {
			tvUserSex.setText(getResources().getString(R.string.sex_male));
		} else if (userSex == 2) {
			tvUserSex.setText(getResources().getString(R.string.sex_female));
		} else {
			tvUserSex.setText(getResources().getString(R.string.sex_none));
		}

		// SimpleDateFormat.parse reads a leading yyyy-MM-dd and ignores any trailing text, so
		// "1990-05-01 08:00" also works. A parse failure or an empty value leaves tvAge unchanged.
		String birthdayDate = friendMap.get("BirthdayDate").toString();
		if (!birthdayDate.equals("")) {
			try {
				SimpleDateFormat formatterDate = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date birthDate = formatterDate.parse(birthdayDate);
				tvAge.setText(String.valueOf(CommonUtil.getAge(birthDate)));
			} catch (Exception ex) {

			}
		}
		String provinceName = friendMap.get("ProvinceName").toString();
		String cityName = friendMap.get("CityName").toString();
		// The region is shown only when both parts are non-empty; otherwise tvRegion keeps its
		// previous text.
		if (!provinceName.equals("") && !cityName.equals("")) {
			tvRegion.setText(provinceName + " - " + cityName);
		}

		// IsFriend 1 shows the delete row and hides the add row. Any other value, including a
		// missing or unparsable one (the exception is caught), shows the add row.
		int isFriend = 0;
		try {
			isFriend = Integer.parseInt(friendMap.get("IsFriend").toString());
		} catch (Exception e) {
		}
		if (isFriend == 1) {
			layoutAddFriend.setVisibility(View.GONE);
			layoutDeleteFriend.setVisibility(View.VISIBLE);
		} else {
			layoutAddFriend.setVisibility(View.VISIBLE);
			layoutDeleteFriend.setVisibility(View.GONE);
		}

		// applyState is reset before parsing, so a failed parse on reload cannot keep a state from
		// an earlier load.
		applyState = 0;
		try {
			applyState = Integer.parseInt(friendMap.get("IMApplyState")
					.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Created on the main thread in the dialog callback, so this handler also runs on the main
	 * thread.
	 */
	private class DeleteFriendSubmitThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String resultStr = (String) msg.obj;
				int resultInt = msg.arg1;
				// Error type -1 is treated as success. The local conversation with this user, if
				// any, is marked as not a friend and saved, and the screen closes. Other values
				// show the server's message, or the load-error text, in a prompt dialog.
				if (resultInt == -1) {
					IIMConversationDao ad = new IMConversationDao(instance);
					IMConversationModel cm = ad.getModelByUserID(userIdFriend);
					if (cm != null) {
						((IMConversationModel) cm).setIsFriend(0);
						ad.updateConversation(cm.toArrayLastID());
					}

					instance.finish();
				} else {
					CommonUtil.showPromptDialog(IMFriendInfo.instance,
							getResources().getString(R.string.prompt),
							resultStr);
				}
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("userid", nowUser.getUserID());
			parms.put("useridfriend", userIdFriend);
			String jsonStr = HttpUtil.getJSONArrayByPost(
					"USER_DELETE_FRIEND", parms, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			// On an empty response or an unparsable body, arg1 stays 0 and obj keeps the load-error
			// text, so the prompt branch runs.
			msg.obj = getResources().getString(R.string.loaddataerror);
			if (!jsonStr.equals("")) {
				ErrorMessageModel em = FastJsonUtil.getJsonBean(jsonStr,
						ErrorMessageModel.class);
				if (em != null) {
					msg.obj = em.getErrorInfo();
					msg.arg1 = em.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed after finishing, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true; // 拦截事件传递
		}
		return super.onKeyDown(keyCode, event);
	}
}
