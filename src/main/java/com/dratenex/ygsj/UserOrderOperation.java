/*
 * Starts the order screens for one order from any Context. Each method builds an Intent for the
 * target activity, puts the order ID under the "OrderID" extra and starts it. The target screens
 * read that extra in their own setup.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;

/**
 * 用户-订单操作
 */
public class UserOrderOperation {
    /**
     * Used both to build the Intent and to start the activity. Calling it from outside an Activity
     * may need extra intent flags from the platform.
     */
    private Context mContext;
    private String OrderID;

    public UserOrderOperation(Context context,String oID){
        mContext=context;
        OrderID=oID;
    }

    /**
     * 进入订单详情
     */
    public void orderDetailClick(){
        Intent intent=new Intent(mContext,UserOrderDetail.class);
        intent.putExtra("OrderID",OrderID);
        mContext.startActivity(intent);
    }

    /**
     * 进入评价订单
     */
    public void orderGoodsReplyClick(){
        // Opens the review screen. UserOrderGoodsReply reads the "OrderID" extra in initControls.
        Intent intent=new Intent(mContext,UserOrderGoodsReply.class);
        intent.putExtra("OrderID",OrderID);
        mContext.startActivity(intent);
    }

    /**
     * 申请结束订单
     */
    public void endOrderClick(){
        Intent intent=new Intent(mContext,UserOrderEndOrder.class);
        intent.putExtra("OrderID",OrderID);
        mContext.startActivity(intent);
    }
}
