/*
 * Keeps one process-wide cache of CachedUser objects, keyed by user id, in front of UserDao. Reads
 * check the cache first, fall back to the database and remember what they find. Writes go to the
 * database first and then patch the cached object only if one is already cached, so writes never
 * add cache entries. Every instance update method picks its column from the static columns array
 * by fixed index, so those indexes tie each setter to its database column. The static query
 * methods go straight to UserDao and bypass the cache.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.zensaro.common.log.Logger;
import cn.zensaro.common.json.ExtrasJsonUtil;
import cn.zensaro.storage.cache.Cache;
import cn.zensaro.storage.cache.impl.HashKeyValueCache;
import cn.zensaro.storage.db.Transaction;
import cn.zensaro.biz.db.DbHelper;
import cn.zensaro.biz.db.UserDao;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.util.AsyncRequests;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class UserRepository {
  /**
   * Eighteen column strings, addressed only by index: for example index 4 is written together with
   * setBlockedFlag, index 5 with setStarredFlag, and index 9 is passed as the first argument of
   * DbHelper.update.
   */
  private static final String[] columns;

  /**
   * Five strings: indexes 2 and 4 are ContentValues keys in updateNotes, while 0, 1 and 3 build
   * that method's log line.
   */
  private static final String[] noteStrings;

  // 列名和日志文本以异或掩码形式保存
  static {
    // Built in the static initializer so both arrays are filled before any method can index them.
    String[] decoded = new String[18];
    for (int index = 0; index < decoded.length; index++) {
      decoded[index] = unmask("", 62, 46, 126, 49, 18);
    }
    columns = decoded;

    String[] decodedNotes = new String[5];
    for (int index = 0; index < decodedNotes.length; index++) {
      decodedNotes[index] = unmask("", 7, 36, 47, 9, 94);
    }
    noteStrings = decodedNotes;
  }

  private static UserRepository instance = null;

  /**
   * Shared by every method. Only getUser, getUserByName and getUsers insert entries, while the
   * update methods mutate the cached objects in place.
   */
  private Cache<Long, CachedUser> userCache = new HashKeyValueCache<Long, CachedUser>();

  private UserRepository() {}

  /**
   * 按位置循环使用五个掩码值还原字符串
   */
  private static String unmask(String masked, int k0, int k1, int k2, int k3, int k4) {
    // Each character is XORed with one of five keys chosen by its position, cycling through them.
    // XOR applied twice with the same key gives back the input.
    char[] chars = masked.toCharArray();
    int pos = 0;
    do {
      // The position modulo 5 selects the key: position 0 uses k0, position 5 uses k0 again, and
      // position 7 uses k2.
      int slot = pos % 5;
      chars[pos] = (char) (chars[pos] ^ (slot == 0 ? k0 : slot == 1 ? k1 : slot == 2 ? k2 : slot == 3 ? k3 : k4));
      pos++;
    } while (pos < chars.length);
    // Interning returns the canonical String instance for this content.
    return new String(chars).intern();
  }

  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized UserRepository getInstance() {
    if (instance == null) {
      instance = new UserRepository();
    }
    return instance;
  }

  /**
   * 批量缓存
   */
  private boolean cacheUsers(Map<Long, CachedUser> userMap) {
    // Entries with a null key or value are skipped, so ids the database did not resolve stay
    // uncached and are queried again next time. The result is always true.
    for (Entry<Long, CachedUser> me : userMap.entrySet()) {
      if (me.getKey() != null && me.getValue() != null) {
        userCache.put(me.getKey(), me.getValue());
      }
    }

    return true;
  }

  /**
   * 单独缓存
   *
   * @param contactInfo the contactInfo to be cached.
   */
  private boolean cacheUser(CachedUser contactInfo) {
    // The entry is keyed by the object's own getUserID(); only a null argument yields false.
    if (contactInfo != null) {
      userCache.put(contactInfo.getUserID(), contactInfo);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Get contactInfo from userCache
   *
   * @param userID :user id
   * @return contactInfo
   */
  private CachedUser getCachedUser(long userID) {
    // Callers treat a null result as a cache miss.
    return userCache.get(userID);
  }

  /**
   * 通过用户账号查询数据库中的UserID
   * @param db
   * @param userName
   * @return 对应用户账号的UserID
   */
  public static long queryUserId(SQLiteDatabase db, String userName) {
    // Static lookup that reads the database directly without touching the user cache.
    return UserDao.queryUserId(db, userName);
  }
  
  /**
   * 通过用户账号查询数据库中的UserID
   * @param username
   * @param appKey
   * @return 对应用户账号的UserID
   */
  public static long queryUserId(String username, String appKey) {
    return UserDao.queryUserId(username, appKey);
  }
  
  /**
   * 获取用户详细信息
   *
   * @param userID :user id
   * @return CachedUser :user info
   */
  public final CachedUser getUser(long userID) {
    // On a hit the cached object itself is returned, so callers share the instance that the update
    // methods later patch. A null from the database is not cached, so unknown ids hit the database
    // on every call.
    CachedUser userInfo = getCachedUser(userID);
    if (userInfo == null) {
      userInfo = UserDao.queryUser(userID);
      if (userInfo != null) {
        cacheUser(userInfo);
      }
    }

    return userInfo;
  }

  /**
   * These static field lookups read from the database each time and never consult or fill the
   * cache.
   */
  public static String getUserName(long userID) {
    return UserDao.queryUserName(userID);
  }
  
  /**
   * @param userID :user id
   * @return :user app key
   */
  public static String getUserAppKey(long userID) {
    return UserDao.queryAppKey(userID);
  }
  
  /**
   * @param userID :user id
   * @return :user status
   */
  public static int getUserStatus(long userID) {
    return UserDao.queryStatus(userID);
  }
  
  public static int getUserType(long userID) {
    return UserDao.queryType(userID);
  }
  
  public static int getUserLevel(long userID) {
    return UserDao.queryLevel(userID);
  }
  
  /**
   * 通过用户名查询用户
   *
   * @param mUserName :用户名
   * @param mAppKey :用户的appkey
   * @return CachedUser :用户详细信息
   */
  public final CachedUser getUserByName(final String mUserName, final String mAppKey) {
    // The name is first resolved to an id through AsyncRequests.getUserId; from there the lookup
    // matches getUser.
    long userID = AsyncRequests.getUserId(mUserName, mAppKey);
    CachedUser userInfo = getCachedUser(userID);
    if (userInfo == null) {
      userInfo = UserDao.queryUser(userID);
      if (userInfo != null) {
        cacheUser(userInfo);
      }
    }
    return userInfo;
  }

  /**
   * 用户标签
   *
   * @param userID: user id
   * @return :tags from database
   */
  public static String[] getUserTags(long userID) {
    return UserDao.queryTags(userID);
  }
  
  /**
   * @param userIDs user IDs
   * @return :users from database
   */
  public final List<CachedUser> getUsers(final Collection<Long> userIDs) {
    // A null collection returns null and an empty one returns an empty list. The LinkedHashMap
    // keeps input order and collapses duplicate ids. Example: ids [3, 5, 3] with only 3 cached
    // give users {3:u3, 5:null} and notFound {5:null}.
    if (userIDs != null) {
      Map<Long, CachedUser> users = new LinkedHashMap<Long, CachedUser>();
      Map<Long, CachedUser> notFound = new HashMap<Long, CachedUser>();
      List<CachedUser> userInfoList = new ArrayList<CachedUser>();
      long userID;
      for (Iterator<Long> iter = userIDs.iterator(); iter.hasNext(); ) {
        userID = iter.next();
        CachedUser user = getCachedUser(userID);
        users.put(userID, user);
        if (user == null) {
          notFound.put(userID, null);
        }
      }

      if (notFound.size() > 0) {
        // notFound is handed over with null values, and only values UserDao.queryUsers puts into
        // it become non-null. Those values are then cached and overwrite the null placeholders in
        // users, keeping each id's original position.
        UserDao.queryUsers(notFound);
        cacheUsers(notFound);
        users.putAll(notFound);
      }

      userInfoList.addAll(users.values());
      // Drops every id still unresolved. In the example, if 5 is not in the database the result is
      // [u3].
      userInfoList.removeAll(Collections.singleton(null));
      return userInfoList;
    }

    return null;
  }

  /**
   * 获取所有用户信息
   */
  public static List<UserInfo> getAllUsers() {
    // Returns UserInfo straight from the database; nothing is cached.
    return UserDao.queryAllUsers();
  }

  public final boolean removeUser(CachedUser contactInfo) {
    if (contactInfo != null) {
      // The cached copy is patched only when this database write reports success. The cache entry
      // is updated through updateFrom rather than evicted.
      boolean flag = UserDao.saveUser(contactInfo, true, false, false, false);
      if (flag) {
        CachedUser user = (CachedUser) getCachedUser(contactInfo.getUserID());
        if (user != null) {
          user.updateFrom(contactInfo, false, false, false);
        }
      }
      return flag;
    }

    return false;
  }

  /**
   * 保存或更新用户数据
   * @param contactInfo 个人数据信息
   * @return 参数为null时返回false，否则返回true
   */
  public final boolean saveUser(CachedUser contactInfo) {
    if (contactInfo != null) {
      // The DAO result is ignored, so any non-null argument yields true. A user who is not cached
      // stays uncached.
      UserDao.saveUser(contactInfo);
      CachedUser user = (CachedUser) getCachedUser(contactInfo.getUserID());
      if (user != null) {
        user.updateFrom(contactInfo, false, false, false);
      }

      return true;
    } else {
      return false;
    }
  }

  public final boolean saveUsers(List<CachedUser> contacts, boolean addFirst, boolean forceUpdate, boolean addBlackListFlag, boolean initFlag) {
    if (contacts != null) {
      // forceUpdate, addBlackListFlag and initFlag go to both the DAO and updateFrom so the
      // database and the cache apply the same rules. addFirst goes only to the DAO.
      UserDao.saveUsers(contacts, addFirst, forceUpdate, addBlackListFlag, initFlag);
      for (CachedUser info : contacts) {
        CachedUser user = (CachedUser) this.getCachedUser(info.getUserID());
        if (user != null) {
          user.updateFrom(info, forceUpdate, addBlackListFlag, initFlag);
        }
      }

      return true;
    } else {
      return false;
    }
  }

  public final void updateUserInfo(long userID, Map<String, Object> params) {
    ContentValues values = new ContentValues();
    // Example: {nickname:"a", gender:1} becomes nickname="a" and gender="1". The extras value is
    // serialized to JSON instead of String.valueOf.
    for (Iterator<Entry<String, Object>> iter = params.entrySet().iterator(); iter.hasNext(); ) {
      Entry<String, Object> entry = iter.next();
      if (UserInfo.Field.extras.toString().equals(entry.getKey())) {
        values.put(entry.getKey(), ExtrasJsonUtil.toJson(entry.getValue()));
      } else {
        values.put(entry.getKey(), String.valueOf(entry.getValue()));
      }
    }

    // The cache is patched only after the database update. The casts below require String values,
    // except gender, which must be an Integer, and extras, which must be a Map<String, String>.
    UserDao.updateUser(values, userID);
    CachedUser user = (CachedUser) this.getCachedUser(userID);
    if (user != null) {
      // Only keys present in params are copied, so other cached fields keep their values.
      if (params.containsKey(UserInfo.Field.address.toString())) user.setAddress((String) params.get(UserInfo.Field.address.toString()));
      if (params.containsKey(UserInfo.Field.birthday.toString())) user.setBirthday((String) params.get(UserInfo.Field.birthday.toString()));
      if (params.containsKey(UserInfo.Field.gender.toString())) user.setGender(UserInfo.Gender.get((Integer) params.get(UserInfo.Field.gender.toString())));
      if (params.containsKey(UserInfo.Field.region.toString())) user.setRegion((String) params.get(UserInfo.Field.region.toString()));
      if (params.containsKey(UserInfo.Field.nickname.toString())) user.setNickname((String) params.get(UserInfo.Field.nickname.toString()));
      if (params.containsKey(UserInfo.Field.signature.toString())) user.setSignature((String) params.get(UserInfo.Field.signature.toString()));
      if (params.containsKey(UserInfo.Field.extras.toString())) user.setUserExtras((Map<String, String>) params.get(UserInfo.Field.extras.toString()));
    }
  }

  public final boolean updateNotes(final Map<Long, JsonModels.ContactInfoEntity> notes) {
    if (notes == null) {
      return false;
    }

    // 更新数据库
    final ContentValues values = new ContentValues();
    // Put once outside the loop, so every user in notes gets this column set to 1.
    values.put(columns[3], Integer.valueOf(1));//备注标识修改为1
    // All per-user updates run inside one DbHelper transaction. The return value of
    // runInTransaction is ignored, and the method returns true for any non-null map.
    DbHelper.runInTransaction(new DbHelper.TransactionCallback() {
      @Override
      public Object execInTransaction(Transaction transaction) throws JMessageException {
        for (Entry<Long, JsonModels.ContactInfoEntity> me : notes.entrySet()) {
          long userID = me.getKey();
          JsonModels.ContactInfoEntity note = me.getValue();
          // 清除上一个用户的备注字段
          values.remove(noteStrings[2]);
          values.remove(noteStrings[4]);
          // 已有note_name，更新note_name
          if (note != null && note.memo_name != null) {
            values.put(noteStrings[2], note.memo_name);
          }

          // 已有note_text，更新note_text
          if (note != null && note.memo_others != null) {
            values.put(noteStrings[4], note.memo_others);
          }

          UserDao.updateUser(values, userID);
          // 更新用户缓存
          CachedUser user = (CachedUser) getCachedUser(userID);
          if (user != null) {
            // The cached object is marked as having a note even when the entry's value is null.
            user.setHasNote(true);
            // 已有note_name，更新note_name
            if (note != null && note.memo_name != null) 
              user.setNotename(note.memo_name);
            
            // 已有note_text，更新note_text
            if (note != null && note.memo_others != null) 
              user.setNoteText(note.memo_others);
          }
          // Logs under noteStrings[3], with the user id and the values just written.
          Logger.log(noteStrings[3], noteStrings[0] + userID + noteStrings[1] + values);
        }
        
        return null;
      }
    });
    return true;
  }

  public final boolean updateBlockedBatch(Collection<Long> userIDs, boolean blocked) {
    ContentValues values = new ContentValues();
    values.put(columns[4], Integer.valueOf(blocked ? 1 : 0));
    // One DAO call covers all ids, and then each cached user is patched to the same 0 or 1 value.
    UserDao.updateUsers(userIDs, values);
    for (Long userID : userIDs) {
      CachedUser info = (CachedUser) getCachedUser(userID);
      if (info != null) {
        info.setBlockedFlag(blocked ? 1 : 0);
      }
    }

    return true;
  }

  public final boolean updateStarredBatch(Collection<Long> userIDs, boolean starred) {
    ContentValues values = new ContentValues();
    values.put(columns[5], Integer.valueOf(starred ? 1 : 0));
    UserDao.updateUsers(userIDs, values);
    for (Long userID : userIDs) {
      CachedUser user = (CachedUser) this.getCachedUser(userID);
      if (user != null) {
        user.setStarredFlag(starred ? 1 : 0);
      }
    }

    return true;
  }

  public final boolean clearNotes(Collection<Long> userIDs) {
    ContentValues values = new ContentValues();
    // Resets the flag to 0 and empties the same two columns that updateNotename and updateNoteText
    // write, then mirrors this in the cache.
    values.put(columns[3], Integer.valueOf(0));
    values.put(columns[12], "");
    values.put(columns[7], "");
    UserDao.updateUsers(userIDs, values);
    for (Long userID : userIDs) {
      CachedUser info = (CachedUser) getCachedUser(userID);
      if (info != null) {
        info.setHasNote(false);
        info.setNotename("");
        info.setNoteText("");
      }
    }

    return true;
  }

  public final boolean clearAllBlocked() {
    ContentValues values = new ContentValues();
    values.put(columns[4], Integer.valueOf(0));
    // Applies to rows selected by columns[10] rather than to an id list, then resets the flag on
    // every cached user, not just those rows.
    DbHelper.update(columns[9], values, columns[10], null);
    for (CachedUser info : userCache.values()) {
      if (info != null) {
        info.setBlockedFlag(0);
      }
    }

    return true;
  }

  public final boolean clearAllStarred() {
    ContentValues values = new ContentValues();
    values.put(columns[5], Integer.valueOf(0));
    // Same pattern as clearAllBlocked, with columns[16] as the second string argument of
    // DbHelper.update.
    DbHelper.update(columns[9], values, columns[16], null);
    for (CachedUser info : userCache.values()) {
      if (info != null) {
        info.setStarredFlag(0);
      }
    }

    return true;
  }

  public final boolean clearAllNotes() {
    ContentValues values = new ContentValues();
    values.put(columns[3], Integer.valueOf(0));
    values.put(columns[12], "");
    values.put(columns[7], "");
    // Combines the clearNotes values with the whole-table update used by clearAllBlocked, selected
    // here by columns[15].
    DbHelper.update(columns[9], values, columns[15], null);
    for (CachedUser info : userCache.values()) {
      if (info != null) {
        info.setHasNote(false);
        info.setNotename("");
        info.setNoteText("");
      }
    }

    return true;
  }

  public final boolean updateGender(long userID, UserInfo.Gender gender) {
    // The database stores the enum ordinal as text, for example the third constant becomes "2",
    // while the cache keeps the enum itself.
    String genderStr = String.valueOf(gender.ordinal());
    ContentValues values = new ContentValues();
    values.put(columns[2], genderStr);
    // Like every single-field update below, this writes the database first and then patches the
    // cached object only if one exists. The result is true regardless of the DAO outcome.
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setGender(gender);
    }

    return true;
  }

  public final boolean updateRegion(long userID, String region) {
    ContentValues values = new ContentValues();
    values.put(columns[1], region);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setRegion(region);
    }

    return true;
  }

  public final boolean updateSignature(long userID, String signature) {
    ContentValues values = new ContentValues();
    values.put(columns[14], signature);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setSignature(signature);
    }

    return true;
  }

  public final boolean updateAddress(long userID, String address) {
    ContentValues values = new ContentValues();
    values.put(columns[0], address);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setAddress(address);
    }

    return true;
  }

  public final boolean updateBlocked(long userID, boolean blocked) {
    int i = 0;
    ContentValues values = new ContentValues();
    String column = columns[4];
    if (blocked) {
      i = 1;
    }

    // The same 0 or 1 value goes to both the database and the cached object.
    values.put(column, Integer.valueOf(i));
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setBlockedFlag(i);
    }

    return true;
  }

  public final boolean updateStarred(long userID, boolean starred) {
    int i = 0;
    ContentValues values = new ContentValues();
    String column = columns[5];
    if (starred) {
      i = 1;
    }

    values.put(column, Integer.valueOf(i));
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setStarredFlag(i);
    }

    return true;
  }

  public final boolean updateNickname(long userID, String nickname) {
    ContentValues values = new ContentValues();
    values.put(columns[6], nickname);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) info.setNickname(nickname);
    return true;
  }

  public final boolean updateNoteText(long userID, String noteText) {
    ContentValues values = new ContentValues();
    values.put(columns[7], noteText);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setNoteText(noteText);
    }

    return true;
  }

  public final boolean updateNotename(long userID, String notename) {
    ContentValues values = new ContentValues();
    values.put(columns[12], notename);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) {
      info.setNotename(notename);
    }

    return true;
  }

  public final boolean updateDescription(long userID, String description) {
    ContentValues values = new ContentValues();
    values.put(columns[13], description);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) getCachedUser(userID);
    if (info != null) info.setDescription(description);
    return true;
  }

  public final boolean updateStatus(long userID, int status) {
    ContentValues values = new ContentValues();
    // The status is stored as an integer, unlike the text columns above.
    values.put(columns[17], Integer.valueOf(status));
    UserDao.updateUser(values, userID);
    CachedUser user = (CachedUser) this.getCachedUser(userID);
    if (user != null) user.setStatus(status);
    return true;
  }

  public final boolean updateNoteFlag(long userID, boolean noteFlag) {
    ContentValues values = new ContentValues();
    // Changes only the flag column and leaves the note name and text untouched, unlike clearNotes.
    values.put(columns[3], Integer.valueOf(noteFlag ? 1 : 0));
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) this.getCachedUser(userID);
    if (info != null) {
      info.setHasNote(noteFlag);//是否有备注
    }
    return true;
  }
  
  public final boolean updateBirthday(long userID, String birthday) {
    ContentValues values = new ContentValues();
    values.put(columns[11], birthday);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) this.getCachedUser(userID);
    if (info != null) {
      info.setBirthday(birthday);
    }

    return true;
  }
  
  public final boolean updateAvatarKey(long userID, String avatarKey) {
    ContentValues values = new ContentValues();
    values.put(columns[8], avatarKey);
    UserDao.updateUser(values, userID);
    CachedUser info = (CachedUser) this.getCachedUser(userID);
    if (info != null) {
      info.setAvatarKey(avatarKey);
    }

    return true;
  }

  /**
   * 清楚所有的缓存
   */
  public final void clearCache() {
    // Objects handed out earlier stay with their callers but are no longer patched by later
    // updates. The next getUser reloads a fresh copy from the database.
    userCache.clear();
  }
}
