/*
 * Sets up the home tab's views and fills its three lists with server data. The constructor finds
 * each view inside the given tab view and attaches click listeners. Clicking a list row opens a
 * detail screen, passing an ID read from a TextView in that row. The image and text "more"
 * controls open full lists, and the region button shows or hides the province panel. Each load
 * method starts a worker thread that fetches data and posts it to a Handler, whose callback sets
 * the list's adapter or shows an error toast. Picking a province saves it, reloads all three lists
 * and hides the panel.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.dao.RegionProvinceDao;
import com.dratenex.idao.IRegionProvinceDao;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.adapter.HomeCommonwealActivityAdapter;
import com.dratenex.ygsj.adapter.HomeCommonwealJobAdapter;
import com.dratenex.ygsj.adapter.HomeCommonwealNewsAdapter;
import com.dratenex.ygsj.adapter.HomeRegionProvinceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each loader Runnable builds its Handler when it is constructed, and each load method constructs
 * one on the caller's thread. So the load methods must be called from a thread with a Looper,
 * normally the UI thread, and the adapters are set on that thread.
 */
public class HomeLoader {
	private Context context;
	private View mTabView;
	// 新闻咨询
	private ListView lvCommonwealNews;
	// 慈善资讯
	private ListView lvCommonwealJob;
	// 热点活动
	private ListView lvCommonwealActivity;
	// 按地域查询
	private Button btnRegion;
	// 区域选择面板
	private RelativeLayout layoutProvince;
	// 区域选择ListView
	private ListView lvProvince;
	/**
	 * Every path that changes the panel's visibility also updates this flag, so the region
	 * button's toggle stays in step with what is on screen.
	 */
	private boolean provincePanIsShow = false;
	/**
	 * This is the region ID sent with the job request. It is read from saved preferences at the
	 * end of initControls and replaced when a province row is clicked.
	 */
	private String currentRegionID;
	/**
	 * Each LoadCommonwealJobThread takes the next value of this counter. Its handler compares
	 * against the counter so that replies from older job requests are dropped.
	 */
	private int jobRequestSeq = 0;
	
	public HomeLoader(Context context, View tabView) {
		this.context = context;
		mTabView = tabView;
		initControls();
	}
	
