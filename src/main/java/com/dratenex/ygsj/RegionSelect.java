/*
 * Lets the user pick a province and then one of its cities from lists read through the region
 * DAOs, and hands the choice back to the caller in the launching intent with RESULT_OK. onCreate
 * reads any earlier selection from that intent's extras, initInfo fills the province list, and
 * tapping a province swaps in that province's cities. isCityShowFlag records which list is on
 * screen; the back button and the current-region row read it to step back or move on, and
 * setCurrentRegion refreshes that row for the level shown. Only a tap on a city writes the result
 * extras.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.RegionSelectAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.dao.RegionProvinceDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.idao.IRegionProvinceDao;
import com.dratenex.ygsj.utils.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * 地区选择
 */

public class RegionSelect extends BaseActivity {

    /**
     * Static reference set in onCreate; the listeners use it as the adapter context and to finish
     * the screen.
     */
    public static RegionSelect instance;

    /**
     * These keys are used both to read the incoming selection and to write the result, so a caller
     * reads back the same names it sent; an ID of -1 means none.
     */
    public static final String KEY_PROVINCES_ID = "provinces_id";
    public static final String KEY_CITY_ID = "city_id";
    public static final String KEY_PROVINCES_NAME = "provinces_name";
    public static final String KEY_CITY_NAME = "city_name";

    private ScrollView scrollViewRegion;

    private RelativeLayout tvCurrent;
    private TextView tvCurrentName;
    private TextView tvCurrentMsg;

    private ListViewForScrollView lvProvince;
    private ListViewForScrollView lvCity;

    private IRegionProvinceDao regionProvinceDao;
    private IRegionCityDao regionCityDao;

    private Intent lastIntent;

    private Integer selectedProvincesID;
    /**
     * Holds the incoming province ID and is never changed afterwards, while selectedProvincesID
     * follows the user's taps; setCurrentRegion(2) compares the two.
     */
    private Integer preProvincesID;
    private Integer selectedCityID;
    private String selectedProvincesName;
    private String selectedCityName;

