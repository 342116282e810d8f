/*
 * Handles group member mute and unmute events once the affected uids have been resolved to names.
 * updateSilence updates the cached silence flags for the group. It creates the group conversation
 * when needed and allowed, appends an event message to it, and passes that message to
 * ConversationNotifier.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.CurrentUser;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.GroupCacheRegistry;
import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.biz.db.MembershipLookup;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.NotificationBuilder;
import cn.zensaro.biz.notification.ConversationNotifier;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupSilenceHandler extends AbstractGroupUserHandler {
	private static final String[] strings;
	private static final String TAG3;

	public GroupSilenceHandler(PushEvent event) {
		super(event);
	}

	@Override
	protected final void handleMembers(List<String> members) {
		updateSilence(event.getFromUid(), event.getGid(), event.getEventId(), event.getToUidList(), members, event.getCtime(), event.getExtra());
	}

	/**
	 * Synchronizes on this handler instance only, so two different handler instances can still run
	 * it at the same time.
	 */
	private synchronized void updateSilence(long operatorId, long targetId, long msgId, List<Long> users, List<String> userNames, long msgCtime, int silenceCode) {
		Boolean isSilence = null;
		// A silence code of 1 means mute and 2 means unmute. Any other code leaves isSilence null,
		// which skips the cache update and passes a null action type to
		// NotificationBuilder.create.
		if (silenceCode == 1) {
			isSilence = Boolean.valueOf(true);
		} else if (silenceCode == 2) {
			isSilence = Boolean.valueOf(false);
		}
		if (isSilence != null) {
			GroupCacheRegistry.getInstance().setMembersSilence(targetId, users, isSilence.booleanValue());
		}
		// True when the current user is one of the muted or unmuted targets.
		boolean isMember = users.contains(Long.valueOf(CurrentUser.getUid()));

		ConversationManager conversationMgr = ConversationManager.getInstance();

		Conversation2 conversation = conversationMgr.getGroupConversation(targetId);

		// A membership value of 0, or the current user being a target, allows the conversation to
		// be created and the message added. For example, membership 1 with the current user not
		// targeted goes to the debug log and adds nothing.
		int membership = MembershipLookup.queryInt(targetId, strings[3]);
		if ((conversation == null) && ((membership == 0) || (isMember))) {
			// The conversation is created only when it is missing and the membership rule passes.
			conversation = conversationMgr.createGroupConversation(targetId);
		}
		if ((conversation != null) && ((membership == 0) || (isMember))) {
			EventNotificationContent.EventNotificationType actionType = null;
			if (silenceCode == 1) {
				actionType = EventNotificationContent.EventNotificationType.group_member_keep_silence;
			} else if (silenceCode == 2) {
				actionType = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
			}
			NotificationBuilder notification = NotificationBuilder.create(targetId, operatorId, actionType, users, userNames, null);
			// A null notification skips both the message and the notifier call, with nothing
			// logged.
			if (notification != null) {
				// The event id is used as the message id and the event creation time as its time.
				Message message = conversation.addEventMessage(notification, "", strings[1], "", msgCtime,
						msgId, "");

				ConversationNotifier.getInstance();

				ConversationNotifier.notifyMessage(0, strings[0], message);
			}
		} else {
			Logger.debug(TAG3, strings[2]);
		}
	}

	// Decodes the string constants.
	static {
		// Fills slots 0, 1, 2 and 3 in order, then assigns strings and TAG3 together before
		// leaving the loop.
		String[] decoded = new String[4];
		String source = "";
		int state = -1;
		int slot = 0;
		outer: while (true) {
			char[] chars = source.toCharArray();
			int length = chars.length;
			int index = 0;
			int pending;
			if (length <= 1) {
				pending = 1;
			} else {
				pending = 0;
			}
			while (true) {
				if (pending != 0) {
					int position = index;
					while (true) {
						char ch = chars[index];
						int mod = position % 5;
						chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 20 : 95 : 28 : 34 : 123));
						position++;
						if (length != 0) {
							break;
						}
						index = length;
					}
					index = position;
					pending = 0;
					continue;
				}
				if (length <= index) {
					String value = new String(chars).intern();
					if (state != 0) {
						if (state != 1) {
							if (state == 2) {
								decoded[slot] = value;
								strings = decoded;
								TAG3 = GroupSilenceHandler.class.getSimpleName();
								break outer;
							}
							decoded[slot] = value;
							source = "";
							state = 0;
							slot = 1;
						} else {
							decoded[slot] = value;
							source = "";
							slot = 3;
							state = 2;
						}
					} else {
						decoded[slot] = value;
						source = "";
						slot = 2;
						state = 1;
					}
					break;
				}
				pending = 1;
			}
		}
	}
}
