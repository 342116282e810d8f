/*
 * Full-size view of one local image with a pick checkbox. IMPickPictureDetail opens it with the
 * path and the current checked state, and each click on the box sets both as the result.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.ImageManager;

/**
 * @desc 聊天页面_选择图片：查看一张大图，可勾选，勾选结果返回给 IMPickPictureDetail
 */
public class IMPickPictureBrowser extends BaseActivity {
    public static IMPickPictureBrowser instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_pick_picture_browser);
        instance = this;

        // Kept final so the click listener can put the same path into the result.
        final String path = getIntent().getStringExtra("Path");
        ImageManager.displayImage((ImageView) findViewById(R.id.imgPicture), "file://" + path, R.mipmap.no_img);

        final CheckBox cbPick = (CheckBox) findViewById(R.id.cbPick);
        // Starts from the state passed in, so the box matches the grid.
        cbPick.setChecked(getIntent().getBooleanExtra("Checked", false));
        cbPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Path", path);
                data.putExtra("Checked", cbPick.isChecked());
                // Each click replaces the result, so the last state wins. If the box is never
                // clicked, the page ends with the default cancelled result, which the grid
                // ignores.
                setResult(RESULT_OK, data);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IMPickPictureBrowser.instance.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only while it still points here.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
