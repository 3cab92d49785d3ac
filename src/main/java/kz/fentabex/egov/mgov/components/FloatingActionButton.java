package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import kz.fentabex.egov.mgov.R;

/**
 * Round raised button in the primary colour. Without an image it draws a white plus.
 */
public class FloatingActionButton extends ImageButton {
    private final Paint mPlusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(getResources().getColor(R.color.primary));
        setBackground(circle);
        ViewCompat.setElevation(this, 6 * getResources().getDisplayMetrics().density);
        mPlusPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f, arm = Math.min(cx, cy) / 3f;
            mPlusPaint.setStrokeWidth(arm / 4f);
            canvas.drawLine(cx - arm, cy, cx + arm, cy, mPlusPaint);
            canvas.drawLine(cx, cy - arm, cx, cy + arm, mPlusPaint);
        }
    }
}
