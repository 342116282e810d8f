// Stand-in for JMessage's UserInfo (an IM account of the in-memory service; no avatars).
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    private final String userName, appKey;
    private String nickname = "";
    String password;

    UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() { return userName; }

    public String getAppKey() { return appKey; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname == null ? "" : nickname; }

    /** The nickname, or the user name when there is none. */
    public String getDisplayName() { return nickname.isEmpty() ? userName : nickname; }

    public File getAvatarFile() { return null; }
}
