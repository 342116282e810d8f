/*
 * Builds a titled message dialog in its constructor and reports which button closed it. The
 * positive button is always shown; the negative one is hidden unless non-empty text is given, so
 * null or "" yields a single-button alert. Each button dismisses first and then calls the listener
 * with true or false; closing with back or an outside touch, when cancelable allows it, calls no
 * listener. show() resizes the window after showing it.
 */
package com.dratenex.ygsj.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.ygsj.R;

/**
 * 通用提示对话框：标题、内容、一个或两个按钮（negativeText 为空时只显示确认按钮）
 */
public class AlertDialogCustom extends Dialog {

    public interface OnDialogButtonClickListener {
        /** positive 为 true 表示点击了第一个（确认）按钮 */
        void onDialogButtonClick(boolean positive);
    }

    public AlertDialogCustom(Context context, String title, String message, String positiveText, String negativeText,
                             boolean cancelable, final OnDialogButtonClickListener listener) {
        super(context);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_custom);
        // One flag controls both back-button cancel and outside-touch cancel, so the two are
        // always enabled or disabled together.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        Button btnPositive = (Button) findViewById(R.id.btnPositive);
        Button btnNegative = (Button) findViewById(R.id.btnNegative);
        btnPositive.setText(positiveText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissal happens before the callback, so a listener that opens another dialog
                // does so after this one is gone; a null listener just closes the dialog.
                if (listener != null) listener.onDialogButtonClick(true);
            }
        });
        // Null or empty negative text hides the second button entirely, so only the positive path
        // can report a result.
        if (negativeText == null || negativeText.length() == 0) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) listener.onDialogButtonClick(false);
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // 宽度为屏幕的 85%
        int width = getContext().getResources().getDisplayMetrics().widthPixels * 85 / 100;
        // For a 1080 px wide screen: 1080 * 85 / 100 = 918 px; multiplying before dividing keeps
        // integer math from turning 85/100 into 0.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
