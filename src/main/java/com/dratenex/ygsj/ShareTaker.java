/*
 * Shows a share sheet for a web page described by four intent extras, with WeChat chat, WeChat
 * timeline, copy link and cancel choices. onCreate reads the extras, creates and registers the
 * WeChat API with the app id from ConstantsUtil, then binds the buttons. Sharing first checks that
 * WeChat is installed, then starts a ShareThread whose run loads the share image off the main
 * thread, falling back to the launcher icon, and turns it into a small JPEG thumbnail. It then
 * posts a message to a Handler that builds the webpage request, sends it and closes the panel.
 * Copy link, cancel, a tap on the background and the back key all finish the activity.
 */
package com.dratenex.ygsj;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ConstantsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享面板：微信好友、微信朋友圈(网页消息)、复制链接、取消。
 * 参数：ShareImageUrl、ShareTitle、ShareDescription、WebPageUrl
 */
public class ShareTaker extends BaseActivity {

    /**
     * Set in onCreate and used by the listeners and the share handler as Context and to finish the
     * panel.
     */
    public static ShareTaker instance;

    /**
     * Edge length in pixels of the square thumbnail sent with the message.
     */
    private static final int THUMB_SIZE = 120;

    private String shareImageUrl;
    private String shareTitle;
    private String shareDescription;
    private String webPageUrl;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_taker);
        instance = this;

        shareImageUrl = getIntent().getStringExtra("ShareImageUrl");
        shareTitle = getIntent().getStringExtra("ShareTitle");
        shareDescription = getIntent().getStringExtra("ShareDescription");
        webPageUrl = getIntent().getStringExtra("WebPageUrl");

        // The API is registered with the app id before any button can call isWXAppInstalled or
        // sendReq on it.
        api = WXAPIFactory.createWXAPI(this, ConstantsUtil.WEIXIN_APPID);
        api.registerApp(ConstantsUtil.WEIXIN_APPID);

        initControls();
    }

    private void initControls() {
        findViewById(R.id.btnWeixinSession).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                shareToWeixin(SendMessageToWX.Req.WXSceneSession);
            }
        });
        findViewById(R.id.btnWeixinTimeline).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        findViewById(R.id.btnCopyLink).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The title becomes the clip label and the page URL is the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText(shareTitle, webPageUrl));
                CommonUtil.showToast(instance, getString(R.string.share_taker_copied));
                instance.finish();
            }
        });
        NoDoubleClickListener cancelListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        };
        findViewById(R.id.btnCancel).setOnClickListener(cancelListener);
        // The same listener on the whole panel layout lets a tap outside the buttons cancel as
        // well.
        findViewById(R.id.layoutShareTaker).setOnClickListener(cancelListener);
    }

    /**
     * 先在后台取分享图片作缩略图，再发给微信
     */
    private void shareToWeixin(int scene) {
        // Without WeChat installed only a toast is shown and no thread is started.
        if (!api.isWXAppInstalled()) {
            CommonUtil.showToast(instance, getString(R.string.share_taker_no_weixin));
            return;
        }
        new Thread(new ShareThread(scene)).start();
    }

    private class ShareThread implements Runnable {
        private int scene;
        /**
         * Written by run before the message is sent and read only in handleMessage, so the handler
         * sees the finished bytes; it stays null if no bitmap could be made.
         */
        private byte[] thumbData;

        ShareThread(int scene) {
            this.scene = scene;
        }

        /**
         * Built when ShareThread is constructed in the click handler, so it is bound to the main
         * thread's looper and handleMessage runs there, where sendReq and finish are called.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webPageUrl;
                WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                mediaMessage.title = shareTitle;
                mediaMessage.description = shareDescription;
                mediaMessage.thumbData = thumbData;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time makes each request's transaction string distinct.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = mediaMessage;
                req.scene = scene;
                api.sendReq(req);

                instance.finish();
                return false;
            }
        });

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // A null or empty image URL skips the network load and goes straight to the
                // launcher icon.
                if (shareImageUrl != null && !shareImageUrl.equals("")) {
                    bitmap = ImageLoader.getInstance().loadImageSync(shareImageUrl);
                }
            } catch (Exception ex) {
                // A load failure is only logged; bitmap stays null and the icon fallback below
                // takes over.
                System.out.println("----ShareTaker load image-->" + ex.getMessage());
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            if (bitmap != null) {
                // 微信缩略图不能超过32K
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                thumbData = bos.toByteArray();
            }
            // The message is sent in every case, so the share goes out even when thumbData is
            // null.
            handler.sendMessage(Message.obtain());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the panel without sharing.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
