/*
 * Declares the events a timeline screen handles: user, praise and comment taps, comment edits,
 * deletions, image and video taps and background long-presses; TimelineListFriend implements it
 * and hands itself to its adapter.
 */
package com.dratenex.ygsj;

import android.view.View;

import com.dratenex.ygsj.model.timeline.TimelineCommentModel;

public interface TimelineListener {

    void onClickUser(String userID, String nickname, String imuserID);

    void onClickPraise(View v, int position);

    void onClickComment(View v, int position);

    void onCommentEdit(View v, String circleID, String imUserID, String imUserName);

    void deleteTimeline(final String timelineID);

    void deleteMyComment(final String circleID, final TimelineCommentModel selectComment);

    void imageOnclick();

    void videoOnclick(String videoUrl, String thumbnuil);

    void onlongclickBG(View view);

}
