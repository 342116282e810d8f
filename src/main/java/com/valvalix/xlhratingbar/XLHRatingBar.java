/*
 * Shows a row of star views whose images follow a float rating, and lets a tap on star n set the
 * rating to n. The constructor reads numStars and rating from XML, inflates one star per numStars
 * and then paints them. setRating clamps the value and repaints. Only a tap notifies the listener.
 */
package com.valvalix.xlhratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the XLHRatingBar library's rating bar.
 * 星级评分条：numStars 颗星（实心 / 半颗 / 空心），可用时点击第 n 颗星把评分设为 n。
 */
public class XLHRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onChange(float rating, int numStars);
    }

    private int numStars = 5;
    private float rating = 0;
    private OnRatingChangeListener onRatingChangeListener;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            // the app's R: Debian's aapt cannot give the attrs the ids that this package's checked-in R holds
            TypedArray a = context.obtainStyledAttributes(attrs, com.dratenex.ygsj.R.styleable.XlHRatingBar);
            // This must be read before the loop below, which inflates this many stars. Nothing
            // else ever changes numStars.
            numStars = a.getInt(com.dratenex.ygsj.R.styleable.XlHRatingBar_numStars, numStars);
            rating = a.getFloat(com.dratenex.ygsj.R.styleable.XlHRatingBar_rating, rating);
            a.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < numStars; i++) {
            View star = inflater.inflate(R.layout.rating, this, false);
            final int index = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a disabled bar are ignored, and the listener is not called.
                    if (!isEnabled()) return;
                    setRating(index);
                    if (onRatingChangeListener != null) onRatingChangeListener.onChange(rating, numStars);
                }
            });
            addView(star);
        }
        updateStars();
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Clamped to 0..numStars, so setRating(7) on five stars stores 5 and a negative value
        // stores 0.
        this.rating = Math.max(0, Math.min(numStars, rating));
        updateStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    private void updateStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView ivStar = (ImageView) getChildAt(i).findViewById(R.id.iv_star);
            // For rating 3.5, stars 0 to 2 get left values of 3.5, 2.5 and 1.5 and show full. Star
            // 3 gets 0.5 and shows half. Star 4 gets -0.5 and shows empty.
            float left = rating - i;
            ivStar.setImageResource(left >= 1 ? R.drawable.icon_star_full
                    : left >= 0.5f ? R.drawable.icon_star_half : R.drawable.icon_star_none);
        }
    }
}
