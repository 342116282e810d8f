/*
 * Declares order storage: add a list, clear, list all or fetch one by ID as maps, plus
 * setOrderReply and setOrderEnd, each taking an order ID.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.OrderModel;

import java.util.List;
import java.util.Map;

public interface IOrderDao {

    void addList(List<OrderModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getAllModelList();

    Map<String, Object> getModel(String id);

    void setOrderReply(String orderID);

    void setOrderEnd(String orderID);
}
