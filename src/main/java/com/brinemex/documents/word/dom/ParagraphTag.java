/*
 * Holds the layout state of one Paragraph, which is its associated item, and prepares that
 * paragraph for drawing. breakTextRuns rewrites every run, including runs inside field results,
 * into one TextItem per word via layoutTabbedRun and splitText. It tags the first word after tab
 * breaks with a TextItemTag marking it as tabbed, and splits caps and small-caps runs. measure
 * then measures each run through its RunTag and, when a decimal tab stop exists, records how much
 * width each tabbed item needs before the decimal character. calculateLayoutedSize sums the run
 * sizes, and clone and assign copy most of the flags.
 */
package com.brinemex.documents.word.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Tab;
import com.brinemex.core.dom.TextBox;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.TabStopValue;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.Field;

import java.util.ArrayList;
import java.util.List;

public class ParagraphTag extends DocItem
{
	private boolean containsDeprecatedNumbering;
	/**
	 * Starts true in the constructor and is cleared by every call to measure.
	 */
	private boolean needRecalculation;
	/**
	 * Gates removeNumberRun, which then treats the paragraph's first child as the number run.
	 */
	private boolean numRunAdded;
	private boolean fromPreviousPage;
	private boolean overflowedParagraph;
	/**
	 * Set by breakTextRuns once it has processed at least one child.
	 */
	private boolean itemsBroken;
	private HAlignment numberAlignment;
	private boolean containsField;
	private Field field;
	private boolean isNumParagraph;

	public final void setContainsField(boolean value)
	{
		containsField = value;
	}

	/**
	 * Uppercases the text of every TextItem in place, on the item objects of the original run, so
	 * the change stays even when the caller keeps the original run. In a small-caps run, each item
	 * whose text began lowercase goes into its own run with smallCaps set, and the items around it
	 * are grouped into runs of their own. Example: a small-caps run holding "Ab" and "cd" gives
	 * [AB] and [CD(small caps)]. An empty run gives an empty list.
	 */
	private ArrayList<Run> splitIntoCapRuns(Run run)
	{
		ArrayList<Run> results = new ArrayList<Run>();

		// An emptied copy of the run collects the items for each output group.
		Run run1 = run.clone();
		run1.clear();

		for (int i = 0; i < run.getCount(); i++)
		{
			if (!(run.getItem(i) instanceof TextItem))
				run1.add(run.getItem(i));
			else
			{
				TextItem item1 = (TextItem)run.getItem(i);
				boolean maintainSmallCaps = false;
				// Guards charAt against empty text; the lowercase test must run before the
				// uppercasing below.
				if (item1.getText().length() > 0)
				{
					char c = item1.getText().charAt(0);
					if (Character.isLowerCase(c))
						maintainSmallCaps = true;
				}
				item1.setText(item1.getText().toUpperCase());

				if (run.getFinalRunProperties().isSmallCaps() && maintainSmallCaps)
				{
					if (run1.getCount() > 0)
						results.add(run1);
					// Flush the items gathered so far, then give this item a run of its own,
					// followed by a fresh empty run for the next items.
					run1 = run.clone();
					run1.clear();

					item1.setRunProperties(run1.getFinalRunProperties());
					item1.setSmallCaps(true);
					run1.add(item1);
					results.add(run1);
					run1 = run.clone();
					run1.clear();
				}
				else
					run1.add(item1);
			}
		}
		if (run1.getCount() > 0)
			results.add(run1);

		return results;

	}

	@Override
	public Paragraph getAssociatedItem()
	{
		return (Paragraph) super.getAssociatedItem();
	}

	@Override
	public ParagraphTag clone()
	{
		// A new tag on the same paragraph, with the flags copied over by assign.
		ParagraphTag result = new ParagraphTag(getAssociatedItem());
		assign(this, result);
		return result;
	}

	public final void setNeedRecalculation(boolean value)
	{
		needRecalculation = value;
	}

