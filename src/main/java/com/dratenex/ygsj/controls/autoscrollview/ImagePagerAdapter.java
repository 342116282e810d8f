/*
 * Supplies a ViewPager from a fixed list of ready-made ImageViews. Each view is added to the
 * container when its position is created and removed when the pager drops that page. The view
 * itself serves as the page key, and isViewFromObject compares keys by identity.
 */
package com.dratenex.ygsj.controls.autoscrollview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 轮播图适配器：每页一个已创建好的 ImageView
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final List<ImageView> imageViews;

    public ImagePagerAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero pages.
        return imageViews == null ? 0 : imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        // A view can have only one parent, so it is detached from any earlier container first;
        // otherwise addView throws IllegalStateException.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
