package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
    private boolean isDirty,
		    hasPendingRotation,
		    annotsWritten,
		    marginsSaved;
    private static Object cacheLock;
    protected PDFByteOutputStream contentStream;
    protected ArrayList contentList;
    protected PDFDict actionDict;
    protected List openActionList, closeActionList;
    protected PDFDict fontDict, fontIndRefDict,
		      xObjDict, xObjIndRefDict;
    protected double pageWidth, pageHeight, readPageHeight;
    protected double pageLeftMargin, pageRightMargin;
    protected double pageTopMargin, pageBottomMargin, pageHeaderHeight, pageFooterHeight;
    protected double pageCropTop, pageCropBottom, pageCropRight, pageCropLeft, cropBoxHeight, cropBoxWidth;
    protected boolean moveCursor;
    int pageIndex;
    protected PDFPen pen;
    protected PDFBrush brush;
    protected PDFFont font;
    protected int colorspace = 0, underlayStreamCount;
    boolean embedAllGlyphs;
    static HashMap fontCache;
    static Hashtable uniqueNameCache;
    protected static final PDFName PAGE;
    private double accumulatedWidth;
    protected CellTextOptions textFormat;
    protected MeasurementUnit measurementUnit;
    static final boolean ENABLED = true;
    static final int DEFAULT_OPTION = 2;
    protected HashMap transparentObjs,
		      rGraphicStates;
    HashMap graphicStateMap;
    protected boolean isLastItemShape;
    protected ArrayList textParamList;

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
	try {
	 font = PDFFont.create("Arial", 10, 0);
	}
	catch (Exception e) {
	 font =  null;
	}
	isLastItemShape = false;
	moveCursor = false;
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
	if(pen_!=null) pen = pen_;
    }

    double getPageTopMargin() {
	return pageTopMargin;
    }

    /**
	* Places the image at xPos, yPos, sized by its scaled size if set,
	* otherwise by its natural size.
	*/
    void placeImageAt(ImageSource is, double xPos, double yPos) throws IOException, PDFException, InsufficientPermissionsException {
	if (is == null) {
	    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
	}
	double width, height;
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
	is.store();
	drawImage(is, r, null, meU);
	is.reStore();
    }

    void placeImageFile(String imageFile, int displayMode, boolean isSuspended) throws IOException, PDFException, InsufficientPermissionsException {
	ImageSource is = ImageSource.create(imageFile);
	drawImageObject(is, displayMode, isSuspended);

    }

    synchronized void placeImageFileFull(String imageFile, int displayMode, boolean posRelative, boolean isSuspended, boolean isFile) throws IOException, PDFException, InsufficientPermissionsException {
	ImageSource is = ImageSource.create(imageFile);
	placeImageObject(is, displayMode, posRelative, isSuspended, isFile);
    }

    /**
	* Places the image at x, y, sized by its scaled size if set,
	* otherwise by its natural size.
	*/
    void placeImage(ImageSource is, double x, double y, boolean posRelative, boolean isSuspended) throws IOException, PDFException, InsufficientPermissionsException {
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
	ImageSource is = ImageSource.create(imagefileName);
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
	List rect = getRotatedCropBoxArray();
	dict.getMap().put(new PDFName("CropBox"), new PDFArray(rect));
	recalculateCropBox();
    }

    /**
    * Sets left side of the CropBox from the left.
    */
    void setCropLeft(double left, MeasurementUnit theMeasUnit) throws PDFException, InsufficientPermissionsException, IOException {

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

    protected String getColorsAndColorSpace(Color color, boolean isFillColor, boolean isOperator) {
	 String s = null;
	 switch(colorspace) {
	    case 0 :

	    s = new String();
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
}
