// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts, 2.x API): a plain view that holds and draws the bars.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    /**
     * Held only so callers can configure it; this stub never draws a legend, while the library
     * draws one by default.
     */
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "Description";
    private BarData data;
    private float phaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Does nothing here; in the library it switches the chart's debug logging on or off.
     */
    public void setLogEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from zero over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The bars from zero to the largest value, the x labels and the value scale; the view takes no touches. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = paint.getTextSize();
        paint.setColor(Color.DKGRAY);
        if (data == null || data.getXVals().isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Only the first data set is drawn, whereas the library draws every set in the data.
        BarDataSet set = data.getDataSetByIndex(0);
        List<BarEntry> entries = set.getYVals();
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getVal());
        String maxLabel = String.valueOf(Math.round(max));
        float scaleWidth = paint.measureText(maxLabel) + text / 2;
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = getPaddingLeft() + (axisLeft.isDrawLabelsEnabled() ? scaleWidth : 0);
        float right = getWidth() - getPaddingRight() - (axisRight.isDrawLabelsEnabled() ? scaleWidth : 0);
        float top = getPaddingTop() + (labelsOnTop ? 2 * text : text);
        float bottom = getHeight() - getPaddingBottom() - (labelsOnTop ? text : 2 * text);
        float slot = (right - left) / data.getXVals().size();

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getXVals().size(); i += xAxis.getLabelsToSkip() + 1) {
            canvas.drawText(data.getXVals().get(i), left + slot * (i + 0.5f), labelsOnTop ? top - text / 2 : bottom + text * 1.2f, paint);
        }
        // The value scale shows just the largest value and zero, not the library's evenly spaced
        // labels.
        paint.setTextAlign(Paint.Align.RIGHT);
        if (axisLeft.isDrawLabelsEnabled()) {
            canvas.drawText(maxLabel, left - text / 4, top + text / 2, paint);
            canvas.drawText("0", left - text / 4, bottom, paint);
        }
        if (axisRight.isDrawLabelsEnabled()) {
            canvas.drawText(maxLabel, getWidth() - getPaddingRight(), top + text / 2, paint);
            canvas.drawText("0", getWidth() - getPaddingRight(), bottom, paint);
        }
        if (!description.isEmpty()) canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);

        paint.setColor(set.getColor());
        for (BarEntry e : entries) {
            float x = left + slot * e.getXIndex();
            float h = max == 0 ? 0 : (bottom - top) * e.getVal() / max * phaseY;
            canvas.drawRect(x + slot * 0.1f, bottom - h, x + slot * 0.9f, bottom, paint);
        }
    }
}
