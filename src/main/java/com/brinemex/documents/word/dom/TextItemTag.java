/*
 * Measures a single text run on a graphics surface and stores the results on its TextItem. It also
 * keeps per-character boxes and tab-related values that other layout code reads and writes through
 * accessors. measure(surface, text) is the core: it applies reduced font sizes for non-baseline
 * and small-caps runs. The larger measure overload uses it to set the item's size and font
 * metrics, and optionally the width before a decimal tab. breakTextItemsAsPerWindowSize uses it to
 * split the run into clones that each fit a region width.
 */
package com.brinemex.documents.word.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.pdf.FillTextSettings;

import java.util.ArrayList;
import java.util.List;

public class TextItemTag extends DocItem {

	private TextItem textItem;

	// Bounding boxes of the individual characters of the text item, filled by
	// measureCharBBoxes.
	private Rectangle[] charBBoxes;
	/**
	 * spaceAfterChar and charBBoxes are arrays that assign shares by reference with the
	 * destination tag.
	 */
	private float[] spaceAfterChar;
	private int tabCount = 0;
	private float tabSpaceBeforeDecimal;
	private float tabAccumulatedWidth;
	private boolean tabbed;
	/**
	 * Bounds object reused for every per-character measurement.
	 */
	private Rectangle measureBounds = new Rectangle();

	public TextItemTag(TextItem textItem) {
		super();
		this.textItem = textItem;
		this.setAssociatedItem(textItem);
	}

	public Rectangle[] getCharBBoxes() {
		return this.charBBoxes;
	}

	public void measure(RunProperties finalRunProperties, IGraphicsSurface graphicSurface,
			StringBuilder accumulatedString, boolean tab_decimalChar, int prevCount, boolean trimTrailingSpace) {
		String textToMeasure;
		if (trimTrailingSpace)
			textToMeasure = textItem.getText().replaceAll(FillTextSettings.decodeString(""), "");
		else
			textToMeasure = textItem.getText();

		Size size = measure(graphicSurface, textToMeasure);
		textItem.setWidth(size.getWidth());
		textItem.setHeight(size.getHeight());
		Font font = finalRunProperties.getFont();
		// A font size of Integer.MAX_VALUE is treated as unset and replaced by 10 on the shared
		// Font object itself.
		if (font.getSize() == (float) Integer.MAX_VALUE)
			font.setSize(10.0f);
		textItem.setBaseLineOffset(graphicSurface.getAscent(font));
		textItem.setAscent(graphicSurface.getAscent(font));
		textItem.setDescent(graphicSurface.getDescent(font));
		textItem.setLeading(graphicSurface.getLeading(font));
		// For a decimal tab, the loop finds the first digit at or after prevCount, then skips past
		// its run of digits. It then measures the text up to that point. For "Total 12.50" with
		// prevCount 0, the digits start at 6 and the run ends at 8, so "Total 12" is measured. If
		// no digit is found or it is the last character, tabSpaceBeforeDecimal is left unchanged.
		if (tab_decimalChar && accumulatedString != null) {
			int decimalCharIndex = prevCount;
			while ((decimalCharIndex < accumulatedString.length())
					&& (accumulatedString.charAt(decimalCharIndex) < '0'
							|| accumulatedString.charAt(decimalCharIndex) > '9'))
				decimalCharIndex++;
			if (decimalCharIndex < accumulatedString.length() - 1) {
				while ((decimalCharIndex <= accumulatedString.length() - 1)
						&& (accumulatedString.charAt(decimalCharIndex) >= '0'
								&& accumulatedString.charAt(decimalCharIndex) <= '9'))
					decimalCharIndex++;
				if (decimalCharIndex <= accumulatedString.length() - 1) {
					String str = accumulatedString.toString().substring(0, decimalCharIndex);
					size = measure(graphicSurface, str);
					setTabSpaceBeforeDecimal(size.getWidth());
				} else {
					size = measure(graphicSurface, accumulatedString.toString());
					setTabSpaceBeforeDecimal(size.getWidth());
				}
			} else {
				return;
			}
		}

	}

	public float getTabAccumulatedWidth() {
		return tabAccumulatedWidth;
	}

	public void setTabAccumulatedWidth(float tabAccumulatedWidth) {
		this.tabAccumulatedWidth = tabAccumulatedWidth;
	}

	public float[] getSpaceAfterChar() {
		return spaceAfterChar;
	}

	public void setSpaceAfterChar(float[] spaceAfterChar) {
		this.spaceAfterChar = spaceAfterChar;
	}

	public int getTabCount() {
		return tabCount;
	}

	public void setTabCount(int tabCount) {
		this.tabCount = tabCount;
	}

	public void setTabSpaceBeforeDecimal(float tabSpaceBeforeDecimal) {
		this.tabSpaceBeforeDecimal = tabSpaceBeforeDecimal;
	}

	public float getTabSpaceBeforeDecimal() {
		return tabSpaceBeforeDecimal;
	}

	public void measureCharBBoxes(IGraphicsSurface graphicSurface) {
		charBBoxes = new Rectangle[textItem.getText().length()];

		for (int i = 0; i < textItem.getText().length(); i++) {
			Size size = new Size(0.0f, 0.0f);
			size = graphicSurface.measure(Character.toString(textItem.getText().charAt(i)),
					textItem.getRunProperties().getFont(), textItem.getRunProperties().getTextAlignment(),
					measureBounds);
			// Each box sits at the origin with the character's own width and height, so boxes hold
			// sizes only, not offsets along the text.
			charBBoxes[i] = new Rectangle(0.0f + 0.0f, 0.0f, 0.0f + size.getWidth(), size.getHeight());
		}

	}

