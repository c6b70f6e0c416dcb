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

class FormFieldValue extends BookmarkNode implements Usable, Cloneable
{
	protected ArrayList contentList;
	protected PDFByteOutputStream contentStream;
	protected boolean isPageRead;
	protected double pageHeight, pageWidth, currentX, currentY;
	protected double cursorPosX,	cursorPosY;
	protected PDFFont font;
	//Graphics objects
	protected PDFPen pen, prevPen;
	protected PDFBrush brush, prevBrush;
	protected TextFormatter tf;
	protected MeasurementUnit measurementUnit;
	protected boolean moveCursor;
	protected ArrayList textParamList, writeTextParamList;
	protected ArrayList cmContents, importedAnnotList, rContentList;
	protected ArrayList rAnnotList;
	protected PDFDict xObjDict, fontDict, actionDict, xObjIndRefDict,
		fontIndRefDict;
	protected static final PDFName CONTENTS = new PDFName("Contents");
	protected static final PDFName RESOURCES = new PDFName("Resources");
	PDFArray annotArray;
	protected PDFByteOutputStream pageRotationStartStream,
		pageRotationEndStream;
	protected double negOffsetX, pageHeaderHeight, negOffsetY;
	private boolean hasPendingRotation;
	protected double pageFooterHeight, pageLeftMargin, pageBottomMargin,
		pageRightMargin, pageTopMargin, pagePrevHeaderHeight,
		pagePrevFooterHeight,	pagePrevLeftMargin,	pagePrevBottomMargin,
		pagePrevRightMargin,	pagePrevTopMargin;
	protected int rotation;
	protected ArrayList fieldsAnnot, patternList;
	private boolean annotsWritten;
	private boolean marginsSaved;
	protected double cropBoxWidth, cropBoxHeight, readPageHeight;
	private double accumulatedWidth;
	protected int colorspace = 0;
	int pageIndex;
	HashMap graphicStateMap;
	protected int underlayStreamCount;
	protected HashMap rGraphicStates;
	protected boolean isLastItemShape;
	protected double pageCropLeft, pageCropTop, pageCropRight, pageCropBottom;
	PDFArray mediaBox;
	private boolean isDirty;
	protected PageContentHandler cph;
	protected ArrayList annotList;
	protected static final PDFName FONT = new PDFName("Font");
    protected static final PDFName XOBJ = new PDFName("XObject");
    protected static final PDFName PAGE = new PDFName("Page");
    protected static final PDFName PROCSET = new PDFName("ProcSet");
    protected static final PDFName ANNOTS = new PDFName("Annots");
    protected static final PDFName MEDIA = new PDFName("MediaBox");
    protected static final PDFName CROP = new PDFName("CropBox");
    protected List openActionList;
	protected List closeActionList;
	protected static int imageCount = 1;
	protected HashMap rResources, rResourcesForRedaction;
	boolean embedAllGlyphs;
	private PDFStream formStream;
	private PDFStream pageStream;
	static HashMap fontCache;
	private static Object cacheLock = new Object();
	static ArrayList inheritedKeys;
	static Hashtable resourceTable;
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

	PDFRect getMediaBox()
	{
		if (dict == null)
			return null;
		
		PDFObject pdfObj = dict.getValue(new PDFName("MediaBox"));
		
		if (pdfObj != null)
		{
			PDFArray array = (PDFArray)pdfObj;
			double mediaArray[] = readRegionBox(array);
			
			if(mediaArray != null && mediaArray.length == 4)
				return new PDFRect(mediaArray[0], mediaArray[1], mediaArray[2], mediaArray[3]);
		}
		
		return null;
	}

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
}
