/*
 * Storage contract for job records, taking Object[] rows or model lists and returning string-keyed
 * maps by job ID.
 */
package com.dratenex.idao;

import com.dratenex.model.CommonwealJob;

import java.util.List;
import java.util.Map;

public interface ICommonwealJobDao {
	boolean addOne(Object[] params);
	void addList(List<CommonwealJob> commonwealJobList);
	List<Map<String, Object>> getAllModelList();
	Map<String, Object> getModel(String jobID);
	boolean deleteAll();
}
