/*
 * Models one laid-out line as a composite of text items, images and other items, and tracks its
 * horizontal extent, character count and vertical metrics. Items arrive through add, which widens
 * the line's X and width. The ascent, descent, line height, text height and content height setters
 * only ever raise their value, so callers can feed in each item's metric and end up with the
 * maximum. After layout, the shift, move, justify and trim methods reposition items by rewriting
 * their bounding rectangles, and moveToBaseLine lowers images shorter than the content height.
 * handleUnderlinedText builds underline lines once per line, and draw renders the items in list
 * order.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.CompositeDocItem;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Line;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Tab;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.word.WordHelperFunctions;

import java.io.IOException;
import java.util.HashMap;

public class TextLine extends CompositeDocItem 
{
	private float lineSpace;
	private int tabCounter;
	private SpacingRule spacingRule;
	private float lineHeight;
	private float textHeight;
	private float actualLineHeight;
	private float lineAscent;
	private float lineDescent;
	private float lineContentHeight;
	
	/**
	 * Tab stops keyed by an integer. setExplicitTabs replaces the whole map and assign does not
	 * copy it, so a clone starts with the empty map from the initializer.
	 */
	private HashMap<Integer, Tab> explicitTabs;
	/**
	 * Becomes true after the first handleUnderlinedText call, so later calls return -1 and leave
	 * the underlines unchanged.
	 */
	private boolean underlineHandled;


	public float getLineContentHeight() {
		return lineContentHeight;
	}
	/**
	 * Lowers each image whose rounded height is below the rounded content height by the
	 * difference, which bottom-aligns it with the line. Returns the largest image Y seen, or the
	 * given maxYPos if none is larger. For example, with content height 20, an image of height 12
	 * at Y 100 moves to Y 108.
	 */
	public float moveToBaseLine(float maxYPos) {
		
		for(int i = 0; i < getCount(); i++ ) {
			
			DocItem di = getItem(i);
			if(di instanceof DocImage) {
				
				if(Math.round(this.getLineContentHeight()) > Math.round(di.getHeight()))
				{
					float height = this.getLineContentHeight() - di.getHeight();
					di.setY(di.getY() + height);
					
					if (di.getY() > maxYPos)
						maxYPos = di.getY();
				}
				
			}
		}
		
		return maxYPos;
	}
	
	{
		lineContentHeight =0;
	}
	
	/**
	 * Keeps the largest height passed in; a smaller value is ignored.
	 */
	public void setTextHeight(float h)
	{
		if(this.textHeight < h)
			this.textHeight = h;
	}
	/**
	 * Moves text items, their underlines and images by both offsets; other item types stay where
	 * they are.
	 */
	public void shiftTextItems(float shiftX, float shiftY)
	{
		for(int i = 0; i < getCount(); i++ )
		{
			DocItem di = getItem(i);
			if(di instanceof TextItem)
			{
				TextItem ti = (TextItem)di;
				Rectangle rect = new Rectangle(ti.getBoundingRect().getLeft() + shiftX, 
						ti.getBoundingRect().getTop() + shiftY, ti.getBoundingRect().getWidth(), 
						ti.getBoundingRect().getHeight());
				ti.setBoundingRect(rect);
				if (ti.getUnderline() != null)
				{
					ti.getUnderline().setStartX(ti.getUnderline().getStartX() + shiftX);
					ti.getUnderline().setStartY(ti.getUnderline().getStartY() + shiftY);
					ti.getUnderline().setEndX(ti.getUnderline().getEndX() + shiftX);
					ti.getUnderline().setEndY(ti.getUnderline().getEndY() + shiftY);
				}
			}
			else if(di instanceof DocImage)
			{
				DocImage image = (DocImage)di;
				Rectangle rect = new Rectangle(image.getBoundingRect().getLeft() + shiftX, 
						image.getBoundingRect().getTop() + shiftY, image.getBoundingRect().getWidth(), 
						image.getBoundingRect().getHeight());
				image.setBoundingRect(rect);
			}
			
		}
	}

	/**
	 * Grows the line's horizontal extent to cover the item, treating X 0 as unset. For a line at X
	 * 10 with width 50, adding an item at X 5 with width 20 gives width 50 + 10 - 5 = 55 and X 5,
	 * so the right edge stays at 60.
	 */
	public void add(DocItem item)
	{	
		items.add(item);
		if(item.getX() != 0 && (item.getX() < this.getX() || this.getX() == 0))
		{
			if(this.getX() != 0)
				this.setWidth(this.getWidth() + this.getX() - item.getX());
			this.setX(item.getX());
		}
		// Extends the width when the item's right edge lies past the line's right edge; an item
		// whose edge sums to 0 is skipped.
		if(item.getX() + item.getWidth() != 0 && item.getX() + item.getWidth() > this.getX() + this.getWidth())
			this.setWidth((item.getX() + item.getWidth()) - this.getX());
		this.setCharCount(this.getCharCount() + item.getCharCount());

	}
	
	
	
	public SpacingRule getSpacingRule() {
		return spacingRule;
	}
	/**
	 * Spreads availableWidth over the spaces counted in all text items, then shifts each item by
	 * the extra width accumulated before it. Shift grows by one spaceWidth per item that holds any
	 * space, however many spaces it has. With 12 extra units and 3 spaces, spaceWidth is 4, so the
	 * item after the first spaced item moves right by 4.
	 */
	public void justifyTextLine(float availableWidth)
	{
		int spaceCount = 0;
		for(int i = 0; i < this.getCount(); i++)
		{
			DocItem di = getItem(i);
			if (di instanceof TextItem)
			{
				TextItem ti = (TextItem)di;
				
				spaceCount = spaceCount + WordHelperFunctions.countOccurance(ti.getText(),' ');
			
			}
		}
		float spaceWidth = availableWidth / spaceCount;
		float shift = 0;
		for(int i = 0; i < this.getCount(); i++)
		{
			DocItem di = getItem(i);
			
			if (di instanceof TextItem)
			{
				TextItem ti = (TextItem)di;
				Rectangle rect = new Rectangle(ti.getBoundingRect().getLeft() + shift, 
						ti.getBoundingRect().getTop(), ti.getBoundingRect().getWidth(), 
						ti.getBoundingRect().getHeight());
				ti.setBoundingRect(rect);
				if (WordHelperFunctions.countOccurance(ti.getText(), ' ') != 0)
					shift = shift + spaceWidth;
			}
			else if (di instanceof DocImage)
			{
				DocImage image = (DocImage)di;
				Rectangle rect = new Rectangle(image.getBoundingRect().getLeft() + shift, 
						image.getBoundingRect().getTop(), image.getBoundingRect().getWidth(), 
						image.getBoundingRect().getHeight());
				image.setBoundingRect(rect);
			}
		}
		
	}
	
	public void setSpacingRule(SpacingRule spacingRule) {
		this.spacingRule = spacingRule;
	}
	


	{
		lineSpace = 0;
		spacingRule = SpacingRule.AUTO;
		tabCounter = 0;
		underlineHandled = false;
		textHeight = 0;
		explicitTabs = new HashMap<Integer, Tab>();
	}
	/**
	 * Resets the font's underline metrics to position 0 and thickness 1 when the position equals
	 * 2.1474836E09F, and also whenever reading the metrics throws.
	 */
	private void fixUnderlineFont(TextItem ti) 
	{
		try 
		{
			if (ti.getRunProperties().getFont().getUnderlinedPosition() == 2.1474836E09F)
			{
				ti.getRunProperties().getFont().setUnderlinedPosition(0);
				
				ti.getRunProperties().getFont().setUnderlineThickness(1);
				ti.getRunProperties().getFont().setUnderlinedPosition(0);
			}
		}
		catch (Exception ex) 
		{
			ti.getRunProperties().getFont().setUnderlineThickness(1);
			ti.getRunProperties().getFont().setUnderlinedPosition(0);
		}
	}

	
	/**
	 * Builds an empty line and copies this line's base and line-level fields into it through
	 * assign; the item list is handled only by the parent assign.
	 */
	public TextLine clone()
	{
		TextLine tl = new TextLine();
		this.assign(this, tl);
		return tl;
	}

	/**
	 * Moves text items and images from the given index onward by shiftWidth; underlines are not
	 * moved.
	 */
	public void shiftTextItemsHorizontally(float shiftWidth, int index)
	{
		for(int i = index; i < getCount(); i++)
		{
			DocItem di = getItem(i);
			if(di instanceof TextItem)
			{
				TextItem ti = (TextItem)di;
				Rectangle rect = new Rectangle(ti.getBoundingRect().getLeft() + shiftWidth, 
						ti.getBoundingRect().getTop(), ti.getBoundingRect().getWidth(), 
						ti.getBoundingRect().getHeight());
				ti.setBoundingRect(rect);
			}
			else if(di instanceof DocImage)
			{
				DocImage image = (DocImage)di;
				Rectangle rect = new Rectangle(image.getBoundingRect().getLeft() + shiftWidth, 
						image.getBoundingRect().getTop(), image.getBoundingRect().getWidth(), 
						image.getBoundingRect().getHeight());
				image.setBoundingRect(rect);
			}
			
		}
	}

	public float getLineHeight() {
		return lineHeight;
	}

	/**
	 * Because the metric setters only raise values, copying works as expected into a fresh line
	 * whose metrics start at zero.
	 */
	public void assign(DocItem sourceItem, DocItem destinationItem)
	{
		super.assign(sourceItem, destinationItem);
		TextLine sourceLine = (TextLine)sourceItem;
		TextLine destLine = (TextLine)destinationItem;
		
		destLine.setActualLineHeight(sourceLine.getActualLineHeight());
		destLine.setLineHeight(sourceLine.getLineHeight());
		destLine.setLineAscent(sourceLine.getLineAscent());
		destLine.setLineDescent(sourceLine.getLineDescent());
		destLine.setLineContentHeight(sourceLine.getLineContentHeight());

		destLine.setLineSpace(sourceLine.getLineSpace());
		destLine.setSpacingRule(sourceLine.getSpacingRule());
		destLine.setTabCounter(sourceLine.getTabCounter());
		destLine.setTextHeight(sourceLine.getTextHeight());		
		destLine.underlineHandled = sourceLine.underlineHandled;
		destLine.setPageNumber(sourceLine.getPageNumber());
	}


	public float getLineSpace() {
		return lineSpace;
	}

	public float getLineDescent() {
		return lineDescent;
	}

	/**
	 * Drops whitespace-only text items that do not preserve spaces, first from the front and then
	 * from the back, stopping at the first non-text or non-blank item.
	 */
	public void trimSpaces()
	{
		while(getCount() > 0)
		{
			DocItem di = getItem(0);
			if (di instanceof TextItem) 
			{
				TextItem ti = (TextItem)di;
				if (!ti.getPreserveSpaces() && ti.getText().trim().equals(""))
				{
					removeAt(0);
					// The remaining items slide left by the removed item's width so the line still
					// starts where it did.
					shiftTextItemsHorizontally(-ti.getWidth());
				}
				else
					break;
			} 
			else
				break;
		}
		
		// Trailing removals need no shift because nothing follows them.
		while(getCount() > 0)
		{
			DocItem di = getItem(getCount()-1);
			if (di instanceof TextItem) 
			{
				TextItem ti = (TextItem)di;
				if (!ti.getPreserveSpaces() && ti.getText().trim().equals(""))
					removeAt(getCount()-1);
				else
					break;
			}
			else
				break;
		}
	}
	
	/**
	 * Sets every text item's and image's top to newY, keeping each left, width and height;
	 * underlines keep their old Y.
	 */
	public void shiftYPosTo(float newY) 
	{
		for(int i = 0; i < getCount(); i++ ) 
		{
			DocItem di = getItem(i);
			if(di instanceof TextItem) 
			{
				TextItem ti = (TextItem)di;
				Rectangle rect = new Rectangle(ti.getBoundingRect().getLeft(), 
						newY, ti.getBoundingRect().getWidth(), ti.getBoundingRect().getHeight());
				ti.setBoundingRect(rect);
			}
			else if(di instanceof DocImage) 
			{
				DocImage image = (DocImage)di;
				Rectangle rect = new Rectangle(image.getBoundingRect().getLeft(), 
						newY, image.getBoundingRect().getWidth(), image.getBoundingRect().getHeight());
				image.setBoundingRect(rect);
			}
		}
	}

	
	public void setTabCounter(int tabCounter) {
		this.tabCounter = tabCounter;
	}

	public void setLineAscent(float lineAscent) {
		
		if(this.lineAscent < lineAscent)
			this.lineAscent = lineAscent;
	}
	public void setExplicitTabs(HashMap<Integer, Tab> tabs)
	{
		this.explicitTabs = tabs;
	}
	/**
	 * Raising the content height also sets the line's height to it.
	 */
	public void setLineContentHeight(float contentHeight) {
		
		if (this.lineContentHeight < contentHeight) {
			this.lineContentHeight = contentHeight;
			setHeight(contentHeight);
		}
	}
	public void setLineDescent(float lineDescent) {
		if (this.lineDescent < lineDescent)
			this.lineDescent = lineDescent;
	}

	public void setActualLineHeight(float actualLineHeight) {
		this.actualLineHeight = actualLineHeight;
	}

	public float getLineAscent() {
		return lineAscent;
	}

	public void shiftTextItemsHorizontally(float shiftWidth)
	{
		shiftTextItemsHorizontally(shiftWidth,0);
	}


	public void setLineHeight(float lineHeight) {
		if (this.lineHeight < lineHeight)
			this.lineHeight = lineHeight;
	}

	public int getTabCounter() {
		return tabCounter;
	}

	public float getActualLineHeight() {
		return actualLineHeight;
	}

	/**
	 * Groups consecutive underlined text items, gives each item in a group an underline Line, and
	 * then puts all of them on the group's lowest baseline with the group's thickest pen. Returns
	 * the first item's thickness plus 2 for the last group found, or -1 when nothing is underlined
	 * or the line was already handled.
	 */
	public float handleUnderlinedText() 
	{
		if(underlineHandled)
			return -1;

		float addtnlSpace = -1;
		float commonBaseline = 0;
		float maxUnderlineThickness = 0;
		float underlineStartX = 0;
		float underlineEndX = 0;
		int underlineStart = 0, underlineEnd = 0;

		int i = 0;
		while (i < this.getCount()) 
		{
			DocItem di = this.getItem(i);

			if (di instanceof TextItem) 
			{
				TextItem ti = (TextItem) di;
				// font style bit 4 marks underlined text
				if (ti.getRunProperties() != null
						&& ti.getRunProperties().getFont() != null
						&& ((ti.getRunProperties().getFont().getFontStyle() & FontStyle.UNDERLINE) != 0)) 
				{

					underlineStart = i;
					if (ti.getRunProperties().getFont().getUnderlinedPosition() == 2.1474836E09F) 
						fixUnderlineFont(ti);

					// The baseline is the item's top plus the line descent; later group members
					// can only lower it through Math.max.
					commonBaseline = ti.getBoundingRect().getTop()
							+ getLineDescent();
					maxUnderlineThickness = ti.getRunProperties().getFont().getUnderlineThickness();
					// Extra space reserved below the line: with thickness 1 this returns 3.
					addtnlSpace = maxUnderlineThickness + 2;
					underlineStartX = ti.getBoundingRect().getX() - ti.getTabSpaceBeforeText();
					underlineEndX = ti.getBoundingRect().getX() + ti.getBoundingRect().getWidth();
					ti.setDrawUnderlineAsALine(true);
					Line currentUnderline = new Line(underlineStartX,
							 					commonBaseline - maxUnderlineThickness,
							 					underlineEndX,
							 					commonBaseline - maxUnderlineThickness);
					currentUnderline.getPen().setPenWidth(maxUnderlineThickness);
					currentUnderline.getPen().setColor(ti.getRunProperties().getBrush().getColor());
					ti.setUnderline(currentUnderline);
					

					// Extends the group over the following items; i follows j, so after the loop i
					// points at the item that ended the group or at the last item.
					for (int j = i + 1; j < this.getCount(); j++) 
					{
						i = j;
						if (!(this.getItem(j) instanceof TextItem))
							break;
						TextItem groupItem = (TextItem) this.getItem(j);
						if (groupItem.getRunProperties() != null
								&& groupItem.getRunProperties().getFont() != null
								&& ((groupItem.getRunProperties().getFont().getFontStyle() & FontStyle.UNDERLINE) != 0)) 
						{
							this.fixUnderlineFont(groupItem);

							commonBaseline = Math.max(groupItem
									.getBoundingRect().getTop()
									+ getLineDescent(), commonBaseline);
							maxUnderlineThickness = Math.max(groupItem
									.getRunProperties().getFont()
									.getUnderlineThickness(),
									maxUnderlineThickness);
							underlineEndX = groupItem.getBoundingRect().getX() + groupItem.getBoundingRect().getWidth();
							groupItem.setDrawUnderlineAsALine(true);
							currentUnderline = new Line(groupItem.getBoundingRect().getX() - groupItem.getTabSpaceBeforeText(), 
														commonBaseline - maxUnderlineThickness,
														underlineEndX,
														commonBaseline - maxUnderlineThickness);
							currentUnderline.getPen().setPenWidth(maxUnderlineThickness);
							currentUnderline.getPen().setColor(groupItem.getRunProperties().getBrush().getColor());
							groupItem.setUnderline(currentUnderline);
						} 
						else
							break;
					}

					underlineEnd = i;

					// Second pass: now that the group's baseline and thickness are final, every
					// member's underline is rewritten so the segments line up.
					for (int j = underlineStart; j <= underlineEnd; j++) 
					{
						if (this.getItem(j) instanceof TextItem) 
						{
							TextItem groupItem = (TextItem) this.getItem(j);
							if (groupItem.getUnderline() != null) 
							{
								groupItem.getUnderline().getPen().setPenWidth(
										maxUnderlineThickness);

								groupItem.getUnderline().setStartY(
										commonBaseline);
								groupItem.getUnderline().setEndY(
										commonBaseline);
								// When the next item in the group is a Run, the underline ends at
								// that run's X, which closes any gap between adjacent segments.
								if(j < underlineEnd && this.getItem(j + 1) instanceof Run)
								{
									Run nextRun = (Run)this.getItem(j + 1);
									groupItem.getUnderline().setEndX(nextRun.getBoundingRect().getX());
								}
							}
						}
					}

					// Resets the group accumulators so the next group starts from zero.
					commonBaseline = 0;
					maxUnderlineThickness = 0;
					underlineStartX = 0;
					underlineEndX = 0;

					// If items remain after i, i already points at the item that ended the group
					// and is examined again without advancing; otherwise advancing ends the scan.
					if (this.getCount() > i + 1)
						;
					else
						i++;
				}
				else
					i++;
			} 
			else
				i++;
		}

		underlineHandled = true;
		return addtnlSpace;
	}

	public float getTextHeight() {
		return textHeight;
	}

	/**
	 * Each item draws itself in list order, so later items paint over earlier ones.
	 */
	@Override
	public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException {
	
	
		for(int i = 0; i < this.getCount(); i++)
		{
			this.getItem(i).draw(g);
		}
	}
	
	/**
	 * Places text items at curLeft/curTop, keeping each item's vertical offset from the line's Y
	 * and the horizontal gaps between consecutive text items. Items at lefts 100 and 130 moved to
	 * curLeft 10 land at 10 and 40.
	 */
	public void moveTextItems(float curLeft, float curTop)
	{
		float newLeft = 0, newTop = 0;
		float left = curLeft;
		float top = curTop;
		boolean firstText = true;
		for(int i = 0; i < this.getCount(); i++)
		{
			DocItem di = getItem(i);
			if(di instanceof TextItem)
			{
				TextItem ti = (TextItem)di;
				// Vertical offset of this item from the line's top, added to curTop below.
				newTop = di.getBoundingRect().getTop() - this.getY();
				if (!firstText)
				{
					// Advances by the gap from the previous text item's original left, so the
					// spacing survives the move.
					left = left + di.getBoundingRect().getLeft() - newLeft;
				}
				firstText = false;
				newLeft = di.getBoundingRect().getLeft();
				Rectangle rect = new Rectangle(left, 
						top + newTop, ti.getBoundingRect().getWidth(), 
						ti.getBoundingRect().getHeight());
				ti.setBoundingRect(rect);
			}
		}
	}


	public HashMap<Integer, Tab> getExplicitTabs() {
		return explicitTabs;
	}
	public void setLineSpace(float lineSpace) {
		this.lineSpace = lineSpace;
	}

}
