/*
 * Declares storage for hot city entries: add one or a list, clear all, and read them all as
 * models.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.RegionCityHotModel;

import java.util.List;

public interface IRegionCityHotDao {

    boolean addOne(Object[] args);

    void addList(List<RegionCityHotModel> list);

    boolean deleteAll();

    List<RegionCityHotModel> getAllModelList();
}
