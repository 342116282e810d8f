/*
 * Binds a grid of image slots from maps holding ImgIndex and ImgBitmap. Each row gets its parsed
 * index written into a hidden TextView and an image picked in a fixed order: index -1 shows the
 * system camera icon, a Bitmap value is shown directly, and anything else shows the no_img
 * placeholder.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;

import java.util.List;
import java.util.Map;

/**
 * 发布动态的图片网格。ImgIndex 为图片序号，-1 表示"添加图片"格；ImgBitmap 为缩略图(可为 null)。
 */
public class TimelinePubImgAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public TimelinePubImgAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.timeline_pub_img_adapter_item, null);
            viewHolder.tvImgIndex = (TextView) view.findViewById(R.id.tvImgIndex);
            viewHolder.imgPubImg = (ImageView) view.findViewById(R.id.imgPubImg);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        Map<String, Object> hashMap = mList.get(position);
        // Defaults to -1, so a missing or unparsable ImgIndex turns the slot into the add-image
        // cell: "2" parses to 2, while null or "abc" stays -1.
        int imgIndex = -1;
        try {
            imgIndex = Integer.parseInt(hashMap.get("ImgIndex").toString());
        } catch (Exception ex) {
        }
        // The parsed value, -1 included, is written on every bind, so the row's text always
        // matches the image branch chosen below.
        viewHolder.tvImgIndex.setText(String.valueOf(imgIndex));

        Object bitmap = hashMap.get("ImgBitmap");
        // The index test comes first, so a -1 slot shows the camera icon even when its map also
        // carries a Bitmap.
        if (imgIndex == -1) {
            //添加图片
            viewHolder.imgPubImg.setImageResource(android.R.drawable.ic_menu_camera);
        } else if (bitmap instanceof Bitmap) {
            viewHolder.imgPubImg.setImageBitmap((Bitmap) bitmap);
        } else {
            viewHolder.imgPubImg.setImageResource(R.mipmap.no_img);
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvImgIndex;
        ImageView imgPubImg;
    }
}
