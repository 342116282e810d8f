// Stand-in for JMessage's ImageContent: keeps the picture's own file, which the other side receives.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.io.File;
import java.io.FileNotFoundException;

public class ImageContent extends MessageContent {
    private final String localPath;

    public ImageContent(File image) throws FileNotFoundException {
        if (image == null || !image.isFile()) throw new FileNotFoundException(String.valueOf(image));
        localPath = image.getAbsolutePath();
    }

    public String getLocalPath() { return localPath; }

    @Override
    public ContentType getContentType() { return ContentType.image; }
}
