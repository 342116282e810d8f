/*
 * Shows a finished volunteer job: job info, the company's rating and reply, subsidy and prize, and
 * the user's own rating of the job, then checks for a red packet tied to the work record. onCreate
 * reads everything from the launching intent in initControls, which fills the views and calls
 * loadReplyVolunteer to choose between showing the user's rating and offering a reply button. Each
 * onResume starts GetJobRedPacketThread, whose result sets the shared red-packet fields that the
 * red-packet click handler later reads; that click may start GetOneRedPacketThread. Returning from
 * the reply screen with RESULT_OK overwrites the rating fields and redraws them through
 * loadReplyVolunteer.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCommonwealJobConfirmDetail extends BaseActivity {
	/**
	 * Request code for the reply screen; onActivityResult handles only this code.
	 */
	public static final int TO_REPLY_VOLUNTEER = 1;
	/**
	 * Points at the live activity so listeners and threads can use it as a Context; onDestroy
	 * clears it only if it still refers to this object, so a newer instance that has replaced it
	 * is left alone.
	 */
	public static UserCommonwealJobConfirmDetail instance;
	/**
	 * Read-only star bars for the user's four ratings, filled by loadReplyVolunteer.
	 */
	private XLHRatingBar rbPraiseTrueVolunteerSmall, rbPraiseTimeVolunteerSmall, rbPraiseReasonableVolunteerSmall,
			rbPraiseVolunteerSmall;

	private LinearLayout layoutReplyNow, layoutPraiseVolunteer, layoutReplyTip, layoutOtherImagesVolunteer;
	private TextView tvReplyContentVolunteer;

	/**
	 * Job values from the launching intent, kept as fields because click handlers forward them to
	 * other screens.
	 */
	private String WorkID, JobID, JobName, TitleImage, BeginTimeJob, EndTimeJob;
	/**
	 * The user's own rating state, where IsReplyVolunteer "1" means a rating exists; set from the
	 * intent and overwritten by onActivityResult.
	 */
	private String IsReplyVolunteer, PraiseTrueVolunteer, PraiseTimeVolunteer, PraiseReasonableVolunteer,
			PraiseVolunteer, ReplyContentVolunteer, OtherImagesVolunteer;

	private RelativeLayout layoutVolunteerGet;
	private RelativeLayout layoutVolunteerRedPacket;

	/**
	 * Red-packet state filled by GetJobRedPacketThread's handler; IsGet selects what a tap on the
	 * red-packet row does.
	 */
	private String IsGet, RedPacketValue, RedPacketProviderLogoImage, RedPacketProviderShortName, RedPacketPhrase,
			RedPacketID, RedPacketValueID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_job_confirm_detail);
		instance = this;
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the red-packet screens, so IsGet and the
		// packet fields follow the server state after a packet is opened; the handler hides the
		// loading dialog once the response is handled.
		new Thread(new GetJobRedPacketThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled result leaves the current rating untouched; only the rating fields come back
		// from the reply screen, while OtherImagesVolunteer keeps its launching-intent value.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TO_REPLY_VOLUNTEER:
				// A null data intent or any failure while redrawing is swallowed, leaving the
				// screen as it was.
				try {
					IsReplyVolunteer = data.getStringExtra("IsReplyVolunteer");
					PraiseTrueVolunteer = data.getStringExtra("PraiseTrueVolunteer");
					PraiseTimeVolunteer = data.getStringExtra("PraiseTimeVolunteer");
					PraiseReasonableVolunteer = data.getStringExtra("PraiseReasonableVolunteer");
					PraiseVolunteer = data.getStringExtra("PraiseVolunteer");
					ReplyContentVolunteer = data.getStringExtra("ReplyContentVolunteer");
					loadReplyVolunteer();
				} catch (Exception ex) {
				}
				break;
			}
		}
	}

	private void initControls() {
		Intent intent = getIntent();
		WorkID = intent.getStringExtra("WorkID");
		JobID = intent.getStringExtra("JobID");
		JobName = intent.getStringExtra("JobName");
		TitleImage = intent.getStringExtra("TitleImage");
		String VolunteerValue = intent.getStringExtra("VolunteerValue");
		String VolunteerHour = intent.getStringExtra("VolunteerHour");
		BeginTimeJob = intent.getStringExtra("BeginTimeJob");
		EndTimeJob = intent.getStringExtra("EndTimeJob");
		String PraiseCompany = intent.getStringExtra("PraiseCompany");
		String ReplyContentCompany = intent.getStringExtra("ReplyContentCompany");
		IsReplyVolunteer = intent.getStringExtra("IsReplyVolunteer");
		PraiseTrueVolunteer = intent.getStringExtra("PraiseTrueVolunteer");
		PraiseTimeVolunteer = intent.getStringExtra("PraiseTimeVolunteer");
		PraiseReasonableVolunteer = intent.getStringExtra("PraiseReasonableVolunteer");
		PraiseVolunteer = intent.getStringExtra("PraiseVolunteer");
		ReplyContentVolunteer = intent.getStringExtra("ReplyContentVolunteer");
		OtherImagesVolunteer = intent.getStringExtra("OtherImagesVolunteer");
		// Int extras default to 0 when absent, which leads to the no-subsidy and no-prize branches
		// below.
		int IsSubsidyWork = intent.getIntExtra("IsSubsidyWork", 0);
		int SubsidyType = intent.getIntExtra("SubsidyType", 0);
		String SubsidyWork = intent.getStringExtra("SubsidyWork");
		String SubsidyWorkJob = intent.getStringExtra("SubsidyWorkJob");
		int IsPrize = intent.getIntExtra("IsPrize", 0);
		String PrizeID = intent.getStringExtra("PrizeID");
		String PrizeName = intent.getStringExtra("PrizeName");
		String PrizeRemarks = intent.getStringExtra("PrizeRemarks");

		TextView tvJobName = findViewById(R.id.tvJobName);
		TextView tvVolunteerValue = findViewById(R.id.tvVolunteerValue);
		TextView tvVolunteerHour = findViewById(R.id.tvVolunteerHour);
		ImageView imgTitleImage = findViewById(R.id.imgTitleImage);
		TextView tvBeginTimeJob = findViewById(R.id.tvBeginTimeJob);
		TextView tvEndTimeJob = findViewById(R.id.tvEndTimeJob);
		XLHRatingBar rbPraiseStarSmall = findViewById(R.id.rbPraiseStarSmall);
		// All star bars are disabled so they only display ratings.
		rbPraiseStarSmall.setEnabled(false);
		TextView tvReplyContentCompany = findViewById(R.id.tvReplyContentCompany);

		TextView tvSubsidyWorkMoney = findViewById(R.id.tvSubsidyWorkMoney);
		TextView tvSubsidyWorkMoneyGet = findViewById(R.id.tvSubsidyWorkMoneyGet);
		TextView tvPrizeName = findViewById(R.id.tvPrizeName);

		rbPraiseTrueVolunteerSmall = findViewById(R.id.rbPraiseTrueVolunteerSmall);
		rbPraiseTrueVolunteerSmall.setEnabled(false);
		rbPraiseTimeVolunteerSmall = findViewById(R.id.rbPraiseTimeVolunteerSmall);
		rbPraiseTimeVolunteerSmall.setEnabled(false);
		rbPraiseReasonableVolunteerSmall = findViewById(R.id.rbPraiseReasonableVolunteerSmall);
		rbPraiseReasonableVolunteerSmall.setEnabled(false);
		rbPraiseVolunteerSmall = findViewById(R.id.rbPraiseVolunteerSmall);
		rbPraiseVolunteerSmall.setEnabled(false);
		tvReplyContentVolunteer = findViewById(R.id.tvReplyContentVolunteer);
		layoutPraiseVolunteer = findViewById(R.id.layoutPraiseVolunteer);

		layoutReplyNow = findViewById(R.id.layoutReplyNow);
		// Opens the reply screen for a result; the new rating arrives in onActivityResult under
		// TO_REPLY_VOLUNTEER.
		layoutReplyNow.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, UserCommonwealJobReply.class);
				intent.putExtra("JobName", JobName);
				intent.putExtra("BeginTimeJob", BeginTimeJob);
				intent.putExtra("EndTimeJob", EndTimeJob);
				intent.putExtra("WorkID", WorkID);
				startActivityForResult(intent, TO_REPLY_VOLUNTEER);
			}
		});
		layoutReplyTip = findViewById(R.id.layoutReplyTip);

		layoutVolunteerGet = findViewById(R.id.layoutVolunteerGet);
		layoutVolunteerRedPacket = findViewById(R.id.layoutVolunteerRedPacket);
		layoutVolunteerRedPacket.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// IsGet comes from the last red-packet response: "1" first asks the server for a
				// packet, "2" shows the already opened result with its value, and "3" opens the
				// packet screen directly. Any other value makes the tap do nothing.
				if (IsGet.equals("1")) {
					new Thread(new GetOneRedPacketThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
				} else if (IsGet.equals("2")) {
					Intent intent = new Intent(instance, RedPacketOpenResult.class);
					intent.putExtra("RedPacketValue", RedPacketValue);
					intent.putExtra("RedPacketProviderShortName", RedPacketProviderShortName);
					intent.putExtra("RedPacketProviderLogoImage", RedPacketProviderLogoImage);
					intent.putExtra("RedPacketPhrase", RedPacketPhrase);
					startActivity(intent);
				} else if (IsGet.equals("3")) {
					Intent intent = new Intent(instance, RedPacketOpen.class);
					intent.putExtra("WorkID", WorkID);
					intent.putExtra("IsGet", "3");
					intent.putExtra("RedPacketID", RedPacketID);
					intent.putExtra("RedPacketProviderShortName", RedPacketProviderShortName);
					intent.putExtra("RedPacketProviderLogoImage", RedPacketProviderLogoImage);
					intent.putExtra("RedPacketPhrase", RedPacketPhrase);
					startActivity(intent);
				}
			}
		});

		View layout_JobInfo = findViewById(R.id.layoutJobInfo);
		layout_JobInfo.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CommonwealJobDetail.class);
				intent.putExtra("JobID", JobID);
				instance.startActivity(intent);
			}
		});

		View layout_Share = findViewById(R.id.layoutShare);
		layout_Share.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, UserCommonwealJobConfirmShare.class);
				intent.putExtra("WorkID", WorkID);
				intent.putExtra("JobName", JobName);
				intent.putExtra("TitleImage", TitleImage);
				instance.startActivity(intent);
			}
		});

		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		layoutOtherImagesVolunteer = findViewById(R.id.layoutOtherImagesVolunteer);

		tvJobName.setText(JobName);
		tvVolunteerValue.setText(VolunteerValue);
		tvVolunteerHour.setText(VolunteerHour);

		// A missing or empty name shows the placeholder; otherwise the name is appended to the
		// fixed upload path, with the placeholder passed as the fallback resource.
		if (TitleImage != null && !TitleImage.equals("")) {
			ImageManager.displayImage(imgTitleImage,
					"http://img.sample-host.example/UploadFiles/Commonweal/" + TitleImage, R.mipmap.no_img);
		} else {
			imgTitleImage.setImageResource(R.mipmap.no_img);
		}

		tvBeginTimeJob.setText(BeginTimeJob);
		tvEndTimeJob.setText(EndTimeJob);
		tvReplyContentCompany.setText(ReplyContentCompany);
		// Rating text such as "4.5" becomes 4.5; null or non-numeric text throws inside the try
		// and leaves 0, so the bar shows no stars.
		float PraiseCompanyNum = 0;
		try {
			PraiseCompanyNum = Float.parseFloat(PraiseCompany);
		} catch (Exception ex) {
		}
		rbPraiseStarSmall.setRating(PraiseCompanyNum);

		// Example: SubsidyWorkJob "20" with SubsidyType 2 shows "20", the yuan string, then " / "
		// and the hour string, while SubsidyWork is shown as the amount received. Other
		// SubsidyType values add no unit.
		if (IsSubsidyWork == 1) {
			String subsidyUnit = "";
			if (SubsidyType == 1) {
				subsidyUnit = " / " + getResources().getString(R.string.times);
			} else if (SubsidyType == 2) {
				subsidyUnit = " / " + getResources().getString(R.string.hour);
			}
			tvSubsidyWorkMoney.setText(SubsidyWorkJob + " " + getResources().getString(R.string.yuan) + subsidyUnit);
			tvSubsidyWorkMoneyGet.setText(SubsidyWork + " " + getResources().getString(R.string.yuan));
		} else {
			tvSubsidyWorkMoney.setText(getResources().getString(R.string.none));
			tvSubsidyWorkMoneyGet.setText("0 " + getResources().getString(R.string.yuan));
		}

		if (IsPrize == 1) {
			// An empty PrizeID shows the free-text remarks instead of a named prize.
			if (PrizeID.equals("")) {
				tvPrizeName.setText(PrizeRemarks);
			} else {
				tvPrizeName.setText(PrizeName);
			}
		} else {
			// Fixed literal shown when the job has no prize.
			tvPrizeName.setText("无奖品");
		}

		// Runs last so the rating bars and layouts looked up above are assigned before it uses
		// them.
		loadReplyVolunteer();
	}

	/**
	 * Shows either the user's ratings, reply text and images, when IsReplyVolunteer is "1", or the
	 * reply button otherwise. It is called at setup and again after a reply, so it rebuilds the
	 * image row rather than appending to it.
	 */
	private void loadReplyVolunteer() {
		if (IsReplyVolunteer.equals("1")) {
			float PraiseTrueVolunteerNum = 0;
			try {
				PraiseTrueVolunteerNum = Float.parseFloat(PraiseTrueVolunteer);
			} catch (Exception ex) {
			}
			rbPraiseTrueVolunteerSmall.setRating(PraiseTrueVolunteerNum);

			float PraiseTimeVolunteerNum = 0;
			try {
				PraiseTimeVolunteerNum = Float.parseFloat(PraiseTimeVolunteer);
			} catch (Exception ex) {
			}
			rbPraiseTimeVolunteerSmall.setRating(PraiseTimeVolunteerNum);

			float PraiseReasonableVolunteerNum = 0;
			try {
				PraiseReasonableVolunteerNum = Float.parseFloat(PraiseReasonableVolunteer);
			} catch (Exception ex) {
			}
			rbPraiseReasonableVolunteerSmall.setRating(PraiseReasonableVolunteerNum);

			float PraiseVolunteerNum = 0;
			try {
				PraiseVolunteerNum = Float.parseFloat(PraiseVolunteer);
			} catch (Exception ex) {
			}
			rbPraiseVolunteerSmall.setRating(PraiseVolunteerNum);

			tvReplyContentVolunteer.setText(ReplyContentVolunteer);

			if (!OtherImagesVolunteer.equals("")) {
				// Clears earlier thumbnails so a second call does not add duplicates.
				layoutOtherImagesVolunteer.removeAllViews();
				// Comma-separated file names; each one becomes one thumbnail and one entry of
				// imageUrls, so index j points to the same image in both.
				final String[] arrayPaths = OtherImagesVolunteer.split(",");
				final ArrayList<String> imageUrls = getImageUrls(arrayPaths);
				for (int j = 0; j < arrayPaths.length; j++) {
					// Each thumbnail is a square sized from the container's layout height, with a
					// left margin of a fifth of that height: a height of 120 gives 120 by 120
					// images with a 24 pixel margin.
					int width = layoutOtherImagesVolunteer.getLayoutParams().height;
					int height = layoutOtherImagesVolunteer.getLayoutParams().height;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					params.leftMargin = width / 5;
					ImageView imgView = new ImageView(instance);
					imgView.setLayoutParams(params);
					ImageManager.displayImage(imgView,
							"http://img.sample-host.example/UploadFiles/Commonweal/" + arrayPaths[j], R.mipmap.no_img);
					// The click reads the index back from this tag, so tag 2 opens PhotoView on
					// the third URL of the full list.
					imgView.setTag(j);

					imgView.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View arg0) {
							Intent intent = new Intent(instance, PhotoView.class);
							intent.putExtra("Image_Urls", imageUrls);
							intent.putExtra("Image_Index", Integer.parseInt(String.valueOf(arg0.getTag())));
							instance.startActivity(intent);
						}
					});
					layoutOtherImagesVolunteer.addView(imgView);
				}
			}

			// A reply exists, so the reply button hides and the rating and tip show; the else
			// branch does the reverse.
			layoutPraiseVolunteer.setVisibility(View.VISIBLE);
			layoutReplyNow.setVisibility(View.GONE);
			layoutReplyTip.setVisibility(View.VISIBLE);
		} else {
			layoutPraiseVolunteer.setVisibility(View.GONE);
			layoutReplyNow.setVisibility(View.VISIBLE);
			layoutReplyTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefixes each file name with the fixed upload base, keeping input order; an empty array
	 * gives an empty list.
	 */
	public ArrayList<String> getImageUrls(String[] arrayPaths) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < arrayPaths.length; i++) {
			list.add("http://img.sample-host.example/UploadFiles/Commonweal/" + arrayPaths[i]);
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the static instance directly; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches red-packet data for WorkID on a worker thread and passes the JSON text to the main
	 * thread through handler.
	 */
	private class GetJobRedPacketThread implements Runnable {
		/**
		 * The Handler is built when the Runnable is constructed in onResume on the main thread, so
		 * handleMessage runs there and may touch views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String resultJson = (String) msg.obj;
				// An empty response skips all updates but still hides the dialog. Each listed key
				// is expected in the map, since toString is called on every value.
				if (!resultJson.equals("")) {
					Map<String, Object> map = FastJsonUtil.getJsonToMap(resultJson);
					if (map != null) {
						String IsRedPacket = map.get("IsRedPacket").toString();
						IsGet = map.get("IsGet").toString();
						RedPacketID = map.get("RedPacketID").toString();
						RedPacketValueID = map.get("RedPacketValueID").toString();
						RedPacketValue = map.get("RedPacketValue").toString();
						RedPacketProviderShortName = map.get("RedPacketProviderShortName").toString();
						RedPacketProviderLogoImage = map.get("RedPacketProviderLogoImage").toString();
						RedPacketPhrase = map.get("RedPacketPhrase").toString();

						// Only IsRedPacket "1" changes visibility; nothing here hides the rows, so
						// other values keep the current visibility.
						if (IsRedPacket.equals("1")) {
							layoutVolunteerRedPacket.setVisibility(View.VISIBLE);
							layoutVolunteerGet.setVisibility(View.VISIBLE);
						}
					}
				}
				CommonUtil.hideLoadingDialog();
				// Returning false also lets the Handler's own handleMessage run, which does
				// nothing by default.
				return false;
			}
		});

		public void run() {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("workid", WorkID);
			// The action name, parameters and authentication type go to HttpUtil, which returns
			// the response text; the handler treats an empty string as no data.
			String resultJson = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB_CONFIRM_REDPACKET",
					param, EnumUtil.AuthenticationType.普通认证);
			// Message.obtain reuses a pooled message, and obj carries the raw JSON across threads.
			Message msg = Message.obtain();
			msg.obj = resultJson;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Asks the server to hand out red packet RedPacketID for this work record, then opens the
	 * packet screen.
	 */
	private class GetOneRedPacketThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String resultJson = (String) msg.obj;
				if (!resultJson.equals("")) {
					Map<String, Object> map = FastJsonUtil.getJsonToMap(resultJson);
					if (map != null) {
						// A missing ValueID is stored as an empty string. A non-empty ValueID
						// opens the packet screen with IsGet "1"; an empty one opens it with "3",
						// the same value the row tap sends for state "3".
						RedPacketValueID = map.get("ValueID") == null ? "" : map.get("ValueID").toString();
						if (!RedPacketValueID.equals("")) {
							Intent intent = new Intent(UserCommonwealJobConfirmDetail.this, RedPacketOpen.class);
							intent.putExtra("WorkID", WorkID);
							intent.putExtra("IsGet", "1");
							intent.putExtra("RedPacketID", RedPacketID);
							intent.putExtra("RedPacketProviderShortName", RedPacketProviderShortName);
							intent.putExtra("RedPacketProviderLogoImage", RedPacketProviderLogoImage);
							intent.putExtra("RedPacketPhrase", RedPacketPhrase);
							startActivity(intent);
						} else {
							Intent intent = new Intent(UserCommonwealJobConfirmDetail.this, RedPacketOpen.class);
							intent.putExtra("WorkID", WorkID);
							intent.putExtra("IsGet", "3");
							intent.putExtra("RedPacketID", RedPacketID);
							intent.putExtra("RedPacketProviderShortName", RedPacketProviderShortName);
							intent.putExtra("RedPacketProviderLogoImage", RedPacketProviderLogoImage);
							intent.putExtra("RedPacketPhrase", RedPacketPhrase);
							startActivity(intent);
						}
					}
				} else {
					// Unlike the first request, an empty response here shows a load-error toast.
					CommonUtil.showToast(UserCommonwealJobConfirmDetail.this, getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		public void run() {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("redpacketid", RedPacketID);
			param.put("workid", WorkID);
			String resultJson = HttpUtil.getJSONArrayByPost("GET_ONE_REDPACKET", param,
					EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = resultJson;
			handler.sendMessage(msg);
		}
	}
}
