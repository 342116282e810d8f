/*
 * Draws one dot per page of an attached ViewPager and puts a filled dot over the current page,
 * using that pager's page-change callbacks. onPageScrolled stores the page and its scroll fraction
 * so the filled dot slides between positions. With snap on, the dot sits at the page given by
 * onPageSelected instead. When scrolling goes idle, both are reset from the pager's current item.
 * Dots are centred and spaced three radii apart along the chosen orientation.
 */
package com.dratenex.ygsj.controls.autoscrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 圆点页码指示器：每页一个空心圆点，当前页为实心圆点；snap 为 false 时实心点随滑动连续移动
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only by setViewPager. Until then the page count is 0 and nothing is drawn.
     */
    private ViewPager viewPager;
    private float radius;
    private int orientation = HORIZONTAL;
    private boolean snap = false;
    /**
     * currentPage plus pageOffset give the left-hand page and the fraction during a drag. snapPage
     * is the selected page shown when snap is on.
     */
    private int currentPage;
    private int snapPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        paintPage.setStyle(Paint.Style.FILL);
        paintPage.setColor(0x66FFFFFF);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFFDDDDDD);
        paintStroke.setStrokeWidth(density);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        // The previous pager is detached first so its callbacks stop moving this indicator. The
        // new view must not be null, since it is dereferenced right away.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = snapPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOrientation(int orientation) {
        // Any value other than VERTICAL is treated as HORIZONTAL.
        this.orientation = orientation == VERTICAL ? VERTICAL : HORIZONTAL;
        requestLayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Along the dot axis the size is count diameters plus count−1 one-radius gaps, plus
        // padding and 1px for rounding. For 4 dots, radius 6 and no padding: 48 + 18 + 1 = 67.
        int along = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        // Across the axis the size is one diameter plus padding and the same extra pixel.
        int across = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(resolveSize(along, widthMeasureSpec), resolveSize(across, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(across, widthMeasureSpec), resolveSize(along, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) return;
        // One drawing path serves both orientations by working in along/across coordinates, which
        // drawDot swaps back.
        int longSize = orientation == HORIZONTAL ? getWidth() : getHeight();
        int shortSize = orientation == HORIZONTAL ? getHeight() : getWidth();
        float step = radius * 3;
        // 圆点整体居中
        float start = (longSize - (count * step - radius)) / 2f + radius;
        float center = shortSize / 2f;
        for (int i = 0; i < count; i++) {
            drawDot(canvas, start + i * step, center, paintPage);
            // An outline is drawn over each page dot only while the stroke width is positive.
            if (paintStroke.getStrokeWidth() > 0) drawDot(canvas, start + i * step, center, paintStroke);
        }
        // Halfway from page 1 to page 2, currentPage 1 and pageOffset 0.5 place the filled dot 1.5
        // steps from the first dot.
        float current = snap ? snapPage : currentPage + pageOffset;
        drawDot(canvas, start + current * step, center, paintFill);
    }

    private void drawDot(Canvas canvas, float along, float across, Paint paint) {
        if (orientation == HORIZONTAL) {
            canvas.drawCircle(along, across, radius, paint);
        } else {
            canvas.drawCircle(across, along, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        snapPage = position;
        // Without snap, the redraw comes from onPageScrolled, so none is requested here.
        if (snap) invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When motion stops, both page values are re-read from the pager and the leftover
            // fraction is cleared.
            currentPage = snapPage = viewPager.getCurrentItem();
            pageOffset = 0;
            invalidate();
        }
    }
}
