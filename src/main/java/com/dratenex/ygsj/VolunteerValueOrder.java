/*
 * Shows two switchable ranking views: an enterprise value ranking with three drop-down filter
 * panels and a region picker, and a volunteer value ranking with the current user's standing and
 * two list tabs. onCreate binds the views and click listeners, then starts one background Runnable
 * that fetches every JSON payload in sequence into string fields. The Runnable posts a single
 * empty Message, and the Handler callback fills all lists and grids on the main thread and closes
 * the loading dialog. The boolean show-flags mirror which top tab, list tab and filter panel is
 * visible, and each toggle reads them to decide what to change.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.EnterprisePropertyAapter;
import com.dratenex.ygsj.adapter.EnterpriseValueOrderAapter;
import com.dratenex.ygsj.adapter.VolunteerValueOrderAapter;
import com.dratenex.ygsj.controls.GridViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen controller; every listener and adapter gets the static instance as its Context, so
 * onCreate must set instance before initControls runs.
 */
public class VolunteerValueOrder extends BaseActivity {

    /**
     * Request code passed to startActivityForResult for the region picker and matched again in
     * onActivityResult.
     */
    public static final int TO_SELECT_REGION = 10000;

    /**
     * Points at the most recently created screen; it is assigned in onCreate and never cleared
     * here.
     */
    public static VolunteerValueOrder instance = null;

    /**
     * Logged-in user read from shared preferences; its ID is sent in the per-user request and
     * compared against ranking rows.
     */
    private UserInfoModel nowUser;

    /**
     * Start false, so the first click on either top tab always applies that tab's visibility
     * changes.
     */
    private boolean isEnterpriseOrderShow, isVolunteerOrderShow;
    private RelativeLayout layoutEnterpriseOrderLine, layoutVolunteerOrderLine;
    private RelativeLayout viewEnterpriseOrder, viewVolunteerOrder;
    /**
     * At most one of these is true: each header click hides the other two panels, and every hide
     * method resets its own flag.
     */
    private boolean isEnterprisePropertyShow, isEnterpriseValueCountShow, isEnterpriseTimeOrderShow;
    private TextView tvEnterpriseProperty, tvEnterpriseValueCount, tvEnterpriseTimeOrder, tvRegionName;
    private ImageView imgEnterpriseProperty, imgEnterpriseValueCount, imgEnterpriseTimeOrder;
    private ScrollView viewEnterpriseProperty, viewEnterpriseValueCount, viewEnterpriseTimeOrder;
    private ListView lvEnterpriseValueOrder;
    /**
     * Raw JSON strings filled by the worker thread and read only by the bind methods after the
     * Handler message arrives.
     */
    private String jsonEnterpriseValueOrderInfo, jsonEnterpriseTypeInfo, jsonEnterpriseScaleInfo;
    private String jsonEnterpriseTradeTypeInfo, jsonEnterpriseValueInfo;
    /**
     * Same guard pattern as the top tabs; a click on an already-selected list tab does nothing.
     */
    private boolean isVolunteerOrderTab1Show, isVolunteerOrderTab2Show;
    private String jsonVolunteerValueOrderInfo, jsonVolunteerValueSumInfo, jsonVolunteerValueUseInfo;
    private TextView tvOrderNumberNow, tvOverNumber, tvVolunteerValueSum, tvVolunteerOrderTab1;
    private TextView tvVolunteerOrderTab2;
    private RelativeLayout layoutVolunteerOrderTabLine1, layoutVolunteerOrderTabLine2;
    private ListView lvVolunteerValueSum, lvVolunteerValueUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        setContentView(R.layout.volunteer_value_order);

        instance = this;

        // Views have to be bound first, because the worker thread's result is bound into these
        // fields and the thread starts in loadData.
        initControls();

