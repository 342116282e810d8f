/*
 * Lists picture folders for an image picker. Each IMPictureModel supplies a folder name, an image
 * count and a top image path. getView shows name and count, and loads the top image from local
 * storage with Picasso as the cover. It falls back to picture_not_found when the file is absent,
 * not a regular file, or the load throws.
 */
package com.dratenex.ygsj.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.controls.MyImageView;
import com.dratenex.ygsj.model.IMPictureModel;

import java.io.File;
import java.util.List;

public class IMAlbumListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<IMPictureModel> list;
	protected LayoutInflater mInflater;

	private Point mPoint = new Point(0, 0);

	public IMAlbumListAdapter(Activity context, List<IMPictureModel> list,
			float ratio) {
		this.mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The ternary yields the same value as list.size(), including 0 for an empty list.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The model's top image path is used to build a File below, so it must be non-null for
		// every entry.
		IMPictureModel IMPictureModel = list.get(position);
		String path = IMPictureModel.getTopImagePath();

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.im_pick_picture_total_item, null);
		}

		// No holder object is kept here; each bind looks the three child views up by id through
		// MyViewHolder.get.
		MyImageView cover = MyViewHolder.get(convertView, R.id.group_image);
		TextView name = MyViewHolder.get(convertView, R.id.group_title);
		TextView count = MyViewHolder.get(convertView, R.id.group_count);

		name.setText(IMPictureModel.getFolderName());
		// The count is wrapped in parentheses, so 12 images shows "(12)".
		count.setText("(" + Integer.toString(IMPictureModel.getImageCounts())
				+ ")");

		// 相册封面图片存在时加载，否则显示默认图片
		File file = new File(path);
		// The cover is loaded only when the path names an existing regular file; a directory or
		// missing path shows the fallback.
		if (file.exists() && file.isFile()) {
			try {
				Picasso.with(mContext).load(file).into(cover);

			} catch (Exception e) {

				// An exception thrown while starting the Picasso load also leaves the not-found
				// picture.
				cover.setImageResource(R.mipmap.picture_not_found);
			}

		} else {
			cover.setImageResource(R.mipmap.picture_not_found);
		}

		return convertView;
	}
}
