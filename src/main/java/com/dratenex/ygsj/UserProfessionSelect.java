/*
 * Lets the user pick one profession from a server-supplied list and returns the choice to the
 * caller. onCreate reads the preselected id and name from the launching intent, wires the list and
 * buttons, then starts a background fetch. The fetch's main-thread handler either builds the
 * adapter with the current id or shows a message when nothing usable came back. Row taps overwrite
 * the professionId and professionName fields. The confirm button writes those fields into the same
 * intent that launched the screen and returns RESULT_OK.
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

import com.dratenex.ygsj.adapter.ProfessionSelectAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.List;
import java.util.Map;

public class UserProfessionSelect extends Activity {

    /**
     * Static reference to the most recently created instance; the listeners, the handler and the
     * back key use it as Context and to finish the screen.
     */
    public static UserProfessionSelect instance;
    /**
     * Kept so the confirm button can return the chosen values inside the intent that started this
     * screen.
     */
    private Intent lastIntent;
    /**
     * Starts as the caller's value, or 0 when the extra is absent, and is replaced by row taps.
     */
    private int professionId;
    private String professionName;
    private RelativeLayout layoutLoading;
    private TextView tvLoadResult;
    private ScrollView scrollViewProfession;
    private ListViewForScrollView lvProfession;
    /**
     * The same keys are used to read the preselected value and to return the chosen one.
     */
    public static final String KEY_PROFESSION_ID = "ProfessionID";
    public static final String KEY_PROFESSION_NAME = "ProfessionName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profession_select);
        instance = this;
        initControls();
        // The request runs off the main thread; the scroll view is shown and the loading layout
        // hidden only once the handler has rows.
        Thread th = new Thread(new LoadInitInfoThread());
        th.start();
    }

    private void initControls() {
        lastIntent = getIntent();
        professionId = lastIntent.getIntExtra(KEY_PROFESSION_ID, 0);
        professionName = lastIntent.getStringExtra(KEY_PROFESSION_NAME);
        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        tvLoadResult = (TextView) findViewById(R.id.tvLoadResult);
        scrollViewProfession = (ScrollView) findViewById(R.id.scrollViewProfession);
        lvProfession = (ListViewForScrollView) findViewById(R.id.lvProfession);
        lvProfession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CommonUtil.isNotFastClick gates rapid repeated taps.
                if (CommonUtil.isNotFastClick()) {
                    // Clears the radio image of every row view currently attached to the list
                    // first, so only the tapped row ends up marked.
                    for (int i = 0; i < lvProfession.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) lvProfession.getChildAt(i);
                        ImageView radioSelect = (ImageView) linearLayout.findViewById(R.id.imgRadioSelect);
                        radioSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                    }
                    TextView tvId = (TextView) view.findViewById(R.id.tvProfessionID);
                    TextView tvName = (TextView) view.findViewById(R.id.tvProfessionName);
                    ImageView radioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
                    radioSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
                    try {
                        // The id is read back from the row's text; if it is not an integer, the
                        // previous professionId is kept while the name below still changes.
                        professionId = Integer.parseInt(tvId.getText().toString());
                    } catch (Exception e) {
                    }

                    professionName = tvName.getText().toString();
                }
            }
        });

        View btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Returns whatever the fields hold, so with no tap the caller gets its own values
                // back.
                lastIntent.putExtra(KEY_PROFESSION_ID, professionId);
                lastIntent.putExtra(KEY_PROFESSION_NAME, professionName);
                setResult(RESULT_OK, lastIntent);
                instance.finish();
            }
        });

        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // No result is set here, so the caller receives the default canceled result.
                instance.finish();
            }
        });
    }

    /**
     * Raw reply of the fetch, written on the worker thread and read by the handler after the
     * message is posted.
     */
    private String jsonType;

    private class LoadInitInfoThread implements Runnable {

        @Override
        public void run() {
            jsonType = HttpUtil.getJSONArrayByPost("GET_PROFESSION_LIST", null, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            // The empty message only signals completion; the data itself travels through jsonType.
            handler.sendMessage(msg);
        }

        /**
         * Created when the runnable is constructed in onCreate on the main thread, so
         * handleMessage runs on the main looper and may touch views.
         */
        private android.os.Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An empty reply shows the load-error text, and a reply that parses to no rows
                // shows the other message. In both cases the loading layout stays in place and
                // only its text changes.
                if (!jsonType.equals("")) {
                    List<Map<String, Object>> listData = FastJsonUtil.getJsonToListMap(jsonType);
                    if (listData != null && listData.size() > 0) {
                        // The adapter receives the current id as text, so 3 is passed as "3".
                        ProfessionSelectAdapter adapter = new ProfessionSelectAdapter(instance, listData, String.valueOf(professionId));
                        lvProfession.setAdapter(adapter);
                        layoutLoading.setVisibility(View.GONE);
                        scrollViewProfession.setVisibility(View.VISIBLE);
                    } else {
                        tvLoadResult.setText(getResources().getString(R.string.no_bank_data));
                    }
                } else {
                    tvLoadResult.setText(getResources().getString(R.string.loaddataerror));
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, the same as cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
