// Stand-in for JMessage's BasicCallback (result of an IM call; the stand-in runs it on the main looper).
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
