/*
 * Holds one kerning entry: the first and second character strings and integer X and Y amounts,
 * stored in public fields that the getters and setters also read and write.
 */
package com.brinemex.xtremefontengine;

class KerningPair
{
    public KerningPair()
    {
    }

    public void setFirstChar(String s)
    {
        FirstChar = s;
    }

    public void setSecondChar(String s)
    {
        SecondChar = s;
    }

    public void setNumberX(int i)
    {
        NumberX = i;
    }

    public int getNumberY()
    {
        return NumberY;
    }

    public String getSecondChar()
    {
        return SecondChar;
    }

    public void setNumberY(int i)
    {
        NumberY = i;
    }

    public String getFirstChar()
    {
        return FirstChar;
    }

    public int getNumberX()
    {
        return NumberX;
    }

    public String FirstChar;
    public String SecondChar;
    public int NumberX;
    public int NumberY;
}
