/*
 * Shows one company goods item loaded from the server and lets a logged-in volunteer go on to
 * convert it. onCreate reads the GoodsID extra and the stored login user in initControls, then
 * starts a background Runnable that posts the goods id to the server, and shows a loading dialog.
 * The Runnable hands the JSON reply to handler on the main thread; the handler parses it into
 * goodsMap and calls bindGoodsInfo. bindGoodsInfo fills the views and stores the fields that
 * convertNow later forwards to the confirm screen. onResume re-reads the login user so that a
 * login made from this screen takes effect on return.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class CompanyGoodsDetail extends Activity {

	/**
	 * Static reference set in onCreate, so it points to the most recently created instance; the
	 * listeners and the handler use it as their Context and to finish the screen.
	 */
	public static CompanyGoodsDetail instance = null;

	private String GoodsID;
	private String GoodsName;
	private String VolunteerValueConvert;
	private String ConvertMaxNumber;
	private String TitleImage;
	/**
	 * Parsed stock count, reset to 0 in initControls; while it stays 0 the convert button is
	 * hidden and convertNow does nothing.
	 */
	private int iStockNumber;
	private Map<String, Object> goodsMap;

	private UserInfo nowUser;

	private TextView tvGoodsName;
	private TextView tvConvertNotice;
	private TextView tvVolunteerValueConvert;
	private TextView tvStockNumber;
	private TextView tvCompanyName;

	private LinearLayout layoutTitleImage;
	private LinearLayout layoutOtherImages;

	private Button btnBack;
	private Button btnConvertNow;

	/**
	 * Screen width in pixels, used as the side of the square title image and, minus 10, as the
	 * side of the other images.
	 */
	private int winWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods_detail);

		instance = this;

		initControls();
		// The handler runs on this same main thread, so its hideLoadingDialog cannot run before
		// the show call below has finished, however fast the request returns.
		new Thread(new LoadGoodsDetailFromServerThread()).start();
		CommonUtil
				.showLoadingDialog(this, getResources().getString(
						R.string.wait_loading));
	}

	// /////////// −自己的消息实例化处理器 ////////////////
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("rawtypes")
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String) msg.obj;
			switch (msg.arg1) {
			case 1:
				// An empty reply shows a load error toast instead of binding; the loading dialog
				// is hidden in both cases.
				if (!jsonInfo.equals("")) {
					goodsMap = FastJsonUtil.getJsonToMap(jsonInfo);
					bindGoodsInfo();
				} else {
					CommonUtil.showToast(instance,
							getResources().getString(R.string.loaddataerror));
				}
				break;
			}
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});

	private class LoadGoodsDetailFromServerThread implements Runnable {
		@Override
		public void run() {
			// 1.打包
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype",
					"GET_COMPANY_GOODS_DETAIL"));
			// GoodsID was read from the intent in initControls, which runs before this thread
			// starts.
			params.add(new BasicNameValuePair("goodsid", GoodsID));
			// 2.发送数据
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			// 3.返回处理结果
			Message message = Message.obtain();
			// arg1 of 1 selects the only case the handler acts on.
			message.arg1 = 1;
			message.obj = jsonInfo;
			handler.sendMessage(message);
		}
	}

	private void initControls() {
		tvGoodsName = (TextView) findViewById(R.id.tvGoodsName);
		tvConvertNotice = (TextView) findViewById(R.id.tvConvertNotice);
		tvVolunteerValueConvert = (TextView) findViewById(R.id.tvVolunteerValueConvert);
		tvStockNumber = (TextView) findViewById(R.id.tvStockNumber);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);

		layoutTitleImage = (LinearLayout) findViewById(R.id.layoutTitleImage);
		layoutOtherImages = (LinearLayout) findViewById(R.id.layoutOtherImages);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		btnConvertNow = (Button) findViewById(R.id.btnConvertNow);
		btnConvertNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				convertNow();
			}
		});

		iStockNumber = 0;
		GoodsID = getIntent().getStringExtra("GoodsID");
		winWidth = getWindowManager().getDefaultDisplay().getWidth();

		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// A null user means no stored login, which convertNow checks first.
		nowUser = sputil.getLoginUser();
	}

	protected void convertNow() {
		// Without a login the user is sent to UserLogin; onResume reloads the user when this
		// screen comes back.
		if (nowUser == null) {
			// 如果没有登录过，先到登录页面
			Intent intent = new Intent(instance, UserLogin.class);
			startActivity(intent);
		} else {
			// With no stock the click does nothing; bindGoodsInfo normally hides the button in
			// that case.
			if (iStockNumber > 0) {
				if (nowUser.getIsVolunteer().intValue() == 1) {
					// 如果已经是注册义工，可以到兑换信息录入页面
					Intent intent = new Intent(instance,
							CompanyGoodsConvertConfirm.class);
					// These are the values bindGoodsInfo stored; a field whose key was missing or
					// empty in the reply is passed as null.
					intent.putExtra("GoodsID", this.GoodsID);
					intent.putExtra("GoodsName", this.GoodsName);
					intent.putExtra("TitleImage", this.TitleImage);
					intent.putExtra("VolunteerValueConvert",
							this.VolunteerValueConvert);
					intent.putExtra("ConvertMaxNumber", this.ConvertMaxNumber);
					startActivity(intent);
				} else {
					CommonUtil.showToast(instance,
							getResources().getString(R.string.apply_to_volunteer));
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void bindGoodsInfo() {
		// Each field is applied only when its key is present and its string form is non-empty;
		// otherwise the view keeps its layout text.
		if (goodsMap != null) {
			if (goodsMap.get("TitleImage") != null
					&& !goodsMap.get("TitleImage").toString().equals("")) {
				layoutTitleImage.setVisibility(View.VISIBLE);
				// The title image first shows the no_img placeholder at winWidth by winWidth, then
				// ImageManager loads the server file named by TitleImage, decoded at winWidth - 10
				// square.
				ImageView imgTitleImage = new ImageView(instance);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						winWidth, winWidth);
				imgTitleImage.setLayoutParams(layoutParams);
				imgTitleImage.setImageResource(R.drawable.no_img);
				layoutTitleImage.addView(imgTitleImage);

				String url = "http://img.goods.example/UploadFiles/Company/"
						+ (String) goodsMap.get("TitleImage").toString();
				ImageManager.from(instance).displayImage(imgTitleImage, url,
						R.drawable.no_img, winWidth - 10, winWidth - 10);

				// Only the file name is kept, not the full URL, for the confirm screen.
				TitleImage = goodsMap.get("TitleImage").toString();
			}
			if (goodsMap.get("GoodsName") != null
					&& !goodsMap.get("GoodsName").toString().equals("")) {
				tvGoodsName.setText(goodsMap.get("GoodsName").toString());
				GoodsName = goodsMap.get("GoodsName").toString();
			}
			if (goodsMap.get("ConvertNotice") != null
					&& !goodsMap.get("ConvertNotice").toString().equals("")) {
				tvConvertNotice.setText(goodsMap.get("ConvertNotice")
						.toString());
			}
			if (goodsMap.get("VolunteerValueConvert") != null
					&& !goodsMap.get("VolunteerValueConvert").toString()
							.equals("")) {
				tvVolunteerValueConvert.setText(getResources().getString(
						R.string.need_love_value)
						+ "："
						+ goodsMap.get("VolunteerValueConvert").toString());
				VolunteerValueConvert = goodsMap.get("VolunteerValueConvert")
						.toString();
			}
			if (goodsMap.get("CompanyName") != null
					&& !goodsMap.get("CompanyName").toString().equals("")) {
				tvCompanyName.setText(getResources().getString(
						R.string.love_company)
						+ "："
						+ goodsMap.get("CompanyName").toString());
			}
			if (goodsMap.get("ConvertMaxNumber") != null
					&& !goodsMap.get("ConvertMaxNumber").toString().equals("")) {
				ConvertMaxNumber = goodsMap.get("ConvertMaxNumber").toString();
			}
			if (goodsMap.get("StockNumber") != null
					&& !goodsMap.get("StockNumber").toString().equals("")) {
				try {
					// A non-numeric value is ignored and leaves iStockNumber at 0; for example
					// "abc" gives 0, so the convert_out text is shown and the button is hidden.
					iStockNumber = Integer.parseInt(goodsMap.get("StockNumber")
							.toString());
				} catch (Exception e) {
				}
				if (iStockNumber > 0) {
					tvStockNumber.setText(getResources().getString(
							R.string.stock_number)
							+ "："
							+ String.valueOf(iStockNumber));
				} else {
					tvStockNumber.setText(getResources().getString(
							R.string.convert_out));
				}
			}

			// OtherImages is a comma-separated list of file names; for example "a.jpg,,b.jpg"
			// splits into three entries, and the empty middle one is skipped, giving two images,
			// each followed by an empty 10-pixel-high LinearLayout as a spacer.
			if (goodsMap.get("OtherImages") != null
					&& !goodsMap.get("OtherImages").toString().equals("")) {
				layoutOtherImages.setVisibility(View.VISIBLE);
				int W = winWidth - 10;
				int H = W;
				String[] arrOtherImages = goodsMap.get("OtherImages")
						.toString().split(",");
				for (int i = 0; i < arrOtherImages.length; i++) {
					if (!arrOtherImages[i].equals("")) {
						ImageView imageView = new ImageView(instance);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								W, H);
						imageView.setLayoutParams(layoutParams);
						imageView.setImageResource(R.drawable.no_img);
						layoutOtherImages.addView(imageView);
						layoutOtherImages.addView(new LinearLayout(instance),
								LinearLayout.LayoutParams.MATCH_PARENT, 10);
						// 设置图片的显示
						String url = "http://img.goods.example/UploadFiles/Company/"
								+ arrOtherImages[i];
						ImageManager.from(instance).displayImage(imageView,
								url, R.drawable.no_img, W, H);
					}
				}
			}
		}

		// This runs even when goodsMap is null, so a reply that does not parse leaves the button
		// hidden.
		if (iStockNumber > 0) {
			btnConvertNow.setVisibility(View.VISIBLE);
		} else {
			btnConvertNow.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// The user is re-read on every return, for example after UserLogin, so convertNow sees a
		// fresh login.
		nowUser = sputil.getLoginUser();

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key finishes the screen and consumes the event; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
