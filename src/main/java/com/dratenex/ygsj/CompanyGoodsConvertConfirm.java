/*
 * Runs the confirm screen for exchanging a goods item for volunteer value. It reads the goods from
 * the launching intent, loads the user's order totals and default address on a worker thread, and
 * lets the user pick a quantity and an address. Confirming checks the limits and the balance, then
 * routes through a screen that sets or checks the pay password. A returned password is verified on
 * a worker thread and, if accepted, the order is submitted on another. Each worker thread stores
 * its results in fields and posts one message to a single handler, which updates the views on the
 * main thread and starts the next step.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.model.ErrorMessage;
import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.ImageManager;
import com.dratenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompanyGoodsConvertConfirm extends Activity {

	// request codes for startActivityForResult
	public static final int TO_SELECT_ADDRESS = 1;
	public static final int TO_EDIT_ADDRESS = 2;
	public static final int TO_SET_PAY_PASSWORD = 3;
	public static final int TO_CHECK_PAY_PASSWORD = 4;

	/**
	 * Set in onCreate and used as the Context by listeners, the handler and dialogs; it points at
	 * the most recently created instance.
	 */
	public static CompanyGoodsConvertConfirm instance = null;

	/**
	 * Logged-in user, read from shared preferences in initInfo and again on each onResume; every
	 * worker thread sends its user ID.
	 */
	private UserInfo nowUser;

	private TextView tvGoodsName;
	private LinearLayout layoutTitleImage;
	private TextView tvUserName;
	private TextView tvMobilePhone;
	private TextView tvAddress;
	private TextView tvGoodsNumber;
	private TextView tvVolunteerValueConvertCount;
	private EditText etOrderContent;
	private LinearLayout btnGoodsNumberReduce;
	private LinearLayout btnGoodsNumberAdd;
	private LinearLayout layoutUserAddress;
	private Button btnBack;
	private Button btnConvertSure;

	/**
	 * Screen width in pixels; the title image is sized as a square with sides of winWidth - 10.
	 */
	private int winWidth;

	/**
	 * Raw intent extras; the numeric ones are parsed into iVolunteerValueConvert and
	 * iConvertMaxNumber in initInfo.
	 */
	private String GoodsID;
	private String GoodsName;
	private String TitleImage;
	private String VolunteerValueConvert;
	private String ConvertMaxNumber;

	/**
	 * Delivery address, filled by bindAddress from the server default or by onActivityResult from
	 * the address screens, and sent as is by SubmitOrderThread.
	 */
	private String userName;
	private String mobilePhone;
	private Integer selectedProvincesID;
	private String selectedProvincesName;
	private Integer selectedCityID;
	private String selectedCityName;
	private String postCode;
	private String address;
	/**
	 * iVolunteerValueLast is the user's remaining value, iVolunteerValueConvert the cost per item,
	 * iConvertMaxNumber the cap for this goods item and iConvertUseNumber how many the user has
	 * already exchanged; all start at 0, and a failed parse leaves them at 0.
	 */
	private int iVolunteerValueLast;
	private int iVolunteerValueConvert;
	private int iConvertMaxNumber;
	private int iConvertUseNumber;
	private String orderContent;
	private Integer goodsNumber;

	/**
	 * Raw replies written by LoadInfoFromServerThread and read only after its LOAD_INIT_INFO
	 * message arrives.
	 */
	private String addressJsonString;
	private String orderJsonString;

	/**
	 * hasPayPassword becomes true only from the server flag or from a set-password result of
	 * "TRUE"; payPassword holds the value returned by the check screen.
	 */
	private boolean hasPayPassword;
	private String payPassword;

	/**
	 * Message codes; each worker thread sends exactly one message, tagged with one of these.
	 */
	private final int LOAD_INIT_INFO = 1;
	private final int CHECK_PAY_PASSWORD = 2;
	private final int SUBMIT_ORDER_INFO = 3;

	/**
	 * The handler is built while the activity is constructed on the main thread, so this callback
	 * runs on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == LOAD_INIT_INFO) {
				// Values from the order reply replace the zeros set in initInfo only when they
				// parse; HasPayPassword must be exactly "TRUE".
				if (!orderJsonString.equals("")) {
					Map<String, Object> orderMap = FastJsonUtil.getJsonToMap(orderJsonString);
					if (orderMap != null && orderMap.size() > 0) {
						try {
							iConvertUseNumber = Integer.parseInt(orderMap.get("ConvertUseNumber").toString());
						} catch (Exception e) {
						}
						try {
							iVolunteerValueLast = Integer.parseInt(orderMap.get("VolunteerValueLast").toString());
						} catch (Exception e) {
						}
						if (orderMap.get("HasPayPassword") != null && orderMap.get("HasPayPassword").toString().equals("TRUE")) {
							hasPayPassword = true;
						}
					}
				}
				// Address binding runs even when the order reply is empty, so the address row
				// still gets a click target.
				bindAddress();
				CommonUtil.hideLoadingDialog();
			} else if (msg.what == CHECK_PAY_PASSWORD) {
				// arg1 is -1 only when the server's ErrorMessage says so, and stays 0 if the reply
				// was empty or failed to parse. arg2 is 1 only when an ErrorMessage was parsed, so
				// a parsed rejection shows the wrong-password text and every other failure shows
				// the generic one.
				int errorType = msg.arg1;
				if (errorType == -1) {
					// The loading dialog stays up through submission; the SUBMIT_ORDER_INFO branch
					// hides it.
					new Thread(new SubmitOrderThread()).start();
				} else {
					CommonUtil.showToast(instance, getResources().getString(msg.arg2 == 1 ? R.string.pay_password_wrong : R.string.convert_failed));
					CommonUtil.hideLoadingDialog();
				}
			} else if (msg.what == SUBMIT_ORDER_INFO) {
				// obj holds the server's error text, or the load-error string when no ErrorMessage
				// was parsed; arg1 then stays 0, so that case ends in the failure dialog.
				String errorinfo = (String) msg.obj;
				int errorType = msg.arg1;
				if (errorType == -1) {
					Intent intent = new Intent(instance, CompanyGoodsConvertSuccess.class);
					startActivity(intent);
					// Finishing here means back navigation from the success screen does not return
					// to this confirm screen.
					finish();
				} else {
					showAlertDialog(getResources().getString(R.string.convert_failed), errorinfo, R.drawable.icon_error);
				}
				CommonUtil.hideLoadingDialog();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods_convert_confirm);
		// instance must be set before initInfo, which uses it as the Context.
		instance = this;
		initControls();
		initInfo();
	}

	private void initControls() {
		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		layoutTitleImage = (LinearLayout) findViewById(R.id.layoutTitleImage);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvGoodsNumber = (TextView) findViewById(R.id.tvGoodsNumber);
		tvVolunteerValueConvertCount = (TextView) findViewById(R.id.tvVolunteerValueConvertCount);
		etOrderContent = (EditText) findViewById(R.id.etOrderContent);

		layoutUserAddress = (LinearLayout) findViewById(R.id.layoutUserAddress);

		btnGoodsNumberReduce = (LinearLayout) findViewById(R.id.btnGoodsNumberReduce);
		btnGoodsNumberReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The quantity never goes below 1. The total label is quantity times the cost per
				// item, e.g. 3 × 20 = 60.
				if (goodsNumber > 1) {
					goodsNumber--;
				}
				tvGoodsNumber.setText(String.valueOf(goodsNumber));
				tvVolunteerValueConvertCount.setText(String.valueOf(goodsNumber * iVolunteerValueConvert));
			}
		});

		btnGoodsNumberAdd = (LinearLayout) findViewById(R.id.btnGoodsNumberAdd);
		btnGoodsNumberAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No upper bound is applied here; convertSure enforces the maximum when the user
				// confirms.
				goodsNumber++;
				tvGoodsNumber.setText(String.valueOf(goodsNumber));
				tvVolunteerValueConvertCount.setText(String.valueOf(goodsNumber * iVolunteerValueConvert));
			}
		});

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		btnConvertSure = (Button) findViewById(R.id.btnConvertSure);
		btnConvertSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				convertSure();
			}
		});
	}

	/**
	 * Reads the goods extras, shows the image and name, and resets the counters before starting
	 * the server load; the LOAD_INIT_INFO branch hides the loading dialog shown at the end.
	 */
	private void initInfo() {
		Intent intent = getIntent();
		GoodsID = intent.getStringExtra("GoodsID");
		GoodsName = intent.getStringExtra("GoodsName");
		TitleImage = intent.getStringExtra("TitleImage");
		VolunteerValueConvert = intent.getStringExtra("VolunteerValueConvert");
		ConvertMaxNumber = intent.getStringExtra("ConvertMaxNumber");

		winWidth = getWindowManager().getDefaultDisplay().getWidth();
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();

		if (TitleImage != null && !TitleImage.equals("")) {
			layoutTitleImage.setVisibility(View.VISIBLE);
			ImageView imgTitleImage = new ImageView(instance);
			// A square view shows the placeholder until ImageManager delivers the image at the
			// same size.
			imgTitleImage.setLayoutParams(new ViewGroup.LayoutParams(winWidth - 10, winWidth - 10));
			imgTitleImage.setImageResource(R.drawable.no_img);
			layoutTitleImage.addView(imgTitleImage);
			String url = "http://img.example/UploadFiles/Company/" + TitleImage;
			ImageManager manager = ImageManager.from(instance);
			manager.displayImage(imgTitleImage, url, R.drawable.no_img, winWidth - 10, winWidth - 10);
		}

		if (GoodsName != null && !GoodsName.equals("")) {
			tvGoodsName.setText(GoodsName);
		}

		iVolunteerValueConvert = 0;
		if (VolunteerValueConvert != null && !VolunteerValueConvert.equals("")) {
			try {
				iVolunteerValueConvert = Integer.parseInt(VolunteerValueConvert);
			} catch (Exception e) {
			}
		}

		iConvertMaxNumber = 0;
		if (ConvertMaxNumber != null && !ConvertMaxNumber.equals("")) {
			try {
				iConvertMaxNumber = Integer.parseInt(ConvertMaxNumber);
			} catch (Exception e) {
			}
		}

		iVolunteerValueLast = 0;
		iConvertUseNumber = 0;
		// The quantity starts at 1, so the first total shown equals the cost of one item.
		goodsNumber = 1;
		tvGoodsNumber.setText(String.valueOf(goodsNumber));
		tvVolunteerValueConvertCount.setText(String.valueOf(goodsNumber * iVolunteerValueConvert));
		hasPayPassword = false;
		payPassword = "";

		new Thread(new LoadInfoFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	/**
	 * With a default address from the server, fills the address fields and opens the address list
	 * on tap. Otherwise it clears the labels, shows a prompt and opens a blank address editor that
	 * is asked to send its data back.
	 */
	protected void bindAddress() {
		if (!addressJsonString.equals("")) {
			Map<String, Object> addressMap = FastJsonUtil.getJsonToMap(addressJsonString);
			try {
				// If a region ID does not parse, it keeps its previous value.
				selectedProvincesID = Integer.parseInt(addressMap.get("ProvinceRegionID").toString());
			} catch (Exception e) {
			}
			selectedProvincesName = addressMap.get("ProvinceName").toString();
			try {
				selectedCityID = Integer.parseInt(addressMap.get("CityRegionID").toString());
			} catch (Exception e) {
			}
			selectedCityName = addressMap.get("CityName").toString();
			userName = addressMap.get("UserName").toString();
			mobilePhone = addressMap.get("MobilePhone").toString();
			postCode = addressMap.get("PostCode").toString();
			address = addressMap.get("Address").toString();

			tvUserName.setText(userName);
			tvMobilePhone.setText(mobilePhone);
			tvAddress.setText(address);

			layoutUserAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CompanyGoodsConvertConfirm.instance, UserAddressSelect.class);
					startActivityForResult(intent, TO_SELECT_ADDRESS);
				}
			});
		} else {
			tvUserName.setText("");
			tvMobilePhone.setText("");
			tvAddress.setText("没有地址信息，请点击此处编辑地址信息！");

			layoutUserAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CompanyGoodsConvertConfirm.instance, UserAddressEdit.class);
					intent.putExtra("AddressID", "");
					intent.putExtra("modeljsonstring", "");
					intent.putExtra("needdataback", "YES");
					startActivityForResult(intent, TO_EDIT_ADDRESS);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts only on RESULT_OK. An exception from a missing extra is swallowed, and
		// fields assigned before it keep their new values.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_ADDRESS) {
			try {
				// A missing region ID becomes -1.
				selectedProvincesID = data.getIntExtra("provinces_id", -1);
				selectedProvincesName = data.getStringExtra("provinces_name");
				selectedCityID = data.getIntExtra("city_id", -1);
				selectedCityName = data.getStringExtra("city_name");
				userName = data.getStringExtra("user_name");
				mobilePhone = data.getStringExtra("mobile_phone");
				postCode = data.getStringExtra("post_code");
				address = data.getStringExtra("address");
				if (!userName.equals("")) {
					tvUserName.setText(userName);
					tvMobilePhone.setText(mobilePhone);
					tvAddress.setText(address);
				}
			} catch (Exception e) {
			}
		} else if (resultCode == RESULT_OK && requestCode == TO_EDIT_ADDRESS) {
			try {
				selectedProvincesID = data.getIntExtra("provinces_id", -1);
				selectedProvincesName = data.getStringExtra("provinces_name");
				selectedCityID = data.getIntExtra("city_id", -1);
				selectedCityName = data.getStringExtra("city_name");
				userName = data.getStringExtra("user_name");
				mobilePhone = data.getStringExtra("mobile_phone");
				// The editor returns the post code under "postcode", while the address list uses
				// "post_code".
				postCode = data.getStringExtra("postcode");
				address = data.getStringExtra("address");
				if (!userName.equals("")) {
					tvUserName.setText(userName);
					tvMobilePhone.setText(mobilePhone);
					tvAddress.setText(address);
					// Once an address exists, later taps open the address list instead of the
					// editor.
					layoutUserAddress.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CompanyGoodsConvertConfirm.instance, UserAddressSelect.class);
							startActivityForResult(intent, TO_SELECT_ADDRESS);
						}
					});
				}
			} catch (Exception e) {
			}
		} else if (resultCode == RESULT_OK && requestCode == TO_SET_PAY_PASSWORD) {
			try {
				// Only an exact "TRUE" marks the password as set; the user must tap confirm again
				// to reach the check screen.
				String reTemp = data.getStringExtra(UserSetPayPassword.KEY_PAY_PASSWORD);
				if (reTemp.equals("TRUE")) {
					hasPayPassword = true;
				}
			} catch (Exception e) {
			}
		} else if (resultCode == RESULT_OK && requestCode == TO_CHECK_PAY_PASSWORD) {
			try {
				String reTemp = data.getStringExtra(UserCheckPayPassword.KEY_PAY_PASSWORD);
				payPassword = reTemp;
				// An empty or missing password ends the flow with no message; otherwise
				// verification starts, and the loading dialog stays until the handler hides it.
				if (payPassword != null && !payPassword.equals("")) {
					new Thread(new CheckPayPasswordThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
				}
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in this order: quantity cap, balance, address, then pay password. Example: a cap
	 * of 5 with 3 used allows at most 2, so quantity 3 is refused; with a cost of 20 and a balance
	 * of 50, quantity 3 needs 60 and is refused.
	 */
	protected void convertSure() {
		// The note is captured here because SubmitOrderThread reads orderContent later, from
		// another thread.
		orderContent = etOrderContent.getText().toString().trim();
		if (goodsNumber > iConvertMaxNumber || goodsNumber > (iConvertMaxNumber - iConvertUseNumber)) {
			CommonUtil.showToast(instance, getResources().getString(R.string.over_convert_max_number));
		} else if (iVolunteerValueLast < (goodsNumber * iVolunteerValueConvert)) {
			CommonUtil.showToast(instance, getResources().getString(R.string.volunteer_value_not_enough));
		} else {
			if (userName == null || userName.equals("")) {
				CommonUtil.showToast(instance, getResources().getString(R.string.please_select_address));
			} else if (!hasPayPassword) {
				// With no pay password, the user is sent to set one; its result only updates
				// hasPayPassword.
				Intent intent = new Intent(instance, UserSetPayPassword.class);
				startActivityForResult(intent, TO_SET_PAY_PASSWORD);
			} else {
				Intent intent = new Intent(instance, UserCheckPayPassword.class);
				startActivityForResult(intent, TO_CHECK_PAY_PASSWORD);
			}
		}
	}

	private void showAlertDialog(String title, String msg, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(icon));
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getResources().getString(R.string.sure), null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		// Reloads the logged-in user each time the screen comes back to the foreground, e.g. after
		// a child screen closes.
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes this screen and consumes the event; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Makes two blocking POSTs in turn: the order totals for this user and goods, then the user's
	 * default address. Both replies are stored before the single LOAD_INIT_INFO message is sent.
	 */
	private class LoadInfoFromServerThread implements Runnable {
		@Override
		public void run() {
			List<NameValuePair> paramsOrder = new ArrayList<NameValuePair>();
			paramsOrder.add(new BasicNameValuePair("clienttype", "GET_USER_ORDER_INFO"));
			paramsOrder.add(new BasicNameValuePair("userid", nowUser.getUserID()));
			paramsOrder.add(new BasicNameValuePair("goodsid", GoodsID));
			orderJsonString = HttpUtil.getJSONArrayByPost(paramsOrder);

			List<NameValuePair> paramsAddress = new ArrayList<NameValuePair>();
			paramsAddress.add(new BasicNameValuePair("clienttype", "GET_DEFAULT_USER_ADDRESS"));
			paramsAddress.add(new BasicNameValuePair("userid", nowUser.getUserID()));
			addressJsonString = HttpUtil.getJSONArrayByPost(paramsAddress);

			Message message = Message.obtain();
			message.what = LOAD_INIT_INFO;
			handler.sendMessage(message);
		}
	}

	/**
	 * Sends the entered pay password for verification. If an exception occurs or the reply is
	 * empty, arg1 and arg2 stay 0, which the handler treats as a generic failure.
	 */
	private class CheckPayPasswordThread implements Runnable {

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "CHECK_PAY_PASSWORD"));
			params.add(new BasicNameValuePair("userid", nowUser.getUserID()));
			params.add(new BasicNameValuePair("paypassword", payPassword));
			Message msg = Message.obtain();
			try {
				String jsonInfo = HttpUtil.sendPostMessage(params);
				if (!jsonInfo.equals("")) {
					ErrorMessage em = FastJsonUtil.getJsonBean(jsonInfo, ErrorMessage.class);
					if (em != null) {
						msg.obj = em.getErrorInfo();
						msg.arg1 = em.getErrorType();
						msg.arg2 = 1;
					}
				}
			} catch (Exception e) {
			}
			msg.what = CHECK_PAY_PASSWORD;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts the whole order: the note, goods ID, address fields, quantity and cost per item.
	 */
	private class SubmitOrderThread implements Runnable {
		@Override
		public void run() {
			List<NameValuePair> paramsGoods = new ArrayList<NameValuePair>();
			paramsGoods.add(new BasicNameValuePair("clienttype", "SUBMIT_ORDER_INFO"));
			paramsGoods.add(new BasicNameValuePair("userid", nowUser.getUserID()));
			paramsGoods.add(new BasicNameValuePair("ordercontent", orderContent));
			paramsGoods.add(new BasicNameValuePair("goodsid", GoodsID));
			paramsGoods.add(new BasicNameValuePair("username", userName));
			paramsGoods.add(new BasicNameValuePair("mobilephone", mobilePhone));
			paramsGoods.add(new BasicNameValuePair("provinceregionid", String.valueOf(selectedProvincesID)));
			paramsGoods.add(new BasicNameValuePair("provincename", selectedProvincesName));
			paramsGoods.add(new BasicNameValuePair("cityregionid", String.valueOf(selectedCityID)));
			paramsGoods.add(new BasicNameValuePair("cityname", selectedCityName));
			paramsGoods.add(new BasicNameValuePair("postcode", postCode));
			paramsGoods.add(new BasicNameValuePair("address", address));
			paramsGoods.add(new BasicNameValuePair("goodsnumber", String.valueOf(goodsNumber)));
			paramsGoods.add(new BasicNameValuePair("volunteervalueconvert", String.valueOf(iVolunteerValueConvert)));
			String jsonGoods = HttpUtil.getJSONArrayByPost(paramsGoods);
			Message msg = Message.obtain();
			// This default text remains if the reply is empty or does not parse.
			msg.obj = getResources().getString(R.string.loaddataerror);

			if (!jsonGoods.equals("")) {
				ErrorMessage em = FastJsonUtil.getJsonBean(jsonGoods, ErrorMessage.class);
				if (em != null) {
					msg.obj = em.getErrorInfo();
					msg.arg1 = em.getErrorType();
				}
			}

			msg.what = SUBMIT_ORDER_INFO;
			handler.sendMessage(msg);
		}
	}
}
