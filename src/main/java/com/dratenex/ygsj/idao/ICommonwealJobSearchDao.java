/*
 * Declares search entry operations: delete by Integer ID, add one or a list, clear, list all as
 * models or maps, count, find by name, and getMinWordsID.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.CommonwealJobSearchModel;

import java.util.List;
import java.util.Map;

public interface ICommonwealJobSearchDao {

    boolean deleteOne(Integer id);

    boolean addOne(Object[] args);

    void addList(List<CommonwealJobSearchModel> list);

    boolean deleteAll();

    List<CommonwealJobSearchModel> getAllModelList();

    int getMinWordsID();

    int getAllCount();

    CommonwealJobSearchModel getModelByName(String name);

    List<Map<String, Object>> getAllMapList();

}
