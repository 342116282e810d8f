/*
 * Shrinks a one-line TextView's font in 1px steps, starting from the size it had at construction,
 * until the text fits between the compound paddings, never going below 8sp. Fitting runs again
 * whenever the text or the width changes. Each run starts over from the original size, so shorter
 * text grows back.
 */
package com.dratenex.ygsj.controls.autofit;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行自适应文字：文字过长时逐步缩小字号，直到一行放得下（最小 8sp）
 */
public class AutofitTextView extends TextView {

    private final float maxTextSize;
    private final float minTextSize;
    private final TextPaint measurePaint = new TextPaint();

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics());
        setMaxLines(1);
    }

    private void refitText(int viewWidth) {
        // 构造过程中（字段尚未赋值）不处理
        if (maxTextSize <= 0) return;
        // Before the first layout getWidth() is 0, so the width is not positive and fitting is
        // skipped until onSizeChanged supplies a real width.
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) return;
        String text = getText().toString();
        // A separate paint copies the view's typeface and flags, so trial sizes are measured
        // without touching the displayed size.
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        // Because the loop steps by whole pixels from a possibly fractional start, it can stop
        // just under minTextSize. Math.max below clamps it back.
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // A new size is set only when it differs, which avoids a relayout for text that already
        // fits.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can alter the fit; a change in height alone is ignored.
        if (w != oldw) refitText(w);
    }
}