	/**
	 * Scans the final paragraph properties for a decimal tab stop, which switches on splitting at
	 * '.' and digit boundaries. inTab and numTabsBeforeDecimal pass from run to run through the
	 * OutParameters params (index 0 and 1). A tab at the end of one run therefore still marks the
	 * first word of the next run. Word splitting runs before the caps split, so the split runs
	 * already hold word items.
	 */
	public void breakTextRuns()
	{

		// Check if the paragraph contains a decimal tab
		boolean parContainsDecimalTab = false;
		Paragraph parParagraph = getAssociatedItem();
		ParagraphProperties parParProps = parParagraph.getFinalParagraphProperties();

		if (parParProps != null && parParProps.getTabs() != null)
		{
			for (Tab parTab : parParProps.getTabs())
			{
				if (parTab.getTabStopValue() == TabStopValue.DECIMAL)
				{
					parContainsDecimalTab = true;
					break;
				}
			}
		}
		boolean inTab = false;
		int numTabsBeforeDecimal = 0;

		// getCount is read on each pass because splicing in split runs makes the child list grow.
		for(int y=0;y<parParagraph.getCount();y++){

			DocItem child1 = parParagraph.getItem(y);
			if(child1 instanceof Field){
				if(((Field)child1).getResult()!=null){
					for(int z=0;z<((Field)child1).getResult().size();z++){
						Run child2 = (Run)((Field)child1).getResult().get(z);
						OutParameters refObj = layoutTabbedRun(parContainsDecimalTab, child2, inTab, numTabsBeforeDecimal);
						inTab = (boolean)refObj.params.get(0);
						numTabsBeforeDecimal = (int)refObj.params.get(1);

						if (child2.getFinalRunProperties().isCaps() || child2.getFinalRunProperties().isSmallCaps())
						{
							ArrayList<Run> runs = splitIntoCapRuns(child2);
							// Replaces the result run at z with its pieces and moves z to the last
							// piece, so the pieces are not split again. Example: z=2 with 3 pieces
							// inserts at 2, 3 and 4 and sets z to 4.
							if (runs.size() > 1)
							{
								((Field)child1).getResult().remove(z);
								for (int i = z; i < runs.size() + z; i++)
									((ArrayList<Run>)((Field)child1).getResult()).add(i,runs.get(i - z));
								z = z + runs.size() - 1;
							}
						}
					}
				}
			}

			else if (child1 instanceof Run)
			{
				Run child2 = (Run) child1;
				OutParameters refObj = layoutTabbedRun(parContainsDecimalTab, child2, inTab, numTabsBeforeDecimal);
				inTab = (boolean)refObj.params.get(0);
				numTabsBeforeDecimal = (int)refObj.params.get(1);

				if (child2.getFinalRunProperties().isCaps() || child2.getFinalRunProperties().isSmallCaps())
				{
					ArrayList<Run> runs = splitIntoCapRuns(child2);
					if (runs.size() > 1)
					{
						// The same splice on the paragraph's own children: y=1 with 2 pieces
						// inserts at 1 and 2 and continues from 3.
						parParagraph.removeAt(y);
						for (int i = y; i < runs.size() + y; i++)
							parParagraph.insert(i, runs.get(i - y));
						y = y + runs.size() - 1;
					}
				}
			}
			setItemsBroken(true);
		}
	}

	/**
	 * Anything that is not an uppercase letter counts as LOWER, including digits, spaces and
	 * punctuation.
	 */
	private static CharCase caseOf(char ch)
	{
		return Character.isUpperCase(ch) ? CharCase.UPPER : CharCase.LOWER;
	}

	public boolean isFromPreviousPage()
	{
		return fromPreviousPage;
	}

	public final boolean getNeedRecalculation()
	{
		return needRecalculation;
	}

	public final void add(Field value)
	{
		getAssociatedItem().add(value);
		containsField = true;
	}

