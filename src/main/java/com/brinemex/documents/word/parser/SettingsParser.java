/*
 * Abstract access to document settings: zoom, the even/odd headers flag and the default tab stop.
 */
package com.brinemex.documents.word.parser;

public abstract class SettingsParser
{
    public abstract float getZoom();
    public abstract void setEvenOddHeaders(boolean value);
    public abstract boolean getEvenOddHeaders();
    public abstract float getDefaultTabStop();
}
