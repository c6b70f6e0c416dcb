package com.brinemex.core.dom;

import java.util.ArrayList;

/**
 * The text of a laid-out page in reading order, with the text items it came from, for searching.
 */
public class RawPageTextItems
{
    private StringBuilder textBuilder = new StringBuilder();
    private ArrayList<TextItem> items = new ArrayList<TextItem>();

    public StringBuilder getTextBuilder()
    {
        return textBuilder;
    }

    public ArrayList<TextItem> getItems()
    {
        return items;
    }

    /**
     * Appends the text and the items of the given page text to these.
     */
    public void insert(RawPageTextItems other)
    {
        if (other == null)
            return;
        textBuilder.append(other.textBuilder);
        items.addAll(other.items);
    }
}