	/**
	 * Cuts text into word tokens. When rightAlign is false, a space stays at the end of its word,
	 * so "ab cd" gives "ab " and "cd"; when it is true, the space becomes a separate spaceToken,
	 * giving "ab", spaceToken, "cd". breakOnSpecialChars emits '.' and the first non-digit after a
	 * digit as one-character tokens, so "12.5" gives "12", ".", "5" and "12a" gives "12", "a".
	 * breakOnCaseChange starts a new token at each case change, so "AbC" gives "A", "b", "C".
	 * Empty text gives an empty list.
	 */
	private static List<String> splitText(String text, boolean breakOnSpecialChars,boolean breakOnCaseChange,boolean rightAlign)
	{
		ArrayList<String> result = new ArrayList<String>();

		StringBuilder tokenSB = new StringBuilder();	
		String spaceToken = ScrollBarInfo.decodeString("");

		boolean isPrevDigit = false;
		boolean isDigit = false;
		// Seeding from the first character keeps the first character from counting as a case
		// change, which would start an empty split.
		CharCase charCase = text.length() > 0 ? caseOf(text.charAt(0)) : CharCase.LOWER;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			CharCase charCase1 = caseOf(text.charAt(i));
			isDigit = ch >= '0' && ch <= '9' ? true : false;
			if (ch == ' ')
			{
				if (!rightAlign)
					tokenSB = tokenSB.append(' ');
				if(tokenSB.length()>0)
				{
					result.add(tokenSB.toString());
				}
				if (rightAlign)
					result.add(spaceToken);
				tokenSB.setLength(0);
				isDigit = false;
				isPrevDigit = false;
			}
			else if (breakOnSpecialChars && ch == '.')
			{
				if(tokenSB.length()>0)
				{
					result.add(tokenSB.toString());
				}
				tokenSB.setLength(0);
				result.add(Character.toString('.'));
			}
			else if (breakOnSpecialChars && isPrevDigit && !isDigit)
			{
				if(tokenSB.length()>0)
				{
					result.add(tokenSB.toString());
				}
				tokenSB.setLength(0);
				result.add(Character.toString(text.charAt(i)));
			}
			else if (breakOnCaseChange && charCase1 != charCase)
			{
				if(tokenSB.length()>0)
				{
					result.add(tokenSB.toString());
				}
				tokenSB.setLength(0);
				tokenSB.append(ch);
				isPrevDigit = false;
				charCase = charCase1;
			}
			else
			{
				tokenSB.append(ch);
			}
			isPrevDigit = isDigit;
		}
		if(tokenSB.length()>0)
		{
			result.add(tokenSB.toString());
		}

