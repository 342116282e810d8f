/*
 * Grid of one album's images, taken from the ImagePaths extra, from which the user picks up to
 * nine. Picks made in the grid checkboxes and in IMPickPictureBrowser both go through pick. pick
 * keeps mPicked within the limit and updates the send button. The send button returns mPicked as
 * ImagePaths with RESULT_OK.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.MyViewHolder;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.ArrayList;

/**
 * @desc 聊天页面_选择图片：一个相册的图片，勾选(最多9张)后发送，点击图片查看大图
 */
public class IMPickPictureDetail extends BaseActivity {
    public static IMPickPictureDetail instance;

    /**
     * Upper limit for mPicked, also shown in the button label.
     */
    private static final int MAX_PICK = 9;
    private static final int REQUEST_BROWSE = 1;

    private ArrayList<String> mPaths;
    /**
     * Picked paths in pick order; each path appears at most once, since pick adds only absent
     * paths.
     */
    private final ArrayList<String> mPicked = new ArrayList<String>();
    private PictureAdapter mAdapter;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_pick_picture_detail);
        instance = this;

        mPaths = getIntent().getStringArrayListExtra("ImagePaths");
        // A missing extra gives an empty grid.
        if (mPaths == null) {
            mPaths = new ArrayList<String>();
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("FolderName"));

        GridView gvPicture = (GridView) findViewById(R.id.gvPicture);
        mAdapter = new PictureAdapter();
        gvPicture.setAdapter(mAdapter);
        // 点击图片查看大图，在大图页也可勾选
        gvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPaths.get(position);
                Intent intent = new Intent(instance, IMPickPictureBrowser.class);
                intent.putExtra("Path", path);
                // Passes the current pick state so the large view opens with the matching
                // checkbox.
                intent.putExtra("Checked", mPicked.contains(path));
                startActivityForResult(intent, REQUEST_BROWSE);
            }
        });

        btnSend = (Button) findViewById(R.id.btnSend);
        // Called before any pick, so the label reads zero and the button starts disabled.
        showPickedCount();
        btnSend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 选中的图片经相册列表返回给聊天页面发送
                Intent data = new Intent();
                // mPicked goes into the result in pick order.
                data.putStringArrayListExtra("ImagePaths", mPicked);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IMPickPictureDetail.instance.finish();
            }
        });
    }

    /**
     * 勾选或取消一张图片，超过上限时提示，返回是否已选中
     */
    private boolean pick(String path, boolean checked) {
        // Checking a path that is already picked changes nothing and still returns true.
        if (checked && !mPicked.contains(path)) {
            // Example: with 9 paths picked, a tenth check shows the limit toast and returns false,
            // so the caller shows it unchecked.
            if (mPicked.size() >= MAX_PICK) {
                CommonUtil.showToast(instance, getString(R.string.im_pick_picture_limit));
                return false;
            }
            mPicked.add(path);
        } else if (!checked) {
            // Unchecking removes the path if present and returns false.
            mPicked.remove(path);
        }
        showPickedCount();
        return checked;
    }

    private void showPickedCount() {
        // Example: with 3 picked, the label is the send text followed by (3/9).
        btnSend.setText(getString(R.string.send) + "(" + mPicked.size() + "/" + MAX_PICK + ")");
        // Disabled while nothing is picked, so an empty list is never returned.
        btnSend.setEnabled(mPicked.size() > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BROWSE && resultCode == RESULT_OK && data != null) {
            // The return value is unused here; the refresh below redraws every checkbox from
            // mPicked, so a refused pick still shows unchecked.
            pick(data.getStringExtra("Path"), data.getBooleanExtra("Checked", false));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 图片网格：缩略图和勾选框
     */
    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so the image, checked state and listener are set again for the row's
         * current path on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.im_pick_picture_detail_item, parent, false);
            }
            final String path = mPaths.get(position);
            ImageView imgPicture = MyViewHolder.get(convertView, R.id.imgPicture);
            ImageManager.displayImage(imgPicture, "file://" + path, R.mipmap.no_img);

            final CheckBox cbPick = MyViewHolder.get(convertView, R.id.cbPick);
            // setChecked does not fire the click listener, so binding never changes mPicked.
            cbPick.setChecked(mPicked.contains(path));
            cbPick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when onClick runs; writing back pick's result
                    // undoes a check refused at the limit.
                    cbPick.setChecked(pick(path, cbPick.isChecked()));
                }
            });
            return convertView;
        }
    }
}
