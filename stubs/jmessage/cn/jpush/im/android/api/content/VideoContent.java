// Stand-in for JMessage's VideoContent: keeps the video file itself, which the other side receives.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.io.File;
import java.io.FileNotFoundException;

public class VideoContent extends MessageContent {
    private final String videoLocalPath;

    public VideoContent(File video) throws FileNotFoundException {
        if (video == null || !video.isFile()) throw new FileNotFoundException(String.valueOf(video));
        videoLocalPath = video.getAbsolutePath();
    }

    public String getVideoLocalPath() { return videoLocalPath; }

    @Override
    public ContentType getContentType() { return ContentType.video; }
}
