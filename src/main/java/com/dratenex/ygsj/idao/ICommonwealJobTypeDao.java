/*
 * Declares job type operations: add a list, clear, list children of a parent ID, fetch by ID, list
 * the selected ones, and set an int selection flag.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.CommonwealJobTypeModel;

import java.util.List;
import java.util.Map;

public interface ICommonwealJobTypeDao {

    void addList(List<CommonwealJobTypeModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getModelListByParent(int parentID);

    CommonwealJobTypeModel getModelByID(Integer id);

    List<Map<String, Object>> getModelListIsSelected();

    void updateIsSelected(int typeID, int isSelected);
}
