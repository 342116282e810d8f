/*
 * A clickable text span that adds a long-press callback for whatever dispatches touches to call.
 */
package com.dratenex.ygsj.controls.timeline;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class ClickableSpanLong extends ClickableSpan {
    public abstract void onLongClick(View widget);
}
