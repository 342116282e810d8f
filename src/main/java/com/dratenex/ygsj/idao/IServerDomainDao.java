/*
 * Declares storing, clearing and reading a single server domain record, with no lookup key.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.ServerDomainModel;

public interface IServerDomainDao {

    boolean add(Object[] args);

    boolean deleteAll();

    ServerDomainModel getModel();
}
