/*
 * Storage contract for a keyless location record that is added, updated, read or cleared.
 */
package com.dratenex.idao;

import java.util.Map;

public interface ILocationDao {
	boolean add(Object[] params);
	boolean update(Object[] params);
	Map<String, Object> getModel();
	boolean deleteAll();
}
