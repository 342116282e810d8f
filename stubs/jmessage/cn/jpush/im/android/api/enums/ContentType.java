// Stand-in for JMessage's ContentType (the stand-in itself only makes text and location content).
package cn.jpush.im.android.api.enums;

public enum ContentType { text, image, voice, location, video, file, custom, eventNotification, prompt, unknown }
