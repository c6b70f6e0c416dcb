package com.brinemex.documents.pdf;

import com.brinemex.documents.TXTWriterFormatterSettings;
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

/*
 * Collects the text elements of a page by their x position and builds their text.
 */
class WordUtils {
  String text;
  double startX;
  double maxHeight;
  SortedMap elementsByX;
  int pageNumber;
  double width;
  ArrayList charBounds, colors;

  // Constructs a WordUtils object for pageNum page
  WordUtils(int pageNum, double pageDeviceRectWidth) {
    pageNumber = pageNum;
    width = pageDeviceRectWidth;
    elementsByX = new TreeMap();
    text = "";
    charBounds = new ArrayList();
    colors = new ArrayList();
  }

  protected BoundingRect getBoundingRectForMatchString(int idxFrom, int idxTo, ArrayList matchedWordColorList) {
    ArrayList matchedWordCharBounds = new ArrayList();

    GeneralPath matchedWordBoundingShape = new GeneralPath();
    Rectangle2D rect = null;
    BoundingRect brect = null;
    if(idxTo > charBounds.size()) {
      idxTo = charBounds.size();
    }
    for(int k = idxFrom;k < idxTo;k++) {
      rect = (Rectangle2D)((Rectangle2D)charBounds.get(k)).clone();
      matchedWordCharBounds.add(rect);
      matchedWordColorList.add(colors.get(k));
      matchedWordBoundingShape.append(rect, true);
    }
    if(matchedWordBoundingShape.getCurrentPoint() != null) {
      matchedWordBoundingShape.closePath();
    }
    brect = new BoundingRect(pageNumber, matchedWordBoundingShape.getBounds2D(), matchedWordCharBounds, width);
    return brect;
  }

  String buildText(TXTWriterFormatterSettings settings) {
    Iterator elements = elementsByX.values().iterator();
    StringBuffer textBuffer = new StringBuffer();
    Object currentObject = null;
    PDFPageTextElement textElement = null;
    ArrayList setAtX = null;
    double rightEdge = -1, leftEdge = -1;
    while(elements.hasNext()) {
      currentObject = elements.next();
      // if the object at x is a text element
      if(currentObject instanceof PDFPageTextElement) {
        textElement = (PDFPageTextElement)currentObject;

        // Append blank spaces as in the page to replicate the spacing
        try {
          if(textElement.charBoundingRects != null) {
            leftEdge = ((Rectangle2D)textElement.charBoundingRects.get(0)).getX();
          }
          else {
            leftEdge = -1;
          }
        }
        catch(ArrayIndexOutOfBoundsException e) {
          leftEdge = -1;
        }
        if(rightEdge != -1 && leftEdge != -1) {
          // Find the gap between the previous text element and this one
          Point2D rightEndPt = new Point2D.Double(rightEdge, 0);
          Point2D leftEdgePt = new Point2D.Double(leftEdge, 0);
          double gapWidth = leftEdgePt.distance(rightEndPt);
          // a single space for a gap wider than a space char
          if(gapWidth > textElement.spaceCharWidth && leftEdge > rightEdge) {
            textBuffer.append(' ');
          }
        }
        // Append text element's String (fetched using the Encoding) value
        // Append a space char after each one, if charSpace is greater than space char width
        if(textElement.getTextState().getCharSpace() > textElement.spaceCharWidth) {
          for(int k = 0;k < textElement.text.length();k++) {
            textBuffer.append(textElement.text.charAt(k));
            textBuffer.append(' ');
          }
        }
        else {
          textBuffer.append(textElement.text);
        }
        try {
          if(textElement.charBoundingRects != null) {
            Rectangle2D rect = (Rectangle2D)textElement.charBoundingRects.get(textElement.charBoundingRects.size() - 1);
            rightEdge = rect.getX() + rect.getWidth();
          }
          else {
            rightEdge = -1;
          }
        }
        catch(ArrayIndexOutOfBoundsException e) {
          rightEdge = -1;
        }
      }
      // if the object at x is a list of text elements having the same x
      else {
        setAtX = (ArrayList)currentObject;
        for(int k = 0;k < setAtX.size();k++) {
          textElement = (PDFPageTextElement)setAtX.get(k);

          try {
            leftEdge = ((Rectangle2D)textElement.charBoundingRects.get(0)).getX();
          }
          catch(ArrayIndexOutOfBoundsException e) {
            leftEdge = -1;
          }
          // Append the blank spaces between the previous text element and this one
          if(rightEdge == -1) {
            // if there is space char in the beginning, there will be space between left-most point of text
            // & left of the clip box; else, there is no space in the begining
            if(leftEdge > (textElement.spaceCharWidth))
            {
              int noOfSpaces = (int)Math.ceil(leftEdge / textElement.spaceCharWidth);
              if(noOfSpaces == Integer.MAX_VALUE) {
                noOfSpaces = (int)Math.ceil(leftEdge / SearchableTextRenderer.measureSpaceWidth((int)textElement.getScaledFontSize()));
              }
              for(int j = 0;j < noOfSpaces;j++) {
                textBuffer.append(' ');
              }
            }
          }
          // if this is not the first text element
          else {
            // Append blank spaces if there is a enough gap between the two text strings
            if(leftEdge != -1) {
              // Find the number of spaces to insert
              Point2D rightEndPt = new Point2D.Double(rightEdge, 0);
              Point2D leftEdgePt = new Point2D.Double(leftEdge, 0);
              double gapWidth = leftEdgePt.distance(rightEndPt);
              // insert no of spaces required to fill the gapWidth
              if(gapWidth > textElement.spaceCharWidth) {
                int noOfSpaces = (int)Math.ceil(gapWidth / textElement.spaceCharWidth);
                if(noOfSpaces == Integer.MAX_VALUE) {
                  noOfSpaces = (int)Math.ceil(leftEdge / SearchableTextRenderer.measureSpaceWidth((int)textElement.getScaledFontSize()));
                }
                for(int j = 0;j < noOfSpaces;j++) {
                  textBuffer.append(' ');
                }
              }
            }
          }
          // Append text element's String (fetched using the Encoding) value
          // Append a space char after each one, if charSpace is greater than space char width
          if(textElement.getTextState().getCharSpace() > textElement.spaceCharWidth) {
            for(int i = 0;i < textElement.text.length();i++) {
              textBuffer.append(textElement.text.charAt(i));
              textBuffer.append(' ');
            }
          }
          else {
            textBuffer.append(textElement.text);
          }
          try {
            Rectangle2D rect = (Rectangle2D)textElement.charBoundingRects.get(textElement.charBoundingRects.size() - 1);
            rightEdge = rect.getX() + rect.getWidth();
          }
          catch(ArrayIndexOutOfBoundsException e) {
            rightEdge = -1;
          }
        }
      }
    }
    String buildText = textBuffer.toString();
    return buildText;
  }

