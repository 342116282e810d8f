/*
 * Declares storage for CommonwealJobModel records: add one or a list, clear all, and read all or
 * one by string ID as maps.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.CommonwealJobModel;

import java.util.List;
import java.util.Map;

public interface ICommonwealJobDao {

    boolean addOne(Object[] args);

    void addList(List<CommonwealJobModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getAllModelList();

    Map<String, Object> getModel(String id);
}
