/*
 * Lets the user pick one bank from a server list and returns it to the caller. onCreate reads the
 * current bank id and name from the launching Intent and wires up the list and buttons. It then
 * starts a background load of GET_BANK_LIST. The reply is stored in jsonType, and a Handler built
 * on the main thread turns it into list rows, passing the current id to the adapter. Tapping a row
 * updates bankId and bankName, and Sure writes them back into the same Intent with RESULT_OK;
 * Cancel and Back finish without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.BankSelectAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.List;
import java.util.Map;

/**
 * Des：银行选择
 */
public class BankSelect extends Activity {
    public static final String KEY_BANK_ID = "BankID";
    public static final String KEY_BANK_NAME = "BankName";

    private RelativeLayout layoutLoading;
    private TextView tvLoadResult;
    private ScrollView scrollViewBank;
    private ListViewForScrollView lvBank;

    /**
     * Static reference to the most recently created instance, used as Context and to finish; each
     * onCreate overwrites it.
     */
    public static BankSelect instance;
    private Intent lastIntent;
    /**
     * Written by the loader thread before it sends its message, so the Handler always reads the
     * finished reply.
     */
    private String jsonType;

    private int bankId;
    private String bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_select);
        instance = this;

        initControls();

        new Thread(new LoadInitInfoThread()).start();
    }

    private void initControls() {
        lastIntent = this.getIntent();
        // 0 when no id was passed; the name may then be null and is returned as null unless a row
        // is tapped.
        bankId = lastIntent.getIntExtra(KEY_BANK_ID, 0);
        bankName = lastIntent.getStringExtra(KEY_BANK_NAME);

        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        tvLoadResult = (TextView) findViewById(R.id.tvLoadResult);
        scrollViewBank = (ScrollView) findViewById(R.id.scrollViewBank);

        lvBank = (ListViewForScrollView) findViewById(R.id.lvBank);
        lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    // Clears the marker on every current child row first, so only the tapped row
                    // shows as selected.
                    for (int i = 0; i < lvBank.getChildCount(); i++) {
                        LinearLayout ll = (LinearLayout) lvBank.getChildAt(i);
                        ImageView iv = (ImageView) ll.findViewById(R.id.imgRadioSelect);
                        iv.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                    }

                    TextView tvBankID = (TextView) view.findViewById(R.id.tvBankID);
                    TextView tvBankName = (TextView) view.findViewById(R.id.tvBankName);
                    ImageView imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
                    imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));

                    try {
                        // The id comes from a text view in the row. If it does not parse, bankId
                        // keeps its previous value while bankName still changes.
                        bankId = Integer.parseInt(tvBankID.getText().toString());
                    } catch (Exception ex) {
                    }
                    bankName = tvBankName.getText().toString();
                }
            }//end onItemClick
        });

        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Reuses the launching Intent, so any other extras the caller put in are returned
                // too.
                lastIntent.putExtra(KEY_BANK_ID, bankId);
                lastIntent.putExtra(KEY_BANK_NAME, bankName);
                setResult(RESULT_OK, lastIntent);
                instance.finish();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }//end initControls


    // 加载初始化信息
    private class LoadInitInfoThread implements Runnable {
        public void run() {
            jsonType = HttpUtil.getJSONArrayByPost("GET_BANK_LIST", null, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            // The message carries no data; it only signals the main thread that jsonType is ready.
            handler.sendMessage(msg);
        }

        // 创建handler
        private Handler handler = new Handler(new Handler.Callback() {
            // Runs on the main thread, because the Handler was created when LoadInitInfoThread was
            // constructed in onCreate.
            public boolean handleMessage(Message msg) {
                if (!jsonType.equals("")) {
                    List<Map<String, Object>> listBankItem = FastJsonUtil.getJsonToListMap(jsonType);
                    // A null or empty list shows the no-data text; the loading layout stays
                    // visible and the list stays hidden.
                    if (listBankItem != null && listBankItem.size() > 0) {
                        BankSelectAdapter adapter = new BankSelectAdapter(instance, listBankItem, bankId);
                        lvBank.setAdapter(adapter);

                        layoutLoading.setVisibility(View.GONE);
                        scrollViewBank.setVisibility(View.VISIBLE);
                    } else {
                        tvLoadResult.setText(BankSelect.this.getResources().getString(R.string.no_bank_data));
                    }
                } else {
                    // An empty reply is treated as a load failure and only the message text
                    // changes.
                    tvLoadResult.setText(BankSelect.this.getResources().getString(R.string.loaddataerror));
                }
                return false;
            }//end handleMessage
        });//end Handler

    }/*end LoadInitInfoThread*/

    // 返回按钮
    @Override
    public boolean onKeyDown(int key, KeyEvent keyEvent) {
        if (key == KeyEvent.KEYCODE_BACK) {
            // Finishes directly instead of going through super, so no result is set here either.
            instance.finish();
            return true;
        }
        return super.onKeyDown(key, keyEvent);
    }//end onKeyDown
}