  // Adds element to 'elements' map at its x-coordinate
  void addElement(PDFPageTextElement textElement) {
    Object objAtX;
    ArrayList setAtX;
    double xKey = textElement.bounds.getX();
    // Check if any element exists at this x; else add at this x
    objAtX = elementsByX.get(new Double(xKey));
    if(objAtX == null) {
      elementsByX.put(new Double(xKey), textElement);
    }
    // If an element already exists at this x, add this to a new list and
    // replace the old element with the list (if it is not the case already)
    else {
      if(objAtX instanceof PDFPageTextElement) {
        setAtX = new ArrayList();
        setAtX.add(objAtX);
        setAtX.add(textElement);
        elementsByX.put(new Double(xKey), setAtX);
      }
      else {
        setAtX = (ArrayList)objAtX;
        setAtX.add(textElement);
      }
    }
    // get the max height
    if(maxHeight < textElement.getBoundingRect().getHeight()) {
      maxHeight = textElement.getBoundingRect().getHeight();
    }
  }

  protected static boolean isValidWholeWordDelimiter(char ch) {
    switch(ch) {
      case '.':
      case ',':
      case ';':
      case ':':
      case '\u2018': // left smart quote (single)
      case '\u2019': // right smart quote (single)
      case '\u201c': // left smart quote (double)
      case '\u201d': // right smart quote (double)
      case '"':
      case '\'':
      case '{':
      case '}':
      case '[':
      case ']':
      case '(':
      case ')':
      case '<':
      case '>':
      case '!':
      case ' ':
      case '\t': {
        return true;
      }
    }
    return false;
  }

  // Returns the text string in this object.
  @Override
  public String toString() {
    if(text != null) {
      return text;
    }
    else {
      return super.toString();
    }
  }

