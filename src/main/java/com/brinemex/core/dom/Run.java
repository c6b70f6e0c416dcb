package com.brinemex.core.dom;

/**
 * A run of a paragraph: text items and other inline items that share one set of run properties.
 * The final run properties are the ones resolved from the styles for layout.
 */
public class Run extends CompositeDocItem
{
    private RunProperties runProperties;
    private RunProperties finalRunProperties;
    private float baseLineOffset;

    public RunProperties getRunProperties()
    {
        return runProperties;
    }

    public void setRunProperties(RunProperties value)
    {
        runProperties = value;
    }

    public RunProperties getFinalRunProperties()
    {
        return finalRunProperties;
    }

    public void setFinalRunProperties(RunProperties value)
    {
        finalRunProperties = value;
    }

    /**
     * Gets the offset of the baseline of the run from its top.
     */
    public float getBaseLineOffset()
    {
        return baseLineOffset;
    }

    public void setBaseLineOffset(float value)
    {
        baseLineOffset = value;
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        Run s = (Run) source;
        Run d = (Run) dest;
        d.runProperties = s.runProperties == null ? null : s.runProperties.clone();
        d.finalRunProperties = s.finalRunProperties == null ? null : s.finalRunProperties.clone();
        d.baseLineOffset = s.baseLineOffset;
    }

    @Override
    public Run clone()
    {
        Run run = new Run();
        assign(this, run);
        return run;
    }
}
