/*
 * Deletes one saved search keyword by ID on a worker thread while a loading dialog is shown.
 * Afterwards, on the handler's thread, it hides the dialog and redraws the keyword history of the
 * open CommonwealJobSearch screen through its static instance.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dratenex.ygsj.dao.CommonwealJobSearchDao;
import com.dratenex.ygsj.utils.CommonUtil;

/**
 * 功能描述：关键词操作
 */
public class CommonwealJobSearchOperation {
    private Context mContext;
    private int mWordsID;

    public CommonwealJobSearchOperation(Context context, int wordsID) {
        this.mContext = context;
        this.mWordsID = wordsID;
    }

    //删除搜索关键词
    public void deleteWords() {
        new Thread(new DeleteThread()).start();
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_delete));
    }

    //根据关键词ID删除关键词
    private class DeleteThread implements Runnable {
        @Override
        public void run() {
            CommonwealJobSearchDao myDao = new CommonwealJobSearchDao(mContext);
            myDao.deleteOne(mWordsID);

            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    //删除完成后刷新搜索关键词列表
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            CommonUtil.hideLoadingDialog();
            CommonwealJobSearch.instance.loadSearchWordsHis();

            return false;
        }
    });
}
