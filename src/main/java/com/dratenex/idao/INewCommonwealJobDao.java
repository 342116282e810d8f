/*
 * Storage contract for job IDs: insert one, look one up, or clear them all.
 */
package com.dratenex.idao;

import java.util.Map;

public interface INewCommonwealJobDao {
	boolean addOne(Object[] params);
	Map<String, Object> getModel(String jobID);
	boolean deleteAll();
}
