/*
 * Holds one range entry, a rangeMaxPPEM value and a behavior value, both plain ints set through
 * setters with no range checks.
 */
package com.brinemex.xtremefontengine;

final class GaspRange
{
    public GaspRange()
    {
    }

    public int getRangeMaxPPEM()
    {
        return rangeMaxPPEM;
    }

    public int getRangeGaspBehavior()
    {
        return rangeGaspBehavior;
    }

    public void setRangeGaspBehavior(int rangeGaspBehavior1)
    {
        rangeGaspBehavior = rangeGaspBehavior1;
    }

    public void setRangeMaxPPEM(int rangeMaxPPEM1)
    {
        rangeMaxPPEM = rangeMaxPPEM1;
    }

    int rangeMaxPPEM;
    int rangeGaspBehavior;
}
