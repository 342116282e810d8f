/*
 * Lets the user enter how much wallet money to spend on a goods order and hands that amount back
 * to the calling activity. onCreate wires the views and starts LoadUserMoneyLastThread, which
 * posts the GET_USERINFO reply to handler; handler then stores and shows the balance in
 * fUserMoneyLast. btnSureClick checks the typed amount against that balance and against the
 * MAX_VALUE extra, then returns it under KEY_USE_MONEY, while cancel returns an empty string
 * instead. watcherMoney keeps the entry to a well-formed amount with at most two decimals.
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
 * 设置商品订单的钱包支付金额
 * 
 */
public class GoodsOrderConfirmUseMoney extends Activity {
	/**
	 * Extra key under which the chosen amount, or an empty string on cancel, is put into the
	 * returned intent.
	 */
	public static String KEY_USE_MONEY = "use_money";
	public static GoodsOrderConfirmUseMoney instance;
	private Intent lastIntent;
	private TextView tvUserMoneyLast;
	private EditText etUseMoney;
	private UserInfoModel nowUser;
	/**
	 * Wallet balance from the server, rounded to two decimals; it stays 0 until handler parses a
	 * reply, so any positive entry made before then fails the balance check.
	 */
	private double fUserMoneyLast;
	private double fMaxValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_order_confirm_use_money);
		instance = this;
		initControls();
		new Thread(new LoadUserMoneyLastThread()).start();
		tvUserMoneyLast
				.setText(instance.getResources().getString(R.string.loading));
	}

	private void initControls() {
		lastIntent = getIntent();
		// The order's upper limit comes from the caller; a missing extra yields 0, and then every
		// positive entry is rejected by the limit check.
		fMaxValue = lastIntent.getDoubleExtra("MAX_VALUE", 0);
		// Rounded half-up to two places so the hint and the comparison use the same figure, e.g.
		// 12.3456 becomes 12.35.
		fMaxValue = new BigDecimal(fMaxValue).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		fUserMoneyLast = 0;
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(instance);
		nowUser = spUtil.getLoginUser();

		tvUserMoneyLast = (TextView) findViewById(R.id.tvUserMoneyLast);
		TextView tvUseMaxMoney = (TextView) findViewById(R.id.tvUseMaxMoney);
		etUseMoney = (EditText) findViewById(R.id.etUseMoney);
		etUseMoney.addTextChangedListener(watcherMoney);
		// The resource text carries a "$$$1" placeholder that is replaced with the rounded limit.
		tvUseMaxMoney.setText(getResources()
				.getString(R.string.input_use_max_money)
				.replace("$$$1", String.valueOf(fMaxValue)));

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
							// Cancel still reports RESULT_OK, with an empty amount, so the caller
							// gets the intent back rather than a cancelled result.
							lastIntent.putExtra(KEY_USE_MONEY, "");
							setResult(Activity.RESULT_OK, lastIntent);
						}
						instance.finish();
					}
				});
	}

	protected void btnSureClick() {
		String sUseMoneyValue = etUseMoney.getText().toString().trim();
		if (sUseMoneyValue == null || "".equals(sUseMoneyValue)) {
			CommonUtil
					.showToast(
							instance,
							instance.getResources().getString(
									R.string.money_can_not_null));
			return;
		}
		// Text that fails to parse leaves 0 here and is reported with the same message as a typed
		// zero.
		double fUseValue = 0;
		try {
			fUseValue = Double.parseDouble(sUseMoneyValue);
		} catch (Exception ignored) {
		}
		if (fUseValue == 0) {
			CommonUtil
					.showToast(
							instance,
							instance.getResources().getString(
									R.string.money_must_greater_than_0));
			return;
		}
		// Checks run balance first, then limit, so with balance 3, limit 2 and entry 5 only the
		// not-enough message appears.
		if (fUseValue > fUserMoneyLast) {
			CommonUtil
					.showToast(
							instance,
							instance.getResources().getString(
									R.string.money_is_not_enough));
			return;
		}
		if (fUseValue > fMaxValue) {
			CommonUtil
					.showToast(
							instance,
							instance.getResources().getString(
									R.string.money_can_not_more_maxvalue)
									+ fMaxValue);
			return;
		}
		if (lastIntent != null) {
			// The trimmed text is returned as typed, not the parsed double, so "1.50" stays
			// "1.50".
			lastIntent.putExtra(KEY_USE_MONEY, sUseMoneyValue);
			setResult(Activity.RESULT_OK, lastIntent);
		}
		instance.finish();
	}

	/**
	 * Each correction below calls setText, which runs this watcher again on the corrected text.
	 */
	private TextWatcher watcherMoney = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Cuts the text to two digits after the point: "1.234" has 5 - 1 - 1 = 3 decimals,
			// more than 2, so it becomes "1.23".
			if (s.toString().contains(".")
					&& s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				etUseMoney.setText(s);
				etUseMoney.setSelection(s.length());
			}
			// A lone "." becomes "0." with the cursor placed after the point.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				etUseMoney.setText(s);
				etUseMoney.setSelection(2);
			}

			// A leading 0 may only be followed by a point, so "05" collapses back to "0".
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					etUseMoney.setText(s.subSequence(0, 1));
					etUseMoney.setSelection(1);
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

	private class LoadUserMoneyLastThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", nowUser.getUserID());
			String result = HttpUtil.getJSONArrayByPost("GET_USERINFO",
					params, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created along with the activity on the main thread, so results posted from the loader thread
	 * are applied on the UI thread, where the views may be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			// An empty reply shows the failure text; a reply without a parsable MoneyLast leaves
			// the balance at its previous value and shows that.
			if (!result.equals("")) {
				Map<String, Object> item = FastJsonUtil.getJsonToMap(result);
				try {
					fUserMoneyLast = Double.parseDouble(item
							.get("MoneyLast").toString());
				} catch (Exception ignored) {
				}
				BigDecimal bdLast = new BigDecimal(fUserMoneyLast);
				fUserMoneyLast = bdLast.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				tvUserMoneyLast.setText(String.valueOf(fUserMoneyLast));
			} else {
				tvUserMoneyLast.setText(instance.getResources().getString(
						R.string.get_money_last_failed));
			}
			return false;
		}
	});

	/**
	 * Back closes the screen without calling setResult, unlike the cancel button.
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
