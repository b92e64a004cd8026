/*
 * Darkens everything outside a square scan window, draws an L-shaped bracket at each of its
 * corners, and slides a scan-line bitmap down through it. onMeasure sizes the view and builds
 * scanRect, the window shared with onDraw, and onDraw draws nothing until that has happened. Each
 * frame moves scanOffset 6 pixels and asks for the window to be redrawn 10 ms later, which keeps
 * the line moving.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.allania.lvs.connect.R;

public class AutoScannerView extends View {
    public static final String TAG = AutoScannerView.class.getSimpleName();
    public final int maskColor = Color.parseColor("#60000000");
    public final int cornerColor = Color.parseColor("#ff4081");
    public final int lineColor = Color.parseColor("#ff4081");
    public final int textColor = Color.parseColor("#CCCCCC");
    public final int cornerLength = dp(20);
    public final int cornerStrokeWidth = dp(4);
    public final int cornerMargin = dp(30);
    public Rect scanRect;
    public int viewWidth;
    public int viewHeight;
    /**
     * Distance in pixels from scanRect.top to the top of the scan line; onDraw advances it and
     * wraps it back to 0.
     */
    public int scanOffset = 0;
    public int defaultWidth = dp(100);
    public int defaultHeight = dp(100);
    public Paint maskPaint;

    public Paint cornerPaint;
    public Paint linePaint;
    public Paint textPaint;

    public int linePadding = dp(10);

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStrokeWidth(cornerStrokeWidth);
        cornerPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(dp(14));
    }

    /**
     * Converts dp to pixels using the display density and adds 0.5 before truncating, so the
     * result rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public final int dp(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // scanRect is first built in onMeasure, so a draw before measuring leaves the view blank.
        if (this.scanRect == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The four bands cover the areas above, left of, right of and below the window; the +1
        // offsets also leave the window's right column and bottom row unmasked.
        canvas.drawRect(0, 0, width, scanRect.top, maskPaint);
        canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom + 1, maskPaint);
        canvas.drawRect(scanRect.right + 1, scanRect.top, width, scanRect.bottom + 1, maskPaint);
        canvas.drawRect(0, scanRect.bottom + 1, width, height, maskPaint);
        Path topLeftCorner = new Path();
        // Each bracket path is inset by half the stroke width because the stroke is centred on the
        // path, which keeps its outer edge on the window edge; each arm runs cornerLength from the
        // corner.
        topLeftCorner.moveTo(scanRect.left + cornerLength, scanRect.top + cornerStrokeWidth / 2);
        topLeftCorner.lineTo(scanRect.left + cornerStrokeWidth / 2, scanRect.top + cornerStrokeWidth / 2);
        topLeftCorner.lineTo(scanRect.left + cornerStrokeWidth / 2, scanRect.top + cornerLength);
        canvas.drawPath(topLeftCorner, cornerPaint);
        Path topRightCorner = new Path();
        topRightCorner.moveTo(scanRect.right - cornerLength, scanRect.top + cornerStrokeWidth / 2);
        topRightCorner.lineTo(scanRect.right - cornerStrokeWidth / 2, scanRect.top + cornerStrokeWidth / 2);
        topRightCorner.lineTo(scanRect.right - cornerStrokeWidth / 2, scanRect.top + cornerLength);
        canvas.drawPath(topRightCorner, cornerPaint);
        Path bottomLeftCorner = new Path();
        bottomLeftCorner.moveTo(scanRect.left + cornerStrokeWidth / 2, scanRect.bottom - cornerLength);
        bottomLeftCorner.lineTo(scanRect.left + cornerStrokeWidth / 2, scanRect.bottom - cornerStrokeWidth / 2);
        bottomLeftCorner.lineTo(scanRect.left + cornerLength, scanRect.bottom - cornerStrokeWidth / 2);
        canvas.drawPath(bottomLeftCorner, cornerPaint);
        Path bottomRightCorner = new Path();
        bottomRightCorner.moveTo(scanRect.right - cornerLength, scanRect.bottom - cornerStrokeWidth / 2);
        bottomRightCorner.lineTo(scanRect.right - cornerStrokeWidth / 2, scanRect.bottom - cornerStrokeWidth / 2);
        bottomRightCorner.lineTo(scanRect.right - cornerStrokeWidth / 2, scanRect.bottom - cornerLength);
        canvas.drawPath(bottomRightCorner, cornerPaint);
        // Once the offset passes the window height minus 10 dp, it wraps to 0 and this frame draws
        // no line. Example with a 400 px window at density 2 (threshold 380): 378 is not past it,
        // so it becomes 384 and is drawn; on the next frame 384 wraps to 0.
        if (scanOffset > scanRect.bottom - scanRect.top - dp(10)) {
            scanOffset = 0;
        } else {
            scanOffset += 6;
            Rect lineRect = new Rect();
            lineRect.left = scanRect.left;
            lineRect.top = scanRect.top + scanOffset;
            lineRect.right = scanRect.right;
            lineRect.bottom = scanRect.top + dp(5) + scanOffset;
            // The line spans the window's width and is 5 dp tall. A null source rect scales the
            // whole bitmap into lineRect, and the drawable is fetched again on every frame.
            canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.scan_line)).getBitmap(), null, lineRect, linePaint);
        }
        // Only the window area is invalidated, but onDraw still repaints the mask and the
        // brackets; this self-scheduling drives the animation.
        postInvalidateDelayed(10, scanRect.left, scanRect.top, scanRect.right, scanRect.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the given size. Otherwise the 100 dp default is used, capped by the size
        // under AT_MOST, and the height follows the same rule.
        if (widthMode == MeasureSpec.EXACTLY) {
            this.viewWidth = widthSize;
        } else {
            this.viewWidth = defaultWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                this.viewWidth = Math.min(viewWidth, widthSize);
            }
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            this.viewHeight = heightSize;
        } else {
            this.viewHeight = defaultHeight;
            if (heightMode == MeasureSpec.AT_MOST) {
                this.viewHeight = Math.min(viewHeight, heightSize);
            }
        }
        // Padding comes off the measured size itself, and scanRect below is computed from this
        // reduced size.
        this.viewHeight = this.viewHeight - getPaddingBottom() - getPaddingTop();
        this.viewWidth = this.viewWidth - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(viewWidth, viewHeight);
        // Square scan area: its side is used for both the width and the height
        int left = viewWidth / 6;
        int size = (viewWidth / 6) * 4;
        int top = viewHeight / 4;
        int bottom = (viewHeight / 4) + size;
        // When the view is wider than tall, the window spans from 1/8 to 6/8 of the height and is
        // centred horizontally: for 1200 x 600, top 75, bottom 450, side 375, left 412.
        if (viewHeight < viewWidth) {
            top = viewHeight / 8;
            bottom = (viewHeight / 8) * 6;
            size = bottom - top;
            left = (viewWidth - size) / 2;
        }
        scanRect = new Rect(left, top, size + left, bottom);
    }
}
