/*
 * Holds a pixel size, a maximum width and an array of widths; the widths are signed Java bytes and
 * stay null until setWidths is called.
 */
package com.brinemex.xtremefontengine;

final class DeviceMetrics
{
    public DeviceMetrics()
    {
    }

    public int getMaximumWidth()
    {
        return maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth1)
    {
        maximumWidth = maximumWidth1;
    }

    public void setWidths(byte widths1[])
    {
        widths = widths1;
    }

    public int getPixelSize()
    {
        return pixelSize;
    }

    public void setPixelSize(int pixelsize)
    {
        pixelSize = pixelsize;
    }

    public byte[] getWidths()
    {
        return widths;
    }

    int maximumWidth;
    byte widths[];
    int pixelSize;
}
