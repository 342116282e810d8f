/*
 * Declares province region storage: add one or a list, clear, count, fetch by ID, and list entries
 * under a parent ID as maps.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.RegionProvinceModel;

import java.util.List;
import java.util.Map;

public interface IRegionProvinceDao {

    boolean addOne(Object[] args);

    void addList(List<RegionProvinceModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getMapListByParentID(Integer parentID);

    RegionProvinceModel getModelByID(Integer id);

    int getAllCount();

}
