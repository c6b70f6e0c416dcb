/*
 * Holds a set of counts and limits, led by a glyph count, with one getter and one setter for each
 * of its fifteen fields and no constructor, so every field reads 0 until its setter runs. Nothing
 * here validates ranges or relations between fields, such as whether a composite limit exceeds a
 * simple one; the code that fills or reads the table decides what is stored.
 */
package com.brinemex.xtremefontengine;

/**
 * All fields are package-private, so other classes in this package can read or write them directly
 * and skip the accessors; both routes see the same value.
 */
final class MaxpTable
{
    /**
     * version alone is a float; the other fourteen fields are int, so any 16-bit unsigned count up
     * to 65535 fits without wrapping negative.
     */
    float version;
    /**
     * numOfGlyphs has no link to the other fields here; setting it does not resize or check
     * anything.
     */
    int numOfGlyphs;
    int maxPoints;
    int maxContours;
    int maxCompositePoints;
    int maxCompositeContours;
    int maxZones;
    int maxTwilightPoints;
    int maxStorage;
    int maxFunctionDefs;
    int maxInstructionDefs;
    int maxStackElements;
    int maxSizeOfInstructions;
    int maxComponentElements;
    int maxComponentDepth;

    public void setMaxCompositeContours(int maxCompositeContours)
    {
        this.maxCompositeContours = maxCompositeContours;
    }

    public int getMaxStorage()
    {
        return maxStorage;
    }

    /**
     * Stores the count as given; a negative or zero value is accepted unchanged.
     */
    public void setNumOfGlyphs(int numOfGlyphs)
    {
        this.numOfGlyphs = numOfGlyphs;
    }

    public void setMaxTwilightPoints(int maxTwilightPoints)
    {
        this.maxTwilightPoints = maxTwilightPoints;
    }

    public void setMaxSizeOfInstructions(int maxSizeOfInstructions)
    {
        this.maxSizeOfInstructions = maxSizeOfInstructions;
    }

    public int getNumOfGlyphs()
    {
        return numOfGlyphs;
    }

    public int getMaxInstructionDefs()
    {
        return maxInstructionDefs;
    }

    public float getVersion()
    {
        return version;
    }

    public void setMaxComponentDepth(int maxComponentDepth)
    {
        this.maxComponentDepth = maxComponentDepth;
    }

    public int getMaxPoints()
    {
        return maxPoints;
    }

    public void setMaxStackElements(int maxStackElements)
    {
        this.maxStackElements = maxStackElements;
    }

    public int getMaxSizeOfInstructions()
    {
        return maxSizeOfInstructions;
    }

    public int getMaxComponentElements()
    {
        return maxComponentElements;
    }

    public void setMaxZones(int maxZones)
    {
        this.maxZones = maxZones;
    }

    public int getMaxZones()
    {
        return maxZones;
    }

    public void setMaxPoints(int maxPoints)
    {
        this.maxPoints = maxPoints;
    }

    public int getMaxStackElements()
    {
        return maxStackElements;
    }

    public int getMaxContours()
    {
        return maxContours;
    }

    public void setMaxContours(int maxContours)
    {
        this.maxContours = maxContours;
    }

    public void setMaxStorage(int maxStorage)
    {
        this.maxStorage = maxStorage;
    }

    public void setMaxCompositePoints(int maxCompositePoints)
    {
        this.maxCompositePoints = maxCompositePoints;
    }

    public void setMaxFunctionDefs(int maxFunctionDefs)
    {
        this.maxFunctionDefs = maxFunctionDefs;
    }

    public int getMaxTwilightPoints()
    {
        return maxTwilightPoints;
    }

    public void setMaxComponentElements(int maxComponentElements)
    {
        this.maxComponentElements = maxComponentElements;
    }

    public int getMaxFunctionDefs()
    {
        return maxFunctionDefs;
    }

    public int getMaxComponentDepth()
    {
        return maxComponentDepth;
    }

    public void setMaxInstructionDefs(int maxInstructionDefs)
    {
        this.maxInstructionDefs = maxInstructionDefs;
    }

    public void setVersion(float version)
    {
        this.version = version;
    }

    public int getMaxCompositeContours()
    {
        return maxCompositeContours;
    }

    public int getMaxCompositePoints()
    {
        return maxCompositePoints;
    }
}
