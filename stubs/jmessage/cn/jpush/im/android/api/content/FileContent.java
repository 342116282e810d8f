// Stand-in for JMessage's FileContent: keeps the file itself, which the other side receives.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.io.File;
import java.io.FileNotFoundException;

public class FileContent extends MessageContent {
    private final String localPath, fileName;

    public FileContent(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
        localPath = file.getAbsolutePath();
        fileName = file.getName();
    }

    public String getFileName() { return fileName; }

    public String getLocalPath() { return localPath; }

    @Override
    public ContentType getContentType() { return ContentType.file; }
}
