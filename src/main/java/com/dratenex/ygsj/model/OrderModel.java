/*
 * Holds one order as plain mutable fields: recipient, invoice, status flags, logistics, pricing,
 * points deduction, refund and close details. The object can be exported as a positional array or
 * as a ContentValues map. Setters store values as given, and no method works out one amount from
 * another, so whoever fills the object must keep totals, rates and refund money consistent. Status
 * and flag fields are boxed Integers that start as null, while money fields are floats that start
 * at 0.0. toArray and toContentValues each read all 44 fields, but they list them in slightly
 * different orders.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

/**
 * 订单主实体
 */

public class OrderModel {

    /**
     * 订单号
     */
    private String OrderID;
    /**
     * 订单编码
     */
    private String OrderCode;
    /**
     * 用户号
     */
    private String UserID;
    /**
     * 订单备注
     */
    private String OrderContent;
    /**
     * 收件人姓名
     */
    private String UserName;
    /**
     * 收件人手机号
     */
    private String MobilePhone;
    /**
     * 收件人邮编
     */
    private String PostCode;
    /**
     * 收件人收件地址
     */
    private String Address;
    /**
     * 发票类型
     */
    private Integer InvoiceType;
    /**
     * 发票领取要求
     */
    private Integer InvoiceGet;
    /**
     * 发票抬头
     */
    private String InvoiceTitle;
    /**
     * 订单状态
     */
    private Integer OrderState;
    /**
     * 货物类型
     */
    private Integer GoodsType;
    /**
     * 是否已付款
     */
    private Integer IsPay;
    /**
     * 是否已结束
     */
    private Integer IsEnd;
    /**
     * 是否已回复
     */
    private Integer IsReply;
    /**
     * 是否已退款
     */
    private Integer IsRefund;
    /**
     * 是否已收货
     */
    private Integer IsSign;
    /**
     * 收货时间
     */
    private String SignTime;
    /**
     * 确认收货人姓名
     */
    private String ArrivedUserName;
    /**
     * 物流状态
     */
    private Integer LogisticsState;
    /**
     * 物流时间
     */
    private String LogisticsTime;
    /**
     * 物流公司ID
     */
    private Integer LogisticsCompanyID;
    /**
     * 物流公司名称
     */
    private String LogisticsCompany;
    /**
     * 物流费用
     */
    private float LogisticsPrice;
    /**
     * 物流编号
     */
    private String LogisticsCode;
    /**
     * 物流地址
     */
    private String LogisticsAdress;
    /**
     * 购买物品总价
     */
    private float GoodsPrice;
    /**
     * 使用志愿值积分
     */
    private float VolunteerValueUse;
    /**
     * 志愿值积分兑换率
     */
    private float VolunteerValueExchangeRate;
    /**
     * 使用志愿值积分抵扣金额
     */
    private float VolunteerValueMoney;
    /**
     * 使用余额抵扣金额
     */
    private float MoneyValueUse;
    /**
     * 订单金额
     */
    private float OrderPrice;
    /**
     * 实际交易金额
     */
    private float OrderPriceTrue;
    /**
     * 订单时间
     */
    private String OrderTime;
    /**
     * 是否提交过退款申请
     */
    private Integer IsApplyRefund;
    /**
     * 退款订单状态
     */
    private Integer OrderStateRefund;
    /**
     * 退货理由
     */
    private String RefundReason;
    /**
     * 拒绝退款理由
     */
    private String NotRefundReason;
    /**
     * 退款比例
     */
    private float RefundRate;
    /**
     * 退款金额
     */
    private float RefundMoney;
    /**
     * 是否关闭订单
     */
    private Integer IsClose;
    /**
     * 关闭原因
     */
    private String CloseReason;
    /**
     * 关闭时间
     */
    private String CloseTime;

