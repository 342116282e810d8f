/*
 * Shows one product. A WebView shows the server's detail or review page, while a background
 * request fetches the product record (name, image, summary, favorite and real-name flags) used for
 * sharing and for the favorite button. The cart, buy-now and favorite actions each check the
 * stored login user, start a Runnable on a new thread that posts to the server, and send a Message
 * to the shared handler whose arg1 names the request. The handler runs on the main thread, updates
 * fields and views from the result, and always hides the loading dialog the caller showed. Fields
 * such as nowUser, GoodsID, isFavorites and isRealName are shared by the click handlers, the
 * worker threads and the handler.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.ProgressWebView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class GoodsDetail extends BaseActivity {
    /**
     * Set to the activity in onCreate and used throughout as the Context for dialogs, intents and
     * resources; each newly created GoodsDetail replaces the previous value.
     */
    public static GoodsDetail instance = null;

    // 服务端交互状态常量
    private static Integer GET_GOODS_DETAIL = 1; // 获取商品基本信息
    /**
     * These request codes travel in Message.arg1 and let the single handler tell which worker
     * finished.
     */
    private static Integer ADD_SHOPPINGCART = 2; // 加入购物车
    private static Integer BUY_NOW = 3; // 立即购买
    private static Integer ADD_FAVORITES = 4; // 添加收藏
    private static Integer DELETE_FAVORITES = 5; // 删除收藏

    /**
     * Product id read from the launching Intent's "GoodsID" extra in initControls; it goes into
     * every web URL and every server request.
     */
    private String GoodsID = "";

    // 商品属性
    private String goodsTitleImage = "";
    private String goodsName = "";
    private String goodsContent = "";
    /**
     * Filled by bindGoodsInfo only from non-empty server values, so each keeps its earlier value
     * (empty after initControls) when a key is missing or blank.
     */
    private String summary = "";
    /**
     * Map parsed from the GET_GOODS_DETAIL response in the handler and then read by bindGoodsInfo.
     */
    private Map<String, Object> goodsMap;
    private SharedPreferencesUtil sputil;
    /**
     * 1 when the product is favorited. The favorite button uses it to choose between delete and
     * add, and the handler sets it to 1 or 0 after each successful change.
     */
    private int isFavorites = 0;
    private UserInfoModel nowUser;
    /**
     * 1 means the product may only be bought with a volunteer account: addShoppingCart and buyNow
     * then require nowUser.getIsVolunteer() == 1, while any other value lets any logged-in user
     * proceed.
     */
    private int isRealName = 0;

    private TextView tvGoodsDetail;
    private TextView tvGoodsReply;
    /**
     * The two flags always hold opposite values, so clicking the tab that is already shown does
     * nothing.
     */
    private boolean isGoodsDetailShow = true;
    private boolean isGoodsReplyShow = false;
    private ProgressWebView wvGoodsDetail;

    private TextView tvGoodsFavorites;
    private ImageView imgGoodsFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.goods_detail);
        instance = this;

        // initControls has to run first: it finds the WebView and sets GoodsID and sputil, and
        // loadWebGodosDetail reads all three.
        initControls();

        loadWebGodosDetail();
        // The web page and the product record load in parallel; the dialog is hidden by the
        // handler once the record's message arrives, whether or not the page has finished.
        new Thread(new LoadGoodsDetailFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
    }

    @Override
    protected void onResume() {
        // Re-reads the stored login user on every resume, so the login checks in the action
        // methods see a login made on another screen after returning here.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
        super.onResume();
    }

    /**
     * 初始化界面控件及事件
     */
    private void initControls() {
        // 返回按钮
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                GoodsDetail.this.finish();
            }
        });

        wvGoodsDetail = (ProgressWebView) findViewById(R.id.wvGoodsDetail);
        wvGoodsDetail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });

        // 商品详情
        tvGoodsDetail = (TextView) findViewById(R.id.tvGoodsDetail);
        findViewById(R.id.layoutGoodsDetail).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                goodsDetailClick();
            }
        });

        // 商品评价
        tvGoodsReply = (TextView) findViewById(R.id.tvGoodsReply);
        findViewById(R.id.layoutGoodsReply).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                goodsReplyClick();
            }
        });

        // 分享
        findViewById(R.id.layoutShare).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // 1、要分享的信息为 title 图片url webUrl 描述
                String shareImageUrl = "";
                // Uses the product's title image when bindGoodsInfo has set one, otherwise a fixed
                // logo image.
                if (goodsTitleImage != null && !goodsTitleImage.equals("")) {
                    shareImageUrl = "http://img.goods-share.example/UploadFiles/Goods/" + goodsTitleImage;

                } else {
                    shareImageUrl = "http://img.goods-share.example/UploadFiles/Share/logo.png";
                }

                // Prefers the summary and falls back to the content text when the summary is
                // empty.
                String shareDescription = summary.equals("") ? goodsContent : summary;
                // Caps the description at 64 characters: a 100-character summary is cut to its
                // first 64, and a 30-character one is passed unchanged.
                shareDescription = shareDescription.length() > 64 ? shareDescription.substring(0, 64) : shareDescription;

                Intent intent = new Intent(instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", shareImageUrl);
                intent.putExtra("ShareTitle", goodsName);
                intent.putExtra("ShareDescription", shareDescription);
                intent.putExtra("WebPageUrl", "http://m.goods-share.example/Goods/GoodsDetail?GoodsID=" + GoodsID);
                startActivity(intent);
            }
        });

        // 收藏按钮
        imgGoodsFavorites = (ImageView) findViewById(R.id.imgGoodsFavorites);
        tvGoodsFavorites = (TextView) findViewById(R.id.tvGoodsFavorites);
        findViewById(R.id.layoutGoodsFavorites).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (isFavorites == 1) {
                    deleteFavorites();

                } else {
                    addFavorites();
                }
            }
        });

        // 加入购物车按钮
        findViewById(R.id.layoutAddShoppingCart).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                addShoppingCart();
            }
        });

        // 立即购买按钮
        findViewById(R.id.layoutBuyNow).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                buyNow();
            }
        });

        // 初始化成员变量
        GoodsID = getIntent().getStringExtra("GoodsID");

        // Clears the product text so sharing before the record arrives sends empty values instead
        // of leftovers.
        goodsTitleImage = "";
        goodsName = "";
        goodsContent = "";
        summary = "";

        isGoodsDetailShow = true;
        isGoodsReplyShow = false;
        isRealName = 0;

        // sputil also supplies the city id used in the detail page URL.
        sputil = new SharedPreferencesUtil(instance);
        nowUser = sputil.getLoginUser();
    }

    /**
     * 商品详情按钮事件
     */
    protected void goodsDetailClick() {
        // Switching back to details reloads both the page and the product record, so the favorite
        // state is refreshed from the server.
        if (!isGoodsDetailShow) {
            loadWebGodosDetail();

            new Thread(new LoadGoodsDetailFromServerThread()).start();
            CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));

            // The highlighted color marks the active tab and the grey color the other one.
            tvGoodsDetail.setTextColor(ContextCompat.getColor(instance ,R.color.bar_title));
            tvGoodsReply.setTextColor(ContextCompat.getColor(instance ,R.color.text_999));

            isGoodsDetailShow = true;
            isGoodsReplyShow = false;
        }
    }

    /**
     * 商品评价按钮事件
     */
    protected void goodsReplyClick() {
        if (!isGoodsReplyShow) {
            loadWebGodosReply();

            tvGoodsDetail.setTextColor(ContextCompat.getColor(instance ,R.color.text_999));
            tvGoodsReply.setTextColor(ContextCompat.getColor(instance ,R.color.bar_title));

            isGoodsDetailShow = false;
            isGoodsReplyShow = true;
        }
    }

    /**
     * 加载Web服务端的商品详情页面
     */
    private void loadWebGodosDetail() {
        // Adds the region id from preferences, so the detail page is requested for the user's
        // chosen city.
        String urlStr = "http://m.goods-share.example/Goods/GoodsDetailForMobile?goodsid=" + GoodsID + "&regionid=" + sputil.getCityID();
        wvGoodsDetail.loadUrl(urlStr);
        // JavaScript and the in-place client are set again on every load; the reply page does the
        // same.
        wvGoodsDetail.getSettings().setJavaScriptEnabled(true);
        wvGoodsDetail.setWebViewClient(new InPlaceWebViewClient());
    }

    /**
     * 加载Web服务端的商品评价页面
     */
    private void loadWebGodosReply() {
        String urlStr = "http://m.goods-share.example/Goods/GoodsReplyForMobile?goodsid=" + GoodsID;
        wvGoodsDetail.loadUrl(urlStr);
        wvGoodsDetail.getSettings().setJavaScriptEnabled(true);
        wvGoodsDetail.setWebViewClient(new InPlaceWebViewClient());
    }

    /**
     * 加入购物车按钮事件
     */
    protected void addShoppingCart() {
        // A missing user or an empty user id counts as logged out and opens the login screen
        // instead.
        if (nowUser == null || nowUser.getUserID().equals("")) {
            Intent intent = new Intent(GoodsDetail.instance, UserLogin.class);
            startActivity(intent);

        } else {
            // Example: isRealName 1 with isVolunteer 0 shows the apply dialog; isRealName 1 with
            // isVolunteer 1, or isRealName 0, starts the request.
            if (isRealName == 1){
                if (nowUser.getIsVolunteer() == 1) {
                    // The dialog is shown before the worker starts and is hidden by the handler
                    // when the ADD_SHOPPINGCART message arrives.
                    CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_add_shoppingcart));
                    new Thread(new AddShoppingCartThread()).start();

                } else {
                    // Confirming opens the volunteer application screen; cancelling just closes
                    // the dialog and sends no request.
                    new AlertDialogCustom(
                            instance,
                            getResources().getString(R.string.prompt),
                            "此商品需实名购买，请先申请成为实名义工！",
                            getResources().getString(R.string.apply_now),
                            getResources().getString(R.string.later_cancel),
                            true,
                            new AlertDialogCustom.OnDialogButtonClickListener(){

                                @Override
                                public void onDialogButtonClick(boolean isConfirm) {
                                    if (isConfirm) {
                                        Intent intent = new Intent(instance, UserVolunteerApply.class);
                                        startActivity(intent);
                                    }
                                }

                            }
                    ).show();
                }

            } else {
                // Products without the real-name flag skip the volunteer check.
                CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_add_shoppingcart));
                new Thread(new AddShoppingCartThread()).start();
            }
        }
    }

    /**
     * 立即购买按钮事件
     */
    protected void buyNow() {
        // Same login and volunteer gating as addShoppingCart; only the worker started, and so the
        // handler branch taken, differs.
        if (nowUser == null || nowUser.getUserID().equals("")) {
            Intent intent = new Intent(GoodsDetail.instance, UserLogin.class);
            startActivity(intent);

        } else {
            if (isRealName == 1){
                if (nowUser.getIsVolunteer() == 1) {
                    CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_add_shoppingcart));
                    new Thread(new BuyNowThread()).start();

                } else {
                    new AlertDialogCustom(
                            instance,
                            getResources().getString(R.string.prompt),
                            "此商品需实名购买，请先申请成为实名义工！",
                            getResources().getString(R.string.apply_now),
                            getResources().getString(R.string.later_cancel),
                            true,
                            new AlertDialogCustom.OnDialogButtonClickListener(){

                                @Override
                                public void onDialogButtonClick(boolean isConfirm) {
                                    if (isConfirm) {
                                        Intent intent = new Intent(instance, UserVolunteerApply.class);
                                        startActivity(intent);
                                    }
                                }

                            }
                    ).show();
                }

            } else {
                CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_add_shoppingcart));
                new Thread(new BuyNowThread()).start();
            }
        }
    }

    /**
     * 添加收藏事件
     */
    protected void addFavorites() {
        // Favorites only need a login; the real-name flag does not apply here.
        if (nowUser == null || nowUser.getUserID().equals("")) {
            Intent intent = new Intent(GoodsDetail.instance, UserLogin.class);
            startActivity(intent);

        } else {
            new Thread(new AddFavoritesThread()).start();
            // The thread starts before the dialog is shown, but the handler runs on the main
            // thread, so the hide cannot be processed until this method has returned and the
            // dialog is up.
            CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_add_favorites));
        }
    }

    /**
     * 取消收藏事件
     */
    protected void deleteFavorites() {
        if (nowUser == null || nowUser.getUserID().equals("")) {
            Intent intent = new Intent(GoodsDetail.instance, UserLogin.class);
            startActivity(intent);

        } else {
            new Thread(new DeleteFavoritesThread()).start();
            CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
        }
    }

    /**
     * 绑定商品基本信息
     */
    protected void bindGoodsInfo() {
        // Does nothing when goodsMap is null, leaving every field and view as it was.
        if (goodsMap != null) {
            if (goodsMap.get("TitleImage") != null && !goodsMap.get("TitleImage").toString().equals("")) {
                goodsTitleImage = goodsMap.get("TitleImage").toString();
            }

            if (goodsMap.get("GoodsName") != null && !goodsMap.get("GoodsName").toString().equals("")) {
                goodsName = goodsMap.get("GoodsName").toString();
            }

            if (goodsMap.get("InfoContent") != null && !goodsMap.get("InfoContent").toString().equals("")) {
                goodsContent = goodsMap.get("InfoContent").toString();
            }

            if (goodsMap.get("Summary") != null && !goodsMap.get("Summary").toString().equals("")) {
                summary = goodsMap.get("Summary").toString();
            }

            // Reset first: a missing key throws NullPointerException and a non-number throws
            // NumberFormatException, and both are caught, leaving 0. For example, "1" gives 1 and
            // "" gives 0.
            isFavorites = 0;
            try {
                isFavorites = Integer.parseInt(goodsMap.get("IsFavorites").toString());
            } catch (Exception e) {
            }

            // Only switches to the favorited look; when the value is 0 the icon and text are left
            // unchanged.
            if (isFavorites == 1) {
                imgGoodsFavorites.setImageResource(R.mipmap.icon_favorites2_c);
                tvGoodsFavorites.setText(getResources().getString(R.string.favoritesed));
            }

            // 解析失败时保留原有的实名购买标记
            try {
                isRealName = Integer.parseInt(goodsMap.get("IsRealName").toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so these
     * callbacks run on the main thread and may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every worker puts a String in obj: the raw JSON for the detail request and the error
            // text for the others.
            String jsonArrayStr = (String) msg.obj;
            // The Integer codes are unboxed here and compared by value with arg1.
            if (msg.arg1 == GET_GOODS_DETAIL) {
                // An empty response means the load failed; only a toast is shown and the fields
                // keep their earlier values.
                if (!jsonArrayStr.equals("")) {
                    goodsMap = FastJsonUtil.getJsonToMap(jsonArrayStr);
                    bindGoodsInfo();

                } else {
                    CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
                }

            } else if (msg.arg1 == ADD_SHOPPINGCART) {
                String errorStr = (String) msg.obj;
                // Success is an arg2 of -1, taken from the server's error type. When the response
                // is empty or unparseable, arg2 keeps Message.obtain's 0, so the prompt shows the
                // loaddataerror text.
                if (msg.arg2 == -1) {
                    CommonUtil.showToast(instance, instance.getResources().getString(R.string.add_shoppingcart_success));

                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorStr);
                }

            } else if (msg.arg1 == BUY_NOW) {
                String errorStr = (String) msg.obj;
                if (msg.arg2 == -1) {
                    // On success this screen opens the cart and closes itself.
                    Intent intent = new Intent(instance, GoodsShoppingCart.class);
                    startActivity(intent);
                    instance.finish();

                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorStr);
                }

            } else if (msg.arg1 == ADD_FAVORITES) {
                String errorStr = (String) msg.obj;
                if (msg.arg2 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.favorites_success));
                    imgGoodsFavorites.setImageResource(R.mipmap.icon_favorites2_c);
                    tvGoodsFavorites.setText(getResources().getString(R.string.favoritesed));
                    // Updated only after the server confirms, so the next click of the button
                    // sends a delete.
                    isFavorites = 1;

                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorStr);
                }

            } else if (msg.arg1 == DELETE_FAVORITES) {
                String errorStr = (String) msg.obj;
                if (msg.arg2 == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.favorites_delete_success));
                    imgGoodsFavorites.setImageResource(R.mipmap.icon_favorites2);
                    tvGoodsFavorites.setText(getResources().getString(R.string.favorites));
                    // Back to 0, so the next click of the button sends an add.
                    isFavorites = 0;

                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorStr);
                }
            }

            // Runs for every message, including unknown codes, so the loading dialog never stays
            // open after a worker reports back.
            CommonUtil.hideLoadingDialog();
            // Returning false lets the Handler's own handleMessage run as well, which this Handler
            // does not override.
            return false;
        }
    });

    /**
     * 从服务端加载商品基本信息线程
     */
    private class LoadGoodsDetailFromServerThread implements Runnable {
        @Override
        public void run() {
            // nowUser may be null here because the record loads whether or not anyone is logged
            // in; the request then carries an empty user id.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("goodsid", GoodsID);
            if (nowUser != null) {
                map.put("userid", nowUser.getUserID());

            } else {
                map.put("userid", "");
            }

            // A blocking network call, which is why it runs on a worker thread rather than in
            // onCreate.
            String jsonArrayStr = HttpUtil.getJSONArrayByPost("GET_GOODS_DETAIL", map, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            message.arg1 = GET_GOODS_DETAIL;
            message.obj = jsonArrayStr;
            handler.sendMessage(message);
        }
    }

    /**
     * 加入购物车线程
     */
    private class AddShoppingCartThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            // Callers only start this worker after checking that nowUser is a logged-in user.
            map.put("userid", nowUser.getUserID());
            map.put("goodsid", GoodsID);
            // Always adds a quantity of one.
            map.put("goodsnumber", 1);
            String jsonArrayStr = HttpUtil.getJSONArrayByPost("ADD_SHOPPINGCART", map, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            // Only a non-empty response is parsed; otherwise obj stays null and the fallback below
            // applies.
            if (!jsonArrayStr.equals("")) {
                ErrorMessageModel errMsg = FastJsonUtil.getJsonBean(jsonArrayStr, ErrorMessageModel.class);

                if (errMsg != null) {
                    message.obj = errMsg.getErrorInfo();
                    message.arg2 = errMsg.getErrorType();
                }
            }

            // Fallback error text for an empty or unparseable response, so the handler always has
            // a string to show.
            if (message.obj == null) {
                message.obj = getResources().getString(R.string.loaddataerror);
            }
            message.arg1 = ADD_SHOPPINGCART;
            handler.sendMessage(message);
        }
    }

    /**
     * 立即购买线程
     */
    private class BuyNowThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());
            map.put("goodsid", GoodsID);
            map.put("goodsnumber", 1);
            // Sends the same add-to-cart request as AddShoppingCartThread; only arg1 BUY_NOW
            // differs, which makes the handler open the cart and close this screen on success.
            String jsonArrayStr = HttpUtil.getJSONArrayByPost("ADD_SHOPPINGCART", map, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            if (!jsonArrayStr.equals("")) {
                ErrorMessageModel errMsg = FastJsonUtil.getJsonBean(jsonArrayStr, ErrorMessageModel.class);

                if (errMsg != null) {
                    message.obj = errMsg.getErrorInfo();
                    message.arg2 = errMsg.getErrorType();
                }
            }

            if (message.obj == null) {
                message.obj = getResources().getString(R.string.loaddataerror);
            }
            message.arg1 = BUY_NOW;
            handler.sendMessage(message);
        }
    }

    /**
     * 添加收藏线程
     */
    private class AddFavoritesThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("goodsid", GoodsID);
            map.put("userid", nowUser.getUserID());
            // Same request pattern as the cart worker; the handler's favorite branch reads arg2
            // and obj the same way.
            String jsonArrayStr = HttpUtil.getJSONArrayByPost("ADD_FAVORITES", map, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            if (!jsonArrayStr.equals("")) {
                ErrorMessageModel errMsg = FastJsonUtil.getJsonBean(jsonArrayStr, ErrorMessageModel.class);

                if (errMsg != null) {
                    message.obj = errMsg.getErrorInfo();
                    message.arg2 = errMsg.getErrorType();
                }
            }

            if (message.obj == null) {
                message.obj = getResources().getString(R.string.loaddataerror);
            }
            message.arg1 = ADD_FAVORITES;
            handler.sendMessage(message);
        }
    }

    /**
     * 删除收藏线程
     */
    private class DeleteFavoritesThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("goodsid", GoodsID);
            map.put("userid", nowUser.getUserID());
            // Mirror of AddFavoritesThread with the delete request and the DELETE_FAVORITES code.
            String jsonArrayStr = HttpUtil.getJSONArrayByPost("DELETE_FAVORITES", map, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            if (!jsonArrayStr.equals("")) {
                ErrorMessageModel errMsg = FastJsonUtil.getJsonBean(jsonArrayStr, ErrorMessageModel.class);

                if (errMsg != null) {
                    message.obj = errMsg.getErrorInfo();
                    message.arg2 = errMsg.getErrorType();
                }
            }

            if (message.obj == null) {
                message.obj = getResources().getString(R.string.loaddataerror);
            }
            message.arg1 = DELETE_FAVORITES;
            handler.sendMessage(message);
        }
    }

    /**
     * 在当前WebView中打开页面内的链接
     */
    private class InPlaceWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the clicked link in this same view; returning true stops the system from
            // handing the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 安卓返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes the screen, even when the WebView has followed links, because its
            // page history is not consulted.
            finish();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
