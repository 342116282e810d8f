/*
 * Plays the video file named by the VideoPath extra full screen. Playback starts in onCreate and
 * is stopped when the activity is destroyed.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.dratenex.ygsj.i.NoDoubleClickListener;

/**
 * @desc 聊天页面_播放视频：播放聊天中收发的视频文件(VideoPath)
 */
public class IMPlayVideo extends BaseActivity {
    public static IMPlayVideo instance;

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_play_video);
        instance = this;

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(getIntent().getStringExtra("VideoPath"));
        videoView.start();

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IMPlayVideo.instance.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the activity goes, whether it was closed
        // by the back button or by the system.
        videoView.stopPlayback();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
