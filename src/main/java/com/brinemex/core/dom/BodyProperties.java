package com.brinemex.core.dom;

import com.brinemex.core.enums.AutoFit;

/**
 * The text body of a shape: the insets between the shape and its text and how the shape fits
 * its text.
 */
public class BodyProperties
{
    private float leftInset;
    private float topInset;
    private float rightInset;
    private float bottomInset;
    private AutoFit autoFit = AutoFit.NO_AUTO_FIT;

    public float getLeftInset()
    {
        return leftInset;
    }

    public void setLeftInset(float value)
    {
        leftInset = value;
    }

    public float getTopInset()
    {
        return topInset;
    }

    public void setTopInset(float value)
    {
        topInset = value;
    }

    public float getRightInset()
    {
        return rightInset;
    }

    public void setRightInset(float value)
    {
        rightInset = value;
    }

    public float getBottomInset()
    {
        return bottomInset;
    }

    public void setBottomInset(float value)
    {
        bottomInset = value;
    }

    public AutoFit getAutoFit()
    {
        return autoFit;
    }

    public void setAutoFit(AutoFit value)
    {
        autoFit = value;
    }
}
