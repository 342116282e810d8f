/*
 * Lets the user pick a city from the local RegionCity data and returns it to the caller. The list
 * is built from two parallel lists, rowIds and rowNames, which bindAllCity and bindSearchCity
 * rebuild from scratch before calling notifyDataSetChanged on CityAdapter. A null ID marks a
 * header row, which is drawn differently and cannot be clicked. Every change in the search box
 * rebuilds the rows, and trimmed empty text brings back the full list. addHeader and addCity
 * always append to both lists together, which keeps them the same length.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.dao.RegionCityHotDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.idao.IRegionCityHotDao;
import com.dratenex.ygsj.model.RegionCityHotModel;
import com.dratenex.ygsj.model.RegionCityModel;
import com.dratenex.ygsj.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市选择：搜索框按关键字过滤，默认显示热门城市和全部城市(按拼音首字母分组)。
 * 点击城市返回 RESULT_OK 和 RegionID(int)、RegionName。
 */
public class CityPicker extends BaseActivity {

    public static CityPicker instance;

    /**
     * The ID is stored as an int, so the caller must read it with getIntExtra.
     */
    public static final String KEY_REGION_ID = "RegionID"; // int
    public static final String KEY_REGION_NAME = "RegionName"; // String

    private EditText etKeyword;
    private ListView lvCity;
    private TextView tvNoResult;

    private IRegionCityDao regionCityDao;

    //列表行：RegionID为null时是分组标题
    private List<Integer> rowIds = new ArrayList<Integer>();
    /**
     * Index-aligned with rowIds: row i shows rowNames[i].
     */
    private List<String> rowNames = new ArrayList<String>();
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city_picker);
        instance = this;
        // Must exist before bindAllCity, which reads from it.
        regionCityDao = new RegionCityDao(this);
        initControls();
        // Runs after initControls so that the adapter and tvNoResult already exist.
        bindAllCity();
    }

    private void initControls() {
        etKeyword = findViewById(R.id.etKeyword);
        lvCity = findViewById(R.id.lvCity);
        tvNoResult = findViewById(R.id.tvNoResult);

        adapter = new CityAdapter();
        lvCity.setAdapter(adapter);
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isEnabled already blocks clicks on headers, so the null check is a second guard;
                // repeated fast taps are dropped as well.
                if (rowIds.get(position) == null || !CommonUtil.isNotFastClick()) {
                    return;
                }
                // The launching Intent is reused as the result, so its original extras go back to
                // the caller too.
                Intent intent = getIntent();
                intent.putExtra(KEY_REGION_ID, rowIds.get(position).intValue());
                intent.putExtra(KEY_REGION_NAME, rowNames.get(position));
                setResult(RESULT_OK, intent);
                instance.finish();
            }
        });

        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so a keyword of only spaces shows the full list; each
                // keystroke runs a database query on the main thread.
                String keyword = s.toString().trim();
                if (keyword.equals("")) {
                    bindAllCity();
                } else {
                    bindSearchCity(keyword);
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

    /**
     * 热门城市(没有时用省会城市)，再按拼音首字母列出全部城市
     */
    private void bindAllCity() {
        // Both lists are cleared together so they stay aligned.
        rowIds.clear();
        rowNames.clear();

        IRegionCityHotDao hotDao = new RegionCityHotDao(this);
        List<RegionCityHotModel> hotList = hotDao.getAllModelList();
        // Hot cities come from RegionCityHot; when that table is empty, capital cities appear
        // under the same header instead, without letter headers.
        if (hotList.size() > 0) {
            addHeader(getString(R.string.city_picker_hot));
            for (RegionCityHotModel model : hotList) {
                addCity(model.getRegionID(), model.getRegionName());
            }
        } else {
            List<RegionCityModel> capitalList = regionCityDao.getModelListCapital();
            if (capitalList != null && capitalList.size() > 0) {
                addHeader(getString(R.string.city_picker_hot));
                addCityList(capitalList, false);
            }
        }

        List<RegionCityModel> allList = regionCityDao.getAllModelList();
        if (allList != null && allList.size() > 0) {
            // 按拼音排序后分组
            Collections.sort(allList, new Comparator<RegionCityModel>() {
                @Override
                public int compare(RegionCityModel a, RegionCityModel b) {
                    String pa = a.getPinYin() == null ? "" : a.getPinYin().toLowerCase();
                    String pb = b.getPinYin() == null ? "" : b.getPinYin().toLowerCase();
                    return pa.compareTo(pb);
                }
            });
            addHeader(getString(R.string.city_picker_all));
            addCityList(allList, true);
        }

        // The full list always hides the no-result label, even when both sections are empty.
        tvNoResult.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // Scrolls back to the top after each rebuild.
        lvCity.setSelection(0);
    }

    /**
     * 按关键字(名称、简拼、拼音)搜索城市
     */
    private void bindSearchCity(String keyword) {
        rowIds.clear();
        rowNames.clear();
        List<RegionCityModel> list = regionCityDao.getModelListByKeyword(keyword);
        if (list != null) {
            addCityList(list, false);
        }
        // A search adds no headers, so any row at all counts as a result.
        tvNoResult.setVisibility(rowIds.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        lvCity.setSelection(0);
    }

    private void addCityList(List<RegionCityModel> list, boolean letterHeader) {
        // The letter computed below is never "", so the first city always opens a header.
        String lastLetter = "";
        for (RegionCityModel model : list) {
            if (letterHeader) {
                String pinYin = model.getPinYin();
                // Example: "shanghai" gives "S", and missing pinyin gives "#". Only the previous
                // letter is compared, so an unsorted list repeats headers.
                String letter = (pinYin == null || pinYin.equals("")) ? "#" : pinYin.substring(0, 1).toUpperCase();
                if (!letter.equals(lastLetter)) {
                    addHeader(letter);
                    lastLetter = letter;
                }
            }
            addCity(model.getRegionID(), model.getRegionName());
        }
    }

    private void addHeader(String title) {
        rowIds.add(null);
        rowNames.add(title);
    }

    private void addCity(Integer regionID, String regionName) {
        // A city with a null ID is dropped, since it would be taken for a header; a null name is
        // shown as "".
        if (regionID == null) {
            return;
        }
        rowIds.add(regionID);
        rowNames.add(regionName == null ? "" : regionName);
    }

    /**
     * Reads rowIds and rowNames directly, so they may only change on the main thread and must be
     * followed by notifyDataSetChanged.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rowIds.size();
        }

        @Override
        public Object getItem(int position) {
            return rowNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // getView styles a view only when it creates it. Two view types keep ListView from
            // recycling a header view for a city row or the reverse, which would carry over the
            // wrong style.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 means header and 1 means city; both stay below getViewTypeCount.
            return rowIds.get(position) == null ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return rowIds.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            boolean header = rowIds.get(position) == null;
            if (tv == null) {
                tv = new TextView(instance);
                // mDensity is inherited. At density 2.0 this is 20 px, so every row gets 30 px of
                // left padding and 20 px of right padding. Cities also get 20 px at top and
                // bottom, and headers 10 px.
                int padding = (int) (10 * mDensity);
                tv.setPadding(padding + padding / 2, header ? padding / 2 : padding, padding, header ? padding / 2 : padding);
                tv.setTextSize(header ? 13 : 16);
                tv.setTextColor(header ? Color.parseColor("#999999") : Color.parseColor("#333333"));
                tv.setBackgroundColor(header ? Color.parseColor("#F2F2F2") : Color.WHITE);
            }
            // On reuse only the text changes; the style stays from creation.
            tv.setText(rowNames.get(position));
            return tv;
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
