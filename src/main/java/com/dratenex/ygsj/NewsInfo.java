/*
 * Shows the full news list fetched from the server and opens the detail page for a tapped item.
 * onCreate wires the list, shows a loading dialog and starts a worker thread. The worker posts the
 * GET_HOME_NEWS reply as a String to handler, which hides the dialog and then either sets the
 * adapter or shows an error toast.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.NewsInfoAdapter;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

/**
 * 新闻资讯(更多)：首页新闻的完整列表，点击进入新闻详情
 */
public class NewsInfo extends BaseActivity {

    public static NewsInfo instance;

    private ListView lvNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_info);
        instance = this;

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        lvNews = (ListView) findViewById(R.id.lvNews);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The news id is read back from the tvInfoID view in the tapped row, so the row
                // layout used by NewsInfoAdapter must contain and fill it.
                TextView tvInfoID = (TextView) view.findViewById(R.id.tvInfoID);
                Intent intent = new Intent(instance, NewsInfoDetail.class);
                intent.putExtra("InfoID", tvInfoID.getText().toString());
                startActivity(intent);
            }
        });

        CommonUtil.showLoadingDialog(instance, getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // The network call runs off the main thread; only the resulting string is handed
                // over through the message.
                msg.obj = HttpUtil.getJSONArrayByPost("GET_HOME_NEWS", null, EnumUtil.AuthenticationType.不认证);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonUtil.hideLoadingDialog();
            String json = (String) msg.obj;
            // An empty reply string shows the load-error toast and leaves the list without an
            // adapter.
            if (json.equals("")) {
                CommonUtil.showToast(instance, getString(R.string.loaddataerror));
            } else {
                lvNews.setAdapter(new NewsInfoAdapter(instance, FastJsonUtil.getJsonToListMap(json)));
            }
            return false;
        }
    });
}
