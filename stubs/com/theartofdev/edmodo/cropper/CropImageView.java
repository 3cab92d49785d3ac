// Stand-in for the edmodo cropper's CropImageView (com.theartofdev.edmodo.cropper): shows the image and crops it to the crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image fit-centred in a plain ImageView, unlike the library's FrameLayout with a
 * movable overlay. Here the crop window never leaves its starting place, so onDraw only outlines
 * it with a thin white frame, and getCroppedImage always cuts that same window.
 */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Bitmap bitmap;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    /**
     * Takes any numbers unchecked, whereas the library throws IllegalArgumentException when either
     * part of the ratio is zero or less.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        invalidate();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        // heard only after getCroppedImageAsync, which the app does not call
    }

    /** Loads the image now; the listener hears of it from the main thread's queue, as after the library's background load. */
    public void setImageUriAsync(final Uri uri) {
        Exception error = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) throw new IOException("Cannot decode image " + uri);
            bitmap = decoded;
            setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        final Exception result = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onSetImageUriCompleteListener != null) onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, result);
        });
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = cropRect();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** The library's starting window: centred, 10% in from the edges, of the aspect ratio when it is fixed. */
    private Rect cropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w * 8 / 10, ch = h * 8 / 10;
        if (fixedAspectRatio) {
            if ((long) cw * aspectRatioY > (long) ch * aspectRatioX) cw = ch * aspectRatioX / aspectRatioY;
            else ch = cw * aspectRatioY / aspectRatioX;
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        return new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF frame = new RectF(cropRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
