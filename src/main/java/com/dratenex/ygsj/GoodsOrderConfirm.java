/*
 * Shows a checkout screen for the items the logged-in user has queued for ordering, and turns them
 * into a submitted order. onCreate resets the state and starts LoadOrderInfoThread, whose handler
 * binds the default address, the default traveler, the goods list and the exchange rate, then
 * chains a logistics-fee fetch that finally computes orderPrice and orderPriceTrue. Each network
 * call runs in a Runnable on its own Thread, which posts one Message to a Handler built on the UI
 * thread, so view and price updates happen in handleMessage. Paying runs a stock check, local
 * validation in paySure, order submission, then either the payment screen or a zero-price success
 * call, with layoutPaySure disabled until a validation or submission failure re-enables it or the
 * screen finishes.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.GoodsOrderConfirmAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.EnumUtil.AuthenticationType;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GoodsOrderConfirm extends BaseActivity {
    /**
     * Static reference to the screen, set in onCreate; the listeners and handlers use it as the
     * Context for intents, dialogs and resources and to call finish(), and it keeps pointing at
     * the most recently created screen.
     */
    public static GoodsOrderConfirm instance = null;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, and both
     * address codes read the same extras except the postcode key, which differs between the two.
     */
    private static final int TO_SELECT_ADDRESS = 1;
    private static final int TO_EDIT_ADDRESS = 2;
    private static final int TO_USE_VOLUNTEER_VALUE = 3;
    private static final int TO_USE_MONEY = 4;
    private static final int TO_SELECT_DATE = 5;
    private static final int TO_EDIT_CREDENTIAL = 6;
    private static final int TO_SELECT_CREDENTIAL = 7;

    private TextView tvGoodsNumber;
    private TextView tvGoodsPrice;
    private TextView tvUseVolunteerValue;
    private TextView tvUseMoney;
    private TextView tvOrderPrice;
    private TextView tvOrderPriceTrue;
    private LinearLayout layoutLogisticsPrice;
    private TextView tvLogisticsPrice;
    private TextView tvLogisticsFree;
    private TextView tvUseVolunteerValueTip;
    private TextView tvUseMinMaxVolunteerValueTip;
    private TextView tvExchangeRateTip;
    private TextView tvUseMoneyTip;
    private ListView lvGoodsOrder;
    private TextView tvUserName;
    private TextView tvMobilePhone;
    private TextView tvAddress;

    private LinearLayout layoutTicketing;
    private TextView tvSelectDate1;
    private TextView tvSelectDate2;
    private TextView tvSelectDate3;
    private RelativeLayout tvSelectDateMore;

    private LinearLayout layoutCredentials;
    private TextView tvCredential1;
    private TextView tvCredential2;
    private TextView tvCredential3;

    private LinearLayout layoutUserAddress;
    private Button btnDeleteUseVolunteerValue;
    private Button btnDeleteUseMoney;

    private LinearLayout layoutPaySure;
    private EditText etOrderContent;

    /**
     * Both formatters are built in initControls before any date is formatted; the long form is
     * used for comparisons and for the value sent to the server, the short form only for chip
     * labels.
     */
    private SimpleDateFormat dateFormat;//"yyyy-MM-dd"
    private SimpleDateFormat dateFormatShort;//"MM-dd"
    /**
     * selectedDate is the chosen visit date; selectedDate1 to selectedDate3 back the three
     * quick-pick chips, and selectedDate3 is overwritten when a date is picked on or after the
     * third chip's day.
     */
    private Date selectedDate;
    private Date selectedDate1;
    private Date selectedDate2;
    private Date selectedDate3;
    /**
     * yyyy-MM-dd form of selectedDate; it seeds the calendar picker and is sent as occdate, and
     * paySure re-parses it to reject past days.
     */
    private String strSelectedDate;

    /**
     * Raw goods rows parsed from the server; bindGoodsList fills it, the stock check matches its
     * rows by GoodsID and paySure refuses to continue while it is empty.
     */
    private List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
    /**
     * Sum of DiscountPrice times GoodsNumber over every row, rounded to two places by
     * bindGoodsList.
     */
    private double goodsPrice;
    /**
     * volunteerValueUse is the amount the user chose in volunteer-value units;
     * volunteerValueUseExchange is that amount multiplied by exchangeRate, and only the converted
     * figure is subtracted from the price.
     */
    private double volunteerValueUse;
    /**
     * Bounds summed per goods row in bindGoodsList and rounded to three places; paySure rejects a
     * volunteerValueUse outside them, and the input screen receives them as MIN_VALUE and
     * MAX_VALUE.
     */
    private double volunteerValueUseMin;
    private double volunteerValueUseMax;
    /**
     * Amount of money balance the user applies, in currency, rounded to two places whenever it is
     * set.
     */
    private double moneyUse;
    /**
     * orderPrice is goodsPrice plus any logistics fee; orderPriceTrue is orderPrice minus the
     * volunteer and money deductions, and is the figure shown, submitted and compared against 0.01
     * to pick the payment path.
     */
    private double orderPrice;
    private double orderPriceTrue;

    /**
     * Order kind from the goods rows; the value 3 turns on the ticket date and traveler sections
     * and makes the first row's GoodsID, GoodsCode, type and quantity part of the submission.
     */
    private int OrderGoodsType;

    private String GoodsID;
    private String GoodsCode;
    /**
     * GoodsNumber is the first row's quantity, read only in ticket mode; GoodsNumberTemp is the
     * quantity requested from the server, and GoodsNumberChangedType is 1 for add and 2 for
     * reduce.
     */
    private int GoodsNumber;
    private int GoodsNumberTemp;
    private Integer GoodsNumberChangedType;
    private int GoodsThirdTypeID;
    /**
     * 1 means the ticket requires one traveler credential per unit; paySure then builds and checks
     * the credential lists.
     */
    private int IsRealName;

    private double logisticsPrice;//原价
    /**
     * -1.00 means no free-shipping threshold; bindLogistics only shows and applies the threshold
     * when it is above -1.00.
     */
    private double logisticsFreePrice;//满多少元免物流费
    /**
     * Starts at 1.00 and keeps that value if the rate response cannot be parsed, so a
     * volunteer-value unit then counts as one unit of money.
     */
    private double exchangeRate;
    private double volunteerValueUseExchange;
    /**
     * Goods names joined with a full-width semicolon and the trailing separator removed; sent as
     * goodsname and passed on to the payment screen.
     */
    private StringBuilder GoodsNames;

    /**
     * Raw JSON from the worker threads, read by the bind methods on the UI thread; an empty string
     * is treated as nothing returned.
     */
    private String goodsJsonString = "";
    private String addressJsonString = "";
    private String credentialJsonString = "";
    private String exchangeRateJsonString;
    /**
     * ID of the bound default address, handed to the address selector so it can mark the current
     * choice.
     */
    private String selectedAddressID;
    /**
     * Stays -1 until an address supplies a province; it is sent as regionid to the logistics
     * request, so the fee depends on the chosen province.
     */
    private Integer selectedProvincesID = -1;
    private String selectedProvincesName = "";
    private Integer selectedCityID = -1;
    private String selectedCityName = "";
    private String userName = "";
    private String mobilePhone = "";
    private String postCode = "";
    private String address = "";
    /**
     * OrderID and OrderCode come from the first goods row; RechargeCode is regenerated by paySure
     * on each pay attempt and reused by the submission and pay-success requests.
     */
    private String OrderID;
    private String OrderCode;
    private String RechargeCode;
    private String orderContent;
    /**
     * Server flag read from the first goods row; 1 starts the pay-success update straight from
     * bindGoodsList.
     */
    private Integer IsPay = 0;
    /**
     * True until a goods row with GoodsType 1 is seen; while true the address row and logistics
     * fee are hidden, an address is not required, and orderPrice equals goodsPrice.
     */
    private boolean isVirtualGoods = true;

    private UserInfoModel nowUser;

    /**
     * Comma-joined traveler lists built fresh by paySure from the three slots; they stay empty for
     * orders that are not real-name tickets.
     */
    private StringBuilder credentialIds;
    private StringBuilder credentialUserNames;
    private StringBuilder credentialMobilePhones;
    private StringBuilder credentialIdentityCards;

    /**
     * Three traveler slots; an empty ID marks an unused slot, and setCredential routes each picked
     * traveler into a slot so that one identity card does not sit in two slots.
     */
    private String credentialId1;
    private String credentialUserName1;
    private String credentialMobilePhone1;
    private String credentialIdentityCard1;
    private String credentialId2;
    private String credentialUserName2;
    private String credentialMobilePhone2;
    private String credentialIdentityCard2;
    private String credentialId3;
    private String credentialUserName3;
    private String credentialMobilePhone3;
    private String credentialIdentityCard3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.goods_order_confirm);
        instance = this;

        // Runs before the resets below; it binds views, sets the date fields and loads nowUser,
        // none of which the resets touch.
        initControls();

        //开始初始化其他数据
        goodsPrice = 0.00;
        volunteerValueUse = 0.00;
        volunteerValueUseMin = 0.00;
        volunteerValueUseMax = 0.00;
        moneyUse = 0.00;
        orderPrice = 0.00;
        orderPriceTrue = 0.00;
        OrderGoodsType = 0;

        GoodsID = "";
        GoodsCode = "";
        GoodsNumber = 0;
        GoodsNumberTemp = 0;
        GoodsNumberChangedType = 0;
        GoodsThirdTypeID = 0;
        IsRealName = 0;

        logisticsPrice = 0.00;
        // Reset to the no-threshold sentinel so an unparsable logistics response later leaves the
        // threshold off.
        logisticsFreePrice = -1.00;
        exchangeRate = 1.00;
        volunteerValueUseExchange = 0.00;
        GoodsNames = new StringBuilder();
        goodsJsonString = "";
        addressJsonString = "";
        credentialJsonString = "";
        selectedProvincesID = -1;
        selectedProvincesName = "";
        selectedCityID = -1;
        selectedCityName = "";
        userName = "";
        mobilePhone = "";
        postCode = "";
        address = "";
        IsPay = 0;
        isVirtualGoods = true;

        credentialIds = new StringBuilder();
        credentialUserNames = new StringBuilder();
        credentialMobilePhones = new StringBuilder();
        credentialIdentityCards = new StringBuilder();
        credentialId1 = "";
        credentialUserName1 = "";
        credentialMobilePhone1 = "";
        credentialIdentityCard1 = "";
        credentialId2 = "";
        credentialUserName2 = "";
        credentialMobilePhone2 = "";
        credentialIdentityCard2 = "";
        credentialId3 = "";
        credentialUserName3 = "";
        credentialMobilePhone3 = "";
        credentialIdentityCard3 = "";

        //加载订单信息信息
        loadOrderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {
        //订单日期初始化
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatShort = new SimpleDateFormat("MM-dd");
        // Today's date is the default selection, so an order submitted without touching the date
        // section uses today as occdate.
        selectedDate = new Date();
        strSelectedDate = dateFormat.format(selectedDate);

        layoutTicketing = (LinearLayout) findViewById(R.id.layoutTicketing);
        layoutCredentials = (LinearLayout) findViewById(R.id.layoutCredentials);
        tvGoodsNumber = (TextView) findViewById(R.id.tvGoodsNumber);
        tvGoodsPrice = (TextView) findViewById(R.id.tvGoodsPrice);
        tvUseVolunteerValue = (TextView) findViewById(R.id.tvUseVolunteerValue);
        tvUseMoney = (TextView) findViewById(R.id.tvUseMoney);
        tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);
        tvOrderPriceTrue = (TextView) findViewById(R.id.tvOrderPriceTrue);
        layoutLogisticsPrice = (LinearLayout) findViewById(R.id.layoutLogisticsPrice);
        tvLogisticsPrice = (TextView) findViewById(R.id.tvLogisticsPrice);
        tvLogisticsFree = (TextView) findViewById(R.id.tvLogisticsFree);

        tvUseVolunteerValueTip = (TextView) findViewById(R.id.tvUseVolunteerValueTip);
        tvUseMinMaxVolunteerValueTip = (TextView) findViewById(R.id.tvUseMinMaxVolunteerValueTip);
        tvExchangeRateTip = (TextView) findViewById(R.id.tvExchangeRateTip);
        tvUseMoneyTip = (TextView) findViewById(R.id.tvUseMoneyTip);

        lvGoodsOrder = (ListView) findViewById(R.id.lvGoodsOrder);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        //加载主日期和向后两天
        etOrderContent = (EditText) findViewById(R.id.etOrderContent);

        tvSelectDate1 = (TextView) findViewById(R.id.tvSelectDate1);
        // Each chip re-selects the date it stores; setSelectDate then restyles all three chips and
        // highlights the matching one.
        tvSelectDate1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setSelectDate(selectedDate1);
            }
        });
        tvSelectDate2 = (TextView) findViewById(R.id.tvSelectDate2);
        tvSelectDate2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setSelectDate(selectedDate2);
            }
        });
        tvSelectDate3 = (TextView) findViewById(R.id.tvSelectDate3);
        tvSelectDate3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setSelectDate(selectedDate3);
            }
        });

        selectedDate1 = selectedDate;
        tvSelectDate1.setText("今天" + dateFormatShort.format(selectedDate1));

        // Calendar.add rolls over month and year ends, so the second and third chips are always
        // the next two calendar days after today.
        Calendar cal = new GregorianCalendar();
        cal.setTime(selectedDate);
        cal.add(Calendar.DATE, 1);
        selectedDate2 = cal.getTime();
        tvSelectDate2.setText("明天" + dateFormatShort.format(selectedDate2));

        cal.add(Calendar.DATE, 1);
        selectedDate3 = cal.getTime();
        tvSelectDate3.setText("后天" + dateFormatShort.format(selectedDate3));

        // Opens the calendar picker seeded with the current selection; the result comes back as
        // TO_SELECT_DATE with the date string in the SelectDate extra.
        findViewById(R.id.layoutSelectDateMore).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CalendarPicker.class);
                intent.putExtra("SelectDate", strSelectedDate);
                startActivityForResult(intent, TO_SELECT_DATE);
            }
        });

        findViewById(R.id.btnGoodsNumberReduce).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Reducing from 1 would give 0, so the request is blocked locally with a prompt;
                // any lower bound beyond that is left to the server.
                GoodsNumberTemp = GoodsNumber - 1;
                 if (GoodsNumberTemp > 0) {
                     GoodsNumberChangedType = 2;
                     // The new quantity is only requested here; GoodsNumber itself changes when
                     // the handler's reload re-reads the goods rows.
                     Thread thread = new Thread(new GoodsNumberChangedThread());
                     thread.start();
                     CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_reduce_goods_number));
                 } else {
                     CommonUtil.showPromptDialog(
                             GoodsOrderConfirm.instance,
                             GoodsOrderConfirm.instance.getResources().getString(R.string.prompt),
                             GoodsOrderConfirm.instance.getResources().getString(R.string.goods_number_error_1)
                     );
                 }
            }
        });

        findViewById(R.id.btnGoodsNumberAdd).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // No local upper bound on adding; the server's reply decides whether the new
                // quantity is accepted.
                GoodsNumberTemp = GoodsNumber + 1;
                GoodsNumberChangedType = 1;
                Thread thread = new Thread(new GoodsNumberChangedThread());
                thread.start();
                CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_add_goods_number));
            }
        });

        // Opens the credential editor prefilled with slot 1; the edited traveler comes back as
        // TO_EDIT_CREDENTIAL and is routed through setCredential rather than written straight into
        // slot 1.
        tvCredential1 = (TextView) findViewById(R.id.tvCredential1);
        tvCredential1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, UserCredentialEdit.class);
                intent.putExtra("credential_id", credentialId1);
                intent.putExtra("user_name", credentialUserName1);
                intent.putExtra("identity_card", credentialIdentityCard1);
                intent.putExtra("mobile_phone", credentialMobilePhone1);
                intent.putExtra("show_default", 0);
                intent.putExtra("show_delete", 0);
                startActivityForResult(intent, TO_EDIT_CREDENTIAL);
            }
        });

        tvCredential2 = (TextView) findViewById(R.id.tvCredential2);
        tvCredential2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Slot 2 can only be edited when at least two units are ordered, and slot 3 only
                // when at least three are, matching the one-traveler-per-unit rule paySure
                // enforces.
                if (GoodsNumber > 1) {
                    Intent intent = new Intent(instance, UserCredentialEdit.class);
                    intent.putExtra("credential_id", credentialId2);
                    intent.putExtra("user_name", credentialUserName2);
                    intent.putExtra("identity_card", credentialIdentityCard2);
                    intent.putExtra("mobile_phone", credentialMobilePhone2);
                    intent.putExtra("show_default", 0);
                    intent.putExtra("show_delete", 0);
                    startActivityForResult(intent, TO_EDIT_CREDENTIAL);
                } else {
                    CommonUtil.showPromptDialog(
                            GoodsOrderConfirm.instance,
                            GoodsOrderConfirm.instance.getResources().getString(R.string.prompt),
                            "游客信息与购买数量不符"
                    );
                }
            }
        });

        tvCredential3 = (TextView) findViewById(R.id.tvCredential3);
        tvCredential3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (GoodsNumber > 2) {
                    Intent intent = new Intent(instance, UserCredentialEdit.class);
                    intent.putExtra("credential_id", credentialId3);
                    intent.putExtra("user_name", credentialUserName3);
                    intent.putExtra("identity_card", credentialIdentityCard3);
                    intent.putExtra("mobile_phone", credentialMobilePhone3);
                    intent.putExtra("show_default", 0);
                    intent.putExtra("show_delete", 0);
                    startActivityForResult(intent, TO_EDIT_CREDENTIAL);
                } else {
                    CommonUtil.showPromptDialog(
                            GoodsOrderConfirm.instance,
                            GoodsOrderConfirm.instance.getResources().getString(R.string.prompt),
                            "游客信息与购买数量不符"
                    );
                }
            }
        });

        // Picks an existing saved traveler; the result goes through the same setCredential routing
        // as an edit.
        findViewById(R.id.layoutSelectCredentialMore).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, UserCredentialSelect.class);
                startActivityForResult(intent, TO_SELECT_CREDENTIAL);
            }
        });

        layoutUserAddress = (LinearLayout) findViewById(R.id.layoutUserAddress);

        // The volunteer-value screen receives the bounds from bindGoodsList and returns the chosen
        // amount as a string under its KEY_USE_VOLUNTEER_VALUE extra.
        findViewById(R.id.btnUseVolunteerValue).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, GoodsOrderConfirmUseVolunteerValue.class);
                intent.putExtra("MIN_VALUE", volunteerValueUseMin);
                intent.putExtra("MAX_VALUE", volunteerValueUseMax);
                startActivityForResult(intent, TO_USE_VOLUNTEER_VALUE);
            }
        });

        btnDeleteUseVolunteerValue = (Button)findViewById(R.id.btnDeleteUseVolunteerValue);
        btnDeleteUseVolunteerValue.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clearing the volunteer deduction recomputes orderPriceTrue from orderPrice minus
                // moneyUse alone, for example 98.00 minus 20.50 gives 77.50.
                volunteerValueUse = 0.00;
                volunteerValueUseExchange = 0.00;
                tvUseVolunteerValue.setText(instance.getResources().getString(R.string.no_use));
                tvUseVolunteerValueTip.setText("");
                btnDeleteUseVolunteerValue.setVisibility(View.GONE);

                orderPriceTrue = orderPrice - moneyUse;
                // new BigDecimal on a double takes its exact binary value, then setScale rounds
                // half up to two places so the label shows cents only.
                BigDecimal b = new BigDecimal(orderPriceTrue);
                orderPriceTrue =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvOrderPriceTrue.setText("￥" + String.valueOf(orderPriceTrue));
            }
        });

        findViewById(R.id.btnUseMoney).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The money cap is what remains after the volunteer deduction, for example 98.00
                // minus 30.50 gives 67.50, passed as MAX_VALUE.
                double tempMoney = orderPrice - volunteerValueUseExchange;
                BigDecimal b = new BigDecimal(tempMoney);
                tempMoney =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                Intent intent = new Intent(instance, GoodsOrderConfirmUseMoney.class);
                intent.putExtra("MAX_VALUE", tempMoney);
                startActivityForResult(intent, TO_USE_MONEY);
            }
        });

        btnDeleteUseMoney = (Button)findViewById(R.id.btnDeleteUseMoney);
        btnDeleteUseMoney.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clearing the money deduction recomputes orderPriceTrue from orderPrice minus the
                // converted volunteer amount only.
                moneyUse = 0.00;
                tvUseMoney.setText(instance.getResources().getString(R.string.no_use));
                tvUseMoneyTip.setText("");
                btnDeleteUseMoney.setVisibility(View.GONE);

                orderPriceTrue = orderPrice - volunteerValueUseExchange;
                BigDecimal b = new BigDecimal(orderPriceTrue);
                orderPriceTrue =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvOrderPriceTrue.setText("￥" + String.valueOf(orderPriceTrue));
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        layoutPaySure = (LinearLayout) findViewById(R.id.layoutPaySure);
        layoutPaySure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Disabled first so repeated taps cannot start overlapping checks; the stock
                // check, paySure and submission re-enable it on their failure branches, and
                // successful paths finish the screen.
                layoutPaySure.setEnabled(false);
                //开始支付
                Thread thread = new Thread(new LoadOrderGoodsStockNumberThread());
                thread.start();
                CommonUtil.showLoadingDialog(GoodsOrderConfirm.instance,
                        instance.getResources().getString(R.string.wait_order_creating));
            }
        });

        // Every worker thread reads nowUser.getUserID(), so a logged-in user must be stored before
        // any request starts.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled; a cancelled child screen leaves all state unchanged,
        // and super is still called below.
        if (resultCode == RESULT_OK) {
            try {
                // Both address branches sit inside a try with an empty catch, so a failure while
                // reading these extras skips the rest of that branch, including the logistics
                // reload.
                if (requestCode == TO_SELECT_ADDRESS) {
                    //读取收货地址信息
                    selectedProvincesID = data.getIntExtra("provinces_id", -1);
                    selectedProvincesName = data.getStringExtra("provinces_name");
                    selectedCityID = data.getIntExtra("city_id", -1);
                    selectedCityName = data.getStringExtra("city_name");
                    userName = data.getStringExtra("user_name");
                    mobilePhone = data.getStringExtra("mobile_phone");
                    postCode = data.getStringExtra("post_code");
                    address = data.getStringExtra("address");

                    // The labels change only for a non-empty name; the logistics fee is reloaded
                    // in either case because it depends on the province ID just read.
                    if (!userName.equals("")) {
                        tvUserName.setText(userName);
                        tvMobilePhone.setText(mobilePhone);
                        tvAddress.setText(address);
                    }

                    //加载物流费用
                    loadLogisticsPrice();
                } else if (requestCode == TO_EDIT_ADDRESS) {
                    //读取收货地址信息
                    selectedProvincesID = data.getIntExtra("provinces_id", -1);
                    selectedProvincesName = data.getStringExtra("provinces_name");
                    selectedCityID = data.getIntExtra("city_id", -1);
                    selectedCityName = data.getStringExtra("city_name");
                    userName = data.getStringExtra("user_name");
                    mobilePhone = data.getStringExtra("mobile_phone");
                    // The edit screen returns the postcode under postcode, while the select screen
                    // returns it under post_code.
                    postCode = data.getStringExtra("postcode");
                    address = data.getStringExtra("address");

                    if (!userName.equals("")) {
                        tvUserName.setText(userName);
                        tvMobilePhone.setText(mobilePhone);
                        tvAddress.setText(address);

                        // Once an address exists, tapping the address row opens the selector
                        // instead of the editor, so a second tap does not create another address.
                        layoutUserAddress.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                Intent intent = new Intent(instance, UserAddressSelect.class);
                                startActivityForResult(intent, TO_SELECT_ADDRESS);
                            }
                        });
                    }

                    //加载物流费用
                    loadLogisticsPrice();
                }
            } catch (Exception ex) {
            }

            // The picked date is compared with today at midnight, obtained by formatting and
            // re-parsing now, so time of day is ignored; a past date shows a toast and keeps the
            // old selection, and an unparsable string is ignored.
            if (requestCode == TO_SELECT_DATE) {
                strSelectedDate = data.getStringExtra("SelectDate");

                try {
                    Date tempDate = dateFormat.parse(strSelectedDate);
                    Date now = dateFormat.parse(dateFormat.format(new Date()));

                    if (now.before(tempDate) || now.equals(tempDate)) {
                        setSelectDate(tempDate);
                    } else {
                        CommonUtil.showToast(instance, "选择日期不能小于今天");
                    }
                } catch (ParseException e) {
                }
            } else if (requestCode == TO_EDIT_CREDENTIAL || requestCode == TO_SELECT_CREDENTIAL) {
                // Edited and selected travelers both go through setCredential, which decides the
                // slot from the current quantity.
                setCredential(
                        data.getStringExtra("credential_id"),
                        data.getStringExtra("user_name"),
                        data.getStringExtra("identity_card"),
                        data.getStringExtra("mobile_phone")
                );
            } else if (requestCode == TO_USE_VOLUNTEER_VALUE) {
                // A parse failure keeps the previous volunteerValueUse, and a result of zero or
                // less changes nothing on screen.
                String useVolunteerValue = data.getStringExtra(GoodsOrderConfirmUseVolunteerValue.KEY_USE_VOLUNTEER_VALUE);
                if (useVolunteerValue != null && !useVolunteerValue.equals("")) {
                    try {
                        volunteerValueUse = Double.parseDouble(useVolunteerValue);
                    } catch (Exception e) {
                    }

                    if (volunteerValueUse > 0.00) {
                        btnDeleteUseVolunteerValue.setVisibility(View.VISIBLE);

                        // The volunteer amount is converted to money with the fetched rate; for
                        // example 1.5 units at a rate of 0.333 gives about 0.4995.
                        volunteerValueUseExchange = volunteerValueUse * exchangeRate;
                        double tempVVUE = volunteerValueUseExchange;
                        CharSequence tt = String.valueOf(tempVVUE);

                        // The decimal string is cut to three digits after the point before
                        // rounding, so the 0.4995 example becomes 0.499 instead of rounding up to
                        // 0.500.
                        if (tt.toString().contains(".")) {
                            if (tt.length() - 1 - tt.toString().indexOf(".") > 3) {
                                tt = tt.toString().subSequence(0, tt.toString().indexOf(".") + 3 + 1);
                            }
                        }

                        BigDecimal b = new BigDecimal(Double.parseDouble(tt.toString()));
                        volunteerValueUseExchange =  b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

                        // Both deductions are subtracted from orderPrice; for example 10.00 minus
                        // 8.00 of money minus 5.00 converted gives -3.00.
                        orderPriceTrue = orderPrice - moneyUse - volunteerValueUseExchange;
                        b = new BigDecimal(orderPriceTrue);
                        orderPriceTrue =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        // On overshoot the money deduction absorbs the excess and the payable
                        // amount is pinned to zero; in the example moneyUse becomes max(8.00 -
                        // 3.00, 0) = 5.00 and orderPriceTrue becomes 0.00.
                        if (orderPriceTrue < 0.00) {
                            moneyUse = Math.max(moneyUse + orderPriceTrue, 0.00);
                            b = new BigDecimal(moneyUse);
                            moneyUse =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tvUseMoney.setText(String.valueOf(moneyUse));
                            tvUseMoneyTip.setText("元");
                            orderPriceTrue = 0.00;
                        }

                        // The chosen units are rounded to three places only after the conversion,
                        // so the converted figure comes from the unrounded input.
                        b = new BigDecimal(volunteerValueUse);
                        volunteerValueUse =  b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tvUseVolunteerValue.setText(String.valueOf(volunteerValueUse));
                        tvOrderPriceTrue.setText("￥" + String.valueOf(orderPriceTrue));
                        // The tip text carries a $$$ placeholder that is replaced with the
                        // converted money amount.
                        tvUseVolunteerValueTip.setText("(" + instance.getResources().getString(R.string.serve_money_tip).replace("$$$", String.valueOf(volunteerValueUseExchange)) + ")");
                    }
                }
            } else if (requestCode == TO_USE_MONEY) {
                // A parse failure keeps the previous moneyUse, and a value of zero or less leaves
                // the screen unchanged.
                String useMoney = data.getStringExtra(GoodsOrderConfirmUseMoney.KEY_USE_MONEY);
                if (useMoney != null && !useMoney.equals("")) {
                    try {
                        moneyUse = Double.parseDouble(useMoney);
                    } catch (Exception e) {
                    }

                    if (moneyUse > 0.00) {
                        btnDeleteUseMoney.setVisibility(View.VISIBLE);
                        // Unlike the volunteer path, this one does not pin orderPriceTrue at zero;
                        // the only bound involved is the MAX_VALUE passed when the money screen
                        // was opened.
                        orderPriceTrue = orderPrice - volunteerValueUseExchange - moneyUse;
                        BigDecimal b = new BigDecimal(orderPriceTrue);
                        orderPriceTrue =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        b = new BigDecimal(moneyUse);
                        moneyUse =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tvUseMoney.setText(String.valueOf(moneyUse));
                        tvUseMoneyTip.setText("元");
                        tvOrderPriceTrue.setText("￥" + String.valueOf(orderPriceTrue));
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares yyyy-MM-dd strings against now at call time, not against the chip dates set in
     * onCreate, so the today, tomorrow and day-after labels follow the current clock.
     */
    private void setSelectDate(Date selectedDate) {
        Date now = new Date();
        String strNow = dateFormat.format(now);
        String strSelectedDate = dateFormat.format(selectedDate);

        Calendar cal = new GregorianCalendar();
        cal.setTime(now);
        cal.add(Calendar.DATE, 1);
        String strSelectedDate2 = dateFormat.format(cal.getTime());
        cal.add(Calendar.DATE, 1);
        String strSelectedDate3 = dateFormat.format(cal.getTime());

        // All three chips are first reset to the unselected style so that only the matching chip
        // ends up highlighted.
        tvSelectDate1.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
        tvSelectDate1.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
        tvSelectDate2.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
        tvSelectDate2.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
        tvSelectDate3.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
        tvSelectDate3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));

        if (strSelectedDate.equals(strNow)) {
            tvSelectDate1.setText("今天" + dateFormatShort.format(selectedDate));
            tvSelectDate1.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
            tvSelectDate1.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
        } else if (strSelectedDate.equals(strSelectedDate2)) {
            tvSelectDate2.setText("明天" + dateFormatShort.format(selectedDate));
            tvSelectDate2.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
            tvSelectDate2.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
        } else if (strSelectedDate.equals(strSelectedDate3)) {
            tvSelectDate3.setText("后天" + dateFormatShort.format(selectedDate));
            tvSelectDate3.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
            tvSelectDate3.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

            // selectedDate3 is updated here so tapping the third chip later re-selects this date
            // rather than the original day after tomorrow.
            this.selectedDate3 = selectedDate;
        } else {
            // A date beyond the day after tomorrow replaces the third chip's label with the bare
            // month-day, without a day prefix.
            tvSelectDate3.setText(dateFormatShort.format(selectedDate));
            tvSelectDate3.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
            tvSelectDate3.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

            this.selectedDate3 = selectedDate;
        }

        // The parameter shadows the field, so this. is needed to store the new selection and its
        // string form used by the picker and the submission.
        this.selectedDate = selectedDate;
        this.strSelectedDate = dateFormat.format(selectedDate);
    }

    /**
     * 设置游客信息
     */
    private void setCredential(String credentialId, String userName, String identityCard, String mobilePhone) {
        // Routes a returned traveler into a slot by quantity: with one unit slot 1 is simply
        // overwritten; with two or three units the entry goes to the first slot holding the same
        // ID or still empty, and duplicates by identity card are then removed; any other quantity
        // leaves every slot unchanged.
        if (GoodsNumber == 1) {
            credentialId1 = credentialId;
            credentialUserName1 = userName;
            credentialIdentityCard1 = identityCard;
            credentialMobilePhone1 = mobilePhone;

            tvCredential1.setText(userName);
            tvCredential1.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
            tvCredential1.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
        } else if (GoodsNumber == 2 ) {
            //多个游客信息，检查游客身份证是否已存在
            if (credentialId.equals(credentialId1) || credentialId1.equals("")) {
                // Slot 1 takes the traveler when it already holds this ID or is empty; if the same
                // identity card sits in slot 2, slot 2 is emptied by pulling slot 3 forward, or
                // cleared when slot 3 is empty.
                credentialId1 = credentialId;
                credentialUserName1 = userName;
                credentialIdentityCard1 = identityCard;
                credentialMobilePhone1 = mobilePhone;

                tvCredential1.setText(userName);
                tvCredential1.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                tvCredential1.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

                if (identityCard.equals(credentialIdentityCard2)) {
                    if (!credentialId3.equals("")) {
                        credentialId2 = credentialId3;
                        credentialUserName2 = credentialUserName3;
                        credentialIdentityCard2 = credentialIdentityCard3;
                        credentialMobilePhone2 = credentialMobilePhone3;

                        tvCredential2.setText(credentialUserName3);

                        credentialId3 = "";
                        credentialUserName3 = "";
                        credentialIdentityCard3 = "";
                        credentialMobilePhone3 = "";

                        tvCredential3.setText("游客3");
                        tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                        tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                    } else {
                        credentialId2 = "";
                        credentialUserName2 = "";
                        credentialIdentityCard2 = "";
                        credentialMobilePhone2 = "";

                        tvCredential2.setText("游客2");
                        tvCredential2.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                        tvCredential2.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                    }
                } else if (identityCard.equals(credentialIdentityCard3)) {
                    // The same identity card was in slot 3, so slot 3 is cleared and its chip
                    // returns to the gray placeholder.
                    credentialId3 = "";
                    credentialUserName3 = "";
                    credentialIdentityCard3 = "";
                    credentialMobilePhone3 = "";

                    tvCredential3.setText("游客3");
                    tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                    tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                }
            } else {
                // Slot 1 holds another traveler, so this one goes into slot 2, replacing whatever
                // slot 2 held; for example with A in slot 1, picking a new traveler B fills slot
                // 2.
                credentialId2 = credentialId;
                credentialUserName2 = userName;
                credentialIdentityCard2 = identityCard;
                credentialMobilePhone2 = mobilePhone;

                tvCredential2.setText(userName);
                tvCredential2.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                tvCredential2.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

                // If the identity card matches slot 1, the entry is moved back to slot 1 and slot
                // 2 is emptied, so re-picking a traveler already in slot 1 refreshes it instead of
                // duplicating it.
                if (identityCard.equals(credentialIdentityCard1)) {
                    credentialId1 = credentialId;
                    credentialUserName1 = userName;
                    credentialIdentityCard1 = identityCard;
                    credentialMobilePhone1 = mobilePhone;

                    tvCredential1.setText(userName);

                    credentialId2 = "";
                    credentialUserName2 = "";
                    credentialIdentityCard2 = "";
                    credentialMobilePhone2 = "";

                    tvCredential2.setText("游客2");
                    tvCredential2.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                    tvCredential2.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                }
            }
        } else if (GoodsNumber == 3) {
            //多个游客信息，检查游客身份证是否已存在
            if (credentialId.equals(credentialId1) || credentialId1.equals("")) {
                // Three-unit case, slot 1 path; it applies the same duplicate handling as the
                // two-unit case, pulling slot 3 forward when slot 2 held the same card.
                credentialId1 = credentialId;
                credentialUserName1 = userName;
                credentialIdentityCard1 = identityCard;
                credentialMobilePhone1 = mobilePhone;

                tvCredential1.setText(userName);
                tvCredential1.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                tvCredential1.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

                if (identityCard.equals(credentialIdentityCard2)) {
                    if (!credentialId3.equals("")) {
                        credentialId2 = credentialId3;
                        credentialUserName2 = credentialUserName3;
                        credentialIdentityCard2 = credentialIdentityCard3;
                        credentialMobilePhone2 = credentialMobilePhone3;

                        tvCredential2.setText(credentialUserName3);

                        credentialId3 = "";
                        credentialUserName3 = "";
                        credentialIdentityCard3 = "";
                        credentialMobilePhone3 = "";

                        tvCredential3.setText("游客3");
                        tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                        tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                    } else {
                        credentialId2 = "";
                        credentialUserName2 = "";
                        credentialIdentityCard2 = "";
                        credentialMobilePhone2 = "";

                        tvCredential2.setText("游客2");
                        tvCredential2.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                        tvCredential2.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                    }
                } else if (identityCard.equals(credentialIdentityCard3)) {
                    credentialId3 = "";
                    credentialUserName3 = "";
                    credentialIdentityCard3 = "";
                    credentialMobilePhone3 = "";

                    tvCredential3.setText("游客3");
                    tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                    tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                }
            } else if (credentialId.equals(credentialId2) || credentialId2.equals("")) {
                // Slot 2 takes the traveler when slot 1 is taken by another ID and slot 2 holds
                // this ID or is empty.
                credentialId2 = credentialId;
                credentialUserName2 = userName;
                credentialIdentityCard2 = identityCard;
                credentialMobilePhone2 = mobilePhone;

                tvCredential2.setText(userName);
                tvCredential2.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                tvCredential2.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

                // A match with slot 1 moves the entry into slot 1, then slot 2 is refilled from
                // slot 3 or cleared, so the filled slots stay packed from the front.
                if (identityCard.equals(credentialIdentityCard1)) {
                    credentialId1 = credentialId;
                    credentialUserName1 = userName;
                    credentialIdentityCard1 = identityCard;
                    credentialMobilePhone1 = mobilePhone;

                    tvCredential1.setText(userName);

                    if (!credentialId3.equals("")) {
                        credentialId2 = credentialId3;
                        credentialUserName2 = credentialUserName3;
                        credentialIdentityCard2 = credentialIdentityCard3;
                        credentialMobilePhone2 = credentialMobilePhone3;

                        tvCredential2.setText(credentialUserName3);

                        credentialId3 = "";
                        credentialUserName3 = "";
                        credentialIdentityCard3 = "";
                        credentialMobilePhone3 = "";

                        tvCredential3.setText("游客3");
                        tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                        tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                    } else {
                        credentialId2 = "";
                        credentialUserName2 = "";
                        credentialIdentityCard2 = "";
                        credentialMobilePhone2 = "";

                        tvCredential2.setText("游客2");
                        tvCredential2.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                        tvCredential2.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                    }
                } else if (identityCard.equals(credentialIdentityCard3)) {
                    credentialId3 = "";
                    credentialUserName3 = "";
                    credentialIdentityCard3 = "";
                    credentialMobilePhone3 = "";

                    tvCredential3.setText("游客3");
                    tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                    tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                }
            } else {
                // Reached once slots 1 and 2 hold other IDs, so a further distinct traveler
                // replaces slot 3.
                credentialId3 = credentialId;
                credentialUserName3 = userName;
                credentialIdentityCard3 = identityCard;
                credentialMobilePhone3 = mobilePhone;

                tvCredential3.setText(userName);
                tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));

                // A duplicate card in slot 1 or slot 2 updates that slot instead and clears slot 3
                // again.
                if (identityCard.equals(credentialIdentityCard1)) {
                    credentialId1 = credentialId;
                    credentialUserName1 = userName;
                    credentialIdentityCard1 = identityCard;
                    credentialMobilePhone1 = mobilePhone;

                    tvCredential1.setText(userName);

                    credentialId3 = "";
                    credentialUserName3 = "";
                    credentialIdentityCard3 = "";
                    credentialMobilePhone3 = "";

                    tvCredential3.setText("游客3");
                    tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                    tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                } else if (identityCard.equals(credentialIdentityCard2)) {
                    credentialId2 = credentialId;
                    credentialUserName2 = userName;
                    credentialIdentityCard2 = identityCard;
                    credentialMobilePhone2 = mobilePhone;

                    tvCredential2.setText(userName);

                    credentialId3 = "";
                    credentialUserName3 = "";
                    credentialIdentityCard3 = "";
                    credentialMobilePhone3 = "";

                    tvCredential3.setText("游客3");
                    tvCredential3.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
                    tvCredential3.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray_border3));
                }
            }
        }
    }

    //加载订单商品、默认地址信息
    public void loadOrderInfo() {
        // The loading dialog is shown after the thread starts; the thread's handler hides it once
        // the results are bound.
        Thread thread = new Thread(new LoadOrderInfoThread());
        thread.start();
        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_order_creating));
    }

    //重新加载订单商品信息
    public void reloadOrderInfo() {
        // Used after a quantity change; only the goods rows are re-fetched, while the address,
        // travelers and exchange rate stay as they are.
        Thread thread = new Thread(new ReLoadOrderInfoThread());
        thread.start();
        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_order_recreating));
    }

    //加载物流费用
    public void loadLogisticsPrice() {
        // Called after goods or address changes, because the fee depends on the province and on
        // goodsPrice for the free-shipping threshold.
        Thread thread = new Thread(new GetLogisticsPriceThread());
        thread.start();
        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_logistics_price_getting));
    }

    /**
     * The Handler is built when the Runnable is constructed, which happens on the UI thread in
     * loadOrderInfo, so it binds to the main Looper and handleMessage may touch views.
     */
    private class LoadOrderInfoThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Goods must be bound before the logistics fetch, because bindLogistics reads
                // goodsPrice and isVirtualGoods and bindOrderPrice then builds the payable amount.
                bindAddress();
                bindCredential();
                bindGoodsList();

                //加载物流费用
                loadLogisticsPrice();

                try {
                    // A missing or unparsable rate keeps the current exchangeRate and leaves the
                    // rate tip unset; the tip's $$$ placeholder is replaced with the rate.
                    Map<String, Object> result = FastJsonUtil.getJsonToMap(exchangeRateJsonString);
                    exchangeRate = Double.parseDouble(result.get("ExchangeRate").toString());
                    tvExchangeRateTip.setText(getResources().getString(R.string.exchange_rate_tip).replace("$$$", String.valueOf(exchangeRate)));
                } catch (Exception e) { }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
        @Override
        public void run() {
            //加载订单商品列表
            Map<String, Object> dataMap = new HashMap<>();
            // The four requests run one after another on this thread and store their JSON in
            // fields; one empty message then triggers the binding on the UI thread.
            dataMap.put("userid", nowUser.getUserID());
            goodsJsonString = HttpUtil.getJSONArrayByPost("GET_ORDER_CONFIRM_GOODS", dataMap, AuthenticationType.普通认证);

            //加载用户默认收货地址信息
            dataMap = new HashMap<>();
            dataMap.put("userid", nowUser.getUserID());
            addressJsonString = HttpUtil.getJSONArrayByPost("GET_DEFAULT_USER_ADDRESS", dataMap, AuthenticationType.普通认证);

            //加载用户默认游客信息
            dataMap = new HashMap<>();
            dataMap.put("userid", nowUser.getUserID());
            credentialJsonString = HttpUtil.getJSONArrayByPost("GET_DEFAULT_USER_CREDENTIAL", dataMap, AuthenticationType.普通认证);

            //加载汇率
            exchangeRateJsonString = HttpUtil.getJSONArrayByPost("GET_EXCHANGE_RATE", null, AuthenticationType.普通认证);

            Message message = Message.obtain();
            handler.sendMessage(message);
        }
    }

    private class ReLoadOrderInfoThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Rebinds the goods list, which recomputes goodsPrice, the volunteer bounds and
                // ticket fields, then refreshes the fee and payable amount.
                bindGoodsList();

                //加载物流费用
                loadLogisticsPrice();

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
        @Override
        public void run() {
            //加载订单商品列表
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("userid", nowUser.getUserID());
            goodsJsonString = HttpUtil.getJSONArrayByPost("GET_ORDER_CONFIRM_GOODS", dataMap, AuthenticationType.普通认证);

            Message message = Message.obtain();
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches the fee and free-shipping threshold for the selected province on a worker thread,
     * then applies them on the UI thread.
     */
    private class GetLogisticsPriceThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // bindLogistics sets orderPrice, which bindOrderPrice then rounds and reduces by
                // the deductions, so the order of these calls matters.
                bindLogistics();
                bindOrderPrice();
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
        @Override
        public void run() {
            //加载物流费用
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("userid", nowUser.getUserID());
            // With no address bound the region ID is -1; the server's answer for that case decides
            // the fee.
            dataMap.put("regionid", selectedProvincesID);
            String logisticsJsonString = HttpUtil.getJSONArrayByPost("GET_LOGISTICS_INFO", dataMap, AuthenticationType.普通认证);
            Map<String, Object> logisticsData = FastJsonUtil.getJsonToMap(logisticsJsonString);
            // Each value is parsed in its own try, so a missing or unparsable key keeps the
            // previously stored fee or threshold.
            try {
                logisticsPrice = Double.parseDouble(logisticsData.get("LogisticsPrice").toString());
            } catch (Exception e) { }
            try {
                logisticsFreePrice = Double.parseDouble(logisticsData.get("FreePrice").toString());
            } catch (Exception e) { }

            Message message = Message.obtain();
            handler.sendMessage(message);
        }
    }

    /**
     * Asks the server to change the first goods row's quantity; on success the deductions are
     * cleared and the goods are reloaded.
     */
    private class GoodsNumberChangedThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String errorInfo = (String) msg.obj;
                // An ErrorType of -1 in arg2 signals success; any other value, including the
                // default 0 left when there is no parsable reply, shows the error text instead.
                if (msg.arg2 == -1) {
                    // Both deductions are cleared through their delete buttons before reloading,
                    // since the price and volunteer bounds change with the quantity.
                    btnDeleteUseVolunteerValue.callOnClick();
                    btnDeleteUseMoney.callOnClick();
                    reloadOrderInfo();
                } else {
                    CommonUtil.showPromptDialog(
                            GoodsOrderConfirm.instance,
                            GoodsOrderConfirm.instance.getResources().getString(R.string.prompt),
                            errorInfo
                    );
                }
                return false;
            }
        });
        @Override
        public void run() {
            //变更购物车商品数量
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("userid", nowUser.getUserID());
            dataMap.put("goodsid", GoodsID);
            // Sends the requested quantity, not GoodsNumber, together with the direction code 1
            // for add or 2 for reduce.
            dataMap.put("goodsnumber", GoodsNumberTemp);
            dataMap.put("goodsnumberchangedtype", GoodsNumberChangedType);
            String jsonString = HttpUtil.getJSONArrayByPost("GOODS_NUMBER_CHANGED", dataMap, AuthenticationType.普通认证);

            Message message = Message.obtain();
            // Defaults to the generic load-error text, which stays when the reply is empty or
            // cannot be read as an error model.
            message.obj = getResources().getString(R.string.loaddataerror);
            if (!jsonString.equals("")) {
                //json不为空，返回的是错误信息，包括errortype和errorinfo
                ErrorMessageModel returnMessage = FastJsonUtil.getJsonBean(jsonString, ErrorMessageModel.class);

                if (returnMessage != null) {
                    message.obj = returnMessage.getErrorInfo();
                    message.arg2 = returnMessage.getErrorType();
                }
            }

            handler.sendMessage(message);
        }
    }

    /**
     * Binds the default address if the server returned one; otherwise it shows placeholders and
     * wires the row to create a new address.
     */
    protected void bindAddress() {
        if (!addressJsonString.equals("")) {
            Map<String, Object> addressObj = FastJsonUtil.getJsonToMap(addressJsonString);

            selectedAddressID = addressObj.get("AddressID").toString();
            try {
                // The region IDs are parsed in try blocks, so an unparsable value keeps -1 and the
                // logistics request is sent without a real region.
                selectedProvincesID = Integer.parseInt(addressObj.get("ProvinceRegionID").toString());
            } catch (Exception e) { }

            selectedProvincesName = addressObj.get("ProvinceName").toString();

            try {
                selectedCityID = Integer.parseInt(addressObj.get("CityRegionID").toString());
            } catch (Exception e) { }

            selectedCityName = addressObj.get("CityName").toString();
            userName = addressObj.get("UserName").toString();
            mobilePhone = addressObj.get("MobilePhone").toString();
            postCode = addressObj.get("PostCode").toString();
            address = addressObj.get("Address").toString();

            tvUserName.setText(userName);
            tvMobilePhone.setText(mobilePhone);
            tvAddress.setText(address);

            // With an address bound, the row opens the selector seeded with the current address
            // ID, and the result returns as TO_SELECT_ADDRESS.
            layoutUserAddress.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent(instance, UserAddressSelect.class);
                    intent.putExtra("AddressID", selectedAddressID);
                    startActivityForResult(intent, TO_SELECT_ADDRESS);
                }
            });
        } else {
            tvUserName.setText(instance.getResources().getString(R.string.none));
            tvAddress.setText(instance.getResources().getString(R.string.no_address_tip));

            layoutUserAddress.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // With no address the row opens the editor with blank extras; the result
                    // returns as TO_EDIT_ADDRESS and then rewires the row to the selector.
                    Intent intent = new Intent(instance, UserAddressEdit.class);
                    intent.putExtra("address_id", "");
                    intent.putExtra("user_name", "");
                    intent.putExtra("mobile_phone", "");
                    intent.putExtra("address", "");
                    intent.putExtra("postcode", "");
                    intent.putExtra("provinces_id", "");
                    intent.putExtra("provinces_name", "");
                    intent.putExtra("city_id", 0);
                    intent.putExtra("city_name", "");
                    intent.putExtra("is_default", 0);
                    startActivityForResult(intent, TO_EDIT_ADDRESS);
                }
            });
        }
    }

    /**
     * Only slot 1 is filled from the default traveler; slots 2 and 3 stay empty until the user
     * picks or edits travelers.
     */
    protected void bindCredential() {
        if (!credentialJsonString.equals("")) {
            Map<String, Object> credentialObj = FastJsonUtil.getJsonToMap(credentialJsonString);

            credentialId1 = credentialObj.get("CredentialID").toString();
            credentialUserName1 = credentialObj.get("UserName").toString();
            credentialMobilePhone1 = credentialObj.get("MobilePhone").toString();
            credentialIdentityCard1 = credentialObj.get("IdentityCard").toString();

            tvCredential1.setText(credentialUserName1);
        }
    }

    /**
     * Builds the list adapter and derives the price, names, volunteer bounds, order kind and
     * ticket fields from the goods rows; an empty response only shows a load-error toast and
     * leaves the previous values.
     */
    private void bindGoodsList() {
        if (!goodsJsonString.equals("")) {
            goodsList = FastJsonUtil.getJsonToListMap(goodsJsonString);
            GoodsOrderConfirmAdapter goodsOrderConfirmAdapter = new GoodsOrderConfirmAdapter(instance, goodsList);
            lvGoodsOrder.setDivider(null);
            lvGoodsOrder.setAdapter(goodsOrderConfirmAdapter);

            // The accumulators are reset first so that a reload after a quantity change does not
            // add the goods twice.
            goodsPrice = 0.00;
            GoodsNames.setLength(0);

            //计算商品可使用公益时最小、最大值
            volunteerValueUseMin = 0.00;
            volunteerValueUseMax = 0.00;

            if (goodsList != null && goodsList.size() > 0) {
                double discountPrice;
                int goodsNumber;
                int isExchangeVolunteerValue;
                double volunteerValueMax;
                int goodsType;

                for (Map<String, Object> g : goodsList) {
                    // Each field defaults to zero when missing or unparsable, so such a row adds
                    // nothing to the price or bounds.
                    discountPrice = 0.00;
                    try {
                        discountPrice = Double.parseDouble(g.get("DiscountPrice").toString());
                    } catch (Exception e) { }

                    volunteerValueMax = 0.00;
                    try {
                        volunteerValueMax = Double.parseDouble(g.get("VolunteerValueMax").toString());
                    } catch (Exception e) { }

                    goodsNumber = 0;
                    try {
                        goodsNumber = Integer.parseInt(g.get("GoodsNumber").toString());
                    } catch (Exception e) { }

                    goodsType = 0;
                    try {
                        goodsType = Integer.parseInt(g.get("GoodsType").toString());
                    } catch (Exception e) { }

                    // Once a row reports 3 the order kind stays 3, because later rows and later
                    // reloads skip this assignment.
                    if (OrderGoodsType != 3) {
                        try {
                            OrderGoodsType = Integer.parseInt(g.get("OrderGoodsType").toString());
                        } catch (Exception e) { }
                    }

                    isExchangeVolunteerValue = 0;
                    try {
                        isExchangeVolunteerValue = Integer.parseInt(g.get("IsVolunteerValueConvert").toString());
                    } catch (Exception e) { }

                    // For example two units at 49.90 and one at 10.00 give a goodsPrice of 109.80.
                    goodsPrice = goodsPrice + discountPrice * goodsNumber;

                    GoodsNames.append(g.get("GoodsName").toString()).append("；");

                    if (goodsType == 1) {
                        isVirtualGoods = false;
                    }

                    // Convertible rows raise both bounds, others only the maximum; for example 3
                    // units with VolunteerValueMax 2 marked convertible plus 2 units with
                    // VolunteerValueMax 1 not marked give min 6 and max 8.
                    if (isExchangeVolunteerValue == 1) {
                        volunteerValueUseMin += volunteerValueMax * goodsNumber;
                    }

                    volunteerValueUseMax += volunteerValueMax * goodsNumber;
                }

                try {
                    // OrderID and OrderCode are read from the first row only, and each keeps its
                    // previous value when that row lacks the key.
                    OrderID = goodsList.get(0).get("OrderID").toString();
                } catch (Exception ex) { }

                try {
                    OrderCode = goodsList.get(0).get("OrderCode").toString();
                } catch (Exception ex) { }

                // Drops the last separator, so A；B； becomes A；B; this runs only when the list is
                // non-empty, so the builder is never empty here.
                GoodsNames.replace(GoodsNames.length() - 1, GoodsNames.length(), "");

                // Both ticket sections are hidden first and only shown again for order kind 3, so
                // a reload reflects the current rows.
                layoutTicketing.setVisibility(View.GONE);
                layoutCredentials.setVisibility(View.GONE);

                if (OrderGoodsType == 3) {
                    layoutTicketing.setVisibility(View.VISIBLE);

                    try {
                        GoodsID = goodsList.get(0).get("GoodsID").toString();
                    } catch (Exception ex) { }

                    try {
                        GoodsCode = goodsList.get(0).get("GoodsCode").toString();
                    } catch (Exception ex) { }

                    try {
                        GoodsThirdTypeID = Integer.parseInt(goodsList.get(0).get("GoodsThirdTypeID").toString());
                    } catch (Exception ex) { }

                    try {
                        IsRealName = Integer.parseInt(goodsList.get(0).get("IsRealName").toString());
                    } catch (Exception ex) { }

                    try {
                        // GoodsNumber is only read in ticket mode, so for other orders it keeps
                        // its earlier value.
                        GoodsNumber = Integer.parseInt(goodsList.get(0).get("GoodsNumber").toString());
                    } catch (Exception ex) { }

                    if (IsRealName == 1) {
                        layoutCredentials.setVisibility(View.VISIBLE);
                    }

                    tvGoodsNumber.setText(String.valueOf(GoodsNumber));
                    // Traveler slots beyond the quantity are cleared, so reducing to two units
                    // empties slot 3 and reducing to one also empties slot 2.
                    if (GoodsNumber <= 2) {
                        credentialId3 = "";
                        credentialUserName3 = "";
                        credentialIdentityCard3 = "";
                        credentialMobilePhone3 = "";

                        tvCredential3.setText("游客3");
                        tvCredential3.setTextColor(ContextCompat.getColor(GoodsOrderConfirm.instance, R.color.text_999));
                        tvCredential3.setBackground(ContextCompat.getDrawable(GoodsOrderConfirm.instance, R.drawable.layout_round_bg_gray_border3));
                    }

                    if (GoodsNumber == 1) {
                        credentialId2 = "";
                        credentialUserName2 = "";
                        credentialIdentityCard2 = "";
                        credentialMobilePhone2 = "";

                        tvCredential2.setText("游客2");
                        tvCredential2.setTextColor(ContextCompat.getColor(GoodsOrderConfirm.instance, R.color.text_999));
                        tvCredential2.setBackground(ContextCompat.getDrawable(GoodsOrderConfirm.instance, R.drawable.layout_round_bg_gray_border3));
                    }
                }

                try {
                    IsPay = Integer.parseInt(goodsList.get(0).get("IsPay").toString());
                } catch (Exception ex) { }

                // A row already flagged as paid triggers the pay-success update, whose handler
                // shows the success screen and closes this one.
                if (IsPay == 1) {
                    Thread thread = new Thread(new UpdateOrderPaySuccessThread());
                    thread.start();
                    CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.pay_success_tip));
                }

                // The bounds are rounded to three places and written into the tip's $$$1 and $$$2
                // placeholders.
                BigDecimal b = new BigDecimal(volunteerValueUseMin);
                volunteerValueUseMin =  b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

                b = new BigDecimal(volunteerValueUseMax);
                volunteerValueUseMax =  b.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

                tvUseMinMaxVolunteerValueTip.setText(getResources().getString(R.string.order_use_min_max_volunteer_value)
                        .replace("$$$1", String.valueOf(volunteerValueUseMin))
                        .replace("$$$2", String.valueOf(volunteerValueUseMax)));
                tvUseMinMaxVolunteerValueTip.setVisibility(View.VISIBLE);
            }

            // goodsPrice is rounded half up to two places before display and before the
            // free-shipping comparison in bindLogistics.
            BigDecimal b = new BigDecimal(goodsPrice);
            goodsPrice =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            tvGoodsPrice.setText("￥" + goodsPrice);

            //判断是否是虚拟商品
            if (isVirtualGoods) {
                // The address row is hidden for virtual goods; since isVirtualGoods is only set
                // back to true in onCreate, once physical goods are seen the row stays visible.
                layoutUserAddress.setVisibility(View.GONE);
            }

        } else {
            CommonUtil.showToast(
                    GoodsOrderConfirm.instance,
                    GoodsOrderConfirm.instance.getResources().getString(R.string.loaddataerror)
            );
        }
    }

    private void bindLogistics() {
        // Virtual goods have no fee, so orderPrice is the goods total and both logistics rows are
        // hidden.
        if (isVirtualGoods) {
            layoutLogisticsPrice.setVisibility(View.GONE);
            tvLogisticsFree.setVisibility(View.GONE);
            orderPrice = goodsPrice;
        } else {
            BigDecimal b = new BigDecimal(logisticsPrice);
            logisticsPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            b = new BigDecimal(logisticsFreePrice);
            logisticsFreePrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            // A threshold above -1 shows its tip with the amount in place of $$$, whether or not
            // it is reached.
            if (logisticsFreePrice > -1.00) {
                tvLogisticsFree.setText(instance.getResources().getString(R.string.logistics_free_tip).replace("$$$", String.valueOf(logisticsFreePrice)));
                tvLogisticsFree.setVisibility(View.VISIBLE);
            } else {
                tvLogisticsFree.setVisibility(View.GONE);
            }

            // Reaching the threshold waives the fee; for example 120.00 of goods with a 99.00
            // threshold gives an orderPrice of 120.00.
            if (logisticsFreePrice > -1.00 && goodsPrice >= logisticsFreePrice) {
                tvLogisticsPrice.setText(instance.getResources().getString(R.string.logistics_free));
                orderPrice = goodsPrice;
            } else {
                // Below the threshold a positive fee is added, so 88.00 of goods with a 10.00 fee
                // gives 98.00; a fee of zero or less counts as free and hides the threshold tip.
                if (logisticsPrice > 0) {
                    tvLogisticsPrice.setText("￥" + String.valueOf(logisticsPrice));
                    orderPrice = goodsPrice + logisticsPrice;
                } else {
                    tvLogisticsPrice.setText(instance.getResources().getString(R.string.logistics_free));
                    orderPrice = goodsPrice;
                    tvLogisticsFree.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds orderPriceTrue from the rounded orderPrice minus any positive deductions, so
     * deductions already applied survive a fee change; for example 98.00 minus 20.00 minus 10.00
     * gives 68.00.
     */
    private void bindOrderPrice() {
        BigDecimal b = new BigDecimal(orderPrice);
        orderPrice =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tvOrderPrice.setText(String.valueOf("￥" + orderPrice));

        orderPriceTrue = orderPrice;

        if (volunteerValueUseExchange > 0.00) {
            orderPriceTrue = orderPriceTrue - volunteerValueUseExchange;
        }

        if (moneyUse > 0.00) {
            orderPriceTrue = orderPriceTrue - moneyUse;
        }

        b = new BigDecimal(orderPriceTrue);
        orderPriceTrue =  b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        tvOrderPriceTrue.setText(String.valueOf("￥" + orderPriceTrue));
    }

    /**
     * Tells the server that the order identified by RechargeCode has been paid, then opens the
     * success screen.
     */
    private class UpdateOrderPaySuccessThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                // ErrorType -1 in arg1 means success; any other reply shows the returned or
                // default error text and leaves this screen open.
                if (msg.arg1 == -1) {
                    //订单成功
                    Intent intent = new Intent(instance, GoodsOrderPaySuccess.class);
                    startActivity(intent);
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(
                            GoodsOrderConfirm.instance,
                            GoodsOrderConfirm.instance.getResources().getString(R.string.prompt),
                            errorInfo
                    );
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("rechargecode", RechargeCode);
            // This request uses a different AuthenticationType constant from the other requests in
            // this screen.
            String jsonString = HttpUtil.getJSONArrayByPost("UPDATE_ORDER_PAY_SUCCESS", dataMap, EnumUtil.AuthenticationType.实时认证);

            Message message = Message.obtain();
            message.obj = getResources().getString(R.string.loaddataerror);

            if (!jsonString.equals("")) {
                //json不为空，返回的是错误信息，包括errortype和errorinfo
                ErrorMessageModel returnMessage = FastJsonUtil.getJsonBean(jsonString, ErrorMessageModel.class);

                if (returnMessage != null) {
                    message.obj = returnMessage.getErrorInfo();
                    message.arg1 = returnMessage.getErrorType();
                }
            }

            handler.sendMessage(message);
        }
    }

    /**
     * Submits the order with all prices, deductions, address and ticket data, then either opens
     * the payment screen or completes a zero-price order.
     */
    private class UpdateOrderForPayThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;

                if (msg.arg1 == -1) {
                    // One cent is the cutoff: a payable amount below 0.01, including zero, skips
                    // the payment screen and goes straight to the pay-success update.
                    if (orderPriceTrue >= 0.01) {
                        //订单成功，去支付
                        Intent intent = new Intent(instance, GoodsOrderConfirmPay.class);
                        // The payment screen receives the IDs, names and payable amount; this
                        // screen finishes so returning does not show a stale confirmation.
                        intent.putExtra("UserID", nowUser.getUserID());
                        intent.putExtra("OrderID", OrderID);
                        intent.putExtra("OrderCode", OrderCode);
                        intent.putExtra("GoodsNames", GoodsNames.toString());
                        intent.putExtra("RechargeCode", RechargeCode);
                        intent.putExtra("OrderPriceTrue", orderPriceTrue);
                        startActivity(intent);
                        instance.finish();
                    } else {
                        //0元购支付成功
                        Thread thread = new Thread(new UpdateOrderPaySuccessThread());
                        thread.start();
                        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.pay_success_tip));
                    }
                } else {
                    CommonUtil.showPromptDialog(
                            GoodsOrderConfirm.instance,
                            GoodsOrderConfirm.instance.getResources().getString(R.string.prompt),
                            errorInfo
                    );

                    // On failure the pay area is re-enabled so the user can correct the order and
                    // try again.
                    layoutPaySure.setEnabled(true);
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            //生成订单，数据提交
            Map<String, Object> dataMap = new HashMap<>();
            // The payload is taken from the fields at run time, so it reflects the last values
            // bound on the UI thread before the thread started.
            dataMap.put("userid", nowUser.getUserID());
            dataMap.put("orderid", OrderID);
            dataMap.put("ordercontent", orderContent);
            dataMap.put("username", userName);
            dataMap.put("mobilephone", mobilePhone);
            dataMap.put("postcode", postCode);
            dataMap.put("provinceregionid", selectedProvincesID);
            dataMap.put("provincename", selectedProvincesName);
            dataMap.put("cityregionid", selectedCityID);
            dataMap.put("cityname", selectedCityName);
            dataMap.put("address", address);
            dataMap.put("goodsprice", goodsPrice);
            dataMap.put("volunteervalueuse", volunteerValueUse);
            dataMap.put("volunteervalueexchangerate", exchangeRate);
            dataMap.put("volunteervaluemoney", volunteerValueUseExchange);
            dataMap.put("moneyuse", moneyUse);
            dataMap.put("orderprice", orderPrice);
            dataMap.put("orderpricetrue", orderPriceTrue);
            dataMap.put("logisticsprice", logisticsPrice);
            dataMap.put("rechargecode", RechargeCode);

            dataMap.put("ordergoodstype", OrderGoodsType);
            dataMap.put("goodsid", GoodsID);
            dataMap.put("goodscode", GoodsCode);
            dataMap.put("goodsname", GoodsNames.toString());
            dataMap.put("goodsthirdtypeid", GoodsThirdTypeID);
            dataMap.put("isrealname", IsRealName);
            // Ticket data and the comma-joined traveler lists are sent for every order; for
            // non-ticket orders they carry the defaults or empty strings.
            dataMap.put("occdate", strSelectedDate);
            dataMap.put("goodsnumber", GoodsNumber);
            dataMap.put("credentialids", credentialIds.toString());
            dataMap.put("credentialusernames", credentialUserNames.toString());
            dataMap.put("credentialidentitycards", credentialIdentityCards.toString());
            dataMap.put("credentialmobilephones", credentialMobilePhones.toString());

            String jsonString = HttpUtil.getJSONArrayByPost("UPDATE_ORDER_FOR_PAY", dataMap, AuthenticationType.普通认证);

            Message message = Message.obtain();
            message.obj = getResources().getString(R.string.loaddataerror);

            if (!jsonString.equals("")) {
                //json不为空，返回的是错误信息，包括errortype和errorinfo
                ErrorMessageModel returnMessage = FastJsonUtil.getJsonBean(jsonString, ErrorMessageModel.class);

                if (returnMessage != null) {
                    message.obj = returnMessage.getErrorInfo();
                    message.arg1 = returnMessage.getErrorType();
                }
            }

            handler.sendMessage(message);
        }
    }

    /**
     * Fetches current stock and status for the order's goods and runs the checks on the UI thread;
     * only when all pass does it call paySure.
     */
    private class LoadOrderGoodsStockNumberThread implements Runnable {
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message carries the raw JSON reply; an empty reply fails the check with a
                // data-error prompt.
                String stockNumber = msg.obj.toString();
                boolean isOk = true;

                if (stockNumber != null && !stockNumber.equals("")) {
                    List<Map<String, Object>> goodsStockNumberList = FastJsonUtil.getJsonToListMap(stockNumber);

                    if (goodsStockNumberList != null && goodsStockNumberList.size() > 0) {
                        int soldOut;
                        int deleteFlag;
                        int isTimeOut;

                        //是否有下架或过期商品
                        for(Map<String, Object> m : goodsStockNumberList) {
                            // A row passes only when both SoldOut and DeleteFlag parse to 1;
                            // otherwise the removed-goods prompt is shown and the loop stops at
                            // that row.
                            soldOut = 0;
                            try {
                                soldOut = Integer.parseInt(m.get("SoldOut").toString());
                            } catch (Exception ex) { }

                            deleteFlag = 0;
                            try {
                                deleteFlag = Integer.parseInt(m.get("DeleteFlag").toString());
                            } catch (Exception ex) { }

                            if (soldOut != 1 || deleteFlag != 1) {
                                CommonUtil.showPromptDialog(
                                        GoodsOrderConfirm.instance,
                                        GoodsOrderConfirm.this.getResources().getString(R.string.prompt),
                                        "订单中有商品已下架，请返回购物车重新操作"
                                );
                                isOk = false;
                                break;
                            } else {
                                isTimeOut = 0;
                                try {
                                    isTimeOut = Integer.parseInt(m.get("IsTimeOut").toString());
                                } catch (Exception ex) { }

                                // A passing row with IsTimeOut equal to 1 fails the check with the
                                // expired-goods prompt.
                                if (isTimeOut == 1) {
                                    CommonUtil.showPromptDialog(
                                            GoodsOrderConfirm.instance,
                                            GoodsOrderConfirm.this.getResources().getString(R.string.prompt),
                                            "订单中有商品已过期，请返回购物车重新操作"
                                    );
                                    isOk = false;
                                    break;
                                }
                            }
                        }

                        //是否有库存不足
                        if (goodsList != null && goodsList.size() > 0) {
                            int goodsNumber;
                            int stockGoodsNumber;

                            // Each ordered row is matched by GoodsID against the stock rows; an
                            // unmatched row counts as zero stock, so it fails for any positive
                            // quantity.
                            for(Map<String, Object> go : goodsList) {
                                goodsNumber = 0;
                                try {
                                    goodsNumber = Integer.parseInt(go.get("GoodsNumber").toString());
                                } catch (Exception ex) { }

                                stockGoodsNumber = 0;
                                for(Map<String, Object> ro : goodsStockNumberList) {
                                    if (go.get("GoodsID").toString().equals(ro.get("GoodsID").toString()) ) {
                                        try {
                                            stockGoodsNumber = Integer.parseInt(ro.get("StockNumber").toString());
                                        } catch (Exception ex) { }
                                        break;
                                    }
                                }

                                // For example ordering 3 units with 2 in stock shows the
                                // not-enough-stock prompt with the goods name in place of $$$.
                                if (goodsNumber > stockGoodsNumber) {
                                    CommonUtil.showPromptDialog(
                                            GoodsOrderConfirm.instance,
                                            GoodsOrderConfirm.this.getResources().getString(R.string.prompt),
                                            instance.getResources().getString(R.string.goods_stock_number_not_enough).replace("$$$", go.get("GoodsName").toString())
                                    );
                                    isOk = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        isOk = false;
                        CommonUtil.showPromptDialog(
                                GoodsOrderConfirm.instance,
                                GoodsOrderConfirm.this.getResources().getString(R.string.prompt),
                                "订单中无商品或商品已过期"
                        );
                    }
                } else {
                    isOk = false;
                    CommonUtil.showPromptDialog(
                            GoodsOrderConfirm.instance,
                            GoodsOrderConfirm.this.getResources().getString(R.string.prompt),
                            "商品数据有误，请返回重新操作"
                    );
                }

                // The dialog is hidden before paySure, which shows its own dialog when it starts
                // the submission.
                CommonUtil.hideLoadingDialog();
                if (isOk) {
                    //开始支付
                    paySure();
                } else {
                    layoutPaySure.setEnabled(true);
                }

                return false;
            }
        });
        @Override
        public void run() {
            //获取订单商品库存
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("userid", nowUser.getUserID());
            String jsonString = HttpUtil.getJSONArrayByPost("GET_ORDER_GOODS_STOCK_NUMBER", dataMap, AuthenticationType.普通认证);

            Message message = Message.obtain();
            message.obj = jsonString;
            handler.sendMessage(message);
        }
    }

    /**
     * Validates local state and starts the submission; each failure here shows a message,
     * re-enables the pay area and returns without any request.
     */
    private void paySure() {
        if (goodsList.size() > 0) {
            orderContent = etOrderContent.getText().toString().trim();
            // A new RechargeCode is generated on each attempt, and the submission and pay-success
            // requests both read it from this field.
            RechargeCode = getOutTradeNo();

            // The builders are recreated so a retry after a failed check does not append the
            // travelers a second time.
            credentialIds = new StringBuilder();
            credentialUserNames = new StringBuilder();
            credentialMobilePhones = new StringBuilder();
            credentialIdentityCards = new StringBuilder();

            if (OrderGoodsType == 3) {
                Date tempDate;
                Date now;

                try {
                    tempDate = dateFormat.parse(strSelectedDate);
                    now = dateFormat.parse(dateFormat.format(new Date()));

                    // The visit date is compared with today at midnight, so today itself is
                    // allowed and earlier days are rejected.
                    if (now.before(tempDate) || now.equals(tempDate)) {
                        //合法的日期，需要继续检查游客数量等参数
                        if (IsRealName == 1) {
                            //检查游客信息是否绑定完整
                            try {
                                int totalNumber = 0;

                                // A filled slot must carry an identity card; filled slots are
                                // appended in order with a trailing comma.
                                if (!credentialId1.equals("")) {
                                    if (credentialIdentityCard1.equals("")) {
                                        CommonUtil.showToast(GoodsOrderConfirm.instance, credentialUserName1 + "的身份证信息有误，请重新填写");
                                        layoutPaySure.setEnabled(true);
                                        return;
                                    } else {
                                        credentialIds.append(credentialId1).append(",");
                                        credentialUserNames.append(credentialUserName1).append(",");
                                        credentialIdentityCards.append(credentialIdentityCard1).append(",");
                                        credentialMobilePhones.append(credentialMobilePhone1).append(",");

                                        totalNumber += 1;
                                    }
                                }

                                if (!credentialId2.equals("")) {
                                    if (credentialIdentityCard2.equals("")) {
                                        CommonUtil.showToast(GoodsOrderConfirm.instance, credentialUserName2 + "的身份证信息有误，请重新填写");
                                        layoutPaySure.setEnabled(true);
                                        return;
                                    } else {
                                        credentialIds.append(credentialId2).append(",");
                                        credentialUserNames.append(credentialUserName2).append(",");
                                        credentialIdentityCards.append(credentialIdentityCard2).append(",");
                                        credentialMobilePhones.append(credentialMobilePhone2).append(",");

                                        totalNumber += 1;
                                    }
                                }

                                if (!credentialId3.equals("")) {
                                    if (credentialIdentityCard3.equals("")) {
                                        CommonUtil.showToast(GoodsOrderConfirm.instance, credentialUserName3 + "的身份证信息有误，请重新填写");
                                        layoutPaySure.setEnabled(true);
                                        return;
                                    } else {
                                        credentialIds.append(credentialId3).append(",");
                                        credentialUserNames.append(credentialUserName3).append(",");
                                        credentialIdentityCards.append(credentialIdentityCard3).append(",");
                                        credentialMobilePhones.append(credentialMobilePhone3).append(",");

                                        totalNumber += 1;
                                    }
                                }

                                //检查是否与数量一致
                                if (totalNumber != GoodsNumber) {
                                    CommonUtil.showToast(GoodsOrderConfirm.instance, "游客信息与购买数量不符，请重新填写");
                                    layoutPaySure.setEnabled(true);
                                    return;
                                } else {
                                    // Removes the trailing comma from each list, so 11,12, becomes
                                    // 11,12.
                                    credentialIds.replace(credentialIds.length() - 1, credentialIds.length(), "");
                                    credentialUserNames.replace(credentialUserNames.length() - 1, credentialUserNames.length(), "");
                                    credentialMobilePhones.replace(credentialMobilePhones.length() - 1, credentialMobilePhones.length(), "");
                                    credentialIdentityCards.replace(credentialIdentityCards.length() - 1, credentialIdentityCards.length(), "");
                                }
                            } catch (Exception ex) {
                                CommonUtil.showToast(GoodsOrderConfirm.instance, "游客信息有误，请重新填写");
                                layoutPaySure.setEnabled(true);
                                return;
                            }
                        }
                    } else {
                        CommonUtil.showToast(GoodsOrderConfirm.instance, "选择日期不能小于今天");
                        layoutPaySure.setEnabled(true);
                        return;
                    }
                } catch (ParseException e) {
                    CommonUtil.showToast(GoodsOrderConfirm.instance, "日期格式错误，请重新选择");
                    layoutPaySure.setEnabled(true);
                    return;
                }
            }

            // A volunteerValueUse of zero also has to meet the minimum, so an order whose minimum
            // is above zero cannot be submitted until the user applies volunteer value.
            if (volunteerValueUse < volunteerValueUseMin || volunteerValueUse > volunteerValueUseMax) {
                CommonUtil.showToast(
                        GoodsOrderConfirm.instance,
                        instance.getResources().getString(R.string.order_use_min_max_volunteer_value)
                                .replace("$$$1", String.valueOf(volunteerValueUseMin))
                                .replace("$$$2", String.valueOf(volunteerValueUseMax))
                );
                layoutPaySure.setEnabled(true);
            } else {
                // An address is required only for physical goods and counts as present when
                // userName is non-empty.
                if (isVirtualGoods) {
                    //不是实物商品，不需要地址
                    //创建订单
                    Thread thread = new Thread(new UpdateOrderForPayThread());
                    thread.start();
                    CommonUtil.showLoadingDialog(GoodsOrderConfirm.instance, instance.getResources().getString(R.string.wait_ordering));
                } else {
                    if (!userName.equals("")) {
                        //创建订单
                        Thread thread = new Thread(new UpdateOrderForPayThread());
                        thread.start();
                        CommonUtil.showLoadingDialog(GoodsOrderConfirm.instance, instance.getResources().getString(R.string.wait_ordering));
                    } else {
                        CommonUtil.showToast(GoodsOrderConfirm.instance, instance.getResources().getString(R.string.please_select_address));
                        layoutPaySure.setEnabled(true);
                    }
                }
            }
        } else {
            CommonUtil.showToast(GoodsOrderConfirm.instance, instance.getResources().getString(R.string.no_goods));
            layoutPaySure.setEnabled(true);
        }
    }

    //生成商户订单号
    private String getOutTradeNo() {
        // The first ten characters come from the current month, day and time; the rest is taken
        // from the leading digits of a random non-negative int, and the result is cut to its first
        // 15 characters.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt(Integer.MAX_VALUE);
        key = key.substring(0, 15);
        return key;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes the screen at once without asking; every other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK )) {
            instance.finish();         // 直接退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
