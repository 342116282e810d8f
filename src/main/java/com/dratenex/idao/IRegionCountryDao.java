/*
 * Storage contract for country region rows: single or bulk insert, lookup by region ID, listing by
 * parent ID, and counting.
 */
package com.dratenex.idao;

import com.dratenex.model.RegionCountry;

import java.util.List;
import java.util.Map;

public interface IRegionCountryDao {
	boolean addOne(Object[] params);
	void addList(List<RegionCountry> regionCountryList);
	List<Map<String, Object>> getModelListByParentID(Integer parentID);
	Map<String, Object> getModel(Integer regionID);
	boolean deleteAll();
	int getAllCount();
}
