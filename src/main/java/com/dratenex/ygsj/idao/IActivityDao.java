/*
 * Declares activity storage: add one or a list, clear all, list maps by an int type, or fetch one
 * map by string ID.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.ActivityModel;

import java.util.List;
import java.util.Map;

public interface IActivityDao {

    boolean addOne(Object[] args);

    void addList(List<ActivityModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getMapListByType(int type);

    Map<String, Object> getModel(String id);

}
