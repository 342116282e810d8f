/*
 * Shows a single-choice list of education levels fetched from the server and returns the chosen ID
 * and name to the caller. onCreate reads the incoming selection and wires the views in
 * initControls, then starts LoadInitInfoThread. That thread's network call runs off the main
 * thread, stores its response in jsonType and then posts an empty message, and the handler fills
 * the list from that field. Row clicks update educationId and educationName, and only the confirm
 * button writes them back into the launching intent with RESULT_OK.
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

import com.dratenex.ygsj.adapter.EducationSelectAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.List;
import java.util.Map;

public class UserEducationSelect extends Activity {


    /**
     * Set in onCreate to the latest instance and used as the Context and finish target inside
     * listeners and handler callbacks.
     */
    public static UserEducationSelect instance = null;
    private Intent lastIntent;

    //传递过来的值
    private int educationId;
    /**
     * Both fields start from the intent extras and are replaced on each row click; the confirm
     * button sends back whatever they hold.
     */
    private String educationName;

    //控件
    private ScrollView scrollViewEducation;
    private ListViewForScrollView lvEducation;
    private RelativeLayout layoutLoading;
    private TextView tvLoadResult;

    //变量
    private String jsonType;


    /**
     * These keys are used both to read the preselected value and to return the chosen one in the
     * same intent.
     */
    public static final String KEY_EDUCATION_ID = "EducationID"; // int
    public static final String KEY_EDUCATION_NAME = "EducationName"; // String

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_education_select);

        instance = this;

        initControls();

        // Started after initControls because the handler fills lvEducation and reads educationId,
        // which initControls sets up.
        new Thread(new LoadInitInfoThread()).start();
    }

    private void initControls() {
        //传递过来的值
        lastIntent = getIntent();
        // Defaults to 0 when the caller passes no ID; educationName is null when its extra is
        // absent.
        educationId = lastIntent.getIntExtra(KEY_EDUCATION_ID, 0);
        educationName = lastIntent.getStringExtra(KEY_EDUCATION_NAME);

        //控件
        layoutLoading = findViewById(R.id.layoutLoading);
        tvLoadResult = findViewById(R.id.tvLoadResult);
        scrollViewEducation = findViewById(R.id.scrollViewEducation);
        lvEducation = findViewById(R.id.lvEducation);

        //点击切换单选按钮的状态
        lvEducation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {

                if (CommonUtil.isNotFastClick()) {

                    //设置所有项都为未选中
                    for (int i = 0; i < lvEducation.getChildCount(); i++) {
                        // Only rows currently laid out are children here, so the loop resets the
                        // radio icons of those rows.
                        LinearLayout mLayout = (LinearLayout) lvEducation.getChildAt(i);
                        ImageView img = mLayout.findViewById(R.id.imgRadioSelect);
                        img.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                    }

                    //点击的项
                    TextView mCity = v.findViewById(R.id.tvEducationID);
                    TextView mCountry = v.findViewById(R.id.tvEducationName);

                    //设置点击项为选中
                    ImageView img = v.findViewById(R.id.imgRadioSelect);
                    img.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));

                    //设置全局变量值
                    try {
                        // ID text that does not parse leaves educationId at its earlier value,
                        // while educationName below still changes.
                        educationId = Integer.parseInt(mCity.getText().toString());
                    } catch (Exception ex) {
                    }
                    educationName = mCountry.getText().toString();

                }
            }
        });

        View btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //传值
                lastIntent.putExtra(KEY_EDUCATION_ID, educationId);
                // The extras go back into the launching intent itself, overwriting the values the
                // caller sent.
                lastIntent.putExtra(KEY_EDUCATION_NAME, educationName);
                setResult(RESULT_OK, lastIntent);
                instance.finish();
            }
        });
        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                instance.finish();
            }
        });
    }

    //加载数据
    private class LoadInitInfoThread implements Runnable {
        @Override
        public void run() {
            // Runs on the worker thread; the response goes into the jsonType field because the
            // message carries no data.
            jsonType = HttpUtil.getJSONArrayByPost("GET_EDUCATION_LIST", null, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }

        /**
         * Created when the Runnable is constructed in onCreate, so the Handler binds to the main
         * looper and its callback may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //如果不为空
                if (!jsonType.equals("")) {

                    //转换JSON
                    List<Map<String, Object>> dataList;
                    dataList = FastJsonUtil.getJsonToListMap(jsonType);
                    // A parse that yields null or no rows shows the no-data text and leaves the
                    // loading layout visible.
                    if (dataList != null && dataList.size() > 0) {
                        // The current ID reaches the adapter as text, e.g. 3 becomes "3".
                        EducationSelectAdapter adapter = new EducationSelectAdapter(instance, dataList, String.valueOf(educationId));
                        lvEducation.setAdapter(adapter);

                        //隐藏提示
                        layoutLoading.setVisibility(View.GONE);
                        scrollViewEducation.setVisibility(View.VISIBLE);

                    } else {
                        tvLoadResult.setText(getResources().getString(R.string.no_bank_data));
                    }

                } else {
                    // An empty response string counts as a failed request; the list stays hidden.
                    tvLoadResult.setText(getResources().getString(R.string.loaddataerror));
                }

                return false;
            }
        });
    }




    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Like the cancel button, the back key finishes without a result.
            instance.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
