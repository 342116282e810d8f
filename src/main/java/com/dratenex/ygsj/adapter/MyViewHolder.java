/*
 * Looks up a child view by id once per row view, then caches it in a SparseArray kept as that
 * view's tag, so later lookups skip findViewById.
 */
package com.dratenex.ygsj.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder：子控件按 id 缓存在 convertView 的 tag(SparseArray)里。
 */
public class MyViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The tag must be unset or a SparseArray from an earlier call here; any other tag object
        // makes this cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
