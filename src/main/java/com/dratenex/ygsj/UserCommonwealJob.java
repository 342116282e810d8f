/*
 * Lists the logged-in user's commonweal jobs and opens the detail page for the one that is tapped.
 * The list is fetched in onResume rather than onCreate, so it is reloaded each time the page
 * returns to the front. Each load shows a loading dialog and runs a background POST that hands its
 * JSON string to the UI-thread handler. The handler rebuilds the adapter and hides the dialog. A
 * tapped row copies its values from its own TextViews into intent extras and hides that row's
 * new-confirmation badge.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserCommonwealJobAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//个人信息-公益工作
public class UserCommonwealJob extends BaseActivity {

	public static UserCommonwealJob instance = null;

	private ListView lvCommonwealJob;

	private UserInfoModel nowUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_job);
		instance = UserCommonwealJob.this;
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also covers the first display after onCreate; nowUser is already set in initControls by
		// then, so the worker thread can read the user ID.
		loadCommonwealJob();
	}

	// 初始化
	private void initControls()
	{
		lvCommonwealJob = (ListView) findViewById(R.id.lvCommonwealJob);
		lvCommonwealJob
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3)
					{
						if (CommonUtil.isNotFastClick())
						{
							// These defaults are what the detail page receives whenever the
							// matching text does not parse as an int.
							int IsSignUpConfirm = 0;
							int IsNeedSubmit = 0;
							int IsUploadImage = 0;
							int IsSubsidyWork = 0;
							int SubsidyType = 0;
							String SubsidyWork = "";
							String SubsidyRemarks = "";

							TextView tvJobUserID = (TextView) arg1
									.findViewById(R.id.tvJobUserID);
							TextView tvJobID = (TextView) arg1
									.findViewById(R.id.tvJobID);
							TextView tvJobName = (TextView) arg1
									.findViewById(R.id.tvJobName);
							TextView tvTitleImage = (TextView) arg1
									.findViewById(R.id.tvTitleImage);
							TextView tvVolunteerValue = (TextView) arg1
									.findViewById(R.id.tvVolunteerValue);
							TextView tvState = (TextView) arg1
									.findViewById(R.id.tvState);

							RelativeLayout layoutNewJobConfirmCount = (RelativeLayout) arg1
									.findViewById(R.id.layoutNewJobConfirmCount);

							TextView tvIsSignUpConfirm = (TextView) arg1
									.findViewById(R.id.tvIsSignUpConfirm);
							TextView tvIsNeedSubmit = (TextView) arg1
									.findViewById(R.id.tvIsNeedSubmit);
							TextView tvIsUploadImage = (TextView) arg1
									.findViewById(R.id.tvIsUploadImage);
							TextView tvIsSubsidyWork = (TextView) arg1
									.findViewById(R.id.tvIsSubsidyWork);
							TextView tvSubsidyType = (TextView) arg1
									.findViewById(R.id.tvSubsidyType);
							TextView tvSubsidyWork = (TextView) arg1
									.findViewById(R.id.tvSubsidyWork);
							TextView tvSubsidyRemarks = (TextView) arg1
									.findViewById(R.id.tvSubsidyRemarks);

							// Each flag is parsed in its own try block, so one bad field leaves
							// the others intact. For example, "1" for subsidy work and "" for
							// subsidy type give IsSubsidyWork 1 and SubsidyType 0.
							try
							{
								IsSubsidyWork = Integer.parseInt(tvIsSubsidyWork
										.getText().toString());
							} catch (Exception ex)
							{
							}
							try
							{
								SubsidyType = Integer.parseInt(tvSubsidyType
										.getText().toString());
							} catch (Exception ex)
							{
							}
							// The free-text fields are passed on as Strings without parsing, so an
							// empty view gives an empty extra.
							SubsidyWork = tvSubsidyWork.getText().toString();
							SubsidyRemarks = tvSubsidyRemarks.getText()
									.toString();

							try
							{
								IsSignUpConfirm = Integer.parseInt(tvIsSignUpConfirm
										.getText().toString());
							} catch (Exception ex)
							{
							}
							try
							{
								IsNeedSubmit = Integer.parseInt(tvIsNeedSubmit
										.getText().toString());
							} catch (Exception ex)
							{
							}
							try
							{
								IsUploadImage = Integer.parseInt(tvIsUploadImage
										.getText().toString());
							} catch (Exception ex)
							{
							}

							Intent intent = new Intent(instance,
									UserCommonwealJobDetail.class);
							// getText() returns a CharSequence, so these six extras go through the
							// CharSequence overload, while the flags below go in as ints.
							intent.putExtra("JobUserID", tvJobUserID.getText());
							intent.putExtra("JobID", tvJobID.getText());
							intent.putExtra("JobName", tvJobName.getText());
							intent.putExtra("TitleImage", tvTitleImage.getText());
							intent.putExtra("VolunteerValue",
									tvVolunteerValue.getText());
							intent.putExtra("State", tvState.getText());
							intent.putExtra("IsSignUpConfirm", IsSignUpConfirm);
							intent.putExtra("IsNeedSubmit", IsNeedSubmit);
							intent.putExtra("IsUploadImage", IsUploadImage);
							intent.putExtra("IsSubsidyWork", IsSubsidyWork);
							intent.putExtra("SubsidyType", SubsidyType);
							intent.putExtra("SubsidyWork", SubsidyWork);
							intent.putExtra("SubsidyRemarks", SubsidyRemarks);
							instance.startActivity(intent);

							// The badge is hidden on the tapped row at once; the next onResume
							// reload rebuilds every row from the server data.
							layoutNewJobConfirmCount.setVisibility(View.GONE);
						}
					}
				});

		// 返回
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});

		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
	}

	// 加载公益工作列表
	public void loadCommonwealJob() {
		// Because onResume calls this each time, every return to the page opens a dialog that the
		// handler must close.
		CommonUtil.showLoadingDialog(instance,
				getResources().getString(R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			// nowUser is read here on the worker thread; it is assigned in initControls during
			// onCreate, which always runs before onResume.
			params.put("userid", nowUser.getUserID());

			String json = HttpUtil.getJSONArrayByPost(
					"GET_USER_COMMONWEAL_JOB_LIST", params,
					EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the UI thread, where the adapter can be replaced. An empty string means the request
	 * failed and shows the load-error toast instead.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String json = (String) msg.obj;

			if (!json.equals("")) {
				List<Map<String, Object>> userJobs = FastJsonUtil
						.getJsonToListMap(json);
				UserCommonwealJobAdapter adapter = new UserCommonwealJobAdapter(
						UserCommonwealJob.instance, userJobs);
				lvCommonwealJob.setAdapter(adapter);
			} else {
				CommonUtil.showToast(instance, getResources()
						.getString(R.string.loaddataerror));
			}

			// Reached on both branches, so the dialog from loadCommonwealJob is always dismissed
			// once a message arrives.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
}
