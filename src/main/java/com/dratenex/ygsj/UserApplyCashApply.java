/*
 * Collects and checks a withdrawal request: it loads the user's default bank card, available
 * balance and allowed amount range, lets the user pick another card and type an amount, then
 * submits the request and opens the success screen. Loading and submitting each run an HTTP call
 * on a plain thread and pass the response to a Handler built on the main thread, which updates the
 * views and hides the loading dialog. The card fields, moneyLast, the two limits and dCashMoney
 * are shared state. The load handler and the card picker result write them, while the
 * whole-balance button, the validation and the submit thread read them. Until the load handler
 * runs, the balance and both limits are 0.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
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
 * ====================================
 * 申请提现
 * ====================================
 */
public class UserApplyCashApply extends BaseActivity {

    public static UserApplyCashApply instance = null;
    private UserInfoModel nowUser;//当前登录用户对象
    private TextView tvBankShowName, tvApplyCashAccount, tvUserMoneyLast, tvApplyMoneyLastAll, tvCashValueMsg, tvErrorMsg;
    private EditText etCashMoney;
    /**
     * Details of the chosen card. They start empty in initControls, are filled from the load
     * response or the picker result, and are sent with the request and passed on to the success
     * screen. An empty userBankId means no card is chosen.
     */
    private String userBankId, bankId, bankName, bankAccountName, bankAccountCode;//电子银行卡信息
    /**
     * Request code matched in onActivityResult to recognise the card picker's result.
     */
    public static final int TO_SELECT_USER_BANK = 1;
    /**
     * All amounts are doubles rounded to two decimals with BigDecimal HALF_UP; dCashMoney is the
     * validated amount that the submit thread sends and the success screen shows.
     */
    private double moneyLast = 0, cashValueMax = 0, cashValueMin = 0, dCashMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apply_cash_apply);
        instance = this;
        initControls();
        // The Runnable is created here on the main thread, so the Handler inside it delivers the
        // reply back to that thread.
        new Thread(new LoadInfoThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }


    /**
     * 初始化控件
     */
    private void initControls() {
        View layoutApplyCashAccount = this.findViewById(R.id.layoutApplyCashAccount);
        layoutApplyCashAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, UserBankSelect.class);
                // The current card ID, possibly empty, is handed to the picker; its answer comes
                // back in onActivityResult under TO_SELECT_USER_BANK.
                intent.putExtra("UserBankID", userBankId);
                UserApplyCashApply.this.startActivityForResult(intent, TO_SELECT_USER_BANK);
            }
        });
        tvBankShowName = (TextView) this.findViewById(R.id.tvBankShowName);
        tvApplyCashAccount = (TextView) this.findViewById(R.id.tvApplyCashAccount);
        etCashMoney = (EditText) this.findViewById(R.id.etCashMoney);
        etCashMoney.addTextChangedListener(watcherCashMoney);
        tvUserMoneyLast = (TextView) this.findViewById(R.id.tvUserMoneyLast);
        tvApplyMoneyLastAll = (TextView) this.findViewById(R.id.tvApplyMoneyLastAll);
        tvApplyMoneyLastAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Fills the field with the largest amount allowed: the whole balance when it lies
                // within the limits, or the maximum when the balance is higher. For example, with
                // limits 200 and 10000, a balance of 15000 fills in 10000.0. A balance below the
                // minimum leaves the field unchanged, though the cursor still moves to the end.
                if (moneyLast >= cashValueMin && moneyLast <= cashValueMax) {
                    etCashMoney.setText(String.valueOf(moneyLast));
                } else if (moneyLast > cashValueMax) {
                    etCashMoney.setText(String.valueOf(cashValueMax));
                }
                etCashMoney.setSelection(etCashMoney.getText().length());
            }
        });
        tvCashValueMsg = (TextView) this.findViewById(R.id.tvCashValueMsg);
        tvErrorMsg = (TextView) this.findViewById(R.id.tvErrorMsg);
        View btnApplyCash = this.findViewById(R.id.btnApplyCash);
        btnApplyCash.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitApplyCash();
            }
        });
        View btnBack = this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
        // Empty strings rather than null, because later code calls equals on userBankId and sends
        // these values as they are.
        userBankId = "";
        bankId = "";
        bankName = "";
        bankAccountName = "";
        bankAccountCode = "";
    }

    /**
     * 页面返回用户选择的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current card unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SELECT_USER_BANK) {
                try {
                    userBankId = data.getStringExtra("UserBankID");
                    bankId = data.getStringExtra("BankID");
                    bankName = data.getStringExtra("BankName");
                    bankAccountName = data.getStringExtra("AccountName");
                    bankAccountCode = data.getStringExtra("AccountCode");
                    // An empty card ID from the picker resets the display to the add-card prompt.
                    // Any exception in this block, such as a missing extra leaving userBankId
                    // null, is swallowed, and whatever fields were already assigned keep their new
                    // values.
                    if (!userBankId.equals("")) {
                        tvBankShowName.setText(bankAccountName + " (" + bankName + ")");
                        tvApplyCashAccount.setText(bankAccountCode);
                    } else {
                        tvBankShowName.setText("点击添加提现银行卡");
                        tvApplyCashAccount.setText("");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 申请界面基础信息
     */
    private class LoadInfoThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String back = (String) message.obj;
                if (!back.equals("")) {
                    Map<String, Object> map = FastJsonUtil.getJsonToMap(back);
                    // The card in the response becomes the initial selection; the picker can
                    // replace it later.
                    userBankId = map.get("UserBankID").toString();
                    bankId = map.get("BankID").toString();
                    bankName = map.get("BankName").toString();
                    bankAccountName = map.get("BankAccountName").toString();
                    bankAccountCode = map.get("BankAccountCode").toString();
                    if (!userBankId.equals("")) {
                        tvBankShowName.setText(bankAccountName + " (" + bankName + ")");
                        tvApplyCashAccount.setText(bankAccountCode);
                    } else {
                        tvBankShowName.setText("点击添加提现银行卡");
                    }
                    moneyLast = 0;
                    try {
                        // A missing or non-numeric MoneyLast throws inside the try and leaves the
                        // balance at 0.
                        moneyLast = Double.parseDouble(map.get("MoneyLast").toString());
                    } catch (Exception E) {
                    }
                    BigDecimal b = new BigDecimal(moneyLast);
                    // Rounds to two places half up, for example 123.456 becomes 123.46, so
                    // comparisons with the typed amount use the same precision.
                    moneyLast = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // Defaults of 200 and 10000 apply when the response lacks a limit or sends one
                    // that does not parse; each limit falls back on its own.
                    cashValueMin = 200;
                    cashValueMax = 10000;
                    try {
                        cashValueMin = Double.parseDouble(map.get("CashValueMin").toString());
                    } catch (Exception E) {
                    }
                    try {
                        cashValueMax = Double.parseDouble(map.get("CashValueMax").toString());
                    } catch (Exception E) {
                    }
                    BigDecimal b1 = new BigDecimal(cashValueMin);
                    cashValueMin = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    BigDecimal b2 = new BigDecimal(cashValueMax);
                    cashValueMax = b2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tvUserMoneyLast.setText("当前可用余额 " + moneyLast + "元");
                    // A balance under the minimum disables input and hides the whole-balance
                    // button. submitApplyCash repeats this check on every submit.
                    if (moneyLast < cashValueMin) {
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        tvApplyMoneyLastAll.setVisibility(View.GONE);
                        etCashMoney.setEnabled(false);
                        tvErrorMsg.setText("当前余额不足，无法提现");
                    }
                    tvCashValueMsg.setText("提现金额范围 " + cashValueMin + "元~" + cashValueMax + "元");
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                //隐藏对话框
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userid", nowUser.getUserID());
            String jsonArrayByPost = HttpUtil.getJSONArrayByPost("GET_APPLY_CASH_INFO", paramMap, EnumUtil.AuthenticationType.普通认证);
            Message m = Message.obtain();
            m.obj = jsonArrayByPost;
            handler.sendMessage(m);
        }
    }

    /**
     * 提现金额输入框监听值改变事件
     */
    private TextWatcher watcherCashMoney = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps at most two decimals by cutting off extra digits. For example, with 12.345 the
            // point is at index 2 and 6 - 1 - 2 = 3 > 2, so the text becomes 12.34 with the cursor
            // at the end. Each setText fires this listener again, and the shortened text then
            // passes these checks.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    etCashMoney.setText(s);
                    etCashMoney.setSelection(s.length());
                }
            }
            // A lone decimal point becomes 0. with the cursor after the point.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                etCashMoney.setText(s);
                etCashMoney.setSelection(2);
            }
            // A leading zero may only be followed by a point: typing 05 is cut back to 0, while
            // 0.5 is kept.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    etCashMoney.setText(s.subSequence(0, 1));
                    etCashMoney.setSelection(1);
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

    /**
     * 提交提现申请
     */
    private void submitApplyCash() {
        // Any message from an earlier attempt is hidden first. The checks then run in order, and
        // the first one that fails shows its message and stops.
        tvErrorMsg.setVisibility(View.GONE);
        if (moneyLast < cashValueMin) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("当前余额不足，无法提现");
            return;
        }
        if (userBankId.equals("")) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("请选择提现银行卡");
            return;
        }
        String cashMoney = etCashMoney.getText().toString().trim();
        if (cashMoney.equals("")) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("请输入提现金额");
            return;
        }
        dCashMoney = 0;
        try {
            // Text that does not parse leaves the amount at 0, which the zero check below reports.
            dCashMoney = Double.parseDouble(cashMoney);
        } catch (Exception E) {
        }
        BigDecimal dCashMoneyscale = new BigDecimal(dCashMoney);
        dCashMoney = dCashMoneyscale.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The balance is checked before the range, so an amount above both the balance and the
        // maximum shows the balance message.
        if (dCashMoney > moneyLast) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("提现金额不能多于当前可用余额");
            return;
        }
        if (dCashMoney <= 0) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("请正确输入提现金额");
            return;
        }
        if (dCashMoney < cashValueMin) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("提现金额不能少于最小提现限额");
            return;
        }
        if (dCashMoney > cashValueMax) {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText("提现金额不能多于最大提现限额");
            return;
        }
        // dCashMoney now holds the checked amount, which the thread sends and the success handler
        // passes on.
        new Thread(new SubmitApplyCashThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    /**
     * 重写返回键，关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 提交提现申请
     */
    private class SubmitApplyCashThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String back = (String) message.obj;
                // Only an error type of -1 from the server counts as success. A fresh message has
                // arg1 set to 0. So an empty response, or one that does not parse into
                // ErrorMessageModel, falls into the error branch with a null obj and shows the
                // generic load-error text.
                if (message.arg1 == -1) {
                    Intent intent = new Intent(instance, UserApplyCashSuccess.class);
                    intent.putExtra("BankID", bankId);
                    intent.putExtra("BankName", bankName);
                    intent.putExtra("AccountName", bankAccountName);
                    intent.putExtra("AccountCode", bankAccountCode);
                    // The amount is passed as text, for example 500.0 for an amount of 500.
                    intent.putExtra("CashMoney", String.valueOf(dCashMoney));
                    startActivity(intent);
                    instance.finish();
                } else {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(back != null && !back.equals("") ? back : getResources().getString(R.string.loaddataerror));
                }
                //隐藏对话框
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userid", nowUser.getUserID());
            paramMap.put("bankid", bankId);
            paramMap.put("bankname", bankName);
            paramMap.put("accountname", bankAccountName);
            paramMap.put("accountcode", bankAccountCode);
            paramMap.put("cashmoney", dCashMoney);
            Message m = Message.obtain();
            // This request uses the 实时认证 authentication type, unlike the two loading requests,
            // which use 普通认证.
            String back = HttpUtil.getJSONArrayByPost("USER_ALIPAY_CASH", paramMap, EnumUtil.AuthenticationType.实时认证);
            if (!back.equals("")) {
                ErrorMessageModel err = FastJsonUtil.getJsonBean(back, ErrorMessageModel.class);
                if (err != null) {
                    m.obj = err.getErrorInfo();
                    m.arg1 = err.getErrorType();
                }
            }
            handler.sendMessage(m);
        }
    }
}
