/*
 * Reacts to account-status pushes for the logged-in user. A nonzero sender uid is treated as a
 * logout: the handler posts logout and login-state events and then calls JMessageClient.logout. A
 * zero sender means the account was disabled (extra 1) or deleted (any other extra). In both cases
 * it posts the matching events, resets MessageStore and shuts down.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.core.ShutdownHelper;
import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.biz.store.MessageStore;
import cn.zensaro.common.event.EventBus2;
import cn.zensaro.common.log.Logger;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.UserDeletedEvent;
import cn.jpush.im.android.api.event.UserLogoutEvent;
import cn.jpush.im.android.api.model.UserInfo;

public class UserStatusHandler extends NotificationHandler {
	private static final String TAG;
	private static final String[] strings;

	public UserStatusHandler(PushEvent event) {
		super(event);
	}

	@Override
	protected final void handle() {
		// Read once, before any logout or reset, so every posted event carries the same user info.
		UserInfo userInfo = JMessageClient.getMyInfo();
		
		if (0L != event.getFromUid()) {
			Logger.debug(TAG, strings[0]);
			// Both events are posted before logout runs.
			EventBus2.getInstance().post(new UserLogoutEvent(userInfo));
			EventBus2.getInstance().post(new LoginStateChangeEvent(userInfo, LoginStateChangeEvent.Reason.user_logout));
			JMessageClient.logout();
		} else {
			Logger.debug(TAG, strings[1]);
			// Only extra 1 means disabled. Every other value, including 0, takes the deleted path,
			// which posts two events.
			if (event.getExtra() == 1) {
				EventBus2.getInstance().post(new LoginStateChangeEvent(userInfo, LoginStateChangeEvent.Reason.user_disabled));
			} else {
				EventBus2.getInstance().post(new UserDeletedEvent(userInfo));
				EventBus2.getInstance().post(new LoginStateChangeEvent(userInfo, LoginStateChangeEvent.Reason.user_deleted));
			}
			// Runs for both the disabled and the deleted case, with the reset before the shutdown.
			MessageStore.reset();
			ShutdownHelper.shutdown();
		}
	}
	
	// Decodes the string constants.
	static {
		// Fills slot 0 and then slot 1, assigning strings and TAG only after the second slot.
		String[] decoded = new String[2];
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
						chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 80 : 89 : 7 : 61 : 14));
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
						decoded[slot] = value;
						state = 0;
						slot = 1;
						source = "";
						break;
					}
					decoded[slot] = value;
					strings = decoded;
					TAG = UserStatusHandler.class.getSimpleName();
					break outer;
				}
				pending = 1;
			}
		}
	}
}
