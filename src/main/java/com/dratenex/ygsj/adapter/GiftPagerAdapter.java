/*
 * Pages through a fixed list of prebuilt views, one page per view. instantiateItem adds the view
 * at that position to the pager and returns it as the page key, isViewFromObject matches by
 * identity, and destroyItem removes it so the same view can be added again when the page comes
 * back.
 */
package com.dratenex.ygsj.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 礼品分页：每页是一个已经绑定好礼品网格的 View。
 */
public class GiftPagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public GiftPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // The view is added as is, so it must not already have a parent; destroyItem's removal is
        // what lets a revisited page add it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
