/*
 * Draws a horizontal track with evenly spaced stops, one per label, plus a larger thumb at the
 * current progress stop, and turns touches into the index of the nearest stop. initData sets the
 * labels and pulls progress back into range; setProgress clamps as well, and both redraw. Drawing
 * and touch both use stopX and thumbRadius, so a tap maps to the stop drawn under it.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allania.lvs.connect.R;

import java.util.ArrayList;

/**
 * A seek bar with a fixed number of stops, one for each label given to initData. The thumb snaps
 * to the stop nearest to the touch and the listener gets the stop index.
 */
public class CustomSeekbar extends View {

    /**
     * Gets the stop index on a press, on each move to a different stop, and on every release.
     */
    public interface ResponseOnTouch {
        void onTouchResponse(int position);
    }

    private final ArrayList<String> labels = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    private ResponseOnTouch responseOnTouch;

    public CustomSeekbar(Context context) {
        this(context, null);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are in dp scaled by display density, so 2 gives a 2 dp line and 12 a 12 dp text.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(getResources().getColor(R.color.basic_level_text_color));
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(getResources().getColor(R.color.basic_level_color));
        textPaint.setColor(getResources().getColor(R.color.basic_level_text_color));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void initData(ArrayList<String> data) {
        labels.clear();
        if (data != null) {
            labels.addAll(data);
        }
        // Keeps progress a valid index when the new list is shorter; with an empty list it falls
        // to 0.
        if (progress >= labels.size()) {
            progress = Math.max(0, labels.size() - 1);
        }
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        // The upper clamp applies only once labels exist, so a progress set before initData is
        // kept and pulled into range later by initData.
        if (labels.size() > 0 && progress >= labels.size()) {
            progress = labels.size() - 1;
        }
        this.progress = progress;
        invalidate();
    }

    private float thumbRadius() {
        // A quarter of the view height, capped at 10 dp; e.g. height 48 px at density 2 gives
        // min(12, 20) = 12 px.
        return Math.min(getHeight() / 4f, 10 * getResources().getDisplayMetrics().density);
    }

    /**
     * Stops are spread evenly between insets of one radius, so the thumb stays inside the padding.
     * E.g. width 200, no padding, radius 10, 5 labels: stops at 10, 55, 100, 145, 190.
     */
    private float stopX(int index) {
        float radius = thumbRadius();
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // With one label there is no span to divide, and a division by size - 1 = 0 is avoided.
        if (labels.size() <= 1) {
            return left;
        }
        return left + (right - left) * index / (labels.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels.isEmpty()) {
            return;
        }
        float radius = thumbRadius();
        // The track sits two radii below the top padding, leaving room for the thumb; labels are
        // drawn under it.
        float centerY = getPaddingTop() + radius * 2;
        canvas.drawLine(stopX(0), centerY, stopX(labels.size() - 1), centerY, linePaint);
        for (int i = 0; i < labels.size(); i++) {
            float x = stopX(i);
            // Stop markers use the line paint at half the thumb radius; the thumb is drawn last,
            // so it covers its marker.
            canvas.drawCircle(x, centerY, radius / 2, linePaint);
            String label = labels.get(i);
            if (label != null && label.length() > 0) {
                canvas.drawText(label, x, centerY + radius * 2 + textPaint.getTextSize(), textPaint);
            }
        }
        canvas.drawCircle(stopX(progress), centerY, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labels.isEmpty() || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Linear scan for the closest stop by x alone; on a tie the lower index wins
                // because of the strict comparison.
                int nearest = 0;
                float best = Float.MAX_VALUE;
                for (int i = 0; i < labels.size(); i++) {
                    float distance = Math.abs(event.getX() - stopX(i));
                    if (distance < best) {
                        best = distance;
                        nearest = i;
                    }
                }
                // Moves within the same stop do not repeat the callback, but a release always
                // reports, even when unchanged.
                if (nearest != progress || event.getAction() == MotionEvent.ACTION_UP) {
                    setProgress(nearest);
                    if (responseOnTouch != null) {
                        responseOnTouch.onTouchResponse(nearest);
                    }
                }
                // Stops parents such as scroll views from taking over a gesture that started here.
                if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
