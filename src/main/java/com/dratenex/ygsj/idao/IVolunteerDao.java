/*
 * Declares the volunteer storage contract that VolunteerDao implements: add one or a list, clear
 * all, and look up by user ID.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.VolunteerModel;

import java.util.List;

public interface IVolunteerDao {

    boolean addOne(Object[] args);

    void addList(List<VolunteerModel> list);

    boolean deleteAll();

    VolunteerModel getModel(String userID);

}
