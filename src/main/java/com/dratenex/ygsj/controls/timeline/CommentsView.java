/*
 * Renders timeline comments as a vertical stack of TextViews, one per comment, each made of
 * clickable name spans followed by a clickable comment body. setList and setOnCommentListener only
 * store state; nothing is drawn until notifyDataSetChanged rebuilds every child from the stored
 * list. Taps on spans report back through the shared CommentListener: name spans call toUser, and
 * the body span calls CommentClick or CommentLongClick. The listener field is read when a span
 * fires, not when the span is built, so a listener set after rendering still receives events.
 */
package com.dratenex.ygsj.controls.timeline;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.model.timeline.TimelineCommentModel;
import com.dratenex.ygsj.model.timeline.TimelineUserModel;

import java.util.List;

public class CommentsView extends LinearLayout {

    /**
     * Holds the caller's list as given, so later changes to it appear only after
     * notifyDataSetChanged runs again.
     */
    private List<TimelineCommentModel> mDatas;
    private CommentListener onCommentListener;
    /**
     * Kept for building row TextViews and resolving colours inside the span callbacks.
     */
    private Context mContext;

    public CommentsView(Context context) {
        this(context, null);
    }

    public CommentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Vertical orientation makes the comments stack one above another.
        setOrientation(VERTICAL);
        mContext = context;
    }

    public void setList(List<TimelineCommentModel> list) {
        mDatas = list;
    }


    public void setOnCommentListener(CommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    /**
     * 必须调用才能显示
     */
    public void notifyDataSetChanged() {
        // Old rows are cleared first, so a null or empty list leaves the view blank instead of
        // showing stale comments.
        removeAllViews();

        if (mDatas == null || mDatas.size() <= 0) {
            return;
        }

        // One LayoutParams object is shared by every row: full width, height wraps the text, and
        // 10 pixels above and below each row.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        params.setMargins(0,10,0,10);

        for (int i = 0; i < mDatas.size(); i++) {
            View view = getView(i);
            if (view == null) {
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }
            // Inserting at index i keeps the children in the same order as the list.
            addView(view, i, params);
        }
    }

    /**
     * 生产Layout
     */
    private View getView(final int position) {
        final TimelineCommentModel bean = mDatas.get(position);

        // 表示是否有at用户
        boolean tip = false;

        // return at user bean
        TimelineUserModel atUser = new TimelineUserModel();
        // The alternate user is applied only when both its id and nickname are non-empty, and it
        // then overwrites the reply user on the model itself.
        if (!TextUtils.isEmpty(bean.getAltUserID())
                && !TextUtils.isEmpty(bean.getAltNickname())) {

            atUser.setUserID(bean.getAltUserID());
            atUser.setUserName(bean.getAltNickname());
            bean.setReplyUser(atUser);
        }
        TimelineUserModel from = bean.getReplyUser();

        // A reply user, whether set just above or already on the bean, switches the row to the
        // "author回复target" form.
        if (from != null) {
            tip = true;
        }
        final boolean isTip = tip;

        final TextView tv = new TextView(mContext);
        tv.setTextSize(12);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_009CFF));

        SpannableStringBuilder sbu = new SpannableStringBuilder();

        // set bean data.
        TimelineUserModel objFrom = new TimelineUserModel();
        // The comment author is rebuilt from id and nickname only when both are non-null;
        // otherwise the comment user already on the bean is used.
        if (bean.getUserID() != null && bean.getUserNickname() != null) {
            objFrom.setUserID(bean.getUserID());
            objFrom.setUserName(bean.getUserNickname());

            bean.setCommentUser(objFrom);
        }

        String UserName = bean.getCommentUser().getUserName();

        // For example, author "Tom", reply target "Ann" and comment "hi" give "Tom回复Ann : hi";
        // with no reply target the row reads "Tom : hi".
        if (isTip) {
            // 评论和回复
            sbu.append(setClickableSpan(UserName, bean.getCommentUser()));
            sbu.append("回复");
            sbu.append(setClickableSpan(from.getUserName(), bean.getReplyUser()));
        } else {
            sbu.append(setClickableSpan(UserName, bean.getCommentUser()));
        }
        sbu.append(" : ");

        SpannableString commentTV = setClickableSpanContent(tv, bean.getComment(), position, atUser.getUserID(), bean);
        sbu.append(commentTV);

        tv.setText(sbu);
        // 设置点击后的颜色为透明，否则会一直出现高亮
        tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // 开始响应点击事件
        tv.setMovementMethod(new CircleMovementMethod(Color.LTGRAY, Color.LTGRAY));
        return tv;
    }

    /**
     * 评论内容
     */
    public SpannableString setClickableSpanContent(final View tv, String content, final int position, String atUserId, final TimelineCommentModel bean) {
        // One span covers the whole comment text; the callbacks pass the row TextView, its
        // position and the bean as they were captured when the row was built.
        final SpannableString spanableStr = new SpannableString(content);
        spanableStr.setSpan(new ClickableSpanLong() {
            @Override
            public void onClick(View view) {
                if (onCommentListener != null) {
                    onCommentListener.CommentClick(tv, position, bean);
                }
            }

            // ClickableSpan has no long-click hook, so this runs only when the movement method
            // looks for ClickableSpanLong and calls it.
            @Override
            public void onLongClick(View view) {
                if (onCommentListener != null) {
                    onCommentListener.CommentLongClick(tv, position, bean);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The body is drawn in text_666, which sets it apart from the text_009CFF user
                // names, and its underline is turned off.
                ds.setColor(ContextCompat.getColor(mContext, R.color.text_666));
                ds.setUnderlineText(false);
            }
        }, 0, spanableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableStr;
    }

    public SpannableString setClickableSpan(String userName, final TimelineUserModel bean) {
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text appended beside the name, such as "回复" or " : ",
        // from becoming part of the clickable region.
        SpannableString spanableStr = new SpannableString(userName);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onCommentListener != null) {
                    // Each name span carries its own user model, so in a reply row the two names
                    // open different users.
                    onCommentListener.toUser(bean.getUserID(),bean.getIMUserID(),bean.getIMUserName());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.text_009CFF)); //正常时候的颜色
                ds.setUnderlineText(false); // 取消下划线按
            }
        };
        spanableStr.setSpan(clickableSpan, 0, spanableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableStr;
    }


    /**
     * Body spans call CommentClick and CommentLongClick, and name spans call toUser.
     */
    public interface CommentListener {
        void CommentClick(View view, int postion, TimelineCommentModel bean);

        void CommentLongClick(View view, int postion, TimelineCommentModel bean);

        void toUser(String userId,String imUserID,String imUserName);
    }

    public interface onItemLongClickListener {
        void onItemLongClick(TimelineCommentModel bean);
    }

}
