/*
 * Holds one timeline post as plain fields with getters and setters. It keeps the author's app
 * identity (UserID, Nickname, HeadImage) and IM identity (IMUserID, IMUserName), the text and
 * time, the image names, a praise flag, and the praise and comment lists. Every field starts as
 * null or 0 until its setter runs, and Videos has no setter.
 */
package com.dratenex.ygsj.model.timeline;

import java.util.List;

/**
 * 朋友圈动态。Type 1 文字，2 图片，3 视频；Thumbnail 与 TitleImages 为逗号分隔的图片名。
 * Videos is never set by the loaders, so getVideos returns null.
 */
public class TimelineModel {
    private String CircleID;
    private String UserID;
    private String Nickname;
    private String HeadImage;
    private String ShareContent;
    /**
     * Kept as the raw string, with no date parsing here.
     */
    private String CreatTime;
    private String TitleImages;
    private String Thumbnail;
    private String Videos;
    private String IMUserID;
    private String IMUserName;
    private int Type;
    /**
     * Stored as an int rather than a boolean, and this class does not limit its values.
     */
    private int IsPraise;
    /**
     * Both list getters return the stored list itself, not a copy, so changing a list obtained
     * through a getter changes this model.
     */
    private List<TimelinePraiseModel> PraiseList;
    private List<TimelineCommentModel> CommentList;

    public String getCircleID() { return CircleID; }
    public void setCircleID(String circleID) { CircleID = circleID; }

    public String getUserID() { return UserID; }
    public void setUserID(String userID) { UserID = userID; }

    public String getNickname() { return Nickname; }
    public void setNickname(String nickname) { Nickname = nickname; }

    public String getHeadImage() { return HeadImage; }
    public void setHeadImage(String headImage) { HeadImage = headImage; }

    public String getShareContent() { return ShareContent; }
    public void setShareContent(String shareContent) { ShareContent = shareContent; }

    public String getCreatTime() { return CreatTime; }
    public void setCreatTime(String creatTime) { CreatTime = creatTime; }

    public String getTitleImages() { return TitleImages; }
    public void setTitleImages(String titleImages) { TitleImages = titleImages; }

    public String getThumbnail() { return Thumbnail; }
    public void setThumbnail(String thumbnail) { Thumbnail = thumbnail; }

    public String getVideos() { return Videos; }

    public String getIMUserID() { return IMUserID; }
    public void setIMUserID(String IMUserID) { this.IMUserID = IMUserID; }

    public String getIMUserName() { return IMUserName; }
    public void setIMUserName(String IMUserName) { this.IMUserName = IMUserName; }

    public int getType() { return Type; }
    public void setType(int type) { Type = type; }

    public int getIsPraise() { return IsPraise; }
    public void setIsPraise(int isPraise) { IsPraise = isPraise; }

    public List<TimelinePraiseModel> getPraiseList() { return PraiseList; }
    /**
     * Stores the passed list by reference, and a null argument makes getPraiseList return null.
     */
    public void setPraiseList(List<TimelinePraiseModel> praiseList) { PraiseList = praiseList; }

    public List<TimelineCommentModel> getCommentList() { return CommentList; }
    public void setCommentList(List<TimelineCommentModel> commentList) { CommentList = commentList; }
}
