/*
 * Lets the user enter how many volunteer-value points to spend on a goods deal and returns that
 * figure to the calling activity. onCreate reads the MIN_VALUE and MAX_VALUE extras, shows them,
 * and starts LoadUserVolunteerValueLastThread; its GET_USER_VOLUNTEER_VALUE_LAST reply reaches
 * handler, which stores and displays the balance. btnSureClick accepts an entry only if it is
 * positive, within the balance and inside the min–max range, then puts it under
 * KEY_USE_VOLUNTEER_VALUE, while cancel puts an empty string. watcherVolunteerValue limits entries
 * to three decimals and a well-formed leading zero.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 设置商品交易的公益值支付金额
 * 
 */
public class GoodsOrderConfirmUseVolunteerValue extends Activity {
	/**
	 * Extra key for the returned figure; it holds the typed text on confirm and an empty string on
	 * cancel.
	 */
	public static String KEY_USE_VOLUNTEER_VALUE = "use_volunteer_value";
	public static GoodsOrderConfirmUseVolunteerValue instance;
	private Intent lastIntent;
	private TextView tvUserVolunteerValueLast;
	private EditText etUseVolunteerValue;
	private UserInfoModel nowUser;
	/**
	 * Balance from the server; it is 0 until handler parses a reply, so any positive entry
	 * confirmed before then is rejected as not enough.
	 */
	private double fUserVolunteerValueLast;
	private double fMaxValue;
	private double fMinValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_order_confirm_use_volunteer_value);
		instance = this;
		initControls();
		new Thread(new LoadUserVolunteerValueLastThread()).start();
		tvUserVolunteerValueLast.setText(instance.getResources().getString(
				R.string.loading));
	}

	private void initControls() {
		lastIntent = getIntent();
		fMinValue = lastIntent.getDoubleExtra("MIN_VALUE", 0);
		fMaxValue = lastIntent.getDoubleExtra("MAX_VALUE", 0);
		// A missing or zero minimum falls back to 0.001, so the lower bound is never 0.
		if (fMinValue == 0) {
			fMinValue = 0.001f;
		}
		// Rounding to three places also clears the float fallback: 0.001f widens to about
		// 0.0010000000475, which rounds back to 0.001.
		fMinValue = new BigDecimal(fMinValue).setScale(3,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		// A missing MAX_VALUE gives 0, and then every positive entry fails the upper-bound check.
		fMaxValue = new BigDecimal(fMaxValue).setScale(3,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		fUserVolunteerValueLast = 0;
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(instance);
		nowUser = spUtil.getLoginUser();

		tvUserVolunteerValueLast = (TextView) findViewById(R.id.tvUserVolunteerValueLast);
		TextView tvUseMinMaxVolunteerValue = (TextView) findViewById(R.id.tvUseMinMaxVolunteerValue);
		etUseVolunteerValue = (EditText) findViewById(R.id.etUseVolunteerValue);
		etUseVolunteerValue.addTextChangedListener(watcherVolunteerValue);
		// The hint text has two placeholders, "$$$1" for the rounded minimum and "$$$2" for the
		// rounded maximum.
		tvUseMinMaxVolunteerValue.setText(getResources()
				.getString(R.string.input_use_min_max_volunteer_value)
				.replace("$$$1", String.valueOf(fMinValue))
				.replace("$$$2", String.valueOf(fMaxValue)));

		findViewById(R.id.btnSure).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						btnSureClick();
					}
				});
		findViewById(R.id.btnCancel).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						if (lastIntent != null) {
							// Cancel returns RESULT_OK with an empty figure rather than a
							// cancelled result.
							lastIntent.putExtra(KEY_USE_VOLUNTEER_VALUE, "");
							setResult(Activity.RESULT_OK, lastIntent);
						}
						instance.finish();
					}
				});
	}

	protected void btnSureClick() {
		String sUseVolunteerValue = etUseVolunteerValue.getText().toString()
				.trim();
		if (sUseVolunteerValue == null || "".equals(sUseVolunteerValue)) {
			CommonUtil.showToast(instance, instance.getResources().getString(
					R.string.volunteer_value_can_not_null));
			return;
		}
		// Unparsable text stays 0 and gets the same message as a typed zero.
		double fUseValue = 0;
		try {
			fUseValue = Double.parseDouble(sUseVolunteerValue);
		} catch (Exception ignored) {
		}
		if (fUseValue == 0) {
			CommonUtil.showToast(instance, instance.getResources().getString(
					R.string.volunteer_value_must_greater_than_0));
			return;
		}
		// Checks run balance, then minimum, then maximum: with balance 10, min 1 and max 5, an
		// entry of 0.5 shows the minimum message and 6 shows the maximum message.
		if (fUseValue > fUserVolunteerValueLast) {
			CommonUtil.showToast(instance, instance.getResources().getString(
					R.string.volunteer_value_is_not_enough));
			return;
		}
		// The rounded minimum is appended to the message text.
		if (fUseValue < fMinValue) {
			CommonUtil
					.showToast(
							instance,
							instance.getResources()
									.getString(
											R.string.volunteer_value_can_not_less_maxvalue)
									+ fMinValue);
			return;
		}
		if (fUseValue > fMaxValue) {
			CommonUtil
					.showToast(
							instance,
							instance.getResources()
									.getString(
											R.string.volunteer_value_can_not_more_maxvalue)
									+ fMaxValue);
			return;
		}
		if (lastIntent != null) {
			// The trimmed text goes back as typed, not the parsed double.
			lastIntent.putExtra(KEY_USE_VOLUNTEER_VALUE, sUseVolunteerValue);
			setResult(Activity.RESULT_OK, lastIntent);
		}
		instance.finish();
	}

	/**
	 * Corrections made with setText run this watcher again on the new text, and the cursor is
	 * moved to the end of it.
	 */
	private TextWatcher watcherVolunteerValue = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Cuts to three digits after the point: "2.3456" has 6 - 1 - 1 = 4 decimals, so it
			// becomes "2.345".
			if (s.toString().contains(".")
					&& s.length() - 1 - s.toString().indexOf(".") > 3) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 4);
				etUseVolunteerValue.setText(s);
				etUseVolunteerValue.setSelection(s.length());
			}
			// A lone "." is turned into "0." with the cursor after the point.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				etUseVolunteerValue.setText(s);
				etUseVolunteerValue.setSelection(2);
			}

			// "0" followed by anything but a point, e.g. "07", is reset to "0".
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					etUseVolunteerValue.setText(s.subSequence(0, 1));
					etUseVolunteerValue.setSelection(1);
					return;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private class LoadUserVolunteerValueLastThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", nowUser.getUserID());
			String result = HttpUtil.getJSONArrayByPost(
					"GET_USER_VOLUNTEER_VALUE_LAST", params,
					EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread, where it was created with the activity, so the loader thread's
	 * result can update the balance view.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			// An empty reply shows the failure text; a missing or unparsable VolunteerValueLast
			// keeps the earlier balance.
			if (!result.equals("")) {
				Map<String, Object> item = FastJsonUtil.getJsonToMap(result);
				try {
					fUserVolunteerValueLast = Double.parseDouble(item.get(
							"VolunteerValueLast").toString());
				} catch (Exception ignored) {
				}
				// The balance is rounded to three decimals, matching the three digits entries may
				// carry.
				BigDecimal bdLast = new BigDecimal(fUserVolunteerValueLast);
				fUserVolunteerValueLast = bdLast.setScale(3,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				tvUserVolunteerValueLast.setText(String
						.valueOf(fUserVolunteerValueLast));
			} else {
				tvUserVolunteerValueLast.setText(instance
						.getResources()
						.getString(R.string.get_volunteer_value_last_failed));
			}
			return false;
		}
	});

	/**
	 * Back finishes without calling setResult, unlike the cancel button.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};

}
