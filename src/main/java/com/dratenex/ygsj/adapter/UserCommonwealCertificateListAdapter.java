/*
 * Binds certificate records, each a map of field names to values, into
 * user_commonweal_certificate_list_item rows that hold a template image and three texts. getView
 * reuses recycled rows through the ViewHolder tag. It loads the image by joining TemplateImage to
 * a fixed base address and passing the result to ImageManager along with the no_img resource, then
 * fills the texts from the map. Row count is the size of the list given to the constructor.
 */
package com.dratenex.ygsj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.List;
import java.util.Map;

public class UserCommonwealCertificateListAdapter extends BaseAdapter {
private Context mContext;
private ViewHolder viewHolder;
private List<Map<String, Object>> mList;

public UserCommonwealCertificateListAdapter(Context mContext, List<Map<String, Object>> mList)
{
	this.mContext = mContext;
	this.mList = mList;
}

@Override
public View getView(int position, View convertView, ViewGroup parent)
{
	if (convertView == null)
	{
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.user_commonweal_certificate_list_item, null);
		viewHolder.imgTemplateImage = (ImageView) convertView.findViewById(R.id.imgTemplateImage);
		viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
		viewHolder.tvCompanyID = (TextView) convertView.findViewById(R.id.tvCompanyID);
		viewHolder.tvTemplateType = (TextView) convertView.findViewById(R.id.tvTemplateType);
		convertView.setTag(viewHolder);
	}
	else
	{
		viewHolder = (ViewHolder) convertView.getTag();
	}
	Map<String, Object> item = mList.get(position);
	// Only a non-null value that is not equal to the empty string triggers a load; a null or empty
	// TemplateImage shows the no_img resource directly, which also replaces any image left on a
	// recycled row.
	if (item.get("TemplateImage") != null && !item.get("TemplateImage").equals(""))
	{
		String sBigImg = "http://img.app-images.example/UploadFiles/Certificate/" + item.get("TemplateImage");
		ImageManager.displayImage(viewHolder.imgTemplateImage, sBigImg, R.mipmap.no_img);
	}
	else
	{
		viewHolder.imgTemplateImage.setImageResource(R.mipmap.no_img);
	}
	// Each text is set in its own try, so a missing key clears the view's earlier text.
	try
	{
		viewHolder.tvCompanyName.setText(item.get("CompanyName").toString());
	}
	catch (Exception ex)
	{
		viewHolder.tvCompanyName.setText("");
	}
	try
	{
		viewHolder.tvCompanyID.setText(item.get("CompanyID").toString());
	}
	catch (Exception ex)
	{
		viewHolder.tvCompanyID.setText("");
	}
	try
	{
		viewHolder.tvTemplateType.setText(item.get("TemplateType").toString());
	}
	catch (Exception ex)
	{
		viewHolder.tvTemplateType.setText("");
	}
	convertView.setTag(viewHolder);
	return convertView;
}

@Override
public Object getItem(int position)
{
	return null;
}

@Override
public long getItemId(int position)
{
	// Always 0, so rows carry no distinct ids from this adapter.
	return 0;
}

@Override
public int getCount()
{
	return mList.size();
}

static class ViewHolder
{
	ImageView imgTemplateImage;
	TextView tvCompanyName;
	TextView tvCompanyID;
	TextView tvTemplateType;
}
}
