/*
 * Binds saved credential records into rows and marks the default one, reusing recycled views
 * through a ViewHolder in the view's tag. Each record holds a name, mobile phone and identity card
 * number. Each text field is set only when its value is present. The IsDefault flag is parsed to
 * an int, written back as text, and decides whether the default label shows.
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

public class UserCredentialAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public UserCredentialAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; row data must be read from the list given to the constructor.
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

            view = LayoutInflater.from(mContext).inflate(R.layout.user_credential_item, null);
            viewHolder.tvCredentialID = (TextView) view.findViewById(R.id.tvCredentialID);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvMobilePhone = (TextView) view.findViewById(R.id.tvMobilePhone);
            viewHolder.tvIdentityCard = (TextView) view.findViewById(R.id.tvIdentityCard);
            viewHolder.tvIsDefault = (TextView) view.findViewById(R.id.tvIsDefault);
            viewHolder.tvIsDefaultText = (TextView) view.findViewById(R.id.tvIsDefaultText);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Map<String, Object> hashMap = mList.get(position);

        try {
            // A missing value is swallowed and leaves the TextView's earlier text in place, which
            // on a reused row belongs to another credential; the same holds for the three fields
            // below.
            viewHolder.tvCredentialID.setText(hashMap.get("CredentialID").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvUserName.setText(hashMap.get("UserName").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvMobilePhone.setText(hashMap.get("MobilePhone").toString());
        } catch (Exception ex) {

        }

        try {
            viewHolder.tvIdentityCard.setText(hashMap.get("IdentityCard").toString());
        } catch (Exception ex) {

        }

        // Starts at 2 so a missing or non-numeric flag counts as not default; such a row shows 2
        // in tvIsDefault and hides the label.
        int IsDefault = 2;
        try {
            IsDefault = Integer.parseInt(hashMap.get("IsDefault").toString());
        } catch (Exception ex) {

        }

        // The parsed int rather than the raw map value is written, so this text is always an
        // integer.
        viewHolder.tvIsDefault.setText(String.valueOf(IsDefault));
        // Only exactly 1 shows the default label; both branches set visibility so a reused row
        // does not keep the previous item's state.
        if (IsDefault == 1) {
            viewHolder.tvIsDefaultText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvIsDefaultText.setVisibility(View.GONE);
        }

        view.setTag(viewHolder);

        return view;
    }

    static class ViewHolder {
        TextView tvCredentialID, tvUserName, tvMobilePhone, tvIdentityCard, tvIsDefault, tvIsDefaultText;
    }
}
