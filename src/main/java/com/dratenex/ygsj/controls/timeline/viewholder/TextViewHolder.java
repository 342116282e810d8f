/*
 * Adds no views of its own, so all bindings come from ComViewHolder.
 */
package com.dratenex.ygsj.controls.timeline.viewholder;

import android.view.View;

/**
 * 文字动态
 */

public class TextViewHolder extends ComViewHolder {
    public TextViewHolder(View view) {
        super(view);
    }
}
