/*
 * Shows an agreement dialog whose message embeds the service-agreement and privacy titles as
 * clickable links. Link taps, and taps on the two separate title views, go through innerClick to
 * the inner listener with 1 or 2 and leave the dialog open. Only the agree and disagree buttons
 * dismiss it and report the choice to the outer listener. The message is built by formatting a
 * string resource with both titles, then finding each title in the result to attach its span.
 */
package com.dratenex.ygsj.controls;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.ygsj.R;

/**
 * 用户服务协议与隐私政策对话框：文中两个链接（1 服务协议，2 隐私政策），同意 / 不同意两个按钮
 */
public class AlertDialogServiceAgreement extends Dialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(boolean isAgree);
    }

    public interface OnDialogInnerButtonClickListener {
        /** btnIndex：1 用户服务协议，2 隐私政策 */
        void onDialogInnerButtonClick(int btnIndex);
    }

    /**
     * Kept as a field because both the span handlers and the view listeners reach it through
     * innerClick; when it is null, link taps do nothing.
     */
    private final OnDialogInnerButtonClickListener innerListener;

    public AlertDialogServiceAgreement(Context context, final OnDialogButtonClickListener listener,
                                       OnDialogInnerButtonClickListener innerListener) {
        super(context);
        this.innerListener = innerListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_service_agreement);
        // 必须明确选择同意或不同意
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        String service = context.getString(R.string.controls_service_agreement);
        String privacy = context.getString(R.string.controls_privacy_protection);
        // The titles are formatted in and then searched for, so each span lands wherever the
        // localised text puts its title: a service title of length 4 found at index 6 gets a span
        // over 6 to 10.
        String text = context.getString(R.string.controls_agreement_message, service, privacy);
        SpannableString span = new SpannableString(text);
        // indexOf finds only the first occurrence, so if a title's text also appears earlier in
        // the message, the link attaches there.
        setLink(span, text.indexOf(service), service.length(), 1);
        setLink(span, text.indexOf(privacy), privacy.length(), 2);
        TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, and
        // the inline links would not respond.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.tvServiceAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerClick(1);
            }
        });
        findViewById(R.id.tvPrivacyProtection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerClick(2);
            }
        });
        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses before calling back, so agree and disagree both close the dialog even
                // when the listener is null.
                if (listener != null) listener.onDialogButtonClick(true);
            }
        });
        findViewById(R.id.btnDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onDialogButtonClick(false);
            }
        });
    }

    private void setLink(SpannableString span, int start, int length, final int index) {
        // indexOf returns -1 when the title is absent from the message; that case adds no span
        // instead of setting an invalid range.
        if (start < 0) return;
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                innerClick(index);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void innerClick(int index) {
        // Single path for link and title-view taps; index is 1 for the service agreement and 2 for
        // the privacy policy, and nothing is dismissed.
        if (innerListener != null) innerListener.onDialogInnerButtonClick(index);
    }

    @Override
    public void show() {
        super.show();
        // Same sizing as the other dialogs: a 720 px wide screen gives 720 * 85 / 100 = 612 px,
        // with height wrapping the content.
        int width = getContext().getResources().getDisplayMetrics().widthPixels * 85 / 100;
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
