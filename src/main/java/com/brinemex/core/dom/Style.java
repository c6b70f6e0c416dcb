package com.brinemex.core.dom;

/**
 * The base of a document's styles: a style is found by its ID and shown by its name.
 */
public class Style
{
    private String styleID;
    private String styleName;
    private boolean defaultStyle;

    /**
     * Initializes a new instance of the Style class with the given unique ID.
     */
    public Style(String ID)
    {
        styleID = ID;
        styleName = "";
    }

    public String getStyleID()
    {
        return styleID;
    }

    public String getStyleName()
    {
        return styleName;
    }

    public void setStyleName(String value)
    {
        styleName = value;
    }

    public boolean isDefaultStyle()
    {
        return defaultStyle;
    }

    public void setDefaultStyle(boolean value)
    {
        defaultStyle = value;
    }

    /**
     * Copies the members of the source style into the destination style.
     */
    public void assign(Style source, Style dest)
    {
        dest.styleID = source.styleID;
        dest.styleName = source.styleName;
        dest.defaultStyle = source.defaultStyle;
    }
}
