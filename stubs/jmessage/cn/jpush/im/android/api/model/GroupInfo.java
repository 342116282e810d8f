// Stand-in for JMessage's GroupInfo.
package cn.jpush.im.android.api.model;

public class GroupInfo {
    private final long groupID;
    private String groupName = "";

    GroupInfo(long groupID) { this.groupID = groupID; }

    public long getGroupID() { return groupID; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName == null ? "" : groupName; }
}
