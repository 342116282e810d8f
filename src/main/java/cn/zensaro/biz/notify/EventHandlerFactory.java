/*
 * Picks the NotificationHandler subclass for a push event by switching on its numeric event type.
 * Each call builds a new handler bound to the given event, so no handler instance is shared
 * between events. Types with no case, such as 3 or 4, are logged with their number and get an
 * UnsupportedEventHandler, so the method never returns null.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.common.log.Logger;

public class EventHandlerFactory {
	private static final String logPrefix;
	private static final String TAG;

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
					chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 57 : 120 : 31 : 51 : 4));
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
		TAG = EventHandlerFactory.class.getSimpleName();
	}

	/**
	 * Traced examples: type 55 returns a MessageRetractHandler, type 89 a GroupBlackListHandler,
	 * and type 3 falls to the default branch. Adding support for a new type needs both a handler
	 * class and a case here, or the event stays unsupported.
	 */
	public static NotificationHandler createHandler(PushEvent event) {
		NotificationHandler notificationHandler;
		switch (event.getEventType()) {
		case 1:
			notificationHandler = new UserStatusHandler(event);
			break;
		case 2:
			notificationHandler = new EventType2Handler(event);
			break;
		case 5:
			notificationHandler = new ConversationReadHandler(event);
			break;
		case 6:
			notificationHandler = new EventType6Handler(event);
			break;
		case 7:
			notificationHandler = new EventType7Handler(event);
			break;
		case 8:
			notificationHandler = new EventType8Handler(event);
			break;
		case 9:
			notificationHandler = new EventType9Handler(event);
			break;
		case 10:
			notificationHandler = new EventType10Handler(event);
			break;
		case 11:
			notificationHandler = new EventType11Handler(event);
			break;
		case 12:
			notificationHandler = new EventType12Handler(event);
			break;
		case 37:
			notificationHandler = new EventType37Handler(event);
			break;
		case 38:
			notificationHandler = new EventType38Handler(event);
			break;
		case 39:
			notificationHandler = new EventType39Handler(event);
			break;
		case 40:
			notificationHandler = new EventType40Handler(event);
			break;
		case 55:
			notificationHandler = new MessageRetractHandler(event);
			break;
		case 65:
			notificationHandler = new GroupSilenceHandler(event);
			break;
		case 80:
			notificationHandler = new EventType80Handler(event);
			break;
		case 82:
			notificationHandler = new EventType82Handler(event);
			break;
		case 85:
			notificationHandler = new EventType85Handler(event);
			break;
		case 86:
			notificationHandler = new EventType86Handler(event);
			break;
		case 87:
			notificationHandler = new EventType87Handler(event);
			break;
		case 88:
			notificationHandler = new EventType88Handler(event);
			break;
		case 89:
			notificationHandler = new GroupBlackListHandler(event);
			break;
		default:
			// The warning is logPrefix followed by the unmatched type number.
			Logger.warn(TAG, logPrefix + event.getEventType());
			notificationHandler = new UnsupportedEventHandler(event);
		}
		return notificationHandler;
	}
}
