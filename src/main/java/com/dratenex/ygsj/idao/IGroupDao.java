/*
 * Declares group storage: add one or a list, clear all, and list groups as maps filtered by an
 * Integer user type.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.GroupModel;

import java.util.List;
import java.util.Map;

public interface IGroupDao {

    boolean addOne(Object[] args);

    void addList(List<GroupModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getModelListByUserType(Integer userType);

}
