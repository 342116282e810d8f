/*
 * Handles a retracted message. handle works out which user identifies a one-to-one conversation
 * and looks up both the operator and that target in UserRepository. When the target is not cached,
 * handle fetches it with GetUserInfoTask and continues from the callback. retractMessage finds the
 * conversation, replaces the message with a retract prompt, and posts a MessageRetractEvent. It
 * refreshes the notification and the last message only when the retracted message is the latest
 * one, and it records the retract.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.CurrentUser;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.UserRepository;
import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.notification.ConversationNotifier;
import cn.zensaro.common.event.EventBus2;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public class MessageRetractHandler extends NotificationHandler {
	private static final String TAG;
	private static final String[] strings;

	public MessageRetractHandler(PushEvent event) {
		super(event);
	}

	@Override
	protected final void handle() {
		long operatorId = event.getFromUid();
		long targetId;
		List<Long> toUids;
		// When the current user retracted the message, the other party is the first target uid.
		// Otherwise it is the operator. For example, with current uid 100, an operator of 100 and
		// targets [200], the target is 200. An operator of 300 gives a target of 300.
		if ((operatorId == CurrentUser.getUid()) && ((toUids = event.getToUidList()) != null) && (!toUids.isEmpty())) {
			targetId = toUids.get(0).longValue();
		} else {
			targetId = operatorId;
		}
		final CachedUser operator = UserRepository.getInstance().getUser(operatorId);
		final CachedUser targetUser = UserRepository.getInstance().getUser(targetId);
		// Only a missing target triggers the fetch, so the operator may still be null on the
		// direct path.
		if (targetUser == null) {
			Logger.debug(TAG, strings[0]);
			GetUserInfoTask getUserInfoTask = new GetUserInfoTask(targetId, new GetUserInfoCallback() {
				@Override
				public final void gotResult(int status, String desc, UserInfo userInfo) {
					// A nonzero status drops the retract, including the retract-info update.
					if (0 == status) {
						// If no operator was cached, the fetched user is passed as the operator as
						// well.
						MessageRetractHandler.this.retractMessage(operator != null ? operator : (CachedUser) userInfo, (CachedUser) userInfo);
					}
				}
			}, false, false, true);
			
			getUserInfoTask.execute();
		} else {
			retractMessage(operator, targetUser);
		}
	}

	final void retractMessage(CachedUser operator, CachedUser targetUser) {
		long groupid = event.getTargetGid();
		long messageId = event.getMsgId();

		Conversation2 conv = null;

		// A group id of 0 selects the one-to-one conversation, keyed by the target's user name and
		// app key. Any other value selects the group conversation.
		if (groupid == 0L) {
			conv = ConversationManager.getInstance().getSingleConversation(targetUser.getUserName(), targetUser.getAppKey());
		} else {
			conv = ConversationManager.getInstance().getGroupConversation(groupid);
		}
		// With no conversation, the method returns before updateRetractInfo, so nothing is
		// recorded.
		if (conv == null) {
			Logger.warn(TAG, strings[2]);
			return;
		}

		ChatMessage msg = (ChatMessage) conv.getMessage(messageId);
		if (msg != null) {
			
			// When another user retracted the message, the prompt is that operator's display name
			// followed by a suffix. When the current user retracted it, the prompt is a fixed
			// text.
			String username = ((CurrentUser.getUid() != event.getFromUid()) ? operator.getDisplayName(true) + strings[4] : strings[3]);

			PromptContent content = new PromptContent(username, PromptContent.PromptType.message_retract);
			
			Logger.info(TAG, strings[5] + content.getPromptText());

			conv.replaceMessageContent(msg, content);
			EventBus2.getInstance().post(new MessageRetractEvent(conv, msg));
			// The notification and the conversation's last message change only when the retracted
			// id equals the latest message's server id.
			if (messageId == ((Long) conv.getLatestMessage().getServerMessageId()).longValue()) {
				ConversationNotifier.getInstance().updateMessage(msg);
				ConversationManager.getInstance().setLastMessage(conv.getType(), conv.getTargetId(), conv.getTargetAppKey(), msg);
			}
		} else {
			Logger.info(TAG, strings[1]);
		}
		// Runs whether or not the message was found locally, so the retract is still recorded with
		// the event time.
		conv.updateRetractInfo(messageId, event.getCtime());
	}
	
	// Decodes the string constants.
	static {
		// Fills slots 0 through 5 in order, then assigns strings and TAG together on the final
		// state.
		String[] decoded = new String[6];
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
						chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 17 : 109 : 41 : 95 : 80));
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
							if (state != 2) {
								if (state != 3) {
									if (state == 4) {
										decoded[slot] = value;
										strings = decoded;
										TAG = MessageRetractHandler.class.getSimpleName();
										break outer;
									}
									decoded[slot] = value;
									source = "";
									state = 0;
									slot = 1;
								} else {
									decoded[slot] = value;
									slot = 5;
									source = "";
									state = 4;
								}
							} else {
								decoded[slot] = value;
								source = "";
								slot = 4;
								state = 3;
							}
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
