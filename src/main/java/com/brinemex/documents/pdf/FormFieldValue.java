/*
 * Keeps the drawing state of one PDF page, turns drawing calls into content-stream text, and later
 * writes the page and its objects into a PDFStdDocument. Callers give positions in the page's
 * measurement unit, measured from the top-left of the content area. updatePageSettings shifts them
 * by margins, header and crop, and the drawing code converts them to points and flips y against
 * pageHeight. Text and shapes go into contentStream, while header, footer, clip and underlay
 * pieces become separate streams in contentList, with underlays first. Pages read from a file keep
 * their original streams and resources, and write() merges them with the new content.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.enums.Operation;
import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.Random;
import com.brinemex.documents.pdf.filters.PDFFilter;
import java.util.Iterator;
import java.util.Map;
import java.io.ByteArrayOutputStream;
import java.awt.geom.Rectangle2D;
import java.awt.Rectangle;

// Object whose content streams, resources and annotations are written to a PDF document
class FormFieldValue extends BookmarkNode implements Usable, Cloneable
{
	/**
	 * Finished content streams, each cut from a contentStream that was detached for the purpose.
	 * Entries before index underlayStreamCount are underlays. write() emits the list in order and
	 * then sets it to null.
	 */
	protected ArrayList contentList;
	/**
	 * Open buffer that most drawing methods append operator text to; it is created lazily when
	 * null. Methods that need a separate stream save this buffer, draw into a new one and then put
	 * the saved buffer back.
	 */
	protected PDFByteOutputStream contentStream;
	protected boolean isPageRead;
	/**
	 * pageWidth and pageHeight are in points, and y flips subtract from pageHeight. currentX and
	 * currentY hold the last end point a method drew; some methods store page points there and
	 * others store the caller's values.
	 */
	protected double pageHeight, pageWidth, currentX, currentY;
	/**
	 * Text cursor that the cursor-based writers start from. writeText advances it by font heights
	 * and line widths when moveCursor is set.
	 */
	protected double cursorPosX,	cursorPosY;
	/**
	 * Current default font. Several writers create a 10-point fallback into this field when it is
	 * null, so the fallback stays in place for later calls.
	 */
	protected PDFFont font;
	//Graphics objects
	protected PDFPen pen, prevPen;
	/**
	 * brush is the current fill. prevBrush is the clone that setPattern stores; it is compared by
	 * pattern code so the same tiling pattern is not built twice in a row, and setPenBrush also
	 * compares its fill color.
	 */
	protected PDFBrush brush, prevBrush;
	/**
	 * Text format used when a caller passes none. getTextFormat creates it lazily, and the writers
	 * clone it before changing any option.
	 */
	protected TextFormatter tf;
	/**
	 * Unit of the coordinates callers pass in. Margins, page size and crop values are stored in
	 * points whatever this unit is.
	 */
	protected MeasurementUnit measurementUnit;
	/**
	 * Raised only around writeText calls made by the cursor-based writers; it tells writeText to
	 * advance cursorPosX and cursorPosY.
	 */
	protected boolean moveCursor;
	/**
	 * textParamList holds the twelve-slot Object arrays built by the queue methods.
	 * writeTextParamList holds the seven-slot arrays that writeWrapped defers for placeholder
	 * text.
	 */
	protected ArrayList textParamList, writeTextParamList;
	/**
	 * When cmContents holds exactly two streams, write() writes both and adds their references to
	 * Contents. importedAnnotList holds annotation dictionaries copied from another document.
	 * rContentList holds the content streams or references read from the original page.
	 */
	protected ArrayList cmContents, importedAnnotList, rContentList;
	/**
	 * Annotation references read from the original page; they are added unchanged to the Annots
	 * array.
	 */
	protected ArrayList rAnnotList;
	/**
	 * fontDict maps resource names to PDFFont objects. fontIndRefDict first maps each name to
	 * itself, and setFontDict later replaces that with an indirect reference. xObjDict and
	 * xObjIndRefDict play the same roles for images and are filled by setXObjDict. actionDict is
	 * the page's action dictionary.
	 */
	protected PDFDict xObjDict, fontDict, actionDict, xObjIndRefDict,
		fontIndRefDict;
	protected static final PDFName CONTENTS = new PDFName("Contents");
	protected static final PDFName RESOURCES = new PDFName("Resources");
	/**
	 * Holds a clone of the crop box array that read() finds.
	 */
	PDFArray annotArray;
	/**
	 * Operator bytes that applyRotationStreams places around the underlay and overlay groups. Both
	 * must be set before write() runs on a page whose rotation is not 0.
	 */
	protected PDFByteOutputStream pageRotationStartStream,
		pageRotationEndStream;
	/**
	 * negOffsetX and negOffsetY are the lower-left corner of a read media box, and 0 for new
	 * pages. Emitted coordinates are shifted by them so drawings land inside a box that does not
	 * start at the origin.
	 */
	protected double negOffsetX, pageHeaderHeight, negOffsetY;
	/**
	 * Read by wrapText to decide whether to add up leftover line width; wrapText clears it at the
	 * end of each call.
	 */
	private boolean hasPendingRotation;
	/**
	 * Margins and header and footer heights, in points. The pagePrev copies hold the values that
	 * resetMargins saved and restoreMargins puts back.
	 */
	protected double pageFooterHeight, pageLeftMargin, pageBottomMargin,
		pageRightMargin, pageTopMargin, pagePrevHeaderHeight,
		pagePrevFooterHeight,	pagePrevLeftMargin,	pagePrevBottomMargin,
		pagePrevRightMargin,	pagePrevTopMargin;
	/**
	 * Page rotation in degrees, mirrored into the Rotate entry. read() normalizes it into the
	 * range 0 to 359.
	 */
	protected int rotation;
	/**
	 * patternList collects the tiling pattern streams created by setPattern; write() names them in
	 * the resources and writes them out.
	 */
	protected ArrayList fieldsAnnot, patternList;
	/**
	 * Set by wrapText when it adds to accumulatedWidth; writeWrapped reads it and clears it.
	 */
	private boolean annotsWritten;
	/**
	 * Toggle shared by resetMargins and restoreMargins. Each of them runs only in one state and
	 * flips it, so the two calls must alternate.
	 */
	private boolean marginsSaved;
	/**
	 * Visible size in points after the crop margins are taken off; recalculateCropBox recomputes
	 * it. readPageHeight keeps the page height as read or as constructed.
	 */
	protected double cropBoxWidth, cropBoxHeight, readPageHeight;
	/**
	 * Leftover line width that wrapText gathers for writeWrapped's segment flow; writeWrapped
	 * resets it to 0 after use.
	 */
	private double accumulatedWidth;
	/**
	 * Chooses the color output of getColorsAndColorSpace: 0 writes RGB components and 1 writes
	 * CMYK components. setColorspace rejects any other value.
	 */
	protected int colorspace = 0;
	/**
	 * 1 for a constructed page. read() sets it to 2 when it takes the reading document as
	 * originDoc.
	 */
	int pageIndex;
	/**
	 * Entries copied from the read page dictionary that are not handled separately.
	 * updateReferences walks its keys, and the action numbering methods remove one fixed key from
	 * it.
	 */
	HashMap graphicStateMap;
	/**
	 * Count of the streams at the front of contentList that are underlays. Each underlay-flagged
	 * call raises it; drawing calls insert their stream at index 0, while queue calls only raise
	 * the count.
	 */
	protected int underlayStreamCount;
	/**
	 * Graphics-state dictionary taken from the read resources; nextTransparencyName avoids the
	 * names it contains.
	 */
	protected HashMap rGraphicStates;
	/**
	 * Set to true by setPenBrush and to false when text is written. While it is false, setPenBrush
	 * writes the colors again.
	 */
	protected boolean isLastItemShape;
	/**
	 * Crop margins in points, each measured inward from its own page edge.
	 */
	protected double pageCropLeft, pageCropTop, pageCropRight, pageCropBottom;
	/**
	 * Clone of the media box array that read() finds.
	 */
	PDFArray mediaBox;
	private boolean isDirty;
	protected PageContentHandler cph;
	/**
	 * PDFAnnot objects added by addAnnot, kept in insertion order.
	 */
	protected ArrayList annotList;
	protected static final PDFName FONT = new PDFName("Font");
    protected static final PDFName XOBJ = new PDFName("XObject");
    protected static final PDFName PAGE = new PDFName("Page");
    protected static final PDFName PROCSET = new PDFName("ProcSet");
    protected static final PDFName ANNOTS = new PDFName("Annots");
    protected static final PDFName MEDIA = new PDFName("MediaBox");
    protected static final PDFName CROP = new PDFName("CropBox");
    /**
     * Action dictionaries for page open (event 6) and page close (event 7), in the order added.
     * The assign methods chain them and writeActions writes them.
     */
    protected List openActionList;
	protected List closeActionList;
	protected static int imageCount = 1;
	/**
	 * Resource map of the read page, null for new pages, plus a separate map holding clones of its
	 * keys and values.
	 */
	protected HashMap rResources, rResourcesForRedaction;
	/**
	 * When true, writeText goes ahead even with empty text, and registers character codes 32 to
	 * 255 with fonts whose type is not 1.
	 */
	boolean embedAllGlyphs;
	private PDFStream formStream;
	private PDFStream pageStream;
	/**
	 * Used as a set of page keys (Contents, Annots, Parent, Type) that read() keeps out of
	 * graphicStateMap; the stored values are placeholders.
	 */
	static HashMap fontCache;
	/**
	 * Guards uniqueNameCache, which is static and shared by every page.
	 */
	private static Object cacheLock = new Object();
	/**
	 * Keys that copyInheritedEntries fetches from ancestor page-tree nodes when the page
	 * dictionary lacks them.
	 */
	static ArrayList inheritedKeys;
	static Hashtable resourceTable;
	/**
	 * Maps graphics-state resource names to TransparencyState objects for this page.
	 * setTransparentObjs numbers them and copyResources references them.
	 */
	protected HashMap transparentObjs;

	static final boolean DEBUG = false;
	static final boolean ENABLED = true;
	static final int NO_FLAGS = 0;
	static final int SINGLE = 1;
	// Bit flag values
	static final int FLAG_BIT_1 = 1;
	static final int FLAG_BIT_2 = 2;
	static final int FLAG_BIT_4 = 4;
	static final int FLAG_BIT_16 = 16;
	static final int FLAG_BIT_32 = 32;
	static final int FLAG_BIT_64 = 64;

	/**
	 * Runs once when the class is loaded and fills the two key sets above.
	 */
	static
	{
		fontCache = new HashMap<>();
		fontCache.put("Contents", PDFNull.DUMMY);
		fontCache.put("Annots", PDFNull.DUMMY);
		fontCache.put("Parent", PDFNull.DUMMY);
		fontCache.put("Type", PDFNull.DUMMY);
		inheritedKeys = new ArrayList<>();
		inheritedKeys.add(new PDFName("Resources"));
		inheritedKeys.add(new PDFName("MediaBox"));
		inheritedKeys.add(new PDFName("CropBox"));
		inheritedKeys.add(new PDFName("BleedBox"));
		inheritedKeys.add(new PDFName("TrimBox"));
		inheritedKeys.add(new PDFName(""));
		inheritedKeys.add(new PDFName("Rotate"));
	}

	/**
	 * Reads the MediaBox entry through readRegionBox and returns its four numbers, in order, in
	 * the x, y, width and height fields of a PDFRect. It returns null when the page dictionary or
	 * the entry is missing.
	 */
	PDFRect getMediaBox()
	{
		if (dict == null)
			return null;
		
		PDFObject pdfObj = dict.getValue(new PDFName("MediaBox"));
		
		if (pdfObj != null)
		{
			PDFArray array = (PDFArray)pdfObj;
			double mediaArray[] = readRegionBox(array);
			
			// readRegionBox returns four values for any entry that exists, so this check passes
			// whenever MediaBox is present; entries that are not numbers read as 0.
			if(mediaArray != null && mediaArray.length == 4)
				return new PDFRect(mediaArray[0], mediaArray[1], mediaArray[2], mediaArray[3]);
		}
		
		return null;
	}

	/**
	 * Returns pattern-fill operator text for the current brush. Code 7 gives nothing; any other
	 * code gives an opening token, the fill color components without an operator, a token for
	 * codes 1 to 6 (none for other codes) and a closing token. Callers append it ahead of a path
	 * so the pattern pass comes first.
	 */
	protected StringBuffer setFillPattern()
		throws IOException
	{
		if (brush.brushPattern == 7)
			return new StringBuffer ("");
		StringBuffer outPattern = new StringBuffer();
		
		outPattern.append(OLESSRootPackagePart.decodeString(""));
		outPattern.append(getColorsAndColorSpace(brush.fillColor, false, false));
		
		switch (brush.brushPattern)
		{
			case 1:
				outPattern.append(OutParameters.decodeString(""));
				break;
			case 2:
				outPattern.append(OLESSRootPackagePart.decodeString(""));
				break;
			case 3:
				outPattern.append(OutParameters.decodeString(""));
				break;
			case 4:
				outPattern.append(OLESSRootPackagePart.decodeString(""));
				break;
			case 5:
				outPattern.append(OutParameters.decodeString(""));
				break;
			case 6:
				outPattern.append(OLESSRootPackagePart.decodeString(""));
				break;
			default:
				break;
		}
		
		outPattern.append(OutParameters.decodeString(""));
		return outPattern;
	}
	
	double getPageHeaderHeight()
	{
		return pageHeaderHeight;
	}
	
	/**
	 * Writes text from the text cursor. The layout box spans the page width from cursorPosY down
	 * to the page bottom before clamping, and the first line is indented by cursorPosX. moveCursor
	 * is raised around writeText so the cursor moves past the text, and the shared format is
	 * cloned so its options stay unchanged.
	 */
	void writeAlignedText(String text, PDFFont pFont, int alignment,
			boolean wrap) throws IOException, PDFException,
			InsufficientPermissionsException
	{
		PDFRect rect = new PDFRect(0.0, cursorPosY,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		TextFormatter fa = (TextFormatter)getTextFormat().clone();
		fa.setWrap(wrap);
		fa.setAlignment(alignment);
		fa.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit,
				cursorPosX));
		moveCursor = true;
		writeText(text, rect, pFont, fa, measurementUnit, true);
		moveCursor = false;
	}

	/**
	 * Same lookup as getMediaBox, but each of the four numbers is converted from points into the
	 * requested unit.
	 */
	PDFRect getMediaBoxInUnit(MeasurementUnit unit)
	{
		if (dict == null)
			return null;
		
		PDFObject pdfObj = dict.getValue(new PDFName("MediaBox"));
		if (pdfObj != null)
		{
			PDFArray array = (PDFArray)pdfObj;
			double mediaArray[] = readRegionBox(array);
			
			if(mediaArray != null && mediaArray.length == 4)
				return new PDFRect(
					CoreUtils.convertFromPoints(unit, mediaArray[0]), 
					CoreUtils.convertFromPoints(unit, mediaArray[1]), 
					CoreUtils.convertFromPoints(unit, mediaArray[2]), 
					CoreUtils.convertFromPoints(unit, mediaArray[3]));
		}
		
		return null;
	}


  /**
   * Core text emitter. It checks permission, may hand the text to writeWrapped, and breaks it into
   * lines with wrapText. It then builds one text block in operators and an underline block in
   * operatorsLines, and writes both to contentStream. The first line is placed absolutely and
   * later lines relative to it. Afterwards the font is registered under its resource name, and the
   * fill and stroke colors that were switched to the font's colors are put back.
   */
  protected synchronized void writeText(String text, PDFRect layoutArea, PDFFont font,
      PDFTextFormat format, MeasurementUnit units, boolean autoPinpointing)
      throws IOException, PDFException, InsufficientPermissionsException {
    // With no destination document, no permission check is made.
    if (null != destineDoc) {
      try {
        destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
      } catch (DocumentStudioException e) {
        throw new InsufficientPermissionsException(
            ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))                  //$NON-NLS-1$
            + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
      }
    }
    // A null font, rectangle or text throws. Empty text returns at once unless embedAllGlyphs is
    // set, in which case it is still processed so that glyphs get registered.
    if ((font == null) || (layoutArea == null) || (text == null)) {
      throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));//$NON-NLS-1$
    } else if (text.equals("") && !embedAllGlyphs) {
      return;
    }
    // writeWrapped returns true when it has queued or written placeholder text itself, so nothing
    // more is done here.
    if (autoPinpointing) {
      if (writeWrapped(text, layoutArea, font, format, units)) {
        return;
      }
    }
    double Tx = 0;
    double Ty = 0;
    StringBuffer rotationBuf = null;
    // These structures are created on first use and reused by later calls.
    if (fontDict == null) {
      fontDict = new PDFDict(new HashMap());
    }
    if (fontIndRefDict == null) {
      fontIndRefDict = new PDFDict(new HashMap());
    }
    if (contentStream == null) {
      contentStream = new PDFByteOutputStream();
    }
    if (format == null) {
      format = getTextFormat();
    }
    if (pen == null) {
      pen = new PDFPen();
    }
    if (brush == null) {
      brush = new PDFBrush();
    }
    // The current fill and stroke colors are saved and replaced by the font's colors, because the
    // transparency check below reads them. They are restored at the end of the method.
    Color BackColor = this.brush.fillColor;
    Color OutlineColor = this.pen.strokeColor;
    brush.fillColor = font.getColor();
    pen.strokeColor = font.getStrokeColor();

    StringBuffer operators = new StringBuffer();
    StringBuffer operatorsLines = new StringBuffer();
    ArrayList lines = new ArrayList();

    double extraX = 0;
    int align = format.getAlignment();
    boolean isUnderline = ((font.getStyle() & 8) == 8) ? true
        : false;
    // underlineHeight is the underline stroke width in points: size times thickness over units per
    // em. For example, size 12 with thickness 50 and 1000 units gives 0.6. offsetYPos adds the
    // underline position scaled by 0.012.
    double underlineHeight = font.getSize()
        * ((float) font.getUnderlineThickness() / font.getUnitsPerEm());
    double defaultOffset = underlineHeight;
    double offsetYPos = defaultOffset + ((float) font.getUnderlinePosition() / font.getUnitsPerEm())
        * 0.012;

    // indentFirst is the first-line offset in points. It is also handed to wrapText as the
    // starting width, so the first line has that much less room.
    double indentFirst = CoreUtils.convertToPoints(units, format.getFirstLinePosition());
    double spaceBetweenWords_JustLeft = 0;
    // currentX and currentY are zeroed so the first-line Tx below works out to the absolute X.
    // After that they track where each line started, for the relative moves of later lines.
    currentX = 0;
    currentY = 0;
    // wrapText can stop early when the box height runs out, so lines may hold only part of the
    // text, or nothing at all.
    wrapText(text, lines, layoutArea, indentFirst, font, units, format);
    if (lines.size() == 0) {
      return;
    }
    double X = CoreUtils.convertToPoints(units, layoutArea.x);
    double Y = CoreUtils.convertToPoints(units, layoutArea.y);
    double width = 0;
    String name = '/' + ((embedAllGlyphs) ? "" : "") + font.getName();
    if ((font.getStyle() & 2) == 2) {
      name += 'B';
    }
    if ((font.getStyle() & 4) == 4) {
      name += 'I';
    }
    name = getUniqueName(name);
    name += ' ';
    // Only the first line is measured here. Alignment code 2 shifts it by the whole leftover width
    // and code 4 by half of it: a 200-point box with a 150-point line gives extraX 50, or 25 for
    // code 4. Code 8 uses the leftover for justification further down.
    width = font.getWidth((String) lines.get(0), MeasurementUnit.POINTS, false);
    if ((align == 2)
        || (align == 4)
        || (align == 8)) {

      extraX = (CoreUtils.convertToPoints(units, layoutArea.width) - width);
      if (align == 4) {
        extraX /= 2;
      }
    }

    // Text Operators
    operators.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
    operators.append(OutParameters.decodeString(""));//$NON-NLS-1$

    // A graphics-state name for the alpha pair is written only when either color is translucent;
    // getOrAddTransparencyName supplies it.
    if ((pen.strokeColor.getAlpha() < 255) || (brush.fillColor.getAlpha() < 255)) {
      operators.append(getOrAddTransparencyName(pen.strokeColor.getAlpha(), brush.fillColor
          .getAlpha())
          + ' ' + "" + ' ');
    }

    // Next come the font name and integer size, then the render mode: 2 with stroke width and
    // color for style 0x20, 1 for style 0x10, otherwise 0. The fill color is written last.
    operators.append(name + Integer.toString(font.getSize()) + ' ' + "" + ' ');

    if ((font.getStyle() & 0x20) == 32) {
      operators.append(' ' + PDFWriter.formatNumber(font.getStrokeWidth()) + OLESSRootPackagePart
          .decodeString(""));//$NON-NLS-1$
      operators.append(Integer.toString(2) + ' ' + "" + ' ');
      operators.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
    } else if ((font.getStyle() & 0x10) == 16) {
      operators.append(PDFWriter.formatNumber(font.getStrokeWidth()) + OutParameters
          .decodeString(""));//$NON-NLS-1$
      operators.append(Integer.toString(1) + ' ' + "" + ' ');
      operators.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
    } else {
      operators.append(Integer.toString(0) + ' ' + "" + ' ');
    }
    operators.append(getColorsAndColorSpace(font.getColor(), false, true));

    // Each alignment branch sets the first line's start. Ty is pageHeight - Y - size + negOffsetY,
    // so a box at Y 72 on a 792-point page with size 12 starts at 708. The underline is a separate
    // stroked segment from the same x to x plus the line width, lying offsetYPos below Ty.
    if (align == 2) {
      Tx = X - (double) currentX + extraX + negOffsetX;
      Ty = pageHeight - Y - (double) font.getSize() + negOffsetY;
      if (isUnderline) {
        double diffLineY = font.getSize() + offsetYPos;
        double X1 = X - (double) currentX + extraX + negOffsetX;
        double Y1 = pageHeight - Y - diffLineY + negOffsetY;
        operatorsLines.append(OLESSRootPackagePart.decodeString("") + PDFWriter.formatNumber(
            underlineHeight) + OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X - (double) currentX + width + extraX
            + negOffsetX) + ' ' + PDFWriter.formatNumber(pageHeight - Y - diffLineY + negOffsetY) +
            OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(OutParameters.decodeString(""));//$NON-NLS-1$
      }
    } else if (align == 4) {
      // Code 4 adds half the indent on top of half the leftover width.
      Tx = X - (double) currentX + extraX + (indentFirst / 2) + negOffsetX;
      Ty = pageHeight - Y - (double) font.getSize() + negOffsetY;
      if (isUnderline) {
        double diffLineY = font.getSize() + offsetYPos;
        double X1 = X - (double) currentX + extraX + (indentFirst / 2) + negOffsetX;
        double Y1 = pageHeight - Y - diffLineY + negOffsetY;
        operatorsLines.append(OLESSRootPackagePart.decodeString("") + PDFWriter.formatNumber(
            underlineHeight) + OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X - (double) currentX + width + extraX
            + (indentFirst / 2) + negOffsetX) + ' ' + PDFWriter.formatNumber(pageHeight - Y -
            diffLineY + negOffsetY) + OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(OutParameters.decodeString(""));//$NON-NLS-1$
      }
    } else if (align == 8) {
      // Code 8 justifies by splitting the leftover, minus the indent, across the gaps between
      // words. A leftover of 50 with indent 0 and 3 words gives 25 points per gap; a single-word
      // line takes the whole amount.
      if (countWords((String) lines.get(0)) > 1) {
        spaceBetweenWords_JustLeft = (extraX - indentFirst) / (countWords((String) lines.get(0)) -
            1);
        operators.append(PDFWriter.formatNumber(spaceBetweenWords_JustLeft) + ' ' + ""
            + ' ');
      } else {
        spaceBetweenWords_JustLeft = extraX - indentFirst;
        operators.append(PDFWriter.formatNumber(spaceBetweenWords_JustLeft) + ' ' + ""
            + ' ');
      }
      Tx = X + (double) indentFirst - currentX + negOffsetX;
      Ty = pageHeight - Y - (double) font.getSize() + negOffsetY;
      if (isUnderline) {
        double diffLineY = font.getSize() + offsetYPos;
        double X1 = X + (double) indentFirst - (float) currentX + negOffsetX;
        double Y1 = pageHeight - Y - diffLineY + negOffsetY;
        operatorsLines.append(OLESSRootPackagePart.decodeString("") + PDFWriter.formatNumber(
            underlineHeight) + OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X - (double) currentX + width + extraX
            + negOffsetX) + ' ' + PDFWriter.formatNumber(pageHeight - Y - diffLineY + negOffsetY) +
            OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(OutParameters.decodeString(""));//$NON-NLS-1$
      }
    } else {
      // Every other code, 1 included, starts at X plus the indent.
      Tx = X + indentFirst - (double) currentX + negOffsetX;
      Ty = pageHeight - Y - (double) font.getSize() + negOffsetY;
      if (isUnderline) {
        double diffLineY = font.getSize() + offsetYPos;
        double X1 = X + (double) indentFirst - currentX + negOffsetX;
        double Y1 = pageHeight - Y - diffLineY + negOffsetY;
        operatorsLines.append(OLESSRootPackagePart.decodeString("") + PDFWriter.formatNumber(
            underlineHeight) + OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(PDFWriter.formatNumber(X + (double) indentFirst - (double) currentX
            + width + negOffsetX) + ' ' + PDFWriter.formatNumber(pageHeight - Y - diffLineY +
            negOffsetY) + OutParameters.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
            OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
        operatorsLines.append(OutParameters.decodeString(""));//$NON-NLS-1$
      }
    }

    // A rotation that is not 0 is reduced modulo 360 and applied as a matrix about an anchor
    // point. The matrix keeps the anchor fixed: for 90 degrees theta is -90, cos is 0 and sin is
    // -1, giving [0 1 -1 0 cx+cy cy-cx], which maps (cx, cy) to itself.
    if (format.getRotation() != 0.0) {
      float cos;
      float sin;
      // Rotation about the anchor point (cx, cy); the angle is negated so that positive
      // rotations turn clockwise.
      format.setRotation(format.getRotation() % 360D);
      double rot_deg = format.getRotation();
      // A negative angle is stored back with 360 added, but rot_deg keeps the value read before
      // that. The matrix therefore uses the negative angle, which gives the same matrix as its
      // positive equivalent.
      if (rot_deg < 0) {
        format.setRotation(rot_deg + 360.0);
      }
      if (rot_deg != 0) {
        double theta = -rot_deg;
        theta /= 180.0;
        theta *= Math.PI;
        cos = (float) Math.cos(theta);
        sin = (float) Math.sin(theta);
        int alignment = format.getRotationAnchor();
        // The anchor starts at the layout box's top-left in PDF space, with y flipped, and is then
        // moved according to the rotation anchor flags.
        double cx = X + negOffsetX;
        double cy = (pageHeight) - Y + negOffsetY;
        PDFPoint point = computeAlignedPoint(cx, cy, layoutArea, alignment);
        cx = point.getX();
        cy = point.getY();

        // Matrix: cos -sin sin cos tx ty
        double tx = cx + (-cx * (double) cos + cy * (double) -sin);
        double ty = cy + (-cx * (double) -sin - cy * (double) cos);
        rotationBuf = new StringBuffer();
        rotationBuf.append(PDFWriter.formatNumber(cos) + ' ' + PDFWriter.formatNumber(-sin) + ' ' +
            PDFWriter.formatNumber(sin) + ' ' + PDFWriter.formatNumber(cos) + ' ' + PDFWriter
                .formatNumber(tx) + ' ' + PDFWriter.formatNumber(ty) + ' ');
        operators.append(rotationBuf + "" + ' ');
        // The format's rotation is reset to 0 once the matrix is written, so reusing the same
        // format object in a later call does not rotate again.
        format.setRotation(0);
      }
    }
    // Leading is the font height plus any extra line spacing. It is written even when there is
    // only one line.
    double fontHeight = font.getHeight();
    if (format.getLineSpacing() != 0.0f) {
      fontHeight += format.getLineSpacing();
    }

    operators.append(PDFWriter.formatNumber(fontHeight) + ' ' + "" + ' ');

    if (format.getWordSpacing() != 0f) {
      operators.append(PDFWriter.formatNumber(format.getWordSpacing()) + ' ' + "" + ' ');
    }
    if (format.getCharSpacing() != 0f) {
      operators.append(PDFWriter.formatNumber(format.getCharSpacing()) + ' ' + "" + ' ');
    }
    // Horizontal scaling is written only when it is non-negative and not 100 after truncation to
    // int, so 100.4 counts as 100.
    if ((format.getHorizontalScaling() >= 0f)
        && (((int) format.getHorizontalScaling() != 100))) {
      operators.append(PDFWriter.formatNumber(format.getHorizontalScaling()) + ' ' + "" + ' ');
    }

    // Tx and Ty place the first line; later lines move relative to it.
    operators.append(PDFWriter.formatNumber(Tx) + ' ' + PDFWriter.formatNumber(Ty) + ' ' + ""
        + ' ');
    // Encoding 1 writes the glyph bytes from font.updateGlyphList as hex strings; any other
    // encoding writes them as an escaped literal string.
    if (font.getEncoding() == 1) {
      if (spaceBetweenWords_JustLeft == 0) {
        operators.append(PDFString.toHexString(new String(font.updateGlyphList((String) lines.get(
            0)), OLESSRootPackagePart.decodeString(""))) + ' '               //$NON-NLS-1$
            + "" + ' ');
      } else {

        // For justified hex text, the gap becomes a per-word adjustment in thousandths of the font
        // size, with its sign inverted: 25 points at size 10 becomes -2500. The line is split into
        // words, and every word but the last gets a trailing piece followed by the adjustment.
        double adjust = 0;
        if (spaceBetweenWords_JustLeft > 0) {
          adjust = -((spaceBetweenWords_JustLeft * 1000) / font.getSize());
        } else {
          adjust = Math.abs((spaceBetweenWords_JustLeft * 1000) / font.getSize());
        }

        String firstLine = (String) lines.get(0);
        if (firstLine != null && firstLine.indexOf(' ') != -1) {
          String[] span = firstLine.split(OLESSRootPackagePart.decodeString(""));
          operators.append("");

          for (int space_index = 0; space_index < span.length; space_index++) {

            operators.append(PDFString.toHexString(new String(font.updateGlyphList(span[space_index]
                + (((space_index + 1) < span.length) ? OutParameters.decodeString("") : "")),
                OLESSRootPackagePart.decodeString(""))));
            if ((space_index + 1) < span.length) {
              operators.append(PDFWriter.formatNumber(adjust) + ' ');
            }
          }
          operators.append(OutParameters.decodeString(""));
        } else {
          operators.append(PDFString.toHexString(new String(font.updateGlyphList((String) lines.get(
              0)), OutParameters.decodeString(""))) + ' ' + "" + ' ');
        }
      }
    } else {
      operators.append(PDFString.toLiteral(PDFString.escape(new String(font.updateGlyphList((
          String) lines.get(0)), OLESSRootPackagePart.decodeString(""))))//$NON-NLS-1$
          + ' ' + "" + ' ');
    }
    // The shape flag is cleared so the next setPenBrush writes its colors again, since the text
    // block replaced them.
    isLastItemShape = false;
    // currentX records where the first line started, plus the leftover for codes 2 and 4. The
    // later-line moves subtract it from X to step back to the box edge.
    if ((align == 2) || (align == 4)) {
      currentX = X + indentFirst + extraX;
    } else {
      currentX = X + indentFirst;
    }

    currentY = Y;
    // Lines after the first are written only when wrapping is on; otherwise only the first line
    // appears, even if wrapText produced more.
    if (format.isWrap()) {
      int length = lines.size();
      for (int index = 1; index < length; index++) {
        width = font.getWidth((String) lines.get(index), MeasurementUnit.POINTS, false);

        // Each later line is measured and aligned on its own. The move written before it is X -
        // currentX plus that line's offset, and currentY - Y, which is 0 because currentY is reset
        // to Y after each line.
        if ((align == 2) || (align == 4) || (align == 8)) {
          extraX = (CoreUtils.convertToPoints(units, layoutArea.width) - width);
          if (align == 4) {
            extraX /= 2;
          }
        }
        if (align == 2) {
          operators.append(PDFWriter.formatNumber((X - (double) currentX) + extraX + indentFirst)
              + ' ' + PDFWriter.formatNumber(currentY - Y) + ' ' + "" + ' ');
          if (isUnderline) {
            double diffLineY = offsetYPos;
            double X1 = X + extraX + negOffsetX;
            // Later underlines are placed by line index: pageHeight - currentY - height*(index+1)
            // - offsetYPos + (height - size). With page 792, Y 72, height 14, size 12 and index 1,
            // that is 694 minus offsetYPos.
            double Y1 = pageHeight - currentY - (font.getHeight() * (index + 1)) - diffLineY +
                (font.getHeight() - font.getSize()) + negOffsetY;
            operatorsLines.append(OutParameters.decodeString("") + PDFWriter.formatNumber(
                underlineHeight) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
                OutParameters.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(PDFWriter.formatNumber(X1 + width - negOffsetX) + ' ' + PDFWriter
                .formatNumber(Y1) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
                OutParameters.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
          }
          // The indent belongs only to the first line, so it is dropped here.
          indentFirst = 0;
        } else if (align == 4) {
          operators.append(PDFWriter.formatNumber((X - (double) currentX) + extraX + indentFirst /
              2) + ' ' + PDFWriter.formatNumber(currentY - Y) + ' ' + "" + ' ');
          if (isUnderline) {
            double diffLineY = offsetYPos;
            double X1 = X + extraX + negOffsetX;
            double Y1 = pageHeight - currentY - (font.getHeight() * (index + 1)) - diffLineY +
                (font.getHeight() - font.getSize()) + negOffsetY;
            operatorsLines.append(OutParameters.decodeString("") + PDFWriter.formatNumber(
                underlineHeight) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
                OutParameters.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(PDFWriter.formatNumber(X1 + width - negOffsetX) + ' ' + PDFWriter
                .formatNumber(Y1) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
                OutParameters.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            indentFirst = 0;
          }
        } else if (align == 8) {

          // The last line of a justified block stays unjustified unless isJustifyLastLine is set,
          // and its word spacing is set to 0.
          if ((index == length - 1) && (!format.isJustifyLastLine())) {
            spaceBetweenWords_JustLeft = 0;
            operators.append(OutParameters.decodeString(""));//$NON-NLS-1$
          } else {
            if (countWords((String) lines.get(index)) > 1) {
              spaceBetweenWords_JustLeft = (extraX) / (countWords((String) lines.get(index)) - 1);
              operators.append(PDFWriter.formatNumber(spaceBetweenWords_JustLeft) + ' ' + ""
                  + ' ');
            } else {
              spaceBetweenWords_JustLeft = 0;
              operators.append(OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            }
          }
          operators.append(PDFWriter.formatNumber(X - (double) currentX) + ' ' + PDFWriter
              .formatNumber(currentY - Y) + ' ' + "" + ' ');
          if (isUnderline) {
            double diffLineY = offsetYPos;
            double X1 = currentX - indentFirst + negOffsetX;
            double Y1 = pageHeight - currentY - (font.getHeight() * (index + 1)) - diffLineY +
                (font.getHeight() - font.getSize()) + negOffsetY;
            operatorsLines.append(OutParameters.decodeString("") + PDFWriter.formatNumber(
                underlineHeight) + OLESSRootPackagePart.decodeString(""));          //$NON-NLS-1$

            operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
                OutParameters.decodeString(""));                                       //$NON-NLS-1$
            if ((index == length - 1) && (!format.isJustifyLastLine())) {
              operatorsLines.append(PDFWriter.formatNumber(X1 + width - negOffsetX) + ' ' + PDFWriter
                  .formatNumber(Y1) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$

              operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
                  OutParameters.decodeString(""));                                      //$NON-NLS-1$
              operatorsLines.append(OLESSRootPackagePart.decodeString(""));        //$NON-NLS-1$
            } else {
              operatorsLines.append(PDFWriter.formatNumber(X1 +
                  CoreUtils.convertToPoints(units, layoutArea.width)) + ' ' + PDFWriter
                  .formatNumber(Y1) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$

              operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
                  OutParameters.decodeString(""));                                      //$NON-NLS-1$
              operatorsLines.append(OLESSRootPackagePart.decodeString(""));        //$NON-NLS-1$
            }
            indentFirst = 0;
          }
        } else {
          operators.append(PDFWriter.formatNumber(X - (double) currentX) + ' ' + PDFWriter
              .formatNumber(currentY - Y) + ' ' + "" + ' ');
          if (isUnderline) {
            double diffLineY = offsetYPos;
            double X1 = currentX - indentFirst + negOffsetX;
            double Y1 = pageHeight - currentY - (font.getHeight() * (index + 1)) - diffLineY +
                (font.getHeight() - font.getSize()) + negOffsetY;
            operatorsLines.append(OutParameters.decodeString("") + PDFWriter.formatNumber(
                underlineHeight) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(PDFWriter.formatNumber(X1) + ' ' + PDFWriter.formatNumber(Y1) +
                OutParameters.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(PDFWriter.formatNumber(X1 + width - negOffsetX) +
                ' ' + PDFWriter.formatNumber(Y1) + OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(getColorsAndColorSpace(font.getColor(), true, true) +
                OutParameters.decodeString(""));//$NON-NLS-1$
            operatorsLines.append(OLESSRootPackagePart.decodeString(""));//$NON-NLS-1$
            indentFirst = 0;
          }
        }
        // index is below length throughout the loop, so this token is written before each later
        // line.
        if (index < length) {
          operators.append(OutParameters.decodeString(""));//$NON-NLS-1$
        }
        if (font.getEncoding() == 1) {
          if (spaceBetweenWords_JustLeft == 0) {
            operators.append(PDFString.toHexString(new String(font.updateGlyphList(
                (String) lines.get(index)), OLESSRootPackagePart.decodeString(""))) + ' '//$NON-NLS-1$
                + "" + ' ');
          } else {

            double adjust = 0;
            if (spaceBetweenWords_JustLeft > 0) {
              adjust = -((spaceBetweenWords_JustLeft * 1000) / font.getSize());
            } else {
              adjust = Math.abs((spaceBetweenWords_JustLeft * 1000) / font.getSize());
            }

            String line = (String) lines.get(index);
            if (line != null && line.indexOf(' ') != -1) {
              String[] span = line.split(OLESSRootPackagePart.decodeString(""));
              operators.append("");
              for (int space_index = 0; space_index < span.length; space_index++) {

                operators.append(PDFString.toHexString(new String(font.updateGlyphList(span[space_index] +
                    (((space_index + 1) < span.length) ? OutParameters.decodeString("") : "")),
                    OLESSRootPackagePart.decodeString(""))));//$NON-NLS-1$
                if ((space_index + 1) < span.length) {
                  operators.append(PDFWriter.formatNumber(adjust) + ' ');
                }
              }
              operators.append(OutParameters.decodeString(""));
            } else {
              operators.append(PDFString.toHexString(new String(font.updateGlyphList(
                  (String) lines.get(index)), OutParameters.decodeString(""))) + ' ' + "" + ' ');
            }
          }
        } else {
          operators.append(PDFString.toLiteral(PDFString.escape(new String(font.updateGlyphList(
              (String) lines.get(index)), OLESSRootPackagePart.decodeString(""))))//$NON-NLS-1$
              + ' ' + "" + ' ');
        }
        // currentX is moved to this line's start so that the next line's relative move starts from
        // it.
        if (align == 2) {
          currentX = X + extraX;
        } else if (align == 4) {
          currentX = X + extraX + (indentFirst / 2);
        } else {
          currentX = X;
        }
        currentY = Y;
      }
    }
    // After a justified block, spaceBetweenWords_JustLeft is set to 0 and one more token is
    // appended.
    if (align == 8) {
      spaceBetweenWords_JustLeft = 0;
      operators.append(OutParameters.decodeString(""));                            //$NON-NLS-1$
    }

    // Cursor advance. For code 1 with wrapping, y moves down by all lines but one and x goes to
    // the end of the last line, or past the text when there was only one line. Without wrapping, x
    // moves by the first line's width and wraps to 0, one line down, once it reaches pageWidth.
    // Other codes move y by all lines (or by one line when not wrapping) and set x to the box's
    // left edge.
    if (moveCursor) {
      int size = lines.size();
      if (align == 1) {
        if (format.isWrap()) {

          cursorPosY += ((size - 1) * font.getHeight());
          if (size > 1) {

            cursorPosX = font.getWidth((String) lines.get(size - 1),
                MeasurementUnit.POINTS, false);
          } else {

            cursorPosX += font.getWidth((String) lines.get(size - 1),
                MeasurementUnit.POINTS, false);
          }
        } else {
          cursorPosX += font.getWidth((String) lines.get(0), MeasurementUnit.POINTS, false);
          if (cursorPosX >= pageWidth) {
            cursorPosX = 0;
            cursorPosY += font.getHeight();
          }
        }
      } else {
        if (format.isWrap()) {

          cursorPosY += ((size) * font.getHeight());
        } else {

          cursorPosY += (font.getHeight());
        }
        cursorPosX = CoreUtils.convertToPoints(units, layoutArea.x);
      }
    }
    // After the text block closes, any rotation numbers are written again ahead of the underline
    // operators, and a final token ends the output.
    operators.append(OLESSRootPackagePart.decodeString(""));                          //$NON-NLS-1$
    if (rotationBuf != null) {
      operators.append(rotationBuf + "" + ' ' + operatorsLines);
    } else {
      operators.append(operatorsLines);
    }
    operators.append(OutParameters.decodeString(""));                             //$NON-NLS-1$
    // getBytes encodes with the platform default charset.
    contentStream.write(operators.toString().getBytes());
    // Strips the leading '/' and the trailing space to get the key used in fontDict.
    name = name.substring(1, name.length() - 1);
    PDFFont fontObj = fontDict.getValueAsFont(new PDFName(name));
    // The first use of a name registers the font and maps the name to itself in fontIndRefDict;
    // setFontDict later swaps in an indirect reference. If the entry already exists, the text is
    // added to that font's glyph list when the encodings match.
    if (fontObj == null) {
      PDFName fontName = new PDFName(name);
      fontDict.getMap().put(fontName, font);
      fontIndRefDict.getMap().put(fontName, fontName);
    } else {
      fontObj = (PDFFont) fontDict.getMap().get(new PDFName(name));
      if (font.getEncoding() == fontObj.getEncoding()) {
        fontObj.updateGlyphList(text);
      }
    }
    // With embedAllGlyphs, fonts whose type is not 1 get all 224 codes from 32 to 255 (256 minus
    // 32) added; otherwise only this text's characters are added.
    if (embedAllGlyphs && font.getType() != 1) {
      char[] chars = new char[224];
      for (int i = 32, counter = 0; i < 256; i++, counter++) {
        chars[counter] = (char) i;
      }
      font.updateGlyphList(new String(chars));
    } else {
      font.updateGlyphList(text);
    }
    // Restores the fill and stroke colors saved before the font's colors were applied.
    this.brush.fillColor = BackColor;
    this.pen.strokeColor = OutlineColor;
  }
	boolean locked;
	/**
	 * Alignment flag bits used by computeAlignedPoint and the placement switches: the low nibble
	 * is horizontal (1, 2, 4) and the high nibble vertical (16, 32, 64).
	 */
	static final int ALIGN_LEFT = 1;
	static final int ALIGN_VCENTER = 32;

	// Internal: Draws a shape at a point, using the same value for both extents.
	/**
	 * @exclude
	 */
	void writeTextAtPoint(PDFPoint pt, double originX, boolean setPreferredPenWidth, boolean widthSet)
			throws IOException, PDFException, InsufficientPermissionsException {
		// drawShapeAtPoint forwards to the six-argument drawRectangle, whose first flag means fill
		// and second means outline.
		drawShapeAtPoint(pt, originX, originX, setPreferredPenWidth, widthSet);
	}

	// Internal: Places an aligned image in the page header area as a separate
	// content stream.
	/**
	 * @exclude
	 */
	synchronized void placeImage(PDFImage image, int alignment, boolean pathName,
                boolean pageNumber, boolean link)
			throws IOException, PDFException, InsufficientPermissionsException {
		double x = 0.0d;
		double y = 0.0d;

		PDFByteOutputStream saveStream = null;

		// A null image is ignored before any counter changes.
		if (image == null)
			return;

		// pathName marks an underlay: the counter is raised and the finished stream goes to the
		// front of contentList.
		if (pathName)
			underlayStreamCount++;

		// Header area available for the image: the width between margins and crop edges, and a
		// height equal to the header height, all in points.
		double maxWidth = pageWidth - pageLeftMargin - pageRightMargin
				- pageCropLeft - pageCropRight;
		double maxHeight = pageHeaderHeight;

		// If image is too wide or too tall, reduce the scaled size to fit the
		// header area
		double width = image.scaledWidth <= 0 ? image.width : CoreUtils.convertToPoints(measurementUnit, image.scaledWidth);
		// A scaled size of zero or less counts as not set, so the natural size in points is used;
		// a scaled size is in the page unit and is converted.
		double height = image.scaledHeight <= 0 ? image.height : CoreUtils.convertToPoints(measurementUnit, image.scaledHeight);

		double originalIW = image.width;
		double originalIH = image.height;
		double originalSW = image.scaledWidth;
		double originalSH = image.scaledHeight;
		// The scaled size is clamped to the header area and read back through getWidth and
		// getHeight. The four original size values saved above are put back at the end.
		image.scaledWidth = (float)Math.min(width, maxWidth);
		width = image.getWidth();
		
		image.scaledHeight = (float)Math.min(height, maxHeight);
		height = image.getHeight();

		// Get the alignment values
		int hAlignment = alignment & 0x0F;
		// The low nibble picks horizontal placement (1 left, 2 centered, 4 right) and the high
		// nibble vertical placement in the header (16 top, 32 middle, 64 bottom); other values
		// throw. With top margin 36, header 50, crop 0 and image height 20 in the middle, y is 36
		// + 15 = 51.
		int vAlignment = alignment & 0xF0;

		// Calculate the x and y co-ordinates, based on the alignment
		switch (hAlignment) {
		case ALIGN_LEFT:
			x = (pageLeftMargin + pageCropLeft);
			break;
		case 2:
			x = (((double) (maxWidth - width) / 2)
					+ pageCropLeft + pageLeftMargin);
			break;
		case 4:
			x = (pageWidth - pageRightMargin - pageCropRight - width);
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart
					.decodeString("")));
		}

		switch (vAlignment) {
		case 16:
			y = (pageTopMargin + pageCropTop);
			break;
		case ALIGN_VCENTER:
			y = (pageTopMargin + pageCropTop
					+ (pageHeaderHeight - height) / 2);
			break;
		case 64:
			y = (pageTopMargin + pageHeaderHeight + pageCropTop - height);
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OutParameters
					.decodeString("")));
		}

		// Save the current content stream
		saveStream = contentStream;
		// The field is nulled before drawing, and the buffer that holds it afterwards is cut into
		// a new PDFStream. The finally block reinstates the saved buffer even when drawing fails.
		contentStream = null;
		PDFRect clipBounds = null;

		// Scale the image to the available area if requested
		if (link) {

			// With link set, pageNumber keeps the clamped scaled size; otherwise the smaller of
			// the two fit ratios scales the natural size. A 400 by 200 image in a 500 by 50 area
			// gives ratios 1.25 and 0.25, so 100 by 50, and the position is recomputed for that
			// size.
			if (pageNumber) {
				width = image.scaledWidth;
				height = image.scaledHeight;
			} else {
				double widthRatio = (double) maxWidth / image.width;
				double heightRatio = (double) maxHeight / image.height;

				// If width ratio is less than heightRatio
				if (widthRatio < heightRatio) {
					// Use the width ratio
					heightRatio = widthRatio;
				} else {
					// Use the height ratio
					widthRatio = heightRatio;
				}

				width = image.width * widthRatio;
				height = image.height * heightRatio;

				switch (hAlignment) {
				case ALIGN_LEFT:
					x = (pageLeftMargin + pageCropLeft);
					break;
				case 2:
					x = (((double) (maxWidth - width) / 2) + pageCropLeft + pageLeftMargin);
					break;
				case 4:
					x = (pageWidth - pageRightMargin - pageCropRight - width);
					break;
				default:
					throw new PDFException(
							ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
				}

				switch (vAlignment) {
				case 16:
					y = (pageTopMargin + pageCropTop);
					break;
				case ALIGN_VCENTER:
					y = pageTopMargin + pageCropTop
							+ (pageHeaderHeight - height) / 2;
					break;
				case 64:
					y = (pageTopMargin + pageHeaderHeight + pageCropTop - height);
					break;
				default:
					throw new PDFException(ExceptionMessages
							.getString(OutParameters.decodeString("")));
				}
			}
		} else {
			// Without link, the natural size is drawn and clipped to the clamped scaled box at the
			// aligned position.
			width = image.width;
			height = image.height;

			clipBounds = new PDFRect(x, y, image.scaledWidth, image.scaledHeight);
		}
		try {
			drawImage(image, new PDFRect(x, y, width, height), clipBounds, MeasurementUnit.POINTS);

			if (contentList == null)
				contentList = new ArrayList();

			// Now create a stream from the content stream and add to the content
			// Stream list.
			ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
					contentStream.size());	
			// Only the written bytes are kept: limit(size) trims the backing array, and slice()
			// makes a view starting at 0 that shares the array rather than copying it.
			buffer = buffer.slice();
		
			// Underlays are inserted at index 0, so a later underlay ends up before an earlier
			// one; other streams go to the end.
			contentList.add(
				(pathName == true) ? 0 : contentList.size(),
				new PDFStream(new PDFDict(new HashMap()), buffer));
		} finally {
			// Reset the content stream
			contentStream = saveStream;
		}
		// The image's sizes are restored so the caller's object looks the same after drawing.
		image.width = (float)originalIW ;
		image.height = (float)originalIH ;
		image.scaledHeight =(float) originalSH ;
		image.scaledWidth = (float)originalSW ; 
	}

	// Internal: Writes the text argument as a single line at the specified point.
	/**
	 * @exclude
	 */
	void writeTextLine(String text, PDFFont font, PDFPoint point, double align)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		// With no font, nothing is written.
		if (font == null)
			return;
		// The box is the text's own width and height at point, placed through updatePageSettings;
		// the clone's align value comes from the argument.
		double width = font.getWidth(text, MeasurementUnit.POINTS);
		double height = font.getHeight();
		PDFRect textBounds = new PDFRect(point.x, point.y, CoreUtils
				.convertFromPoints(measurementUnit, width), CoreUtils
				.convertFromPoints(measurementUnit, height));

		textBounds = updatePageSettings(textBounds);

		if (textBounds == null)
			return;

		CellTextOptions argProp = (CellTextOptions) getTextFormat().clone();
		argProp.setAlign(align);

		writeText(text, textBounds, font, argProp , measurementUnit, true);

	}

	// Internal: Assigns object numbers to the open actions and links them
	/**
	 * @exclude
	 */
	void assignOpenActionObjects(PDFStdDocument doc) {
		PDFDict action = null;
		if (openActionList == null)
			return;
		graphicStateMap.remove(new PDFName(""));
		// The list is walked backwards so each action can point to the one after it, which was
		// numbered just before. With objectRun 10 and three actions, the last gets 10, the middle
		// points to 10 and gets 11, and the first points to 11 and gets 12.
		for (int i = openActionList.size() - 1, newIndirectRefNumber; i >= 0; i--) {
			action = (PDFDict) openActionList.get(i);

			if (i != openActionList.size() - 1) {
				newIndirectRefNumber = doc.objectRun - 1;
				action.getMap().put(new PDFName(""), new PDFIndirectReference(
						newIndirectRefNumber, 0));
			}

			// Now assign a new object number
			action.setObjectNumber(doc.objectRun++);
		}
		// Store the topmost indirect reference number
		int topIndirectRefNumber = doc.objectRun - 1;
		// actionDict must already exist. It receives a reference to the first action, the head of
		// the chain (12 in the example above).
		actionDict.getMap().put(new PDFName(""), new PDFIndirectReference(
				topIndirectRefNumber, 0));

	}

	// Internal: Writes text clipped to a given rectangle as a separate
	// content stream.
	/**
	 * @exclude
	 */
	synchronized void writeTextInRect(String text, PDFRect rect,
                double top, PDFFont font, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		double x = 0.0d;
		double y = 0.0d;
		double width = 0.0d;
		double height = 0.0d;

		// The rectangle is placed by updatePageSettings, converted to points, and y is flipped to
		// its bottom edge: page 792, y 100 and height 50 give 642 before negOffsetY.
		PDFRect pageRect = updatePageSettings(rect);

		if (pageRect == null)
			return;

		x = CoreUtils.convertToPoints(measurementUnit, pageRect.x) + negOffsetX;

		y = CoreUtils.convertToPoints(measurementUnit, pageRect.y);
		width = CoreUtils.convertToPoints(measurementUnit, pageRect.width);
		height = CoreUtils.convertToPoints(measurementUnit, pageRect.height);
		double bottom = pageHeight - y - height + negOffsetY;

		// _top is the text's top in points, shifted by negOffsetY.
		double _top = CoreUtils.convertToPoints(measurementUnit, top) + negOffsetY;

		// Save the current content stream
		PDFByteOutputStream saveStream = contentStream;
		// Everything this call writes goes into a new stream that is appended to contentList; the
		// saved buffer is put back at the end.
		contentStream = new PDFByteOutputStream();
		StringBuffer strBuffer = new StringBuffer();

		appendSeparator(strBuffer);

		strBuffer.append(PDFWriter.formatNumber(x) + ' ' 
				+ PDFWriter.formatNumber(bottom) + ' ' 
				+ PDFWriter.formatNumber(width) + ' ' 
				+ PDFWriter.formatNumber(height) + OLESSRootPackagePart.decodeString(""));
		
		contentStream.write(strBuffer.toString().getBytes());
		strBuffer.delete(0, strBuffer.length());

		// Fit the text to the given rectangle
		if (wrap) {
			// With wrap, the font is fitted to the rectangle and the text written at _top minus
			// the font size. Otherwise the text is wrapped in a box from that y down to the
			// rectangle's bottom, given in points.
			fitFontToRect(text, font, rect);
			drawTextAtPosition(text, font, rect.x, _top - font.getSize());
		} else {
			PDFRect textBounds = new PDFRect(x, _top - font.getSize(), width, height
					- (_top - font.getSize() - y));
			CellTextOptions argProp = new CellTextOptions();
			argProp.setWrap(true);
			writeText(text, textBounds, font, argProp, MeasurementUnit.POINTS,
					true);
		}

		appendNewline(strBuffer);
		contentStream.write(strBuffer.toString().getBytes());
		if (contentList == null)
			contentList = new ArrayList();

		// Now create a stream from the content stream and add to the content
		// Stream list.
		ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
				contentStream.size());
		buffer = buffer.slice();
		contentList.add(contentList.size(), new PDFStream(new PDFDict(
				new HashMap()), buffer));

		// Reset the content stream
		contentStream = saveStream;
	}

	// Internal: Returns the top crop of this page in the given unit.
	/**
	 * @exclude
	 */
	double getPageCropTop(final MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, pageCropTop);
	}

	// Internal: Writes text at a given co-ordinate with a default font.
	/**
	 * @exclude
	 */
	void writeTextWithDefaultFont(String text, PDFPoint point)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		// The layout box runs from point.y to the page bottom across the page width, and the first
		// line starts at point.x.
		PDFRect textRect = new PDFRect(0, point.y, CoreUtils
				.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils
						.convertToPoints(measurementUnit, point.y)));

		textRect = updatePageSettings(textRect);

		if (textRect == null)
			return;

		// Copy the current text format and set the first line position
		CellTextOptions argProp = (CellTextOptions) getTextFormat().clone();
		argProp.setFirstLinePosition(point.x);

		// A missing font is replaced by a new 10-point font, which is also stored in the font
		// field for later calls.
		PDFFont font1 = font;
		if (font1 == null) {
			font1 = PDFFont.create("", 10, 0);
			font = font1;
		}

		writeText(text, textRect, font1, argProp, measurementUnit, true);
	}

	// Internal: Assigns object numbers to the close actions and links them
	/**
	 * @exclude
	 */
	void assignCloseActionObjects(PDFStdDocument doc) {
		PDFDict action = null;
		if (closeActionList == null)
			return;

		graphicStateMap.remove(new PDFName(""));
		// Same chaining as assignOpenActionObjects, for the close list. actionDict's fixed key is
		// then set to the first close action, so when both lists exist, the call made later
		// decides which head is kept.
		for (int i = closeActionList.size() - 1, newIndirectRefNumber; i >= 0; i--) {
			action = (PDFDict) closeActionList.get(i);

			if (i != closeActionList.size() - 1) {
				newIndirectRefNumber = doc.objectRun - 1;
				action.getMap().put(new PDFName(""), new PDFIndirectReference(
						newIndirectRefNumber, 0));
			}

			// Now assign a new object number
			action.setObjectNumber(doc.objectRun++);
		}
		// Store the topmost indirect reference number
		int _topIndirectRefNumber = doc.objectRun - 1;
		actionDict.getMap().put(new PDFName(""), new PDFIndirectReference(
				_topIndirectRefNumber, 0));

	}

	// Internal: Draws an ellipse given the co-ordinates of the bounding box.
	/**
	 * @exclude
	 */
	synchronized void drawEllipse(double x1, double y1, double x2, double y2,
			boolean wrap, boolean fill) throws IOException, PDFException,
			InsufficientPermissionsException {
		// Bezier approximation constant for a quarter ellipse
		final double c = 1.3333333333333333 * (Math.sqrt(2.0) - 1.0);

		// The points for the Bezier control points
		double x11 = 0.0d, x12, x21, x22;
		double y11 = 0.0d, y12, y21, y22;

		// Locate the top-left, bottom-right points for the bounding rect
		// x-coordinates

		x11 = (x1 < x2) ? (x1) : (x2);

		// x11 and x22 are the left and right extents and x3 is the center. x21 and x12 are the
		// control x values, placed a fraction c (about 0.5523) of the half width on either side of
		// the center: x1 0 and x2 100 give x3 50, x21 22.4 and x12 77.6.
		x22 = x1 > x2 ? x1 : x2;

		double x3 = (x1 + x2) / 2;

		x21 = x3 - c * (x3 - x11);

		x12 = x3 + c * (x3 - x11);

		// y-coordinates
		y12 = (y1 < y2) ? (y1) : (y2);
		// On the y axis, y12 is the smaller and y11 the larger extent; y21 and y22 lie c of the
		// half height from the center toward y11 and y12.
		y11 = (y1 > y2) ? (y1) : (y2);

		double y3 = (y1 + y2) / 2;

		y21 = y3 - c * (y3 - y11);

		y22 = y3 + c * (y3 - y11);

		// currentX and currentY hold the start point in the caller's unit.
		currentX = x3;
		currentY = y11;

		// Now start the ellipse

		StringBuffer strBuffer = new StringBuffer();

		// The start point (x3, y11) is written directly, so it is converted to points and shifted
		// by margins, header and crop here. The curve points go through drawInternalBezier, which
		// shifts them itself.
		double x = CoreUtils.convertToPoints(measurementUnit, (float) x3) + negOffsetX;

		double y = CoreUtils.convertToPoints(measurementUnit, (float) y11);
		x += pageLeftMargin + pageCropLeft;
		y += pageTopMargin + pageHeaderHeight + pageCropTop;
		appendSeparator(strBuffer);
		strBuffer.append(setPenBrush(wrap, fill));
		// A changed brush with wrap set builds a tiling pattern. With any pattern other than 7,
		// the outline is traced once with the pattern fill first, and wrap is then cleared so the
		// closing token below is picked as for a call without wrap.
		if (prevBrush != brush && wrap) {
			if (brush.brushPattern != 7)
				setPattern();
		}
		if (wrap && brush.brushPattern != 7) {
			strBuffer.append(setFillPattern());
			strBuffer.append(PDFWriter.formatNumber(x) + ' '
					+ PDFWriter.formatNumber(pageHeight - y + negOffsetY) + OutParameters.decodeString(""));
			// Four quarter curves pass through the max-x, min-y and min-x midpoints and return to
			// the start point.
			strBuffer.append(drawInternalBezier(x12, y11, x22, y21, x22, y3));
			strBuffer.append(drawInternalBezier(x22, y22, x12, y12, x3, y12));
			strBuffer.append(drawInternalBezier(x21, y12, x11, y22, x11, y3));
			strBuffer.append(drawInternalBezier(x11, y21, x21, y11, x3, y11));
			strBuffer.append(OLESSRootPackagePart.decodeString(""));
			wrap = false;
		}

		strBuffer.append(PDFWriter.formatNumber(x) + ' ' 
				+ PDFWriter.formatNumber(pageHeight - y + negOffsetY) + OutParameters.decodeString(""));
		strBuffer.append(drawInternalBezier(x12, y11, x22, y21, x22, y3));
		strBuffer.append(drawInternalBezier(x22, y22, x12, y12, x3, y12));
		strBuffer.append(drawInternalBezier(x21, y12, x11, y22, x11, y3));
		strBuffer.append(drawInternalBezier(x11, y21, x21, y11, x3, y11));

		// The closing token depends on the wrap and fill flags; when both are false, the last
		// branch is used.
		if (wrap && !fill)
			strBuffer.append(OLESSRootPackagePart.decodeString(""));
		else if ((!wrap) && (fill))
			// Fill ellipse
			strBuffer.append(OutParameters.decodeString(""));
		else if ((wrap) && (fill)) {
			strBuffer.append(OLESSRootPackagePart.decodeString(""));
		} else
			strBuffer.append(OutParameters.decodeString(""));

		appendNewline(strBuffer);
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();

		contentStream.write(strBuffer.toString().getBytes());
	}

	// Internal: Creates a new pen with the specified stroke colour.
	/**
	 * @exclude
	 */
	synchronized void setPenColor(Color color) {
		// A pen is created on first use; the Color reference is stored as given.
		if (pen == null)
			pen = new PDFPen();
		pen.strokeColor = color;
	}

	// Internal: Writes a string of text according to the wrap properties that
	// are passed in the method.
	/**
	 * @exclude
	 */
	void writeWrappedText(String text, PDFFont font, int alignment,
                double firstLineOffsetX, double top, boolean setFontColor)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect textRect = new PDFRect(0, top, CoreUtils.convertFromPoints(
				measurementUnit, pageWidth), CoreUtils.convertFromPoints(
				measurementUnit, pageHeight - CoreUtils
						.convertToPoints(measurementUnit, top)));

		textRect = updatePageSettings(textRect);

		if (textRect == null)
			return;
		// Copy the current text format and set wrap, first line position and
		// alignment
		CellTextOptions argProp = (CellTextOptions) getTextFormat().clone();
		// setFontColor is passed to setWrap, so it controls wrapping.
		argProp.setWrap(setFontColor);
		argProp.setFirstLinePosition(firstLineOffsetX);
		argProp.setAlignment(alignment);

		writeText(text, textRect, font, argProp, measurementUnit, true);
		
	}

	// Moves a point from its aligned position to the top-left corner of the
	// rectangle's extent.
	private PDFPoint computeAlignedPoint (final double x, final double y,
			final PDFRect rect, final int alignment) {
		double xx = x;
		double yy = y;
		
		// The flags are bit tests, so combined values work. Left with top, and any combination not
		// listed below, leave the point where it is.
		final boolean align_left = (alignment & ALIGN_LEFT) == ALIGN_LEFT;
		final boolean align_vcenter = (alignment & ALIGN_VCENTER) == ALIGN_VCENTER;
		final boolean align_bottom = (alignment & 0x40) == 64;
		final boolean align_top = (alignment & 0x10) == 16;
		final boolean align_hcenter = (alignment & 2) == 2;
		final boolean align_right = (alignment & 4) == 4;

		// y is decreased because the caller passes a y in PDF space, where down means smaller. A
		// 100 by 40 box with center flags (2 and 32) moves the point by +50 and -20.
		if (align_left && align_vcenter)
			yy -= rect.height / 2;
		else if (align_left && align_bottom)
			yy -= rect.height;
		else if (align_hcenter && align_top)
			xx += rect.width / 2;
		else if (align_hcenter && align_vcenter) {
			xx += rect.width / 2;
			yy -= rect.height / 2;
		} else if (align_hcenter && align_bottom) {
			xx += rect.width / 2;
			yy -= rect.height;
		} else if (align_right && align_top)
			xx += rect.width;
		else if (align_right && align_vcenter) {
			xx += rect.width;
			yy -= rect.height / 2;
		}
		else if (align_right && align_bottom) {
			xx += rect.width;
			yy -= rect.height;
		}
		return new PDFPoint (xx, yy);
	}
	
	//Internal: Draws an image from a file at a specified position.
	/**@exclude*/
	void drawImageFile( String fileName,
						double x,
						double y)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		// A null or empty name is rejected. The box is the image's natural size, converted from
		// points to the page unit.
		if (fileName == null || fileName.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		}

		PDFImage image = PDFImage.create(fileName);

		PDFRect rect = new PDFRect(x, y,
					CoreUtils.convertFromPoints(measurementUnit, image.width()),
					CoreUtils.convertFromPoints(measurementUnit, image.height()));

		rect = updatePageSettings(rect);
		if (rect == null) return;

		drawImage(image, rect, null, measurementUnit);
	}

	// Internal: Assigns object numbers to the imported annotations
	/**
	 * @exclude
	 */
	void assignImportedAnnotObjects(PDFStdDocument doc)
			throws IOException, PDFException {
		// Walks backwards, rewriting each dictionary's references from originDoc into doc before
		// giving it a number. importedAnnotList must not be null here.
		for (int i = importedAnnotList.size() - 1; i >= 0; i--) {
			PDFDict dict = (PDFDict) importedAnnotList.get(i);
			doc.updateIndirectRefs(originDoc, dict, true);
			dict.setObjectNumber(doc.objectRun++);
		}
	}

	// Internal: draws a rectangle with the specified co-ordinates.
	/**
	 * @exclude
	 */
	synchronized void drawRectangle(double x, double y, double width,
			double height) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (destineDoc != null)
		{
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch(DocumentStudioException exp)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(OutParameters.decodeString("")) +
									ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),exp);
		}
		}

		// Emits only the rectangle path and its token, with no pen or brush settings. y is flipped
		// to the lower edge: page 792, y 72 and height 100 give 620.
		PDFRect pageRect = new PDFRect(x, y, width, height);
		pageRect = updatePageSettings(pageRect);
		if (pageRect == null) return;
		x = pageRect.x;
		y = pageRect.y;
		width = pageRect.width;
		height = pageRect.height;
		x = CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX;

		y = CoreUtils.convertToPoints(measurementUnit, y);
		width = CoreUtils.convertToPoints(measurementUnit, width);
		height = CoreUtils.convertToPoints(measurementUnit, height);

		y = pageHeight - y - height + negOffsetY;
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(PDFWriter.formatNumber(x) + ' ' 
				+ PDFWriter.formatNumber(y) + ' ' 
				+ PDFWriter.formatNumber(width) + ' '
				+ PDFWriter.formatNumber(height) + OLESSRootPackagePart.decodeString(""));
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();

		contentStream.write(strBuffer.toString().getBytes());
	}

	// Internal: Queues text in a given rectangle.
	/**
	 * @exclude
	 */
	synchronized void queueText(String text, PDFFont font1,
			int alignment, double width,
			boolean pathName)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null)
		{
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch(DocumentStudioException exp)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(OutParameters.decodeString("")) +
									ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),exp);
		}
		}

		// Empty text is dropped after the permission check.
		if (text == null || text.equals("") )
			return;

		if (font1 == null) {
			font1 = PDFFont.create("", 10, 0);
		}

		if (pathName)
			underlayStreamCount++;

		// The rectangle slot is null and fixed values fill the two integer slots; width and
		// alignment are stored as given.
		PDFRect rect = null;
		boolean queue = true;
		int pos = 0;
		int wid = 1;

		PDFPen pdfPen = null;
		PDFBrush pdfBrush = null;

		// The pen and brush are cloned so later changes to the page's pen or brush do not affect
		// queued text.
		if (pen != null)
			pdfPen = (PDFPen) pen.clone();
		if (brush != null)
			pdfBrush = (PDFBrush) brush.clone();

		Object field_id = new String(OLESSRootPackagePart.decodeString(""));

		// The twelve slots are: text, font clone, rectangle, two integers, alignment, a double,
		// two booleans (the second being the underlay flag), pen, brush and an identifying string.
		Object parameters[] = { text, font1.clone(), rect, new Integer(wid),
				new Integer(pos), new Integer(alignment),
				new Double(width), new Boolean(queue),
				new Boolean(pathName), pdfPen,
				pdfBrush, field_id };

		if (textParamList == null)
			textParamList = new ArrayList();

		// Queue the parameters
		textParamList.add(parameters);
	}

	// Internal: Gets the crop box width.
	/**
	 * @exclude
	 */
	double getCropBoxWidth() {
		return cropBoxWidth;
	}
    /**
     * Static cache from a base font resource name to its randomized unique name; it is shared
     * across pages and guarded by cacheLock.
     */
    static Hashtable uniqueNameCache;
    protected CellTextOptions textFormat;
    static final int DEFAULT_OPTION = 2;

    /**
     * Builds a new page from a standard size code and margins given in meU. Sizes come from
     * setStandardPageSize, margins and header and footer heights are stored in points, a default
     * font is attempted, and MediaBox is set to [0 0 width height]. marginsSaved starts false
     * here.
     */
    protected FormFieldValue(int pageFormat, double hHt, double fHt,
			    double lm, double tm, double rm, double bm,
			    MeasurementUnit meU) {

	super();
	isDirty = true;
	graphicStateMap = new HashMap();
	hasPendingRotation = false;
	annotsWritten = false;
	marginsSaved = false;
	accumulatedWidth = 0;

	setStandardPageSize(pageFormat);
	cropBoxWidth = pageWidth;
	cropBoxHeight = pageHeight;
	readPageHeight = pageHeight;
	contentStream = null;
	contentList = null;
	fontDict = fontIndRefDict = null;
	xObjDict = xObjIndRefDict = null;
	actionDict = null;
	openActionList = closeActionList = null;
	pen = null;
	brush = null;
	// A failed font creation is tolerated; writers that need a font create one later when the
	// field is null.
	try {
	 font = PDFFont.create("Arial", 10, 0);
	}
	catch (Exception e) {
	 font =  null;
	}
	isLastItemShape = false;
	moveCursor = false;
	// TYPE and PAGE mark the dictionary as a page.
	dict.getMap().put(TYPE, PAGE);
	textFormat = null;
	measurementUnit = meU;
	pageTopMargin = CoreUtils.convertToPoints(meU, tm);
	pageLeftMargin =  CoreUtils.convertToPoints(meU, lm);
	pageRightMargin =  CoreUtils.convertToPoints(meU, rm);
	pageBottomMargin = CoreUtils.convertToPoints(meU, bm);
	pageHeaderHeight = CoreUtils.convertToPoints(meU, hHt);
	pageFooterHeight = CoreUtils.convertToPoints(meU, fHt);
	List rect = new ArrayList();
	rect.add(new PDFInteger(0));
	rect.add(new PDFInteger(0));
	rect.add(new PDFFloat((float) pageWidth));
	rect.add(new PDFFloat((float) pageHeight));

	dict.getMap().put(new PDFName("MediaBox"), new PDFArray(rect));
	pageIndex = 1;
    }

    void setPen(PDFPen pen_) {
	// A null pen leaves the current one in place.
	if(pen_!=null) pen = pen_;
    }

    double getPageTopMargin() {
	return pageTopMargin;
    }

    /**
	* Places the image at xPos, yPos, sized by its scaled size if set,
	* otherwise by its natural size.
	*/
    void placeImageAt(PDFImage is, double xPos, double yPos) throws IOException, PDFException, InsufficientPermissionsException {
	if (is == null) {
	    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
	}
	double width, height;
	// A scaled width of zero or more uses getWidth; a negative value means not set, and the
	// natural size is converted from points.
	if(is.scaledWidth >=0) width = is.getWidth();
	else
	    width = CoreUtils.convertFromPoints(measurementUnit, is.width());
	if(is.scaledHeight >=0)	height = is.getHeight();
	else height = CoreUtils.convertFromPoints(measurementUnit, is.height());
	PDFRect r = new PDFRect(xPos, yPos, width, height);
	MeasurementUnit meU = measurementUnit;
	r = updatePageSettings(r);
	if (r == null) {
	    return;
	}
	// The image is stored before drawImage and restored after it; the early return above skips
	// both calls.
	is.store();
	drawImage(is, r, null, meU);
	is.reStore();
    }

    void placeImageFile(String imageFile, int displayMode, boolean isSuspended) throws IOException, PDFException, InsufficientPermissionsException {
	PDFImage is = PDFImage.create(imageFile);
	// displayMode becomes the alignment and isSuspended the underlay flag of drawAlignedImage,
	// through drawImageObject, which forces the fit and aspect flags to true.
	drawImageObject(is, displayMode, isSuspended);

    }

    synchronized void placeImageFileFull(String imageFile, int displayMode, boolean posRelative, boolean isSuspended, boolean isFile) throws IOException, PDFException, InsufficientPermissionsException {
	PDFImage is = PDFImage.create(imageFile);
	placeImageObject(is, displayMode, posRelative, isSuspended, isFile);
    }

    /**
	* Places the image at x, y, sized by its scaled size if set,
	* otherwise by its natural size.
	*/
    void placeImage(PDFImage is, double x, double y, boolean posRelative, boolean isSuspended) throws IOException, PDFException, InsufficientPermissionsException {
	if (is == null) {
	    throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
	}
	double width, height;
	if(is.scaledWidth >=0) width = is.getWidth();
	else
	    width = CoreUtils.convertFromPoints(measurementUnit, is.width());
	if(is.scaledHeight >=0)	height = is.getHeight();
	else height = CoreUtils.convertFromPoints(measurementUnit, is.height());
	PDFRect r = new PDFRect(x, y, width, height);
	MeasurementUnit meU = measurementUnit;
	r = updatePageSettings(r, meU, posRelative, isSuspended);
	if (r == null) {
	    return;
	}
	is.store();
	drawImage(is, r, null, meU);
	is.reStore();
    }

    /**
	* Draws the image file rotated by angle inside the given rectangle.
	*/
    void placeRotatedImage(String imagefileName, PDFRect r, double angle) throws IOException, PDFException, InsufficientPermissionsException {
	if (imagefileName == null || imagefileName.equals("")) {
	    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
	}
	if (r == null) {
	    throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
	}
	// The rotation is set on a new image object; the rectangle is only placed by
	// updatePageSettings.
	PDFImage is = PDFImage.create(imagefileName);
	is.setRotation(angle);
	MeasurementUnit meU = measurementUnit;
	r = updatePageSettings(r);
	if (r == null) {
	    return;
	}
	drawImage(is, r, null, meU);
    }

    /**
	* Writes text into a rectangle.
	* @param text text to be written to the document.
	* @param font font of the text to be written.
	* @param rect rectangle to bound the text.
	* @param align alignment of the text to be written.
	* @param lineSpace line spacing of the text to be written.
	* @param indent first line position of the text to be written.
	* @exception IOException thrown if writing data failed due to stream errors.
	* @exception PDFException thrown if a required argument is null.
	* @exception InsufficientPermissionsException thrown when the document has not permission to perform this operation
	*/
    void writeTextInRect(String text, PDFFont font, PDFRect rect, int align, double lineSpace, double indent) throws IOException, PDFException, InsufficientPermissionsException {
	// lineSpace becomes extra leading, indent the first-line position and align the alignment
	// code, all on a clone of the default format.
	rect = updatePageSettings(rect);
	if (rect == null) {
	    return;
	}
	CellTextOptions cto = (CellTextOptions) getTextFormat().clone();
	cto.setLineSpacing(lineSpace);
	cto.setFirstLinePosition(indent);
	cto.setAlignment(align);
	writeText(text, rect, font, cto, measurementUnit, true);
    }

    /**
	* Writes text inside a rectangle starting at rectY, with the first line
	* at xPos and wrapping as set by wrap.
	*/
    void writeWrappedText(String text, PDFFont font, double xPos, double rectY, double rectWidth, double rectHeight, boolean wrap) throws IOException, PDFException, InsufficientPermissionsException {
	// rectWidth is taken as points and converted to the page unit, while rectHeight is converted
	// to points and straight back, so it stays in the page unit.
	PDFRect r = new PDFRect(0, rectY, CoreUtils.convertFromPoints(measurementUnit, rectWidth), CoreUtils.convertFromPoints(measurementUnit, CoreUtils.convertToPoints(measurementUnit, rectHeight)));
	r = updatePageSettings(r);
	if (r == null) {
	    return;
	}
	CellTextOptions cto = (CellTextOptions) getTextFormat().clone();
	cto.setWrap(wrap);
	cto.setFirstLinePosition(xPos);
	writeText(text, r, font, cto, measurementUnit, true);
    }

    /**
	* Writes text from yPos down to the bottom of the page, across the page's
	* full width, with the first line at xPos.
	*/
    void writeLineAt(String text, double xPos, double yPos, int align) throws IOException, PDFException, InsufficientPermissionsException {
	PDFRect r = new PDFRect(0, yPos, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, yPos)));
	r = updatePageSettings(r);
	if (r == null) {
	    return;
	}
	CellTextOptions cto = (CellTextOptions) getTextFormat().clone();
	cto.setFirstLinePosition(xPos);
	cto.setAlignment(align);
	// A missing font is created and stored in the font field, so later calls reuse it.
	PDFFont pdfFont = font;
	if (pdfFont == null) {
	    font = PDFFont.create("Arial", 10, 0);
	    pdfFont = font;
	}
	writeText(text, r, pdfFont, cto, measurementUnit, true);
    }

    /**
	* Writes aligned text inside the given rectangle using the current font.
	* @param text text to be written to the document.
	* @param r rectangle to bound the text.
	* @param align alignment of the text to be written.
	* @exception IOException thrown if writing data failed due to stream errors.
	* @exception PDFException thrown if a required argument is null.
	* @exception InsufficientPermissionsException thrown when the document has not permission to perform this operation
	*/
    void writeAlignedText(String text, PDFRect r, int align) throws IOException, PDFException, InsufficientPermissionsException {
	// Uses the page font, creating it into the field when it is missing.
	r = updatePageSettings(r);
	if (r == null) {
	    return;
	}
	CellTextOptions cto = (CellTextOptions) getTextFormat().clone();
	cto.setAlignment(align);
	PDFFont pdfFont = font;
	if (pdfFont == null) {
	    font = PDFFont.create("Arial", 10, 0);
	    pdfFont = font;
	}
	writeText(text, r, pdfFont , cto, measurementUnit, true);
    }

    /**
    * sets cropbox starting from top left corner of the page.
    */
    void setCropBox(PDFRect r, MeasurementUnit theMeasUnit) throws PDFException, InsufficientPermissionsException, IOException {
	// The rectangle is in theMeasUnit from the top-left, and the crop margins are derived as
	// distances from each edge. A 612 by 792 page with box (36, 36, 540, 720) gets 36 on all four
	// sides.
	if (r == null) {
	    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
	}
	double x, y, width, height;
	x = CoreUtils.convertToPoints(theMeasUnit, r.x);
	y = CoreUtils.convertToPoints(theMeasUnit, r.y);
	width = CoreUtils.convertToPoints(theMeasUnit, r.width);
	height = CoreUtils.convertToPoints(theMeasUnit, r.height);
	pageCropLeft = x;
	pageCropTop = y;
	pageCropRight = pageWidth - (x + width);
	pageCropBottom = pageHeight - (y + height);
	// getRotatedCropBoxArray builds the CropBox array from the margins, and recalculateCropBox
	// checks permission and updates the visible size.
	List rect = getRotatedCropBoxArray();
	dict.getMap().put(new PDFName("CropBox"), new PDFArray(rect));
	recalculateCropBox();
    }

    /**
    * Sets left side of the CropBox from the left.
    */
    void setCropLeft(double left, MeasurementUnit theMeasUnit) throws PDFException, InsufficientPermissionsException, IOException {

	// Only the left margin changes; the other three keep their values.
	pageCropLeft = CoreUtils.convertToPoints(theMeasUnit, left);
	List rect = getRotatedCropBoxArray();
	dict.getMap().put(new PDFName("CropBox"), new PDFArray(rect));
	recalculateCropBox();
    }

    /**
	* Sets left side of the CropBox from the left, in points.
	*/
    void setCropLeftPoints(double left) throws PDFException, InsufficientPermissionsException, IOException {

	pageCropLeft = left;
	List rect = getRotatedCropBoxArray();
	dict.getMap().put(new PDFName("CropBox"), new PDFArray(rect));
	recalculateCropBox();
    }

    /**
     * Formats a color for content: colorspace 0 gives three RGB fractions and 1 gives four CMYK
     * fractions. With isOperator, the second flag picks one of two trailing operator tokens;
     * callers pass true with stroke colors and false with fill colors. Without isOperator, a space
     * follows. Any other colorspace value gives null.
     */
    protected String getColorsAndColorSpace(Color color, boolean isFillColor, boolean isOperator) {
	 String s = null;
	 switch(colorspace) {
	    case 0 :

	    s = new String();
	    // Each 0 to 255 component is divided by 255, so 128 gives about 0.502.
	    s += PDFWriter.formatFloat(color.getRed() / 255f) + ' ';   // for converting it to float ranging b/w 0 & 1

	    s += PDFWriter.formatFloat(color.getGreen() / 255f) + ' ';

	    s += PDFWriter.formatFloat(color.getBlue() / 255f);

	    if (isOperator) {
		 if (isFillColor) {
		     s += OutParameters.decodeString("");
		 }
		 else {
		     s +=  OLESSRootPackagePart.decodeString("");
		 }
	    }
	    else {
		 s += ' ';
	    }
	    break;

	    case 1 :

	    s = new String();
	    // c, m and y are one minus each RGB fraction, k is their minimum, and c, m, y are rescaled
	    // by (x - k)/(1 - k). (255, 128, 0) gives c 0, m 0.498, y 1, k 0; grey (51, 51, 51) gives
	    // 0, 0, 0, 0.8.
	    float c = 1 - (color.getRed() / 255f);    // first obtaining cyan
	    float m = 1 - (color.getGreen() / 255f);    // second obtaining magenta
	    float y = 1 - (color.getBlue() / 255f);    // third obtaining yellow
	    float k = 1;
	    if (c < k) { // obtaining black
	    k = c;
	    }
	    if (m < k) {
	    k = m;
	    }
	    if (y < k) {
	    k = y;
	    }
	    // Pure black makes k equal 1, and the rescale would then divide by zero, so c, m and y are
	    // set to 0 instead.
	    if (k == 1) {
	    c = y = m = 0;
	    }
	    else {
	    c = (c - k) / (1 - k);   // obtaining fractional CYM components
	    m = (m - k) / (1 - k);
	    y = (y - k) / (1 - k);
	    }
	    s += PDFWriter.formatFloat(c) + ' ';

	    s += PDFWriter.formatFloat(m) + ' ';

	    s += PDFWriter.formatFloat(y) + ' ';

	    s += PDFWriter.formatFloat(k);

	    if (isOperator) {
	    if (isFillColor) {
		s += OutParameters.decodeString("");
	    }
	    else {
		s +=  OLESSRootPackagePart.decodeString("");
		}
	    }
	    else {
		s += ' ';
	    }
	    break;
	}
	return s;
    }

    private void appendOperator(StringBuffer sb) {
	sb.append(OutParameters.decodeString(""));
    }

    private void appendAlternateOperator(StringBuffer sb) {
	sb.append(OLESSRootPackagePart.decodeString(""));
    }

    /**
     * Like the other queue methods, but with a null rectangle, the values 1 and 0 in the integer
     * slots, vAlign in the alignment slot, line spacing 0 and the relative flag true.
     */
    synchronized void queueSimpleText(String writableString, PDFFont pdfFont,  int vAlign, boolean underlay) throws IOException, PDFException, InsufficientPermissionsException {
	if (destineDoc != null) {
	    try {
		destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
	    }
	    catch (DocumentStudioException e) {
		throw new InsufficientPermissionsException(ExceptionMessages.getString(OutParameters.decodeString("")) +  ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
	    }
	}
	if (writableString == null || writableString.equals("")) {
	    return;
	}

	if (pdfFont == null) {
	    pdfFont = PDFFont.create("Arial", 10, 0);
	}

	if(underlay) underlayStreamCount++;
	PDFRect pdfRect = null;
	double pageLineSpacing = 0;
	int vPosi = 1;
	int alignment = 0;
	boolean isPosRelative = true;
	PDFPen tPen = null;
	PDFBrush tBrush = null;
	if (pen != null) tPen = (PDFPen) pen.clone();
	if (brush != null) tBrush = (PDFBrush) brush.clone();
	Object[]  temp = new Object[] {writableString, pdfFont.clone(), pdfRect, new Integer(vPosi),  new Integer(alignment), new Integer(vAlign),
		   new Double(pageLineSpacing), new Boolean(isPosRelative), new Boolean(underlay), tPen, tBrush, new String(OLESSRootPackagePart.decodeString(""))};
	if (textParamList == null) textParamList = new ArrayList();
	textParamList.add(temp);

    }

    /**
     * A rectangle is required, and it is cloned into the queue along with the font; isSuspended
     * counts as an underlay.
     */
    synchronized void queueTextParams(String sText, PDFFont pdfFont, PDFRect pdfRect, int hPosi, int vPosi, int alignment, double pageLineSpacing, boolean isSuspended) throws IOException, PDFException, InsufficientPermissionsException {

	boolean isPosRelative = true;

	if (destineDoc != null) {
	    try {
		destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
	    }
	    catch (DocumentStudioException e) {
		throw new InsufficientPermissionsException(ExceptionMessages.getString(OutParameters.decodeString("")) +  ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
	    }
	}

	// check for valid arguments
	if (sText == null || sText.equals("")) {
	    return;
	}
	if (pdfRect == null) {
	    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
	}

	if (pdfFont == null) {
	    pdfFont = PDFFont.create("Arial", 10, 0);
	}

	if(isSuspended) underlayStreamCount++;

	PDFPen tPen = null;
	PDFBrush tBrush = null;
	if (pen != null) tPen = (PDFPen) pen.clone();
	if (brush != null) tBrush = (PDFBrush) brush.clone();
	Object[] temp = new Object[] {sText, pdfFont.clone(), pdfRect.clone(),  new Integer(hPosi),  new Integer(vPosi), new Integer(alignment),
		     new Double(pageLineSpacing), new Boolean(isPosRelative), new Boolean(isSuspended), tPen, tBrush, new String(OutParameters.decodeString(""))};

	if (textParamList == null) textParamList = new ArrayList();
	textParamList.add(temp);
    }

    /**
     * The rectangle's size is clamped to the page width and the header height, then replaced by an
     * aligned rectangle from computeAlignedRect, using the low and high nibbles of the alignment.
     */
    synchronized void queueAlignedText(String text, PDFFont pdfFont, PDFRect textRect, int hPosi, int vPosi, int alignment, boolean isSuspended) throws IOException, PDFException, InsufficientPermissionsException {

	if (destineDoc != null) {
	    try {
		destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
	    }
	    catch (DocumentStudioException e) {
		throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
	    }
	}
	// check for valid argument
	if (text == null || text.equals("")) {
	    return;
	}
	// check rectangle's validity
	if (textRect == null) {
	    throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
	}
	if (pdfFont == null) {
	    pdfFont = PDFFont.create("Arial", 10, 0);
	}

	if(isSuspended) underlayStreamCount++;

	double rectWidth = textRect.width;
	double rectHeight = textRect.height;

	if(rectWidth > pageWidth) rectWidth = pageWidth;

	if(rectHeight > pageHeaderHeight) rectHeight = pageHeaderHeight;

	// low bits hold the horizontal alignment, the next four the vertical one
	int hAlign = alignment & 0xf;
	int vAlign = alignment & 0xf0;

	textRect = computeAlignedRect(hAlign, vAlign, rectWidth, rectHeight);

	double pageLineSpacing = 0;
	boolean isRelative = true;
	PDFPen tPen = null;
	PDFBrush tBrush = null;
	if (pen != null) tPen = (PDFPen) pen.clone();
	if (brush != null) tBrush = (PDFBrush) brush.clone();
	Object[] temp = new Object[] {text, pdfFont.clone(), textRect.clone(),  new Integer(hPosi),  new Integer(vPosi), new Integer(alignment),
				     new Double(pageLineSpacing), new Boolean(isRelative), new Boolean(isSuspended), tPen, tBrush, new String(OLESSRootPackagePart.decodeString(""))};

	if (textParamList == null) textParamList = new ArrayList();
	textParamList.add(temp);

    }

    /**
	* Computes a rectangle of the given size (in points) aligned inside the cropped,
	* margined page area. Horizontal: 1 left, 2 center, 4 right; vertical: 16 top,
	* 32 middle, 64 bottom. The result is in the page's measurement unit.
	*/
    private PDFRect computePositionedRect(int hP_, int vP_, double width_, double height_) throws IOException, PDFException {

	double x = 0;
	double y = 0;
	double width = 0;
	double height = 0;

	switch (hP_) {

	 case 1:
	    x = 0 + pageCropLeft + pageLeftMargin;
	    break;

	 case 4:
	    x = pageWidth - pageCropRight - pageRightMargin - width_;
	    break;

	 // Centering: the width left between crop edges and margins, minus the box width, is halved.
	 // Page 612 with 72-point margins and a 100-point box gives (468 - 100)/2 + 72 = 256.
	 case 2:
	    width = pageWidth - pageCropLeft - pageCropRight - pageLeftMargin - pageRightMargin;
	    double x_ = (width - width_) / 2;
	    x = x_ + pageCropLeft + pageLeftMargin;
	    break;

	 default:
	    throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
	}

	switch (vP_) {

	 case 16:
	     y = y + pageCropTop + pageTopMargin;
	     break;

	 // 64 puts the box's bottom on the bottom margin; 32 centers it between the top and bottom
	 // margins and crops.
	 case 64:
	     y = pageHeight - pageCropBottom - pageBottomMargin - height_;
	     break;

	 case 32:
	    height = pageHeight - pageCropTop - pageCropBottom - pageTopMargin - pageBottomMargin;
	    double y_ = (height - height_) / 2;
	    y = pageTopMargin + y_ + pageCropTop;
	    break;

	 default:
	   throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
	}

	// conversions from points to the page's unit
	x = CoreUtils.convertFromPoints(measurementUnit, x);
	y = CoreUtils.convertFromPoints(measurementUnit, y);
	width = CoreUtils.convertFromPoints(measurementUnit, width_);
	height = CoreUtils.convertFromPoints(measurementUnit, height_);
	PDFRect pdfRect = new PDFRect(x, y, width, height);

	return pdfRect;


    }

    /**
     * The name is a prefix plus the number of transparency objects so far. If a read
     * graphics-state name clashes, the count is appended again, so 3 becomes 33 and then 333.
     */
    private String nextTransparencyName(TransparencyState ts) {
	String name = "";
	name = OutParameters.decodeString("") + transparentObjs.size();
	if (rGraphicStates != null) {
	    while (rGraphicStates.containsKey(new PDFName(name)))
		name += String.valueOf(transparentObjs.size());
	}
	return name;
    }

    /**
	* Returns a name made unique by a random suffix, cached per base name.
	*/
    private String getUniqueName(String baseName) {
	String ts1 = null;

	// The first request for a base name builds the base, a separator, a random 0 to 499, a
	// separator and a random 0 to 998, and caches the result. Later requests for that base get the
	// same string for as long as the class stays loaded, from any page.
	synchronized (cacheLock) {
	    if (uniqueNameCache == null) {
		uniqueNameCache = new Hashtable();
	    }
	    ts1 = (String)uniqueNameCache.get(baseName);
	    if (ts1 == null) {
		Random r = new Random();
		int i = r.nextInt(500);
		int k = r.nextInt(999);
		ts1 = baseName + OLESSRootPackagePart.decodeString("") + String.valueOf(i) + OutParameters.decodeString("") + String.valueOf(k);
		uniqueNameCache.put(baseName, ts1);
	    }
	}
	return ts1;
    }
	
	// Streams placed around the re-used content streams
	private PDFStream	pendingStream;
	boolean modified;
	private boolean prepared;
	static final int ALIGN_CENTER = 2;

	/**
	 * Writes this page into doc. It builds Resources (ProcSet, patterns and merged copied
	 * resources), links actions, annotations and parent, and encodes and writes each content
	 * stream while recording its offset. It then sets Contents to their references in order and
	 * writes the page dictionary, actions, annotations and imported annotations. Object numbers
	 * must already be assigned. contentList is nulled at the end, so drawn content is written only
	 * once.
	 */
	@Override
	protected synchronized void write(PDFStdDocument doc) throws IOException, PDFException{
		
		// Deleted pages write nothing.
		if (deleted)
			return;
		// A page created for doc takes doc as its origin.
		if(originDoc == null){
			originDoc = doc;
		}
		PDFStream rStream = null;
		int index;
		//Move the content streams to write
		ArrayList totalStreams = new ArrayList();
		ArrayList tempList = null;
		// For read content, streams are kept for writing at the end and referenced by their object
		// numbers; other entries are references whose targets are renumbered into doc.
		if(rContentList != null){
			ArrayList rRefList = new ArrayList();
			for(index = 0; index < rContentList.size(); ++index){
				if(rContentList.get(index) instanceof PDFStream){
					rStream = (PDFStream)rContentList.get(index);
					if (tempList == null) {
						tempList = new ArrayList();
					}
					tempList.add(rStream);
					rRefList.add(new PDFIndirectReference(rStream.getObjectNumber(), 0));
				}
				else {		// Push References not content streams
					rRefList.add(rContentList.get(index));
					doc.updateIndirectRefs(originDoc, (PDFObject)rContentList.get(index), true);
				}
			}
			// Save the references
			totalStreams.addAll(rRefList);
		}

		// Resources dictionary written
		PDFDict resources;
		HashMap localMap;
		
		localMap = new HashMap();
		// ProcSet refers to the document's shared procedure set object.
		localMap.put(PROCSET,new PDFIndirectReference(doc.procSet.getObjectNumber(), 0));
		
		// Write the patterns to the resources dictionary
		if (patternList != null) {
			// Each pattern stream carries its pattern code in its dictionary; the code picks the
			// resource name, and an entry is removed before writing. A color space of Pattern over
			// DeviceRGB is declared, because PaintType 2 patterns take their color from the
			// components supplied when they are selected.
			PDFInteger type;
			int val;
			HashMap patternMap = new HashMap();
			int patListSize = patternList.size();
			for (int iter=0; iter < patListSize; ++iter) {
				PDFStream obj = (PDFStream)patternList.get(iter);
				if (obj != null) {
					type = (PDFInteger)obj.getDictionary().map.get(new PDFName(
							OLESSRootPackagePart.decodeString("")));
					if (type != null) {
						val = type.getInt();
						obj.getDictionary().map.remove(new PDFName(OutParameters.decodeString("")));
						String pat;
						switch(val) {
						case 1 : pat = "";
						         break;
						case 2 : pat = "";
						         break;
						case 3 : pat = "";
						         break;
						case 4 : pat = "";
						         break;
						case 5 : pat = "";
						         break;
						case 6 : pat = "";
						         break;
						default :	
							pat = "";
						         break;
						}
						patternMap.put(new PDFName(pat), new PDFIndirectReference(obj.getObjectNumber(), 0));
					}
				}
			}
			localMap.put(new PDFName("Pattern"), new PDFDict(patternMap));
			
			patternMap = new HashMap();
			ArrayList arList = new ArrayList();
			arList.add(new PDFName("Pattern"));
			arList.add(new PDFName("DeviceRGB"));
			patternMap.put(new PDFName(""), new PDFArray(arList));
			localMap.put(new PDFName("ColorSpace"), new PDFDict(patternMap));
			
			writePatterns(doc);
		}
		
		// Write the copied Objects to the PDFStdDocument
		copyResources(doc, localMap);
		
		// copyResources has already added XObjects, fonts, the read resources and the transparency
		// states into localMap.
		resources = new PDFDict(localMap);
		// Update the resources dictionary
		dict.getMap().put(RESOURCES,resources);
		
		// Add the actions dictionary reference if it exists
		if (actionDict != null) {
			dict.getMap().put(new PDFName(""), new PDFIndirectReference(actionDict.getObjectNumber(), 0));
		}
		
		// Add Annotations reference if Annotations exists
		ArrayList annotRefs = getAnnotRefs(doc);
		if (annotRefs != null && !annotRefs.isEmpty()) {
			dict.getMap().put(ANNOTS, new PDFArray(annotRefs));
		}
		else {
			dict.map.remove(ANNOTS);
		}

		// Add Parent refernce
		dict.getMap().put(PARENT, new PDFIndirectReference(parent.getDict().getObjectNumber(), 0));
		
		// Write the new content streams
		if (contentList != null) {
			// With a rotation, the rotation start and end bytes are added around the underlay and
			// overlay groups before writing.
			if (rotation != 0) {
				applyRotationStreams();
			}
			// For read pages, two more streams go right after the underlays, and
			// underlayStreamCount is raised by one and keeps that value. Without cmContents, the
			// read references are then inserted between the two.
			if (rContentList != null) {
				contentList.add(underlayStreamCount, pendingStream);
				underlayStreamCount += 1;
				contentList.add(underlayStreamCount, formStream);
			}
			ArrayList contentRefs = new ArrayList();
			
			// work out content streams
			if (cmContents != null && cmContents.size() == 2) {
				// The two cmContents streams are written first, and their references lead the
				// list, first one then the other.
				for (index = 0; index < 2; ++index) {
					PDFStream cStream = (PDFStream)cmContents.get(index);
					doc.pendingPages = PDFFilter.encode(cStream, doc.pendingPages,
							doc.compressed, doc.compressionLevel);
					int objectNo = cStream.getObjectNumber();
					// offset records where each object starts in the output, and bytesWritten then
					// advances by the written length.
					doc.offset[objectNo] = doc.bytesWritten;
					doc.bytesWritten += doc.writer.writeIndirectObject(cStream);
					if (index == 0) {
						contentRefs.add(0, new PDFIndirectReference(objectNo, 0));
					} else {
						contentRefs.add(new PDFIndirectReference(objectNo, 0));
					}
				}
			}
			Iterator itr = contentList.iterator();
			while (itr.hasNext()) {
				PDFStream cStream = (PDFStream)itr.next();
				// Streams that already declare a Filter are written as they are; others are
				// encoded with the document's compression settings first.
				if(!cStream.streamDict.map.containsKey(new PDFName("Filter"))) { 
					doc.pendingPages = PDFFilter.encode(cStream, doc.pendingPages,
							doc.compressed, doc.compressionLevel);
				}
				int objectNo = cStream.getObjectNumber();
				doc.offset[objectNo] = doc.bytesWritten;				
				doc.bytesWritten += doc.writer.writeIndirectObject(cStream);
				contentRefs.add(new PDFIndirectReference(objectNo, 0));
			}
			// Read references are inserted at index underlayStreamCount of the reference list,
			// keeping their original order.
			if (rContentList != null) {
				Iterator rItr = totalStreams.iterator();
				int index1 = underlayStreamCount;
				while (rItr.hasNext()) {
					contentRefs.add(index1, rItr.next());
					index1 += 1;
				}
			}
			dict.getMap().put(CONTENTS, new PDFArray(contentRefs));
		}
		else if (rContentList != null) {
			// A page with only read content lists the read references, with the first cmContents
			// stream before them and the second after them.
			if (cmContents != null && cmContents.size() == 2) {
				for (index = 0; index < 2; ++index) {
					PDFStream cStream = (PDFStream)cmContents.get(index);
					doc.pendingPages = PDFFilter.encode(cStream, doc.pendingPages,
							doc.compressed, doc.compressionLevel);
					int objectNo = cStream.getObjectNumber();
					doc.offset[objectNo] = doc.bytesWritten;
					doc.bytesWritten += doc.writer.writeIndirectObject(cStream);
					if (index == 0) {
						totalStreams.add(0, new PDFIndirectReference(objectNo, 0));
					} else {
						totalStreams.add(new PDFIndirectReference(objectNo, 0));
					}
				}
			}
			dict.getMap().put(CONTENTS, new PDFArray(totalStreams));
		}

		// The read content streams are written after the new ones.
		if (tempList != null) {
			for (index = 0; index < tempList.size(); ++index) {
				rStream = (PDFStream)tempList.get(index);
				doc.pendingPages = PDFFilter.encode(rStream, doc.pendingPages,
						doc.compressed, doc.compressionLevel);
				int objectNo = rStream.getObjectNumber();
				doc.offset[objectNo] = doc.bytesWritten;				
				doc.bytesWritten += doc.writer.writeIndirectObject(rStream);
			}			
		}

		// The page dictionary follows its streams; its object number must already be assigned.
		int objectNo = dict.getObjectNumber();
		doc.offset[objectNo] = doc.bytesWritten;
		doc.bytesWritten += doc.writer.writeIndirectObject(dict);

		writeActions(doc);		
		// Write the annotations if the document has any annotations
		writeAnnotations(doc);
		// Write the imported annotations
		if (importedAnnotList != null) {
			writeImportedAnnots(doc);
		}
		// Drawn content is discarded once it has been written.
		contentList = null;
	}

	/**
	 * Writes from the cursor: the box runs from cursorPosY to the page bottom across the page
	 * width, the first line starts at cursorPosX, and the cursor is moved past the text.
	 */
	void writeTextAtCursor(String text) throws IOException, PDFException, InsufficientPermissionsException {
		double height, width, effScope, effScopePDF;

		// Find the page height and width
		effScope = cursorPosY;
		effScopePDF = CoreUtils.convertFromPoints(measurementUnit, cursorPosY);
		height = pageHeight;
		width = pageWidth;

		// Rectangle to denote the area the PDF should take
		PDFRect rect = new PDFRect(0, effScopePDF,
				CoreUtils.convertFromPoints(measurementUnit, (width)),
				CoreUtils.convertFromPoints(measurementUnit,
						(height - CoreUtils.convertToPoints(measurementUnit, effScope))));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		CellTextOptions ctOptions = (CellTextOptions) getTextFormat().clone();	

		ctOptions.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		PDFFont drawFont = font;
		if (drawFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			drawFont = font;
		}
		moveCursor = true;		
		this.writeText(text,
			rect, drawFont, ctOptions, measurementUnit, true);
		moveCursor = false;		
	}

	/**
	 * Like writeTextAtCursor, but with a font from the caller and bNwLine as the wrap option; a
	 * null specificFont reaches writeText, which throws.
	 */
	void writeWrappedTextAtCursor(String text, PDFFont specificFont, boolean bNwLine)
			throws IOException, PDFException, InsufficientPermissionsException {

		// Rectangle to denote the area the PDFString should take
		double dChallenge = cursorPosY;
			PDFRect rect = new PDFRect(0, dChallenge,
					CoreUtils.convertFromPoints(measurementUnit, pageWidth),
					CoreUtils.convertFromPoints(measurementUnit, (pageHeight - CoreUtils.convertToPoints(measurementUnit, dChallenge))));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		CellTextOptions ctOptions = (CellTextOptions) getTextFormat().clone();				
		ctOptions.setWrap(bNwLine); 
		ctOptions.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		moveCursor = true;		
		
		this.writeText(text,
			rect, specificFont, ctOptions, measurementUnit, true);
		moveCursor = false;
	}

	double getPageCropRight(MeasurementUnit measurementUnit) {
		return CoreUtils.convertFromPoints(measurementUnit, pageCropRight);
	} 

	/**
	 * Returns edges, not a size: the width and height slots hold the right and bottom edge
	 * positions. A 612-wide page with a right crop of 36 puts 576, converted to unit, in the width
	 * slot.
	 */
	PDFRect getCropRect(MeasurementUnit unit) {
		double left = CoreUtils.convertFromPoints(unit, pageCropLeft);
		double top = CoreUtils.convertFromPoints(unit, pageCropTop);
		double right = CoreUtils.convertFromPoints(unit, pageWidth - pageCropRight);
		double bottom = CoreUtils.convertFromPoints(unit, pageHeight - pageCropBottom);
		PDFRect cropRect = new PDFRect(left, top, right, bottom);
		return cropRect;
	}

	synchronized void setFillColor(Color color) {
		if (brush == null) {
			brush = new PDFBrush();
		}
		brush.fillColor = color;
	}

	/**
	 * text is an image file name, and vectorCookie becomes the image's rotation.
	 */
	void drawImageAt(String text, PDFPoint pt, double width, double height, double vectorCookie)
			throws IOException, PDFException, InsufficientPermissionsException  {

		if (text == null || text.equals("")) {
			throw new PDFException(ExceptionMessages
					.getString(OutParameters.decodeString("")));
		}
		PDFImage image = PDFImage.create(text);
		image.setRotation(vectorCookie);
		
		PDFRect rect = new PDFRect(pt.x, pt.y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null,
				measurementUnit);
	}

    /**
     * Counts runs of characters other than space, newline and tab. '  a bc\td ' gives 3, and an
     * empty string gives 0.
     */
    private int countWords(String absolutePos) {
        int wordCount = 0;
        boolean bHasMemberRefImg = false;
        int length = absolutePos.length();
        for (int member = 0; member <= length - 1; ++member) {
            char character = absolutePos.charAt(member);
            if (character != ' ' && character != '\n' && character != '\t')
            {
                if (!bHasMemberRefImg) {
                    ++wordCount;
                    bHasMemberRefImg = true;
                }
            }
            else {
                bHasMemberRefImg = false;
            }
        }
        return wordCount;
    }
	
	/**
	 * Joins two buffers into a new one sized by their capacities: with bInverBond, target then
	 * source; otherwise source then target. Both inputs are rewound to 0 first, and the result is
	 * returned positioned at its end, not flipped.
	 */
	private ByteBuffer concatBuffers(ByteBuffer targetStream, ByteBuffer sourceStream, boolean bInverBond) {
		int size = sourceStream.position(0).capacity() + targetStream.position(0).capacity();
		ByteBuffer concatenated = ByteBuffer.allocate(size);
		if(bInverBond) {
			concatenated.put(targetStream).put(sourceStream);
		}
		else {
			concatenated.put(sourceStream).put(targetStream);
		}
		return concatenated;
	}

	/**
	 * The image's state is stored before the rotation is set and restored after drawing.
	 */
	void drawRotatedImage(PDFImage image, double x, double y, double width, double height,
			double angle) throws IOException, PDFException, InsufficientPermissionsException {

		if (image == null) {
			throw new PDFException(ExceptionMessages
					.getString(OutParameters.decodeString("")));
		}

		image.store();
		image.setRotation(angle);

		PDFRect rect = updatePageSettings(new PDFRect(x, y, width, height));
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}
	
	void drawScaledImage(PDFImage image, double x, double y, double angle, boolean fitWidth,
			boolean fitHeight) throws IOException, PDFException, InsufficientPermissionsException {

		if (image == null) {
			throw new PDFException(ExceptionMessages
					.getString(OLESSRootPackagePart.decodeString("")));
		}
		
		image.store();
		image.setRotation(angle);

		PDFRect rect = new PDFRect(x, y,
										(image.scaledWidth >= 0) ? image.getWidth() :
											CoreUtils.convertFromPoints(measurementUnit,
													image.width()),
										(image.scaledHeight >= 0) ? image.getHeight() :
											CoreUtils.convertFromPoints(measurementUnit,
													image.height()));
        // fitWidth and fitHeight are passed as the two flags of the four-argument
        // updatePageSettings.
        rect = updatePageSettings(rect, measurementUnit, fitWidth, fitHeight);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}
	
	/**
	 * Copies the page. super.clone copies the field values, then lists, dictionaries, pen, brush,
	 * fonts, actions and content buffers are replaced with copies, so drawing on the clone leaves
	 * this page alone. Other fields, such as textParamList, importedAnnotList and transparentObjs,
	 * stay shared. A CloneNotSupportedException gives null.
	 */
	@Override
	protected Object clone() {
		FormFieldValue formFieldValueClone = null;
		try{
			PDFObjectListCloner cloner = new PDFObjectListCloner();
			formFieldValueClone = (FormFieldValue) super.clone();
			
			formFieldValueClone.annotList = annotList == null ? null :
				(ArrayList)cloner.cloneObjects(annotList);
			formFieldValueClone.contentList = contentList == null ? null :
				(ArrayList)cloner.cloneObjects(contentList);
			formFieldValueClone.fieldsAnnot = fieldsAnnot == null ? null :
				(ArrayList)cloner.cloneObjects(fieldsAnnot);	
			formFieldValueClone.patternList = patternList == null ? null :
				(ArrayList)cloner.cloneObjects(patternList);	
			formFieldValueClone.actionDict = actionDict == null ? null :
				(PDFDict)actionDict.clone();
					
			HashMap newMap = new HashMap();			
			
			// Font dictionary entries are copied with cloned keys and cloned PDFFont values.
			if (fontDict != null) {
				Map map = fontDict.map;		
				Iterator iter = map.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
					Object val = map.get(key);
					newMap.put(((PDFObject)key).clone(),((PDFFont)val).clone());
				}
				formFieldValueClone.fontDict = new PDFDict(newMap);
			}
			formFieldValueClone.graphicStateMap = (HashMap)graphicStateMap.clone();
			formFieldValueClone.fontIndRefDict = fontIndRefDict == null ? null :
					(PDFDict)fontIndRefDict.clone();
			formFieldValueClone.xObjDict = xObjDict == null ? null :
				(PDFDict)xObjDict.clone();
			formFieldValueClone.xObjIndRefDict = xObjIndRefDict == null ? null :
					(PDFDict)xObjIndRefDict.clone();
			formFieldValueClone.brush = brush == null ? null : (PDFBrush)brush.clone();
			formFieldValueClone.tf = tf == null ? null : (CellTextOptions)tf.clone();
				
			formFieldValueClone.pen = pen == null ? null : (PDFPen)pen.clone();
			formFieldValueClone.font = font == null ? null : (PDFFont)font.clone();
			formFieldValueClone.prevBrush = prevBrush == null ? null : (PDFBrush)prevBrush.clone();
			formFieldValueClone.prevPen = prevPen == null ? null : (PDFPen)prevPen.clone();
			
			// Open and close actions
			if (openActionList != null) {
				formFieldValueClone.openActionList = new ArrayList();
				Iterator iter = openActionList.iterator();
				while(iter.hasNext()) {
					formFieldValueClone.openActionList.add(((PDFObject)iter.next()).clone());
				}
			}
			
			if (closeActionList != null) {
				formFieldValueClone.closeActionList = new ArrayList();
				Iterator iter = closeActionList.iterator();
				while(iter.hasNext()) {
					formFieldValueClone.closeActionList.add(((PDFObject)iter.next()).clone());
				}
			}
			
			// Contents stream
			if (contentStream != null) {
				// Content buffers are copied byte for byte with writeTo; an IOException leaves the
				// clone's buffer null.
				formFieldValueClone.contentStream = new PDFByteOutputStream();
				try {
					contentStream.writeTo(formFieldValueClone.contentStream);
				} catch (IOException e) {
					formFieldValueClone.contentStream = null;
				}
			}
			
			if (pageRotationEndStream != null) {
				formFieldValueClone.pageRotationEndStream = new PDFByteOutputStream();
				try {
					pageRotationEndStream.writeTo(formFieldValueClone.pageRotationEndStream);
				} catch (IOException e) {
					formFieldValueClone.pageRotationEndStream = null;
				}
			}
			
			if (pageRotationStartStream != null) {
				formFieldValueClone.pageRotationStartStream = new PDFByteOutputStream();
				try {
					pageRotationStartStream.writeTo(formFieldValueClone.pageRotationStartStream);
				} catch (IOException e) {
					formFieldValueClone.pageRotationStartStream = null;
				}
			}
			
			// Re-used objects
			if (rAnnotList != null) {
				formFieldValueClone.rAnnotList = (ArrayList)cloner.cloneObjects(rAnnotList);
			}
			
			if (rContentList != null) {
				formFieldValueClone.rContentList = (ArrayList)cloner.cloneObjects(rContentList);
			}
			
			if (rResources != null) {
				formFieldValueClone.rResources = (HashMap)rResources.clone();
			}
			
			formFieldValueClone.dict = (PDFDict)dict.clone();
		}catch(CloneNotSupportedException e){}
		return formFieldValueClone;
	}
	
	/**
	 * Queues positioned text. The rectangle's size is clamped to the page width and header height
	 * and replaced by computeAlignedRect3's rectangle for the alignment nibbles;
	 * textInterpretation counts as an underlay.
	 */
	synchronized void queueText(String text, PDFFont usedFont, PDFRect helpDataRect, int internalPosInf, int textDistance,
			int alignmentFlags, boolean textInterpretation) throws IOException,
			PDFException, InsufficientPermissionsException {

		// Writing is done only when document is modifiable
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException pse) {
				throw new InsufficientPermissionsException(ExceptionMessages
						.getString(OLESSRootPackagePart.decodeString(""))
						+ ExceptionMessages
								.getString(Operation.MODIFY_CONTENTS
										.toString()), pse);
			}
		}

		if (text != null && !text.equals("")) {
			// ok.
		} else {
			return;
		}

		if (helpDataRect == null) {
			throw new PDFException(ExceptionMessages
					.getString(OutParameters
							.decodeString("")));
		}

		PDFFont drawFont = usedFont;
		// Default font set to Arial
		if (drawFont == null) {
			drawFont = PDFFont.create("Arial", 10, 0);
		}
		if (textInterpretation) {
			underlayStreamCount += 1;
		}

		double width, height;
		// Find the width and height of the scope and trims it down to the page
		// dimensions, if needed.
		width = helpDataRect.width;
		height = helpDataRect.height;
		if (width > pageWidth) {
			width = pageWidth;
		}
		if (height > pageHeaderHeight) {
			height = pageHeaderHeight;
		}

		// Change position based on alignment flags
		int alignHoriz = alignmentFlags & 0x000f;
		int alignVertic = alignmentFlags & 0x00f0;
		helpDataRect = computeAlignedRect3(alignHoriz,
				alignVertic,
				width, height);
		double startOffset = 0;
		boolean bAllowBreak = true;
		PDFPen cloneDrawPen = null;
		if (pen != null) {
			cloneDrawPen = (PDFPen) pen.clone();
		}
		PDFBrush cloneFillBrush = null;
		if (brush != null) {
			cloneFillBrush = (PDFBrush) brush.clone();
		}

		// Place the function and its attributes in the list
		Object[] holder = new Object[12];
		holder[0] = text;
		holder[1] = drawFont.clone();
		holder[2] = helpDataRect.clone();
		holder[3] = new Integer(internalPosInf);
		holder[4] = new Integer(textDistance);
		holder[5] = new Integer(alignmentFlags);
		holder[6] = new Double(startOffset);
		holder[7] = new Boolean(bAllowBreak);
		holder[8] = new Boolean(textInterpretation);
		holder[9] = cloneDrawPen;
		holder[10] = cloneFillBrush;
		holder[11] = new String(OLESSRootPackagePart
				.decodeString(""));

		if (textParamList == null) {
			textParamList = new ArrayList();
		}

		textParamList.add(holder);
	}

	/**
	 * Wraps parts of contentList in the rotation bytes. A single underlay stream gets the start
	 * bytes before it and the end bytes after it. With several underlays, the start goes before
	 * the first and the end after the last. The overlays, from index underlayStreamCount on, are
	 * wrapped the same way as one group.
	 */
	private void applyRotationStreams() {
		ByteBuffer buffStart = ((ByteBuffer) ByteBuffer.wrap(pageRotationStartStream.getBuffer()).
				limit(pageRotationStartStream.size())).slice();
		ByteBuffer buffEnd = ((ByteBuffer) ByteBuffer.wrap(pageRotationEndStream.getBuffer()).
				limit(pageRotationEndStream.size())).slice();
		
		// append rotation start and end streams to the underlay and overlay
		PDFStream stream = null;
		if (underlayStreamCount > 0) {
			if (underlayStreamCount == 1) {
				stream = (PDFStream)contentList.get(0);
				stream.setBuffer(concatBuffers(stream.streamBuffer, buffEnd, true));
				stream = (PDFStream)contentList.get(0);
				stream.setBuffer(concatBuffers(stream.streamBuffer, buffStart, false));				
			}
			else {
				stream = (PDFStream)contentList.get(0);
				stream.setBuffer(concatBuffers(stream.streamBuffer, buffStart, false));
				stream = (PDFStream)contentList.get(underlayStreamCount-1);
				stream.setBuffer(concatBuffers(stream.streamBuffer, buffEnd, true));							
			}
		}
		if (underlayStreamCount < contentList.size()) {
			stream = (PDFStream)contentList.get(underlayStreamCount);
			stream.setBuffer(concatBuffers(stream.streamBuffer, buffStart, false));
			stream = (PDFStream)contentList.get(contentList.size()-1);
			stream.setBuffer(concatBuffers(stream.streamBuffer, buffEnd, true));										
		}
	}
    
    static final int DEFAULT_ALIGNMENT = 4;
    
    static final int ALIGN_TOP_FLAG = 16;
    
    private boolean writingDeferredText;
    
    /**
     * Tells writeText whether to stop. It returns true after deferring text that holds or is a
     * placeholder, or after writing the text's segments itself, and false for plain text. Deferred
     * entries are seven-slot arrays: text, rectangle, font, options, unit, pen clone and brush
     * clone.
     */
    private boolean writeWrapped(String boundText, PDFRect boundRect, PDFFont tempFectory, CellTextOptions textOptions, 
            MeasurementUnit measurementUnit) throws IOException, PDFException, InsufficientPermissionsException {
        // process only if the text contains any placeholder segments
        if (PathPlaceholderResolver.hasPlaceholders(boundText)) {
            // For text with placeholder segments: if any segment is a placeholder, the whole text
            // is deferred once and true is returned.
            double accumulatedWidthInPoints = 0;
            PDFRect boundRect1 = (PDFRect)boundRect.clone();
            CellTextOptions tempCOps = (CellTextOptions)textOptions.clone();
            ArrayList arr =  PathPlaceholderResolver.splitSegments(boundText);
            double startPoint = textOptions.getFirstLinePosition();
            int skipTextCount = 0;
            PDFPen tempPen = pen;
            PDFBrush tempBrush = brush;
            // The loop counts segments up to the first placeholder and stops there, so
            // skipTextCount equals the segment count only when no segment is a placeholder.
            for (int i = 0; i < arr.size(); i++) {
                Object[] objArr1 = (Object[]) arr.get(i);
                boolean skip = PathPlaceholderResolver.isPlaceholder(String.valueOf(objArr1[0]));
                if (!skip) {
                    skipTextCount++;
                    continue;
                }
                if (writeTextParamList == null) {
                    writeTextParamList = new ArrayList(); 
                }
                PDFPen penCopy = null;
                if (pen != null) {
                    penCopy = (PDFPen)pen.clone();    
                }
                PDFBrush brushCopy = null;
                if (brush != null) {
                    brushCopy = (PDFBrush)brush.clone();    
                }
                writeTextParamList.add(new Object[] { boundText, boundRect.clone(), 
                        tempFectory.clone(), textOptions.clone(), measurementUnit, penCopy, brushCopy });
                break;
            }
            if (skipTextCount != arr.size()) {
                return true;
            }    
            // With no placeholder, each segment is written in turn with its own font, or a copy of
            // the given one, continuing from where the previous segment ended.
            for (int i = 0; i < arr.size(); i++) {
                Object[] objArr = (Object[]) arr.get(i);
                String text = (String)objArr[0];
                PDFFont tmpFont;
                
                if (objArr[1] == null) {
                    tmpFont = (PDFFont)tempFectory.clone();
                } else {
                    tmpFont = (PDFFont) objArr[1];
                }
                isDirty = true;
                // Passing false stops writeText from sending the segment back to this method.
                writeText(text, boundRect1, tmpFont, tempCOps, measurementUnit, false);
                if (annotsWritten) {
                    accumulatedWidthInPoints = accumulatedWidth + tmpFont.getWidth(text, MeasurementUnit.POINTS, false);
                } else {
                    accumulatedWidthInPoints = accumulatedWidth + tmpFont.getWidth(text, MeasurementUnit.POINTS, false)  + startPoint;
                }
                annotsWritten = false;
                accumulatedWidth = 0;
                // The next segment's start: rows is floor(accumulated width / box width),
                // startPoint is the remainder, and the box moves down rows times the font size. A
                // 200-point box, start 0 and a 450-point segment give 2 rows and a startPoint of
                // 50.
                int rows = ((int)(accumulatedWidthInPoints / CoreUtils.convertToPoints(measurementUnit, boundRect1.width())));
                startPoint = accumulatedWidthInPoints % CoreUtils.convertToPoints(measurementUnit, boundRect1.width());
                boundRect1.y += rows * tmpFont.getSize();
                boundRect1.height -= rows * tmpFont.getSize();
                tempCOps = (CellTextOptions)tempCOps.clone();
                tempCOps.setFirstLinePosition(startPoint);
                // The pen and brush references are put back after each segment.
                pen = tempPen;
                brush = tempBrush;
            }
            return true;
        }
        // A text that is a placeholder as a whole is deferred with cloned pen, brush and options,
        // unless writingDeferredText is set.
        if (!writingDeferredText && PathPlaceholderResolver.isPlaceholder(boundText)) { 
            if (writeTextParamList == null) {
                writeTextParamList = new ArrayList(); 
            }
            PDFPen penCopy = null;
            if (pen != null) {
                penCopy = (PDFPen)pen.clone();    
            }
            PDFBrush brushCopy = null;
            if (brush != null) {
                brushCopy = (PDFBrush)brush.clone();    
            }
            CellTextOptions textOptionsCopy = null;
            if (textOptions != null) {
                textOptionsCopy = (CellTextOptions)textOptions.clone();
            }
            writeTextParamList.add(new Object[] { boundText, boundRect.clone(), (PDFFont)tempFectory.clone(), textOptionsCopy, 
                    measurementUnit, penCopy, brushCopy });
            return true;
        }
        return false;        
    }

    /**
     * The center is passed as the top-left corner and the radius as both width and height to
     * drawRectangle, with fill false and outline true.
     */
    void drawCircle(double centerX, double centerY, double radius) throws IOException, PDFException, InsufficientPermissionsException{
            drawRectangle(centerX, centerY, radius, radius, false, true);
    }
    
    /**
     * lineHeight goes to setSpacing and startPoint to the first-line position.
     */
    void drawTextInRect(String text, PDFFont textFont, PDFRect boundRect, double startPoint, double lineHeight) throws IOException, PDFException, InsufficientPermissionsException  {
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
        	return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setSpacing(lineHeight);
        textOptions.setFirstLinePosition(startPoint);
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    /**
     * Only the alignment changes on the cloned format.
     */
    void drawTextAligned(String text, PDFFont textFont, PDFRect boundRect, int alignmentStyle) throws IOException, PDFException, InsufficientPermissionsException {
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setAlignment(alignmentStyle);
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    /**
     * The box runs from startPoint.y to the page bottom across the page width; wrap, first-line
     * position and alignment are set on a clone.
     */
    void drawTextAtPoint(String text, PDFFont textFont, int alignmentStyle, PDFPoint startPoint, boolean wrapText) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, startPoint.y))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setWrap(wrapText);
        textOptions.setFirstLinePosition(startPoint.x);
        textOptions.setAlignment(alignmentStyle);
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    /**
     * The box is the image's natural size converted from points; a null or empty path throws.
     */
    void drawImageAtPoint(String imagePath, PDFPoint point) throws IOException, PDFException, InsufficientPermissionsException  {
        if (imagePath == null || imagePath.equals("")) {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
        PDFImage image = PDFImage.create(imagePath);
        PDFRect imageBoundRect = new PDFRect(point.x, point.y, CoreUtils.convertFromPoints(measurementUnit, image.width()), CoreUtils.convertFromPoints(measurementUnit, image.height()));

        imageBoundRect = updatePageSettings(imageBoundRect);
        if (imageBoundRect == null) {
            return;
        }
        drawImage(image, imageBoundRect, null, measurementUnit);
    }
    
    /**
     * Uses the page font, creating it into the field when missing; lineHeight goes to setSpacing.
     */
    void drawFormattedText(String text, PDFRect boundRect, int alignmentStyle, double startPoint, double lineHeight) throws IOException, PDFException, InsufficientPermissionsException {
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
            return;
        }
        PDFFont textFont = font;
        
        if (textFont == null) {
            font = PDFFont.create("Arial", 10, 0);
            textFont = font;
        }
        
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setSpacing(lineHeight);
        textOptions.setFirstLinePosition(startPoint);
        textOptions.setAlignment(alignmentStyle);
        
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    double getPageBottomMargin() {
        return pageBottomMargin;
    }
    
    /**
     * Draws an elliptical arc in the box (x, y, width, height). It moves to the start point, adds
     * Bezier pieces of at most 90 degrees, then writes the box center followed by a token, and
     * ends with a token chosen by the draw and fill flags.
     */
    void drawArc(double x, double y, double width, double height, double angle1, double angle2, boolean draw, boolean fill) throws IOException, PDFException, InsufficientPermissionsException  {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } 
            catch(DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        PDFRect rect = new PDFRect(x, y, width, height);
        rect = updatePageSettings(rect);
        if (rect == null) {
        	return;
        }
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
        StringBuffer sbuf1 = new StringBuffer();
        double x3, x2, x1;
        double y3, y2, y1;
        double st_angle;
        double radius_x, radius_y;
        double principleAngle = 90.0;
        x1 = x + width / 2;
        y1 = y + height / 2;
        radius_x = width / 2;
        radius_y = height / 2;
        appendSeparator(sbuf1);
        sbuf1.append(setPenBrush(draw, fill));
        // Angles are negated. The start point is the center minus the radii times cos and sin of
        // 360 - (-(angle1 + 180)) degrees. For angle1 0 that is 540 degrees, with cos -1 and sin
        // 0, so x2 = x1 + radius_x: the right edge at center height.
        double startAngle = angle1 + 180.0;
        startAngle = -startAngle;
        angle1 = -angle1;
        //explicitly calculating the arc's starting point
        x2 = x1 - radius_x * Math.cos((360.0 - startAngle) * (Math.PI / 180.0));
        y2 = y1 - radius_y * Math.sin((360.0 - startAngle) * (Math.PI / 180.0));
        x2 = CoreUtils.convertToPoints(measurementUnit, x2) + negOffsetX;//expects points
        // y is flipped by converting pageHeight to the unit, subtracting, and converting the
        // result back to points.
        y2 = CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y2) + negOffsetY;//expects points
        sbuf1.append(' ' + PDFWriter.formatNumber(x2) + ' ' + PDFWriter.formatNumber(y2));
        sbuf1.append(OutParameters.decodeString(""));
        
//      handling oversize angle to Bezier
        st_angle = angle1;
        // Sweeps over 90 degrees are split up: 200 gives two 90-degree pieces and a 20-degree
        // remainder, with st_angle stepping down by each piece.
        while (angle2 > 90.0) {
            sbuf1.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX, CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + negOffsetY, CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), st_angle, st_angle - principleAngle));
            angle2 -= principleAngle;
            st_angle -= principleAngle;
        }// while (angle2 > 90.0)