  /** Extracts text represented by the list of text elements to a String, spaces included, Encoded according to the document */
  void extractText() {
    Iterator elements = elementsByX.values().iterator();
    StringBuffer textBuffer = new StringBuffer();
    Object currentObject = null;
    PDFPageTextElement textElement = null;
    ArrayList setAtX = null;
    double rightEdge = -1, leftEdge = -1;
    float fontSize = 0f;
    Color color = null;
    int renderingMode;
    while(elements.hasNext()) {
      currentObject = elements.next();

      // if the object at x is a text element
      if(currentObject instanceof PDFPageTextElement) {
        textElement = (PDFPageTextElement)currentObject;

        // Append blank spaces as in the page to replicate the spacing
        try {
          leftEdge = ((Rectangle2D)textElement.charBoundingRects.get(0)).getX();
        }
        catch(IndexOutOfBoundsException e) {
          leftEdge = -1;
        }
        
        if(rightEdge != -1 && leftEdge != -1 && leftEdge > rightEdge) {
          // Find the gap between the previous text element and this one
          Point2D rightEndPt = new Point2D.Double(rightEdge, 0);
          Point2D leftEdgePt = new Point2D.Double(leftEdge, 0);
          double gapWidth = leftEdgePt.distance(rightEndPt);
          // if font size changed, space in any case
          if(textElement.getFontSize() != fontSize) {
            textBuffer.append(' ');
            charBounds.add(new Rectangle2D.Double(rightEdge, textElement.bounds.getY(), gapWidth, 0));
            colors.add(null);
          }
          else if(gapWidth > textElement.spaceCharWidth) {
            textBuffer.append(' ');
            charBounds.add(new Rectangle2D.Double(rightEdge, textElement.bounds.getY(), gapWidth, 0));
            colors.add(null);
          }
        }
        // Append text element's String (fetched using the Encoding) value
        textBuffer.append(textElement.text);
        charBounds.addAll(textElement.getCharBoundingRects());
        renderingMode = textElement.getTextState().getRenderingMode();
        if(renderingMode == 0) {
          color = textElement.getFillColor();
        }
        else if(renderingMode == 0) {
          color = textElement.getStrokeColor();
        }
        else {
          color = textElement.getFillColor();
        }
        for(int k = 0;k < textElement.getCharBoundingRects().size();k++) {
          colors.add(color);
        }
        try {
          Rectangle2D rect = (Rectangle2D)textElement.charBoundingRects.get(textElement.charBoundingRects.size() - 1);
          rightEdge = rect.getX() + rect.getWidth();
        }
        catch(ArrayIndexOutOfBoundsException e) {
          rightEdge = -1;
        }
        fontSize = textElement.getFontSize();
      }
      // if the object at x is a list of text elements having the same x
      else {
        // At the beginning of the group, reset the rightEdge and font size values
        rightEdge = -1;
        fontSize = 0f;
        setAtX = (ArrayList)currentObject;
        for(int k = 0;k < setAtX.size();k++) {
          textElement = (PDFPageTextElement)setAtX.get(k);

          // Append text element's String (fetched using the Encoding) value
          textBuffer.append(textElement.text);
          charBounds.addAll(textElement.getCharBoundingRects());
          renderingMode = textElement.getTextState().getRenderingMode();
          if(renderingMode == 0) {
            color = textElement.getFillColor();
          }
          else if(renderingMode == 0) {
            color = textElement.getStrokeColor();
          }
          else {
            color = textElement.getFillColor();
          }
          for(int j = 0;j < textElement.getCharBoundingRects().size();j++) {
            colors.add(color);
          }
        }

      }
    }
    text = textBuffer.toString();
    if(!charBounds.isEmpty()) {
      startX = ((Rectangle2D)charBounds.get(0)).getX();
    }
  }

  // Writes the line breaks for the space above this text (at most 2), then the text itself
  void writeText(Writer writer, double x, double maxHeight, TXTWriterFormatterSettings settings) throws IOException {
    double availableWidth = width - x;
    double lineHeight = this.maxHeight;

    if(maxHeight == 0) {
      maxHeight = this.maxHeight;
    }
    else if(maxHeight < this.maxHeight) {
      lineHeight = maxHeight;
    }

    double width_Height_ratio = availableWidth / lineHeight;
    int line_breaks = (int)(availableWidth / lineHeight);
    if((width_Height_ratio - line_breaks) >= 0.1) {
      line_breaks++;
    }

    if(line_breaks == 0) {
      line_breaks = 1;
    }

    boolean breakLines = true;
    if(breakLines && line_breaks > 2) {
      line_breaks = 2;
    }
    for(int k = 0;k < line_breaks;k++) {
      writer.write("\r\n");
    }
    writer.write(this.buildText(settings));
  }

  // Appends the necessary line breaks and then the text of this object to the list lines
  void appendText(ArrayList lines, double x, double maxHeight, TXTWriterFormatterSettings settings) throws IOException {
    double availableWidth = width - x;
    // if parameter maxHeight is not provided, get max height from current word
    if(maxHeight == 0) {
      maxHeight = this.maxHeight;
    }

    double width_Height_ratio = availableWidth / maxHeight;
    int line_breaks = (int)(availableWidth / maxHeight);
    if((width_Height_ratio - line_breaks) > 0.1) {
      line_breaks++;
    }

    boolean startsParagraph = true;

    if(settings.isParagraphBreaksOn() && startsParagraph && line_breaks >= 2) {
      line_breaks = 2;// Para breaks at max 2
      for(int k = 0;k < line_breaks;k++) {
        lines.add("\r\n");
      }
      line_breaks = 0;
    }
    else {
      if(settings.isLineBreaksOn()) {
        if(line_breaks == 0 && lines.size() > 0) {
          line_breaks = 1;
        }
        else if(line_breaks > 1) {
          line_breaks = 1;
        }
        for(int k = 0;k < line_breaks;k++) {
          lines.add("\r\n");
        }
      }
    }

    // If user opts for no Line breaks, use white space and add to last line
    String text = this.buildText(settings);

    // Add space to the string without line breaks before adding to lines
    if(!settings.isLineBreaksOn()) {
      if(!text.endsWith(FillTextSettings.decodeString(""))) {
        text = text + LayoutEngine.decodeString("");
      }
    }
    lines.add(text);
  }
}