		return result;
	}

	public final void setField(Field value)
	{
		field = value;
	}

	public final boolean getIsNumRunAdded()
	{
		return numRunAdded;
	}

	/**
	 * Combines child sizes by their layout flow. A run that RunTag reports as ending in a
	 * line-type break stacks: its height is added and the width is the larger of the two. Any
	 * other run extends the line: its width is added and the height is the larger of the two.
	 * Example: a 30x10 run then a 20x12 breaking run gives 30x22. Images only raise the maxima,
	 * and text boxes add nothing.
	 */
	public final Size calculateLayoutedSize(IGraphicsSurface graphicsSurface)
	{
		Paragraph parParagraph = getAssociatedItem();
		Size size = null;
		float maxWidth = 0;
		float maxHeight = 0;

		for (DocItem docItem : parParagraph)
		{
			Boolean breakLine = false;
			size = null;

			if (docItem instanceof Run)
			{
				Run docCurRun = (Run) docItem;
				// A RunTag is attached on first use and reused after that.
				if (docCurRun.getTag() == null)
				{
					docCurRun.setTag(new RunTag(docCurRun));
				}
				RunTag docCurRunTag = (RunTag) docCurRun.getTag();
				OutParameters refObj = docCurRunTag.calculateLayoutedSize(graphicsSurface);
				size = (Size) refObj.result;
				breakLine = (Boolean)refObj.params.get(0);
			}
			else if(docItem instanceof Field)
			{
				Field docCurField = (Field) docItem;
				if(docCurField.getResult()!=null){
					for(int i=0;i<docCurField.getResult().size();i++){
						Run tmpRun = (Run)docCurField.getResult().get(i);
						if(tmpRun.getTag()==null){
							tmpRun.setTag(new RunTag(tmpRun));
						}
						RunTag docCurRunTag = (RunTag)tmpRun.getTag();
						OutParameters refObj = docCurRunTag.calculateLayoutedSize(graphicsSurface);
						Size runSize = (Size)refObj.result;
						if((Boolean)refObj.params.get(0)){
							maxWidth = Math.max(maxWidth, runSize.getWidth());
							maxHeight = maxHeight + runSize.getHeight();
						}else{
							maxWidth = maxWidth + runSize.getWidth();
							maxHeight = Math.max(maxHeight, runSize.getHeight());
						}
					}
				}
			}
			else if (docItem instanceof WordImage)
			{
				WordImage docCurImage = (WordImage) docItem;
				if (maxWidth < docCurImage.getWidth())
				{
					maxWidth = docCurImage.getWidth();
				}
				if (maxHeight < docCurImage.getHeight())
				{
					maxHeight = docCurImage.getHeight();
				}
			}
			else if (docItem instanceof TextBox)
			{
			}

			if (size != null)
			{
				if (breakLine)
				{
					if (maxWidth < size.getWidth())
					{
						maxWidth = size.getWidth();
					}
					maxHeight = maxHeight + size.getHeight();
				}
				else
				{
					maxWidth = maxWidth + size.getWidth();
					if (maxHeight < size.getHeight())
					{
						maxHeight = size.getHeight();
					}
				}
			}
		}
		Size layoutedSize = new Size(maxWidth, maxHeight);
		return layoutedSize;
	}

	public final void setNumberAlignment(HAlignment value)
	{
		numberAlignment = value;
	}

	public final void setIsNumRunAdded(boolean value)
	{
		numRunAdded = value;
	}

	public final Field getField()
	{
		return field;
	}

	public final HAlignment getNumberAlignment()
	{
		return numberAlignment;
	}

	public final boolean getOverflowedParagraph()
	{
		return overflowedParagraph;
	}

	/**
	 * Copies every flag except fromPreviousPage and containsDeprecatedNumbering, which keep the
	 * constructor's false in the destination. The field reference is shared between both tags.
	 */
	@Override
	public void assign(DocItem source, DocItem dest)
	{
		super.assign(source, dest);
		ParagraphTag destObj = (ParagraphTag) dest;
		ParagraphTag srcObj = (ParagraphTag) source;
		destObj.setContainsField(srcObj.getContainsField());
		destObj.setField(srcObj.getField());
		destObj.setIsNumParagraph(srcObj.getIsNumParagraph());
		destObj.setIsNumRunAdded(srcObj.getIsNumRunAdded());
		destObj.setItemsBroken(srcObj.getItemsBroken());
		destObj.setMarkForDelete(srcObj.getMarkForDelete());
		destObj.setNeedRecalculation(srcObj.getNeedRecalculation());
		destObj.setNumberAlignment(srcObj.getNumberAlignment());
		destObj.setOverflowedParagraph(srcObj.getOverflowedParagraph());
	}

	public void setContainsDeprecatedNumbering(boolean value)
	{
		containsDeprecatedNumbering = value;
	}

	/**
	 * Empties the run and refills it, keeping non-text items and replacing each TextItem with one
	 * TextItem per word. Each run of consecutive TAB breaks is counted, and the first word after
	 * them gets tabbed=true and that count, after which both counters reset. Example: tab, tab,
	 * "12.5" under a decimal tab gives tab, tab, "12" (tabbed, count 2), ".", "5". The updated
	 * counters go in params, and result is left null.
	 */
	private OutParameters layoutTabbedRun(boolean parContainsDecimalTab, Run child2, boolean inTab, int numTabsBeforeDecimal)
	{
		ArrayList<DocItem> allItems = new ArrayList<DocItem>();
		for(int i=0;i<child2.getCount();i++){
			allItems.add(child2.getItem(i));
		}
		child2.clear();

		Paragraph curPara = getAssociatedItem();

		for (DocItem docItem : allItems)
		{

			if (docItem instanceof Break && ((Break) docItem).getBreakType() == BreakType.TAB)
			{
				inTab = true;
				child2.add(docItem);
				numTabsBeforeDecimal++;
			}
			else if (docItem instanceof TextItem)
			{
				TextItem textItem = (TextItem) docItem;
				List<String> textInWords = null;
				// Alignments other than LEFT make spaces separate tokens. Small-caps runs split at
				// case changes so that splitIntoCapRuns can later isolate the lowercase parts.
				if (curPara.getFinalParagraphProperties().gethAlignment() != HAlignment.LEFT)
					textInWords = splitText(textItem.getText(), parContainsDecimalTab, child2.getFinalRunProperties().isSmallCaps(), true);
				else
					textInWords = splitText(textItem.getText(), parContainsDecimalTab, child2.getFinalRunProperties().isSmallCaps(), false);

				if (textInWords.size() > 0)
				{
					for (int i = 0; i < textInWords.size(); i++)
					{
						TextItem wordTextItem = new TextItem(textInWords.get(i),
																textItem.getRunProperties());

						// Every new word gets a TextItemTag; measure and RunTag cast each
						// TextItem's tag to this type.
						wordTextItem.setTag(new TextItemTag(wordTextItem));
						if (inTab)
						{
							TextItemTag wordTextItemTag = (TextItemTag) wordTextItem.getTag();
							wordTextItemTag.setTabbed(true);
							wordTextItemTag.setTabCount(numTabsBeforeDecimal);
							inTab = false;
							numTabsBeforeDecimal = 0;
						}

						// Only the first and last word take the source item's preserveSpaces
						// setting. A source item whose text is empty produces no words and is
						// dropped.
						if (i == 0 || i == textInWords.size() - 1)
							wordTextItem.setPreserveSpaces(textItem.getPreserveSpaces());
						child2.add(wordTextItem);
					}
				}

			}
			else
			{
				child2.add(docItem);
			}
		}

		OutParameters retObj = new OutParameters();
		retObj.params.add(inTab);
		retObj.params.add(numTabsBeforeDecimal);
		retObj.result = null;
		return retObj;
	}

	public final boolean getIsNumParagraph()
	{
		return isNumParagraph;
	}

	public final void setItemsBroken(boolean value)
	{
		itemsBroken = value;
	}

	public final boolean getContainsField()
	{
		return containsField;
	}

	public final void setIsNumParagraph(boolean value)
	{
		isNumParagraph = value;
	}

	public final void setOverflowedParagraph(boolean value)
	{
		overflowedParagraph = value;
	}

	public boolean getContainsDeprecatedNumbering()
	{
		return containsDeprecatedNumbering;
	}

	public void setFromPreviousPage(boolean value)
	{
		fromPreviousPage = value;
	}

	/**
	 * The first pass measures every run, including field result runs, and tells RunTag when the
	 * run belongs to the last child. When the paragraph's own properties hold a decimal tab stop,
	 * the second pass walks direct child runs. It sets each TextItemTag's tabSpaceBeforeDecimal to
	 * the width remaining from that item up to the decimal point of its tabbed block.
	 */
	public void measure(Rectangle displayRgn, IGraphicsSurface graphicSurface)
	{
		Paragraph parParagraph = getAssociatedItem();
		int totalCount = parParagraph.getCount();

		for(int paraIndex=0;paraIndex <totalCount;paraIndex++){
			DocItem docItem = parParagraph.getItem(paraIndex);
			boolean isLastPara = paraIndex == totalCount -1;

			if(docItem instanceof Field && ((Field)docItem).getResult()!=null){
				for(int i=0;i<((Field)docItem).getResult().size();i++){
					Run tmpRun = (Run)((Field)docItem).getResult().get(i);
					if(tmpRun.getTag()==null)
						tmpRun.setTag(new RunTag(tmpRun));

					((RunTag)tmpRun.getTag()).measure(displayRgn, graphicSurface, isLastPara, null, false, 0);
				}
			}
			
			if (docItem instanceof Run)
			{
				Run docCurRun = (Run) docItem;
				if (docCurRun.getTag() == null)
				{
					docCurRun.setTag(new RunTag(docCurRun));
				}
				RunTag docCurRunTag = (RunTag) docCurRun.getTag();

				docCurRunTag.measure(displayRgn, graphicSurface, isLastPara, null, false, 0);
			}

		}

		// Check if there is a decimal tab in the paragraph
		boolean decimalTabFound = false;
		if (parParagraph.getParagraphProperties() != null && parParagraph.getParagraphProperties().getTabs() != null)
		{
			for (Tab parTab : parParagraph.getParagraphProperties().getTabs())
			{
				if (parTab.getTabStopValue() == TabStopValue.DECIMAL)
				{
					decimalTabFound = true;
					break;
				}
			}
		}
		// If there is no decimal tab found, there is no need to layout the
		// items having decimal characters.
		needRecalculation = false;
		if (!decimalTabFound)
			return;

		// Go through the items after each tab and compute the space
		// available before the decimal character.
		boolean inTab = false;
		int tabRunIndex = 0;
		int tabItemIndex = 0;
		float accumulatedWidth = 0;
		boolean isNonDigit = false;
		boolean isLastCharDigit = false;
		for (int i = 0; i < parParagraph.getCount(); i++)
		{
			DocItem docCurItem = parParagraph.getItem(i);
			if (docCurItem instanceof Run)
			{
				Run docCurRun = (Run) docCurItem;
				for (int j = 0; j < docCurRun.getCount(); j++)
				{
					DocItem docCurItemInRun = docCurRun.getItem(j);
					if (docCurItemInRun instanceof TextItem)
					{
						TextItem docCurTextItem = (TextItem) docCurItemInRun;
						if (((TextItemTag) docCurTextItem.getTag()).isTabbed())
						{
							// A tabbed item opens a new block and resets the width count. It is
							// itself checked below, so an item that starts with '.' closes its
							// block at once.
							inTab = true;
							tabRunIndex = i;
							tabItemIndex = j;
							accumulatedWidth = 0;
							isLastCharDigit = false;
							isNonDigit = false;
						}

						// If we encounter a decimal character, we set
						// "tabSpaceBeforeDecimal" for all items from the
						// tab up until the decimal character
						if (inTab && docCurTextItem.getText().length() > 0)
						{
							char decimalCharacter = '.';
							char firstChar = docCurTextItem.getText().charAt(0);
							if (firstChar >= '0' && firstChar <= '9')
							{
								isNonDigit = false;
							}
							else
							{
								isNonDigit = true;
							}

							// If there is a decimal character, now we know how
							// much space is available before the decimal
							// character
							if (firstChar == decimalCharacter
									|| (isLastCharDigit && isNonDigit))
							{
								// The tabbed block ends here
								inTab = false;

								// Update the tab block that ended now
								for (int k = tabRunIndex; k <= i; k++)
								{
									if (parParagraph.getItem(k) instanceof Run)
									{
										Run runUptoDecimalChar = (Run) parParagraph.getItem(k);
										int m = runUptoDecimalChar.getCount();
										if (k == i)
										{
											m = j;
										}
										for (int l = tabItemIndex; l < m; l++)
										{
											if (runUptoDecimalChar.getItem(l) instanceof TextItem)
											{
												TextItem textItemUptoDecimalChar = (TextItem) runUptoDecimalChar.getItem(l);
												((TextItemTag) textItemUptoDecimalChar.getTag()).setTabSpaceBeforeDecimal(accumulatedWidth);
												accumulatedWidth -= textItemUptoDecimalChar.getWidth();
											}
										}
									}
									tabItemIndex = 0;
								}
								accumulatedWidth = 0;
							}
							else
							{
								// The running width also builds up on each item's own
								// tabAccumulatedWidth.
								accumulatedWidth += docCurTextItem.getWidth();
								TextItemTag docCurTextItemTag = (TextItemTag) docCurTextItem.getTag();
								docCurTextItemTag.setTabAccumulatedWidth(docCurTextItemTag.getTabAccumulatedWidth() + docCurTextItem.getWidth());
							}
							isLastCharDigit = false;
							char lastChar = docCurTextItem.getText().charAt(
									docCurTextItem.getText().length() - 1);
							if (lastChar >= '0' && lastChar <= '9')
							{
								isLastCharDigit = true;
							}
						}
					}
				}
			}
		}
	}

	public final boolean getItemsBroken()
	{
		return itemsBroken;
	}

	/**
	 * Removes and returns the paragraph's first child when numRunAdded is set and the paragraph
	 * has children, and returns null otherwise. numRunAdded itself is left unchanged.
	 */
	public final DocItem removeNumberRun()
	{
		if (numRunAdded && getAssociatedItem().getCount() > 0)
			return getAssociatedItem().removeAt(0);
		return null;
	}

	public boolean intersects(Rectangle r)
	{
		return getAssociatedItem().getBoundingRect().intersects(r);
	}

	/**
	 * needRecalculation starts true so that a new tag reads as not yet measured.
	 */
	public ParagraphTag(Paragraph parentPara)
	{
		itemsBroken = false;
		fromPreviousPage = false;
		overflowedParagraph = false;
		isNumParagraph = false;
		numRunAdded = false;
		containsField = false;
		containsDeprecatedNumbering = false;
		needRecalculation = true;
		setAssociatedItem(parentPara);
	}
	
}