    private boolean isCityShowFlag = false;  // 市级是否显示标志


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.region_select);
        instance = this;
        lastIntent = this.getIntent();
        // getIntExtra gives -1 when the extra is absent, which setCurrentRegion treats as no
        // selection.
        selectedProvincesID = lastIntent.getIntExtra(KEY_PROVINCES_ID, -1);
        preProvincesID = lastIntent.getIntExtra(KEY_PROVINCES_ID, -1);
        selectedProvincesName = lastIntent.getStringExtra(KEY_PROVINCES_NAME);
        selectedCityID = lastIntent.getIntExtra(KEY_CITY_ID, -1);
        selectedCityName = lastIntent.getStringExtra(KEY_CITY_NAME);
        regionProvinceDao = new RegionProvinceDao(this);
        regionCityDao = new RegionCityDao(this);
        initControls();
        initInfo();
    }

    private void initControls() {
        scrollViewRegion = (ScrollView) findViewById(R.id.scrollViewProvince);
        tvCurrent = (RelativeLayout) findViewById(R.id.tvCurrent);
        tvCurrentName = (TextView) findViewById(R.id.tvCurrentName);
        tvCurrentMsg = (TextView) findViewById(R.id.tvCurrentMsg);

        lvProvince = (ListViewForScrollView) findViewById(R.id.lvProvince);
        lvCity = (ListViewForScrollView) findViewById(R.id.lvCity);

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    LinearLayout liview = (LinearLayout) lvProvince.getChildAt(position);
                    TextView tvRegionID = (TextView) liview.findViewById(R.id.tvRegionID);
                    TextView tvRegionName = (TextView) liview.findViewById(R.id.tvRegionName);
                    // The ID and name are read back from the tapped row's text views, so
                    // tvRegionID must hold a plain integer or parseInt throws
                    // NumberFormatException.
                    int regionID = Integer.parseInt(tvRegionID.getText().toString());
                    selectedProvincesID = regionID;
                    String regionName = tvRegionName.getText().toString();
                    selectedProvincesName = regionName;
                    List<Map<String, Object>> items = regionCityDao.getMapListByParentID(regionID);
                    // If the province has no cities the province list stays visible, but the flag
                    // below is still set, so the next back press takes the step-back branch
                    // instead of closing.
                    if (items != null && items.size() > 0) {
                        RegionSelectAdapter adapter = new RegionSelectAdapter(instance, items);
                        lvCity.setAdapter(adapter);
                        lvCity.setVisibility(View.VISIBLE);
                        lvProvince.setVisibility(View.GONE);
                        setCurrentRegion(2);
                    }
                    isCityShowFlag = true;
                }
            }
        });

        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    LinearLayout liview = (LinearLayout) lvCity.getChildAt(position);
                    TextView tvRegionID = (TextView) liview.findViewById(R.id.tvRegionID);
                    TextView tvRegionName = (TextView) liview.findViewById(R.id.tvRegionName);
                    int regionID = Integer.parseInt(tvRegionID.getText().toString());
                    selectedCityID = regionID;
                    String regionName = tvRegionName.getText().toString();
                    selectedCityName = regionName;
                    // The result carries both the province and the city from this screen's state,
                    // overwriting whatever the caller sent.
                    lastIntent.putExtra(KEY_PROVINCES_ID, selectedProvincesID);
                    lastIntent.putExtra(KEY_PROVINCES_NAME, selectedProvincesName);
                    lastIntent.putExtra(KEY_CITY_ID, selectedCityID);
                    lastIntent.putExtra(KEY_CITY_NAME, selectedCityName);

                    setResult(RESULT_OK, lastIntent);

                    instance.finish();
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // With the province list showing, back closes the screen without setting a result
                // here; with cities showing it returns to the provinces.
                if (!isCityShowFlag) {
                    instance.finish();
                } else {
                    lvProvince.setVisibility(View.VISIBLE);
                    lvCity.setVisibility(View.GONE);
                    // Clearing the city makes a later setCurrentRegion(2) hide the row, because
                    // its check needs an ID other than -1 and a non-empty name.
                    selectedCityID = -1;
                    selectedCityName = "";
                    setCurrentRegion(1);
                    isCityShowFlag = false;
                }
            }
        });

        tvCurrent.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // In the city view this row closes the screen; in the province view it opens the
                // cities of selectedProvincesID, which is the incoming province or the last one
                // tapped.
                if (isCityShowFlag) {
                    instance.finish();
                } else {
                    List<Map<String, Object>> items = regionCityDao.getMapListByParentID(selectedProvincesID);
                    if (items != null && items.size() > 0) {
                        RegionSelectAdapter adapter = new RegionSelectAdapter(instance, items);
                        lvCity.setAdapter(adapter);
                        lvCity.setVisibility(View.VISIBLE);
                        lvProvince.setVisibility(View.GONE);
                        setCurrentRegion(2);
                    }
                    isCityShowFlag = true;
                }
            }
        });
    }


    /**
     * 先初始化
     */
    private void initInfo() {
        // The row starts with the incoming province when both its ID and name were supplied,
        // otherwise it is hidden.
        setCurrentRegion(1);
        // Provinces are loaded as the children of parent ID 1.
        List<Map<String, Object>> child_list = regionProvinceDao.getMapListByParentID(1);
        if (child_list != null && child_list.size() > 0) {
            RegionSelectAdapter adapter = new RegionSelectAdapter(instance, child_list);
            lvProvince.setAdapter(adapter);
            lvProvince.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置当前地区
     *
     * @param level 层级 1-省级 2-市级
     */
    private void setCurrentRegion(int level) {
        if (level == 1) {// 省级
            if ((selectedProvincesID != -1) && (!selectedProvincesName.equals(""))) {
                tvCurrentName.setText(selectedProvincesName);
                tvCurrent.setVisibility(View.VISIBLE);
            } else {
                tvCurrent.setVisibility(View.GONE);
            }
        } else {// 市级
            // Integer.equals compares values, so the stored city shows only while browsing the
            // province the screen was opened with; e.g. opened with province 5 and city 50,
            // tapping province 5 shows city 50, tapping province 7 hides the row.
            if (preProvincesID.equals(selectedProvincesID)) {
                if ((selectedCityID != -1) && (!selectedCityName.equals(""))) {
                    tvCurrentName.setText(selectedCityName);
                    tvCurrent.setVisibility(View.VISIBLE);
                } else {
                    tvCurrent.setVisibility(View.GONE);
                }
            } else {
                tvCurrent.setVisibility(View.GONE);
            }
        }
        tvCurrentMsg.setText(getResources().getString(R.string.selected_region));
        // Every refresh scrolls the region scroll view back to y = 20.
        scrollViewRegion.smoothScrollTo(0, 20);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always closes the screen, unlike the on-screen back button, which
        // first steps back from the city list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
