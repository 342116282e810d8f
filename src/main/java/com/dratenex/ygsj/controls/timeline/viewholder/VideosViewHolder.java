/*
 * Extends ComViewHolder for video entries, adding one ImageView that holds the cover, looked up
 * from the row view.
 */
package com.dratenex.ygsj.controls.timeline.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.dratenex.ygsj.R;

/**
 * 视频动态
 */

public class VideosViewHolder extends ComViewHolder {
    //封面
    public ImageView videos;

    public VideosViewHolder(View view) {
        super(view);
        videos = (ImageView) view.findViewById(R.id.dongtai_videos);
    }
}
