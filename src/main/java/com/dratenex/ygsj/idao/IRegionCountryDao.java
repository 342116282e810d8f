/*
 * Declares country region storage: add one or a list, clear, count, fetch by ID, and list entries
 * under a parent ID as maps.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.RegionCountryModel;

import java.util.List;
import java.util.Map;

public interface IRegionCountryDao {

    boolean addOne(Object[] args);

    void addList(List<RegionCountryModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getMapListByParentID(Integer parentID);

    RegionCountryModel getModelByID(Integer id);

    int getAllCount();

}
