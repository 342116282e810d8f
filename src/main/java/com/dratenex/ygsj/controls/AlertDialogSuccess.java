/*
 * Shows a success dialog with a title, a message, an optional image and an optional link button,
 * reporting 0 for the sure button and 1 for the link. A null or empty imageUrl hides the image
 * view; otherwise ImageManager.displayImage gets the view, the URL and no_img. A null or empty
 * linkText hides the link button. Both buttons dismiss before invoking the listener; a cancel via
 * back or outside touch reports nothing.
 */
package com.dratenex.ygsj.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.R;
import com.dratenex.ygsj.utils.ImageManager;

/**
 * 成功提示对话框：可带奖品图片和链接按钮（imageUrl、linkText 为空时隐藏）
 */
public class AlertDialogSuccess extends Dialog {

    public interface OnDialogButtonClickListener {
        /** index：0 确定按钮，1 链接按钮 */
        void onDialogButtonClick(int index);
    }

    public AlertDialogSuccess(Context context, String title, String message, String imageUrl, String linkText,
                              boolean cancelable, final OnDialogButtonClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_success);
        // The cancelable flag governs back-button and outside-touch closing together; when true,
        // such a close never reaches the listener.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        ImageView imgPrize = (ImageView) findViewById(R.id.imgPrize);
        if (imageUrl == null || imageUrl.length() == 0) {
            imgPrize.setVisibility(View.GONE);
        } else {
            ImageManager.displayImage(imgPrize, imageUrl, R.mipmap.no_img);
        }
        Button btnLink = (Button) findViewById(R.id.btnLink);
        if (linkText == null || linkText.length() == 0) {
            btnLink.setVisibility(View.GONE);
        } else {
            btnLink.setText(linkText);
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The link button only gets a listener when linkText is non-empty, so index 1
                    // can only be reported when the button is visible.
                    if (listener != null) listener.onDialogButtonClick(1);
                }
            });
        }
        findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onDialogButtonClick(0);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // A 1080 px wide screen gives 1080 * 85 / 100 = 918 px; the height still wraps the
        // content.
        int width = getContext().getResources().getDisplayMetrics().widthPixels * 85 / 100;
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
