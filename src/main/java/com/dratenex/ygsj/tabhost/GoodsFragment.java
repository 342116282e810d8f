/*
 * Builds the goods tab: a pull-to-refresh page with a region label, an auto-scrolling banner of
 * two images, a grid of goods categories, a grid of recommended goods and a shopping-cart count
 * badge. onCreateView wires the click handlers, shows the stored region and starts a load; pulling
 * to refresh, reloadData and a region chosen in CityPicker start the same load again. Each load
 * runs LoadGoodsAndTypeThread, which fetches three JSON strings on a worker thread into shared
 * fields, then posts a message whose handler parses them on the UI thread, binds both grids, sets
 * the badge, rebuilds the banner and closes the loading dialog and refresh indicator. The login
 * user and city come from SharedPreferencesUtil, and all view setup is skipped when Main.instance
 * is null at creation.
 */
package com.dratenex.ygsj.tabhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratenex.ygsj.CityPicker;
import com.dratenex.ygsj.GoodsDetail;
import com.dratenex.ygsj.GoodsList;
import com.dratenex.ygsj.GoodsShoppingCart;
import com.dratenex.ygsj.GoodsTypeMore;
import com.dratenex.ygsj.HappinessProjectMap;
import com.dratenex.ygsj.Main;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.UserLogin;
import com.dratenex.ygsj.adapter.GoodsRecommendAdapter;
import com.dratenex.ygsj.adapter.GoodsTypeMoreAdapter;
import com.dratenex.ygsj.controls.GridViewForScrollView;
import com.dratenex.ygsj.controls.NiceImageView;
import com.dratenex.ygsj.controls.autoscrollview.AutoScrollViewPager;
import com.dratenex.ygsj.controls.autoscrollview.CirclePageIndicator;
import com.dratenex.ygsj.controls.autoscrollview.ImagePagerAdapter;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshElasticImp;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsFragment extends Fragment {

    /**
     * Request code for CityPicker; onActivityResult stores the returned region and reloads the
     * page when it comes back with RESULT_OK.
     */
    public static final int TO_SELECT_REGION = 10000;
    /**
     * 跳转至用户登录界面
     */
    public static final int TO_USER_LOGIN = 10001;

    /**
     * Taken from Main.instance rather than the fragment's own host, so every intent, preference
     * read and adapter here depends on that static being set.
     */
    private Context mContext;
    private SharedPreferencesUtil sputil;
    private PullRefreshView pullRefreshView;

    /**
     * Written by the worker thread and read by the handler on the UI thread; jsonShoppingCartNum
     * is reset to an empty string before each load so a user who is not logged in ends up with a
     * badge of 0 instead of an old count.
     */
    private String jsonGoodsType, jsonGoodsRecommend, jsonShoppingCartNum;
    private RelativeLayout layoutBanner;
    private RelativeLayout layoutBannerContainer, layoutBannerBottomBG;
    private AutoScrollViewPager viewPagerBanner;
    private CirclePageIndicator indicatorBanner;
    private GridViewForScrollView gvGoodsType, gvGoodsRecommend;
    private TextView tvRegion, tvShoppingCartNum;
    /**
     * Read by the worker thread as the regionid of the recommendation request, so loadRegionCity
     * must run before each load starts.
     */
    private Integer currentRegionId;
    /**
     * Checked by the cart click and by the worker thread; a null user or an empty user ID means
     * not logged in.
     */
    private UserInfoModel nowUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is null, sputil stays null and onCreateView returns the inflated layout with
        // no listeners and no data load.
        mContext = Main.instance;
        if (mContext != null) {
            sputil = new SharedPreferencesUtil(mContext);
        }
        if (sputil != null) {
            nowUser = sputil.getLoginUser();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the login user on every resume so a login or logout made on another screen
        // changes the cart click and the next cart-count fetch.
        if (mContext != null && sputil == null) {
            sputil = new SharedPreferencesUtil(mContext);
        }
        if (sputil != null) {
            nowUser = sputil.getLoginUser();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_goods, null);
        if (mContext != null) {
            pullRefreshView = (PullRefreshView) view.findViewById(R.id.pullRefreshView);
            // A refresh skips loadGoodsAndType and starts the worker directly, so no loading
            // dialog appears; the handler still hides the dialog and ends the refresh animation
            // when the data arrives.
            pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
                @Override
                public void onRefresh(PullRefreshView pullRefreshView) {
                    jsonShoppingCartNum = "";
                    loadRegionCity();
                    new Thread(new LoadGoodsAndTypeThread()).start();
                }
            });
            pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
            //购物车点击事件
            view.findViewById(R.id.layoutShoppingCart).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Without a logged-in user, the login screen opens for a result instead of the
                    // cart; the TO_USER_LOGIN result only re-reads the user and does not reload
                    // the cart count.
                    if (nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals("")) {
                        Main.instance.setPageIndex();
                        startActivityForResult(new Intent(mContext, UserLogin.class), TO_USER_LOGIN);
                        return;
                    }
                    startActivity(new Intent(mContext, GoodsShoppingCart.class));
                }
            });
            view.findViewById(R.id.btnGoodsAll).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Intent intent = new Intent(mContext, GoodsList.class);
                    // TypeID 0 is the same value a category cell passes when its ID text cannot be
                    // parsed, so both cases open the same list.
                    intent.putExtra("TypeID", 0);
                    intent.putExtra("TypeName", "全部商品");
                    mContext.startActivity(intent);
                }
            });
            //购物车数量
            tvShoppingCartNum = (TextView) view.findViewById(R.id.tvShoppingCartNum);
            //商品各分类
            gvGoodsType = (GridViewForScrollView) view.findViewById(R.id.gvGoodsType);
            gvGoodsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        // The category ID travels in a TextView of the item layout, so the item's
                        // text, not position or id, decides where the click goes.
                        TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
                        TextView tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
                        if (tvTypeID != null) {
                            int tempTypeID = 0;
                            try {
                                // Text that does not parse keeps tempTypeID at 0 and falls through
                                // to the GoodsList branch.
                                tempTypeID = Integer.parseInt(tvTypeID.getText().toString());
                            } catch (Exception ex) {
                            }
                            // -1 opens the full category screen and 77 opens HappinessProjectMap;
                            // every other ID opens GoodsList with that ID and the cell's name.
                            if (tempTypeID == -1) {
                                Intent intent = new Intent(mContext, GoodsTypeMore.class);
                                mContext.startActivity(intent);
                            } else if (tempTypeID == 77) {
                                Intent intent = new Intent(mContext, HappinessProjectMap.class);
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, GoodsList.class);
                                intent.putExtra("TypeID", tempTypeID);
                                intent.putExtra("TypeName", tvTypeName.getText());
                                mContext.startActivity(intent);
                            }
                        }
                    }
                }
            });
            //猜你想要的各商品
            gvGoodsRecommend = (GridViewForScrollView) view.findViewById(R.id.gvGoodsRecommend);
            gvGoodsRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (CommonUtil.isNotFastClick()) {
                        TextView tvGoodsID = (TextView) view.findViewById(R.id.tvGoodsID);
                        if (tvGoodsID != null) {
                            Intent intent = new Intent(mContext, GoodsDetail.class);
                            // The goods ID is sent as the CharSequence shown in the hidden text
                            // view, not as a number.
                            intent.putExtra("GoodsID", tvGoodsID.getText());
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
            //地区按钮
            tvRegion = (TextView) view.findViewById(R.id.tvRegion);
            view.findViewById(R.id.layoutRegion).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Intent intent = new Intent(mContext, CityPicker.class);
                    startActivityForResult(intent, TO_SELECT_REGION);
                }
            });
            layoutBanner = (RelativeLayout) view.findViewById(R.id.layoutBanner);
            layoutBannerContainer = (RelativeLayout) view.findViewById(R.id.layoutBannerContainer);
            layoutBannerBottomBG = (RelativeLayout) view.findViewById(R.id.layoutBannerBottomBG);
            viewPagerBanner = (AutoScrollViewPager) view.findViewById(R.id.viewPagerBanner);
            indicatorBanner = (CirclePageIndicator) view.findViewById(R.id.indicatorBanner);
            // Repeated here because onCreate may have run while Main.instance was still null.
            if (sputil == null) {
                sputil = new SharedPreferencesUtil(mContext);
            }
            if (sputil != null) {
                nowUser = sputil.getLoginUser();
            }
            jsonShoppingCartNum = "";
            // The region must be read before loadGoodsAndType so the worker posts the current
            // region ID.
            loadRegionCity();
            loadGoodsAndType();
        }
        return view;
    }

    /**
     * 读取地区设置
     */
    private void loadRegionCity() {
        // 1001 is the fallback: it stays when the stored ID does not parse, e.g. a stored "abc"
        // with a stored city name gives region 1001 while the label still shows that name.
        currentRegionId = 1001;
        try {
            currentRegionId = Integer.parseInt(sputil.getCityID());
        } catch (Exception ex) {
        }
        String cityName = sputil.getCityName();
        // With no stored city name, both the ID 1001 and its paired name are written back, so
        // later reads find a complete setting.
        if (cityName == null || cityName.equals("")) {
            currentRegionId = 1001;
            cityName = "北京";
            tvRegion.setText(cityName);
            sputil.setCityID("1001");
            sputil.setCityName(cityName);
        } else {
            tvRegion.setText(cityName);
        }
    }

    /**
     * 根据地区重新加载页面数据
     */
    public void reloadData() {
        jsonShoppingCartNum = "";
        if (sputil != null) {
            nowUser = sputil.getLoginUser();
            loadRegionCity();
            loadGoodsAndType();
        }
    }

    /**
     * Called by the handler after every load, so it rebuilds the pager adapter and restarts auto
     * scrolling each time.
     */
    private void loadBannerImages() {
        //banner样式设置
        int screenWidth = CommonUtil.getScreenWidth(mContext);
        // Example: a 1080 px wide screen gives a banner 1080 / 3 + 40 = 400 px high, and the
        // bottom background covers its lower half, 200 px high with a 200 px top margin.
        int bannerHeight = screenWidth / 3 + 40;
        layoutBanner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, bannerHeight));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth, bannerHeight / 2);
        params2.topMargin = bannerHeight / 2;
        layoutBannerBottomBG.setLayoutParams(params2);
        // getWidth gives the container's laid-out width; the card keeps a 2.77 ratio, so a width
        // of 1000 gives a height of 361, a left margin of (1080 - 1000) / 2 = 40 and a top margin
        // of (400 - 361) / 2 = 19.
        int containerWidth = layoutBannerContainer.getWidth();
        int containerHeight = (int) (containerWidth / 2.77);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        params.leftMargin = (screenWidth - containerWidth) / 2;
        params.topMargin = (bannerHeight - containerHeight) / 2;
        layoutBannerContainer.setLayoutParams(params);
        NiceImageView img1 = new NiceImageView(mContext);
        img1.setLayoutParams(new ViewGroup.LayoutParams(containerWidth, containerHeight));
        // The local placeholder shows until ImageManager delivers the remote image, and it also
        // serves as that call's fallback image.
        img1.setImageResource(R.mipmap.no_img);
        ImageManager.displayImage(img1, "http://img.shop-assets.example/UploadFiles/Goods/goods_type_xfgc_banner.png", R.mipmap.no_img);
        img1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(mContext, HappinessProjectMap.class);
                mContext.startActivity(intent);
            }
        });
        img1.setCornerTopRightRadius(5);
        img1.setCornerTopLeftRadius(5);
        img1.setCornerBottomRightRadius(5);
        img1.setCornerBottomLeftRadius(5);
        NiceImageView img2 = new NiceImageView(mContext);
        img2.setLayoutParams(new ViewGroup.LayoutParams(containerWidth, containerHeight));
        img2.setImageResource(R.mipmap.no_img);
        ImageManager.displayImage(img2, "http://img.shop-assets.example/UploadFiles/Goods/goods_type_xgyc_banner.png", R.mipmap.no_img);
        img2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(mContext, GoodsList.class);
                intent.putExtra("TypeID", 88);
                intent.putExtra("TypeName", "星光益彩");
                mContext.startActivity(intent);
            }
        });
        img2.setCornerTopRightRadius(5);
        img2.setCornerTopLeftRadius(5);
        img2.setCornerBottomRightRadius(5);
        img2.setCornerBottomLeftRadius(5);
        // Page order matches the indicator dots: the first image opens HappinessProjectMap, the
        // second opens GoodsList with type 88.
        final List<ImageView> views = new ArrayList<ImageView>();
        views.add(img1);
        views.add(img2);
        ImagePagerAdapter adapter = new ImagePagerAdapter(views);
        viewPagerBanner.setAdapter(adapter);
        indicatorBanner.setViewPager(viewPagerBanner);
        indicatorBanner.setRadius(3);
        indicatorBanner.setOrientation(LinearLayout.HORIZONTAL);
        indicatorBanner.setStrokeWidth(1);
        indicatorBanner.setSnap(true);
        // Pages advance every 5000 ms and loop back to the first after the last because cycling is
        // on.
        viewPagerBanner.setInterval(5000);
        viewPagerBanner.setSlideBorderMode(0);
        viewPagerBanner.setCycle(true);
        viewPagerBanner.setBorderAnimation(true);
        viewPagerBanner.startAutoScroll();
    }

    /**
     * 加载商品和分类的数据
     */
    private void loadGoodsAndType() {
        // The dialog is shown after the thread starts; the handler hides it once all three
        // requests have returned.
        new Thread(new LoadGoodsAndTypeThread()).start();
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
    }

    /**
     * 显示商品分类的数据
     */
    private void bindGoodsType(List<Map<String, Object>> listMap) {
        // An empty or null list leaves the previous category adapter in place instead of clearing
        // the grid.
        if (listMap != null && listMap.size() > 0) {
            GoodsTypeMoreAdapter adapter = new GoodsTypeMoreAdapter(mContext, listMap);
            gvGoodsType.setAdapter(adapter);
        }
    }

    /**
     * 显示猜你想要的各商品数据
     */
    private void bindGoodsRecommend(List<Map<String, Object>> listMap) {
        GoodsRecommendAdapter adapter = new GoodsRecommendAdapter(mContext, listMap);
        // Splits the grid into two columns with one gap: a 1000 px grid with 20 px spacing gives
        // items (1000 - 20) / 2 = 490 px wide.
        int colWid = gvGoodsRecommend.getWidth();
        int gapWid = gvGoodsRecommend.getHorizontalSpacing();
        adapter.setItemSize((colWid - gapWid) / 2, gapWid);
        gvGoodsRecommend.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SELECT_REGION) {
                // A missing RegionID extra stores -1, which loadRegionCity then parses as the
                // current region.
                int selectedRegionID = data.getIntExtra("RegionID", -1);
                String selectedRegionName = data.getStringExtra("RegionName");
                sputil.setCityID(String.valueOf(selectedRegionID));
                sputil.setCityName(selectedRegionName);
                // Marks that the user chose a city explicitly, as opposed to the 1001 default that
                // loadRegionCity writes.
                sputil.setIsSelectCity(true);
                reloadData();
            } else if (requestCode == TO_USER_LOGIN) {
                nowUser = sputil.getLoginUser();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private class LoadGoodsAndTypeThread implements Runnable {
        /**
         * The Handler is built when the runnable is constructed; both callers construct it on the
         * UI thread, so this callback runs there and may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!jsonGoodsType.equals("")) {
                    List<Map<String, Object>> listMapGoodsType;
                    listMapGoodsType = FastJsonUtil.getJsonToListMap(jsonGoodsType);
                    bindGoodsType(listMapGoodsType);
                }
                if (!jsonGoodsRecommend.equals("")) {
                    List<Map<String, Object>> listMapGoodsReocmmend;
                    listMapGoodsReocmmend = FastJsonUtil.getJsonToListMap(jsonGoodsRecommend);
                    bindGoodsRecommend(listMapGoodsReocmmend);
                }
                // The cart JSON is an object, not a list, and its ShoppingCartNum value is shown
                // as text.
                if (jsonShoppingCartNum != null && !jsonShoppingCartNum.equals("")) {
                    Map<String, Object> mapShoppingCartNum;
                    mapShoppingCartNum = FastJsonUtil.getJsonToMap(jsonShoppingCartNum);
                    String cartNum = mapShoppingCartNum.get("ShoppingCartNum").toString();
                    tvShoppingCartNum.setText(cartNum);
                    // Counts of two or more characters use 10 sp so they fit the badge, e.g. "12"
                    // at 10 and "5" at 12.
                    if (cartNum.length() > 1) {
                        tvShoppingCartNum.setTextSize(10);
                    } else {
                        tvShoppingCartNum.setTextSize(12);
                    }
                } else {
                    tvShoppingCartNum.setText("0");
                    tvShoppingCartNum.setTextSize(12);
                }
                loadBannerImages();
                CommonUtil.hideLoadingDialog();
                pullRefreshView.finishRefresh();
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing here.
                return false;
            }
        });

        @Override
        public void run() {
            //商品分类
            jsonGoodsType = HttpUtil.getJSONArrayByPost("GET_GOODS_TYPE_TOP", null,
                    EnumUtil.AuthenticationType.普通认证);
            //商品推荐
            Map<String, Object> mapGoodsReocmmend = new HashMap<String, Object>();
            // Uses the region ID as it stood when the worker reached this line, so a region change
            // during a load applies on the next load.
            mapGoodsReocmmend.put("regionid", currentRegionId);
            jsonGoodsRecommend = HttpUtil.getJSONArrayByPost("GET_GOODS_RECOMMEND", mapGoodsReocmmend,
                    EnumUtil.AuthenticationType.普通认证);
            //购物车数量
            if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                Map<String, Object> mapShoppingCartNum = new HashMap<>();
                mapShoppingCartNum.put("userid", nowUser.getUserID());
                jsonShoppingCartNum = HttpUtil.getJSONArrayByPost("GET_SHOPPINGCART_NUM", mapShoppingCartNum,
                        EnumUtil.AuthenticationType.普通认证);
            }
            // The message carries no data; the handler reads the results from the shared fields
            // written above.
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }
}
