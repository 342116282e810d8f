/*
 * Keeps references to the views every timeline item layout shares. They are found once by id in
 * the constructor and exposed as public fields, so a RecyclerView adapter can bind them directly.
 */
package com.dratenex.ygsj.controls.timeline.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.timeline.CommentsView;
import com.dratenex.ygsj.controls.timeline.PraiseListView;

/**
 * 朋友圈动态ViewHolder--文字、图片、视频动态共有的部分：头像、昵称、内容、时间、赞和评论。
 */
public class ComViewHolder extends RecyclerView.ViewHolder {
    public ImageView portrait;//头像
    public TextView nickname;//昵称
    public TextView content;//内容
    public TextView tvShowTime;//时间
    public TextView delete;//删除
    public ImageView imgPraise;
    public TextView tvPraise;
    public ImageView imgComment;
    public TextView tvComment;
    public LinearLayout linearLayoutAll;//赞和评论区域
    public PraiseListView dianzanList;//点赞列表
    public CommentsView pinglunList;//评论列表

    public ComViewHolder(View view) {
        super(view);
        // findViewById returns null for an id the item layout lacks, and each cast throws
        // ClassCastException when the id belongs to another view type, so every item layout must
        // hold these ids with these types.
        portrait = (ImageView) view.findViewById(R.id.imgPortrait);
        nickname = (TextView) view.findViewById(R.id.tvNickname);
        content = (TextView) view.findViewById(R.id.tvContent);
        tvShowTime = (TextView) view.findViewById(R.id.tvShowTime);
        delete = (TextView) view.findViewById(R.id.tvDelete);
        imgPraise = (ImageView) view.findViewById(R.id.imgPraise);
        tvPraise = (TextView) view.findViewById(R.id.tvPraise);
        imgComment = (ImageView) view.findViewById(R.id.imgComment);
        tvComment = (TextView) view.findViewById(R.id.tvComment);
        // The praise-and-comment container must be a LinearLayout in the layout, not just any
        // ViewGroup.
        linearLayoutAll = (LinearLayout) view.findViewById(R.id.layoutPraiseComment);
        dianzanList = (PraiseListView) view.findViewById(R.id.praiseListView);
        pinglunList = (CommentsView) view.findViewById(R.id.commentsView);
    }
}