    /**
     * OrderID, like every String field here, is null until set. The class never generates or
     * validates IDs.
     */
    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        this.OrderID = orderID;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        this.OrderCode = orderCode;
    }

    /**
     * UserID is kept as a plain String and is not checked against anything in this class.
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

    public String getOrderContent() {
        return OrderContent;
    }

    public void setOrderContent(String orderContent) {
        this.OrderContent = orderContent;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    /**
     * Phone number and post code are Strings, so leading zeros survive. No format check is made on
     * either.
     */
    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.MobilePhone = mobilePhone;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        this.PostCode = postCode;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    /**
     * InvoiceType and InvoiceGet are Integer, so an unset value is null. Comparing the getter's
     * result with an int literal unboxes it and throws NullPointerException when the value is
     * null.
     */
    public Integer getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(Integer invoiceType) {
        this.InvoiceType = invoiceType;
    }

    public Integer getInvoiceGet() {
        return InvoiceGet;
    }

    public void setInvoiceGet(Integer invoiceGet) {
        this.InvoiceGet = invoiceGet;
    }

    public String getInvoiceTitle() {
        return InvoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.InvoiceTitle = invoiceTitle;
    }

    /**
     * OrderState stores its code as a bare Integer. The class defines no constants or transitions,
     * so any value can be stored, including null.
     */
    public Integer getOrderState() {
        return OrderState;
    }

    public void setOrderState(Integer orderState) {
        this.OrderState = orderState;
    }

    public Integer getGoodsType() {
        return GoodsType;
    }

    public void setGoodsType(Integer goodsType) {
        this.GoodsType = goodsType;
    }

    /**
     * IsPay and the other Is* getters return Integer rather than boolean, so callers decide what
     * each non-null value means. Null means the flag was never set or was set to null.
     */
    public Integer getIsPay() {
        return IsPay;
    }

    public void setIsPay(Integer isPay) {
        this.IsPay = isPay;
    }

    public Integer getIsEnd() {
        return IsEnd;
    }

    public void setIsEnd(Integer isEnd) {
        this.IsEnd = isEnd;
    }

    public Integer getIsReply() {
        return IsReply;
    }

    public void setIsReply(Integer isReply) {
        this.IsReply = isReply;
    }

    public Integer getIsRefund() {
        return IsRefund;
    }

    public void setIsRefund(Integer isRefund) {
        this.IsRefund = isRefund;
    }

    public Integer getIsSign() {
        return IsSign;
    }

    public void setIsSign(Integer isSign) {
        this.IsSign = isSign;
    }

    /**
     * SignTime and the other time fields are kept as Strings, with no parsing or format check.
     */
    public String getSignTime() {
        return SignTime;
    }

    public void setSignTime(String signTime) {
        this.SignTime = signTime;
    }

    public String getArrivedUserName() {
        return ArrivedUserName;
    }

    public void setArrivedUserName(String arrivedUserName) {
        this.ArrivedUserName = arrivedUserName;
    }

    public Integer getLogisticsState() {
        return LogisticsState;
    }

    public void setLogisticsState(Integer logisticsState) {
        this.LogisticsState = logisticsState;
    }

    public String getLogisticsTime() {
        return LogisticsTime;
    }

    public void setLogisticsTime(String logisticsTime) {
        this.LogisticsTime = logisticsTime;
    }

    /**
     * LogisticsCompanyID and the LogisticsCompany name are separate fields. Setting one never
     * updates the other.
     */
    public Integer getLogisticsCompanyID() {
        return LogisticsCompanyID;
    }

    public void setLogisticsCompanyID(Integer logisticsCompanyID) {
        this.LogisticsCompanyID = logisticsCompanyID;
    }

    public String getLogisticsCompany() {
        return LogisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.LogisticsCompany = logisticsCompany;
    }

    /**
     * LogisticsPrice is a float, so an unset price reads 0.0 and looks the same as a free
     * shipment.
     */
    public float getLogisticsPrice() {
        return LogisticsPrice;
    }

    public void setLogisticsPrice(float logisticsPrice) {
        this.LogisticsPrice = logisticsPrice;
    }

    public String getLogisticsCode() {
        return LogisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.LogisticsCode = logisticsCode;
    }

    /**
     * The key written in toContentValues is the literal string "LogisticsAdress". Renaming this
     * field or its accessors does not rename that key.
     */
    public String getLogisticsAdress() {
        return LogisticsAdress;
    }

    public void setLogisticsAdress(String logisticsAdress) {
        this.LogisticsAdress = logisticsAdress;
    }

    public float getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.GoodsPrice = goodsPrice;
    }

    public float getVolunteerValueUse() {
        return VolunteerValueUse;
    }

    public void setVolunteerValueUse(float volunteerValueUse) {
        this.VolunteerValueUse = volunteerValueUse;
    }

    /**
     * The exchange rate is stored as given, and VolunteerValueMoney is not derived from it. For
     * example, setting VolunteerValueUse to 100 and the rate to 0.01 leaves VolunteerValueMoney at
     * whatever was last set, not 1.0.
     */
    public float getVolunteerValueExchangeRate() {
        return VolunteerValueExchangeRate;
    }

    public void setVolunteerValueExchangeRate(float volunteerValueExchangeRate) {
        this.VolunteerValueExchangeRate = volunteerValueExchangeRate;
    }

    public float getVolunteerValueMoney() {
        return VolunteerValueMoney;
    }

    public void setVolunteerValueMoney(float volunteerValueMoney) {
        this.VolunteerValueMoney = volunteerValueMoney;
    }

    public float getMoneyValueUse() {
        return MoneyValueUse;
    }

    public void setMoneyValueUse(float moneyValueUse) {
        this.MoneyValueUse = moneyValueUse;
    }

    /**
     * OrderPrice and OrderPriceTrue are independent floats. Nothing here subtracts the points or
     * balance deductions from one to get the other.
     */
    public float getOrderPrice() {
        return OrderPrice;
    }

    public void setOrderPrice(float orderPrice) {
        this.OrderPrice = orderPrice;
    }

    public float getOrderPriceTrue() {
        return OrderPriceTrue;
    }

    public void setOrderPriceTrue(float orderPriceTrue) {
        this.OrderPriceTrue = orderPriceTrue;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        this.OrderTime = orderTime;
    }

    public Integer getIsApplyRefund() {
        return IsApplyRefund;
    }

    public void setIsApplyRefund(Integer isApplyRefund) {
        this.IsApplyRefund = isApplyRefund;
    }

    /**
     * OrderStateRefund is tracked apart from OrderState and IsApplyRefund, and none of the three
     * is updated when another changes.
     */
    public Integer getOrderStateRefund() {
        return OrderStateRefund;
    }

    public void setOrderStateRefund(Integer orderStateRefund) {
        this.OrderStateRefund = orderStateRefund;
    }

    public String getRefundReason() {
        return RefundReason;
    }

    public void setRefundReason(String refundReason) {
        this.RefundReason = refundReason;
    }

    public String getNotRefundReason() {
        return NotRefundReason;
    }

    public void setNotRefundReason(String notRefundReason) {
        this.NotRefundReason = notRefundReason;
    }

    /**
     * RefundRate and RefundMoney are separate as well: setting a rate of 0.5 leaves RefundMoney
     * unchanged.
     */
    public float getRefundRate() {
        return RefundRate;
    }

    public void setRefundRate(float refundRate) {
        this.RefundRate = refundRate;
    }

    public float getRefundMoney() {
        return RefundMoney;
    }

    public void setRefundMoney(float refundMoney) {
        this.RefundMoney = refundMoney;
    }

    /**
     * Setting IsClose does not fill in CloseReason or CloseTime. The three close fields must each
     * be set on their own.
     */
    public Integer getIsClose() {
        return IsClose;
    }

    public void setIsClose(Integer isClose) {
        this.IsClose = isClose;
    }

    public String getCloseReason() {
        return CloseReason;
    }

    public void setCloseReason(String closeReason) {
        this.CloseReason = closeReason;
    }

    public String getCloseTime() {
        return CloseTime;
    }

    public void setCloseTime(String closeTime) {
        this.CloseTime = closeTime;
    }

    /**
     * Returns a new 44-element array whose order follows the literal below, not the field
     * declarations. LogisticsPrice sits at index 22, right after LogisticsTime, and
     * LogisticsCompanyID, LogisticsCompany, LogisticsCode and LogisticsAdress follow at 23 to 26.
     * Float and Integer values are boxed, and unset Integer fields appear as null elements.
     */
    public Object[] toArray() {
        Object ret[] = new Object[]{
                OrderID ,
                OrderCode ,
                UserID ,
                OrderContent ,
                UserName ,
                MobilePhone ,
                PostCode ,
                Address ,
                InvoiceType ,
                InvoiceGet ,
                InvoiceTitle ,
                OrderState ,
                GoodsType ,
                IsPay ,
                IsEnd ,
                IsReply ,
                IsRefund ,
                IsSign ,
                SignTime ,
                ArrivedUserName ,
                LogisticsState ,
                LogisticsTime ,
                LogisticsPrice ,
                LogisticsCompanyID ,
                LogisticsCompany ,
                LogisticsCode ,
                LogisticsAdress ,
                GoodsPrice ,
                VolunteerValueUse ,
                VolunteerValueExchangeRate ,
                VolunteerValueMoney ,
                MoneyValueUse ,
                OrderPrice ,
                OrderPriceTrue ,
                OrderTime ,
                IsApplyRefund ,
                OrderStateRefund ,
                RefundReason ,
                NotRefundReason ,
                RefundRate ,
                RefundMoney ,
                IsClose ,
                CloseReason ,
                CloseTime
        };
        return ret;
    }

    /**
     * Builds a map with one entry per field, 44 in all, keyed by the exact field names, so every
     * key is present even when its value is null. Put order does not matter for a map, which is
     * why the logistics fields can follow declaration order here even though toArray orders them
     * differently. Float fields are boxed to Float.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("OrderID", OrderID);
        cv.put("OrderCode", OrderCode);
        cv.put("UserID", UserID);
        cv.put("OrderContent", OrderContent);
        cv.put("UserName", UserName);
        cv.put("MobilePhone", MobilePhone);
        cv.put("PostCode", PostCode);
        cv.put("Address", Address);
        cv.put("InvoiceType", InvoiceType);
        cv.put("InvoiceGet", InvoiceGet);
        cv.put("InvoiceTitle", InvoiceTitle);
        cv.put("OrderState", OrderState);
        cv.put("GoodsType", GoodsType);
        cv.put("IsPay", IsPay);
        cv.put("IsEnd", IsEnd);
        cv.put("IsReply", IsReply);
        cv.put("IsRefund", IsRefund);
        cv.put("IsSign", IsSign);
        cv.put("SignTime", SignTime);
        cv.put("ArrivedUserName", ArrivedUserName);
        cv.put("LogisticsState", LogisticsState);
        cv.put("LogisticsTime", LogisticsTime);
        cv.put("LogisticsCompanyID", LogisticsCompanyID);
        cv.put("LogisticsCompany", LogisticsCompany);
        cv.put("LogisticsPrice", LogisticsPrice);
        cv.put("LogisticsCode", LogisticsCode);
        cv.put("LogisticsAdress", LogisticsAdress);
        cv.put("GoodsPrice", GoodsPrice);
        cv.put("VolunteerValueUse", VolunteerValueUse);
        cv.put("VolunteerValueExchangeRate", VolunteerValueExchangeRate);
        cv.put("VolunteerValueMoney", VolunteerValueMoney);
        cv.put("MoneyValueUse", MoneyValueUse);
        cv.put("OrderPrice", OrderPrice);
        cv.put("OrderPriceTrue", OrderPriceTrue);
        cv.put("OrderTime", OrderTime);
        cv.put("IsApplyRefund", IsApplyRefund);
        cv.put("OrderStateRefund", OrderStateRefund);
        cv.put("RefundReason", RefundReason);
        cv.put("NotRefundReason", NotRefundReason);
        cv.put("RefundRate", RefundRate);
        cv.put("RefundMoney", RefundMoney);
        cv.put("IsClose", IsClose);
        cv.put("CloseReason", CloseReason);
        cv.put("CloseTime", CloseTime);
        return cv;
    }
}
