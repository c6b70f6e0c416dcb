/*
 * Holds the metrics of one character as a mutable record: a name, an index, a hex index string, a
 * value field, scalar and two-element width values, a four-entry bounding array and a list of
 * ligatures. Each value lives in a public field with a matching getter and setter, so it can be
 * changed either way; nothing here validates the fields or links them to one another.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

import net.sf.retrotranslator.runtime.java.lang._Integer;

class CharacterMetrics
{
    /**
     * Starts every width scalar and each entry of W, W0, W1 and VV at 0x7fffffff, which is
     * Integer.MAX_VALUE rather than 0, so readers see that value until a setter runs; charbounding
     * starts as four boxed zeros, while the name, hex string and ligature list stay null and the
     * two other int fields stay 0.
     */
    CharacterMetrics()
    {
        W0X = 0x7fffffff;
        W1X = 0x7fffffff;
        WY = 0x7fffffff;
        W0Y = 0x7fffffff;
        W1Y = 0x7fffffff;
        W = (new int[] {
            0x7fffffff, 0x7fffffff
        });
        W0 = (new int[] {
            0x7fffffff, 0x7fffffff
        });
        W1 = (new int[] {
            0x7fffffff, 0x7fffffff
        });
        VV = (new int[] {
            0x7fffffff, 0x7fffffff
        });
        WX = 0x7fffffff;
        charbounding = (new Integer[] {
            _Integer.valueOf(0), _Integer.valueOf(0), _Integer.valueOf(0), _Integer.valueOf(0)
        });
    }

    public String getCharName()
    {
        return CharName;
    }

    public void setValueOfCharMetrics(int valueOfCM)
    {
        ValueOfCharMetrics = valueOfCM;
    }

    public int getValueOfCharMetrics()
    {
        return ValueOfCharMetrics;
    }

    public String getCharInderHex()
    {
        return CharInderHex;
    }

    public void setLigature(LinkedList<Ligature> ligature)
    {
        ligatures = ligature;
    }

    public int getW1X()
    {
        return W1X;
    }

    /**
     * Array setters store the caller's array itself, so later changes by the caller show through
     * the matching getter, and a null argument replaces the default.
     */
    public void setCharbounding(Integer charbounding1[])
    {
        charbounding = charbounding1;
    }

    public void setW1X(int w1x)
    {
        W1X = w1x;
    }

    public void setW0(int w0[])
    {
        W0 = w0;
    }

    public void setWY(int wY)
    {
        WY = wY;
    }

    public void setVV(int vV[])
    {
        VV = vV;
    }

    public int getCharIndex()
    {
        return CharIndex;
    }

    public int getWY()
    {
        return WY;
    }

    public void setW0Y(int w0y)
    {
        W0Y = w0y;
    }

    public Integer[] getCharbounding()
    {
        return charbounding;
    }

    public LinkedList<Ligature> getLigature()
    {
        return ligatures;
    }

    public int[] getW1()
    {
        return W1;
    }

    public void setCharIndex(int charIndex)
    {
        CharIndex = charIndex;
    }

    public int[] getW0()
    {
        return W0;
    }

    public void setW0X(int w0x)
    {
        W0X = w0x;
    }

    public void setCharName(String charName)
    {
        CharName = charName;
    }

    public void setWX(int wX)
    {
        WX = wX;
    }

    public void setW1(int w1[])
    {
        W1 = w1;
    }

    public void setW(int w[])
    {
        W = w;
    }

    public int getW0X()
    {
        return W0X;
    }

    public int getWX()
    {
        return WX;
    }

    public int[] getW()
    {
        return W;
    }

    public void setCharInderHex(String charInderHex)
    {
        CharInderHex = charInderHex;
    }

    public void setW1Y(int w1y)
    {
        W1Y = w1y;
    }

    public int getW1Y()
    {
        return W1Y;
    }

    public int getW0Y()
    {
        return W0Y;
    }

    public int[] getVV()
    {
        return VV;
    }

    /**
     * Package-private and null until setLigature runs, unlike the public fields below.
     */
    LinkedList<Ligature> ligatures;
    public String CharName;
    public int ValueOfCharMetrics;
    public String CharInderHex;
    public int CharIndex;
    public int W0X;
    public int W1X;
    public int WX;
    public int WY;
    public int W0Y;
    public int W1Y;
    public int W[];
    public int W1[];
    public int W0[];
    public int VV[];
    public Integer charbounding[];
}
