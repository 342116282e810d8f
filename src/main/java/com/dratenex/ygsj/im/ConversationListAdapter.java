package com.dratenex.ygsj.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.adapter.MyViewHolder;
import com.dratenex.ygsj.dao.IMConversationDao;
import com.dratenex.ygsj.idao.IIMConversationDao;
import com.dratenex.ygsj.model.IMConversationModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ConstantsUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.TimeFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：头像、名称、最后一条消息(或草稿、@提示)、时间、未读数。
 * 草稿和@消息保存在内存中，以会话ID为键，由聊天界面通过静态方法设置。
 */
public class ConversationListAdapter extends BaseAdapter {

    private static final Map<String, String> mDraftMap = new HashMap<String, String>();
    private static final Map<String, Integer> mAtMsgMap = new HashMap<String, Integer>();

    private Context mContext;
    private List<Conversation> mDatas;
    private IIMConversationDao imDao;

    public ConversationListAdapter(Context context, List<Conversation> data) {
        this.mContext = context;
        this.mDatas = data;
        this.imDao = new IMConversationDao(context);
    }

    /** 保存会话草稿，空内容则清除 */
    public static void setDraft(String convId, String draft) {
        synchronized (mDraftMap) {
            if (draft == null || draft.trim().equals("")) {
                mDraftMap.remove(convId);
            } else {
                mDraftMap.put(convId, draft);
            }
        }
    }

    /** 进入会话后清除@提示 */
    public static void removeAtMsg(String convId) {
        synchronized (mAtMsgMap) {
            mAtMsgMap.remove(convId);
        }
    }

    /** 会话草稿，没有时返回"" */
    public String getDraft(String convId) {
        synchronized (mDraftMap) {
            String draft = mDraftMap.get(convId);
            return draft == null ? "" : draft;
        }
    }

    public boolean includeAtMsg(Conversation conv) {
        synchronized (mAtMsgMap) {
            return conv != null && mAtMsgMap.containsKey(conv.getId());
        }
    }

    /** @我的消息ID，没有时返回-1 */
    public int getAtMsgId(Conversation conv) {
        synchronized (mAtMsgMap) {
            Integer id = conv == null ? null : mAtMsgMap.get(conv.getId());
            return id == null ? -1 : id;
        }
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conversation_list_adapter, null);
        }
        // 行内控件通过MyViewHolder查找(会话页长按时也用它取名称)
        ImageView imgAvatar = MyViewHolder.get(convertView, R.id.conv_item_avatar);
        TextView tvName = MyViewHolder.get(convertView, R.id.conv_item_name);
        TextView tvContent = MyViewHolder.get(convertView, R.id.conv_item_content);
        TextView tvDate = MyViewHolder.get(convertView, R.id.conv_item_date);
        TextView tvUnread = MyViewHolder.get(convertView, R.id.conv_item_unread);

        Conversation conv = mDatas.get(position);
        // 名称与头像：单聊优先用本地保存的对方用户信息
        String name = conv.getTitle();
        if (conv.getType() == ConversationType.group) {
            String groupName = ((GroupInfo) conv.getTargetInfo()).getGroupName();
            if (groupName != null && !groupName.equals("")) {
                name = groupName;
            }
            imgAvatar.setImageResource(R.mipmap.nohead_group);
        } else {
            IMConversationModel model = imDao.getModelByIMUserName(conv.getTargetId());
            String headImage = "";
            if (model != null) {
                if (!model.getNickname().equals("")) {
                    name = model.getNickname();
                } else if (!model.getUserName().equals("")) {
                    name = CommonUtil.replaceLastWord(model.getUserName());
                }
                headImage = model.getHeadImage();
            }
            if (!headImage.equals("")) {
                boolean isCompany = model.getIsCompany() != null && model.getIsCompany() == 1;
                String url = ConstantsUtil.SERVER_DOMAIN_IMG
                        + (isCompany ? ConstantsUtil.SERVER_COMPANY_IMG : ConstantsUtil.SERVER_USER_IMG) + headImage;
                ImageManager.displayImage(imgAvatar, url, R.mipmap.default_useravatar);
            } else {
                imgAvatar.setImageResource(R.mipmap.default_useravatar);
            }
        }
        tvName.setText(name);

        // 内容：草稿 > @我 > 最后一条消息
        Message lastMsg = conv.getLatestMessage();
        String draft = getDraft(conv.getId());
        if (!draft.equals("")) {
            tvContent.setText(mContext.getString(R.string.im_conv_draft) + draft);
        } else if (includeAtMsg(conv)) {
            tvContent.setText(mContext.getString(R.string.im_conv_at_me) + getMessageText(lastMsg));
        } else {
            tvContent.setText(getMessageText(lastMsg));
        }

        // 时间
        if (lastMsg != null && conv.getLastMsgDate() > 0) {
            tvDate.setText(new TimeFormat(mContext, conv.getLastMsgDate()).getTime());
        } else {
            tvDate.setText("");
        }

        // 未读数
        int unread = conv.getUnReadMsgCnt();
        if (unread > 0) {
            tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** 消息摘要文字 */
    private String getMessageText(Message msg) {
        if (msg == null) {
            return "";
        }
        switch (msg.getContentType()) {
            case text:
                String text = ((TextContent) msg.getContent()).getText();
                return text == null ? "" : text;
            case image:
                return mContext.getString(R.string.im_content_image);
            case voice:
                return mContext.getString(R.string.im_content_voice);
            case location:
                return mContext.getString(R.string.im_content_location);
            case file:
                return mContext.getString(R.string.im_content_file);
            case video:
                return mContext.getString(R.string.im_content_video);
            default:
                return mContext.getString(R.string.im_content_other);
        }
    }
}
