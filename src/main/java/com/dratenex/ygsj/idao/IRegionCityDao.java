/*
 * Declares city lookups: add one or a list, clear, count, list all, list under a parent ID as
 * maps, find by ID or name, search by keyword, and getModelListCapital.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.RegionCityModel;

import java.util.List;
import java.util.Map;

public interface IRegionCityDao {

    boolean addOne(Object[] args);

    void addList(List<RegionCityModel> list);

    boolean deleteAll();

    List<Map<String, Object>> getMapListByParentID(Integer parentID);

    RegionCityModel getModelByID(Integer id);

    RegionCityModel getModelByName(String name);

    List<RegionCityModel> getModelListByKeyword(String keyWord);

    List<RegionCityModel> getAllModelList();

    int getAllCount();

    List<RegionCityModel> getModelListCapital();

}
