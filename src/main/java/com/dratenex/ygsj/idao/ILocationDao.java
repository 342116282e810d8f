/*
 * Declares storing, clearing and reading a single location record, with no lookup key.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.LocationInfoModel;

public interface ILocationDao {

    boolean add(Object[] args);

    boolean deleteAll();

    LocationInfoModel getModel();
}