	public DocItem getAssociatedItem() {
		return super.getAssociatedItem();
	}

	public boolean isTabbed() {
		return tabbed;
	}

	@Override
	public void assign(DocItem source, DocItem dest) {
		super.assign(source, dest);
		TextItemTag tItemTagDest = (TextItemTag) dest;
		TextItemTag tItemTagSrc = (TextItemTag) source;
		tItemTagDest.setSpaceAfterChar(tItemTagSrc.getSpaceAfterChar());
		tItemTagDest.setTabSpaceBeforeDecimal(tItemTagSrc.getTabSpaceBeforeDecimal());
		tItemTagDest.setTabAccumulatedWidth(tItemTagSrc.getTabAccumulatedWidth());
		tItemTagDest.setCharBBoxes(tItemTagSrc.getCharBBoxes());
		tItemTagDest.setTabbed(tItemTagSrc.isTabbed());
	}

	public TextItemTag clone() {
		TextItemTag tiTag = new TextItemTag(textItem);
		assign(this, tiTag);
		return tiTag;
	}

	public void setAssociatedItem(DocItem value) {

		super.setAssociatedItem(value);
		// A value that is not a TextItem clears textItem, and the other methods then have no text
		// to work on.
		textItem = (TextItem) (value instanceof TextItem ? value : null);
	}

	/**
	 * The characters are added one at a time and each growing prefix is measured. When a prefix
	 * goes past the region width, the text before the last character becomes a clone carrying
	 * finalRunProperties, and a new prefix starts with that character. Empty text gives an empty
	 * list.
	 */
	public List<TextItem> breakTextItemsAsPerWindowSize(Rectangle displayRgn, RunProperties finalRunProperties,
			IGraphicsSurface graphicSurface) {
		List<TextItem> textItems = new ArrayList<TextItem>();
		StringBuilder strBuilder = new StringBuilder();
		Size size = new Size(0.0f, 0.0f);
		float width = 0.0f;
		float prevWidth = 0.0f;
		float maxHeight = 0.0f;
		float prevHeight = 0.0f;
		for (int i = 0; i < textItem.getText().length(); i++) {
			strBuilder.append(textItem.getText().charAt(i));
			size = measure(graphicSurface, strBuilder.toString());
			width = size.getWidth();
			maxHeight = Math.max(size.getHeight(), maxHeight);
			if (width > displayRgn.getWidth() || i == (textItem.getText().length() - 1)) {
				// If the first character already overflows, or the text has one character, the
				// original item is returned unsplit.
				if (i == 0) { // no need to break line
					textItems.add(textItem);
					return textItems;
				}
				if (width > displayRgn.getWidth())
					strBuilder.deleteCharAt(strBuilder.length() - 1);

				TextItem tItem = (TextItem) textItem.clone();
				tItem.setText(strBuilder.toString());
				tItem.setRunProperties(finalRunProperties);
				tItem.setWidth(prevWidth);
				tItem.setHeight(prevHeight);
				textItems.add(tItem);
				// Width added by the current character, carried into the next piece as its
				// starting width.
				prevWidth = width - prevWidth;
				prevHeight = maxHeight;

				// the last character does not fit and goes into an item of its own
				if (width > displayRgn.getWidth() && i == (textItem.getText().length() - 1)) {
					strBuilder.setLength(0);
					strBuilder.append(textItem.getText().charAt(i));

					TextItem newItem = (TextItem) textItem.clone();
					newItem.setText(strBuilder.toString());
					newItem.setRunProperties(finalRunProperties);
					newItem.setHeight(prevHeight);
					newItem.setWidth(prevWidth);

					textItems.add(newItem);
				}
				width = prevWidth;
				strBuilder.setLength(0);
				strBuilder.append(textItem.getText().charAt(i));
			}
			prevWidth = width;
			prevHeight = maxHeight;
		}
		return textItems;
	}

	public Size measure(IGraphicsSurface graphicSurface, String text) {
		if (text == null)
			text = textItem.getText();
		RunProperties runProperties = textItem.getRunProperties();
		Font font = runProperties.getFont();
		if (font.getSize() == (float) Integer.MAX_VALUE)
			font.setSize(10.0f);

		// Height comes from the full-size font. Only the width is taken from the reduced font
		// below.
		Size s = graphicSurface.measure(text, font);
		// Subscript/superscript and small caps text is measured with a reduced
		// font size.
		float factor = 1.0f;
		// The factors multiply. A 12pt run that is both subscript and small caps is measured at 12
		// × 0.67 × 0.8 = 6.432pt.
		if (runProperties.getTextAlignment() != TextAlignment.BASELINE) {
			factor *= 0.67f;
		}
		if (textItem.isSmallCaps()) {
			factor *= 0.8f;
		}
		if (factor != 1.0f) {
			Font font2 = new Font(font.getFamilyName(), font.getSize() * factor, font.getFontStyle());
			s.setWidth(graphicSurface.measure(text, font2).getWidth());
		}
		return s;
	}

	public void setTabbed(boolean isTabbed) {
		this.tabbed = isTabbed;
	}

	public void setCharBBoxes(Rectangle[] charBBoxes) {
		this.charBBoxes = charBBoxes;
	}

}
