/*
 * Declares conversation storage: add or update from positional values, delete by Integer ID, list
 * all as models or maps, and look one up by IM user name or user ID.
 */
package com.dratenex.ygsj.idao;

import com.dratenex.ygsj.model.IMConversationModel;

import java.util.List;
import java.util.Map;

public interface IIMConversationDao {

    boolean deleteConversation(Integer id);

    boolean addConversation(Object[] args);

    boolean updateConversation(Object[] args);

    List<IMConversationModel> getAllConversationModelList();

    List<Map<String, Object>> getAllConversationMapList();

    IMConversationModel getModelByIMUserName(String IMUserName);

    IMConversationModel getModelByUserID(String userID);
}
