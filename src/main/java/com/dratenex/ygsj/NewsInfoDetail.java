/*
 * Shows one news item by its InfoID. The body is a web page loaded into a ProgressWebView, while a
 * background request fetches the item's fields used for sharing. initControls reads the intent
 * first, because loadWebInfo and the request thread both need InfoID. A loading dialog then stays
 * up until the handler receives the result. The handler parses the JSON into newsInfo, and
 * loadNewsInfo copies the name, content and title image into the fields the share button reads.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class NewsInfoDetail extends BaseActivity {
    public static NewsInfoDetail instance = null;


    private ProgressWebView wvNewsDetail;
    private RelativeLayout layoutShare;

    private String InfoID;
    private Map<String, Object> newsInfo;

    private String newsName;
    private String newsContent;
    private String newsTitleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_info_detail);
        instance = this;
        initControls();
        loadWebInfo();
        // The request runs off the main thread, and its result reaches the UI only through
        // handler.
        new Thread(new LoadFromServerThread()).start();
        // handleMessage hides this dialog on both success and failure.
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
    }

    private void initControls(){
        TextView tvTitle = (TextView) findViewById(R.id.tvNewsInfoTitle);
        wvNewsDetail = (ProgressWebView) findViewById(R.id.wvNewsDetail);
        // Consuming long clicks blocks the WebView's default long-press actions.
        wvNewsDetail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
        layoutShare.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String shareImageUrl = "http://img.appsite.example/UploadFiles/Share/logo.png";
                // Falls back to a fixed logo image when the item has no title image.
                if(newsTitleImage != null && !newsTitleImage.equals("")){
                    shareImageUrl = "http://img.appsite.example/UploadFiles/News/" + newsTitleImage;
                }

                String shareText = newsContent;
                // The share description is cut to its first 64 characters, so a 100-character body
                // shares only characters 0 to 63.
                if(shareText.length() > 64){
                    shareText = shareText.substring(0, 64);
                }

                Intent intent= new Intent(NewsInfoDetail.instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", shareImageUrl);
                intent.putExtra("ShareTitle", newsName);
                intent.putExtra("ShareDescription", shareText);
                // The shared link points at the web version of the same item, built from InfoID.
                intent.putExtra("WebPageUrl", "http://m.appsite.example/News/NewsDetail?infoid=" + InfoID);

                startActivity(intent);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                NewsInfoDetail.instance.finish();
            }
        });

        Intent startIntent = getIntent();
        InfoID = startIntent.getStringExtra("InfoID");
        String NewsType = startIntent.getStringExtra("NewsType");
        // NewsType 1 and 2 choose the title text; any other value leaves the layout's title as it
        // is.
        if(NewsType.equals("1")){
            tvTitle.setText("新闻信息");
        }else if(NewsType.equals("2")){
            tvTitle.setText("信息详情");
        }

        // The share button uses these empty defaults until loadNewsInfo replaces them.
        newsName = "";
        newsContent = "";
        newsTitleImage = "";
    }

    private void loadWebInfo(){
        String news_url = "http://m.appsite.example/News/NewsDetailForMobile?infoid=" + InfoID;
        wvNewsDetail.loadUrl(news_url);
        wvNewsDetail.getSettings().setJavaScriptEnabled(true);
        wvNewsDetail.setWebViewClient(new InPlaceWebViewClient());
    }

    private void loadNewsInfo(){
        // Each field is replaced only when its key is present and non-empty, so absent values keep
        // their empty defaults. A null or empty map hides the share button instead.
        if(newsInfo != null && newsInfo.size() > 0){
            if(newsInfo.get("TitleImage") != null && !newsInfo.get("TitleImage").toString().equals("")){
                newsTitleImage = newsInfo.get("TitleImage").toString();
            }
            if(newsInfo.get("InfoName") != null && !newsInfo.get("InfoName").toString().equals("")){
                newsName = newsInfo.get("InfoName").toString();
            }
            if(newsInfo.get("InfoContent") != null && !newsInfo.get("InfoContent").toString().equals("")){
                newsContent = newsInfo.get("InfoContent").toString();
            }
        } else {
            layoutShare.setVisibility(View.GONE);
        }
    }

    private class InPlaceWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * which is the main thread. handleMessage therefore runs there and may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            String strJson = (String) msg.obj;
            // An empty string from the request counts as a network failure and only shows a toast.
            if (!strJson.equals("")) {
                newsInfo = FastJsonUtil.getJsonToMap(strJson);
                loadNewsInfo();
            } else {
                CommonUtil.showToast(instance, "获取数据失败，请检查网络");
            }
            CommonUtil.hideLoadingDialog();
            return false;
        }
    });

    private class LoadFromServerThread implements Runnable {
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("infoid", InfoID);

            // Posts infoid under GET_NEWS_INFO with ordinary authentication. The returned string
            // goes to handler unchanged.
            String json = HttpUtil.getJSONArrayByPost("GET_NEWS_INFO", params, EnumUtil.AuthenticationType.普通认证);

            // Message.obtain takes a pooled message, and the JSON string is carried in obj.
            Message msg = Message.obtain();
            msg.obj = json;
            handler.sendMessage(msg);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NewsInfoDetail.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
