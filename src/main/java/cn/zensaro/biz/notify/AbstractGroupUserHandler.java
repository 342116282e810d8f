/*
 * Routes group notifications that name affected users through a fixed pipeline. isStored and
 * persist deduplicate by the pair of group id and event id in GroupStorage, and persist also
 * stores the event's creation time. handle gathers the target uids plus the operator uid, resolves
 * them asynchronously to user names, and only then calls the subclass's handleMembers. Subclasses
 * supply only handleMembers, because the other three overrides are final.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.conversation.GroupStorage;
import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.biz.util.AsyncRequests;
import cn.zensaro.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGroupUserHandler extends NotificationHandler {
	private static final String TAG = "";

	/**
	 * Package-private, so every subclass must live in this package.
	 */
	AbstractGroupUserHandler(PushEvent event) {
		super(event);
	}

	protected abstract void handleMembers(List<String> members);

	@Override
	protected final boolean isStored() {
		return GroupStorage.getInstance().contains(event.getGid(), event.getEventId());
	}

	@Override
	protected final void persist() {
		GroupStorage.getInstance().save(event.getGid(), event.getEventId(), event.getCtime());
	}

	@Override
	protected final void handle() {
		// A new list is built so that appending the operator goes into this list and not into the
		// list the event returned.
		List<Long> users = new ArrayList();
		users.addAll(event.getToUidList());
		long operatorId = event.getFromUid();
		// An operator uid of zero means there is no operator. For example, targets [11, 12] with
		// operator 5 request [11, 12, 5], while operator 0 requests only [11, 12].
		if (operatorId != 0L) {
			users.add(Long.valueOf(operatorId));
		}
		AsyncRequests.requestUserNames(users, new AsyncRequests.ResultCallback(false) {
			private static final String[] strings;

			@Override
			public final void gotResult(int code, String desc, List<String> users) {
				// Logs the target uids, the resolved names and the event type before the result is
				// checked, so failed lookups are logged too.
				Logger.info(AbstractGroupUserHandler.TAG, strings[1] + AbstractGroupUserHandler.this.event.getToUidList() + strings[0] + users + strings[3]
						+ AbstractGroupUserHandler.this.event.getEventType());
				// A nonzero code or a null list ends the event here, so handleMembers never
				// receives null.
				if ((code != 0) || (users == null)) {
					Logger.warn(AbstractGroupUserHandler.TAG, strings[2]);
					return;
				}
				// The names come from the combined request and can include the operator's name
				// along with the targets' names.
				AbstractGroupUserHandler.this.handleMembers(users);
			}

			// Decodes the string constants.
			static {
				// The state machine fills slots 0, 1, 2 and 3 in that order, and publishes the
				// array to strings only after the last slot is set.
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
								chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 116 : 14 : 18 : 106 : 57));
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
		});
	}
}
