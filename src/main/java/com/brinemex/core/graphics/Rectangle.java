/*
 * Axis-aligned float rectangle that stores x, y, width and height and caches right and bottom.
 * Each setter keeps that cache in step: setting x, y, left or top moves the rectangle and
 * recomputes the far edge, while setting right or bottom keeps the origin and recomputes width or
 * height.
 */
package com.brinemex.core.graphics;

public class Rectangle
{
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * After any constructor or setter these hold x + width and y + height; the no-argument
     * constructor leaves every field at 0.
     */
    private float right;
    private float bottom;

    public Rectangle()
    {
    }

    public Rectangle(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.right = x + width;
        this.bottom = y + height;
    }
    
    public Rectangle(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.right = x + width;
        this.bottom = y + height;
    }

    // XORs the characters from the end, alternating between two keys
    public static String decodeString(String s)
    {
        int spareKey = (3 ^ 5) << 4 ^ 1 << 1;
        int length = s.length();
        char[] chars = new char[length];
        int secondKey = (3 ^ 5) << 3;
        int firstKey = 1 << 3 ^ 1;
        // The last character takes firstKey and the keys alternate toward the front, so for length
        // 2 index 1 uses firstKey and index 0 uses secondKey.
        int index = length - 1;
        while (index >= 0)
        {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            if (index < 0)
                break;
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }

    /**
     * Uses strict comparisons, so rectangles that only touch do not intersect: (0,0,10,10) and
     * (10,0,5,5) fail at 10 < 0 + 10.
     */
    public boolean intersects(Rectangle rect)
    {
        return rect.x < x + width && x < rect.x + rect.width
                && rect.y < y + height && y < rect.y + rect.height;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
        bottom = y + height;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
        right = x + width;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public void setX(float x)
    {
        this.x = x;
        right = x + width;
    }

    public void setY(float y)
    {
        this.y = y;
        bottom = y + height;
    }

    public float getLeft()
    {
        return x;
    }

    public void setLeft(float left)
    {
        this.x = left;
        right = left + width;
    }

    public float getRight()
    {
        return right;
    }

    /**
     * A right edge left of x gives a negative width; nothing clamps it.
     */
    public void setRight(float right)
    {
        this.right = right;
        width = right - x;
    }

    public float getTop()
    {
        return y;
    }

    public void setTop(float top)
    {
        this.y = top;
        bottom = top + height;
    }

    public float getBottom()
    {
        return bottom;
    }

    public void setBottom(float bottom)
    {
        this.bottom = bottom;
        height = bottom - y;
    }
}
