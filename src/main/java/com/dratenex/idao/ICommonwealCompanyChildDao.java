/*
 * Storage contract for company-child records, taking Object[] rows or model lists and returning
 * string-keyed maps.
 */
package com.dratenex.idao;

import com.dratenex.model.CommonwealCompanyChild;

import java.util.List;
import java.util.Map;

public interface ICommonwealCompanyChildDao {
	boolean addOne(Object[] params);
	void addList(List<CommonwealCompanyChild> companyChildList);
	List<Map<String, Object>> getAllModelList();
	Map<String, Object> getModel(String childID);
	boolean deleteAll();
}
