// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data, 2.x API).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> yVals;
    private int color = 0xff8ceaff;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        // the stand-in chart has one value scale, drawn on the left
    }
}
