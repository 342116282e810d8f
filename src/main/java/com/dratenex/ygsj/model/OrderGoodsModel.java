/*
 * Holds one goods line of an order, with order ID, goods ID, type, name, title image, price paid
 * and count. It offers that line in two shapes: a positional array and a ContentValues map keyed
 * by field name.
 */
package com.dratenex.ygsj.model;

import android.content.ContentValues;

/**
 * 订单商品信息
 */

public class OrderGoodsModel {

    private String OrderID;
    private String GoodsID;
    /**
     * GoodsType and GoodsNumber are boxed and start as null, while BuyPrice is a float that starts
     * at 0.0. Unboxing a null count into an int throws NullPointerException.
     */
    private Integer GoodsType;
    private String GoodsName;
    private String TitleImage;
    private float BuyPrice;
    private Integer GoodsNumber;

    public String getOrderID() {
        return OrderID;
    }
    public void setOrderID(String orderID) {
        this.OrderID = orderID;
    }

    public String getGoodsID() {
        return GoodsID;
    }
    public void setGoodsID(String goodsID) {
        this.GoodsID = goodsID;
    }

    public Integer getGoodsType() {
        return GoodsType;
    }
    public void setGoodsType(Integer goodsType) {
        this.GoodsType = goodsType;
    }

    public String getGoodsName() {
        return GoodsName;
    }
    public void setGoodsName(String goodsName) {
        this.GoodsName = goodsName;
    }

    public String getTitleImage() {
        return TitleImage;
    }
    public void setTitleImage(String titleImage) {
        this.TitleImage = titleImage;
    }

    public float getBuyPrice() {
        return BuyPrice;
    }
    public void setBuyPrice(float buyPrice) {
        this.BuyPrice = buyPrice;
    }

    public Integer getGoodsNumber() {
        return GoodsNumber;
    }
    public void setGoodsNumber(Integer goodsNumber) {
        this.GoodsNumber = goodsNumber;
    }

    /**
     * Builds a new 7-element array in declaration order. BuyPrice is boxed to Float at index 5.
     */
    public Object[] toArray() {
        Object ret[] = new Object[]{
                OrderID,
                GoodsID,
                GoodsType,
                GoodsName,
                TitleImage,
                BuyPrice,
                GoodsNumber
        };
        return ret;
    }

    /**
     * Keys are the field names spelled exactly, so code that reads the map by key must use these
     * strings. Null boxed fields are stored as null values, and BuyPrice and GoodsNumber are never
     * combined into a total.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("OrderID", OrderID);
        cv.put("GoodsID", GoodsID);
        cv.put("GoodsType", GoodsType);
        cv.put("GoodsName", GoodsName);
        cv.put("TitleImage", TitleImage);
        cv.put("BuyPrice", BuyPrice);
        cv.put("GoodsNumber", GoodsNumber);
        return cv;
    }
}