        loadData();
    }

    private void initControls() {
        // Read once per screen creation; a later login change is not picked up until the screen is
        // recreated.
        SharedPreferencesUtil sp = new SharedPreferencesUtil(instance);
        nowUser = sp.getLoginUser();

        findViewById(R.id.layoutEnterpriseOrder).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                enterpriseOrderClick();
            }
        });
        layoutEnterpriseOrderLine = (RelativeLayout) findViewById(R.id.layoutEnterpriseOrderLine);
        findViewById(R.id.layoutVolunteerOrder).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                volunteerOrderClick();
            }
        });
        layoutVolunteerOrderLine = (RelativeLayout) findViewById(R.id.layoutVolunteerOrderLine);
        viewEnterpriseOrder = (RelativeLayout) findViewById(R.id.viewEnterpriseOrder);
        tvRegionName = (TextView) findViewById(R.id.tvRegionName);
        tvEnterpriseProperty = (TextView) findViewById(R.id.tvEnterpriseProperty);
        tvEnterpriseValueCount = (TextView) findViewById(R.id.tvEnterpriseValueCount);
        tvEnterpriseTimeOrder = (TextView) findViewById(R.id.tvEnterpriseTimeOrder);
        imgEnterpriseProperty = (ImageView) findViewById(R.id.imgEnterpriseProperty);
        imgEnterpriseValueCount = (ImageView) findViewById(R.id.imgEnterpriseValueCount);
        imgEnterpriseTimeOrder = (ImageView) findViewById(R.id.imgEnterpriseTimeOrder);
        viewEnterpriseProperty = (ScrollView) findViewById(R.id.viewEnterpriseProperty);
        viewEnterpriseValueCount = (ScrollView) findViewById(R.id.viewEnterpriseValueCount);
        viewEnterpriseTimeOrder = (ScrollView) findViewById(R.id.viewEnterpriseTimeOrder);
        findViewById(R.id.layoutRegion).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The result returns through onActivityResult with TO_SELECT_REGION; the picker
                // opens regardless of which filter panel was showing.
                Intent selectIntent = new Intent(instance, CityPicker.class);
                startActivityForResult(selectIntent, TO_SELECT_REGION);
                // Closes all three filter panels so none is left open behind the picker.
                hideEnterpriseProperty();
                hideEnterpriseValueCount();
                hideEnterpriseTimeOrder();
            }
        });
        findViewById(R.id.layoutEnterpriseProperty).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Toggle: a closed panel opens with blue text and an up arrow, and an open one
                // closes through hideEnterpriseProperty.
                if (!isEnterprisePropertyShow) {
                    isEnterprisePropertyShow = true;
                    viewEnterpriseProperty.setVisibility(View.VISIBLE);
                    tvEnterpriseProperty.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                    imgEnterpriseProperty.setBackground(ContextCompat.getDrawable(instance, R.mipmap.icon_arrow_blue_up));
                } else {
                    hideEnterpriseProperty();
                }
                // Runs on both branches, so opening this panel always closes the other two and
                // keeps at most one open.
                hideEnterpriseValueCount();
                hideEnterpriseTimeOrder();
            }
        });
        findViewById(R.id.layoutEnterpriseValueCount).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!isEnterpriseValueCountShow) {
                    isEnterpriseValueCountShow = true;
                    viewEnterpriseValueCount.setVisibility(View.VISIBLE);
                    tvEnterpriseValueCount.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                    imgEnterpriseValueCount.setBackground(ContextCompat.getDrawable(instance, R.mipmap.icon_arrow_blue_up));
                } else {
                    hideEnterpriseValueCount();
                }
                hideEnterpriseProperty();
                hideEnterpriseTimeOrder();
            }
        });
        findViewById(R.id.layoutEnterpriseTimeOrder).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!isEnterpriseTimeOrderShow) {
                    isEnterpriseTimeOrderShow = true;
                    viewEnterpriseTimeOrder.setVisibility(View.VISIBLE);
                    tvEnterpriseTimeOrder.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                    imgEnterpriseTimeOrder.setBackground(ContextCompat.getDrawable(instance, R.mipmap.icon_arrow_blue_up));
                } else {
                    hideEnterpriseTimeOrder();
                }
                hideEnterpriseProperty();
                hideEnterpriseValueCount();
            }
        });
        lvEnterpriseValueOrder = (ListView) findViewById(R.id.lvEnterpriseValueOrder);
        viewVolunteerOrder = (RelativeLayout) findViewById(R.id.viewVolunteerOrder);
        tvOrderNumberNow = (TextView) findViewById(R.id.tvOrderNumberNow);
        tvOverNumber = (TextView) findViewById(R.id.tvOverNumber);
        tvVolunteerValueSum = (TextView) findViewById(R.id.tvVolunteerValueSum);
        findViewById(R.id.layoutVolunteerOrderTab1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                volunteerOrderTab1Click();
            }
        });
        tvVolunteerOrderTab1 = (TextView) findViewById(R.id.tvVolunteerOrderTab1);
        layoutVolunteerOrderTabLine1 = (RelativeLayout) findViewById(R.id.layoutVolunteerOrderTabLine1);
        lvVolunteerValueSum = (ListView) findViewById(R.id.lvVolunteerValueSum);
        findViewById(R.id.layoutVolunteerOrderTab2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                volunteerOrderTab2Click();
            }
        });
        tvVolunteerOrderTab2 = (TextView) findViewById(R.id.tvVolunteerOrderTab2);
        layoutVolunteerOrderTabLine2 = (RelativeLayout) findViewById(R.id.layoutVolunteerOrderTabLine2);
        lvVolunteerValueUse = (ListView) findViewById(R.id.lvVolunteerValueUse);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * Switches to the enterprise view by showing its underline and content and hiding the
     * volunteer ones; the flag check makes repeated clicks a no-op.
     */
    protected void enterpriseOrderClick() {
        if (!isEnterpriseOrderShow) {
            layoutEnterpriseOrderLine.setVisibility(View.VISIBLE);
            layoutVolunteerOrderLine.setVisibility(View.GONE);
            viewEnterpriseOrder.setVisibility(View.VISIBLE);
            viewVolunteerOrder.setVisibility(View.GONE);
            isEnterpriseOrderShow = true;
            isVolunteerOrderShow = false;
        }
    }

    /**
     * Mirror of enterpriseOrderClick, and both flags are set together so exactly one stays true
     * after either call.
     */
    protected void volunteerOrderClick() {
        if (!isVolunteerOrderShow) {
            layoutEnterpriseOrderLine.setVisibility(View.GONE);
            layoutVolunteerOrderLine.setVisibility(View.VISIBLE);
            viewEnterpriseOrder.setVisibility(View.GONE);
            viewVolunteerOrder.setVisibility(View.VISIBLE);
            isEnterpriseOrderShow = false;
            isVolunteerOrderShow = true;
        }
    }

    /**
     * Selects the first list tab; the chosen label turns text_blue and the other text_666.
     */
    protected void volunteerOrderTab1Click() {
        if (!isVolunteerOrderTab1Show) {
            tvVolunteerOrderTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
            tvVolunteerOrderTab2.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
            layoutVolunteerOrderTabLine1.setVisibility(View.VISIBLE);
            // The inactive underline is INVISIBLE rather than GONE so the tab row keeps its
            // layout, while the inactive list is GONE and frees its space.
            layoutVolunteerOrderTabLine2.setVisibility(View.INVISIBLE);
            lvVolunteerValueSum.setVisibility(View.VISIBLE);
            lvVolunteerValueUse.setVisibility(View.GONE);
            isVolunteerOrderTab1Show = true;
            isVolunteerOrderTab2Show = false;
        }
    }

    /**
     * Exact inverse of volunteerOrderTab1Click; the two flags are swapped together so only one tab
     * is marked shown.
     */
    protected void volunteerOrderTab2Click() {
        if (!isVolunteerOrderTab2Show) {
            tvVolunteerOrderTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
            tvVolunteerOrderTab2.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
            layoutVolunteerOrderTabLine1.setVisibility(View.INVISIBLE);
            layoutVolunteerOrderTabLine2.setVisibility(View.VISIBLE);
            lvVolunteerValueSum.setVisibility(View.GONE);
            lvVolunteerValueUse.setVisibility(View.VISIBLE);
            isVolunteerOrderTab1Show = false;
            isVolunteerOrderTab2Show = true;
        }
    }

    /**
     * Restores the closed look (text_333, gray arrow) and clears the flag; the header toggle
     * relies on flag and visibility matching.
     */
    private void hideEnterpriseProperty() {
        isEnterprisePropertyShow = false;
        viewEnterpriseProperty.setVisibility(View.GONE);
        tvEnterpriseProperty.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
        imgEnterpriseProperty.setBackground(ContextCompat.getDrawable(instance, R.mipmap.icon_arrow_gray));
    }

    /**
     * Same reset as hideEnterpriseProperty for the value-count panel; the value grid's item click
     * also calls it.
     */
    private void hideEnterpriseValueCount() {
        isEnterpriseValueCountShow = false;
        viewEnterpriseValueCount.setVisibility(View.GONE);
        tvEnterpriseValueCount.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
        imgEnterpriseValueCount.setBackground(ContextCompat.getDrawable(instance, R.mipmap.icon_arrow_gray));
    }

    /**
     * Same reset for the time panel; the year grid's item click calls it after a selection.
     */
    private void hideEnterpriseTimeOrder() {
        isEnterpriseTimeOrderShow = false;
        viewEnterpriseTimeOrder.setVisibility(View.GONE);
        tvEnterpriseTimeOrder.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
        imgEnterpriseTimeOrder.setBackground(ContextCompat.getDrawable(instance, R.mipmap.icon_arrow_gray));
    }

    /**
     * The thread starts before the dialog is shown, yet hideLoadingDialog still runs later,
     * because the completion message is queued behind the main-thread work in progress.
     */
    private void loadData() {
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    /**
     * Runs the eight requests one after another on a single worker thread, writes each result into
     * its field, then signals the Handler once.
     */
    private class LoadFromServerThread implements Runnable {

        @Override
        public void run() {
            // Five enterprise requests carry no parameters, so they always fetch the same data
            // whatever region or filter is shown on screen.
            jsonEnterpriseValueOrderInfo =
                    HttpUtil.getJSONArrayByPost("GET_ENTERPRISE_VALUE_ORDER", null,
                            EnumUtil.AuthenticationType.普通认证);
            jsonEnterpriseTypeInfo = HttpUtil.getJSONArrayByPost("GET_ENTERPRISE_TYPE", null,
                    EnumUtil.AuthenticationType.普通认证);
            jsonEnterpriseScaleInfo = HttpUtil.getJSONArrayByPost("GET_ENTERPRISE_SCALE", null,
                    EnumUtil.AuthenticationType.普通认证);
            jsonEnterpriseTradeTypeInfo =
                    HttpUtil.getJSONArrayByPost("GET_ENTERPRISE_TRADE_TYPE", null,
                            EnumUtil.AuthenticationType.普通认证);
            jsonEnterpriseValueInfo =
                    HttpUtil.getJSONArrayByPost("GET_ENTERPRISE_VALUE_COUNT", null,
                            EnumUtil.AuthenticationType.普通认证);

            // Only this request is scoped to the user, sending the stored user ID under the key
            // userid.
            Map<String, Object> mapUserVolunteerValue = new HashMap<>();
            mapUserVolunteerValue.put("userid", nowUser.getUserID());
            jsonVolunteerValueOrderInfo =
                    HttpUtil.getJSONArrayByPost("GET_USER_VOLUNTEERVALUE_ORDER",
                            mapUserVolunteerValue, EnumUtil.AuthenticationType.普通认证);
            jsonVolunteerValueSumInfo =
                    HttpUtil.getJSONArrayByPost("GET_VOLUNTEER_VALUE_ORDER", null,
                            EnumUtil.AuthenticationType.普通认证);
            jsonVolunteerValueUseInfo =
                    HttpUtil.getJSONArrayByPost("GET_VOLUNTEER_VALUE_USE_ORDER", null,
                            EnumUtil.AuthenticationType.普通认证);

            // The message carries no data; the Handler reads the fields directly, and that is safe
            // because every assignment above happens before sendMessage.
            Message message = Message.obtain();
            handler.sendMessage(message);
        }
    }

    /**
     * Built in a field initializer, so it binds to the main looper of the thread creating the
     * activity, and the callback can therefore touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            bindEnterpriseOrder();
            bindVolunteerValueOrder();
            CommonUtil.hideLoadingDialog();
            // Returning false lets Handler.handleMessage also run, which adds nothing here because
            // that default method is empty.
            return false;
        }
    });

    /**
     * Turns each non-empty enterprise JSON string into a list of maps and attaches an adapter; a
     * payload equal to an empty string leaves that list or grid without an adapter.
     */
    private void bindEnterpriseOrder() {
        if (!jsonEnterpriseValueOrderInfo.equals("")) {
            List<Map<String, Object>> enterpriseValueOrderList = FastJsonUtil.getJsonToListMap(jsonEnterpriseValueOrderInfo);
            EnterpriseValueOrderAapter evoAdapter = new EnterpriseValueOrderAapter(instance, enterpriseValueOrderList);
            lvEnterpriseValueOrder.setAdapter(evoAdapter);
        }

        // The type, scale and trade-type grids all use EnterprisePropertyAapter and differ only in
        // the number 1, 2 or 3 passed to it.
        if (!jsonEnterpriseTypeInfo.equals("")) {
            List<Map<String, Object>> enterprisePropertyList = FastJsonUtil.getJsonToListMap(jsonEnterpriseTypeInfo);
            EnterprisePropertyAapter epAdapter = new EnterprisePropertyAapter(instance, enterprisePropertyList, 1);
            GridViewForScrollView gvEnterpriseType = (GridViewForScrollView) findViewById(R.id.gvEnterpriseType);
            gvEnterpriseType.setAdapter(epAdapter);
            // Clicking an item only closes the property panel, and isNotFastClick filters rapid
            // repeat taps.
            gvEnterpriseType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        hideEnterpriseProperty();
                    }
                }
            });
        }
        if (!jsonEnterpriseScaleInfo.equals("")) {
            List<Map<String, Object>> enterprisePropertyList = FastJsonUtil.getJsonToListMap(jsonEnterpriseScaleInfo);
            EnterprisePropertyAapter epAdapter = new EnterprisePropertyAapter(instance, enterprisePropertyList, 2);
            GridViewForScrollView gvEnterpriseScale = (GridViewForScrollView) findViewById(R.id.gvEnterpriseScale);
            gvEnterpriseScale.setAdapter(epAdapter);
            gvEnterpriseScale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        hideEnterpriseProperty();
                    }
                }
            });
        }
        if (!jsonEnterpriseTradeTypeInfo.equals("")) {
            List<Map<String, Object>> enterprisePropertyList = FastJsonUtil.getJsonToListMap(jsonEnterpriseTradeTypeInfo);
            EnterprisePropertyAapter epAdapter = new EnterprisePropertyAapter(instance, enterprisePropertyList, 3);
            GridViewForScrollView gvEnterpriseTradeType = (GridViewForScrollView) findViewById(R.id.gvEnterpriseTradeType);
            gvEnterpriseTradeType.setAdapter(epAdapter);
            gvEnterpriseTradeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        hideEnterpriseProperty();
                    }
                }
            });
        }
        // The value grid gets number 4, and its item click closes the value-count panel instead of
        // the property panel.
        if (!jsonEnterpriseValueInfo.equals("")) {
            List<Map<String, Object>> enterprisePropertyList = FastJsonUtil.getJsonToListMap(jsonEnterpriseValueInfo);
            EnterprisePropertyAapter epAdapter = new EnterprisePropertyAapter(instance, enterprisePropertyList, 4);
            GridViewForScrollView gvEnterpriseValue = (GridViewForScrollView) findViewById(R.id.gvEnterpriseValue);
            gvEnterpriseValue.setAdapter(epAdapter);
            gvEnterpriseValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        hideEnterpriseValueCount();
                    }
                }
            });
        }

        // 生成时间线
        Calendar c = Calendar.getInstance();
        int nowYear = c.get(Calendar.YEAR);
        // Year options exist only when the current year is past 2015; in 2015 or earlier the time
        // grid gets no adapter at all.
        if (nowYear > 2015) {
            List<Map<String, Object>> enterpriseYearOrderList = new ArrayList<>();
            Map<String, Object> mapTime = new HashMap<>();
            // The first entry uses TimeID "0" with the 全部 label ahead of the real years.
            mapTime.put("TimeID", "0");
            mapTime.put("TimeName", "全部");
            enterpriseYearOrderList.add(mapTime);//全部
            // Counts down from the current year to 2015 inclusive; in 2017 the list becomes 0,
            // 2017, 2016, 2015, which is four entries.
            while (nowYear >= 2015) {
                mapTime = new HashMap<>();
                mapTime.put("TimeID", String.valueOf(nowYear));
                // TimeID holds the year as a String while TimeName stores it as an Integer, unlike
                // the String TimeName of the first entry.
                mapTime.put("TimeName", nowYear);
                enterpriseYearOrderList.add(mapTime);
                nowYear--;
            }
            // Uses the same adapter as the filter grids, with number 5.
            EnterprisePropertyAapter epAdapter =
                    new EnterprisePropertyAapter(instance, enterpriseYearOrderList, 5);
            GridViewForScrollView gvEnterpriseTimeOrder =
                    (GridViewForScrollView) findViewById(R.id.gvEnterpriseTimeOrder);
            gvEnterpriseTimeOrder.setAdapter(epAdapter);
            gvEnterpriseTimeOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        hideEnterpriseTimeOrder();
                    }
                }
            });
        }
    }

    /**
     * Fills the user summary labels and both volunteer lists; each block runs only when its JSON
     * string is non-empty.
     */
    private void bindVolunteerValueOrder() {
        if (!jsonVolunteerValueOrderInfo.equals("")) {
            Map<String, Object> mapVolunteerValueOrder = FastJsonUtil.getJsonToMap(jsonVolunteerValueOrderInfo);
            if (mapVolunteerValueOrder != null && mapVolunteerValueOrder.size() > 0) {
                // OverNumber goes inside fixed text and VolunteerValueSum is shown as-is; both are
                // read only when the parsed map is non-empty.
                tvOverNumber.setText("已超越" + mapVolunteerValueOrder.get("OverNumber").toString() + "人");
                tvVolunteerValueSum.setText(mapVolunteerValueOrder.get("VolunteerValueSum").toString());
            }
        }
        if (!jsonVolunteerValueSumInfo.equals("")) {
            List<Map<String, Object>> volunteerValueSumList = FastJsonUtil.getJsonToListMap(jsonVolunteerValueSumInfo);
            VolunteerValueOrderAapter vvoAdapter = new VolunteerValueOrderAapter(instance, volunteerValueSumList, 1);
            lvVolunteerValueSum.setAdapter(vvoAdapter);
            // The current user's rank comes from the full ranking list, not from the per-user
            // request.
            if (volunteerValueSumList != null && volunteerValueSumList.size() > 0) {
                for (int i = 0; i < volunteerValueSumList.size(); i++) {
                    Map<String, Object> mapVolunteerValueSum = volunteerValueSumList.get(i);
                    // The first row whose UserID matches the user wins; for rows [{UserID a,
                    // OrderNumber 1}, {UserID b, OrderNumber 2}] and user b the label shows 2, and
                    // with no match it keeps its previous text.
                    if (mapVolunteerValueSum.get("UserID").toString().equals(nowUser.getUserID())) {
                        tvOrderNumberNow.setText(mapVolunteerValueSum.get("OrderNumber").toString());
                        break;
                    }
                }
            }
        }
        if (!jsonVolunteerValueUseInfo.equals("")) {
            List<Map<String, Object>> volunteerValueUseList = FastJsonUtil.getJsonToListMap(jsonVolunteerValueUseInfo);
            // The usage list reuses VolunteerValueOrderAapter with number 2, where the sum list
            // passes 1.
            VolunteerValueOrderAapter vvoAdapter = new VolunteerValueOrderAapter(instance, volunteerValueUseList, 2);
            lvVolunteerValueUse.setAdapter(vvoAdapter);
        }
    }

    /**
     * Back finishes the screen directly and returns true, so the default back handling does not
     * run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//重写系统的onKeyDown方法
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the region label unchanged; only RESULT_OK with request code
        // TO_SELECT_REGION reads the RegionName extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_REGION:
                    String regionName = data.getStringExtra("RegionName");
                    tvRegionName.setText(regionName);
                    break;
            }
        }
        // Called on every result, so the base class still sees results this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
