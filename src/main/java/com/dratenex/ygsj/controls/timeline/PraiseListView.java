/*
 * Shows the names of users who praised a post as one comma-separated text, with each name a
 * clickable span that reports its list index. setDatas rebuilds the whole text from the list. The
 * listener set through setOnItemClickListener is looked up only when a name is tapped, so it can
 * be set before or after the data.
 */
package com.dratenex.ygsj.controls.timeline;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.model.timeline.TimelinePraiseModel;

import java.util.List;

/**
 * 点赞列表："A, B, C"，每个名字是一个可点击的文字段，点击时回调它在列表中的序号。
 */
public class PraiseListView extends TextView {
    private List<TimelinePraiseModel> mDatas;
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        this(context, null);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes TextView's own highlight color invisible.
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(new CircleMovementMethod(Color.LTGRAY, Color.LTGRAY));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<TimelinePraiseModel> datas) {
        mDatas = datas;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null list yields empty text; names are joined with ", " and no separator comes before
        // the first name.
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(setClickableSpan(mDatas.get(i).getUserNickname(), i));
            }
        }
        setText(builder);
    }

    private SpannableString setClickableSpan(String textStr, final int position) {
        // A null nickname becomes an empty span, which keeps the indices in step: [A, null, C]
        // shows "A, , C", and C still reports index 2.
        SpannableString subjectSpanText = new SpannableString(textStr == null ? "" : textStr);
        subjectSpanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Because the listener is read at click time, taps do nothing while it is null.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Names are drawn in the text_009CFF color resource, without the default link
                // underline.
                ds.setColor(ContextCompat.getColor(getContext(), R.color.text_009CFF));
                ds.setUnderlineText(false);
            }
        }, 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    public interface OnItemClickListener {
        void onClick(int index);
    }
}
