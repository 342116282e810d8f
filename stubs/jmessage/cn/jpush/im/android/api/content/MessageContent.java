// Stand-in for JMessage's MessageContent (message body with string extras).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    /**
     * Only string extras are kept here, whereas the SDK's MessageContent also holds number and
     * boolean extras.
     */
    private final Map<String, String> stringExtras = new HashMap<>();

    public abstract ContentType getContentType();

    public String getStringExtra(String key) { return stringExtras.get(key); }

    public void setStringExtra(String key, String value) { stringExtras.put(key, value); }

    public Map<String, String> getStringExtras() { return new HashMap<>(stringExtras); }
}
