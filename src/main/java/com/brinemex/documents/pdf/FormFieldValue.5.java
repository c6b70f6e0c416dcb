package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Object whose content streams, resources and annotations are written to a PDF document
class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	
	// Streams placed around the re-used content streams
	private PDFStream	pendingStream;
	private PDFStream	formStream;
	// Field annotations list
	protected ArrayList	fieldsAnnot;
	protected ArrayList	annotList;
	// List to contain the annotations of re-used objects
	protected ArrayList	rAnnotList;
	// Imported annotations
	protected ArrayList	importedAnnotList;
	// List of content streams
	protected ArrayList	contentList;
	// List to contain the content streams or refs of re-used objects
	protected ArrayList	rContentList;
	// Two streams written at the start and at the end of the content
	protected ArrayList	cmContents;
	// Number of content streams placed below the other content
	protected int underlayStreamCount;
	// A list of embedded pattern streams
	protected ArrayList patternList;
	// Queued text parameters
	protected ArrayList textParamList;
	
	//Stream that is used while writing text or image objects on the page
	protected PDFByteOutputStream contentStream;
	// Streams that wrap the content when the page is rotated
	protected PDFByteOutputStream pageRotationStartStream, pageRotationEndStream;
	
	// Resources dictionary to hold the information about the fonts
	protected PDFDict fontDict;
	// Dictionary containing font indirect references
	protected PDFDict fontIndRefDict;
	// Current font
	protected PDFFont font;
	
	// Resources dictionary to hold the information about XObjects
	protected PDFDict xObjDict;
	// Dictionary containing XObjects indirect references
	protected PDFDict xObjIndRefDict;

	HashMap graphicStateMap;
	
	// Brushes and Pens used to draw the vector paths and images
	protected PDFBrush brush;
	protected PDFBrush prevBrush;
	protected PDFPen pen;
	protected PDFPen prevPen;
	
	// Position of cursor on the Page
	protected double cursorPosX, cursorPosY;
	protected boolean moveCursor;
	// The height of the page
	protected double pageHeight;
	// The Width of the page
	protected double pageWidth;
	// The CropBox values of the page
	protected double pageCropLeft;
	protected double pageCropTop;
	protected double pageCropRight;
	protected double pageCropBottom;
	// Measurement unit used for coordinates
	protected MeasurementUnit measurementUnit;
	protected CellTextOptions tf;
	
	// Page header height
	protected double pageHeaderHeight;
	// Rotation of the page
	protected int rotation;

	int pageIndex;
	boolean modified;
	private boolean prepared;
	
	// List of opening and closing actions
	protected List openActionList, closeActionList;
	protected PDFDict actionDict; 			// Actions dictionary
	
	// Resources of re-used objects
	protected HashMap rResources;
	
	// Alignment flags
	static final int ALIGN_LEFT = 1;
	static final int ALIGN_CENTER = 2;
	
	static HashMap fontCache;

	static final boolean ENABLED = true;
	private boolean annotsWritten;
	
	protected static final PDFName RESOURCES;
	protected static final PDFName CONTENTS = new PDFName("Contents");
	protected static final PDFName PROCSET;
	protected static final PDFName ANNOTS;

	@Override
	protected synchronized void write(PDFStdDocument doc) throws IOException, PDFException{
		
		if (deleted)
			return;
		if(originDoc == null){
			originDoc = doc;
		}
		PDFStream rStream = null;
		int index;
		//Move the content streams to write
		ArrayList totalStreams = new ArrayList();
		ArrayList tempList = null;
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
		localMap.put(PROCSET,new PDFIndirectReference(doc.procSet.getObjectNumber(), 0));
		
		// Write the patterns to the resources dictionary
		if (patternList != null) {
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
			if (rotation != 0) {
				applyRotationStreams();
			}
			if (rContentList != null) {
				contentList.add(underlayStreamCount, pendingStream);
				underlayStreamCount += 1;
				contentList.add(underlayStreamCount, formStream);
			}
			ArrayList contentRefs = new ArrayList();
			
			// work out content streams
			if (cmContents != null && cmContents.size() == 2) {
				for (index = 0; index < 2; ++index) {
					PDFStream cStream = (PDFStream)cmContents.get(index);
					doc.pendingPages = PDFFilter.encode(cStream, doc.pendingPages,
							doc.compressed, doc.compressionLevel);
					int objectNo = cStream.getObjectNumber();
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
				if(!cStream.streamDict.map.containsKey(new PDFName("Filter"))) { 
					doc.pendingPages = PDFFilter.encode(cStream, doc.pendingPages,
							doc.compressed, doc.compressionLevel);
				}
				int objectNo = cStream.getObjectNumber();
				doc.offset[objectNo] = doc.bytesWritten;				
				doc.bytesWritten += doc.writer.writeIndirectObject(cStream);
				contentRefs.add(new PDFIndirectReference(objectNo, 0));
			}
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
		contentList = null;
	}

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

	void drawImageAt(String text, PDFPoint pt, double width, double height, double vectorCookie)
			throws IOException, PDFException, InsufficientPermissionsException  {

		if (text == null || text.equals("")) {
			throw new PDFException(ExceptionMessages
					.getString(OutParameters.decodeString("")));
		}
		ImageSource image = ImageSource.create(text);
		image.setRotation(vectorCookie);
		
		PDFRect rect = new PDFRect(pt.x, pt.y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		drawImage(image, rect, null,
				measurementUnit);
	}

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

	void drawRotatedImage(ImageSource image, double x, double y, double width, double height,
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
	
	void drawScaledImage(ImageSource image, double x, double y, double angle, boolean fitWidth,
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
        rect = updatePageSettings(rect, measurementUnit, fitWidth, fitHeight);
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}
	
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
}
