/*
 * Lists search words, writing each map's WordsName into the single TextView of a row and reusing
 * inflated rows through a ViewHolder kept in the view tag. Only WordsName is read from each map;
 * WordsID is never touched here.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索历史关键词列表(CommonwealJobSearchDao 的 WordsID、WordsName)。
 */
public class SearchWordsAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public SearchWordsAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Both getItem and getItemId return constants, null and 0, so click handlers must index mList
     * by position to get the clicked word.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.search_words_adapter_item, null);
            viewHolder.tvWordsName = (TextView) view.findViewById(R.id.tvWordsName);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // A missing or null WordsName is swallowed, so a recycled row then keeps the word it
        // showed before.
        try {
            viewHolder.tvWordsName.setText(mList.get(position).get("WordsName").toString());
        } catch (Exception ex) {
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvWordsName;
    }
}
