/*
 * Works off the main thread and posts once when done. LoadPartnerThread collects the reachable
 * numbered URLs, and its handler copies them into partnerImageUrls, which PartnerAdapter reads.
 * The handler then either swaps the status text for the grid or sets the status text to no-data or
 * load-error.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.ConstantsUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 公益合作伙伴：没有接口下发列表，合作伙伴图片按序号放在图片服务器
 * SERVER_PARTNER_IMG 目录下(1.png、2.png……)，依次探测到第一个不存在的序号为止，以网格显示。
 */
public class Partner extends BaseActivity {

    public static Partner instance;

    /**
     * Upper bound on probes, so at most 100 requests are made even if every index answers.
     */
    private static final int MAX_PARTNER_COUNT = 100;

    private GridView gvPartner;
    private TextView tvLoadResult;
    private List<String> partnerImageUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.partner);
        instance = this;

        gvPartner = findViewById(R.id.gvPartner);
        tvLoadResult = findViewById(R.id.tvLoadResult);
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        new Thread(new LoadPartnerThread()).start();
    }

    private static String getPartnerImageUrl(int index) {
        return ConstantsUtil.SERVER_DOMAIN_IMG + ConstantsUtil.SERVER_PARTNER_IMG + index + ".png";
    }

    private class LoadPartnerThread implements Runnable {
        private List<String> urls = new ArrayList<String>();

        /**
         * Built when LoadPartnerThread is constructed in onCreate on the main thread, so
         * handleMessage runs there and can update views. urls is only read here after the worker
         * has posted.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                partnerImageUrls.clear();
                partnerImageUrls.addAll(urls);
                if (partnerImageUrls.size() > 0) {
                    gvPartner.setAdapter(new PartnerAdapter());
                    gvPartner.setVisibility(View.VISIBLE);
                    tvLoadResult.setVisibility(View.GONE);
                } else {
                    // arg1 is 1 when probing stopped without a network error and 0 when an error
                    // hit before any URL was collected. This chooses between the no-data text and
                    // the load-error text.
                    tvLoadResult.setText(getString(msg.arg1 == 1 ? R.string.partner_no_data : R.string.loaddataerror));
                }
                return false;
            }
        });

        @Override
        public void run() {
            Message msg = Message.obtain();
            // Starts as the no-data case; only an exception with no URLs yet switches it to
            // load-error.
            msg.arg1 = 1;
            for (int i = 1; i <= MAX_PARTNER_COUNT; i++) {
                String url = getPartnerImageUrl(i);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // The first non-200 index ends the scan. Example: 1.png and 2.png return 200
                    // and 3.png returns 404, so two URLs are kept and 4.png is never requested.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        break;
                    }
                    urls.add(url);
                } catch (Exception ex) {
                    // 网络错误：第一张都取不到时提示加载失败
                    if (urls.size() == 0) {
                        msg.arg1 = 0;
                    }
                    // An error after some URLs were found stops the scan but keeps them, so the
                    // grid shows the partial list.
                    break;
                } finally {
                    if (conn != null) {
                        // Runs on every path, including both breaks, since finally executes before
                        // control leaves the loop.
                        conn.disconnect();
                    }
                }
            }
            handler.sendMessage(msg);
        }
    }

    private class PartnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return partnerImageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return partnerImageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(instance);
                // Each cell is full column width and 90 times mDensity high. These settings are
                // applied only when a view is created; recycled views keep them.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * mDensity)));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundColor(0xFFFFFFFF);
            }
            // Runs for recycled cells as well, so a reused view is pointed at the URL for its
            // current position.
            ImageManager.displayImage(imageView, partnerImageUrls.get(position), R.mipmap.no_img);
            return imageView;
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
}
