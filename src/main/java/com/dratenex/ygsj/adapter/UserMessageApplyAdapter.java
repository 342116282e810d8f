/*
 * Renders incoming friend and group applications as rows from user_message_apply_item and, for
 * pending ones the user can act on, wires an agree button to UserMessageApplyOperation. DataType
 * picks the message wording and whether a target name is shown; ApplyState picks between a waiting
 * label, the agree button, and an agreed or refused label. Rows are recycled through the
 * view-holder in the view's tag, and the holder field refers only to the row currently being
 * bound. The constructor also loads the logged-in user from SharedPreferencesUtil.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserMessageApplyOperation;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

public class UserMessageApplyAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Reassigned at the start of every getView call; the click listener doesn't read it, capturing
     * its own final values instead.
     */
    private ViewHolder viewHolder;
    private UserInfoModel nowUser;

    public UserMessageApplyAdapter(Context context, List<Map<String, Object>> list) {
        super();
        mContext = context;
        mList = list;
        nowUser = new SharedPreferencesUtil(context).getLoginUser();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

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
        View view = convertView;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_message_apply_item, null);

            viewHolder.tvApplyID = view.findViewById(R.id.tvApplyID);
            viewHolder.tvDataType = view.findViewById(R.id.tvDataType);
            viewHolder.tvUserID = view.findViewById(R.id.tvUserID);
            viewHolder.tvTargetID = view.findViewById(R.id.tvTargetID);
            viewHolder.imgHeadImage = view.findViewById(R.id.imgHeadImage);
            viewHolder.tvShowName = view.findViewById(R.id.tvShowName);
            viewHolder.tvMessage = view.findViewById(R.id.tvMessage);
            viewHolder.tvApplyInfo = view.findViewById(R.id.tvApplyInfo);
            viewHolder.tvApplyState = view.findViewById(R.id.tvApplyState);
            viewHolder.tvApplyStateText = view.findViewById(R.id.tvApplyStateText);
            viewHolder.tvTargetName = view.findViewById(R.id.tvTargetName);
            viewHolder.tvTimeApply = view.findViewById(R.id.tvTimeApply);
            viewHolder.tvIsReason = view.findViewById(R.id.tvIsReason);
            viewHolder.btnAgree = view.findViewById(R.id.btnAgree);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        Map map = mList.get(position);
        // Unlike most fields, DataType isn't wrapped in a try, so it must be present and numeric
        // or getView throws. It is final because the agree listener captures it.
        final int dataType = Integer.parseInt(map.get("DataType").toString());
        viewHolder.tvDataType.setText(String.valueOf(dataType));

        if (map.get("HeadImage")!=null && !map.get("HeadImage").equals("")) {
            String url = "http://img.app-host.example/" + "UploadFiles/User/" + map.get("HeadImage");
            ImageManager.displayImage(viewHolder.imgHeadImage, url, R.mipmap.nohead);
        }else{
            viewHolder.imgHeadImage.setImageResource(R.mipmap.nohead);
        }

        try {
            viewHolder.tvApplyID.setText(map.get("ApplyID").toString());
        }catch (Exception e){}

        // TargetID and UserID are likewise required and held as finals for the listener, so each
        // row's listener gets that row's ids.
        final String TargetID = map.get("TargetID").toString();
        final String UserID = map.get("UserID").toString();
        viewHolder.tvUserID.setText(UserID);
        viewHolder.tvTargetID.setText(TargetID);

        String showName = "";
        // Nickname wins when non-empty, else UserName. Example: Nickname "" and UserName "user01"
        // shows "user01"; a missing Nickname throws and leaves the name blank.
        try {
            if (!map.get("Nickname").toString().equals("")) {
                showName = map.get("Nickname").toString();
            }else{
                showName = map.get("UserName").toString();
            }
        }catch (Exception e){}
        viewHolder.tvShowName.setText(showName);

        String targetName = "";
        try {
            targetName = map.get("TargetName").toString();
        }catch (Exception e){}

        // Types 1 and 2 use the two add-friend strings, type 4 reuses the second one, and type 3
        // appends the target name to the join-group text; only types 3 and 4 fill tvTargetName.
        // Any other type leaves tvMessage as the recycled row had it.
        if (dataType==1){
            viewHolder.tvMessage.setText(mContext.getResources().getString(R.string.apply_add_friend1));

        }else if (dataType==2){
            viewHolder.tvMessage.setText(mContext.getResources().getString(R.string.apply_add_friend2));

        }else if (dataType==3){
            viewHolder.tvMessage.setText(mContext.getResources().getString(R.string.apply_join_group) + " " + targetName);
            viewHolder.tvTargetName.setText(targetName);

        }else if (dataType==4){
            viewHolder.tvMessage.setText(mContext.getResources().getString(R.string.apply_add_friend2));
            viewHolder.tvTargetName.setText(targetName);
        }

        try {
            viewHolder.tvApplyInfo.setText(map.get("ApplyInfo").toString());
        }catch (Exception e){}

        try {
            viewHolder.tvTimeApply.setText(map.get("TimeApply").toString());
        }catch (Exception e){}

        try {
            viewHolder.tvIsReason.setText(map.get("IsReason").toString());
        }catch (Exception e){}

        int applyState = 0;
        try {
            // A missing or non-numeric ApplyState becomes 0.
            applyState = Integer.parseInt(map.get("ApplyState").toString());
        }catch (Exception e){}

        viewHolder.tvApplyState.setText(String.valueOf(applyState));
        // The button is hidden first so each branch, and any state with no branch, starts without
        // a stale button from a recycled row.
        viewHolder.btnAgree.setVisibility(View.GONE);
        if (applyState==1){

            // Pending requests of types 2 and 4 show the waiting label instead of a button; types
            // 1 and 3 show the button, whose listener builds an operation from this row's type and
            // ids and calls agreeOperation.
            if (dataType==2 || dataType==4){
                viewHolder.tvApplyStateText.setVisibility(View.VISIBLE);
                viewHolder.btnAgree.setVisibility(View.GONE);
                viewHolder.tvApplyStateText.setText(mContext.getResources().getString(R.string.wait_apply));

            }else if (dataType==1 || dataType==3){
                viewHolder.tvApplyStateText.setVisibility(View.GONE);
                viewHolder.btnAgree.setVisibility(View.VISIBLE);
                viewHolder.btnAgree.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // A new operation is built on each accepted click from the values captured
                        // when this row was bound.
                        UserMessageApplyOperation operation = new UserMessageApplyOperation(mContext, dataType, TargetID, UserID);
                        operation.agreeOperation();
                    }
                });
            }

        }else if (applyState==3){
            // States 3 and 4 show the agreed and refused labels; any state other than 1, 3 or 4
            // only hides the button, leaving the label's text and visibility as they were.
            viewHolder.tvApplyStateText.setVisibility(View.VISIBLE);
            viewHolder.btnAgree.setVisibility(View.GONE);
            viewHolder.tvApplyStateText.setText(mContext.getResources().getString(R.string.agreed));
        }else if (applyState==4){
            viewHolder.tvApplyStateText.setVisibility(View.VISIBLE);
            viewHolder.btnAgree.setVisibility(View.GONE);
            viewHolder.tvApplyStateText.setText(mContext.getResources().getString(R.string.refused));
        }

        view.setTag(viewHolder);
        return view;
    }

    static class ViewHolder {
        TextView tvApplyID, tvDataType, tvUserID, tvTargetID, tvShowName, tvMessage,
                tvApplyInfo, tvApplyState, tvApplyStateText, tvTargetName, tvTimeApply, tvIsReason;
        ImageView imgHeadImage;
        Button btnAgree;
    }
}
