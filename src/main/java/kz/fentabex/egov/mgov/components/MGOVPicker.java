package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Read-only field: the hint is its title until an item is chosen, then it shows the chosen item.
 * A tap opens the bound CustomDialog, whose item listener sets the text.
 */
public class MGOVPicker extends TextView {
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();

    public MGOVPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Room on the right for the drop-down arrow.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (int) getTextSize(), getPaddingBottom());
    }

    public void bindDialog(final CustomDialog dialog) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = getTextSize() / 4;
        float cx = getWidth() - getPaddingRight() + getTextSize() / 2;
        float cy = getHeight() / 2f;
        mArrow.reset();
        mArrow.moveTo(cx - half, cy - half / 2);
        mArrow.lineTo(cx + half, cy - half / 2);
        mArrow.lineTo(cx, cy + half / 2);
        mArrow.close();
        mArrowPaint.setColor(getCurrentHintTextColor());
        canvas.drawPath(mArrow, mArrowPaint);
    }
}
