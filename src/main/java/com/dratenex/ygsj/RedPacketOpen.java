/*
 * Lets the user open a red packet tied to a work item. The launching intent supplies the IDs, the
 * provider's name, logo and phrase, and an IsGet status; status "3" hides the open button and says
 * the packets are gone. Tapping open starts the button's frame animation and a background thread
 * that posts the work, packet and user IDs to the server. The thread's Handler then either opens
 * RedPacketOpenResult with the value from the reply and closes this screen, or shows the returned
 * error text.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

//开红包Activity
public class RedPacketOpen extends Activity {
    /**
     * These fields are copied from intent extras in initControls, and read later by the worker
     * thread and its handler.
     */
    private String WorkID;
    private String RedPacketID;
    private String RedPacketProviderShortName;
    private String RedPacketProviderLogoImage;
    private String RedPacketPhrase;
    private TextView tvRedPacketTip;
    private ImageView imgOpen;
    private UserInfoModel nowUser;

    public static RedPacketOpen instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_open);
        instance = this;
        initControls();
    }

    private void initControls() {
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
        Intent intent = getIntent();
        WorkID = intent.getStringExtra("WorkID");
        String isGet = intent.getStringExtra("IsGet");
        RedPacketID = intent.getStringExtra("RedPacketID");
        RedPacketProviderShortName = intent.getStringExtra("RedPacketProviderShortName");
        RedPacketProviderLogoImage = intent.getStringExtra("RedPacketProviderLogoImage");
        RedPacketPhrase = intent.getStringExtra("RedPacketPhrase");
        CircleImageView imgTitleImage = findViewById(R.id.imgTitleImage);
        // A missing or empty logo name falls back to the placeholder; otherwise the file name is
        // appended to the image base address.
        if (RedPacketProviderLogoImage != null && !RedPacketProviderLogoImage.equals("")) {
            ImageManager.displayImage(imgTitleImage, "http://img.volunteer-app.example/UploadFiles/RedPacket/" + RedPacketProviderLogoImage, R.mipmap.no_img);
        } else {
            imgTitleImage.setImageResource(R.mipmap.no_img);
        }
        TextView tvRedPacketProvider = findViewById(R.id.tvRedPacketProvider);
        tvRedPacketProvider.setText(RedPacketProviderShortName);
        tvRedPacketTip = findViewById(R.id.tvRedPacketTip);
        imgOpen = findViewById(R.id.imgOpen);
        imgOpen.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The button's background must be an AnimationDrawable, or this cast throws
                // ClassCastException.
                AnimationDrawable frameAnimation = (AnimationDrawable) imgOpen.getBackground();
                frameAnimation.start();
                new Thread(new SendOneRedPacketThread()).start();
            }
        });
        ImageView imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // Both "IsGet" and "RedPacketPhrase" must be present, since equals is called on them. When
        // the phrase is empty, the layout's own tip text stays.
        if (isGet.equals("3")) {
            tvRedPacketTip.setText("手慢了，红包派完了");
            imgOpen.setVisibility(View.GONE);
        } else if (!RedPacketPhrase.equals("")) {
            tvRedPacketTip.setText(RedPacketPhrase);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //领取一个红包
    private class SendOneRedPacketThread implements Runnable {
        /**
         * Handler(Callback) binds to the looper of the constructing thread. The field is
         * initialised when the click listener creates this Runnable on the UI thread, so
         * handleMessage runs there and may touch the views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The open button is hidden after either outcome.
                imgOpen.setVisibility(View.GONE);
                String loadMessage = (String) msg.obj;
                // arg1 is compared with RESULT_OK, which is -1. Message.obtain() returns arg1 as
                // 0, so an empty reply or one that does not parse falls to the error branch. For
                // example, a reply with ErrorType -1 opens the result screen, while ErrorType 0
                // shows ErrorInfo.
                if (msg.arg1 == Activity.RESULT_OK) {
                    // On success ErrorInfo must itself be a JSON object with a "RedPacketValue"
                    // key; if the key is absent, toString() throws NullPointerException.
                    Map<String, Object> resultPacketData = FastJsonUtil.getJsonToMap(loadMessage);
                    String RedPacketValue = resultPacketData.get("RedPacketValue").toString();
                    Intent intent = new Intent(instance, RedPacketOpenResult.class);
                    intent.putExtra("RedPacketValue", RedPacketValue);
                    intent.putExtra("RedPacketProviderShortName", RedPacketProviderShortName);
                    intent.putExtra("RedPacketProviderLogoImage", RedPacketProviderLogoImage);
                    startActivity(intent);
                    instance.finish();
                } else {
                    tvRedPacketTip.setText(loadMessage);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("workid", WorkID);
            parameters.put("redpacketid", RedPacketID);
            parameters.put("userid", nowUser.getUserID());
            // Runs on the worker thread; an empty string back is treated as a failed request.
            String jsonRedPacket = HttpUtil.getJSONArrayByPost("SEND_ONE_REDPACKET", parameters, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            // The generic load-error text stays when the reply is empty or does not map to
            // ErrorMessageModel.
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!jsonRedPacket.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(jsonRedPacket, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg1 = error.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    public static final int TO_RED_PACKET_OPEN = 2;
}