//      handling rest of arc's angle to Bezier
        if (angle2 != 0.0) {
            sbuf1.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX, CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + negOffsetY, CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), st_angle, st_angle - angle2));
        }// if(angle2!=0.0)

//      the center of the arc's ellipse
        x3 = CoreUtils.convertToPoints(measurementUnit, (x + width / 2)) + negOffsetX;//expects points
        y3 = CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - (y + height / 2)) + negOffsetY;//expects points
        
        sbuf1.append(' ' + PDFWriter.formatNumber(x3));
        sbuf1.append(' ' + PDFWriter.formatNumber(y3));
        sbuf1.append(OLESSRootPackagePart.decodeString(""));
        
//      finishing the path according to the draw and fill flags
        if (draw && !fill) {
            sbuf1.append(OutParameters.decodeString(""));
        } else if (!draw && fill){
            sbuf1.append(OLESSRootPackagePart.decodeString(""));
        } else if (draw && fill){
            sbuf1.append(OutParameters.decodeString(""));
        }
        sbuf1.append(' ');
        appendNewline(sbuf1);
        if (contentStream == null) {
            contentStream = new PDFByteOutputStream();
        }
        contentStream.write(sbuf1.toString().getBytes());
    }
    
    /**
     * Like drawTextAtPoint, but with no alignment change.
     */
    void drawTextAtPointWrapped(String text, PDFFont textFont, PDFPoint startPoint, boolean wrapText) throws IOException, PDFException, InsufficientPermissionsException {
        PDFRect boundRect = new PDFRect( 0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, startPoint.y))));
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setWrap(wrapText);
        textOptions.setFirstLinePosition(startPoint.x);
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    /**
     * Sets MediaBox to [startX startY endX endY] in points, swapping the two end values when
     * rotation is an odd multiple of 90. pageWidth and pageHeight become the differences: 0, 0,
     * 612, 792 points gives a 612 by 792 page.
     */
    void setMediaBox(double startX, double startY, double endX, 
            double endY, MeasurementUnit measurementUnit) throws PDFException, InsufficientPermissionsException, IOException   {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } 
            catch(DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        startX = CoreUtils.convertToPoints(measurementUnit, startX);
        startY = CoreUtils.convertToPoints(measurementUnit, startY);
        endX = CoreUtils.convertToPoints(measurementUnit, endX);
        endY = CoreUtils.convertToPoints(measurementUnit, endY);
        List mediaBoxList = new ArrayList();
        mediaBoxList.add(new PDFFloat(startX));
        mediaBoxList.add(new PDFFloat(startY));
        if (rotation != 0 && rotation % 180 !=0) {
            mediaBoxList.add(new PDFFloat(endY));
            mediaBoxList.add(new PDFFloat(endX));
        } else {
            mediaBoxList.add(new PDFFloat(endX));
            mediaBoxList.add(new PDFFloat(endY));
        }
        dict.getMap().put(new PDFName("MediaBox"), new PDFArray(mediaBoxList));
        pageWidth = endX - startX;
        pageHeight = endY - startY;
    }
    
    /**
     * The page font, created when missing, is used; point is the first-line position.
     */
    void drawTextAtLine(String text, double point, double y, boolean wrapText) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, y))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setWrap(wrapText);
        textOptions.setFirstLinePosition(point);
        PDFFont textFont = font;
        if (textFont == null) { 
            font = PDFFont.create("Arial", 10, 0);
            textFont = font;
        }
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    /**
     * Computes one Bezier piece for an arc between two angles, each measured as 360 minus the
     * value. beta is 4/3 (1 - cos(d/2)) / sin(d/2) for the sweep d, about 0.552 for 90 degrees,
     * and positions the control points. The points go through drawInternalBezier.
     */
    private StringBuffer arcToBezier( double cx, double cy, double Rx, double Ry, double startAngle, double arcAngle)
            throws PDFException, InsufficientPermissionsException, IOException {
        double theta1 = Math.toRadians(360.0 - startAngle);
        double theta2 = Math.toRadians(360.0 - arcAngle);
        double beta = (1 - Math.cos((theta2 - theta1) / 2));
        beta = (4.0 / 3) * beta;
        double beta_sin = beta / Math.sin((theta2 - theta1) / 2);
        double secondPartOP4 = Math.sin(theta1);
        double secondPartOP1 = Math.sin(theta2);
        double firstPartOP1 = Math.cos(theta1);
        double firstPartOP4 = Math.cos(theta2);
        double x_start = ( cx - Rx*(firstPartOP1 - beta_sin*secondPartOP4));
        double y_start = ( cy - Ry*(secondPartOP4 + beta_sin*firstPartOP1));
        double x_end = ( cx - Rx*(firstPartOP4 + beta_sin*secondPartOP1));
        double y_end = ( cy - Ry*(secondPartOP1 - beta_sin*firstPartOP4));
        StringBuffer sbuf = drawInternalBezier(x_start, y_start, x_end, y_end, ( cx - Rx*firstPartOP4), ( cy - Ry*secondPartOP1));

        return sbuf;
    }
    
    /**
     * Compares two double[] by just equating their respective values and returning true if all values match
     * @return {@code true} in case of equal values, {@code false} otherwise 
     */
    protected boolean isArraysEqual(double[] a1, double[] a2) {
        // Null arrays or different lengths give false. The comparison is exact, so values that
        // differ only by rounding do not match.
        if (a1 == null || a2 == null) {
            return false;
        }
        if (a1.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }//for
        return true;
    }
    
    void drawTextAtPointAligned(String text, PDFPoint startPoint, int alignmentStyle) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, startPoint.y))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setFirstLinePosition(startPoint.x);
        textOptions.setAlignment(alignmentStyle);
        PDFFont textFont = font;
        if (textFont == null) { 
            font = PDFFont.create("Arial", 10, 0);
            textFont = font;
        }
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    protected void setXObjDict(PDFStdDocument doc1) {
        Map imageMap = xObjDict.getMap();
        Map indRefMap = xObjIndRefDict.getMap();
        Map imageMap2 = doc1.xObjMap;
        PDFObject obj2 = null;
        PDFObject obj = null;

        for (Iterator it = imageMap.keySet().iterator(); it.hasNext();) {
            obj = (PDFObject)it.next();
            PDFImage image = (PDFImage) imageMap.get(obj);
            int objNo = 0;

            if (imageMap2 != null) {
                obj2 = (PDFObject) imageMap2.get(obj);
            }
            if (obj2 != null) {
                PDFImage image2 = (PDFImage) obj2;
                objNo = image2.getObjectNumber();
            } else {

                if (image.smask != null) {
                    PDFStream smask = image.smask;
                    smask.setObjectNumber(doc1.objectRun++);
                }

                PDFObject colorSpace = image.colorSpace;
                
                if (colorSpace instanceof PDFArray) {
                    List colorSpaceList = ((PDFArray) colorSpace).getList();
                    PDFStream lookupBytes = (PDFStream) colorSpaceList.get(3);
                    lookupBytes.setObjectNumber(doc1.objectRun++);
                }

                image.setObjectNumber(doc1.objectRun++);
                doc1.addImage((PDFInteger) obj, image);
                objNo = image.getObjectNumber();
            }

            PDFObject obj1 = xObjIndRefDict.getValue(obj);
            PDFName pdfString = (PDFName) obj1;
            String name = pdfString.getString();
            PDFIndirectReference ref = new PDFIndirectReference(objNo, 0);
            indRefMap.put(new PDFName(name), ref);
            
        }
    }

    void drawTextAtPosition(String text, PDFFont textFont, double xPosition, double yPosition) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, yPosition, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, yPosition))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setFirstLinePosition(xPosition);
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    void drawRotatedImage(PDFImage image, PDFRect rect, double angle) throws IOException, PDFException, InsufficientPermissionsException {
        if (image == null) {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
        if (rect == null) {
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
        //Save the values of the image so that it can be restored later
        image.store();
        image.setRotation(angle);
        
        rect = updatePageSettings(rect);
        if (rect == null){
            return;
        }
        drawImage(image, rect, null, measurementUnit);
    	image.reStore();
    }
    
    private String findFontResourceName(PDFFont font, String resourceName) throws IOException, PDFException {
        PDFObject obj = (PDFObject) rResources.get(new PDFName("Font"));
        PDFDict fontDictCopy = null;
        if (obj != null) {
            while (!(obj instanceof PDFDict)) {
                obj = originDoc.reader.resolve(obj);
            }
                    
            if (obj != null && obj instanceof PDFDict) {
                fontDictCopy = (PDFDict) obj;
                
                if (fontDictCopy != null) {
                    String toFindFont = font.getBaseFontName();
                    toFindFont = toFindFont.substring((toFindFont.indexOf(OutParameters.decodeString("")) + 1), toFindFont.length());
                    int type = font.getType();
                    String fontType = "";
                    if (type == 1) {
                        fontType = "Type1";
                    } else if (type == 2) {
                        fontType = "TrueType";
                    } else if (type == 3) {
                        fontType = "Type0";
                    } else if (type == 5) {
                        fontType = "CIDFontType1";
                    } else if (type == 4) {
                        fontType = "CIDFontType2";
                    }
                        
                    HashMap resources = (HashMap) fontDictCopy.map;
                    for (Iterator it = resources.keySet().iterator(); it.hasNext();) {
                        PDFName key = (PDFName) it.next();
                        PDFObject objVal = (PDFObject) resources.get(key);
                        if (originDoc != null) {
                            PDFDict dict = (PDFDict) (originDoc.reader).resolve(objVal);
                            PDFName subType = (PDFName) dict.map
                                    .get(new PDFName("Subtype"));
                            String subTypeStr = subType.getString();
                            if (!subTypeStr.equals(OLESSRootPackagePart.decodeString(""))) {
                                if (fontType.equalsIgnoreCase(subTypeStr)) {
                                    PDFObject baseFontObj = originDoc.reader.resolve(dict.getValue(new PDFName("BaseFont")));
                                    PDFName baseFontName = (PDFName)baseFontObj;
                                    String baseFont = baseFontName.getString();
                                    baseFont = baseFont.substring((baseFont.indexOf(OutParameters.decodeString("")) + 1), baseFont.length());
                                    if (baseFont.equals(toFindFont)) {
                                        int encoding = getEncodingType(dict);
                                        if (encoding == font.getEncoding()) {
                                            loadFontWidths(dict, font, encoding);
                                            it.remove();
                                            fontDict.map.put(key, font);
                                            fontIndRefDict.getMap().put(key, key);
                                            return resourceName;
                                        }
                                        while (hasFont(resourceName)) {
                                            resourceName = OLESSRootPackagePart.decodeString("") + resourceName.substring(1);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }                    
                }
                return resourceName;
            }
            return resourceName;
        }
        return resourceName;
    }
    
    double getPageWidth() {
        return pageWidth;
    } // in points

	protected FormFieldValue() {
		this(612, 792, 0, 0, 0, 0, 0, 0, MeasurementUnit.POINTS);
	}

	private PDFPoint alignmentOffset(double width, double height, int align,
			MeasurementUnit from) {
		double offsetX, offsetY;
		offsetX = CoreUtils.convertToPoints(from, width);
		offsetY = CoreUtils.convertToPoints(from, height);
		boolean left = ((align & 1) == 1);
		boolean middle = ((align & 32) == 32);
		boolean bottom = ((align & 64) == 64);
		boolean top = ((align & 16) == 16);
		boolean center = ((align & 2) == 2);
		boolean right = ((align & 4) == 4);

		// Middle/Left
		if ((left && middle)) {
			offsetX = 0.0;
			offsetY = offsetY / 2;
		} // Bottom/Left
		else if ((left && bottom)) {
			offsetX = 0.0;
			offsetY = 0.0;
		} // Top/Center
		else if ((center && top)) {
			offsetX = offsetX / 2;
		}// Middle/Center
		else if ((center && middle)) {
			offsetX = offsetX / 2;
			offsetY = offsetY / 2;
		}// Bottom/Center
		else if ((center && bottom)) {
			offsetX = offsetX / 2;
			offsetY = 0.0;
		}// Top/Left
		else if ((left && top)) {
			offsetX = 0.0;
		}// Middle/Right
		else if ((right && middle)) {
			offsetY = offsetY / 2;
		}// Bottom/Right
		else if ((right && bottom)) {
			offsetY = 0.0;
		}
		/* Remaining combinations keep the full offsets */
		return new PDFPoint(offsetX, offsetY);
	}

	void drawImageFileAligned(String path, int alignment, boolean allPages,
			double degrees, boolean underlay) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFImage image = PDFImage.create(path);
		placeImage(image, alignment, allPages, degrees, underlay);
	}

	void drawImageFile(String path, double x, double y, double degree)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (path == null || path.equals("")) { //$NON-NLS-1$
			throw new PDFException(
					ExceptionMessages
							.getString(OutParameters
									.decodeString("")));//$NON-NLS-1$
		}
		PDFImage image = PDFImage.create(path);
		image.setRotation(degree);
		PDFRect rect = new PDFRect(x, y, CoreUtils.convertFromPoints(
				measurementUnit, image.width()), CoreUtils.convertFromPoints(
				measurementUnit, image.height()));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
	}

	void drawRect(PDFRect rect) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawRectangle(rect.getX(), rect.getY(), rect.width, rect.height, false,
				true);
	}

	void drawRectAtPoint(PDFPoint point, double width, double height)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawShapeAtPoint(point, width, height, false, true);

	}

	synchronized void setPenWidth(double width) {
		if (pen == null)
			pen = new PDFPen();
		pen.width = width;
	}

	synchronized void setPenJoinStyle(int joinStyle) {
		if (pen == null)
			pen = new PDFPen();
		pen.joinStyle = joinStyle;
	}

	protected double[] readRegionBox(PDFArray box) {
		if (box == null) {
			return new double[] { 0, 0, 612, 792 };
		}
		double[] resultArray = new double[4];
		List boxList = box.getList();
		if (boxList.size() >= 4) {
			for (int index = 0; index < 4; index++) {
				PDFObject obj = (PDFObject) boxList.get(index);
				if (obj instanceof PDFNumber) {
					resultArray[index] = ((PDFNumber) obj).getVal();
				}
			}
		}
		return resultArray;
	}

	private PDFObject getInheritedValue(BookmarkNode node, PDFName key)
			throws IOException, PDFException {
		PDFObject obj = null;
		if (node != null) {
			obj = originDoc.reader.resolve(node.dict.getValue(key));
			if (obj == null) {
				obj = getInheritedValue(node.parent, key);
			}
		}
		return obj;
	}

	void drawShapeAtPoint(PDFPoint point, double width, double height,
			boolean pen, boolean brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawRectangle(point.x, point.y, width, height, pen, brush);
	}

	void drawCircleAtPoint(PDFPoint point, double radius, boolean pen,
			boolean brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawEllipse(point.x - radius, point.y - radius, point.x + radius,
				point.y + radius, pen, brush);
	}

	static void registerFontObjects(PDFStdDocument pdfDoc, Map parentDict,
			PDFObject key, PDFFont font) throws IOException, PDFException {
		HashMap dictMap = new HashMap();
		dictMap.put(new PDFName("Type"), new PDFName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		font.getData(dictMap);
		PDFDict fontDescriptorDict = null;
		PDFStream fontFileStream = null;
		PDFName attrName = null;
		switch (font.getType()) {
		case 1: {
			attrName = new PDFName("FontDescriptor"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontDescriptorDict = (PDFDict) dictMap.get(attrName);
				fontDescriptorDict
						.setObjectNumber(pdfDoc.objectRun++);
			}
			attrName = new PDFName(
					"Rubicon_Embedded"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontFileStream = (PDFStream) dictMap.get(attrName);
				fontFileStream
						.setObjectNumber(pdfDoc.objectRun++);
				fontDescriptorDict
						.getMap()
						.put(new PDFName("FontFile"), new PDFIndirectReference(fontFileStream.objNumber, 0)); //$NON-NLS-1$
			}
			break;
		}
		case 2: {
			attrName = new PDFName("FontDescriptor"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontDescriptorDict = (PDFDict) dictMap.get(attrName);
				fontDescriptorDict.setObjectNumber(pdfDoc.objectRun++);
			}
			attrName = new PDFName(
					"Rubicon_Embedded"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				fontFileStream = (PDFStream) dictMap.get(attrName);
				fontFileStream
						.setObjectNumber(pdfDoc.objectRun++);
				fontDescriptorDict
						.getMap()
						.put(new PDFName("FontFile2"), new PDFIndirectReference(fontFileStream.objNumber, 0)); //$NON-NLS-1$
			}
			break;
		}
		case 4: {
			attrName = new PDFName("DescendantFonts"); //$NON-NLS-1$
			PDFDict descendantDict = null;
			if (dictMap.containsKey(attrName)) {
				descendantDict = (PDFDict) dictMap.get(attrName);
				descendantDict.setObjectNumber(pdfDoc.objectRun++);
				Map descendantsMap = descendantDict.map;
				attrName = new PDFName("FontDescriptor"); //$NON-NLS-1$
				if (descendantsMap.containsKey(attrName)) {
					fontDescriptorDict = (PDFDict) descendantsMap
							.get(attrName);
					fontDescriptorDict
							.setObjectNumber(pdfDoc.objectRun++);
				}
				attrName = new PDFName(
						"Rubicon_Embedded"); //$NON-NLS-1$
				if (descendantsMap.containsKey(attrName)) {
					fontFileStream = (PDFStream) descendantsMap
							.get(attrName);
					fontFileStream
							.setObjectNumber(pdfDoc.objectRun++);
					fontDescriptorDict
							.getMap()
							.put(new PDFName("FontFile2"), new PDFIndirectReference(fontFileStream.objNumber, 0)); //$NON-NLS-1$
				}
			}
			attrName = new PDFName("ToUnicode"); //$NON-NLS-1$
			if (dictMap.containsKey(attrName)) {
				PDFStream unicodeStream = (PDFStream) dictMap.get(attrName);
				unicodeStream.setObjectNumber(pdfDoc.objectRun++);
			}
		}
		}
		dictMap.put(new PDFName("Name"), new PDFName( //$NON-NLS-1$
				((PDFName) key).getString()));
		PDFDict fontDict = new PDFDict(dictMap);
		fontDict.setObjectNumber(pdfDoc.objectRun++);
		pdfDoc.addFont(((PDFName) key).getString(), fontDict);
		int objNumber = fontDict.getObjectNumber();
		PDFIndirectReference ref = new PDFIndirectReference(objNumber, 0);
		parentDict.put(key, ref);
		if (pdfDoc.baseFontNamesMap == null) {
			pdfDoc.baseFontNamesMap = new HashMap();
		}
		pdfDoc.baseFontNamesMap.put(font, ref);
	}

	synchronized void placeImage(PDFImage image, int align,
			boolean isUnderLay, double degrees, boolean underlay)
			throws IOException, PDFException, InsufficientPermissionsException {

		if (isUnderLay) {
			if (image == null) {
				return;
			}

			if (underlay) {
				underlayStreamCount += 1;
			}
			// convert to points
			double imageWidth = 0, imageHeight = 0;
			imageWidth = image.scaledWidth <= 0.0f ? image.width : CoreUtils
					.convertToPoints(measurementUnit, image.scaledWidth);
			imageHeight = image.scaledHeight <= 0.0f ? image.height : CoreUtils
					.convertToPoints(measurementUnit, image.scaledHeight);

			double posx = 0.0;
			double posy = 0.0;
			int horz = (align & 15);
			int vert = (align & 240);
			// Calculate the blank space available the Horizontal margins
			switch (horz) {
			case FormFieldValue.ALIGN_LEFT:
				posx += pageCropLeft + pageLeftMargin;
				break;
			case 2: // horizontal center
				double horzTotalAvailSpace = pageWidth - pageCropLeft
						- pageCropRight - pageLeftMargin - pageRightMargin;
				posx = (horzTotalAvailSpace - imageWidth) / 2 + pageCropLeft
						+ pageLeftMargin;
				break;
			case 4: // right
				posx += pageWidth - pageCropRight - pageRightMargin - imageWidth;
				break;
			default:
				throw new PDFException(
						ExceptionMessages
								.getString(OutParameters
										.decodeString("")));
			}
			// Calculate the blank space available along the Vertical margins
			switch (vert) {
			case FormFieldValue.ALIGN_TOP_FLAG:
				posy += pageCropTop + pageTopMargin;
				break;
			case 32:
				double vertTotalAvailSpace = pageHeight - pageCropTop
						- pageCropBottom - pageTopMargin - pageBottomMargin;
				posy = (vertTotalAvailSpace - imageHeight) / 2 + pageCropTop
						+ pageTopMargin;
				break;
			case 64:
				posy += pageHeight - pageCropBottom - pageBottomMargin
						- imageHeight;
				break;
			default:
				throw new PDFException(
						ExceptionMessages
								.getString(OLESSRootPackagePart
										.decodeString("")));
			}

			posx = CoreUtils.convertFromPoints(measurementUnit, posx);
			posy = CoreUtils.convertFromPoints(measurementUnit, posy);
			PDFByteOutputStream temp = contentStream;
			contentStream = null;

			image.setRotation(degrees);
			double width = image.scaledWidth <= 0.0f ? CoreUtils
					.convertFromPoints(measurementUnit, image.width)
					: image.scaledWidth;
			double height = image.scaledHeight <= 0.0f ? CoreUtils
					.convertFromPoints(measurementUnit, image.height)
					: image.scaledHeight;
			try {
				drawImage(image, new PDFRect(posx, posy, width, height), null,
						measurementUnit);
				if (contentList == null) {
					contentList = new ArrayList();
				}

				ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(
						contentStream.getBuffer()).limit(contentStream.size());
				buffer = buffer.slice();
				contentList.add(underlay ? 0 : contentList.size(), new PDFStream(
						new PDFDict(new HashMap()), buffer));
			} finally {
				contentStream = temp;
			}
		} else {
			drawImageWithRotation(image, align, degrees, underlay);
		}
	}

	synchronized void drawRotatedArc(PDFRect rect, double startAngle,
			double arcAngle) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters
										.decodeString(""))
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		// The code expects +ve angle for clockwise rotation
		startAngle = -startAngle;
		double beginAngle = startAngle;
		double tempAngle = arcAngle;

		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		// Nothing is drawn when the rectangle starts beyond the page margins
		if ((CoreUtils.convertToPoints(measurementUnit, rect.x) + pageLeftMargin) > (pageWidth - pageRightMargin)
				|| (CoreUtils.convertToPoints(measurementUnit, rect.y)
						+ pageTopMargin + pageHeaderHeight) > (pageHeight - pageBottomMargin)) {
			return;
		}

		// Absolute x & y
		rect.x += CoreUtils.convertToPoints(measurementUnit, pageLeftMargin);
		rect.y += CoreUtils.convertToPoints(measurementUnit, pageTopMargin
				+ pageHeaderHeight);

		// Convert to point units
		rect.x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
		rect.y = CoreUtils.convertToPoints(measurementUnit, rect.y);

		// Convert from a top-left to a bottom-left origin
		rect.y = (pageHeight - rect.y) + negOffsetY;

		// Get rectangle width and height
		rect.width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		rect.height = CoreUtils.convertToPoints(measurementUnit, rect.height);

		// Centre of the rectangle, used to find the start point of the arc
		double originPointX = (rect.x + rect.width / 2);
		double originPointY = (rect.y - rect.height / 2);
		double aHalf = rect.width / 2;
		double bHalf = rect.height / 2;

		beginAngle += 180;
		tempAngle += 180;

		double beginAngleInRadians = (Math.PI * beginAngle) / 180.0;

		double sin, cos;

		sin = Math.sin(beginAngleInRadians);
		cos = Math.cos(beginAngleInRadians);
		double startPointX = originPointX - (aHalf * cos);
		double startPointY = originPointY - (bHalf * sin);
		StringBuffer tempBuff = new StringBuffer();

		appendSeparator(tempBuff);

		// Draw pen and brush attributes
		tempBuff.append(setPenBrush(false, true));

		// Draw Arc
		tempBuff.append(OLESSRootPackagePart.decodeString("")//$NON-NLS-1$
				+ PDFWriter.formatNumber(startPointX) + OutParameters.decodeString("") + PDFWriter.formatNumber(startPointY)//$NON-NLS-1$
				+ OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$

		double initStartAngle = startAngle;
		while (arcAngle > 90) {
			tempBuff.append(drawShortArc(rect.x, rect.y, rect.width,
					rect.height, initStartAngle, initStartAngle - 90));
			arcAngle -= 90;
			initStartAngle -= 90;
		}

		if (arcAngle != 0)
			tempBuff.append(drawShortArc(rect.x, rect.y, rect.width,
					rect.height, initStartAngle, initStartAngle - arcAngle));

		tempBuff.append(OutParameters.decodeString(""));//$NON-NLS-1$
		appendNewline(tempBuff);

		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}

		contentStream.write(tempBuff.toString().getBytes());
	}

	void drawRotatedImage(PDFImage image, PDFPoint point, double width,
			double height, double rotation) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (image == null) {
			throw new PDFException(
					ExceptionMessages
							.getString(OLESSRootPackagePart
									.decodeString("")));
		}
		image.store();
		image.setRotation(rotation);
		PDFRect rect = new PDFRect(point.x, point.y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	void drawImageInBox(PDFImage image, PDFPoint point, double width,
			double height) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (image == null) {
			throw new PDFException(
					ExceptionMessages
							.getString(OLESSRootPackagePart
									.decodeString("")));
		}
		PDFRect rect = new PDFRect(point.x, point.y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	synchronized void resetMargins() {
		if (!marginsSaved)
			return;
		pagePrevLeftMargin = pageLeftMargin;
		pagePrevTopMargin = pageTopMargin;
		pagePrevRightMargin = pageRightMargin;
		pagePrevBottomMargin = pageBottomMargin;
		pagePrevHeaderHeight = pageHeaderHeight;
		pagePrevFooterHeight = pageFooterHeight;

		pageLeftMargin = 0.0;
		pageTopMargin = 0.0;
		pageRightMargin = 0.0;
		pageBottomMargin = 0.0;
		pageHeaderHeight = 0.0;
		pageFooterHeight = 0.0;
		marginsSaved = false;
	}

	void writeTextAtCursorWrapped(String text, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				cursorPosY,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils
						.convertFromPoints(
								measurementUnit,
								pageHeight
										- CoreUtils.convertToPoints(
												measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(CoreUtils.convertFromPoints(
				measurementUnit, cursorPosX));
		PDFFont cursorFont = font;
		if (cursorFont == null)
			cursorFont = font = PDFFont.create("Arial", //$NON-NLS-1$
					10, 0);
		moveCursor = true;
		writeText(text, rect, cursorFont, format, measurementUnit, true);
		moveCursor = false;
	}

	void writeTextAtPoint(String text, PDFPoint point, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				point.y,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, point.y)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(point.x);
		PDFFont cursorFont = font;
		if (cursorFont == null)
			cursorFont = font = PDFFont.create("Arial", //$NON-NLS-1$
					10, 0);
		writeText(text, rect, cursorFont, format, measurementUnit, true);
	}

	void writeTextFontAtPoint(String text, PDFFont font, int alignment,
			PDFPoint point) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				point.y,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, point.y)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setFirstLinePosition(point.x);
		format.setAlignment(alignment);
		writeText(text, rect, font, format, measurementUnit, true);
	}

	void writeTextAligned(String text, PDFFont font, int alignment)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				cursorPosY,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils
						.convertFromPoints(
								measurementUnit,
								pageHeight
										- CoreUtils.convertToPoints(
												measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setAlignment(alignment);
		format.setFirstLinePosition(CoreUtils.convertFromPoints(
				measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(text, rect, font, format, measurementUnit, true);
		moveCursor = false;
	}

	void writeTextAtPointAligned(String text, PDFPoint point, int alignment,
			boolean wrap) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFRect rect = new PDFRect(
				0,
				point.y,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit, point.y)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(point.x);
		format.setAlignment(alignment);
		PDFFont cursorFont = font;
		if (cursorFont == null)
			cursorFont = font = PDFFont.create("Arial", //$NON-NLS-1$
					10, 0);
		writeText(text, rect, cursorFont, format, measurementUnit, true);
	}

	PDFPoint toPointUnits(PDFPoint aPoint) {
		return toPageCoordinates(aPoint, measurementUnit);
	}

	void drawCircle(double x, double y, double radius, boolean pen,
			boolean brush) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawEllipse(x - radius, y - radius, x + radius, y + radius, pen, brush);
	}

	void drawBoxInPoints(double left, double top, double right, double bottom)
			throws PDFException, InsufficientPermissionsException, IOException {
		setMediaBox(left, top, right, bottom, MeasurementUnit.POINTS);
	}
    static final int ALIGN_DEFAULT = 0;
    static final int DEFAULT_ALIGNMENT2 = 1;
    static Hashtable fontCache2;
    
    /**
     * Writes text into the given rectangle with the current font and the
     * default text format. If no font is set, a default font is created first.
     * 
     * @param text The text string
     * @param rect The rectangular box into which the given text has to be fit.
     * 
     * @throws IOException Any low level IO error.
     * @throws InsufficientPermissionsException Insufficient permissions to write contents.
     * @throws PDFException Error while writing the text.
     */
    void writeTextInRect(String text, PDFRect rect) throws IOException,
            PDFException, InsufficientPermissionsException {
        rect = updatePageSettings(rect);                                        
        if (rect == null)
            return;
        if (font == null)       
            font = PDFFont.create("" , 10, 0);

        writeText(text, rect, font, tf, measurementUnit, true);         
    }
    
    /**
     * Draws a rounded rectangle with the current pen and brush.
     * 
     * @param x X-coordinate, of the shape's top left corner.
     * @param y Y-coordinate, of the shape's top left corner.
     * @param width Width of the shape.
     * @param height Height of the shape.
     * @param arcWidth Horizontal radius of the corner arcs.
     * @param arcHeight Vertical radius of the corner arcs.
     * @param stroke <tt>true</tt> if shape has to be stroked.
     * @param fill <tt>true</tt> if shape has to be filled.
     * 
     * @throws IOException Any low level IO error.
     * @throws PDFException Error while drawing the shape.
     * @throws InsufficientPermissionsException Insufficient permissions to 
     * write contents.
     */
    synchronized void drawRoundedRect(double x, double y, double width, double height, 
            double arcWidth, double arcHeight, boolean stroke, boolean fill) throws 
            IOException, PDFException, InsufficientPermissionsException {

        StringBuffer strBuf;

        double xC;
        double yC;

        PDFRect rect = new PDFRect(x, y, width, height);
        rect = updatePageSettings(rect);                                        
        if (rect == null)
            return;

        xC = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
        yC = CoreUtils.convertToPoints(measurementUnit, rect.y + arcHeight);

        strBuf = new StringBuffer();

        appendSeparator(strBuf);
        strBuf.append( setPenBrush(stroke, fill));                              

        if ((prevBrush != brush) && (stroke == true)) {                         
            if (brush.brushPattern != 7)                   
                setPattern();
        }

        if ((stroke == true) && (brush.brushPattern != 7)) {
            strBuf.append( setFillPattern());
            strBuf.append( PDFWriter.formatNumber(xC) + ' ' + 
                    PDFWriter.formatNumber(pageHeight - yC + negOffsetY));
            strBuf.append( OutParameters.decodeString(""));

            strBuf.append( drawInternalLine(x, y + height - arcHeight));
            strBuf.append( drawInternalArc(x, y + height - arcHeight * 2.0, arcWidth * 2.0,
                    arcHeight * 2.0, 180, 90));
            strBuf.append( drawInternalLine(x + width - arcWidth, y + height));
            strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y + height
                    - arcHeight * 2.0, arcWidth * 2.0, arcHeight * 2.0, 270, 90));
            strBuf.append( drawInternalLine(x + width, y + arcHeight));
            strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y, arcWidth * 2.0,
                    arcHeight * 2.0, 0, 90));
            strBuf.append( drawInternalLine(x + arcWidth, y));
            strBuf.append( drawInternalArc(x, y, arcWidth * 2.0,
                    arcHeight * 2.0, 90, 90));
            strBuf.append( OLESSRootPackagePart.decodeString(""));

            stroke = false;
        }

        strBuf.append( PDFWriter.formatNumber(xC) + ' ' + 
                PDFWriter.formatNumber(pageHeight - yC + negOffsetY));
        strBuf.append( OutParameters.decodeString(""));

        strBuf.append( drawInternalLine(x, y + height - arcHeight));
        strBuf.append( drawInternalArc(x, y + height - arcHeight * 2.0, arcWidth * 2.0,
                arcHeight * 2.0, 180, 90));
        strBuf.append( drawInternalLine(x + width - arcWidth, y + height));
        strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y + height
                - arcHeight * 2.0, arcWidth * 2.0, arcHeight * 2.0, 270, 90));
        strBuf.append( drawInternalLine(x + width, y + arcHeight));
        strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y, arcWidth * 2.0,
                arcHeight * 2.0, 0, 90));
        strBuf.append( drawInternalLine(x + arcWidth, y));
        strBuf.append( drawInternalArc(x, y, arcWidth * 2.0,
                arcHeight * 2.0, 90, 90));

        if ((stroke == true) && (fill == false))
            strBuf.append( OLESSRootPackagePart.decodeString(""));
        else if ((stroke == false) && (fill == true))
            strBuf.append( OutParameters.decodeString(""));
        else if ((stroke == true) && (fill == true))
            strBuf.append( OLESSRootPackagePart.decodeString(""));
        else
            strBuf.append( OutParameters.decodeString(""));

        appendNewline(strBuf);

        if (contentStream == null)
            contentStream = new PDFByteOutputStream();
        contentStream.write(strBuf.toString().getBytes());
    }

    /**
     * Writes the open and close action objects and the action dictionary of this page.
     * @throws IOException Low level IO exception.
     * @throws PDFException Error while writing the objects.
     */
    void writeActions(PDFStdDocument pdfDest) throws IOException, PDFException {

        if (actionDict == null) return;

        if (openActionList != null) {
            int size = openActionList.size();
            for (int i = 0; i < size; i ++) {
                PDFDict actionDict = (PDFDict) openActionList.get(i);
                int objNum = actionDict.getObjectNumber();
                pdfDest.offset[objNum] = pdfDest.bytesWritten;
                pdfDest.bytesWritten += pdfDest.writer.writeIndirectObject(actionDict);
            }
        }
        if (closeActionList != null) {
            int size = closeActionList.size();
            for (int i = 0; i < size; i ++) {
                PDFDict actionDict = (PDFDict) closeActionList.get(i);
                int objNum = actionDict.getObjectNumber();
                pdfDest.offset[objNum] = pdfDest.bytesWritten;
                pdfDest.bytesWritten += pdfDest.writer.writeIndirectObject(actionDict);
            }
        }
        int objNum = actionDict.getObjectNumber();
        pdfDest.offset[objNum] = pdfDest.bytesWritten;
        pdfDest.bytesWritten += pdfDest.writer.writeIndirectObject(actionDict);
    }

    void updateReferences(PDFStdDocument pdfDest) throws IOException, PDFException {
        Iterator iterator;
        PDFObject refObj;

        if (!graphicStateMap.isEmpty()) {
            iterator = graphicStateMap.keySet().iterator();
            while (iterator.hasNext()) {
                refObj = (PDFObject) iterator.next();
                refObj = dict.getValue(refObj);
                if (refObj != null) {
                    pdfDest.updateIndirectRefs(originDoc, refObj, true);
                }
            }
        }
    }
    
    /**
     * Draws an image loaded from the specified file at the specified 
     * location, rotated by the specified angle.
     * 
     * @param fileName Path of the file which has the image to be written.
     * @param point A PDF point describing the X,Y location.
     * @param rotationAngle The angle, in degrees, to rotate the image. 
     * @throws IOException Any low level IO error.
     * @throws InsufficientPermissionsException Insufficient permissions to 
     * write contents.
     * @throws PDFException Thrown when the file name is null or empty.
     */
    void drawImageFromFileAt(String fileName, PDFPoint point, double rotationAngle)
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFRect rect;

        if ((fileName != null) && (!fileName.equals(""))) {
            PDFImage imgSrc = PDFImage.create(fileName);
            imgSrc.setRotation(rotationAngle);
            rect = new PDFRect(point.x, point.y, CoreUtils.convertFromPoints(
                    measurementUnit, imgSrc.width()), CoreUtils.convertFromPoints(
                    measurementUnit, imgSrc.height()));
            rect = updatePageSettings(rect);                                        
            if (rect == null)
                return;

            drawImage(imgSrc, rect, null, measurementUnit);
        } else {
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
    }
    
    /**
     * Gets the height of the page.
     * 
     * @return The height of the page in points.
     */
    double getPageHeight() {
        return pageHeight;
    }
    
    /**
     * Gets the default text format, creating it on first use.
     * 
     * @return The default cell text format.
     */
    synchronized CellTextOptions getTextFormat() {
        if (tf == null)
            tf = new CellTextOptions();

        return tf;
    }
    
    /**
     * Draws an image at the specified location, rotated by the specified angle.
     */
    void drawImageAt(PDFImage image, double leftPosition, double bottomPosition,
            double rotationAngle) throws IOException, PDFException,
            InsufficientPermissionsException {
        PDFRect rect;

        if (image != null) {
            image.store();
            image.setRotation(rotationAngle);
            double width = (image.scaledWidth >= 0)? image.getWidth() : CoreUtils.
                    convertFromPoints(measurementUnit, image.width());
            double height = (image.scaledHeight >= 0)? image.getHeight() : CoreUtils.
                    convertFromPoints(measurementUnit, image.height());
            rect = new PDFRect(leftPosition, bottomPosition, width, height);
            rect = updatePageSettings(rect);                                        
            if (rect == null)
                return;

            drawImage(image, rect, null, measurementUnit);
            image.reStore();
        } else {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
    }
      
    void setCropBox(double leftPosition, double topPosition,
            double rightPosition, double bottomPosition)
            throws PDFException, InsufficientPermissionsException, IOException {
        List list;

        pageCropLeft = leftPosition;
        pageCropBottom = bottomPosition;
        pageCropRight = rightPosition;
        pageCropTop = topPosition;

        list = getRotatedCropBoxArray();

        dict.getMap().put(new PDFName(""), new PDFArray(list));
        recalculateCropBox();
    }

    private PDFStream createEmptyStream2(PDFStdDocument stdDestDoc) throws PDFException, IOException {
    	String initContents="";
    	byte initBytes[]=initContents.getBytes();
        ByteBuffer buffer = ByteBuffer.wrap(initBytes);
        PDFStream contents=new PDFStream(new PDFDict(new HashMap<>()), buffer);
        contents.setObjectNumber(stdDestDoc.objectRun++);
        return contents;
    }
    
    void writeAlignedText(String text, int alignment)
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFRect rect;

        rect = new PDFRect(0, cursorPosY, CoreUtils.convertFromPoints(
                measurementUnit, pageWidth), CoreUtils.convertFromPoints(
                        measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));

        rect = updatePageSettings(rect);                                        
        if (rect == null)
            return;

        CellTextOptions cellTextOptions = (CellTextOptions) getTextFormat().clone();
        cellTextOptions.setAlignment(alignment);

        cellTextOptions.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));

        if (font == null)       
            font = PDFFont.create("" , 10, 0);

        moveCursor = true;
        writeText(text, rect, font, cellTextOptions, measurementUnit, true);
        moveCursor = false;
    }

    protected FormFieldValue(double pageWidth, double pageHeight, double pageHeaderHeight,
            double pageFooterHeight, double pageLeftMargin, double pageTopMargin, double pageRightMargin,
            double pageBottomMargin, MeasurementUnit measurementUnit) {
        super();
        marginsSaved = true;                           
        graphicStateMap = new HashMap();
        isDirty = false;
        hasPendingRotation = false;
        annotsWritten = false;                      
        accumulatedWidth = 0;                                  
        
        contentStream = null;
        contentList = null;
        fontDict = null;
        fontIndRefDict = null;
        xObjDict = null;
        xObjIndRefDict = null;
        actionDict = null;
        openActionList = null;
        closeActionList = null;
        pen = null;
        brush = null;
        isLastItemShape = false;
        moveCursor = false;

        dict.getMap().put(TYPE, PAGE);

        tf = null;
        this.measurementUnit = measurementUnit;
        this.pageHeight = CoreUtils.convertToPoints(measurementUnit, pageHeight);
        this.pageWidth = CoreUtils.convertToPoints(measurementUnit, pageWidth);
        readPageHeight = this.pageHeight;
        cropBoxWidth = this.pageWidth;
        cropBoxHeight = this.pageHeight;
        this.pageTopMargin = CoreUtils.convertToPoints(measurementUnit, pageTopMargin);
        this.pageLeftMargin = CoreUtils.convertToPoints(measurementUnit, pageLeftMargin);
        this.pageRightMargin = CoreUtils.convertToPoints(measurementUnit, pageRightMargin);
        this.pageBottomMargin = CoreUtils.convertToPoints(measurementUnit, pageBottomMargin);
        this.pageHeaderHeight = CoreUtils.convertToPoints(measurementUnit, pageHeaderHeight);
        this.pageFooterHeight = CoreUtils.convertToPoints(measurementUnit, pageFooterHeight);

        List list = new ArrayList();
        list.add(new PDFInteger(0));
        list.add(new PDFInteger(0));
        list.add(new PDFFloat((float) this.pageWidth));
        list.add(new PDFFloat((float) this.pageHeight));
        dict.getMap().put(new PDFName(""), new PDFArray(list));

        pageIndex = 1;

        try {
            font = PDFFont.create("" , 10, 0);
        } catch (Exception e) {
            font = null;
        }
    }        
    
    synchronized void drawAlignedImage(PDFImage imgSrc, int align, 
            boolean underlay, boolean autoFit, boolean keepAspectRatio) throws 
            IOException, PDFException, InsufficientPermissionsException {

        if (imgSrc == null)
            return;

        if (underlay)
            underlayStreamCount ++;

        double width, height;
        // Space available to the image: the width between the margins and the footer height
        double availWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft
                - pageCropRight;
        double availHeight = pageFooterHeight;
        double imgWidth = (imgSrc.scaledWidth <= 0)? imgSrc.width : CoreUtils .
                convertToPoints(measurementUnit, imgSrc.scaledWidth);
        double imgHeight = (imgSrc.scaledHeight <= 0)? imgSrc.height : CoreUtils .
                convertToPoints(measurementUnit, imgSrc.scaledHeight);
        double orgImgWidth = imgSrc.width;
        double orgImgHeight = imgSrc.height;
        double orgImgScaledWidth = imgSrc.scaledWidth;
        double orgImgScaledHeight = imgSrc.scaledHeight;

        imgSrc.scaledWidth = (float) Math.min(imgWidth, availWidth);
        imgWidth = imgSrc.getWidth();
        imgSrc.scaledHeight = (float) Math.min(imgHeight, availHeight);
        imgHeight = imgSrc.getHeight();

        double x1 = 0;
        double y1 = 0;

        int alignH = align & 0x0F;
        int alignV = align & 0xF0;

        switch (alignH) {   
        case ALIGN_LEFT:
            x1 = pageLeftMargin + pageCropLeft;
            break;
        case ALIGN_CENTER:
            x1 = ((availWidth - imgWidth) / 2) + pageCropLeft + pageLeftMargin;
            break;
        case 4:
            x1 = pageWidth - pageRightMargin - pageCropRight - imgWidth;
            break;
        default:
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }

        switch (alignV) {   
        case ALIGN_TOP_FLAG:
            y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                    pageFooterHeight;                                           
            break;                                                                      
        case 32:
            y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                    ((pageFooterHeight + imgHeight) / 2);
            break;       
        case 64:
            y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                    imgHeight;
            break;                                                                                        
        default:
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }

        PDFByteOutputStream savedContentStream = contentStream;
        contentStream = null;

        PDFRect clipRect = null;

        if (autoFit == true) {
            if (keepAspectRatio == true) {
                imgWidth = imgSrc.scaledWidth;
                imgHeight = imgSrc.scaledHeight;
            } else {
                width = availWidth / imgSrc.width;
                height = availHeight / imgSrc.height;
                if (width < height) {
                    height = width;
                } else {
                    width = height;
                }

                imgWidth = imgSrc.width * width;
                imgHeight = imgSrc.height * height;

                switch (alignH) {   
                case ALIGN_LEFT:
                    x1 = pageLeftMargin + pageCropLeft;
                    break;
                case ALIGN_CENTER:
                    x1 = ((availWidth - imgWidth) / 2) + pageCropLeft + pageLeftMargin;
                    break;
                case 4:
                    x1 = pageWidth - pageRightMargin - pageCropRight - imgWidth;
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
                }

                switch (alignV) {   
                case ALIGN_TOP_FLAG:
                    y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                            pageFooterHeight;                                           
                    break;                                                                      
                case 32:
                    y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                            ((pageFooterHeight + imgHeight) / 2);
                    break;       
                case 64:
                    y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                            imgHeight;
                    break;                                                                                        
                default:
                    throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
                }
            }
        } else {
            imgWidth = imgSrc.width;
            imgHeight = imgSrc.height;
            clipRect =  new PDFRect(x1, y1, imgSrc.scaledWidth, imgSrc.scaledHeight);    
        }

        try {
            drawImage(imgSrc, new PDFRect(x1, y1, imgWidth, imgHeight),
                    clipRect, MeasurementUnit.POINTS);

            if (contentList == null)
                contentList = new ArrayList();

            ByteBuffer slice = ((ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer())
            .limit(contentStream.size()))
            .slice();

            contentList.add(underlay? 0:contentList.size(),
                    new PDFStream(new PDFDict(new HashMap()),
                            slice));                                               
        } finally {
            contentStream = savedContentStream;
        }

        imgSrc.width = (float) orgImgWidth;
        imgSrc.height = (float) orgImgHeight;
        imgSrc.scaledHeight = (float) orgImgScaledHeight;
        imgSrc.scaledWidth = (float) orgImgScaledWidth;
    }
    
    /**
     * Gets the height of the page footer.
     * 
     * @return The footer height in points.
     */
    double getPageFooterHeight() {
        return pageFooterHeight;
    }
    /**
     * Instead of writing the specified string immediately on to the page,
     * queues it, together with copies of the current pen and brush, for
     * later drawing. Null or empty text is ignored.
     * 
     * @param text The text string to be written to the page.
     * @param textFormat {@link PDFFont} with which text is written; if this is <tt>null</tt>, a default font is used. 
     * @param alignment Vertical and horizontal alignment for the text.
     * @param updateCursor Flag stored with the queued parameters.
     * @param width Width stored with the queued parameters.
     * @param useRotation If <tt>true</tt>, the text is counted as an underlay stream.
     * 
     * @throws IOException Any low level IO error.
     * @throws InsufficientPermissionsException Insufficient permissions to write contents.
     * @throws PDFException If the default font cannot be created.
     * @see PDFFont
     */
    synchronized void queueTextParams(String text, PDFFont textFormat, int alignment,
            boolean updateCursor, double width, boolean useRotation) 
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFPen tempPen = null;
        PDFBrush tempBrush = null;
        int returnCode = 1;
        int paramType = 0;
        PDFRect rect = null;

        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(
                        ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.
                        getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }

        if ((text == null) || (text.equals("")))
            return;

        if (textFormat == null)
            textFormat = PDFFont.create("", 10, 0);

        if (useRotation)
            underlayStreamCount ++;
        if (pen != null) {
            tempPen = (PDFPen) pen.clone();
        }
        if (brush != null) {
            tempBrush = (PDFBrush) brush.clone();
        }

        Object[] paramAttrs = new Object[] {text, textFormat.clone(), rect,
            new Integer(returnCode), new Integer(paramType), new Integer(alignment),
            new Double(width), new Boolean(updateCursor), new Boolean(useRotation),
            tempPen, tempBrush, new String(OutParameters.decodeString(""))};

        if (textParamList == null)
            textParamList = new ArrayList();        

        textParamList.add(paramAttrs);        
    }

    /**
     * Converts a point from content area coordinates to page coordinates by
     * offsetting it by the left margin, top margin, header, crop box and
     * negative offsets.
     * 
     * @param point The point to be converted, specified in <tt>defaultMeasurementUnit</tt>.
     * @param defaultMeasurementUnit The measurement unit of the point and of the result.
     */
    PDFPoint toPageCoordinates(PDFPoint point, MeasurementUnit defaultMeasurementUnit) {
        // Convert to points
        double x = CoreUtils.convertToPoints(defaultMeasurementUnit, point.x);
        double y = CoreUtils.convertToPoints(defaultMeasurementUnit, point.y);
        // Translate content area to page margins
        x += pageLeftMargin + pageCropLeft + negOffsetX;
        y += pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY;
        return new PDFPoint(CoreUtils.convertFromPoints(
                defaultMeasurementUnit, x), CoreUtils.convertFromPoints(
                        defaultMeasurementUnit, y));
    }
    
    void writeAnnotations2(PDFStdDocument stdDestDoc) throws IOException, PDFException, InsufficientPermissionsException {
        int i, size;
        PDFAnnot annot;
        PDFDict annotDict;

        if (annotList == null)
            return;

        size = annotList.size();
        for(i=size - 1; i >= 0; i--)  {
            annot = (PDFAnnot)annotList.get(i);
            annotDict = annot.annotDict;

            // Only annotations without an object number yet are numbered and set up
            if (annotDict.objNumber == 0) {
                annotDict.setObjectNumber(stdDestDoc.objectRun++);
                annot.set(originDoc, stdDestDoc);
            }
        }
    }


    double getPageCropRight() {
        return pageCropRight;
    }
    
    void drawRotatedImageFromFile(String filePath, double x, double y, 
            double width, double height, double rotation) throws 
            IOException, PDFException, InsufficientPermissionsException {
        if ((filePath != null) && (!filePath.equals(""))) {
            PDFImage imgSrc = PDFImage.create(filePath);
            imgSrc.setRotation(rotation);
            PDFRect rect = new PDFRect(x, y, width, height);
            rect = updatePageSettings(rect);                                        
            if (rect == null)
                return;

            drawImage(imgSrc, rect, null, measurementUnit);
        } else {
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
    }
	double getCropTop()
	{
		return pageCropTop;
	}

	double getRightMargin()
	{
		return pageRightMargin;
	}

	double getCropLeft(MeasurementUnit unit)
	{
		return CoreUtils.convertFromPoints(unit, pageCropLeft);
	}

	void setCropBottom(double aPageCropBottom, MeasurementUnit unit) throws PDFException, InsufficientPermissionsException, IOException
	{
		pageCropBottom = CoreUtils.convertToPoints(unit, aPageCropBottom);
		List cropBoxArray = getRotatedCropBoxArray();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(cropBoxArray));
		recalculateCropBox();
	}

	void setPainter(PagePainter custPage)
	{
		cph = custPage;
	}

	/**
	 Draws a polygon through the given points. The coordinates are converted
	 in place to page coordinates in Points.
	 
	 @param xs X coordinates of the points.
	 @param ys Y coordinates of the points.
	 @param count Number of points to use.
	 @param fill Whether to fill the path.
	 @param stroke Whether to stroke the path.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If count exceeds the number of coordinates.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	*/
	synchronized void drawPolygon(double[] xs, double[] ys, int count,
	                              boolean fill, boolean stroke)
	                             throws IOException, PDFException,
	                                    InsufficientPermissionsException
	{
		if (destineDoc != null)
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(
					ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),
					e
				);
			}

		if (count <= xs.length && count <= ys.length)
		{
			for (int index = 0; index < count; index++)
			{
				PDFPoint point = updatePageSettings(new PDFPoint(xs[index], ys[index]));
				xs[index] = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
				ys[index] = CoreUtils.convertToPoints(measurementUnit, point.y);
			}

			StringBuffer content = new StringBuffer();
			saveGraphicsState(content);
			content.append(setPenBrush(fill, stroke));

			if (brush == null)
				brush = new PDFBrush();

			if (prevBrush != brush && fill && brush.brushPattern != 7)
				setPattern();

			// A patterned brush fills the path here, so it is not filled again below.
			if (brush.brushPattern != 0 && fill)
			{
				content.append(setFillPattern());
				content.append(PDFWriter.format(xs[0]) + ' ' + PDFWriter.format(pageHeight - ys[0] + negOffsetY));
				content.append(OLESSRootPackagePart.decodeString(""));
				for (int index = 1; index < count; index++)
					content.append(' ' + PDFWriter.format(xs[index]) + ' '
						+ PDFWriter.format(pageHeight - ys[index] + negOffsetY)
						+ OutParameters.decodeString(""));
				content.append(OLESSRootPackagePart.decodeString(""));
				fill = false;
			}

			content.append(PDFWriter.format(xs[0]) + ' ' + PDFWriter.format(pageHeight - ys[0]));
			content.append(OutParameters.decodeString(""));
			for (int index = 1; index < count; index++)
				content.append(' ' + PDFWriter.format(xs[index]) + ' '
					+ PDFWriter.format(pageHeight - ys[index])
					+ OLESSRootPackagePart.decodeString(""));

			currentX = xs[count - 1];
			currentY = ys[count - 1];

			if (fill && !stroke)
				content.append(OutParameters.decodeString(""));
			else if (!fill && stroke)
				content.append(OLESSRootPackagePart.decodeString(""));
			else if (fill && stroke)
				content.append(OutParameters.decodeString(""));

			restoreGraphicsState(content);

			if (contentStream == null)
				contentStream = new PDFByteOutputStream();
			contentStream.write(content.toString().getBytes());
			return;
		}
		throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
	}
	
	/**
	 Adds an action to the document catalog which is triggered when the document
	 is opened or closed. The type of action needs to be specified along
	 with the arguments that the action requires.
	 <br>
	 Note: Only URI actions and JavaScript actions are supported.
	 
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	 @param actionTarget 6 for document open, 7 for document close.
	 @param actionType The type of the action to perform on document open/close.
	 @param arguments The arguments that the action requires.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws IOException If an input/output exception occurs.
	 @see com.brinemex.documents.pdf.PDFActionType
	*/
	synchronized void addAction(int actionTarget,
	                            PDFActionType actionType, String arguments)
	                           throws PDFException, 
	                                  InsufficientPermissionsException,
	                                  IOException
	{
	  if (destineDoc != null)
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (DocumentStudioException e)
		{
			throw new InsufficientPermissionsException(
				ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),
				e
			);
		}
		
		if (actionDict == null)
			actionDict = new PDFDict(new HashMap());

		Map actionDetail = new HashMap();
		switch (actionType)
		{
			case URI:
				actionDetail.put(new PDFName("Type"), new PDFName("Action"));
				actionDetail.put(new PDFName(""), new PDFName("URI"));
				actionDetail.put(new PDFName("URI"), new PDFString(arguments, true));
				break;

			case JAVASCRIPT:
				actionDetail.put(new PDFName("Type"), new PDFName("Action"));
				actionDetail.put(new PDFName(""), new PDFName("JavaScript"));
				actionDetail.put(new PDFName(""), new PDFString(arguments, true));
				break;
				
			default:
				throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		}
		switch (actionTarget)
		{
			case 6:
				if (openActionList == null)
					openActionList = new ArrayList();
				openActionList.add(new PDFDict(actionDetail));
				break;
			
			case 7:
				if (closeActionList == null)
					closeActionList = new ArrayList();
				closeActionList.add(new PDFDict(actionDetail));
				break;
				
			default:
				// Not handled.
		}
	}
	
	/**
	 Check if an XObject resource with the given name is not already added.
	 @return The boolean representing the answer to the above question.
	*/
	boolean canAddXObject(String resName) throws IOException, PDFException
	{
		boolean canAddXObject = true;

		// Get
		PDFObject resDict = (PDFObject)rResources.get(XOBJ);
		if (resDict != null)
		{
			// Resolve
			resDict = originDoc.reader.resolve(resDict);

			Map dictEntries = ((PDFDict)resDict).getMap();

			// Get
			if (dictEntries.containsKey(new PDFName(resName)))
				return false;
		}

		return canAddXObject;
	}

	/** Draws a Bézier curve from the start point to the end point using two
	 control points.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	 @param startPoint The start point of the curve.
     @param controlPoint1 The first of the two control points.
     @param controlPoint2 The second of the two control points.
     @param restorePoint The end point of the curve.
	 @param fill Whether to fill the path.
	 @param stroke Whether to stroke the path.
	 @throws IOException If an input/output exception occurs.
	*/
	synchronized void drawQuad(PDFPoint startPoint, PDFPoint controlPoint1,
	                           PDFPoint controlPoint2, PDFPoint restorePoint,
	                           boolean fill, boolean stroke)
	                          throws IOException, PDFException,
	                                 InsufficientPermissionsException
	{
		drawCurve(startPoint.x, startPoint.y, controlPoint1.x, controlPoint1.y,
		          controlPoint2.x, controlPoint2.y, restorePoint.x,
		          restorePoint.y, fill, stroke);
	}
	
	/**
	 Draws an image at the given position, rotated by the given angle.
	 
	 @param image Image to draw.
	 @param pos Position in the page where the image is placed.
	 @param angleRadians Angle by which the image is rotated.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 
	*/
	void drawImageRotated(PDFImage image, PDFPoint pos,double angleRadians)
	                     throws IOException, PDFException, 
	                            InsufficientPermissionsException
	{
		
		if (image == null)
			throw new PDFException(
				ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))
			);

		image.store();

		image.setRotation(angleRadians);

		double width, height;

		width = (image.scaledWidth >= 0) ? image.getWidth(): CoreUtils.convertFromPoints(measurementUnit, image.width());
		height = (image.scaledHeight >= 0) ? image.getHeight(): CoreUtils.convertFromPoints(measurementUnit, image.height());

		PDFRect rect = new PDFRect(pos.x, pos.y, width, height);

		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		
		image.reStore();
	}

	/**
	 Writes text into the given rectangle with the current font (Arial 10
	 when none is set).
	 
	 @param text The text to write.
	 @param bounds The rectangle to write the text in.
	 @param spacing The spacing between the characters.
	 @param firstLineX The position of the first line.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	*/
	
	void writeTextSpaced(String text, PDFRect bounds, double spacing, double firstLineX)
	                     throws IOException, PDFException, 
	                            InsufficientPermissionsException
	{
		bounds =updatePageSettings(bounds);
		if (bounds == null)
			return;
		if (font == null)
			font = PDFFont.create(
				"Arial", 10, 0
			);
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setSpacing(spacing);
		options.setFirstLinePosition(firstLineX);
		writeText(text, bounds, font, options, measurementUnit, true);
	}
	
	/**
	 Writes text at the position of a rectangle using a specified font.
	 @param text The text string to be written in the document.
	 @param font The font to be used to render the text string.
	 @param rect Rectangle whose position is used for the text string.
	 @param spacing Spacing between letters of the text string.
	 @param wrap A boolean specifying whether the text needs to be wrapped.
	 @param fitIntoCell A boolean specifying whether the text is fitted into the rectangle.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have
	 sufficient permission to modify contents of the document.
	*/

	protected synchronized void writeText(
			String text, PDFFont font, PDFRect rect,
			double spacing, boolean wrap, boolean fitIntoCell)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		if (font == null) return;

		double width, height;
		width = font.getWidth(text, MeasurementUnit.POINTS);
		height = font.getHeight();
		PDFRect newRect = new PDFRect(rect.x, rect.y, CoreUtils.convertFromPoints(measurementUnit, width), CoreUtils.convertFromPoints(measurementUnit, height));
		newRect = updatePageSettings(newRect);
		if (newRect == null)
			return;
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setSpacing(spacing);
		writeText(text, newRect, font, options, measurementUnit, true, rect, wrap, fitIntoCell);
	}

	/**
	 Sets the media box of the page from the given rectangle.
	 
	 @param aPageMediaBox Specifies dimensions of media box.
	 @param unit Unit of the given dimensions.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	 @throws PDFException If the rectangle is null.
	 @throws IOException If an input/output exception occurs.
	*/
		
	void setMediaBox(PDFRect aPageMediaBox, MeasurementUnit unit) throws PDFException, InsufficientPermissionsException, IOException
	{
		if (aPageMediaBox == null)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		setMediaBox(aPageMediaBox.x, aPageMediaBox.y, aPageMediaBox.width, aPageMediaBox.height, unit);
	}

	/**
	 Writes text from the current cursor position over the rest of the page,
	 using the current font (Arial 10 when none is set) and moving the cursor.
	*/
	void writeTextAtCursor(String text, int alignment, boolean wrap)
	                      throws IOException, PDFException,
	                             InsufficientPermissionsException
	{
		PDFRect bounds = new PDFRect(0.0, cursorPosY,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		bounds = updatePageSettings(bounds);
		if (bounds == null)
			return;
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setWrap(wrap);
		options.setAlignment(alignment);
		options.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		if (font == null)
			font = PDFFont.create(
				"Arial", 10, 0
			);
		moveCursor = true;
		writeText(text, bounds, font, options, measurementUnit, true);
		moveCursor = false;
	}

	/**
	 Builds the content for a line to the given point and makes that point
	 the current position.
	*/
	protected StringBuffer drawInternalLine(double x, double y)
	                                       throws IOException, PDFException,
	                                              InsufficientPermissionsException
	{
		if (destineDoc != null)
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(
					ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),
					e
				);
			}

		PDFPoint point = updatePageSettings(new PDFPoint(x, y));
		x = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, point.y);
		y = pageHeight - y + negOffsetY;

		StringBuffer content = new StringBuffer();
		content.append(PDFWriter.format(x) + ' ' + PDFWriter.format(y) + OutParameters.decodeString(""));
		currentX = x;
		currentY = y;
		return content;
	}

	/** Offsets the rectangle by the margins, header height, crop box and negative offsets. */
	PDFRect translateRect(PDFRect rect, MeasurementUnit unit)
	{
		double width, height, x, y;
		width = CoreUtils.convertToPoints(unit, rect.width);
		height = CoreUtils.convertToPoints(unit, rect.height);
		x = CoreUtils.convertToPoints(unit, rect.x);
		y = CoreUtils.convertToPoints(unit, rect.y);
		
		y += (pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY);
		x += (pageLeftMargin + pageCropLeft + negOffsetX);

		x = CoreUtils.convertFromPoints(unit, x);
		y = CoreUtils.convertFromPoints(unit, y);
		width = CoreUtils.convertFromPoints(unit, width);
		height = CoreUtils.convertFromPoints(unit, height);

		return new PDFRect(x, y, width, height);
	}

	/** Draws an image at the given position. */
	void drawImageAt(PDFImage image, PDFPoint pos)
	                throws IOException, PDFException, 
	                       InsufficientPermissionsException
	{
		if (image == null)
			throw new PDFException(
				ExceptionMessages.getString(OutParameters.decodeString(""))
			);

		double width, height;

		width = (image.scaledWidth >= 0) ? image.getWidth(): CoreUtils.convertFromPoints(measurementUnit, image.width());
		height = (image.scaledHeight >= 0) ? image.getHeight(): CoreUtils.convertFromPoints(measurementUnit, image.height());

		PDFRect rect = updatePageSettings(new PDFRect(pos.x, pos.y, width, height));
		if (rect == null)
			return;

		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	/**
	 Shrinks the font size until the text fits into the rectangle. The final
	 size is never below 4.
	*/
	static void fitFontSize(String text, PDFFont font, PDFRect rect) throws IOException, PDFException
	{
		float maxWidth = (float)rect.width;
		float maxHeight = (float)rect.height;
		float size = maxHeight;
		font.setSize((int)size);
		for (double width = font.getWidth(text, MeasurementUnit.POINTS);
		     width > maxWidth;
		     width = font.getWidth(text, MeasurementUnit.POINTS))
		{
			size -= 1;
			font.setSize((int)size);
		}
		while (font.getHeight() > maxHeight)
		{
			size -= 1;
			font.setSize((int)size);
		}
		if (size < 4)
			size = 4;
		font.setSize((int)size);
	}

	protected PDFRect updatePageSettings(PDFRect rect)
	{
		return updatePageSettings(rect, measurementUnit);
	}

	/**
	 Sets the dash gap of the current pen, creating a pen if none is set.
	 
	 @param aDashGap Dash Gap.
	*/
	
	synchronized void setDashGap(double aDashGap)
	{
		if (pen == null)
			pen = new PDFPen();

		pen.dashGap = aDashGap;
	}

	/** Writes the annotations of this page and their dictionaries to the document. */
	void writeAnnotations(PDFStdDocument doc) throws IOException, PDFException
	{
		int count = (annotList == null) ? 0 : annotList.size();
		for (int index = 0; index < count; index++)
		{
			PDFAnnot annot = (PDFAnnot)annotList.get(index);
			if (!annot.excluded)
			{
				PDFDict annotDict = annot.annotDict;
				annot.write(doc);
				int objectNumber = annotDict.getObjectNumber();
				doc.offset[objectNumber] = doc.bytesWritten;
				doc.bytesWritten += doc.writer.writeIndirectObject(annotDict);
			}
		}
	}

	void drawRoundRect(PDFRect rect, double radiusX, double radiusY, boolean fill, boolean stroke)
	                  throws IOException, PDFException,
	                         InsufficientPermissionsException
	{
		drawRoundRect(rect.x, rect.y, rect.width, rect.height, radiusX, radiusY, fill, stroke);
	}
	
	/**
	 Writes the text to page at the given co-ordinates.
	 
	 @param text String of text to be printed.
	 @param font Font in which the text is to be printed.
	 @param x XCoordinate of point at which the text is to be printed.
	 @param y YCoordinate of point at which the text is to be printed.
	 @param spacing Spacing between two text characters.
	 @throws IOException If an input/output exception occurs.
	 @throws PDFException If DocumentStudio encounters an error while processing this request.
	 @throws InsufficientPermissionsException If user does not have 
	 sufficient permission to modify contents of the document.
	*/
	void writeTextAt(String text, PDFFont font, double x,double y, double spacing) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (font == null) return;
		double width, height;
		width = font.getWidth(text, MeasurementUnit.POINTS);
		height = font.getHeight();
		PDFRect newRect = new PDFRect(x, y, CoreUtils.convertFromPoints(measurementUnit, width), CoreUtils.convertFromPoints(measurementUnit, height));
		newRect = updatePageSettings(newRect);
		if (newRect == null) return;
		
		CellTextOptions options = (CellTextOptions)getTextFormat().clone();
		options.setSpacing(spacing);
		writeText(text, newRect, font, options, measurementUnit, true);
	}
		
	/**
	 Creates a tiling pattern stream for the pattern of the current brush and
	 adds it to the pattern list, unless the previous brush had the same
	 pattern.
	*/
	
	protected void setPattern() throws IOException
	{
		if ((prevBrush !=null) && (brush.brushPattern == prevBrush.brushPattern))
			return;

		HashMap pattDict = new HashMap();
		pattDict.put(new PDFName("Type"), new PDFName("Pattern"));
		pattDict.put(new PDFName("PatternType"), new PDFInteger(1));
		pattDict.put(new PDFName("PaintType"), new PDFInteger(2));
		pattDict.put(new PDFName("TilingType"), new PDFInteger(1));
		pattDict.put(new PDFName("XStep"), new PDFInteger(5));
		pattDict.put(new PDFName("YStep"), new PDFInteger(5));

		ArrayList boundingBox = new ArrayList();
		
		boundingBox.add(new PDFInteger(0));

		boundingBox.add(new PDFInteger(0));

		boundingBox.add(new PDFInteger(5));

		boundingBox.add(new PDFInteger(5));

		pattDict.put(new PDFName("BBox"), new PDFArray(boundingBox));

		boundingBox = new ArrayList();

		boundingBox.add(new PDFName("PDF"));

		// Make a Resources Dictionary.
		HashMap resources = new HashMap();
		
		resources.put(new PDFName("ProcSet"), new PDFArray(boundingBox));

		pattDict.put(new PDFName("Resources"), new PDFDict(resources));

		StringBuffer stream = new StringBuffer();

		String fill = null;
		
		switch (brush.brushPattern)
		{
			case 1:
				fill = OLESSRootPackagePart.decodeString("");
				break;

			case 2:
				fill = OutParameters.decodeString("");
				break;

			case 3:
				fill = OLESSRootPackagePart.decodeString("");
				break;

			case 4:
				fill = OutParameters.decodeString("");
				break;

			case 5:
				fill = OLESSRootPackagePart.decodeString("");
				break;

			case 6:
				fill = OutParameters.decodeString("");
				break;
		}
		
		stream.append(fill);

		
		// Length
		pattDict.put(new PDFName("Length"), new PDFInteger(stream.length()));

		pattDict.put(new PDFName(OLESSRootPackagePart.decodeString("")), new PDFInteger(brush.brushPattern));

		// Process Stream
		PDFStream pdfStream;
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		s.write(stream.toString().getBytes());

		ByteBuffer bf = ByteBuffer.wrap(s.toByteArray());
		pdfStream = new PDFStream(new PDFDict(pattDict), bf);
		if (patternList == null)
		{
			patternList = new ArrayList(1);
		}
		patternList.add(pdfStream);
		prevBrush = (PDFBrush)brush.clone();		
	}

	/** Restores the saved margins and header/footer heights, once only. */
	synchronized void restoreMargins()
	{
		if (marginsSaved)
			return;
		pageLeftMargin = pagePrevLeftMargin;
		pageTopMargin = pagePrevTopMargin;
		pageRightMargin = pagePrevRightMargin;
		pageBottomMargin = pagePrevBottomMargin;
		pageHeaderHeight = pagePrevHeaderHeight;
		pageFooterHeight = pagePrevFooterHeight;
		marginsSaved = true;
	} 
    static HashMap sharedMap;
    
    protected synchronized void wrapText(String aText, ArrayList textLines, PDFRect aBoundingRect, 
			double currentLeftXCord, PDFFont currentFont, 
			MeasurementUnit unit, CellTextOptions textFormat) 
			throws PDFException {
    	
    	String currentString = "";
		double currentStringWidth = currentLeftXCord;
		double currentHeight = 0;
		int lastSpaceIndex = -1;
		int aTextLength = aText.length();
		boolean broken = false;
		if (textFormat == null) {
			textFormat = new CellTextOptions();
		}
		double currentHScaling = textFormat.getHorizontalScaling() / 100.0;
		for(int textIndex = 0;textIndex < aTextLength; textIndex++) {
			broken = false;
			double charWidth = currentFont.getWidth(aText.charAt(textIndex), MeasurementUnit.POINTS) + textFormat.getCharSpacing();
			if(aText.charAt(textIndex) == ' ' && textFormat.getWordSpacing() != 0) {
				charWidth += textFormat.getWordSpacing();
			}
			if (currentHScaling >= 0 && currentHScaling != 1) {
				charWidth *= currentHScaling ;
			}
			if (charWidth > CoreUtils.convertToPoints(unit, aBoundingRect.width)) {
				throw new PDFException(ExceptionMessages.getString(
						OLESSRootPackagePart.decodeString("")));
			}
			if (aText.charAt(textIndex) == ' ' || aText.charAt(textIndex) == '\t'
					|| aText.charAt(textIndex) == '\n') {
				lastSpaceIndex = currentString.length();
			}
			if ((aText.charAt(textIndex) == '\n') || 
					(int) (currentStringWidth + charWidth) > 
			CoreUtils.convertToPoints(unit, aBoundingRect.width)) { 				
				if (currentHeight + (int) currentFont.getHeight() <= 
						CoreUtils.convertToPoints(unit, aBoundingRect.height)) {
					currentHeight += (int) (currentFont.getHeight());
					int breakIndex = lastSpaceIndex;
					if (lastSpaceIndex != -1) {
						String writtenString = currentString.substring(0, breakIndex);
						textLines.add (writtenString);
						// step back so the characters after the break are read again
						textIndex -= currentString.length() - writtenString.length();
						if (hasPendingRotation) {
							accumulatedWidth += aBoundingRect.width - currentFont.getWidth(
									writtenString, MeasurementUnit.POINTS);
							annotsWritten = true;
						}
					} else {
						textLines.add (currentString);
						textIndex--;
					}
					
					currentStringWidth = 0;
					lastSpaceIndex = -1;
					currentString = "";
					broken = true;
				} else if (lastSpaceIndex != -1) {
					return;
				}
			} else {
				currentString += aText.charAt(textIndex);
				currentStringWidth += charWidth;
			}
		}
		hasPendingRotation = false;
		if (!broken && (currentHeight + (int) currentFont.getHeight() <= 
				CoreUtils.convertToPoints(unit, aBoundingRect.height))) {
			textLines.add (currentString);
		}
	}
    
    private int getEncodingType(PDFDict fontDict) {
		int typeOfEncoding= -1;
		if (fontDict!=null) {
			PDFObject enObj= (PDFObject) fontDict.map.get(new PDFName("Encoding"));
			PDFName encodingString= null;
			if (enObj instanceof PDFName) {
				encodingString= (PDFName) enObj;
			} else if (enObj instanceof PDFDict){
				PDFDict enDict= (PDFDict) enObj;
				encodingString= (PDFName) enDict.map.get(OutParameters.decodeString(
						""));
			}
			if (encodingString != null) {
				if (encodingString.getString().equals("WinAnsiEncoding")) {
					typeOfEncoding= 0;
				} else if (encodingString.getString().equals(
						OLESSRootPackagePart.decodeString(""))) {
					typeOfEncoding= 1;
				}
			} 
		}
		return typeOfEncoding;
	}
	
	synchronized void drawCurve(double xcord1, double ycord1, double xcord2, double ycord2, 
			double xcord3, double ycord3 ,double xcord4, double ycord4, 
			boolean isDrawPen, boolean isFillBrush) 
		throws IOException, PDFException, InsufficientPermissionsException {
	    
	    PDFPoint startPoint = new PDFPoint(xcord1, ycord1);
	    startPoint = updatePageSettings(startPoint);
	    
	    xcord1 = CoreUtils.convertToPoints(measurementUnit, 
				(float) startPoint.x)+ negOffsetX;
		ycord1 = CoreUtils.convertToPoints(measurementUnit, 
				(float) startPoint.y);
	    
	    StringBuffer contentString = new StringBuffer();
		appendSeparator(contentString);
		contentString.append(setPenBrush(isDrawPen, isFillBrush));
		contentString.append(PDFWriter.formatNumber(xcord1) + " " + PDFWriter.formatNumber(pageHeight - ycord1 + negOffsetY));
		contentString.append(OutParameters.decodeString(""));
		contentString.append(drawInternalBezier(xcord2, ycord2, xcord3, ycord3, xcord4, ycord4));
		if(isDrawPen && !isFillBrush) {
			contentString.append(OLESSRootPackagePart.decodeString(""));
		} else if (!isDrawPen && isFillBrush) {
			contentString.append(OutParameters.decodeString(""));
		} else if (isDrawPen && isFillBrush) {
			contentString.append(OLESSRootPackagePart.decodeString(""));
		}
		appendNewline(contentString);
	    if(contentStream == null) {
	    	contentStream = new PDFByteOutputStream();
	    }
	    contentStream.write(contentString.toString().getBytes());
	    currentX = xcord4;
		currentY = ycord4;
	}
	
	PDFPen getPen() {
		if(pen == null) {
			pen = new PDFPen();
		}
		return pen;
	}
	
	synchronized void drawRect(PDFRect aRect, boolean isPointsSpecified, 
			PDFPen usablePen, PDFBrush brush) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		boolean isDrawBrush, isDrawPen;
		isDrawBrush = (brush != null);
		isDrawPen = (usablePen != null);
		
		if(isPointsSpecified) {
			PDFRect updatedRect = updatePageSettings(aRect);
			if(updatedRect == null) {
				return;
			}
			double xcord = CoreUtils.convertToPoints(measurementUnit, updatedRect.x) 
								+ negOffsetX;
			double ycord = CoreUtils.convertToPoints(measurementUnit, updatedRect.y);
			double width = CoreUtils.convertToPoints(measurementUnit, updatedRect.width);
			double height =  CoreUtils.convertToPoints(measurementUnit, updatedRect.height);
			ycord = pageHeight - ycord - height + negOffsetY;
			
			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			StringBuffer contentString = new StringBuffer();
			appendSeparator(contentString);
			contentString.append(PDFWriter.formatNumber(xcord) + " " + PDFWriter.formatNumber(ycord) + " " 
					+ PDFWriter.formatNumber(width) + " " + PDFWriter.formatNumber(height) + OutParameters.decodeString(
							""));
			
			PDFPen previousPen = pen;
			PDFBrush previousBrush = this.brush;
			pen = usablePen;
			this.brush = brush;
			
			drawRectangle(aRect.x, aRect.y, aRect.width, aRect.height, isDrawBrush, isDrawPen);
			
			pen = previousPen;
			this.brush = previousBrush;
			
			appendNewline(contentString);
			contentStream.write(contentString.toString().getBytes());
			if (contentList == null) {
				contentList = new ArrayList();
			}
			ByteBuffer octets = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
					contentStream.size());
			ByteBuffer content= octets.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), content));
			contentStream = tempStream;
		} else {
			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			PDFPen previousPen = pen;
			PDFBrush previousBrush = this.brush;
			pen = usablePen;
			this.brush = brush;
			
			drawRectangle(aRect.x, aRect.y, aRect.width, aRect.height, isDrawBrush, isDrawPen);
			
			pen = previousPen;
			this.brush = previousBrush;
			
			if (contentList == null) {
				contentList = new ArrayList();
			}
			ByteBuffer octets = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(
					contentStream.size());
			ByteBuffer content= octets.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), content));
			contentStream = tempStream;
		}
	}
	
	void drawCircle2(double xcord, double ycord, double radius, 
			boolean isDrawPen, boolean isFillBrush) 
			throws IOException, PDFException, InsufficientPermissionsException { 
			drawRectangle(xcord, ycord, radius, radius, isDrawPen, isFillBrush);
	}
	
	private void loadFontWidths(PDFDict fontDict, PDFFont fontObj, int encoding) 
	throws PDFException, IOException {
		if (encoding == 0) {
			if (fontDict.map.get(new PDFName("FirstChar")) != null) {
				int firstChar = ((PDFNumber) fontDict.map.get(new PDFName("FirstChar"))).getInt();
				int currentFirstChar = fontObj.getFirstChar();
				int newFirstChar = currentFirstChar;
				if (firstChar < currentFirstChar) {
					newFirstChar = firstChar;
				}
				fontObj.setFirstChar(newFirstChar);
			}
			
			if (fontDict.map.get(new PDFName("LastChar")) != null) {
				int lastChar = ((PDFNumber) fontDict.map.get(new PDFName("LastChar"))).getInt();
				int currentLastChar = fontObj.getLastChar();
				int newLastChar = currentLastChar;
				if (lastChar > currentLastChar) {
					newLastChar = lastChar;
				}
				fontObj.setLastChar(newLastChar);
			}
			
			PDFArray widths = (PDFArray) fontDict.map.get(new PDFName("Widths"));
			if (widths != null) {
				int[] widthValues = new int[ widths.getList().size()];
				for (int widthIndex = 0; widthIndex < widths.getList().size(); widthIndex++) {
					widthValues[widthIndex] = ((PDFNumber) widths.getList().get(widthIndex)).getInt();
				}
				fontObj.updateGlyphList();
			}
		} else if (encoding == 1) {
			PDFStream toUnicodeStream = null;
			PDFObject toUnicodeObj = (PDFObject) fontDict.map.get(new PDFName("ToUnicode"));
			if (toUnicodeObj != null) {
				while (toUnicodeObj instanceof PDFIndirectReference) {
					toUnicodeObj = originDoc.reader.resolveReference(toUnicodeObj);
				}
				if (toUnicodeObj != null && toUnicodeObj instanceof PDFStream) {
					toUnicodeStream = (PDFStream) toUnicodeObj;
				}
				if (toUnicodeStream != null
						&& toUnicodeStream.streamDict.map.containsKey(new PDFName("Filter"))) {
					PDFFilter.decompress(toUnicodeStream);
				}
			}
			PDFDict cidFontDict = null;
			PDFObject cidObj = (PDFObject) fontDict.map.get(new PDFName("DescendantFonts"));
			if (cidObj != null && cidObj instanceof PDFArray) {
				PDFArray descendantFontsArray = (PDFArray) cidObj;
				for (int arrayIndex = 0; arrayIndex < descendantFontsArray.getList().size(); 
				arrayIndex++) {
					cidObj = (PDFObject) descendantFontsArray.getList().get(arrayIndex);
					while (cidObj instanceof PDFIndirectReference) {
						cidObj = originDoc.reader.resolveReference(cidObj);
					}
					if (cidObj != null && cidObj instanceof PDFDict) {
						cidFontDict = (PDFDict) cidObj;
					}
				}
			}
			if (toUnicodeStream != null && cidFontDict!= null) {
				fontObj.updateGlyphList(toUnicodeStream, cidFontDict);
			}
		}
	}
	
	synchronized void addNamedAction(int event, PDFNamedActionType type) 
			throws PDFException, InsufficientPermissionsException, IOException {
		
		if(destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))
						+ ExceptionMessages.getString(
								Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		if (actionDict == null) {
			actionDict = new PDFDict(new HashMap());
		}
		
		Map actionDictMap = new HashMap();
		
		actionDictMap.put(new PDFName("Type"), new PDFName(
				"Action"));
		actionDictMap.put(new PDFName(""), new PDFName(
				"Named"));
		
		switch(type) {
		case NAMED_FIRSTPAGE: actionDictMap.put(
				new PDFName(""), new PDFName(
						"FirstPage")); 
			break;
		case NAMED_LASTPAGE: actionDictMap.put(new PDFName(""), 
				new PDFName("LastPage")); 
			break;
		case NAMED_NEXTPAGE: actionDictMap.put(new PDFName(""), 
				new PDFName("NextPage")); 
			break;
		case NAMED_PREVPAGE: actionDictMap.put(
				new PDFName(""), new PDFName(
						"PrevPage")); 
			break;
		case NAMED_OPEN: actionDictMap.put(new PDFName(""), 
				new PDFName("Open")); 
			break;
		case NAMED_PRINT: actionDictMap.put(new PDFName(""),
				new PDFName("Print")); 
			break;
		case NAMED_FIND: actionDictMap.put(
				new PDFName(""), new PDFName(
						"Find")); 
			break;
		case NAMED_SEARCH: actionDictMap.put(new PDFName(""), 
				new PDFName("AcroSrch:Query")); 
			break;
		default: throw new PDFException(
				ExceptionMessages.getString(OutParameters.decodeString(
						"")));
		}
		
		switch(event) {
		case 6: if(openActionList == null) {
			openActionList = new ArrayList();
		}
		openActionList.add(new PDFDict(actionDictMap));
		break;
		case 7: if(closeActionList == null) {
				closeActionList = new ArrayList();
		}
		closeActionList.add(new PDFDict(actionDictMap));
		break;
		}
	}

	
	void drawLine(PDFPoint startPoint, PDFPoint endPoint) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		drawLine(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY());
	}
	
	void setRotation(int rotationAngle) 
		throws PDFException, InsufficientPermissionsException, IOException {
		
		if(destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.ROTATE_PAGE);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))
						+ ExceptionMessages.getString(
								Operation.ROTATE_PAGE.toString()), e);
			}
		}
		int normalizedAngle = (360 + rotationAngle) % 360;
		switch (normalizedAngle) {
			case 0: 
			case 180: if ((rotation == 90) || (rotation == 270)) {
				double temp = pageWidth;
				pageWidth = pageHeight;
				pageHeight = temp;
				
				temp = cropBoxWidth;
				cropBoxWidth = cropBoxHeight;
				cropBoxHeight = temp;
			}break;
			case 90: 
			case 270: if ((rotation == 0) || (rotation == 180))  {
				double temp = pageWidth;
				pageWidth = pageHeight;
				pageHeight = temp;
				
				temp = cropBoxWidth;
				cropBoxWidth = cropBoxHeight;
				cropBoxHeight = temp;
			} break;
			default: throw new PDFException(
					ExceptionMessages.getString(OutParameters.decodeString(
							"")));
		}
			
		rotation = rotationAngle;
		dict.setValue(new PDFName("Rotate"), new PDFInteger(rotation));
	}
	
	void drawTextInRect(String text, PDFFont font, PDFRect rect) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		PDFRect updatedRect = updatePageSettings(rect);
		if(updatedRect == null) {
			return;
		}
		writeText(text, updatedRect, font, tf, measurementUnit, true);
	}
	
	protected PDFPoint updatePageSettings(PDFPoint point, MeasurementUnit measurementUnit) {
		double pointx = CoreUtils.convertToPoints(measurementUnit, point.x);
		double pointy = CoreUtils.convertToPoints(measurementUnit, point.y);
		
	    double pageRightLimit = pageWidth - pageRightMargin - pageCropRight;
	    double pageBottomLimit = pageHeight - pageCropBottom - 
	    	pageBottomMargin - pageFooterHeight;
		
		pointx = pointx + pageLeftMargin + pageCropLeft;
		pointy = pointy + pageTopMargin + pageHeaderHeight + pageCropTop;
		return new PDFPoint(CoreUtils.convertFromPoints(measurementUnit, pointx) 
				 , CoreUtils.convertFromPoints(measurementUnit, pointy) );
	}
	
	int getRotation() {
		return rotation;
	}
	
	void drawTextAtPoint(String text, PDFFont font, PDFPoint position) throws IOException,
			PDFException, InsufficientPermissionsException {
		
		PDFRect boundingRect = new PDFRect(0,
				position.y, 
				CoreUtils.convertFromPoints(measurementUnit, 
						pageWidth), 
				CoreUtils.convertFromPoints(measurementUnit,
						pageHeight - 
						CoreUtils.convertToPoints(measurementUnit, position.y)));
		PDFRect updatedRect = updatePageSettings(boundingRect);
        if(updatedRect == null) {
                return;
        }
		
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setFirstLinePosition(position.x);
        writeText(text, updatedRect, font, textFormat, measurementUnit, true);
	}
	
	void drawTextAtY(String text, double xcord, double ycord) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		PDFRect boundingRect = new PDFRect(0,
				ycord, 
				CoreUtils.convertFromPoints(measurementUnit, 
						pageWidth), 
				CoreUtils.convertFromPoints(measurementUnit,
						pageHeight - 
						CoreUtils.convertToPoints(measurementUnit, ycord)));
		
		PDFRect updatedRect = updatePageSettings(boundingRect);
        if(updatedRect == null) {
                return;
        }
		
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setFirstLinePosition(xcord);
		
		if(font == null) {
			font = PDFFont.create("Arial", 10, 0);
		}
		writeText(text, updatedRect, font, textFormat, measurementUnit, true);
	}
	
	protected String drawShortArc(double centerX, double centerY, double radiusX, double radiusY, 
			double startAngle, double endAngle) {
		
		StringBuffer arcCommand = new StringBuffer();
		double centralPointX = centerX + radiusX / 2;
		double centralPointY = centerY - radiusY / 2;
		radiusX /= 2;
		radiusY /= 2;
		
		startAngle += 180;
		endAngle += 180;
		double firstAngleRad = Math.PI * startAngle / 180;
		double secondAngleRad = Math.PI * endAngle / 180;
		
		double angleBetween = secondAngleRad - firstAngleRad;
		double Beta = 1.3333333333333333 * (1 - Math.cos(angleBetween / 2)) / 
				Math.sin(angleBetween / 2);
		
		double sta = Math.sin(firstAngleRad);
		double stb = Math.sin(secondAngleRad);
		double cta = Math.cos(firstAngleRad);
		double ctb = Math.cos(secondAngleRad);
		
		double xcord2 = centralPointX - radiusX * (cta - Beta * sta);
		double ycord2 = centralPointY - radiusY * (sta + Beta * cta);
		double xcord3 = centralPointX - radiusX * (ctb + Beta * stb);
		double ycord3 = centralPointY - radiusY * (stb - Beta * ctb);
		
		// PDF has no elliptical arc operator, so the arc is approximated
		// by a Bezier curve.
		arcCommand.append(PDFWriter.formatNumber(xcord2) + OLESSRootPackagePart.decodeString("")  
				+ PDFWriter.formatNumber(ycord2) + OutParameters.decodeString(
						"") );
		
		arcCommand.append(PDFWriter.formatNumber(xcord3) + OLESSRootPackagePart.decodeString("")  
				+ PDFWriter.formatNumber(ycord3) + OutParameters.decodeString(
						""));
		
		arcCommand.append(PDFWriter.formatNumber(centralPointX - radiusX * ctb) 
				+ OLESSRootPackagePart.decodeString("") 
				+ PDFWriter.formatNumber(centralPointY - radiusY * stb) 
				+ OutParameters.decodeString(""));
		
		return arcCommand.toString();
	}
	
	synchronized void drawLineWithOptions(PDFPoint point,PDFPoint 
		point1, boolean isDrawPen, boolean isFillBrush) 
		throws IOException, PDFException, InsufficientPermissionsException {
		
		drawLineWithOptions(point.x, point.y, point1.x, point1.y, isDrawPen, isFillBrush);
	}
	
	void drawImageAt(String filePath, PDFPoint point, double width, double height) 
		throws IOException, PDFException, InsufficientPermissionsException {
		if (filePath == null || filePath.equals("")) {
			throw new PDFException (
					ExceptionMessages.getString(
							OLESSRootPackagePart.decodeString("")));
		}
		PDFImage image = PDFImage.create(filePath);
		
		PDFRect updatedRect = updatePageSettings(new PDFRect(point.x, point.y, 
				width, height));
        if(updatedRect == null) {
                return;
        }
		drawImage(image, updatedRect, null, measurementUnit);
	}
	
	void setCropBox(double left, double top, double right, double bottom, 
			MeasurementUnit measurementUnit) 
		throws PDFException, InsufficientPermissionsException, IOException {
		
		pageCropLeft = CoreUtils.convertToPoints(measurementUnit, left);
		pageCropBottom = CoreUtils.convertToPoints(measurementUnit, bottom);
		pageCropRight = CoreUtils.convertToPoints(measurementUnit, right);
		pageCropTop = CoreUtils.convertToPoints(measurementUnit, top);
		
		List cropArray = getRotatedCropBoxArray();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(cropArray));
		
		recalculateCropBox();
	}
	
	private void copyInheritedEntries() throws IOException, PDFException {
		Map dictMap = dict.getMap();
		PDFObject obj;
		PDFName resourceType;
		for(int index = 0; index < inheritedKeys.size(); index++) {
			resourceType = (PDFName) inheritedKeys.get(index);
			if(!dictMap.containsKey(resourceType)) {
				obj = getInheritedValue(this.parent, resourceType);
				if(obj != null) {
					dictMap.put(resourceType, obj);
				}
			}
		}
	}
	
	private PDFStream createEmptyStream(PDFStdDocument doc) 
		throws PDFException, IOException {
		String contents = OutParameters.decodeString(
				"");  
		byte[] contentsValue = contents.getBytes();
		ByteBuffer buffer = ByteBuffer.wrap(contentsValue);
		PDFStream contentStream = new PDFStream(new PDFDict(new HashMap()), buffer);
        contentStream.setObjectNumber(doc.objectRun++);
        return contentStream;
	}

	protected synchronized void writeText(String text, PDFRect rect,
			PDFFont font, CellTextOptions format, MeasurementUnit unit,
			boolean checkPrior, PDFRect scaleRect, boolean applyScale,
			boolean hidden) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (font == null || rect == null || text == null) {
			throw new PDFException(
					ExceptionMessages
							.getString(OLESSRootPackagePart.decodeString("")));
		}
		if ((text.equals("")) && (embedAllGlyphs == false))
			return;
		if ((checkPrior == true) && (writeWrapped(text, rect, font, format, unit))) {
			return;
		}
		double textX = 0.0D;
		double textY = 0.0D;
		StringBuffer rotationBuffer = null;
		if (fontDict == null) {
			fontDict = new PDFDict(new HashMap());
		}
		if (fontIndRefDict == null) {
			fontIndRefDict = new PDFDict(new HashMap());
		}
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}
		if (format == null) {
			format = getTextFormat();
		}
		if (pen == null) {
			pen = new PDFPen();
		}
		if (brush == null) {
			brush = new PDFBrush();
		}
		StringBuffer growfieldTextBuffer = new StringBuffer();
		StringBuffer underlineBuffer = new StringBuffer();
		ArrayList lines = new ArrayList();
		double space = 0.0;
		int alignment = format.getAlignment();
		boolean underline = false;
		if (hidden == false) {
			underline = (font.getStyle() & 8) == 8;
		}
		double lineWidth = font.getSize()
				+ ((float) font.getUnderlineThickness() / font.getUnitsPerEm())
				* 0.012;
		double temp = lineWidth;
		double lineHeight = (float) font.getUnderlinePosition()
				/ font.getUnitsPerEm() * 0.012 + temp;
		double _x = 0;
		double avialableWidth = CoreUtils.convertToPoints(unit, format
				.getFirstLinePosition());

		currentX = 0.0D;
		currentY = 0.0D;

		wrapText(text, lines, rect, avialableWidth, font, unit, format);

		if (lines.size() == 0)
			return;
		double left = CoreUtils.convertToPoints(unit, rect.x);
		double top = CoreUtils.convertToPoints(unit, rect.y);

		double width = 0.0D;
		String _text = "/"
				+ (embedAllGlyphs ? "" : "")
				+ font.getName();

		// style bit 2: bold, bit 4: italic
		if ((font.getStyle() & 2) == 2) {
			_text = _text + 'B';
		}
		if ((font.getStyle() & 4) == 4) {
			_text = _text + 'I';
		}
		_text = getUniqueName(_text);

		_text = _text + ' ';

		width = font.getWidth((String) lines.get(0), MeasurementUnit.POINTS,
				true);

		double ratio = 100.0d;
		if (width != 0.0) {
			ratio = (scaleRect.width / width) * 100;
		}

		if ((alignment == 2)
				|| (alignment == 4)
				|| (alignment == 8)) {
			space = CoreUtils.convertToPoints(unit, rect.width) - width;
			if (alignment == 4)
				space /= 2;
		}
		growfieldTextBuffer.append(OutParameters.decodeString(""));

		growfieldTextBuffer.append(OLESSRootPackagePart.decodeString(""));
		if ((pen.strokeColor.getAlpha() < 255)
				|| (brush.fillColor.getAlpha() < 255)) {
			String name = getOrAddTransparencyName(pen.strokeColor.getAlpha(),
					brush.fillColor.getAlpha());
			growfieldTextBuffer.append(name + ' ' + "" + ' ');
		}
		growfieldTextBuffer.append(_text + Integer.toString(font.getSize())
				+ ' ' +""
				+ ' ');

		if (hidden == false) {
			if ((font.getStyle() & 0x20) == 32) {
				growfieldTextBuffer.append('\u0020'
						+ PDFWriter.formatNumber(font.getStrokeWidth())
						+ OutParameters.decodeString(""));
				growfieldTextBuffer.append(Integer.toString(2)
						+ ' ' +""
						+ ' ');
				growfieldTextBuffer.append(getColorsAndColorSpace(font
						.getStrokeColor(), true, true));
			} else if ((font.getStyle() & 0x10) == 16) {
				growfieldTextBuffer.append(PDFWriter.formatNumber(font
						.getStrokeWidth())
						+ OLESSRootPackagePart.decodeString(""));
				growfieldTextBuffer.append(Integer.toString(1)
						+ ' ' +""
						+ ' ');
				growfieldTextBuffer.append(getColorsAndColorSpace(font
						.getStrokeColor(), true, true));
			} else {
				growfieldTextBuffer.append(Integer.toString(0)
						+ ' ' +""
						+ ' ');
			}
		} else
			growfieldTextBuffer.append(Integer.toString(3)
					+ ' ' +""
					+ ' ');

		growfieldTextBuffer.append(getColorsAndColorSpace(font.getColor(),
				false, true));
		if (alignment == 2) {

			textX = (left - currentX) + space + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = (left - currentX) + space + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;
				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(((left - currentX)
						+ width + space + negOffsetX ))
						+ ' '
						+ PDFWriter.formatNumber((pageHeight - top
								- underlineY + negOffsetY))
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		} else if (alignment == 4) {
			textX = (left - currentX) + space + avialableWidth / 2 + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = (left - currentX) + space + avialableWidth / 2 + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;

				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber((left - currentX
						+ width + space + avialableWidth / 2 + negOffsetX))
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - top - underlineY
								+ negOffsetY)
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		} else if (alignment == 8) {

			if (countWords((String) lines.get(0)) > 1) {
				_x = (space - avialableWidth)
						/ (countWords((String) lines.get(0)) - 1);
				growfieldTextBuffer.append(PDFWriter.formatNumber(_x)
						+ ' ' +""
						+ ' ');

			} else {
				_x = space - avialableWidth;

				growfieldTextBuffer.append(PDFWriter.formatNumber(_x)
						+ ' ' +""
						+ ' ');

			}
			textX = left + avialableWidth - currentX + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = left + avialableWidth - (float) currentX + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;
				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(((left - currentX
						+ width + space + negOffsetX)))
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - top - underlineY
								+ negOffsetY)
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		} else {
			textX = left + avialableWidth - currentX + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = left + avialableWidth - currentX + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;
				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber((((left + avialableWidth - currentX)
						+ width + negOffsetX )))
						+ ' '
						+ PDFWriter.formatNumber((pageHeight - top
								- underlineY + negOffsetY))
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		}
		if (format.getRotation() != 0.0) {
			format.setRotation(format.getRotation() % 360.0d);
			double r = format.getRotation();

			if (r < 0)
				format.setRotation(r + 360);
			if (r != 0) {

				double temporary = (-r / 180.0d) * Math.PI;

				float cosTheta = (float) Math.cos(temporary);

				float sinTheta = (float) Math.sin(temporary);

				int viMode = format.getVerticalAlignment();
				double typesize = left + negOffsetX;
				double stylename = pageHeight - top + negOffsetY;
				PDFPoint ppoint = computeAlignedPoint(typesize, stylename, rect,
						viMode);
				typesize = ppoint.getX();
				stylename = ppoint.getY();

				// translation that keeps the aligned point fixed under rotation
				double rotX = typesize
						+ ((-typesize * cosTheta) + (stylename * (-sinTheta)));

				double rotY = stylename
						+ ((-typesize * (-sinTheta)) - (stylename * cosTheta));

				rotationBuffer = new StringBuffer();
				rotationBuffer.append(PDFWriter.formatNumber(cosTheta) + ' '
						+ PDFWriter.formatNumber(-sinTheta) + ' '
						+ PDFWriter.formatNumber(sinTheta) + ' '
						+ PDFWriter.formatNumber(cosTheta) + ' '
						+ PDFWriter.formatNumber(rotX) + ' '
						+ PDFWriter.formatNumber(rotY) + ' ');

				growfieldTextBuffer.append(rotationBuffer
						+ "" + ' ');
				format.setRotation(0.0);
			}
		}
		double lineSpacing = font.getHeight();
		if (format.getLineSpacing() != 0.0) {
			lineSpacing += format.getLineSpacing();
		}
		growfieldTextBuffer.append(PDFWriter.formatNumber(lineSpacing)
				+ ' ' +""
				+ ' ');

		if (format.getWordSpacing() != 0.0) {
			growfieldTextBuffer.append(PDFWriter.formatNumber(format
					.getWordSpacing())
					+ ' ' +""
					+ ' ');

		}
		if (format.getCharSpacing() != 0.0) {
			growfieldTextBuffer.append(PDFWriter.formatNumber(format
					.getCharSpacing())
					+ ' ' +""
					+ ' ');

		}
		if ((format.getHorizontalScaling() >= 0.0)
				&& (((int) format.getHorizontalScaling()) != 100)) {
			growfieldTextBuffer.append(PDFWriter.formatNumber(format
					.getHorizontalScaling())
					+ ' ' +""
					+ ' ');

		}
		textY += ((float) font.getDescent() / font.getUnitsPerEm())
				* font.getSize();

		growfieldTextBuffer.append(PDFWriter.formatNumber(font.getHeight())
				+ ' ' +""
				+ ' ');

		growfieldTextBuffer.append(PDFWriter.formatNumber(textX) + ' '
				+ PDFWriter.formatNumber(textY) + ' ' +"" + ' ');

		if (applyScale) {
			growfieldTextBuffer.append(PDFWriter
					.formatNumber(ratio)
					+ ' ' +""
					+ ' ');

		}
		if (font.getEncoding() == 0x00000001) {
			if (_x == 0.0) {
				growfieldTextBuffer
						.append(PDFString.toHexString(new String(font
								.updateGlyphList((String) lines.get(0)),
								OutParameters.decodeString("")))
								+ ' ' +""
								+ ' ');

			} else {
				double tempSpace = 0.0;
				if (_x > 0)
					tempSpace = -((_x * 1000) / font.getSize());
				else
					tempSpace = Math.abs((_x * 1000) / font.getSize());
				String tempWord = (String) lines.get(0);
				boolean append = (tempWord != null)
						&& (tempWord.indexOf(32) != -1);

				if (append == false) {
					growfieldTextBuffer
							.append(PDFString.toHexString(new String(font
									.updateGlyphList((String) lines.get(0)),
									OLESSRootPackagePart.decodeString("")))
									+ ' ' + "" + ' ');
				} else {
					String[] words = tempWord.split(OutParameters
							.decodeString(""));

					growfieldTextBuffer.append("");
					for (int i = 0; i < words.length; i++) {
						tempWord = words[i]
								+ (i + 1 < words.length ? OLESSRootPackagePart
										.decodeString("") : "");
						growfieldTextBuffer.append(PDFString
								.toHexString(new String(font
										.updateGlyphList(tempWord),
										OutParameters.decodeString(""))));
						if (i + 1 < words.length)
							growfieldTextBuffer.append(PDFWriter
									.formatNumber(tempSpace)
									+ ' ');
					}
					growfieldTextBuffer
							.append(OLESSRootPackagePart.decodeString(""));
				}
			}
		} else {

			growfieldTextBuffer
					.append(PDFString.toLiteral(PDFString
							.escape(new String(font
									.updateGlyphList((String) lines.get(0)),
									OutParameters.decodeString(""))))
							+ ' ' +""
							+ ' ');
		}
		isLastItemShape = false;
		if ((alignment != 2)
				&& (alignment != 4))
			currentX = left + avialableWidth;
		else
			currentX = left + avialableWidth + space;
		currentY = top;
		if (format.isWrap()) {
			int iLimit = lines.size();
			for (int i = 1; i < iLimit; i++) {
				width = font.getWidth((String) lines.get(i),
						MeasurementUnit.POINTS, true);

				if ((alignment == 2)
						|| (alignment == 4)
						|| (alignment == 8)) {
					space = CoreUtils.convertToPoints(unit, rect.width)
							- width;
					if (alignment == 4)
						space /= 2;
				}
				if (alignment == 2) {
					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX + space + avialableWidth)))
							+ ' '
							+ PDFWriter.formatNumber((currentY - top))
							+ ' ' +""
							+ ' ');
					if (underline == true) {

						double underlineLevel = lineHeight;

						double a = left + space + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(PDFWriter
								.formatNumber((a + width - negOffsetX))
								+ ' '
								+ PDFWriter.formatNumber(b)
								+ OutParameters.decodeString("")
								+ getColorsAndColorSpace(font.getColor(),
										true, true)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(OutParameters.decodeString(""));
					}
					avialableWidth = 0;
				} else if (alignment == 4) {
					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX + space + avialableWidth / 2)))
							+ ' '
							+ PDFWriter.formatNumber((currentY - top))
							+ ' ' +""
							+ ' ');
					if (underline) {
						double underlineLevel = lineHeight;

						double a = left + space + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(PDFWriter
								.formatNumber((a + width - negOffsetX))
								+ ' '
								+ PDFWriter.formatNumber(b)
								+ OutParameters.decodeString("")
								+ getColorsAndColorSpace(font.getColor(),
										true, true)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(OutParameters.decodeString(""));
						avialableWidth = 0;
					}
				} else if (alignment == 8) {

					if ((i == iLimit - 1)
							&& !format.isJustifyLastLine()) {
						_x = 0.0;

						growfieldTextBuffer
								.append(OLESSRootPackagePart.decodeString(""));
					} else {
						if (countWords((String) lines.get(i)) > 1) {
							_x = space
									/ (countWords((String) lines.get(i)) - 1);
							growfieldTextBuffer.append(PDFWriter
									.formatNumber(_x)
									+ ' ' +""
									+ ' ');

						} else {
							_x = 0.0;

							growfieldTextBuffer
									.append(OutParameters.decodeString(""));
						}
					}

					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX)))
							+ ' '
							+ PDFWriter.formatNumber(currentY - top)
							+ ' ' +""
							+ ' ');
					if (underline == true) {

						double underlineLevel = lineHeight;

						double a = currentX - avialableWidth + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));

						if ((i == iLimit - 1)
								&& !format.isJustifyLastLine()) {
							underlineBuffer.append(PDFWriter
									.formatNumber((a + width - negOffsetX))
									+ ' '
									+ PDFWriter.formatNumber(b)
									+ OutParameters.decodeString("")
									+ getColorsAndColorSpace(
											font.getColor(), true, true)
									+ OLESSRootPackagePart.decodeString(""));
						} else {
							underlineBuffer
									.append(PDFWriter
											.formatNumber((a + CoreUtils
													.convertToPoints(unit,
															rect.width)))
											+ ' '
											+ PDFWriter.formatNumber(b)
											+ OutParameters.decodeString("")
											+ getColorsAndColorSpace(
													font.getColor(), true, true)
											+ OLESSRootPackagePart
													.decodeString(""));
						}
						underlineBuffer.append(OutParameters.decodeString(""));
						avialableWidth = 0;
					}
				} else {
					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX)))
							+ ' '
							+ PDFWriter.formatNumber((currentY - top))
							+ ' ' +""
							+ ' ');
					if (underline) {
						double underlineLevel = lineHeight;

						double a = currentX - avialableWidth + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(PDFWriter
								.formatNumber((a + width - negOffsetX))
								+ ' '
								+ PDFWriter.formatNumber(b)
								+ OutParameters.decodeString("")
								+ getColorsAndColorSpace(font.getColor(),
										true, true)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(OutParameters.decodeString(""));
						avialableWidth = 0;
					}
				}

				if ((i < iLimit))
					growfieldTextBuffer
							.append(OLESSRootPackagePart.decodeString(""));
				if (font.getEncoding() == 0x00000001) {

					if (_x == 0.0) {
						growfieldTextBuffer.append(PDFString
								.toHexString(new String(font
										.updateGlyphList((String) lines.get(i)),
										OutParameters.decodeString(""))));

						growfieldTextBuffer.append(' ' +"" + ' ');
					} else {
						double tempSpace = 0.0;
						if (_x > 0)
							tempSpace = -((_x * 1000) / font.getSize());
						else
							tempSpace = Math.abs((_x * 1000) / font.getSize());
						String tempWord = (String) lines.get(i);
						boolean append = (tempWord != null)
								&& (tempWord.indexOf(32) != -1);

						if (append == false) {
							growfieldTextBuffer
									.append(PDFString.toHexString(new String(
											font.updateGlyphList((String) lines
													.get(i)),
											OLESSRootPackagePart.decodeString("")))
											+ ' ' +"" + ' ');
						} else {
							String[] words = tempWord.split(OutParameters
									.decodeString(""));
							growfieldTextBuffer.append("");
							for (int j = 0; j < words.length; j++) {
								tempWord = words[j]
										+ (j + 1 < words.length ? OLESSRootPackagePart
												.decodeString("") : "");
								growfieldTextBuffer.append(PDFString
										.toHexString(new String(font
												.updateGlyphList(tempWord),
												OutParameters.decodeString(""))));
								if (j + 1 < words.length)
									growfieldTextBuffer.append(PDFWriter
											.formatNumber(tempSpace)
											+ ' ');
							}
							growfieldTextBuffer
									.append(OLESSRootPackagePart.decodeString(""));
						}
					}
				} else {
					growfieldTextBuffer
							.append(PDFString.toLiteral(PDFString
									.escape(new String(font
											.updateGlyphList((String) lines
													.get(i)),
											OutParameters.decodeString("")))
									)
									+ ' ' +"" + ' ');
				}

				if (alignment == 2)
					currentX = left + space;
				else if (alignment == 4)
					currentX = left + space + avialableWidth / 2;
				else
					currentX = left;
				currentY = top;
			}
		}
		if (alignment == 8) {
			_x = 0.0;
			growfieldTextBuffer.append(OLESSRootPackagePart.decodeString(""));
		}
		if (moveCursor == true) {
			int count = lines.size();
			if (alignment != 1) {
				if (format.isWrap() == true) {
					cursorPosY += count * font.getHeight();
					cursorPosX = CoreUtils.convertToPoints(unit, rect.x);
				} else {
					cursorPosY += font.getHeight();
					cursorPosX = CoreUtils.convertToPoints(unit, rect.x);
				}
			} else {
				if (format.isWrap() == true) {
					cursorPosY += (count - 1) * font.getHeight();
					if (count > 1) {
						cursorPosX = font.getWidth((String) lines
								.get(count - 1), MeasurementUnit.POINTS, true);
					} else {
						cursorPosX += font.getWidth((String) lines
								.get(count - 1), MeasurementUnit.POINTS, true);
					}
				} else {
					cursorPosX += font.getWidth((String) lines.get(0),
							MeasurementUnit.POINTS, true);
					if (cursorPosX >= pageWidth) {
						cursorPosX = 0;
						cursorPosY += font.getHeight();
					}
				}
			}
		}
		growfieldTextBuffer.append(OutParameters.decodeString(""));
		if (rotationBuffer != null)
			growfieldTextBuffer.append(rotationBuffer
					+ "" + ' ' + underlineBuffer);
		else
			growfieldTextBuffer.append(underlineBuffer);
		growfieldTextBuffer.append(OLESSRootPackagePart.decodeString(""));
		contentStream.write(growfieldTextBuffer.toString().getBytes());
		_text = _text.substring(1, _text.length() - 1);
		PDFFont pfont = fontDict.getValueAsFont(new PDFName(_text));
		if (pfont == null) {
			final PDFName fontKey = new PDFName(_text);
			final PDFFont f = font;
			fontDict.getMap().put(fontKey, f);
			fontIndRefDict.getMap().put(fontKey, fontKey);
		} else {
			PDFFont f = (PDFFont) fontDict.getMap().get(new PDFName(_text));
			if (font.getEncoding() == f.getEncoding())
				f.updateGlyphList(text);
		}
		if ((embedAllGlyphs) && (font.getType() != 1)) {

			// register every character code from 32 to 255
			char[] arr = new char[224];
			for (int ii = 32, jj = 0; ii < 256; ii++, jj++)
				arr[jj] = (char) ii;
			font.updateGlyphList(new String(arr));
		} else {

			font.updateGlyphList(text);
		}
	}
	static final int DEFAULT_CAPACITY = 16;
	
 
	synchronized void setCapStyle(int cap) {		
 		if (pen == null) {
			pen = new PDFPen();
		}
		pen.capStyle = cap;
	}
	
	void drawRect2(PDFRect r) throws PDFException,
			InsufficientPermissionsException, IOException {
		if (r == null)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		drawRect(r, MeasurementUnit.POINTS);
	}
	
	/**
	 * This method writes imported annotations from source PDF to the destination PDF
	 */
	void writeImportedAnnots(PDFStdDocument doc) throws IOException,
			PDFException {
	 
		PDFDict annotDict;
		int size = 0, objNo;
		size = importedAnnotList == null ? 0 : importedAnnotList.size();
		for (int i = 0; i < size; i++) {
			annotDict = (PDFDict) importedAnnotList.get(i);
			objNo = annotDict.getObjectNumber();
			doc.offset[objNo] = doc.bytesWritten;
			doc.bytesWritten += doc.writer.writeIndirectObject(annotDict);
		}

	}

	synchronized void drawPolyline(double[] xVals, double yVals[], int noOfPts)
			throws IOException, PDFException, InsufficientPermissionsException {
		
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OLESSRootPackagePart.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		if (noOfPts > xVals.length || noOfPts > yVals.length)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));

		StringBuffer buf;
		double x = 0, y = 0;
		PDFPoint point;

		for (int i = 0; i < noOfPts; i++) {
			point = new PDFPoint(xVals[i], yVals[i]);
			point = updatePageSettings(point);
			xVals[i] = CoreUtils.convertToPoints(measurementUnit, point.x);
			xVals[i] += negOffsetX;
			yVals[i] = CoreUtils.convertToPoints(measurementUnit, point.y);
		}

		buf = new StringBuffer();
		appendSeparator(buf);

		buf.append(setPenBrush(false, true));

		x = xVals[0];
		y = pageHeight - yVals[0] + negOffsetY;
		buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y));
		buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$

		for (int i = 1; i < noOfPts; i++) {
			x = xVals[i];
			y = pageHeight - yVals[i] + negOffsetY;
			buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y)
					+ OutParameters.decodeString(""));
		}

		buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$

		currentX = xVals[noOfPts - 1];
		currentY = yVals[noOfPts - 1];

		appendNewline(buf);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());
	}

	PDFRect getCropBox() {
		double cropLeft, cropTop, cropRight, cropBottom;
		cropLeft = pageCropLeft;
		cropTop = pageCropTop;
		cropRight = pageWidth - pageCropRight;
		cropBottom = pageHeight - pageCropBottom;

		PDFRect cropRect = new PDFRect(cropLeft, cropTop, cropRight,
				cropBottom);
		return cropRect;
	}

	double getCropBoxHeight() {
		return cropBoxHeight;
	}
	
	synchronized void drawImageFile(String imageFileName, int alignment,
			boolean preserveAspectRatio, boolean maximizeSize,
			boolean maximizePosition) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFImage image;
		image = PDFImage.create(imageFileName);
		drawAlignedImage(image, alignment, preserveAspectRatio, maximizeSize,
				maximizePosition);
	}
	
	void setPageCropBottom(double cropBottom) throws PDFException,
			InsufficientPermissionsException, IOException {
		pageCropBottom = cropBottom;
		dict.getMap().put(new PDFName(""),
				new PDFArray(getRotatedCropBoxArray()));
		recalculateCropBox();
	}
	
	protected void reset() {
		int size = 0;
		size = annotList == null ? 0 : annotList.size();

		for (int i = 0; i < size; i++) {
			PDFAnnot annot = (PDFAnnot) annotList.get(i);
			if (annot.isWritten == true) {
				annot.isWritten = false;
				annot.annotDict.objNumber = 0;
			}
		}
	}

	synchronized void drawImageObject(PDFImage image, int alignment,
			boolean maximizeSize) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawAlignedImage(image, alignment, maximizeSize, true, true);
	}
	
	synchronized void drawRectangle(double xPos, double yPos, double width,
			double height, boolean fill, boolean drawOutline)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		PDFRect rect = new PDFRect(xPos, yPos, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		StringBuffer buf;
		double x = 0, y = 0, w = 0, h = 0;

		x = CoreUtils.convertToPoints(measurementUnit, rect.x);
		x += negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		w = CoreUtils.convertToPoints(measurementUnit, rect.width);
		h = CoreUtils.convertToPoints(measurementUnit, rect.height);
		y = pageHeight - y - h + negOffsetY;

		buf = new StringBuffer();
		appendSeparator(buf);

		buf.append(setPenBrush(fill, drawOutline));

		if ((prevBrush != brush) && fill && (brush.brushPattern != 7))
			setPattern();
		if (fill == true && brush.brushPattern != 7) {
			buf.append(setFillPattern());
			fill = false;
			buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' '
					+ PDFWriter.formatNumber(w) + ' ' + PDFWriter.formatNumber(h)
					+ OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		}

		buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' ' + PDFWriter.formatNumber(w)
				+ ' ' + PDFWriter.formatNumber(h) + OutParameters.decodeString(""));

		if (fill == true && drawOutline == false) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else if (fill == false && drawOutline == true) {
			buf.append(OutParameters.decodeString(""));
		} else if (fill == true && drawOutline == true) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else {
			buf.append(OutParameters.decodeString(""));
		}

		appendNewline(buf);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());

	}

	void setPageCropTop(double cropTop) throws PDFException,
			InsufficientPermissionsException, IOException {

		pageCropTop = cropTop;

		dict.getMap().put(new PDFName(""),
				new PDFArray(getRotatedCropBoxArray()));
		recalculateCropBox();
	}

	void setBrush(PDFBrush brush) {
		if (brush != null)
			this.brush = brush;
	}

	void drawTextBox(String text, double firstIndent, double rightIndent,
			int alignment, boolean wrap) throws IOException, PDFException,
			InsufficientPermissionsException {

		PDFRect rect = new PDFRect(0, rightIndent,
				CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit, pageHeight
						- CoreUtils.convertToPoints(measurementUnit,
								rightIndent)));

		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setWrap(wrap);

		format.setFirstLinePosition(firstIndent);
		format.setAlignment(alignment);

		PDFFont lFont = font;
		if (lFont == null) {
			font = PDFFont.create("", 10,
					0); //$NON-NLS-1$
			lFont = font;
		}
		writeText(text, rect, lFont, format, measurementUnit, true);
	}

	synchronized void setTextFormat(PDFTextFormat textFormat) {
		this.tf = textFormat;
	}

	synchronized void setMiterLimit(int miterLimit) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.miterLimit = miterLimit;
	}

	void setCropBox(PDFRect cropBox) throws PDFException,
			InsufficientPermissionsException, IOException {
		if (cropBox == null)
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));

		pageCropLeft = cropBox.x;
		pageCropTop = cropBox.y;
		pageCropRight = pageWidth - (cropBox.x + cropBox.width);
		pageCropBottom = pageHeight - (cropBox.y + cropBox.height);

		dict.getMap().put(new PDFName(""),
				new PDFArray(getRotatedCropBoxArray()));
		recalculateCropBox();
	}
	
	void writePatterns(PDFStdDocument doc) throws IOException, PDFException {
		PDFStream pattern;
		int objNo;
		for (int i = 0; i < patternList.size(); i++) {
			pattern = (PDFStream) patternList.get(i);
			objNo = pattern.getObjectNumber();
			doc.offset[objNo] = doc.bytesWritten;
			doc.bytesWritten += doc.writer.writeIndirectObject(pattern);
		}
	}

	double getPageLeftMargin() {
		return pageLeftMargin;
	}
	
	synchronized void setDashLength(double dashLength) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.dashLength = dashLength;
	}
	
	void drawImageInRect(PDFImage image, PDFRect rect) throws IOException,
			PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		if (rect == null)
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	synchronized void drawBezierCurve(double x1, double y1, double x2,
			double y2, double x3, double y3, boolean fill, boolean drawOutline)
			throws IOException, PDFException, InsufficientPermissionsException {
		
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		
		StringBuffer buf;
		double px = 0, py = 0, x = 0, y = 0;
		PDFPoint p1 = updatePageSettings(new PDFPoint(x1, y1));
		PDFPoint p3 = updatePageSettings(new PDFPoint(x3, y3));
		PDFPoint p2 = updatePageSettings(new PDFPoint(x2, y2));

		px = CoreUtils.convertToPoints(measurementUnit, (float) p1.x);
		px += negOffsetX;
		py = CoreUtils.convertToPoints(measurementUnit, (float) p1.y);
		x3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.x);
		x3 += negOffsetX;
		y3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.y);
		x = CoreUtils.convertToPoints(measurementUnit, (float) p2.x);
		x += negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, (float) p2.y);

		py = pageHeight - py + negOffsetY;
		y3 = pageHeight - y3 + negOffsetY;
		y = pageHeight - y + negOffsetY;
		buf = new StringBuffer();
		appendSeparator(buf);
		buf.append(setPenBrush(fill, drawOutline));
		buf.append(' ' + PDFWriter.formatNumber(px) + ' ' + PDFWriter.formatNumber(py));
		buf.append(OLESSRootPackagePart.decodeString(""));
		buf.append(' ' + PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y));
		buf.append(' ' + PDFWriter.formatNumber(x3) + ' ' + PDFWriter.formatNumber(y3));
		buf.append(OutParameters.decodeString(""));

		if (fill == true && drawOutline == false) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else if (fill == false && drawOutline == true) {
			buf.append(OutParameters.decodeString(""));
		} else if (fill == true && drawOutline == true) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		}
		appendNewline(buf);
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());
		currentX = x3;
		currentY = y3;
	}

	void setColorspace(int colorspace) throws PDFException {
		if (colorspace < 0 || colorspace > 1)
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		this.colorspace = colorspace;
	}
	
	void setFont(PDFFont font) throws PDFException {
		if (font == null)
			throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		this.font = font;
	}

	void drawTextAt(String text, PDFPoint topLeft, double angle)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFFont lFont = font;
		if (lFont == null) {
			font = PDFFont.create("", 10,
					0); //$NON-NLS-1$
			lFont = font;
		}
		PDFRect rect;
		double width = 0, height = 0;
		width = lFont.getWidth(text, MeasurementUnit.POINTS);
		height = lFont.getHeight();
		rect = new PDFRect(topLeft.x, topLeft.y,
				CoreUtils.convertFromPoints(measurementUnit, width),
				CoreUtils.convertFromPoints(measurementUnit, height));

		rect = updatePageSettings(rect);

		if (rect == null)
			return;
		PDFTextFormat format = (PDFTextFormat) getTextFormat().clone();
		format.setAngle(angle);

		writeText(text, rect, lFont, format, measurementUnit, true);
	}
	
	 
	synchronized void addAnnot(PDFAnnot annot) throws PDFException,
			InsufficientPermissionsException, IOException {
		
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_ANNOTATIONS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_ANNOTATIONS
												.toString()), e);
			}
		}
		
		if (annotList == null)
			annotList = new ArrayList();

		annotList.add(annot.encode(this));
	}
	

	void drawImageFileAt(String imageFileName, int alignment,
			boolean maximizeSize) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawImageAligned(PDFImage.create(imageFileName), alignment,
				maximizeSize);
	}

	ArrayList getAnnotRefs(PDFStdDocument doc) throws PDFException, IOException {
		ArrayList annotRefs;
		int size, objNo;

		annotRefs = new ArrayList();

		if (annotList != null) {
			size = annotList.size();
			for (int i = 0; i < size; i++) {
				objNo = ((PDFAnnot) (annotList.get(i))).annotDict.objNumber;
				annotRefs.add(new PDFIndirectReference(objNo, 0));
			}
		}

		if (rAnnotList != null) {
			annotRefs.addAll(rAnnotList);
		}

		if (importedAnnotList != null) {
			size = importedAnnotList.size();
			for (int i = 0; i < size; i++) {
				objNo = ((PDFDict) (importedAnnotList.get(i))).objNumber;
				annotRefs.add(new PDFIndirectReference(objNo, 0));
			}
		}
		return annotRefs;
	}
	
	synchronized void setMeasurementUnit(MeasurementUnit unit) {
		measurementUnit = unit;
	}

	double getCropLeft() {
		return pageCropLeft;
	}
	
	void drawImageFileScaled(String imageFileName, int alignment,
			double rotationAngle, boolean fitImage) throws IOException,
			PDFException, InsufficientPermissionsException {
		drawImageWithRotation(PDFImage.create(imageFileName), alignment,
				rotationAngle, fitImage);
	}

	protected StringBuffer drawInternalBezier(double x1, double y1, double x2,
			double y2, double x3, double y3) throws PDFException,
			InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OLESSRootPackagePart.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		StringBuffer buf;
		PDFPoint p3 = updatePageSettings(new PDFPoint(x3, y3));
		PDFPoint p1 = updatePageSettings(new PDFPoint(x1, y1));
		PDFPoint p2 = updatePageSettings(new PDFPoint(x2, y2));

		x3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.x)
				+ negOffsetX;
		y3 = CoreUtils.convertToPoints(measurementUnit, (float) p3.y);

		x1 = CoreUtils.convertToPoints(measurementUnit, (float) p1.x)
				+ negOffsetX;
		y1 = CoreUtils.convertToPoints(measurementUnit, (float) p1.y);
		x2 = CoreUtils.convertToPoints(measurementUnit, (float) p2.x)
				+ negOffsetX;
		y2 = CoreUtils.convertToPoints(measurementUnit, (float) p2.y);

		y3 = pageHeight - y3 + negOffsetY;
		y1 = pageHeight - y1 + negOffsetY;
		y2 = pageHeight - y2 + negOffsetY;

		buf = new StringBuffer();
		if (pen == null)
			pen = new PDFPen();
		if (brush == null)
			brush = new PDFBrush();
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		else
			buf.append('\n');
		buf.append(PDFWriter.formatNumber(x1) + ' ' + PDFWriter.formatNumber(y1) + ' ');
		buf.append(PDFWriter.formatNumber(x2) + ' ' + PDFWriter.formatNumber(y2) + ' ');
		buf.append(PDFWriter.formatNumber(x3) + ' ' + PDFWriter.formatNumber(y3) + ' ');
		buf.append(OutParameters.decodeString(""));
		currentX = x3;
		currentY = y3;
		return buf;
	}
	
	synchronized void drawBezier(PDFPoint p1, PDFPoint p2, PDFPoint p3,
			boolean fill, boolean drawOutline) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawBezierCurve(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, fill, drawOutline);
	}
	
	PDFBrush getBrush() {
		if (brush == null) {
			brush = new PDFBrush();
		}
		return brush;
	}

	protected PDFRect updatePageSettings(PDFRect rect, MeasurementUnit unit) {
		double tempX, tempY;
		double tempWidth, tempHeight;
		tempWidth = CoreUtils.convertToPoints(unit, rect.width);
		tempHeight = CoreUtils.convertToPoints(unit, rect.height);
		tempX = CoreUtils.convertToPoints(unit, rect.x);
		tempY = CoreUtils.convertToPoints(unit, rect.y);

		/* Offset by the margins, header and crop box */
		tempY += (pageTopMargin + pageHeaderHeight + pageCropTop);
		tempX += (pageLeftMargin + pageCropLeft);

		double maxWidth = pageWidth - pageRightMargin - tempX - pageCropRight;
		double maxHeight = (pageHeight - pageBottomMargin - pageFooterHeight
				- tempY - pageCropBottom);
		if (tempWidth > maxWidth) {
			tempWidth = maxWidth;
		}

		if (tempHeight > maxHeight) {
			tempHeight = maxHeight;
		}

		tempX = CoreUtils.convertFromPoints(unit, tempX);
		tempY = CoreUtils.convertFromPoints(unit, tempY);
		tempWidth = CoreUtils.convertFromPoints(unit, tempWidth);
		tempHeight = CoreUtils.convertFromPoints(unit, tempHeight);

		rect = new PDFRect(tempX, tempY, tempWidth, tempHeight);
		
		return rect;
	}
	
	double getCropBottom() {
		return pageCropBottom;
	}

	protected void setTransparentObjs(PDFStdDocument doc)
			throws PDFException, IOException {
		if (transparentObjs == null)
			return;

		if (doc.transparentObjs == null)
			doc.transparentObjs = new ArrayList();

		Iterator itr = transparentObjs.keySet().iterator();
		PDFName extgStateRefName;
		TransparencyState pt;
		int index;
		while (itr.hasNext()) {
			extgStateRefName = (PDFName) itr.next();
			pt = (TransparencyState) transparentObjs.get(extgStateRefName);
			// To set object number for transparency objects
			if (doc.transparentObjs.contains(pt)) {
				index = doc.transparentObjs.indexOf(pt);
				pt.dict.objNumber = ((TransparencyState) doc.transparentObjs
						.get(index)).dict.objNumber;
			} else {
				pt.set(doc);
				doc.transparentObjs.add(pt);
			}
		}
	}

		synchronized void setDashPhase(double d) {
			if(pen == null) {
				pen = new PDFPen();
			}
			pen.dashPhase = d;
		}

		synchronized void queueText2(String str, PDFFont font, int align, boolean underlay) throws IOException, PDFException, InsufficientPermissionsException {
			if(destineDoc != null)
				try {
					destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
				} catch(DocumentStudioException dse) {
					throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
				}
			if(str == null || str.equals(""))
				return;
			if(font == null)
				font = PDFFont.create("Arial", 10, 0);
			if(underlay)
				underlayStreamCount++;
			String newtext = str;
			PDFRect rect = null;
			double firstLinePosition = 0.0;
			boolean preserveSpace = true;
			PDFPen penClone = null;
			if(pen != null)
				penClone = (PDFPen) pen.clone();
			PDFBrush brushClone = null;
			if(brush != null)
				brushClone = (PDFBrush) brush.clone();
			int renderingMode = 1;
			int lineSpace = 0;
			Object [] params = {newtext, font.clone(), rect, new Integer(renderingMode), new Integer(lineSpace), new Integer(align), new Double(firstLinePosition), new Boolean(preserveSpace), new Boolean(underlay), penClone, brushClone,
				new String(OutParameters.decodeString(""))};
			if(textParamList == null) {
				textParamList = new ArrayList();
			}
			textParamList.add(params);
		}

		void writeTextAt(String str, PDFFont font, int align, double y, double firstLinePosition) throws IOException, PDFException, InsufficientPermissionsException {
			PDFRect rect = new PDFRect(0, y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, y)));
			if((rect = updatePageSettings(rect)) == null)
				return;
			CellTextOptions format = (CellTextOptions) getTextFormat().clone();
			format.setFirstLinePosition(firstLinePosition);
			format.setAlignment(align);
			writeText(str, rect, font, format, measurementUnit, true);
		}
		
		protected synchronized String wrapText(String str, PDFRect rect, double firstLinePosition, PDFFont pdffont, MeasurementUnit measUnit, CellTextOptions format) throws PDFException {
			String strline = "";
			double totalLineWidth = CoreUtils.convertToPoints(measUnit, firstLinePosition);
			double totalLineHeight = 0;
			int lastSpacePos = -1;
			double strlineWidth;
			int length = str.length();
			boolean lineOverflow = false;
			if (format == null) {
				format = new CellTextOptions();
			}
			double hScaleFactor = format.getHorizontalScaling()/100.0;
			for (int i = 0; i < length; i++) {
				lineOverflow = false;
				strlineWidth = pdffont.getWidth((char) str.charAt(i), MeasurementUnit.POINTS) + format.getCharSpacing();
				if((str.charAt(i) == ' ') && (format.getWordSpacing() != 0)) {
					strlineWidth = strlineWidth + format.getWordSpacing();
				}
				if((hScaleFactor >= 0) && (hScaleFactor != 1))
					strlineWidth *= hScaleFactor;
				if(strlineWidth > CoreUtils.convertToPoints(measUnit, rect.width)) { 
					throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
				}
				if ((str.charAt(i) == ' ') ||
					(str.charAt(i) == '\t') ||
					(str.charAt(i) == '\n'))
					lastSpacePos = strline.length();
				if ((str.charAt(i) != '\n') &&
					!(totalLineWidth + strlineWidth > CoreUtils.convertToPoints(measUnit, rect.width))) {
					strline = strline + str.charAt(i);
					totalLineWidth = totalLineWidth + strlineWidth;
				} else {
					// no room for another line: hand back the text that is left
					if (!(totalLineHeight + pdffont.getHeight() <= CoreUtils.convertToPoints(measUnit, rect.height))) {
						if(lastSpacePos != -1) {
							i = i - strline.length();
						}
						return str.substring(i);
					}
					totalLineHeight = totalLineHeight + pdffont.getHeight();
					if(lastSpacePos != -1) {
						String tempString = strline.substring(0, lastSpacePos);
						int difference = strline.length() - tempString.length();
						i = i - difference;
					} else {
						i = i-1;
					}
					totalLineWidth = 0;
					lastSpacePos = -1;
					strline = "";
					lineOverflow = false;
				}
			}
			if(!lineOverflow && (totalLineHeight + pdffont.getHeight() <= CoreUtils.convertToPoints(measUnit, rect.height))) {
				return "";
			}
			return strline;
		}

		void setPageCropRight(double pageCropRight) throws PDFException, InsufficientPermissionsException, IOException {
			this.pageCropRight = pageCropRight;
			List cropBoxList = getRotatedCropBoxArray();
			PDFArray cropBox = new PDFArray(cropBoxList);
			dict.getMap().put(new PDFName("CropBox"), cropBox);
			recalculateCropBox();
		}		

		private boolean hasFont(String str) throws PDFException, IOException {
			str = str.substring(1, str.length());
			PDFName pdfName = new PDFName(str);

			boolean fontPresent = false;
			PDFObject res = (PDFObject) rResources.get(FONT);
			PDFDict resDict = null;
			if(res != null) {
				while(!(res instanceof PDFDict))
					res = originDoc.reader.resolveObject(res);
				if(res != null && res instanceof PDFDict) {
					resDict = (PDFDict) res;
					if(resDict.map.containsKey(pdfName))
						return true;
				}
			}
			return fontPresent;
		}

		protected void setFontDict(PDFStdDocument destDocIn) throws IOException, PDFException {
			Map fMap = fontDict.getMap();
			Map fMap2 = fontIndRefDict.getMap();
			Map initFontMap = destDocIn.fontMap;
			PDFObject fontExistsInDest = null;
			if(destDocIn.baseFontNamesMap == null)
				destDocIn.baseFontNamesMap = new HashMap();
			Iterator fItr = fMap.keySet().iterator();
			while(fItr.hasNext()) {
				PDFObject key = (PDFObject) fItr.next();
				PDFFont pdfFont = (PDFFont) fMap.get(key);
				if(initFontMap != null)
					fontExistsInDest = (PDFObject) initFontMap.get(key);
				if(fontExistsInDest != null) {
					int num = ((PDFDict) fontExistsInDest).getObjectNumber();
					fMap2.put((PDFName) key, new PDFIndirectReference(num, 0));
				} else {
					if((destDocIn.baseFontNamesMap.size() > 0) && (destDocIn.baseFontNamesMap.containsKey(pdfFont))) {
						fMap2.put((PDFName) key, destDocIn.baseFontNamesMap.get(pdfFont));
					} else {
						if(originDoc != null)
							originDoc.writeFontObject(destDocIn, fMap2, key, pdfFont);
						else
							destDocIn.writeFontObject(destDocIn, fMap2, key, pdfFont);
					}
				}
			}
		}
		
		synchronized void addRectangle(double x, double y, double width, double height) throws IOException, PDFException {
			PDFByteOutputStream contentStreamTemp = contentStream;
			contentStream = new PDFByteOutputStream();
			PDFRect rect = null;
			rect = new PDFRect(x, y, width, height);
			if((rect = updatePageSettings(rect)) == null)
				return;
			x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
			y = CoreUtils.convertToPoints(measurementUnit, rect.y);
			width = CoreUtils.convertToPoints(measurementUnit, rect.width);
			height = CoreUtils.convertToPoints(measurementUnit, rect.height);
			y = pageHeight - y - height + negOffsetY;
			StringBuffer sb = new StringBuffer();
			appendSeparator(sb);
			sb.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' ' + PDFWriter.formatNumber(width) + ' ' + PDFWriter.formatNumber(height) + OutParameters.decodeString(""));
			appendNewline(sb);
			contentStream.write(sb.toString().getBytes());
			if(contentList == null) {
				contentList = new ArrayList();
			}
			ByteBuffer buffer = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
			buffer = buffer.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buffer));
			contentStream = contentStreamTemp;
		}
		
		synchronized void addAction(int actionOn, PDFActionType actionType,  String fileName, boolean newWindow) throws PDFException, InsufficientPermissionsException, IOException {
			if(destineDoc != null)
				try {
					destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
				} catch(DocumentStudioException dse) {
					throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
				}
			if(actionDict == null)
				actionDict = new PDFDict(new HashMap());
			Map actDictMap = new HashMap();
			if(actionType == PDFActionType.LAUNCH) {
				actDictMap.put(new PDFName("Type"), new PDFName("Action"));
				actDictMap.put(new PDFName(""), new PDFName("Launch"));
				actDictMap.put(new PDFName(""), new PDFString(fileName, true));
				Map launchDictMap = new HashMap();
				launchDictMap.put(new PDFName(""), new PDFString(fileName, true));
				if(newWindow) {
					launchDictMap.put(new PDFName(""), new PDFString(OutParameters.decodeString(""), false));
				}
				actDictMap.put(new PDFName(OLESSRootPackagePart.decodeString("")), new PDFDict(launchDictMap));
				switch(actionOn) {
					case 6:
						if(openActionList == null) {
							openActionList = new ArrayList();
						}
						openActionList.add(new PDFDict(actDictMap));
						break;
					case 7:
						if(closeActionList == null) {
							closeActionList = new ArrayList();
						}
						closeActionList.add(new PDFDict(actDictMap));
						break;
				}
			} else {
				throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));	
			}
		}
		
		protected void read(PDFStdDocument doc) throws IOException, PDFException {
			if(originDoc == null) {
				originDoc = doc;
				pageIndex = 2;
			}
			destineDoc = doc;
			Map map = dict.getMap();
			map.remove(PARENT);
			int token = -1;
			double mediaBox[] = null;
			double cropBox[] = null;
			copyInheritedEntries();
			for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
				PDFObject key = (PDFObject) iter.next();
				PDFObject value = originDoc.reader.resolveObject((PDFObject) map.get(key));
				if(!(value instanceof PDFNull)) {
					String str = ((PDFName) key).getString();
					token = PdfKeyTable.codeOf(str);
					switch(token) {
						case 1:
							PDFArray mediaBoxArray = (PDFArray) value; 
							this.mediaBox = (PDFArray) mediaBoxArray.clone();
							mediaBox = readRegionBox(mediaBoxArray);
							graphicStateMap.put(key, value);
							break;
						case 2:
							PDFArray cropBoxArray = (PDFArray) value;
							this.annotArray = (PDFArray) cropBoxArray.clone();
							cropBox = readRegionBox(cropBoxArray);
							graphicStateMap.put(key, value);
							break;
						case 3:
							rResources = (HashMap) ((PDFDict) value).getMap(); 
							if(rResources != null) {
								PDFObject gstateObj = (PDFObject) rResources.get(new PDFName(""));
								if(gstateObj != null) {
									gstateObj = originDoc.reader.resolveObject(gstateObj);
									PDFDict gstateDic  = (PDFDict) gstateObj;
									if(gstateDic != null)
										this.rGraphicStates = (HashMap) gstateDic.getMap();
								}
								Iterator iter2 = rResources.keySet().iterator();
								this.rResourcesForRedaction = new HashMap();
								while(iter2.hasNext()) {
									Object key2 = iter2.next();
									Object value2 = rResources.get(key2);
									rResourcesForRedaction.put(((PDFObject) key2).clone(), ((PDFObject) value2).clone());
								}                                                                               
							}
							break;
						case 4:
							try {
								rotation = (int) ((PDFNumber) value).getVal();
							} catch(ClassCastException ex) {
								rotation = 0;
							}
							rotation = (360 + rotation) % 360; //for -ve values and >= 360
							dict.setValue(new PDFName("Rotate"), new PDFInteger(rotation));
							break;
						case 5:
							rAnnotList = (ArrayList) ((PDFArray) value).getList();
							break;
						default:
							if(!fontCache.containsKey(str))
								graphicStateMap.put(key, value);
					}
				}
			}
			if(mediaBox == null) {
				//use the default page size if the media box is missing
				mediaBox = new double[4];
				mediaBox[0] = 0;
				mediaBox[1] = 0;
				mediaBox[2] = 612;
				mediaBox[3] = 792;
			}
			if(cropBox == null) {
				//the crop box defaults to the media box
				cropBox = mediaBox;
			}
			Rectangle2D.Double mediaBoxRect = new Rectangle2D.Double(mediaBox[0], mediaBox[1], mediaBox[2] - mediaBox[0], mediaBox[3] - mediaBox[1]);
			Rectangle2D.Double cropBoxRect = new Rectangle2D.Double(cropBox[0], cropBox[1], cropBox[2] - cropBox[0], cropBox[3] - cropBox[1]);
			Rectangle2D.Double visibleRect = (Rectangle2D.Double) mediaBoxRect.createIntersection(cropBoxRect);
			cropBox[0] = visibleRect.getX();
			cropBox[1] = visibleRect.getY();
			cropBox[2] = visibleRect.getX() + visibleRect.width;
			cropBox[3] = visibleRect.getY() + visibleRect.height;
			pageWidth = visibleRect.width;
			pageHeight = visibleRect.height;
			readPageHeight = pageHeight;
			if((mediaBox != null) && (cropBox != null)) {
				if(isArraysEqual(mediaBox, cropBox)) {
					pageWidth = Math.abs(mediaBox[2] - mediaBox[0]);
					pageHeight = Math.abs(mediaBox[3] - mediaBox[1]);
					readPageHeight = pageHeight;
					cropBoxWidth = pageWidth;
					cropBoxHeight = pageHeight;
					negOffsetX = Math.min(mediaBox[0], mediaBox[2]);
					negOffsetY = Math.min(mediaBox[1], mediaBox[3]);
				} else {
					negOffsetX = Math.min(mediaBox[0], mediaBox[2]);
					negOffsetY = Math.min(mediaBox[1], mediaBox[3]);
					if((negOffsetX == 0) || (negOffsetY == 0)) {
						pageCropLeft = cropBox[0];
						pageCropRight = mediaBox[2] - cropBox[2];
						pageCropBottom = cropBox[1];
						pageCropTop = mediaBox[3] - cropBox[3];
					}
					pageWidth = Math.abs(mediaBox[2] - mediaBox[0]);
					pageHeight = Math.abs(mediaBox[3] - mediaBox[1]);
					readPageHeight = pageHeight;
					cropBoxWidth = Math.abs(cropBox[2] - cropBox[0]);
					cropBoxHeight = Math.abs(cropBox[3] - cropBox[1]);
				}
			} else if((cropBox != null) && (mediaBox == null)){
				pageWidth = cropBox[2] - cropBox[0];
				pageHeight = cropBox[3] - cropBox[1];
				readPageHeight = pageHeight;
				cropBoxWidth = Math.abs(cropBox[2] - cropBox[0]);
				cropBoxHeight = Math.abs(cropBox[3] - cropBox[1]);
			} else {
				pageWidth = 612;
				pageHeight = 792;
				readPageHeight = pageHeight;
				cropBoxWidth = 612;
				cropBoxHeight = 792;
			}
			rContentList = doc.readPageStream(this);
			if((rotation != 0) && (rotation % 180 != 0)) {
				double temp = pageWidth;
				pageWidth = pageHeight;
				pageHeight = temp;
				readPageHeight = pageHeight;
				temp = cropBoxWidth;
				cropBoxWidth = cropBoxHeight;
				cropBoxHeight = temp;
			}
			double cropLeft = pageCropLeft;
			double cropRight = pageCropRight;
			double cropBottom = pageCropBottom;
			double cropTop = pageCropTop;
			switch(rotation) {
				case 90:
					pageCropTop = cropLeft;
					pageCropLeft = cropBottom;
					pageCropBottom = cropRight;
					pageCropRight = cropTop;
					break;
				case 180:
					pageCropLeft = cropRight;
					pageCropRight = cropLeft;
					pageCropBottom = cropTop;
					pageCropTop = cropBottom;
					break;
				case 270:
					pageCropTop = cropRight;
					pageCropRight = cropBottom;
					pageCropBottom = cropLeft;
					pageCropLeft = cropTop;
					break;
			}
		}

		double getPageCropBottom(MeasurementUnit measureUnit) {
			return CoreUtils.convertFromPoints(measureUnit, pageCropBottom);
		}		

		void setPageCropTop(double cropTop, MeasurementUnit measureUnit) throws PDFException, InsufficientPermissionsException, IOException {
			cropTop = CoreUtils.convertToPoints(measureUnit, cropTop);
			this.pageCropTop =  cropTop;
			List cropBoxList = getRotatedCropBoxArray();
			PDFArray cropBox = new PDFArray(cropBoxList);
			dict.getMap().put(new PDFName("CropBox"), cropBox);
			recalculateCropBox();
		}
		
		void copyResources(PDFStdDocument destDoc, HashMap mergedResult) throws IOException, PDFException {			
			PDFDict dest;
			PDFName destKey;

			//Write Resource Dict
			Map newXObjMap = new HashMap();
			if(xObjIndRefDict != null) {
				for(Iterator xItr = xObjDict.getMap().keySet().iterator(); xItr.hasNext();) {
					PDFObject xKey = (PDFObject) xItr.next();
					PDFName name = (PDFName) xObjIndRefDict.getValue(xKey);
					destKey = (PDFName) name;
					PDFIndirectReference ref = (PDFIndirectReference) xObjIndRefDict.getValue(destKey);
					newXObjMap.put(name, ref);
				}
				dest = new PDFDict(newXObjMap);
				mergedResult.put(XOBJ, dest);
			}
			if(fontIndRefDict != null) {
				mergedResult.put(FONT, fontIndRefDict.clone());
			}
			if(rResources != null) {			
				for(Iterator iter = rResources.keySet().iterator(); iter.hasNext();) {
					PDFName key = (PDFName) iter.next();
					if(key.equals(PROCSET))
						continue;
					PDFObject value = (PDFObject) rResources.get(key);
					PDFObject value_cloned = (PDFObject) originDoc.reader.resolveObject(value).clone();
					if(value_cloned.type == 10) {
						value_cloned = value;						
					}
					if(value_cloned instanceof PDFStream) {
						value_cloned = value;
					}
					if(key.equals(FONT)) {
						if(value_cloned instanceof PDFDict) {
							Iterator fIter = ((PDFDict) value_cloned).map.keySet().iterator(); 
							while(fIter.hasNext()) {
								PDFObject key2 = (PDFObject) fIter.next();							
								PDFObject value2 = (PDFObject) ((PDFDict) value_cloned).map.get(key2);
								destDoc.updateIndirectRefs(originDoc, value2, true);
							}
						}
					} else if(key.equals(XOBJ)) {
						destDoc.updateIndirectRefs(originDoc, value_cloned, true);
					} else	
						destDoc.updateIndirectRefs(originDoc, value_cloned, true);
					if(key.equals(XOBJ)) {
						Map newMap = ((PDFDict) value_cloned).getMap(); 
						for(Iterator nItr = newXObjMap.keySet().iterator(); nItr.hasNext();) {
							Object tempKey = (Object) nItr.next();
							Object tempVal = (Object) newXObjMap.get(tempKey);
							newMap.put(tempKey, tempVal);
						}
					} else if(key.equals(FONT)) {
						if(fontDict != null) {
							Map newMap = ((PDFDict) value_cloned).getMap(); 
							for(Iterator nItr = fontIndRefDict.map.keySet().iterator(); nItr.hasNext();) {
								Object tempKey = (Object) nItr.next();
								Object tempVal = (Object) fontIndRefDict.map.get(tempKey);
								newMap.put(tempKey, tempVal);
							}
						}
					}
					mergedResult.put(key, value_cloned);
				}
			}
			if(transparentObjs != null) {
				PDFObject gsDict = (PDFObject) mergedResult.get(new PDFName(""));
				HashMap gsDictMap;
				if(gsDict != null)
					gsDictMap = (HashMap) ((PDFDict) gsDict).getMap();
				else {
					gsDictMap = new HashMap();
					mergedResult.put(new PDFName(""), new PDFDict(gsDictMap));
				}
				for(Iterator iter = transparentObjs.keySet().iterator(); iter.hasNext();) {
					PDFName name = (PDFName) iter.next();
					TransparencyState ts = (TransparencyState) transparentObjs.get(name);
					gsDictMap.put(name, new PDFIndirectReference(ts.dict.objNumber, 0));
				}
			}
		}

		void addTextAtPoint(PDFPoint pt, double rotationAngle) throws IOException, PDFException, InsufficientPermissionsException {
			drawShapeAtPoint(pt, rotationAngle, rotationAngle, false, true);
		}

	/**
	 * Checks that the contents may be modified, then recomputes the crop box size
	 * from the page size and the crop margins.
	 */
	void recalculateCropBox() throws PDFException, InsufficientPermissionsException, IOException {
		if ( destineDoc != null) {
			try {
				destineDoc.checkOperation(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		cropBoxWidth = pageWidth - (pageCropLeft + pageCropRight);
		cropBoxHeight = pageHeight - (pageCropTop + pageCropBottom);
	}

	/**
	 * Builds the content stream operators for the current pen and brush settings.
	 * Only settings that differ from defaults or from the previous pen are written.
	 */
	protected synchronized StringBuffer setPenBrush(boolean updateFill, boolean updateStroke) {
		if (pen == null) pen = new PDFPen();
		if (brush == null) brush = new PDFBrush();
		StringBuffer buffer = new StringBuffer();
		if ((pen.dashLength != 0) || (pen.dashGap != 0)) {
			buffer.append('[').append(PDFWriter.formatNumber(pen.dashLength)).append(' ').append(PDFWriter.formatNumber(pen.dashGap)).append(']').append(' ');
			buffer.append(PDFWriter.formatNumber(pen.dashPhase) + OutParameters.decodeString(""));
		}
		if (((prevPen != null) && (prevPen.width != pen.width)) || (pen.width != 0.1))
			buffer.append(PDFWriter.formatNumber(pen.width) + OLESSRootPackagePart.decodeString(""));
		if ((prevPen == null) || (!isLastItemShape) || 
			((prevPen.strokeColor != pen.strokeColor) && (updateStroke))) {
			if (pen.strokeColor != null)
				buffer.append(getColorsAndColorSpace(pen.strokeColor, true, true));
			else
				buffer.append(getColorsAndColorSpace(new Color(0, 0, 0), true, true));
		}
		if ((prevBrush == null) || (!isLastItemShape) || 
			((prevBrush.fillColor != brush.fillColor) && (updateFill)))
			buffer.append(getColorsAndColorSpace(brush.fillColor, false, true));
		if (((prevPen != null) && (prevPen.capStyle != pen.capStyle)) || (pen.capStyle != 0))
			buffer.append(Integer.toString(pen.capStyle) + OutParameters.decodeString(""));
		if (((prevPen != null) && (prevPen.joinStyle != pen.joinStyle)) || (pen.joinStyle != 0))
			buffer.append(Integer.toString(pen.joinStyle) + OLESSRootPackagePart.decodeString(""));
		if (((prevPen != null) && (prevPen.miterLimit != pen.miterLimit)) || (pen.miterLimit != 10.0d))
			buffer.append(PDFWriter.formatNumber(pen.miterLimit) + OutParameters.decodeString(""));
		if (updateStroke) prevPen = (PDFPen)pen.clone();
		isLastItemShape = true;
		if ((pen.strokeColor.getAlpha() < 255) || 
			(brush.fillColor.getAlpha() < 255))
			buffer.append(getOrAddTransparencyName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha())).append(' ').append("").append(' ');
		return buffer;
	}

	void drawRectangle(Rectangle rectangle) throws IOException, PDFException, InsufficientPermissionsException
	{
		drawRectangle(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), false, true);
	}

	/**
	 * Sets the page width and height in points for a standard page size code.
	 * Unknown codes leave the current size unchanged.
	 */
	private void setStandardPageSize(int type){
		switch (type) {
		case 0:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 1:
			pageWidth = 841.8888;
			pageHeight = 1190.5488;
			break;
		case 2:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.27);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.69);
			break;
		case 3:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.27);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.83);
			break;
		case 4:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.12);
			break;
		case 5:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.66);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.33);
			break;
		case 6:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.02);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.38);
			break;
		case 7:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 14.0);
			break;
		case 9:	
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 16.5354);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 23.3858);
			break;
		case 10:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.6771);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.5196);
			break;
		case 11:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 322.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 445.0);
			break;
		case 12:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 420.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			break;
		case 13:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 420.0);
			break;
		case 14:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 236.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 322.0);
			break;
		case 15:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 330.0);
			break;
		case 16:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			break;
		case 17:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.2677);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.6929);
			break;
		case 18:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
			break;
		case 19:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 174.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 235.0);
			break;
		case 20:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			break;
		case 21:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
			break;
		case 22:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 105.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			break;
		case 23:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 105.0);
			break;
		case 24:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 227.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 356.0);
			break;
		case 25:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
			break;
		case 26:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
			break;
		case 27:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 364.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
			break;
		case 28:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			break;
		case 29:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			break;
		case 30:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 201.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 276.0);
			break;
		case 31:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			break;
		case 32:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
			break;
		case 33:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.9212);
			break;
		case 34:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 128.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			break;
		case 35:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 128.0);
			break;
		case 36:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 305.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 487.0);
			break;
		case 37:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.7559);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 18.0314);
			break;
		case 38:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0157);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.7559);
			break;
		case 40:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.4881);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0157);
			break;
		case 41:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.4881);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.3779);
			break;
		case 42:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 22.0);
			break;
		case 43:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 22.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 34.0);
			break;
		case 44:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 34.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 44.0);
			break;
		case 45:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 7.25);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.5);
			break;
		case 46:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.0);
			break;
		case 47:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.0);
			break;
		case 48:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
			break;
		case 49:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 220.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 220.0);
			break;
		case 50:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
			break;
		case 51:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.3307);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0551);
			break;
		case 52:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 53:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 15.0);
			break;
		case 54:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
			break;
		case 55:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
			break;
		case 56:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.69);
			break;
		case 57:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			break;
		case 58:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 59:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.275);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 60:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.875);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 7.5);
			break;
		case 61:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 62:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.125);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.5);
			break;
		case 63:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.375);
			break;
		case 64:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.75);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		case 65:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.5);
			break;
		case 66:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.875);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.875);
			break;
		case 67:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.625);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.5);
			break;
		case 68:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.4645);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.8267);
			break;
		case 69:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.5);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
			break;
		case 70:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
			break;
		case 71:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.69);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 18.0);
			break;
		case 72:
			pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 14.875);
			pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
			break;
		default:
			break;
		}
	}
}
