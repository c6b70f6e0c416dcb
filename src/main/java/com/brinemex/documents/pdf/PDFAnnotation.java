/*
 * Holds the recognized text of a page image, with one glyph box and one baseline box per
 * character, and finds search matches in it. search collects either regex matches or plain
 * substring occurrences and applies the optional whole-word test. It hands each accepted span to
 * buildElement, which groups the span's glyph boxes into one BoundingRect per text line, plus a
 * parallel list built from the baseline boxes. Character i of text belongs to entry i of
 * glyphBounds and of glyphBaseline, so all three must stay index-aligned.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.SearchItem;
import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PDFAnnotation {
    String text;
    /**
     * Lower-case copy searched in case-insensitive plain mode; its match indices are applied to
     * text, so it must have the same length as text.
     */
    String lowerText;
    PDFPageImageElement pageImage;
    ArrayList<Rectangle2D> glyphBounds;
    ArrayList<Rectangle2D> glyphBaseline;
    /**
     * Page number stamped on every BoundingRect that buildElement creates.
     */
    int pageNum;

    double fontSize;

    PDFAnnotation() {
        glyphBounds = new ArrayList<Rectangle2D>();
        glyphBaseline = new ArrayList<Rectangle2D>();
    }

    void setText(String text) {
        this.text = text;
    }

    void setLowerText(String text) {
        this.lowerText = text;
    }

    String getLowerText() {
        return this.lowerText;
    }

    String getText(){
        return (text);
    }

    PDFPageImageElement getPageImage() {
        return pageImage;
    }

    void setPageImage(PDFPageImageElement pageImage) {
        this.pageImage = pageImage;
    }

    ArrayList<Rectangle2D> getGlyphBounds() {
        return glyphBounds;
    }

    void setGlyphBounds(ArrayList<Rectangle2D> glyphBounds) {
        this.glyphBounds = glyphBounds;
    }

    ArrayList<Rectangle2D> getGlyphBaseline() {
        return glyphBaseline;
    }

    void setGlyphBaseline(ArrayList<Rectangle2D> glyphBaseline) {
        this.glyphBaseline = glyphBaseline;
    }


    void setFontSize(double fontSize){
       this.fontSize = fontSize;
    }

    void setPageNum(int pageNum){
        this.pageNum = pageNum;
    }

    int getPageNum2(){
        return pageNum;
    }

    double getFontSize(){
        return this.fontSize;
    }



    /**
     * Builds the element for str at startIndex by walking its glyph boxes and opening a new line
     * rect whenever a non-space glyph's Y differs from the previous glyph's Y both after
     * truncation and after rounding. For example, Y 99.6 then 100.2 truncate to 99 and 100 but
     * both round to 100, so they stay on one line. Y 100.4 then 120.1 differ both ways, so a new
     * rect starts.
     */
    private PDFSearchElement buildElement(int startIndex, String str)
    {
        // Clamp so a match running past the last glyph box only uses boxes that exist.
        int endIndex = startIndex + str.length();
        if(endIndex > this.glyphBounds.size()){
            endIndex = this.glyphBounds.size();
        }

        PDFSearchElementPageImage element = new PDFSearchElementPageImage(str, str, startIndex, SearchScope.PAGE_IMAGES, pageImage);
        ArrayList<BoundingRect> elementBounds = new ArrayList<BoundingRect>();
        ArrayList<Rectangle2D> boundsPerBoundingRect = new ArrayList<Rectangle2D>();
        GeneralPath overallBoundingRect = new GeneralPath();
        Rectangle2D lastRect = null;
        Rectangle2D rect = null;
        BoundingRect bRect = null;

        ArrayList<BoundingRect> elementBounds2 = new ArrayList<BoundingRect>();
        ArrayList<Rectangle2D> boundsPerBoundingRect2 = new ArrayList<Rectangle2D>();
        GeneralPath overallBoundingRect2 = new GeneralPath();
        Rectangle2D lastRect2 = null;
        Rectangle2D rect2 = null;
        BoundingRect bRect2 = null;

        // Seeded with the first glyph so the first iteration never opens a new line; startIndex
        // must be a valid index into both lists.
        lastRect = this.glyphBounds.get(startIndex);
        lastRect2 = this.glyphBaseline.get(startIndex);

        for (int i = startIndex; i < endIndex; i++)
        {
            rect = this.glyphBounds.get(i);
            rect2 = this.glyphBaseline.get(i);
            // A space never opens a new rect, but it is still appended to whichever line rect is
            // open.
            if (text.charAt(i) != ' ')
            {
                // a new line starts a new bounding rect
                if ((int) lastRect.getY() != (int) rect.getY() && Math.round(lastRect.getY()) != Math.round(rect.getY()))
                {
                    overallBoundingRect.closePath();

                    bRect = new BoundingRect(this.pageNum, overallBoundingRect.getBounds2D(), boundsPerBoundingRect, rect.getY());
                    elementBounds.add(bRect);

                    boundsPerBoundingRect = new ArrayList<Rectangle2D>();
                    overallBoundingRect = new GeneralPath();

                    // The baseline list is split at the same glyph index as the glyph list, so
                    // elementBounds and elementBounds2 always get the same number of entries.
                    overallBoundingRect2.closePath();

                    bRect2 = new BoundingRect(this.pageNum, overallBoundingRect2.getBounds2D(), boundsPerBoundingRect2, rect2.getY());
                    elementBounds2.add(bRect2);

                    boundsPerBoundingRect2 = new ArrayList<Rectangle2D>();
                    overallBoundingRect2 = new GeneralPath();
                }
            }

            boundsPerBoundingRect.add(rect);
            overallBoundingRect.append(rect, true);

            boundsPerBoundingRect2.add(rect2);
            overallBoundingRect2.append(rect2, true);

            lastRect = rect;
            lastRect2 = rect2;
        }

        // The last open line is added after the loop, so every element gets at least one rect per
        // list.
        overallBoundingRect.closePath();

        bRect = new BoundingRect(this.pageNum, overallBoundingRect.getBounds2D(), boundsPerBoundingRect, rect.getY());
        elementBounds.add(bRect);

        overallBoundingRect2.closePath();

        bRect2 = new BoundingRect(this.pageNum, overallBoundingRect2.getBounds2D(), boundsPerBoundingRect2, rect2.getY());
        elementBounds2.add(bRect2);


        // The start page of the match is taken from its first line rect.
        if (elementBounds.isEmpty() == false)
        {
            int firstPageNum = elementBounds.get(0).getPageNum();

            element.setStartPageNumOfMatchString(firstPageNum);
        }
        element.boundingRects = elementBounds;
        element.boundingRectsRelativeToImage = elementBounds2;

        return (element);
    }

    /**
     * Returns one element per accepted match, in order of position; empty text yields an empty
     * list. Regex mode restarts find after each whole match. With
     * INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX, each capture group becomes its own element. Plain
     * mode finds non-overlapping occurrences, so searching "aa" in "aaaa" yields matches at 0 and
     * 2.
     */
    public ArrayList<PDFSearchElement> search(SearchItem searchItem, int pageNum , PDFProDocument originDoc) {

        boolean caseSensitive = searchItem.getSearchOptions().contains(SearchOption.CASE_SENSITIVE);
        boolean wholeWord = searchItem.getSearchOptions().contains(SearchOption.WHOLE_WORD);
        boolean includeOnlyCaptureGroupsForRegEx = searchItem.getSearchOptions().contains(SearchOption.INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX);

        ArrayList<PDFSearchElement> elementList = new ArrayList<PDFSearchElement>();
        PDFSearchElement element = null;

        if (this.text.length() == 0)
            return (elementList);

        if (searchItem.getSearchMode() == SearchMode.REGEX) {

            String keywordStr = searchItem.getSearchText();

            int index = 0;
            int options = 0;

            if (!caseSensitive)
            {
                // Without UNICODE_CASE this flag folds only ASCII letters.
                options = Pattern.CASE_INSENSITIVE;
            }

            Pattern pattern = null;
            // An invalid pattern makes compile throw PatternSyntaxException to the caller.
            pattern = Pattern.compile(keywordStr, options);
            Matcher matcher = pattern.matcher(this.text);

            for(;;)
            {
                boolean found = matcher.find(index);          //search for regEx
                if (found == false)
                    break;

                element = null;
                String str = matcher.group();
                index = matcher.start();
                if (str.equals("") == false)
                {
                    // capture groups only
                    int firstIndex = 0;
                    int lastIndex = matcher.groupCount();
                    // Groups are split out only when there are at least two. Pattern (a)(b) on
                    // "ab" gives elements "a" and "b". Pattern x(a) has one group, so only the
                    // whole match "xa" is used.
                    if(includeOnlyCaptureGroupsForRegEx && matcher.groupCount() > 1)
                    {
                        firstIndex = 1;	//No #0th index group as it contains the overall group
                    }
                    else	//groupCount <= 1: only the #0 overall group is used
                    {
                        firstIndex = 0;
                        lastIndex = 0;
                    }

                    for(int i = firstIndex; i <= lastIndex; i++)
                    {
                        element = null;
                        str = matcher.group(i);
                        index = matcher.start(i);
                        // a group that took no part in the match, or matched nothing, has nothing to show
                        if (str == null || str.equals(""))
                            continue;


                        // A span is a whole word when it starts the text or follows a delimiter,
                        // and it reaches the end of the text or is followed by a delimiter.
                        if (wholeWord)
                        {

                            boolean isWholeWord = false;
                            int stopIndex = index + str.length();

                            if (index == 0 || WordDelimiters.isValidWholeWordDelimiter(this.text.charAt(index - 1))) {
                                if (stopIndex >= this.text.length()) {
                                    isWholeWord = true;
                                } else {

                                    if (WordDelimiters.isValidWholeWordDelimiter(this.text.charAt(stopIndex))) {
                                        isWholeWord = true;
                                    }
                                }
                            }

                            if (isWholeWord) {
                                element = buildElement(index, str);
                            }
                        } else {
                            element = buildElement(index, str);
                        }

                        if (element != null) {
                            elementList.add(element);
                        }
                    }
                }

                // Advance past the whole match, not the last group, so a match of "cat" at 4
                // continues from 7. An empty match advances by one so find cannot return the same
                // empty match forever.
                str = matcher.group();
                index = matcher.start();

                if (str.equals(""))
                    index++;
                else
                    index += str.length();
                // Stopping at the end prevents find from reporting one more empty match at
                // text.length().
                if (index >= this.text.length())
                    break;
            }
        } else {

            String keywordStr = searchItem.getSearchText();
            String targetString = this.text;

            // Matching runs on lowerText, but str is cut from text, so the element keeps the
            // page's casing. Searching "pdf" in "A PDF" finds index 2 and gives "PDF".
            if (!caseSensitive) {
                targetString = this.lowerText;
                keywordStr = keywordStr.toLowerCase();
            }

            // an empty keyword has no occurrence to find
            for (int index = keywordStr.length() == 0 ? -1 : targetString.indexOf(keywordStr); index != -1; index = targetString.indexOf(keywordStr, index + searchItem.getSearchText().length())) {
                element = null;
                String str = this.text.substring(index, index + searchItem.getSearchText().length());

                // Same whole-word test as in regex mode, applied to the occurrence in text.
                if (wholeWord)
                {

                    boolean isWholeWord = false;
                    int stopIndex = index + str.length();

                    if (index == 0 || WordDelimiters.isValidWholeWordDelimiter(this.text.charAt(index - 1))) {
                        if (stopIndex >= text.length()) {
                            isWholeWord = true;
                        } else {

                            if (WordDelimiters.isValidWholeWordDelimiter(this.text.charAt(stopIndex))) {
                                isWholeWord = true;
                            }
                        }
                    }

                    if (isWholeWord) {
                        element = buildElement(index, str);
                    }
                } else {
                    element = buildElement(index, str);
                }

                if (element != null) {
                    elementList.add(element);
                }
            }
        }

        return (elementList);
    }
}
