/*
 * Toggles a praise on one guest book entry as the logged-in user and reports the outcome. The
 * constructor reads the login user once. JobGuestBookPraise starts a thread that posts
 * COMMONWEAL_JOB_GUEST_BOOK_PRAISE with authentication, and ErrorInfo and ErrorType are passed
 * back through a Handler. On success the handler asks an open CommonwealJobDetail to refresh the
 * entry; otherwise it shows a prompt dialog.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公益工作留言操作
 */
public class CommonwealJobOperation {

    /**
     * A user must be logged in, because run calls getUserID on this object.
     */
    private UserInfoModel nowUser;
    private String GuestBookID;
    private Context mContext;

    public CommonwealJobOperation(Context mContext, String GuestBookID) {
        this.mContext = mContext;
        this.GuestBookID = GuestBookID;

        SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
        nowUser = sp.getLoginUser();
    }

    /**
     * 留言点赞(再点一次取消)
     */
    public void JobGuestBookPraise() {
        new Thread(new JobGuestBookPraiseThread()).start();
    }

    /**
     * A new runnable is made per call, and its Handler is created on the thread that calls
     * JobGuestBookPraise. That thread needs a Looper, normally the main thread, so that the
     * callback reaches the UI.
     */
    private class JobGuestBookPraiseThread implements Runnable {

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                // 成功时ErrorInfo为整数：>0 已点赞，<0 已取消
                if (msg.arg2 == -1) {
                    int opretype = 0;
                    try {
                        // A non-numeric ErrorInfo leaves opretype at 0, which is neither of the
                        // two cases described above.
                        opretype = Integer.parseInt(errorInfo);
                    } catch (Exception ex) {
                    }
                    // Skipped when the detail screen is not open.
                    if (CommonwealJobDetail.instance != null) {
                        CommonwealJobDetail.instance.resetCommonwealJobGuestBookData(GuestBookID, opretype);
                    }
                } else {
                    // Falls back to a generic failure text when no ErrorInfo arrived.
                    if (errorInfo == null || errorInfo.equals("")) {
                        errorInfo = mContext.getResources().getString(R.string.commonweal_job_operation_praise_failed);
                    }
                    CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), errorInfo);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> mapData = new HashMap<String, Object>();
            mapData.put("guestbookid", GuestBookID);
            mapData.put("userid", nowUser.getUserID());

            String jsonResult = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_GUEST_BOOK_PRAISE", mapData, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // An empty reply means the request failed, and msg.obj stays null.
            if (!jsonResult.equals("")) {
                ErrorMessageModel errorBean = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (errorBean != null) {
                    msg.obj = errorBean.getErrorInfo();
                    msg.arg2 = errorBean.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }
}
