/*
 * Lists the countries in the local RegionCountry table and returns the chosen one. The first time
 * initInfo finds the table empty, it seeds it from DEFAULT_COUNTRIES. It then loads the rows with
 * ParentID 0 and gives them to CountrySelectAdapter together with the caller's current CountryID.
 * A row click parses RegionID from the row's map and returns it with the name in the launching
 * Intent.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.CountrySelectAdapter;
import com.dratenex.ygsj.dao.RegionCountryDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IRegionCountryDao;
import com.dratenex.ygsj.utils.CommonUtil;

import java.util.List;
import java.util.Map;

/**
 * 国家选择：读取本地RegionCountry表(ParentID为0的国家)，点击返回 RESULT_OK 和 CountryID(int)、CountryName。
 */
public class CountrySelect extends BaseActivity {

    public static CountrySelect instance;

    public static final String KEY_COUNTRY_ID = "CountryID"; // int
    public static final String KEY_COUNTRY_NAME = "CountryName"; // String

    /**
     * 没有任何接口下发国家数据，表为空时写入这些国家：RegionID, RegionName, JianPin, PinYin
     */
    private static final Object[][] DEFAULT_COUNTRIES = {
            {1, "中国", "zg", "zhongguo"},
            {2, "中国香港", "zgxg", "zhongguoxianggang"},
            {3, "中国澳门", "zgam", "zhongguoaomen"},
            {4, "中国台湾", "zgtw", "zhongguotaiwan"},
            {5, "美国", "mg", "meiguo"},
            {6, "英国", "yg", "yingguo"},
            {7, "日本", "rb", "riben"},
            {8, "韩国", "hg", "hanguo"},
            {9, "加拿大", "jnd", "jianada"},
            {10, "澳大利亚", "adly", "aodaliya"},
            {11, "其他", "qt", "qita"}
    };

    /**
     * The launching Intent, reused as the result.
     */
    private Intent lastIntent;
    /**
     * The caller's current selection; 0 when none was passed.
     */
    private int countryId;

    private ListView lvCountry;
    private TextView tvLoadResult;
    private List<Map<String, Object>> countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.country_select);
        instance = this;

        lastIntent = getIntent();
        // The same key is used for the incoming selection and the returned one.
        countryId = lastIntent.getIntExtra(KEY_COUNTRY_ID, 0);

        initControls();
        // Runs after initControls because it fills the views found there.
        initInfo();
    }

    private void initControls() {
        lvCountry = findViewById(R.id.lvCountry);
        tvLoadResult = findViewById(R.id.tvLoadResult);

        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    // position indexes countryList directly, which works because the adapter was
                    // built from the same list.
                    Map<String, Object> map = countryList.get(position);
                    int regionId = 0;
                    try {
                        // Going through toString accepts a numeric or a string value; a missing or
                        // unparsable RegionID leaves 0.
                        regionId = Integer.parseInt(map.get("RegionID").toString());
                    } catch (Exception ex) {
                    }
                    lastIntent.putExtra(KEY_COUNTRY_ID, regionId);
                    lastIntent.putExtra(KEY_COUNTRY_NAME, String.valueOf(map.get("RegionName")));
                    setResult(RESULT_OK, lastIntent);
                    instance.finish();
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    private void initInfo() {
        IRegionCountryDao countryDao = new RegionCountryDao(this);
        // Seeding happens only when the table has no rows at all; a partly filled table is left as
        // it is.
        if (countryDao.getAllCount() == 0) {
            for (int i = 0; i < DEFAULT_COUNTRIES.length; i++) {
                Object[] c = DEFAULT_COUNTRIES[i];
                // RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder
                countryDao.addOne(new Object[]{c[0], 0, 0, c[1], c[2], c[3], 0, 0, 0, i + 1});
            }
        }

        countryList = countryDao.getMapListByParentID(0);
        // A null or empty list shows tvLoadResult instead of the list.
        if (countryList != null && countryList.size() > 0) {
            lvCountry.setAdapter(new CountrySelectAdapter(instance, countryList, countryId));
            tvLoadResult.setVisibility(View.GONE);
        } else {
            tvLoadResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing without setResult leaves RESULT_CANCELED for the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
