/*
 * Shake screen: a shake reported by ShakeListener hides the last result, runs the split-image
 * animation, sound and vibration, and pauses detection; two seconds later it starts a request for
 * shake data for the saved city ID under a loading dialog. GetShakeThread does the HTTP call on a
 * worker thread and passes the JSON string to its handler, which shows the job image, name and
 * distance and stores JobID and BusinessType. Tapping the result opens one of two job detail
 * screens chosen by BusinessType. onDestroy stops listening, and the delayed step checks
 * isDestroyed so it does not start listening again afterwards.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.model.LocationInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class ShakeShake extends BaseActivity {

    /**
     * Static reference set in onCreate, used as the context for intents, the dialog and the detail
     * screens.
     */
    public static ShakeShake instance;

	//------------------控件---------------------
    private ImageView imgJobTitleImage;
    private TextView tvJobName;
    private TextView tvDistance;
    private RelativeLayout layoutShakeData;

	private ILocationDao locDao;

	private SharedPreferencesUtil sputil;

	/**
	 * 晃动动画view对象  
	 */
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	
	/**
	 * 晃动监听   
	 */
	private ShakeListener mShakeListener = null;   
	/**   
	 * 震动   
	 */
	private Vibrator mVibrator;

    /**
     * Null or empty means no job is shown; cleared on each shake and set from the response.
     */
    private String JobID;
    /**
     * Only the value 3 picks CommonwealJobDetail3; if parsing fails it keeps its previous value.
     */
    private int BusinessType ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置显示视图
		setContentView(R.layout.shake_shake);
		instance = this;
		initControls();
	}

	private void initControls() {
		sputil = new SharedPreferencesUtil(instance);
		locDao = new LocationDao(instance);
		//取得相应的控件实例
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

        //设置数据单击事件
        layoutShakeData = (RelativeLayout) findViewById(R.id.layoutShakeData);
        layoutShakeData.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A tap does nothing until a response has filled JobID.
                if(JobID!=null&&!JobID.equals("")){
                    if(BusinessType==3){
                        Intent intent = new Intent(instance,CommonwealJobDetail3.class);
                        intent.putExtra("JobID",JobID);
                        instance.startActivity(intent);
                    }else {
                        Intent intent = new Intent(instance,CommonwealJobDetail.class);
                        intent.putExtra("JobID",JobID);
                        instance.startActivity(intent);
                    }
                }
            }
        });
        imgJobTitleImage = (ImageView) findViewById(R.id.imgJobTitleImage);
        tvJobName = (TextView) findViewById(R.id.tvJobName);
        tvDistance = (TextView) findViewById(R.id.tvDistance);

		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn =  (RelativeLayout) findViewById(R.id.shakeImgDown);

		// The constructor already registers for sensor events, so shakes are detected from here
		// on.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				layoutShakeData.setVisibility(View.GONE);
				JobID = "";
				startAnim();  //开始 摇一摇手掌动画
				// Listening stops so shakes during the two-second animation do not start the
				// sequence over.
				mShakeListener.stop();
				startVibrato(); //开始 震动
				// The 2000 ms delay matches the two 1000 ms halves of the animation.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A screen left during the wait has stopped listening in onDestroy.
						if (isDestroyed()) {
							return;
						}
						new Thread(new GetShakeThread()).start();  //获取抖动信息
						CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
						// Stops any vibration still running before detection resumes.
						mVibrator.cancel();
						// Resuming here means the next shake can start a new request while this
						// one is still running.
						mShakeListener.start();
					}
				}, 2000);
			}
		});
	}

	/**
	 * Each image moves half its own height away and back; the second translation is delayed by
	 * 1000 ms with setStartOffset, so the halves run one after the other for about two seconds.
	 */
	public void startAnim (){   //定义摇一摇动画动画
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,-0.5f); //向上移动
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,+0.5f); //恢复原位置
		mytranslateanimup1.setDuration(1000);

		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);  //定义动画集
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,+0.5f); //向下移动
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,-0.5f); //恢复原位置
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);

		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato(){ //定义震动
		MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.shake);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.start();
		// Vibrator patterns start with an off period: wait 500 ms, vibrate 200, pause 500, vibrate
		// 200, about 1.4 s in all.
		mVibrator.vibrate( new long[]{500,200,500,200}, -1);   //第一个｛｝里面是节奏数组， 第二个参数是重复起始索引，-1为不重复，0 从头循环重复
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy before initControls has created the listener.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 判断是否点击返回键
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    /**
     * 获取摇一摇数据线程
     */
    private class GetShakeThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<>();
            // The request is keyed by the city ID saved in shared preferences.
            map.put("regionid", sputil.getCityID());
            // The network call runs here on the worker thread, off the thread that owns the views.
            String result = HttpUtil.getJSONArrayByPost("GET_SHAKE_DATA", map,EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        /**
         * This Handler is built when GetShakeThread is constructed, on the thread running the
         * delayed runnable, so handleMessage runs there and may touch the views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                CommonUtil.hideLoadingDialog();
                String resultStr = message.obj.toString();
                // An empty response hides the result panel.
                if (!resultStr.equals("")) {
                    Map<String, Object> objectListMap = FastJsonUtil.getJsonToMap(resultStr);
                    if (objectListMap!= null&&objectListMap.size()>0) {
                        LocationInfoModel lim = locDao.getModel();  //获取当前位置数据
                        // Zero is kept when no stored location exists, which rules out a distance
                        // below.
                        double lat1 = 0, lng1 = 0;  //获取经纬度
                        if (lim != null) {
                            lat1 = lim.getLatitude();
                            lng1 = lim.getLongitude();
                        }
                        double lat2 = 0, lng2 = 0;
                        // A missing or unparsable field throws into the empty catch and leaves the
                        // value at zero.
                        try {
                            lat2 = Double.parseDouble(objectListMap.get("Latitude").toString());
                        } catch (Exception e) {
                        }
                        try {
                            lng2 = Double.parseDouble(objectListMap.get("Longitude").toString());
                        } catch (Exception e) {
                        }
                        try {
                            BusinessType = Integer.parseInt(objectListMap.get("BusinessType").toString());
                        } catch (Exception e) {
                        }
                        int distance = -1;  //定义距离
                        // All four coordinates must be positive; getDistance is divided by 1000
                        // and truncated by the int cast, so 2750.0 becomes 2.
                        if (lat1 > 0 && lng1 > 0 && lat2 > 0 && lng2 > 0) {   //百度地图计算方法，计算出两点的距离
                            distance = (int) (DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2)) / 1000);
                        }
                        String title_image = "http://img.sample-host.example/UploadFiles/Commonweal/" + objectListMap.get("TitleImage").toString();  //取得图片路径
                        //图片加载
                        ImageManager.displayImage(imgJobTitleImage, title_image,R.mipmap.ic_launcher);
                        tvJobName.setText(objectListMap.get("JobName").toString());
                        // A distance of -1 means it could not be computed, so the text is blanked.
                        if (distance > -1) {
                            tvDistance.setText(getResources().getString(R.string.distance) + distance + getResources().getString(R.string.kilometre));
                        } else {
                            tvDistance.setText("");
                        }
                        // Setting JobID is what lets the click handler open the detail screen.
                        JobID =  objectListMap.get("JobID").toString();  //取得工作ID
                        layoutShakeData.setVisibility(View.VISIBLE);

                    } else {
                        layoutShakeData.setVisibility(View.GONE);
                    }
                } else {
                    layoutShakeData.setVisibility(View.GONE);
                }
                // Returning false lets the Handler's own handleMessage run too, which a plain
                // Handler leaves empty.
                return false;
            }
        });
    }
}
