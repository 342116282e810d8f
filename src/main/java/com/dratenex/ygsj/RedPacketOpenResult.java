/*
 * Shows the amount won from a red packet, with the provider's name, logo and phrase, all read from
 * extras of the launching intent. Apart from the back button, a link opens UserRedPacket. A
 * DrawViewSector sized from the screen width is added into the layoutCanvas container.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.controls.DrawViewSector;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ImageManager;

public class RedPacketOpenResult extends BaseActivity {
    private Intent lastIntent;

    public static RedPacketOpenResult instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.red_packet_open_result);
        instance = this;
        // Must be stored before initControls, which reads every extra from it.
        lastIntent = getIntent();
        initControls();
    }

    private void initControls() {
        String RedPacketValue = lastIntent.getStringExtra("RedPacketValue");
        String RedPacketProviderShortName = lastIntent.getStringExtra("RedPacketProviderShortName");
        String RedPacketProviderLogoImage = lastIntent.getStringExtra("RedPacketProviderLogoImage");
        // RedPacketOpen passes only the value, the name and the logo, so when opened from there
        // this is null and setText shows an empty tip.
        String RedPacketPhrase = lastIntent.getStringExtra("RedPacketPhrase");
        CircleImageView imgTitleImage = findViewById(R.id.imgTitleImage);
        // Same fallback as the opener: the placeholder image when there is no logo name, or else
        // the name appended to the image base address.
        if (RedPacketProviderLogoImage != null && !RedPacketProviderLogoImage.equals("")) {
            ImageManager.displayImage(imgTitleImage, "http://img.volunteer-app.example/UploadFiles/RedPacket/" + RedPacketProviderLogoImage, R.mipmap.no_img);
        } else {
            imgTitleImage.setImageResource(R.mipmap.no_img);
        }
        TextView tvRedPacketProvider = findViewById(R.id.tvRedPacketProvider);
        tvRedPacketProvider.setText(RedPacketProviderShortName);
        TextView tvRedPacketTip = findViewById(R.id.tvRedPacketTip);
        tvRedPacketTip.setText(RedPacketPhrase);
        TextView tvRedPacketValue = findViewById(R.id.tvRedPacketValue);
        tvRedPacketValue.setText(RedPacketValue);
        TextView tvUserRedPacket = findViewById(R.id.tvUserRedPacket);
        // Opens the user's red packet list on top of this screen, which stays open underneath.
        tvUserRedPacket.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(instance, UserRedPacket.class));
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // The sector's minimum size is the full screen width by one quarter of it; for example, a
        // 1080-pixel-wide screen gives at least 1080 by 270 (integer division).
        int screenWidth = CommonUtil.getScreenWidth(instance);
        RelativeLayout layoutCanvas = findViewById(R.id.layoutCanvas);
        final DrawViewSector sectorView = new DrawViewSector(instance);
        sectorView.setMinimumWidth(screenWidth);
        sectorView.setMinimumHeight(screenWidth / 4);
        sectorView.invalidate();
        layoutCanvas.addView(sectorView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly through the static instance.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
