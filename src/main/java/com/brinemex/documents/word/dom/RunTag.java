/*
 * Holds the layout state of one Run and keeps a typed reference to it that follows the associated
 * item. calculateLayoutedSize measures each text item through its TextItemTag and places items
 * side by side, or on a new line after a column, line or paragraph break. measure rebuilds the
 * run: it measures each text item, replaces items wider than the display region with broken
 * pieces, and adds up the run's width and height.
 */
package com.brinemex.documents.word.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.Break;

import java.util.ArrayList;
import java.util.List;

public class RunTag extends DocItem
{
	private Run run;
	private boolean containsDeprecatedNumbering;

	public RunTag(Run textRun)
	{
		run = null;
		containsDeprecatedNumbering = false;
		run = textRun;
		setAssociatedItem(textRun);
	}

	@Override
	public void setAssociatedItem(DocItem value)
	{
		super.setAssociatedItem(value);
		// Keeps run in step with the associated item; a value that is not a Run leaves it null.
		run = value instanceof Run ? (Run) value : null;
	}

	/**
	 * A line-type break makes the next text item start a new line, so its height is added and its
	 * width only widens the total. Example: "ab" (10x5), a LINE break, then "cd" (8x6) give 10x11.
	 * params[0] is true only when such a break comes after the last text item.
	 */
	public final OutParameters calculateLayoutedSize(IGraphicsSurface graphicsSurface)
	{
		OutParameters outObj = new OutParameters();

		float maxWidth = 0;
		float maxHeight = 0;
		Boolean return1 = false;
		for (DocItem docItem : run)
		{
			if (docItem instanceof TextItem)
			{
				TextItem textItem = (TextItem) docItem;
				TextItemTag tag = (TextItemTag) textItem.getTag();
				Size layoutedSize = tag.measure(graphicsSurface, null);
				if (return1)
				{
					maxHeight = maxHeight + layoutedSize.getHeight();
					return1 = false;
					if (maxWidth < layoutedSize.getWidth())
					{
						maxWidth = layoutedSize.getWidth();
					}
				}
				else
				{
					maxWidth = maxWidth + layoutedSize.getWidth();
					if (maxHeight < layoutedSize.getHeight())
					{
						maxHeight = layoutedSize.getHeight();
					}
				}
			}
			else if (docItem instanceof Break)
			{
				Break docCurBreakItem = (Break) docItem;
				BreakType type = docCurBreakItem.getBreakType();
				if (type == BreakType.COLUMN || type == BreakType.LINE || type == BreakType.PARAGRAPH)
				{
					return1 = true;
				}

			}
		}

		outObj.result = new Size(maxWidth, maxHeight);
		outObj.params.add(return1);

		return outObj;
	}

	public void setContainsDeprecatedNumbering(boolean value)
	{
		containsDeprecatedNumbering = value;
	}

	@Override
	public void assign(DocItem source, DocItem dest)
	{
		super.assign(source, dest);
	}

	@Override
	public RunTag clone()
	{
		Run run2 = (Run) getAssociatedItem();
		RunTag result = new RunTag(run2);

		assign(this, result);
		return result;
	}

	public boolean getContainsDeprecatedNumbering()
	{
		return containsDeprecatedNumbering;
	}

	@Override
	public DocItem getAssociatedItem()
	{
		return super.getAssociatedItem();
	}

	/**
	 * Empties the run and re-adds its items in order, with sizes from the run's final properties.
	 * Only a text item that is the final item of a run marked lastRun is flagged as last, so a
	 * trailing break means no item gets the flag. accumulatedString, tab_decimalChar and prevCount
	 * go unchanged to each TextItemTag.
	 */
	public final void measure(Rectangle displayRgn,
			IGraphicsSurface metafileGraphics,
			boolean lastRun,
			StringBuilder accumulatedString,
			boolean tab_decimalChar,
			int prevCount)
	{

		// Take a copy of the items first
		ArrayList<DocItem> items = new ArrayList<DocItem>();
		for (DocItem docItem : run)
		{
			items.add(docItem);
		}
		run.clear();

		int count = items.size();
		for (int k = 0; k < count; k++)
		{
			DocItem docItem = items.get(k);
			if (docItem instanceof TextItem)
			{
				TextItem textItem = (TextItem) docItem;
				TextItemTag tag = (TextItemTag) textItem.getTag();
				boolean isLastItem = k == count - 1;
				tag.measure(run.getFinalRunProperties(), metafileGraphics, accumulatedString, tab_decimalChar, prevCount, lastRun && isLastItem);
				// An item wider than the region is swapped for its broken pieces. Each piece adds
				// its width to the run and can raise the run's height.
				if (textItem.getWidth() > displayRgn.getWidth())
				{
					List<TextItem> brokenItems = tag.breakTextItemsAsPerWindowSize(displayRgn, run.getFinalRunProperties(), metafileGraphics);
					for (TextItem brokenTextItem : brokenItems)
					{
						run.setWidth(run.getWidth() + brokenTextItem.getWidth());
						run.setHeight(Math.max(run.getHeight(), brokenTextItem.getHeight()));
						run.add(brokenTextItem);

					}
				}
				else
				{
					run.setWidth(run.getWidth() + textItem.getWidth());
					run.setHeight(Math.max(run.getHeight(), textItem.getHeight()));
					run.add(textItem);
				}
			}
			else
				run.add(docItem);
		}

	}

}
