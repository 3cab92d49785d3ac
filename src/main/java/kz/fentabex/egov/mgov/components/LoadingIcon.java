package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import kz.fentabex.egov.mgov.R;

/**
 * Spinning arc shown while a request runs. It keeps redrawing itself only while it is drawn, so a
 * GONE icon costs nothing.
 */
public class LoadingIcon extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public LoadingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        changeLoadingIconColor(false);
    }

    /**
     * true: the primary colour, for light backgrounds; false: white, as on the buttons.
     */
    public void changeLoadingIconColor(boolean colored) {
        mPaint.setColor(getResources().getColor(colored ? R.color.primary : R.color.white));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        float d = Math.min(getWidth(), getHeight()) / 2f - stroke;
        mOval.set(getWidth() / 2f - d, getHeight() / 2f - d, getWidth() / 2f + d, getHeight() / 2f + d);
        // One turn a second.
        canvas.drawArc(mOval, (SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, mPaint);
        postInvalidateOnAnimation();
    }
}
