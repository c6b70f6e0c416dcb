/*
 * Gathers text elements keyed by their x position in a TreeMap, so iteration runs left to right,
 * with elements at the same x kept together in an ArrayList. buildText walks them once to fill
 * text, boundingRects and charColors, giving each inserted gap space its own rectangle and a null
 * color. getBoundingRectForMatchString then reads index ranges of those two lists. formatText
 * renders the same elements as plain text, turning horizontal gaps into spaces, and appendLines or
 * writeLines put it after line breaks sized from the distance between leftEdge and rightEdge.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

class WordDelimiters{

	SortedMap elementsByX; //the value is a PDFPageTextElement, or an ArrayList of PDFPageTextElements sharing the same x
	/**
	 * startX is set by buildText to the x of the first collected rectangle; rightEdge comes from
	 * the constructor.
	 */
	double startX, rightEdge;
	int spaceWidth;
	ArrayList boundingRects;
	String text;
	ArrayList charColors; //color of each char, in the order of boundingRects
	/**
	 * Height of the tallest element bounding rect passed to addElement; used when the caller
	 * supplies a charHeight of 0.
	 */
	double maxHeight = 0;

	@Override
	public String toString(){
		if(text != null)
			return text;
		else
			return super.toString();
	}

	String formatText(TXTWriterFormatterSettings settings){
		Iterator temp = elementsByX.values().iterator();
		StringBuffer strBuff = new StringBuffer();

		Object value = null;
		PDFPageTextElement textElement = null;
		ArrayList textElements = null;

		// -1 marks an unknown edge; single elements skip the gap test when either side is -1.
		double prevX = -1f;
		double currX = -1f;

		while (temp.hasNext())
		{
			value = temp.next();
			if( value instanceof PDFPageTextElement)
			{

				textElement = (PDFPageTextElement) value;

				try
				 {
				if (textElement.charBoundingRects != null)
					currX = ((Rectangle2D) textElement.charBoundingRects.get(0)).getX();
				 else
					currX= -1f;
				 }
				 catch (ArrayIndexOutOfBoundsException e)
				 {
					 currX= -1f;
				 }

				if(prevX != -1f && currX != -1f){
					Point2D p1 = new Point2D.Double(prevX, 0f);
					Point2D p2 = new Point2D.Double(currX, 0f);

					double distBetChars = p2.distance(p1);

					// A single element adds at most one space, and only when it starts right of
					// the previous right edge by more than its spaceCharWidth: prevX 100, currX
					// 112 and width 5 give one space.
					if (distBetChars > textElement.spaceCharWidth && currX > prevX) {
						strBuff.append(' ');
					}
				}

				// Wide character spacing: follow each char with a space
				if( textElement.getTextState().getCharSpace() > textElement.spaceCharWidth)
				{
					for(int i =0; i < textElement.text.length(); i++)
					{
						strBuff.append(textElement.text.charAt(i));
						strBuff.append(' ');
					}
				}

				else
					strBuff.append(textElement.text);

				 try
				 {
				 if (textElement.charBoundingRects != null)
				 {
	   			    Rectangle2D  rectText = (Rectangle2D ) (textElement.charBoundingRects.get(textElement.charBoundingRects.size()-1));
	   			   	prevX = rectText.getX() + rectText.getWidth();
				 }
	   			  else
  	   			  prevX = -1f;
				  }
	   			  catch (ArrayIndexOutOfBoundsException e)
				  {
	   			  prevX = -1f;
				  }
			}
			else
			{
				// Elements sharing one x are written in list order, each preceded by ceil(gap /
				// spaceCharWidth) spaces: a 12 unit gap with width 5 gives 3.
				textElements = (ArrayList) value;

					for(int i = 0; i < textElements.size(); i++)
				{
					textElement = (PDFPageTextElement)textElements.get(i);

					try
					 {
					currX = ((Rectangle2D) textElement.charBoundingRects.get(0)).getX();
					 }
					 catch (ArrayIndexOutOfBoundsException e)
					 {
			            currX = -1f;
					 }


					// With no known previous edge, leading spaces are counted from x 0 instead:
					// currX 20 and width 5 give 4.
					if(prevX == -1)
					{
						if(currX > textElement.spaceCharWidth)
						{
							int spaceWidth = (int)Math.ceil(currX/textElement.spaceCharWidth);

							// A zero spaceCharWidth makes the double quotient infinite, which the
							// int cast turns into Integer.MAX_VALUE; the count is then taken from
							// measureCharWidth of the scaled font size.
							if(spaceWidth == Integer.MAX_VALUE)
								spaceWidth = (int)Math.ceil(currX/SearchableTextRenderer.measureCharWidth((int)textElement.getScaledFontSize()));

							for(int j = 0; j < spaceWidth; j++)
									strBuff.append(' ');
						}
					}

					else if(currX != -1f)
					{
					Point2D p1 = new Point2D.Double(prevX, 0f);
					Point2D p2 = new Point2D.Double(currX, 0f);

					double distBetChars = p2.distance(p1);

						if(distBetChars > textElement.spaceCharWidth)
					{
						int spaceWidth = (int)Math.ceil(distBetChars/textElement.spaceCharWidth);

						if(spaceWidth == Integer.MAX_VALUE)
						{
							spaceWidth = (int)Math.ceil(currX/SearchableTextRenderer.measureCharWidth((int)textElement.getScaledFontSize()));

						}

						for(int j = 0; j < spaceWidth; j++)
								strBuff.append(' ');
					}
					}


					if( textElement.getTextState().getCharSpace() > textElement.spaceCharWidth)
					{
						for(int k =0; k < textElement.text.length(); k++)
						{
							strBuff.append(textElement.text.charAt(k));
							strBuff.append(' ');
						}
					}
					else
					strBuff.append(textElement.text);

					try
					 {
					Rectangle2D rectText = (Rectangle2D) textElement.charBoundingRects
								.get(textElement.charBoundingRects.size() - 1);
						prevX = rectText.getX() + rectText.getWidth();

					 }
					 catch (ArrayIndexOutOfBoundsException e)
					 {
			            prevX = -1f;
					 }


				}
			}
		}

		String str = strBuff.toString();

		return str;
	}

	void appendLines(ArrayList lines, double leftEdge, double charHeight, TXTWriterFormatterSettings settings)throws IOException
	{
		double width = rightEdge - leftEdge;

		if(charHeight == 0.0)
			charHeight = maxHeight;

		// The distance divided by charHeight gives the line count, rounded up when the fraction
		// exceeds 0.1: width 25 and height 10 give 3.
		int numLines = (int)(width/charHeight);

		if((width/charHeight) - numLines > 0.1)
			numLines ++;

		boolean paragraphBreakAvlbl = true;
		boolean isAddedLines = false;

		// Paragraph breaks take precedence: two or more lines become exactly two CRLF entries and
		// the line break branch is skipped.
		if((settings.isParagraphBreaksOn()) && (paragraphBreakAvlbl && numLines >= 2 ))
		{
			numLines = 2;
			for(int i = 0; i < numLines; i ++)
				lines.add("\r\n");
			numLines = 0;
			isAddedLines = true;
		}
		if(!isAddedLines && settings.isLineBreaksOn())
		{
			// Line breaks alone add at most one CRLF, and add one even for a zero count once lines
			// already holds entries.
			if(numLines == 0 && lines.size() > 0)
				numLines = 1;
			else if(numLines > 1)
				numLines = 1;

			for(int i = 0; i < numLines; i ++)
				lines.add("\r\n");
		}

		String str = formatText(settings);

		if(!settings.isLineBreaksOn() && !str.endsWith(LayoutEngine.unmask("")))
			str += FontStyle.decodeString("");
		lines.add( str );
	}

	void buildText()
	{
		Iterator temp = elementsByX.values().iterator();

		StringBuffer strBuff = new StringBuffer();

		Object value = null;
 		PDFPageTextElement textElement = null;
 		ArrayList textElements = null;
 		float prevFontSize = 0;

 		double prevX = -1f;
 		double currX = -1f;

		while (temp.hasNext())
		{
			value = temp.next();

			if( value instanceof PDFPageTextElement)
			{
				textElement = (PDFPageTextElement) value;

				try	 {
					currX = ((Rectangle2D) textElement.charBoundingRects.get(0)).getX();
				} catch (IndexOutOfBoundsException e) {
					currX= -1f;
				}

				// buildText only inserts a space when the element begins right of the previous
				// one's right edge.
				if(prevX != -1f && currX != -1f && currX > prevX){
					Point2D p1 = new Point2D.Double(prevX, 0f);
					Point2D p2 = new Point2D.Double(currX, 0f);
	    			double distBetChars = p2.distance(p1);

					// A change of font size forces a space even for a gap narrower than
					// spaceCharWidth.
					if(textElement.getFontSize() != prevFontSize) {
						strBuff.append(' ');
						// The inserted space gets a zero-height rectangle covering the gap at the
						// element's y and a null color, one entry in each list.
						boundingRects.add( new Rectangle2D.Double(prevX, textElement.position.getY(), distBetChars, 0f));
						charColors.add(null);
					 }
					else if(distBetChars > textElement.spaceCharWidth) {
						strBuff.append(' ');
						boundingRects.add(new Rectangle2D.Double(prevX, textElement.position.getY(), distBetChars, 0f));
						charColors.add(null);
					}
				}

				strBuff.append(textElement.text);

				boundingRects.addAll(textElement.getCharBoundingRects());

				int renderingMode = textElement.getTextState().getRenderingMode();

				Color color = null;

				if(renderingMode == 0)	//Only Fill:
					color = textElement.getFillColor();
				else if(renderingMode == 0)
					color = textElement.getStrokeColor();
				else
					color = textElement.getFillColor();

				// One color per character rectangle keeps charColors in step with boundingRects.
				for(int i = 0; i < textElement.getCharBoundingRects().size(); i++)
					 charColors.add(color);

				try {
					Rectangle2D rectText = (Rectangle2D) textElement.charBoundingRects.get(textElement.charBoundingRects.size() - 1);
					prevX = rectText.getX() + rectText.getWidth();
	   			} catch (ArrayIndexOutOfBoundsException e) {
	   				prevX = -1f;
	   			}

	   			prevFontSize = textElement.getFontSize();
			}
			else
			{
				// A same-x group resets prevX and font size, so no gap space goes before the next
				// element, and its members are joined with no spaces.
				prevX = -1f;
				prevFontSize = 0;

				textElements = (ArrayList) value;
				for(int i =0; i< textElements.size(); i++){
					textElement = (PDFPageTextElement)textElements.get(i);
					strBuff.append(textElement.text);
					boundingRects.addAll(textElement.getCharBoundingRects());

					int renderingMode = textElement.getTextState().getRenderingMode();

					Color color = null;

					if(renderingMode == 0)	//Only Fill:
						color = textElement.getFillColor();
					else if(renderingMode == 0)
						color = textElement.getStrokeColor();
					else
						color = textElement.getFillColor();

					for(int j = 0; j < textElement.getCharBoundingRects().size(); j++)
						 charColors.add(color);
				}
			}
		}

		text = strBuff.toString();

		// startX stays 0 when no rectangles were collected.
		if( !boundingRects.isEmpty() )
			startX = ((Rectangle2D)boundingRects.get(0)).getX();
	}


	/**
	 * True for space, tab, the listed brackets and punctuation, and straight or curly quotes; any
	 * other char, such as '-' or '?', is false.
	 */
	protected static boolean isValidWholeWordDelimiter(char c)
    {
		boolean result = true;
		switch (c)
		{
        	case ' ':
        	case '(':
    		case ')':
        	case '{':
    		case '}':
        	case '[':
    		case ']':
        	case '<':
    		case '>':
        	case ',':
    		case '.':
        	case ';':
    		case ':':
        	case '\u2018': //Left single quotation
    		case '\u2019': //Right single quotation
        	case '\u201c': //Left double quotation
    		case '\u201d': //Right double quotation
        	case '!':
    		case '\'':
        	case '"':
    		case '\t':
    			result = true;
    			break;
    		default:
    			result = false;
    			break;
		}

		return result;
    }


	/**
	 * Writes out the lines without regard to the lineBreaksOn setting.
	 */
	void writeLines(Writer writer, double leftEdge, double charHeight, TXTWriterFormatterSettings settings)throws IOException
	{
		double width = rightEdge - leftEdge;
		double heightOfElement;

		// The tallest element height is used unless the caller gives a smaller nonzero charHeight.
		heightOfElement = maxHeight;

		if(charHeight == 0.0)
			charHeight = maxHeight;
		else if(charHeight < maxHeight)
			heightOfElement = charHeight;

		int numLines = (int)(width/heightOfElement);

		// A fraction of at least 0.1 rounds up here, where appendLines needs more than 0.1; a zero
		// count becomes one line and more than two becomes two.
		if((width/heightOfElement) - numLines >= 0.1)
			numLines++;

		if(numLines == 0)
			numLines = 1;

		boolean paragraphBreakAvlbl = true;

		if(paragraphBreakAvlbl && numLines > 2 )
			numLines = 2;

		for(int i = 0; i < numLines; i ++){
			writer.write("\r\n");
		}

		String str = formatText(settings);
		writer.write(str);

	}
	
	/**
	 * Copies the rectangles for indexes start to last-1, with last capped at the list size,
	 * cloning each so the returned list shares no objects with boundingRects, and appends the
	 * matching colors to the caller's colors list. The box is the bounds of their union: start 2
	 * and last 5 cover rects 2, 3 and 4.
	 */
	protected BoundingRect getBoundingRectForMatchString(int start, int last, ArrayList colors){
        Rectangle2D r2d = null;
        ArrayList rects = new ArrayList();
        GeneralPath gp = new GeneralPath();
        
        if (last > boundingRects.size())
            last = boundingRects.size();
        
        for (int i=start; i < last; i++) {
            r2d = (Rectangle2D)((Rectangle2D)boundingRects.get(i)).clone();
            rects.add(r2d);
            colors.add(charColors.get(i));
            gp.append(r2d, true);
        
        }
        if (gp.getCurrentPoint() != null) gp.closePath();
        BoundingRect br = new BoundingRect(spaceWidth, gp.getBounds2D(), rects, rightEdge);
        
        return br;
	}
	
	
	
	/**
	 * Elements whose x is exactly equal share one map entry: the first is stored alone, a second
	 * turns the entry into an ArrayList of both, and later ones are appended.
	 */
	void addElement(PDFPageTextElement currentTextElement) {
		double x = currentTextElement.position.getX();
		
		Object object = elementsByX.get(new Double(x));
		if (object == null) elementsByX.put(new Double(x), currentTextElement);
		else if ( object instanceof PDFPageTextElement ) {
			ArrayList arr = new ArrayList();
			arr.add(object);
			arr.add(currentTextElement);
			elementsByX.put(new Double(x), arr);	
		}
		else ((ArrayList)object).add(currentTextElement);
		
		if (maxHeight < currentTextElement.getBoundingRect().getHeight()) maxHeight = currentTextElement.getBoundingRect().getHeight();
	}
	
	WordDelimiters(int spaceWidth, double rightEdge) {
		this.spaceWidth = spaceWidth;
		this.rightEdge = rightEdge;
		elementsByX = new TreeMap();
		text = "";
		boundingRects = new ArrayList();
		charColors = new ArrayList();
	}
}
