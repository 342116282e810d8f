/*
 * Gathers shared helpers for the SDK layer: argument and session checks that log a failure and,
 * for the state checks, report a numeric code to a BasicCallback. It delivers callback results
 * either inline or by posting them through Task onto the UI or background executor that each
 * callback asks for. Completion and progress events fan out to callbacks that CallbackRegistry
 * keys by sender, target and permission. Display-name, clock, id-set and HTTP-client helpers sit
 * beside these, and log tags and message fragments in the outer class come from STRINGS, which the
 * static initializer fills once at class load. The nested comparators supply the sort orders for
 * messages, ids, users, blacklist entries, announcements and group members.
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.biz.ConfigHolder;
import cn.zensaro.biz.CurrentUser;
import cn.zensaro.biz.handler.GroupHandler;
import cn.zensaro.biz.handler.GroupMemberHandler;
import cn.zensaro.biz.conversation.GroupCacheRegistry;
import cn.zensaro.biz.conversation.UserRepository;
import cn.zensaro.biz.store.MessageStore;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.model.GroupCache;
import cn.zensaro.biz.model.GroupMemberImpl;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.network.nativehttp.client.NativeHttpClient;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class BizUtils {
    /**
     * Table of 21 log tags and message fragments indexed by the methods below; slot 2 is the log
     * tag in every outer-class log call, and other slots are appended to the caller's label.
     */
    private static final String[] STRINGS;

    // Decodes the string table: each char is XORed with a repeating 5-value key.
    static {
        String[] decoded = new String[21];
        String encoded = "";
        // The state picks the slot for the current decoded value: -1 falls to the default branch
        // for slot 0, states 0 to 18 each store one value and move to the next slot, and state 19
        // stores slot 20 and publishes the table.
        int state = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int counter = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = counter % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 20 : 3 : 58 : 81 : 69));
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = counter;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    // Interning lets equal decoded strings share one instance.
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 2;
                            state = 1;
                            break;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            break;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            state = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 6;
                            state = 5;
                            break;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 7;
                            state = 6;
                            break;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 8;
                            state = 7;
                            break;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 9;
                            state = 8;
                            break;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 10;
                            state = 9;
                            break;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 11;
                            state = 10;
                            break;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            state = 11;
                            slot = 12;
                            break;
                        case 11:
                            decoded[slot] = value;
                            encoded = "";
                            state = 12;
                            slot = 13;
                            break;
                        case 12:
                            decoded[slot] = value;
                            encoded = "";
                            state = 13;
                            slot = 14;
                            break;
                        case 13:
                            decoded[slot] = value;
                            encoded = "";
                            state = 14;
                            slot = 15;
                            break;
                        case 14:
                            decoded[slot] = value;
                            encoded = "";
                            state = 15;
                            slot = 16;
                            break;
                        case 15:
                            decoded[slot] = value;
                            encoded = "";
                            state = 16;
                            slot = 17;
                            break;
                        case 16:
                            decoded[slot] = value;
                            encoded = "";
                            state = 17;
                            slot = 18;
                            break;
                        case 17:
                            decoded[slot] = value;
                            encoded = "";
                            state = 18;
                            slot = 19;
                            break;
                        case 18:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 20;
                            state = 19;
                            break;
                        case 19:
                            decoded[slot] = value;
                            // The array is published only here, after all 21 slots are written, so
                            // no other member reads a partly filled STRINGS.
                            STRINGS = decoded;
                            break outer;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 1;
                            state = 0;
                            break;
                    }
                    // Leaving the inner loop restarts the outer one, which converts the next text
                    // with the updated state and slot.
                    break;
                }
                pending = 1;
            }
        }
    }

    /**
     * Stops at the first bad argument. A null is logged with the caller's label str, and a
     * collection must also pass checkCollectionSize: not empty, no null element, at most 500
     * elements. With no varargs the loop does not run and the result is true.
     */
    public static boolean checkArgs(String str, Object... objArr) {
        for (int i = 0; i < objArr.length; i++) {
            if (objArr[i] == null) {
                Logger.error(STRINGS[2], "" + str + STRINGS[3]);
                return false;
            }
            if ((objArr[i] instanceof Collection) && !checkCollectionSize(str, (Collection<?>) objArr[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in a fixed order, and the callback hears only about the first failure: a missing
     * SDK context gives 871308, no live connection gives 871310, and a zero uid gives 871300.
     * Unlike checkUserState, this one requires a connected session, so the connection test sits
     * between the two shared checks.
     */
    public static boolean checkLoginState(String str, BasicCallback cb) {
        if (!checkSdkInitialized(str)) {
            notifyCallback(cb, 871308, STRINGS[9]);
            return false;
        } else if (CurrentUser.isConnected()) {
            if (checkUserId(str)) {
                return true;
            }
            notifyCallback(cb, 871300, STRINGS[8]);
            return false;
        } else {
            notifyCallback(cb, 871310, STRINGS[15]);
            return false;
        }
    }

    /**
     * Rejects an empty varargs list and any element that is null, empty or whitespace only, since
     * trim() makes "  " fail. The failing index goes into the log, e.g. ("a", "", "b") logs index
     * 1 and returns false.
     */
    public static boolean checkNotEmpty(String str, String... strArr) {
        if (strArr.length > 0) {
            for (int i = 0; i <= strArr.length - 1; i++) {
                if (TextUtils.isEmpty(strArr[i]) || TextUtils.isEmpty(strArr[i].trim())) {
                    Logger.error(STRINGS[2], "" + str + STRINGS[14] + i + STRINGS[13]);
                    return false;
                }
            }
            return true;
        }
        Logger.error(STRINGS[2], "" + str + STRINGS[12]);
        return false;
    }

    public static boolean checkSdkInitialized(String str) {
        // A set ConfigHolder.appContext is the only sign of initialization checked here.
        if (ConfigHolder.appContext != null) {
            return true;
        }
        Logger.error(STRINGS[2], "" + str + STRINGS[19]);
        return false;
    }

    public static boolean checkUserId(String str) {
        // A uid of 0 counts as no signed-in user.
        if (0 == CurrentUser.getUid()) {
            Logger.error(STRINGS[2], "" + str + STRINGS[11]);
            return false;
        }
        return true;
    }

    /**
     * Same as checkLoginState without the connection test, for calls that need only a known user
     * id; on failure the callback receives 871308 or 871300.
     */
    public static boolean checkUserState(String str, BasicCallback cb) {
        if (!checkSdkInitialized(str)) {
            notifyCallback(cb, 871308, STRINGS[9]);
            return false;
        } else if (checkUserId(str)) {
            return true;
        } else {
            notifyCallback(cb, 871300, STRINGS[8]);
            return false;
        }
    }

    /**
     * With syn true the callback runs on the caller's thread before this returns. Otherwise
     * Task.call posts it to the UI executor when isRunInUIThread() is true and to the background
     * executor if not, so the result arrives later. A null callback is only logged at debug level,
     * so callers may pass null to ignore results.
     */
    public static void dispatchCallback(boolean syn, final BasicCallback callback, final int status, final String desc, final Object... args) {
        if (callback != null) {
            if (syn) {
                invokeCallback(callback, status, desc, args);
                return;
            }
            Executor executor = callback.isRunInUIThread() ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR;
            Task.call(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    BizUtils.invokeCallback(callback, status, desc, args);
                    return null;
                }
            }, executor);
            return;
        }
        Logger.debug(STRINGS[2], STRINGS[18]);
    }

    /**
     * Catches any exception from gotResult and logs its message, so a failing callback cannot
     * break the inline caller or the posted task.
     */
    private static void invokeCallback(BasicCallback callback, int i, String desc, Object... args) {
        try {
            callback.gotResult(i, desc, args);
        } catch (Exception e) {
            Logger.warn(STRINGS[2], STRINGS[10] + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Completes a pending operation keyed by from, dest and permission. Each registered completion
     * callback gets errCode and desc asynchronously through notifyCallback, then the registrations
     * are dropped and MessageStore is told the send is over. The type argument only reaches
     * MessageStore.
     */
    public static void notifyConversationCleared(final String from, final String dest, ConversationType type, int permission, final int errCode, final String desc) {
        Collection<BasicCallback> callback = CallbackRegistry.getCompletionCallbacks(from, dest, permission);
        if (callback != null) {
            for (final BasicCallback cb : callback) {
                notifyCallback(cb, errCode, desc);
            }
        }
        // Removal comes after the loop, so the callbacks are read before their entries go; a key
        // with no registered callbacks is still removed and reported to MessageStore.
        CallbackRegistry.removeCallbacks(from, dest, permission);
        MessageStore.onSendFinished(from, dest, type, permission);
    }

    /**
     * Posts one task per registered progress callback for the from, dest and permission key. This
     * method removes no registrations, so repeated progress reports reach the same callbacks.
     */
    public static void notifyProgressUpdate(final String from, final String dest, int permission, final double pro) {
        Collection<ProgressUpdateCallback> callback = CallbackRegistry.getProgressCallbacks(from, dest, permission);
        if (callback != null) {
            for (final ProgressUpdateCallback cb : callback) {
                Task.call(new Callable<Void>() {
                    // Three-slot table for this task's log tag, error log text and callback
                    // description, filled by its own initializer.
                    private static final String[] PROGRESS_STRINGS;

                    // Decodes this task's own string table with a different key.
                    static {
                        String[] decoded = new String[3];
                        String encoded = "";
                        // Same slot sequence on a smaller scale: state -1 fills slot 0, state 0
                        // fills slot 1, and state 1 fills slot 2 and publishes the table.
                        int state = -1;
                        int slot = 0;
                        outer:
                        while (true) {
                            char[] chars = encoded.toCharArray();
                            int length = chars.length;
                            int pos = 0;
                            int pending;
                            if (length <= 1) {
                                pending = 1;
                            } else {
                                pending = 0;
                            }
                            while (true) {
                                if (pending != 0) {
                                    int counter = pos;
                                    while (true) {
                                        char ch = chars[pos];
                                        int keyIndex = counter % 5;
                                        chars[pos] = (char) (ch
                                                ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 37 : 92 : 6 : 106 : 75));
                                        counter++;
                                        if (length != 0) {
                                            break;
                                        }
                                        pos = length;
                                    }
                                    pos = counter;
                                    pending = 0;
                                    continue;
                                }
                                if (length <= pos) {
                                    String value = new String(chars).intern();
                                    if (state != 0) {
                                        if (state == 1) {
                                            decoded[slot] = value;
                                            PROGRESS_STRINGS = decoded;
                                            break outer;
                                        }
                                        decoded[slot] = value;
                                        encoded = "";
                                        state = 0;
                                        slot = 1;
                                    } else {
                                        decoded[slot] = value;
                                        encoded = "";
                                        slot = 2;
                                        state = 1;
                                    }
                                    break;
                                }
                                pending = 1;
                            }
                        }
                    }

                    @Override
                    public Void call() throws Exception {
                        try {
                            // Reports status 0 with the boxed progress as the only extra argument.
                            // notifyCallback posts once more, so the callback itself runs after a
                            // second executor hop.
                            BizUtils.notifyCallback(cb, 0, PROGRESS_STRINGS[1], Double.valueOf(pro));
                            return null;
                        } catch (Throwable th) {
                            // Any Throwable is logged, not propagated, so a failure stays inside
                            // this one posted task.
                            Logger.errorWithCause(PROGRESS_STRINGS[0], PROGRESS_STRINGS[2], th);
                            return null;
                        }
                    }
                }, cb.isRunInUIThread() ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR);
            }
        }
    }

    public static void notifyCallback(BasicCallback cb, int code, String desc, Object... args) {
        dispatchCallback(false, cb, code, desc, args);
    }

    /**
     * Prefers the group-specific display name from the cached group and falls back to the user's
     * own resolved name. Ids found in neither place are skipped, so the result can be shorter than
     * userIdList: ids [1, 2, 3], where 1 is a cached member, 2 is only a known user and 3 is
     * unknown, give two names.
     */
    public static List<String> getDisplayNames(long gid, List<Long> userIdList) {
        List<String> displayNames = new ArrayList<>();
        GroupCache groupCache = GroupCacheRegistry.getInstance().getGroup(gid);
        // With no cached group, every name comes from the user repository; a null list gives an
        // empty list.
        if (groupCache == null || userIdList == null) {
            return getUserDisplayNames(userIdList);
        }
        for (Long id : userIdList) {
            long j = id.longValue();
            GroupMemberInfo memberInfo = groupCache.getMember(j);
            String displayName;
            if (memberInfo != null) {
                displayName = memberInfo.getDisplayName();
            } else {
                CachedUser user = UserRepository.getInstance().getUser(j);
                if (user == null) {
                    continue;
                }
                displayName = user.resolveDisplayName(true);
            }
            displayNames.add(displayName);
        }
        return displayNames;
    }

    /**
     * Each returned UserInfo is cast to CachedUser, so the repository must hand back that type;
     * the order follows what getUsers returns.
     */
    private static List<String> getUserDisplayNames(List<Long> userIdList) {
        List<String> displayNames = new ArrayList<>();
        if (userIdList != null) {
            for (UserInfo userInfo : UserRepository.getInstance().getUsers(userIdList)) {
                displayNames.add(((CachedUser) userInfo).resolveDisplayName(true));
            }
        }
        return displayNames;
    }

    /**
     * Applies the offset between the stored server and local timestamps to the current clock: with
     * server 10000, local 4000 and now 5000, the result is 5000 - 4000 + 10000 = 11000.
     */
    public static long getServerTime() {
        long serverTs = CurrentUser.getServerTimestamp();
        long clientTs = CurrentUser.getLocalTimestamp();
        Logger.debug(STRINGS[2], STRINGS[0] + serverTs + STRINGS[1] + clientTs);
        return System.currentTimeMillis() - clientTs + serverTs;
    }

    /**
     * The loop body runs once. An empty collection or one over 500 elements is logged; a null
     * element fails with no log line. A size of exactly 500 passes.
     */
    private static boolean checkCollectionSize(String str, Collection<?> collection) {
        for (int i = 0; i <= 0; i++) {
            if (collection.isEmpty()) {
                Logger.error(STRINGS[2], "" + str + STRINGS[17]);
                return false;
            } else if (collection.contains(null)) {
                return false;
            } else {
                if (500 < collection.size()) {
                    Logger.error(STRINGS[2], "" + str + STRINGS[16]);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the stored timestamp as is, without the offset that getServerTime applies; the
     * method is synchronized on the class.
     */
    public static synchronized long getCachedTime() {
        long timeStamp = CurrentUser.getCachedTimestamp();
        Logger.debug(STRINGS[2], STRINGS[20] + timeStamp);
        return timeStamp;
    }

    // Once the set holds more than 500 ids, the first 300 (in iteration order) are dropped.
    public static void trimMemberIds(Set<Long> targetIds, String uid) {
        // Example: 520 ids are copied into a list, the sublist from index 300 keeps the last 220,
        // and retainAll removes the rest from the caller's set in place.
        if (500 < targetIds.size()) {
            Logger.debug(STRINGS[2], STRINGS[7] + targetIds.size());
            // The set's iteration order decides which ids count as first; for an unordered set
            // such as a HashSet that order is unspecified.
            List<Long> targetIdList = new ArrayList<>(targetIds);
            targetIds.retainAll(targetIdList.subList(300, targetIdList.size()));
            // After trimming, the uid prefix decides which handler is told; a uid matching neither
            // prefix triggers no notification. uid is read only when trimming happens.
            if (uid.startsWith(STRINGS[6])) {
                GroupHandler.onIdsTrimmed(uid);
            } else if (uid.startsWith(STRINGS[5])) {
                GroupMemberHandler.onIdsTrimmed(uid);
            }
            Logger.debug(STRINGS[2], STRINGS[4] + targetIds.size());
        }
    }

    /**
     * Built lazily on first use and reused afterwards; the synchronized getter ensures only one
     * instance is created.
     */
    private static NativeHttpClient httpClient;

    public static synchronized NativeHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new NativeHttpClient(CurrentUser.getContext());
        }
        return httpClient;
    }

    /**
     * Orders messages oldest first by creation time; equal times compare as 0, so a stable sort
     * keeps their prior order.
     */
    public static final class MessageComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            Message m1 = (Message) o1;
            Message m2 = (Message) o2;
            if (m1.getCreateTime() > m2.getCreateTime()) {
                return 1;
            }
            if (m1.getCreateTime() < m2.getCreateTime()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Ascending numeric order of boxed longs; comparing with relational operators, not by
     * subtraction, keeps far-apart values from overflowing into the wrong sign.
     */
    public static final class LongComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            Long l1 = (Long) o1;
            Long l2 = (Long) o2;
            if (l1.longValue() > l2.longValue()) {
                return 1;
            }
            return l1.longValue() < l2.longValue() ? -1 : 0;
        }
    }

    /**
     * Sorts users by ascending user ID.
     */
    public static final class UserInfoComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            UserInfo first = (UserInfo) o1;
            UserInfo second = (UserInfo) o2;
            if (first.getUserID() > second.getUserID()) {
                return 1;
            }
            return first.getUserID() < second.getUserID() ? -1 : 0;
        }
    }

    /**
     * Newest ctime first, with ties broken by ascending user ID: (ctime 5, id 9), (ctime 5, id 2)
     * and (ctime 7, id 1) sort as id 1, id 2, id 9.
     */
    public static final class BlacklistComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            JsonModels.BlacklistEntity b1 = (JsonModels.BlacklistEntity) o1;
            JsonModels.BlacklistEntity b2 = (JsonModels.BlacklistEntity) o2;
            if (b1.ctime > b2.ctime) {
                return -1;
            }
            if (b1.ctime < b2.ctime) {
                return 1;
            }
            if (b1.userInfo.getUserID() > b2.userInfo.getUserID()) {
                return 1;
            }
            if (b1.userInfo.getUserID() < b2.userInfo.getUserID()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Sorts descending on top time, then descending on creation time, so among equal top times the
     * newer announcement comes first.
     */
    public static final class GroupAnnouncementComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            GroupAnnouncement announcement = (GroupAnnouncement) o1;
            GroupAnnouncement oldAnnouncement = (GroupAnnouncement) o2;
            if (announcement.getTopTime() > oldAnnouncement.getTopTime()) {
                return -1;
            }
            if (announcement.getTopTime() < oldAnnouncement.getTopTime()) {
                return 1;
            }
            if (announcement.getCtime() > oldAnnouncement.getCtime()) {
                return -1;
            }
            if (announcement.getCtime() < oldAnnouncement.getCtime()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Earliest joiner first, ties broken by ascending uid. The GroupMemberImpl cast runs only on
     * equal join times, and both arguments must then be that type.
     */
    public static final class GroupMemberComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            GroupMemberInfo g1 = (GroupMemberInfo) o1;
            GroupMemberInfo g2 = (GroupMemberInfo) o2;
            if (g1.getJoinGroupTime() > g2.getJoinGroupTime()) {
                return 1;
            }
            if (g1.getJoinGroupTime() < g2.getJoinGroupTime()) {
                return -1;
            }
            if (((GroupMemberImpl) g1).getUid() > ((GroupMemberImpl) g2).getUid()) {
                return 1;
            }
            if (((GroupMemberImpl) g1).getUid() < ((GroupMemberImpl) g2).getUid()) {
                return -1;
            }
            return 0;
        }
    }
}
