/*
 * Adds itself at build time to the given FrameLayout, pinned top-right by gravity and margins, and
 * afterwards moves only through translation, so its layout position stays fixed. onTouchEvent
 * tells a tap from a drag by the system touch slop. A drag follows the finger within the vertical
 * bounds from clampY, and release or cancel animates to the nearer side in snapToSide. Builder
 * collects the size, the icon or custom content, the animation length and the click listener.
 */
package com.allania.lvs.connect.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A button that floats over the activity's root FrameLayout. It can be dragged; when let go it
 * slides to the nearer side of the screen. A tap runs the click listener.
 */
public class FloatBall extends FrameLayout {

    /**
     * May be null; then the ball is added nowhere, and dragging has no bounds and no snap.
     */
    private final FrameLayout parent;
    private final int animDuration;
    private final int touchSlop;
    /**
     * Raw screen coordinates at the press, so the deltas are not shifted by the ball's own
     * movement under the finger.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Translation at the press; a drag adds the finger delta to it, so successive drags
     * accumulate.
     */
    private float startX;
    private float startY;
    private boolean dragging;

    private FloatBall(Builder builder) {
        super(builder.activity);
        this.parent = builder.parent;
        this.animDuration = builder.animDuration;
        // Distance in pixels the finger must move before a press becomes a drag.
        this.touchSlop = ViewConfiguration.get(builder.activity).getScaledTouchSlop();
        View content = builder.contentView != null ? builder.contentView : new ImageView(builder.activity);
        // The icon is applied only to ImageView content; a custom view of another type keeps its
        // own look.
        if (content instanceof ImageView && builder.iconRes != 0) {
            ((ImageView) content).setImageResource(builder.iconRes);
            ((ImageView) content).setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The listener runs only through performClick on a release that never became a drag,
        // because down, move, up and cancel all return true here.
        setOnClickListener(builder.onClickListener);
        LayoutParams params = new LayoutParams(builder.width, builder.height);
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = builder.marginTop;
        params.rightMargin = builder.marginRight;
        if (parent != null) {
            parent.addView(this, params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragging = false;
                // Stops a running snap animation, so the new drag starts from where the ball is
                // now.
                animate().cancel();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop on either axis, the drag stays on until the next press; e.g.
                // with slop 16, dx 10 and dy 20 start it.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationX(startX + dx);
                    // X is not clamped here; only the snap on release brings the ball back to a
                    // side.
                    setTranslationY(clampY(startY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snapToSide();
                } else {
                    performClick();
                }
                return true;
            // A cancelled gesture still snaps but never clicks.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    snapToSide();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float clampY(float translationY) {
        if (parent == null) {
            return translationY;
        }
        // -top moves the ball to the parent's top edge, and parent height minus bottom moves it to
        // the bottom edge; e.g. top 100, bottom 200, parent 1000 gives a range of -100 to 800.
        float top = -getTop();
        float bottom = parent.getHeight() - getBottom();
        return Math.max(top, Math.min(bottom, translationY));
    }

    // The ball sits at the right edge (gravity END), so translation 0 is the right side and
    // -left is the left side.
    private void snapToSide() {
        if (parent == null) {
            return;
        }
        // The center uses the translated position. E.g. parent 1000, left 900, width 100,
        // translation -600: center 350 < 500, so the target is -900, flush left.
        float center = getLeft() + getTranslationX() + getWidth() / 2f;
        float target = center < parent.getWidth() / 2f ? -getLeft() : 0;
        animate().translationX(target).setDuration(animDuration).start();
    }

    public static class Builder {
        private final Activity activity;
        private final FrameLayout parent;
        private int marginTop;
        private int marginRight;
        private int width = LayoutParams.WRAP_CONTENT;
        private int height = LayoutParams.WRAP_CONTENT;
        private int iconRes;
        /**
         * Default snap animation length in milliseconds.
         */
        private int animDuration = 300;
        private View.OnClickListener onClickListener;
        private View contentView;

        public Builder(Activity activity, FrameLayout parent) {
            this.activity = activity;
            this.parent = parent;
        }

        public Builder setMarginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public Builder setMarginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setAnimDuration(int animDuration) {
            this.animDuration = animDuration;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public FloatBall build() {
            return new FloatBall(this);
        }
    }
}
