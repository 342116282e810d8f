/*
 * Acts on one kind of conversation push event: only when extra is 2 and status is 0 does it log
 * and set the sending user's note flag to true in UserRepository.
 */
package cn.zensaro.biz.notify;

import cn.zensaro.biz.conversation.UserRepository;
import cn.zensaro.biz.core.protocol.model.PushEvent;
import cn.zensaro.common.log.Logger;

public class ConversationReadHandler extends ConversationHandler {
	private static final String logMessage;
	private static final String TAG;

	public ConversationReadHandler(PushEvent event) {
		super(event);
	}

	@Override
	protected final void handleConversationEvent() {
		// Both conditions must hold. For example, extra 2 with status 1 does nothing.
		if ((2 == event.getExtra()) && (0 == event.getStatus())) {
			Logger.info(TAG, logMessage);
			UserRepository.getInstance().updateNoteFlag(event.getFromUid(), true);
		}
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
					chars[index] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 29 : 45 : 78 : 32 : 110));
					position++;
					if (length != 0) {
						break;
					}
					index = length;
				}
				index = position;
			} while (length > index);
		}
		logMessage = new String(chars).intern();
		// TAG is the class's simple name, assigned after logMessage.
		TAG = ConversationReadHandler.class.getSimpleName();
	}
}
