/*
 * Declares order goods storage: add one or a list, clear all, and list the goods of one order ID
 * as maps.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.OrderGoodsModel;

import java.util.List;
import java.util.Map;

public interface IOrderGoodsDao {

    boolean addOne(Object[] args);

    void addList(List<OrderGoodsModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getModelListByOrderID(String orderID);

}
