/*
 * Lists banks as radio-style rows, marking as selected the row whose parsed BankID equals the ID
 * given to the constructor. getView reuses row views through a ViewHolder tag. It parses each
 * item's ID once and uses that integer both for the visible ID text and for the selection check.
 * The selected ID cannot change after construction, so showing a different selection needs a new
 * adapter.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

public class BankSelectAdapter extends BaseAdapter
{
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;
    /**
     * Set only in the constructor. It is compared with each row's parsed BankID to choose the
     * icon.
     */
    private int mBankId;

    public BankSelectAdapter(Context context, List<Map<String, Object>> list, int bankId)
    {
        mContext = context;
        mList = list;
        mBankId = bankId;
    }

    static class ViewHolder
    {
        TextView tvBankID;
        TextView tvBankName;
        ImageView imgRadioSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.bank_select_item, null);
            viewHolder.tvBankID = (TextView) convertView.findViewById(R.id.tvBankID);//银行ID
            viewHolder.tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);//银行名称
            viewHolder.imgRadioSelect = (ImageView) convertView.findViewById(R.id.imgRadioSelect);//选中状态图标
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> currentItem = mList.get(position);

        //银行ID
        int BankID = 0;
        try
        {
            // A missing or non-numeric BankID leaves 0. With mBankId also 0, such a row would be
            // shown as selected.
            BankID = Integer.parseInt(currentItem.get("BankID").toString());
        }
        catch (Exception e) { }

        try
        {
            // Shows the parsed integer, not the raw value, so an ID of "07" displays as "7".
            viewHolder.tvBankID.setText(String.valueOf(BankID));
        }
        catch (Exception e) { }

        //银行名称
        try
        {
            // A missing name leaves the recycled row's previous text, because the catch does
            // nothing.
            viewHolder.tvBankName.setText(currentItem.get("BankName").toString());
        }
        catch (Exception e) { }

        //判断是否为当前选中的银行
        if (BankID == mBankId)
        {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected));
        }
        else
        {
            viewHolder.imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_selected_no));
        }

        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
}
