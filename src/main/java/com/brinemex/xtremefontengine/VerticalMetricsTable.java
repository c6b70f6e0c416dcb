/*
 * Holds a list of VerticalMetrics records and a separate array of signed 16-bit top side bearings.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class VerticalMetricsTable
{
    public VerticalMetricsTable()
    {
        // The list starts empty while topSideBearing stays null until set; both setters keep the
        // caller's object, not a copy.
        vMetrics = new LinkedList<VerticalMetrics>();
    }

    public List<VerticalMetrics> getvMetrics()
    {
        return vMetrics;
    }

    public void setTopSideBearing(short topSideBearing1[])
    {
        topSideBearing = topSideBearing1;
    }

    public void setvMetrics(List<VerticalMetrics> vMetrics1)
    {
        vMetrics = vMetrics1;
    }

    public short[] getTopSideBearing()
    {
        return topSideBearing;
    }

    List<VerticalMetrics> vMetrics;
    short topSideBearing[];
}
