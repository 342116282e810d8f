/*
 * Storage contract for city region rows: single or bulk insert, lookup by region ID, listing by
 * parent ID, and counting.
 */
package com.dratenex.idao;

import com.dratenex.model.RegionCity;

import java.util.List;
import java.util.Map;

public interface IRegionCityDao {
	boolean addOne(Object[] params);
	void addList(List<RegionCity> regionCityList);
	List<Map<String, Object>> getModelListByParentID(Integer parentID);
	Map<String, Object> getModel(Integer regionID);
	boolean deleteAll();
	int getAllCount();
}
