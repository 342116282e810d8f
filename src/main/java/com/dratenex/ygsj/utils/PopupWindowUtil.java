/*
 * Computes screen coordinates for a popup relative to its anchor view, placing it below the anchor
 * or, when space is short, above it.
 */
package com.dratenex.ygsj.utils;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * 弹出窗口位置计算
 */
public class PopupWindowUtil {

    /**
     * 计算弹出窗口的屏幕坐标{x, y}：锚点下方空间不够时显示在锚点上方，靠右对齐不超出屏幕
     *
     * @param anchorView  锚点视图
     * @param contentView 弹出窗口的内容视图
     * @param xOffset     水平偏移
     * @param yOffset     垂直偏移
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView, int xOffset, int yOffset) {
        int[] windowPos = new int[2];
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int anchorHeight = anchorView.getHeight();
        DisplayMetrics dm = anchorView.getContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // Example: a screen 1920 high with the anchor at y 1700 and 100 high leaves 120 below, so
        // a 300-high popup goes above at y 1400 plus yOffset.
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        // x is clamped so the popup's right edge stays on screen: anchor x 900, screen 1080 and
        // popup 300 give 780; xOffset is added after the clamp.
        windowPos[0] = Math.max(0, Math.min(anchorLoc[0], screenWidth - windowWidth)) + xOffset;
        if (isNeedShowUp) {
            windowPos[1] = anchorLoc[1] - windowHeight + yOffset;
        } else {
            windowPos[1] = anchorLoc[1] + anchorHeight + yOffset;
        }
        return windowPos;
    }
}
