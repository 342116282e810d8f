/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the launching intent, starting at
 * a requested page and showing an "n/total" counter. onCreate reads the extras, turns a missing
 * list into an empty one and an out-of-range index into 0, then attaches a ViewPager to an inner
 * adapter that builds one ZoomImageView per page. Each ZoomImageView keeps its own Matrix: pinch
 * and double tap scale it between the fit-to-view size and four times that, dragging moves it, and
 * every change is clamped so the image stays centred or covers the view. A single tap or the back
 * key finishes the activity through the static instance field.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratenex.ygsj.utils.ImageManager;

import java.util.ArrayList;

/**
 * 全屏看图：Image_Urls(ArrayList&lt;String&gt;) 左右滑动，从 Image_Index 开始，显示"n/总数"；
 * 双指缩放、双击放大/还原、单击关闭。
 */
public class PhotoView extends BaseActivity {

    /**
     * Set in onCreate and used by the adapter as the Context for new pages and by the tap and back
     * handlers to finish; it holds the most recently created PhotoView.
     */
    public static PhotoView instance;

    private ArrayList<String> imageUrls;
    private TextView tvPhotoIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_view);
        instance = this;

        // A missing list becomes empty, so the pager has no pages and showIndex writes an empty
        // counter instead of failing.
        imageUrls = getIntent().getStringArrayListExtra("Image_Urls");
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        int imageIndex = getIntent().getIntExtra("Image_Index", 0);
        // For example, index 5 with three URLs falls back to the first page; with an empty list
        // the index is also forced to 0.
        if (imageIndex < 0 || imageIndex >= imageUrls.size()) {
            imageIndex = 0;
        }

        tvPhotoIndex = findViewById(R.id.tvPhotoIndex);
        ViewPager vpPhoto = findViewById(R.id.vpPhoto);
        vpPhoto.setAdapter(new PhotoPagerAdapter());
        vpPhoto.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The counter is set directly as well, because onPageSelected is not relied on when the
        // requested page is already the current one, as with index 0.
        vpPhoto.setCurrentItem(imageIndex);
        showIndex(imageIndex);
    }

    private void showIndex(int position) {
        // Position is 0-based and shown 1-based, so position 2 of 5 URLs reads "3/5".
        tvPhotoIndex.setText(imageUrls.size() > 0 ? (position + 1) + "/" + imageUrls.size() : "");
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for every page instantiated and is removed again in destroyItem,
            // so views are not reused between pages.
            ZoomImageView imageView = new ZoomImageView(instance);
            // ZoomImageView calls performClick only for a confirmed single tap, so a double tap
            // zooms instead of closing the gallery.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.finish();
                }
            });
            // MATCH_PARENT makes the view as large as the page, and that size is what fitCenter
            // fits the image into.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageManager.displayImage(imageView, imageUrls.get(position), R.mipmap.no_img);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the view itself, which is why
            // isViewFromObject can compare by identity.
            container.removeView((View) object);
        }
    }

    /**
     * 用Matrix缩放、拖动的ImageView：缩放范围为适应屏幕的1到4倍，图片小于屏幕时居中
     */
    static class ZoomImageView extends ImageView {
        /**
         * Upper limit relative to baseScale, not to the raw matrix scale; the lower limit is 1,
         * the fitted size.
         */
        private static final float MAX_SCALE = 4f;
        private final Matrix matrix = new Matrix();
        /**
         * Reused buffer for Matrix.getValues, so reading the scale allocates nothing per touch
         * event.
         */
        private final float[] values = new float[9];
        /**
         * The matrix X scale that fitCenter computed; getScale divides by it so that 1 means
         * fitted to the view.
         */
        private float baseScale = 1f;
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;

        ZoomImageView(Context context) {
            super(context);
            // MATRIX scale type is required for setImageMatrix to control how the drawable is
            // drawn.
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scaling about the focus point keeps the spot between the fingers still while
                    // pinching.
                    zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown makes the detector keep tracking the gesture, so
                    // scroll and tap callbacks follow.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    performClick();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The 1.01 margin absorbs float rounding after pinching back to the fitted
                    // size; if zoomed, a double tap refits, otherwise it doubles around the tap
                    // point, clamped by zoom.
                    if (getScale() > 1.01f) {
                        fitCenter();
                    } else {
                        zoom(2f, e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // The distances are previous position minus current, so they are negated to
                    // make the image follow the finger; applyMatrix then limits the move.
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
            });
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // 父类构造方法中也会调用，此时字段尚未初始化
            if (matrix != null) {
                // Refit for each new drawable so the new image's intrinsic size is used and any
                // previous zoom is dropped.
                fitCenter();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Refit once the view has a real size; earlier calls returned early while the width or
            // height was 0.
            fitCenter();
        }

        private float getScale() {
            matrix.getValues(values);
            // Scaling is always uniform, so the X scale is enough: base 0.5 and current 1.0 give a
            // zoom of 2.
            return values[Matrix.MSCALE_X] / baseScale;
        }

        private void fitCenter() {
            Drawable d = getDrawable();
            // Without a drawable with a positive size or a laid-out view, the matrix and baseScale
            // are left unchanged.
            if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // CENTER keeps the aspect ratio and centres: a 1000x500 image in a 500x800 view gets
            // scale 0.5, becomes 500x250 and sits 275 pixels from the top.
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.getValues(values);
            baseScale = values[Matrix.MSCALE_X];
            setImageMatrix(matrix);
        }

        private void zoom(float factor, float focusX, float focusY) {
            float scale = getScale();
            // Clamps the resulting zoom to the 1–4 range: at 3 a factor of 2 becomes 4/3 to land
            // on 4, and at 1.2 a factor of 0.5 becomes 1/1.2 to land on 1.
            if (scale * factor > MAX_SCALE) {
                factor = MAX_SCALE / scale;
            } else if (scale * factor < 1f) {
                factor = 1f / scale;
            }
            matrix.postScale(factor, factor, focusX, focusY);
            // Scaling about a focus point can move the image off-centre or expose an empty edge,
            // so the position is corrected straight away.
            applyMatrix();
        }

        /**
         * 限制拖动范围：图片比视图小的方向居中，比视图大的方向不露出空白
         */
        private void applyMatrix() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            // Maps the drawable bounds through the matrix to get where the image currently lies in
            // view coordinates.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                // When narrower than the view, the image is centred: a 300-wide image at left 50
                // in a 500-wide view gets dx = 100 - 50 = 50.
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // Both axis corrections are applied in one translation after they are computed, then
            // pushed to the view.
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event; the gesture detector is skipped during a pinch,
            // so the pinch does not also scroll or count as a tap.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            // 放大后由图片自己处理拖动，不让ViewPager翻页
            if (getParent() != null) {
                // Decided again on every event: at fitted size with one finger the ViewPager may
                // take the swipe and change page, while zoom or a second finger keeps the events
                // here.
                getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
            }
            // Always consuming the event keeps the rest of the gesture coming to this view.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes through the static instance, the same way a single tap on an image
            // does.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
