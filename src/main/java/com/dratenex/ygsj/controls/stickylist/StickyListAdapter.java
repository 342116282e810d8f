/*
 * Adapts a list of friend maps into letter-grouped rows for StickyListHeadersListView. getLetter
 * derives each row's group letter, and the sort order, getHeaderId, the header views and
 * getSectionForLetter all rely on it, so they agree. getView shows the in-row letter only on a
 * group's first row, loads the avatar, and wires a click that opens IMFriendInfo with the friend's
 * ids. Values are read as strings, with missing keys read as empty.
 */
package com.dratenex.ygsj.controls.stickylist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.IMFriendInfo;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表适配器：好友按首字母（A-Z，其它归入 #）分组排序，每组第一行显示字母标题，
 * 同时为 StickyListHeadersListView 提供悬停标题。点击好友打开好友资料。
 */
public class StickyListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Map<String, Object>> mList;

    public StickyListAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        // Copies into a new list so sorting does not reorder the caller's list; a null list
        // becomes an empty adapter.
        this.mList = list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
        Collections.sort(mList, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                String la = getLetter(a), lb = getLetter(b);
                // When the letters differ, # sorts after every A-Z letter and the rest compare
                // alphabetically. When they match, rows fall back to case-sensitive String order
                // of ShowName.
                if (!la.equals(lb)) {
                    if (la.equals("#")) return 1;
                    if (lb.equals("#")) return -1;
                    return la.compareTo(lb);
                }
                return value(a, "ShowName").compareTo(value(b, "ShowName"));
            }
        });
    }

    private static String value(Map<String, Object> map, String key) {
        Object o = map.get(key);
        // Missing keys and null values both read as an empty string, so callers never see null.
        return o == null ? "" : o.toString();
    }

    /** 分组字母：FirstLetter / SortLetters，没有时取显示名的首字母 */
    private static String getLetter(Map<String, Object> map) {
        String s = value(map, "FirstLetter");
        if (s.length() == 0) s = value(map, "SortLetters");
        if (s.length() == 0) s = value(map, "ShowName");
        // Example: ShowName "zhang" with no FirstLetter or SortLetters gives "Z". Any first
        // character outside A-Z after upper-casing gives "#", and so does an entry with all three
        // keys empty.
        String letter = s.length() == 0 ? "#" : s.substring(0, 1).toUpperCase();
        return letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : "#";
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 标题编号：同一字母的行编号相同 */
    public long getHeaderId(int position) {
        // The group letter's char code is the id, so every Z row gets 90 and every # row gets 35;
        // rows share an id exactly when they share a group.
        return getLetter(mList.get(position)).charAt(0);
    }

    /**
     * Reuses convertView when given, and casts the inflated header layout's root to TextView.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sticky_list_adapter_header, parent, false);
        }
        ((TextView) convertView).setText(getLetter(mList.get(position)));
        return convertView;
    }

    /** 某字母的第一行位置，没有该字母时返回 -1 */
    public int getSectionForLetter(String letter) {
        // This linear scan relies on the sort, so the first match is the group's first row. The
        // comparison ignores case, so "a" finds the A group.
        for (int i = 0; i < mList.size(); i++) {
            if (getLetter(mList.get(i)).equalsIgnoreCase(letter)) return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sticky_list_adapter_item, parent, false);
        }
        final Map<String, Object> map = mList.get(position);
        TextView tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
        // A row starts a group when it is row 0 or its predecessor has a different header id; only
        // then is the in-row letter shown.
        boolean first = position == 0 || getHeaderId(position - 1) != getHeaderId(position);
        tvLetter.setVisibility(first ? View.VISIBLE : View.GONE);
        tvLetter.setText(getLetter(map));
        ((TextView) convertView.findViewById(R.id.tvShowName)).setText(value(map, "ShowName"));

        ImageView imgHeadImage = (ImageView) convertView.findViewById(R.id.imgHeadImage);
        String headImage = value(map, "HeadImage");
        if (headImage.length() > 0) {
            // The stored HeadImage value is appended to a fixed upload path; an empty value shows
            // the default avatar instead.
            ImageManager.displayImage(imgHeadImage, "http://img.sample-shop.example/UploadFiles/User/" + headImage, R.mipmap.default_useravatar);
        } else {
            imgHeadImage.setImageResource(R.mipmap.default_useravatar);
        }

        // The listener is rebound on every bind, so a recycled row opens the friend it currently
        // shows rather than the one it was created for.
        convertView.findViewById(R.id.layoutContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, IMFriendInfo.class);
                intent.putExtra("UserIDFriend", value(map, "UserIDFriend"));
                intent.putExtra("IMUserIDFriend", value(map, "IMUserIDFriend"));
                intent.putExtra("IMUserName", value(map, "IMUserName"));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
