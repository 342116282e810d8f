/*
 * Shows three visibility options (public, private, friends-only) as rows with a check icon and
 * returns the chosen one to the caller. The caller's current value arrives in the ShareType extra,
 * and values outside 1 to 3 fall back to 1. Tapping a row only updates the icons and fields; the
 * choice is returned only on submit, which writes ShareType and ShareTypeName into the launching
 * Intent and sets RESULT_OK.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class TimelineShareType extends BaseActivity {

    public static TimelineShareType instance;

    /**
     * The launching Intent, reused to carry the result back.
     */
    private Intent lastIntent;
    /**
     * shareType and shareTypeName are always set together, so the returned label matches the code.
     */
    private int shareType;
    private String shareTypeName;

    private ImageView imgShareType1, imgShareType2, imgShareType3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timeline_sharetype);

        instance = this;

        lastIntent = getIntent();

        initControls();
    }

    private void initControls() {
        imgShareType1 = (ImageView) findViewById(R.id.imgShareType1);
        imgShareType2 = (ImageView) findViewById(R.id.imgShareType2);
        imgShareType3 = (ImageView) findViewById(R.id.imgShareType3);

        // Each row's handler marks its own icon selected and the other two unselected.
        findViewById(R.id.layoutShareType1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                imgShareType1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
                imgShareType2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                imgShareType3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                shareType = 1;
                shareTypeName = "公开";
            }
        });

        findViewById(R.id.layoutShareType2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                imgShareType1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                imgShareType2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
                imgShareType3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                shareType = 2;
                shareTypeName = "私密";
            }
        });

        findViewById(R.id.layoutShareType3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                imgShareType1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                imgShareType2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                imgShareType3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
                shareType = 3;
                shareTypeName = "好友可见";
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitClick();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // Runs after the listeners are set; only the chosen row's icon is set here, so the other
        // two keep the icon from the layout.
        int tempShareType = lastIntent.getIntExtra("ShareType", 1);
        shareType = tempShareType;
        if (shareType == 1) {
            imgShareType1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
            shareTypeName = "公开";
        } else if (shareType == 2) {
            imgShareType2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
            shareTypeName = "私密";
        } else if (shareType == 3) {
            imgShareType3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
            shareTypeName = "好友可见";
        } else {
            shareType = 1;
            shareTypeName = "公开";
            imgShareType1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
        }
    }

    /**
     * Because lastIntent is reused, the result also carries the extras the caller sent, with
     * ShareType overwritten.
     */
    protected void submitClick() {
        lastIntent.putExtra("ShareType", shareType);
        lastIntent.putExtra("ShareTypeName", shareTypeName);
        setResult(Activity.RESULT_OK, lastIntent);
        instance.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving without submit returns RESULT_CANCELED; TimelinePublish only acts on RESULT_OK,
        // so it keeps its earlier choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
