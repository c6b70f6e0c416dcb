/*
 * Holds an RGB colour plus an alpha that defaults to opaque 255, and converts it to and from
 * packed integers; setRgb and getRgb use only the low 24 bits and never touch alpha.
 */
package com.brinemex.core.graphics;

public class Color {
    private int red;
    private int blue;
    private int green;
    private int alpha = 255;

    public int getG()
    {
        return green;
    }

    /**
     * Packs as red << 16 | green << 8 | blue, so red 0x12, green 0x34, blue 0x56 gives 0x123456;
     * components are not clamped, so a value above 255 spills into the next byte.
     */
    public int getRgb()
    {
        int rgb = red;
        rgb = (rgb << 8) + green;
        rgb = (rgb << 8) + blue;
        return rgb;
    }

    public Color()
    {

    }

    public int getR()
    {
        return red;
    }

    public Color(int rgb)
    {
        setRgb(rgb);
    }

    public Color(int red, int green, int blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Color(int alpha, int red, int green, int blue)
    {
        this(red, green, blue);
        this.alpha = alpha;
    }

    /**
     * The top byte becomes alpha, so 0x80FF0000 gives alpha 128 and red 255.
     */
    public static Color FromARGB(int argb)
    {
        return new Color((argb >> 24) & 0xFF, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
    }

    public int getA()
    {
        return alpha;
    }

    public void setRgb(int rgb)
    {
        red = (rgb >> 16) & 0xFF;
        green = (rgb >> 8) & 0xFF;
        blue = rgb & 0xFF;
    }

    public int getB()
    {
        return blue;
    }
}
