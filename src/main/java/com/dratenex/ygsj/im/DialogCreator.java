/*
 * Builds the two IM dialogs from inflated layouts. Each public factory fills its texts, gives the
 * caller's listener to the single button, and hands the view to createDialog, which removes the
 * title bar and sets the content. A click only runs that listener, so the caller must keep the
 * returned Dialog and dismiss it itself.
 */
package com.dratenex.ygsj.im;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.ygsj.R;

/**
 * IM用到的对话框。点击按钮只回调listener，由调用方关闭对话框
 */
public class DialogCreator {

    /**
     * 长按会话时的删除会话对话框
     */
    public static Dialog createDelConversationDialog(Context context, String title, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_creator_delete, null);
        ((TextView) view.findViewById(R.id.dialog_creator_title)).setText(title);
        view.findViewById(R.id.dialog_creator_delete).setOnClickListener(listener);
        Dialog dialog = createDialog(context, view);
        // Tapping outside closes this dialog, while the base dialog below allows neither that nor
        // Back.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 标题、内容加一个确定按钮的对话框(如被迫下线提示)，不能取消
     */
    public static Dialog createBaseCustomDialog(Context context, String title, String message, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_creator_base, null);
        ((TextView) view.findViewById(R.id.dialog_creator_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_creator_message)).setText(message);
        view.findViewById(R.id.dialog_creator_ok).setOnClickListener(listener);
        Dialog dialog = createDialog(context, view);
        dialog.setCancelable(false);
        return dialog;
    }

    private static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
