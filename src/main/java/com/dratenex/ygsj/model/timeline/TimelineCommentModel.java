/*
 * Holds one timeline comment: the author's ID, nickname and text, plus two TimelineUserModel
 * references for the commenting user and the user being replied to. AltUserID and AltNickname have
 * getters only, so nothing in this class assigns them.
 */
package com.dratenex.ygsj.model.timeline;

/**
 * 评论。CommentUser / ReplyUser are filled by CommentsView; AltUserID / AltNickname are never set,
 * so their getters return null.
 */
public class TimelineCommentModel {
    private String UserID;
    private String UserNickname;
    private String Comment;
    private String AltUserID;
    private String AltNickname;
    private TimelineUserModel CommentUser;
    /**
     * Stays null until setReplyUser is called, so readers must handle a comment that has no reply
     * target.
     */
    private TimelineUserModel ReplyUser;

    public String getUserID() { return UserID; }
    public void setUserID(String userID) { UserID = userID; }

    public String getUserNickname() { return UserNickname; }
    public void setUserNickname(String userNickname) { UserNickname = userNickname; }

    public String getComment() { return Comment; }
    public void setComment(String comment) { Comment = comment; }

    public String getAltUserID() { return AltUserID; }

    public String getAltNickname() { return AltNickname; }

    public TimelineUserModel getCommentUser() { return CommentUser; }
    public void setCommentUser(TimelineUserModel commentUser) { CommentUser = commentUser; }

    public TimelineUserModel getReplyUser() { return ReplyUser; }
    public void setReplyUser(TimelineUserModel replyUser) { ReplyUser = replyUser; }
}
