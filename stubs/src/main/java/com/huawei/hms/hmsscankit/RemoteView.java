// Stand-in for the HMS scan kit (served only by its vendor's repository): the camera scan view.
// The camera is a device: frames are handed to the view (deliverFrame, decoded with ZXing core)
// or a scan whose text is known is handed over as is (deliverText). A frame is taken to be one code
// drawn straight and whole with its quiet zone, as a code generator draws it (no camera skew or noise).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans while started (between onStart/onResume and onStop); frames handed in at other times are
 * ignored, as a stopped camera delivers none. Results reach the callback on the main thread.
 */
public class RemoteView extends FrameLayout {

    private final Rect boundingBox;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnResultCallback callback;
    private boolean scanning;

    private RemoteView(Activity activity, Rect boundingBox) {
        super(activity);
        this.boundingBox = boundingBox;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        scanning = true;
    }

    public void onResume() {
        scanning = true;
    }

    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
        callback = null;
    }

    /**
     * Decodes a camera frame: the part inside the bounding box when the frame covers it, else the
     * whole frame. Returns whether a code was found and reported.
     */
    public boolean deliverFrame(Bitmap frame) {
        if (!scanning) {
            return false;
        }
        Bitmap area = frame;
        if (boundingBox != null && !boundingBox.isEmpty() && boundingBox.left >= 0 && boundingBox.top >= 0
                && boundingBox.right <= frame.getWidth() && boundingBox.bottom <= frame.getHeight()) {
            area = Bitmap.createBitmap(frame, boundingBox.left, boundingBox.top,
                    boundingBox.width(), boundingBox.height());
        }
        int width = area.getWidth();
        int height = area.getHeight();
        int[] pixels = new int[width * height];
        area.getPixels(pixels, 0, width, 0, 0, width, height);
        // a pure code; trying harder puts the two-dimensional readers before the one-dimensional ones
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return false;
        }
        return deliverText(result.getText());
    }

    /** Reports a scan whose text is known. Returns false when the view is not scanning. */
    public boolean deliverText(String text) {
        if (!scanning) {
            return false;
        }
        final HmsScan[] scans = {new HmsScan(text)};
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(scans);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            main.post(report);
        }
        return true;
    }

    public static class Builder {
        private Activity activity;
        private Rect boundingBox;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The scan area, in the view's coordinates. */
        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        /** Formats to look for; 0 (what the app passes) means every format ZXing reads. */
        public Builder setFormat(int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity, boundingBox);
        }
    }
}
