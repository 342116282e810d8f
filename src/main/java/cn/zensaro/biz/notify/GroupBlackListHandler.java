/*
 * Handles group blacklist changes. Through the base class, the uids are first resolved to names,
 * and then handleMembers builds one ChangeEntity from the event. It posts that entity on EventBus2
 * as a GroupBlackListChangedEvent for the event's group id. The resolved names are not put into
 * the entity, which carries uids only.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.common.event.EventBus2;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.event.GroupBlackListChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class GroupBlackListHandler extends AbstractGroupUserHandler {
	private static final String logPrefix;
	private static final String TAG2;

	public GroupBlackListHandler(PushEvent event) {
		super(event);
	}

	@Override
	protected final void handleMembers(List<String> members) {
		GroupBlackListChangedEvent.ChangeEntity entity = buildChangeEntity(event);
		// A null entity means the extra code was not recognised, and then nothing is posted.
		if (entity != null) {
			List<GroupBlackListChangedEvent.ChangeEntity> changeEntityList = new ArrayList();
			changeEntityList.add(entity);
			EventBus2.getInstance().post(new GroupBlackListChangedEvent(event.getGid(), changeEntityList));
		}
	}

	/**
	 * Static, so it can be called without a handler. Extra 89 maps to users added to the
	 * blacklist, extra 90 to users deleted from it, and any other value logs at debug level and
	 * returns null. The entity holds the operator uid, the target uid list and the event creation
	 * time.
	 */
	public static GroupBlackListChangedEvent.ChangeEntity buildChangeEntity(PushEvent event) {
		GroupBlackListChangedEvent.ChangeEntity entity = null;
		switch (event.getExtra()) {
		case 89:
			entity = new GroupBlackListChangedEvent.ChangeEntity(event.getFromUid(), GroupBlackListChangedEvent.ChangeEntity.Type.users_added_into_blackList, event.getToUidList(), event.getCtime());
			break;
		case 90:
			entity = new GroupBlackListChangedEvent.ChangeEntity(event.getFromUid(), GroupBlackListChangedEvent.ChangeEntity.Type.users_deleted_from_blackList, event.getToUidList(), event.getCtime());
			break;
		default:
			Logger.debug(TAG2, logPrefix + event.getExtra());
		}
		return entity;
	}
	
	// Decodes the string constant.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		if (length <= 1 || length > index) {
			do {
				int position = index;
				while (true) {
					char ch = chars[index];
					int mod = position % 5;
					chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 125 : 65 : 88 : 79 : 9));
					position++;
					if (length != 0) {
						break;
					}
					index = length;
				}
				index = position;
			} while (length > index);
		}
		logPrefix = new String(chars).intern();
		TAG2 = GroupBlackListHandler.class.getSimpleName();
	}
}