	/**
	 * The region listeners read layoutProvince and lvProvince only when clicked, so those fields
	 * can be assigned further down. The hiding at the end needs them assigned first, which is why
	 * it comes last.
	 */
	private void initControls() {
		lvCommonwealJob = (ListView)mTabView.findViewById(R.id.lvCommonwealJob);
		// 设置慈善资讯列表点击事件
		lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The job adapter's row layout must contain tvJobID. Its text is passed as the
				// JobID extra, as a CharSequence.
				TextView tvJobID = (TextView)view.findViewById(R.id.tvJobID);
				Intent intent = new Intent(context, CommonwealJobDetail.class);
				intent.putExtra("JobID", tvJobID.getText());
				context.startActivity(intent);
			}
			
		});
		// 慈善资讯更多选项
		ImageView img_commonvealjob_more = (ImageView)mTabView.findViewById(R.id.img_commonvealjob_more);
		// The image and the text beside it both open the same full job list. The activity and news
		// sections below follow the same pattern.
		img_commonvealjob_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, CommonwealJob.class));
			}
			
		});
		TextView tv_commonvealjob_more = (TextView)mTabView.findViewById(R.id.tv_commonvealjob_more);
		tv_commonvealjob_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, CommonwealJob.class));
			}
			
		});
		
		// 慈善活动
		lvCommonwealActivity = (ListView)mTabView.findViewById(R.id.lvCommonwealActivity);
		lvCommonwealActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tvActivityID = (TextView)view.findViewById(R.id.tvActivityID);
				Intent intent = new Intent(context, ActivityDetail.class);
				intent.putExtra("ActivityID", tvActivityID.getText());
				context.startActivity(intent);
			}
			
		});
		
		ImageView img_activity_more = (ImageView)mTabView.findViewById(R.id.img_activity_more);
		img_activity_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ActivityInfo.class));
			}
			
		});
		
		TextView tv_activity_more = (TextView)mTabView.findViewById(R.id.tv_activity_more);
		tv_activity_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ActivityInfo.class));
			}
			
		});
		
		// 新闻资讯
		lvCommonwealNews = (ListView)mTabView.findViewById(R.id.lvCommonwealNews);
		lvCommonwealNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tvInfoID = (TextView)view.findViewById(R.id.tvInfoID);
				Intent intent = new Intent(context, NewsInfoDetail.class);
				intent.putExtra("InfoID", tvInfoID.getText());
				context.startActivity(intent);
			}
			
		});
		
		ImageView img_news_more = (ImageView)mTabView.findViewById(R.id.img_news_more);
		img_news_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, NewsInfo.class));
			}
			
		});
		
		TextView tv_news_more = (TextView)mTabView.findViewById(R.id.tv_news_more);
		tv_news_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, NewsInfo.class));
			}
			
		});
		
		// 按区域查询
		btnRegion = (Button)mTabView.findViewById(R.id.btnRegion);
		btnRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// If the panel is shown, this hides both the panel and its list; otherwise it
				// shows both. Either way it flips the flag to match.
				if(provincePanIsShow) {
					layoutProvince.setVisibility(View.GONE);
					lvProvince.setVisibility(View.GONE);
					provincePanIsShow = false;
				} else {
					layoutProvince.setVisibility(View.VISIBLE);
					lvProvince.setVisibility(View.VISIBLE);
					provincePanIsShow = true;
				}
			}
			
		});
		
		// 区域列表
		layoutProvince = (RelativeLayout)mTabView.findViewById(R.id.layoutProvince);
		lvProvince = (ListView)mTabView.findViewById(R.id.lvProvince);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tvRegionID = (TextView)view.findViewById(R.id.tvRegionID);
				TextView tvRegionName = (TextView)view.findViewById(R.id.tvRegionName);
				
				// The chosen name labels the button, and the ID becomes the region for later job
				// requests. Both are stored through SharedPreferencesUtil, where initControls and
				// the province loader read them back.
				btnRegion.setText(tvRegionName.getText().toString());
				currentRegionID = tvRegionID.getText().toString();
				SharedPreferencesUtil sputil = new SharedPreferencesUtil(context);
				sputil.setProvinceID(tvRegionID.getText().toString());
				sputil.setProvinceName(tvRegionName.getText().toString());
				
				// All three lists are reloaded, although only the job request sends
				// currentRegionID. Each call starts its own thread and returns at once, so the
				// panel is hidden before any reply arrives.
				loadCommonwealJob();
				loadCommonwealActivity();
				loadCommonealNews();
				
				layoutProvince.setVisibility(View.GONE);
				lvProvince.setVisibility(View.GONE);
				provincePanIsShow = false;
			}
			
		});
		
		// The panel starts hidden, matching the flag's false value.
		layoutProvince.setVisibility(View.GONE);
		lvProvince.setVisibility(View.GONE);
		provincePanIsShow = false;
		
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(context);
		// Restores the last saved region so the first job request uses it.
		currentRegionID = sputil.getProvinceID();
	}
	
	
	/**
	 * 加载慈善资讯
	 */
	public void loadCommonwealJob() {
		// Each call starts a separate thread. Overlapping calls can return in any order, and only
		// the reply to the latest call sets the adapter.
		new Thread(new LoadCommonwealJobThread()).start();
	}
	
	/**
	 * 加载慈善活动数据
	 */
	public void loadCommonwealActivity() {
		// Activity and news load the same way as jobs but have no sequence check. If their calls
		// overlap, the last reply to arrive sets the adapter.
		new Thread(new LoadCommonwealActivityThread()).start();
	}
	
	/**
	 * 加载新闻资讯数据
	 */
	public void loadCommonealNews() {
		new Thread(new LoadCommonwealNewsThread()).start();
	}
	
	/**
	 * 加载省份数据
	 */
	public void loadRegionProvince() {
		new Thread(new LoadRegionProvinceThread()).start();
	}
	
	/**
	 * 加载慈善资讯数据的线程
	 */
	private class LoadCommonwealJobThread implements Runnable {
		/**
		 * The value is taken when loadCommonwealJob constructs this Runnable. For example, two
		 * quick calls get seq 1 and 2; if the reply to call 1 arrives after call 2 began, 1 != 2
		 * and that reply is ignored.
		 */
		private final int seq = ++jobRequestSeq;
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "GET_HOME_COMMONWEAL_JOB"));
			// currentRegionID is read on the worker thread when the request is built, not at the
			// moment loadCommonwealJob was called.
			params.add(new BasicNameValuePair("regionid", currentRegionID));
			
			// This network call blocks, so it runs off the UI thread. The handler treats an empty
			// returned string as a failed load.
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			// Message.obtain takes a message from the pool. The reply string travels in obj to the
			// handler.
			Message message = Message.obtain ();
			message.obj = jsonInfo;
			handler.sendMessage(message);
		}
		
		/**
		 * The Handler is created with no Looper argument, so it binds to the thread that
		 * constructed this Runnable. That thread must have a Looper, and handleMessage runs there.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// A reply to an older request is discarded before parsing, so it shows neither
				// data nor an error toast.
				if(seq != jobRequestSeq) {
					return false;
				}
				String jsonInfo = (String)msg.obj;
				if(!jsonInfo.equals("")) {
					// The JSON array is turned into one map per row, and the adapter builds the
					// list items from those maps.
					List<Map<String,Object>> cjList = FastJsonUtil.getJsonToListMap(jsonInfo);
					HomeCommonwealJobAdapter adapter = new HomeCommonwealJobAdapter(context, cjList);
					lvCommonwealJob.setAdapter(adapter);
				} else {
					CommonUtil.showToast(context, context.getResources().getString(R.string.loaddataerror));
				}
				// Returning false lets the Handler's own handleMessage run after this callback as
				// well.
				return false;
			}
			
		});
	}
	
	/**
	 * 加载慈善活动数据的线程
	 */
	private class LoadCommonwealActivityThread implements Runnable {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Unlike the job request, this sends no region parameter.
			params.add(new BasicNameValuePair("clienttype", "GET_HOME_ACTIVITY"));
			
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			Message message = Message.obtain ();
			message.obj = jsonInfo;
			handler.sendMessage(message);
		}
		
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String jsonInfo = (String)msg.obj;
				if(!jsonInfo.equals("")) {
					List<Map<String,Object>> caList = FastJsonUtil.getJsonToListMap(jsonInfo);
					HomeCommonwealActivityAdapter adapter = new HomeCommonwealActivityAdapter(context, caList);
					lvCommonwealActivity.setAdapter(adapter);
				} else {
					CommonUtil.showToast(context, context.getResources().getString(R.string.loaddataerror));
				}
				return false;
			}
			
		});
	}
	
	/**
	 * 加载新闻资讯数据的线程
	 */
	private class LoadCommonwealNewsThread implements Runnable {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "GET_HOME_NEWS"));
			
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			Message message = Message.obtain ();
			message.obj = jsonInfo;
			handler.sendMessage(message);
		}
		
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String jsonInfo = (String)msg.obj;
				if(!jsonInfo.equals("")) {
					List<Map<String,Object>> newsList = FastJsonUtil.getJsonToListMap(jsonInfo);
					HomeCommonwealNewsAdapter adapter = new HomeCommonwealNewsAdapter(context, newsList);
					lvCommonwealNews.setAdapter(adapter);
				} else {
					CommonUtil.showToast(context, context.getResources().getString(R.string.loaddataerror));
				}
				return false;
			}
			
		});
	}
	
	/**
	 * 加载省份数据的线程
	 */
	private class LoadRegionProvinceThread implements Runnable {
		@Override
		public void run() {
			// Reads rows from the local DAO with getModelListByParentID(1) instead of calling the
			// server.
			IRegionProvinceDao regionProvinceDao = new RegionProvinceDao(context);
			List<Map<String, Object>> rpList = regionProvinceDao.getModelListByParentID(1);
			Message message = Message.obtain ();
			message.obj = rpList;
			handler.sendMessage(message);
		}
		
		private Handler handler = new Handler(new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				List<Map<String, Object>> rpList = (ArrayList<Map<String, Object>>)msg.obj;
				// If the DAO returns null or an empty list, the province list keeps its current
				// adapter.
				if(rpList != null && rpList.size() > 0) {
					HomeRegionProvinceAdapter adapter = 
							new HomeRegionProvinceAdapter(context, rpList);
					lvProvince.setAdapter(adapter);
				}
				// This runs even when no provinces were loaded. The button shows the saved
				// province name; if none is saved, it shows the default name, and that name and ID
				// "2" are written back so later reads find them.
				SharedPreferencesUtil sputil = new SharedPreferencesUtil(context);
				String regionName = sputil.getProvinceName();
				if(regionName != null && !regionName.equals("")) {
					btnRegion.setText(regionName);
				} else {
					btnRegion.setText("北京");
					sputil.setProvinceID("2");
					sputil.setProvinceName("北京");
				}
				return false;
			}
			
		});
	}
}
