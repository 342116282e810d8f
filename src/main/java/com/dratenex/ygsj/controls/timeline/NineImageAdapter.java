/*
 * Supplies the image views for NineGridView: each position yields an ImageView whose picture Glide
 * loads from the URL built by getItem, using the request and transition options given to the
 * constructor.
 */
package com.dratenex.ygsj.controls.timeline;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dratenex.ygsj.utils.ConstantsUtil;

import java.util.List;

/**
 * NineGridView 的数据源：每张图一个 ImageView，用 Glide 4 按给定的 RequestOptions 和过渡动画加载。
 * 不以 http 开头的图片名按朋友圈图片目录补全地址。
 */
public class NineImageAdapter {
    private Context mContext;
    private RequestOptions mRequestOptions;
    private DrawableTransitionOptions mDrawableTransitionOptions;
    private List<String> mImageBeans;

    public NineImageAdapter(Context context, RequestOptions requestOptions, DrawableTransitionOptions drawableTransitionOptions, List<String> imageBeans) {
        this.mContext = context;
        this.mRequestOptions = requestOptions;
        this.mDrawableTransitionOptions = drawableTransitionOptions;
        this.mImageBeans = imageBeans;
    }

    public int getCount() {
        // A null list counts as empty.
        return mImageBeans == null ? 0 : mImageBeans.size();
    }

    public String getItem(int position) {
        String url = mImageBeans.get(position);
        // Values starting with "http" (so also "https") are used as they are; other values get the
        // server image domain and timeline folder prefixed, and null stays null.
        if (url != null && !url.startsWith("http")) {
            url = ConstantsUtil.SERVER_DOMAIN_IMG + ConstantsUtil.SERVER_TIMELINE_IMG + url;
        }
        return url;
    }

    /**
     * itemView is the view shown at this position before, reused when it is an ImageView.
     */
    public View getView(int position, View itemView) {
        ImageView imageView;
        // A reused ImageView keeps the scale type and background it was given when created;
        // Glide's into() clears any earlier request on that view.
        if (itemView instanceof ImageView) {
            imageView = (ImageView) itemView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFEEEEEE);
        }
        Glide.with(mContext).load(getItem(position)).apply(mRequestOptions).transition(mDrawableTransitionOptions).into(imageView);
        return imageView;
    }
}
