/*
 * Pairs two strings, a successor and a ligature, both null until set and also reachable as public
 * fields.
 */
package com.brinemex.xtremefontengine;

class Ligature
{
    public Ligature()
    {
    }

    public void setSuccessor(String s)
    {
        Successor = s;
    }

    public void setLigature(String s)
    {
        ligature = s;
    }

    public String getSuccessor()
    {
        return Successor;
    }

    public String getLigature()
    {
        return ligature;
    }

    public String ligature;
    public String Successor;
}
