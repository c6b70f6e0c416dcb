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
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
	
	
		protected double pageWidth;
		protected double pageHeight;
		protected ArrayList rContentList;
		protected HashMap rResources;
		protected HashMap rResourcesForRedaction;
		protected int rotation;
		protected ArrayList rAnnotList;
		protected double pageCropRight;
		protected double pageCropLeft;
		protected double pageCropTop;
		protected double pageCropBottom;
		protected double cropBoxWidth;
		protected double cropBoxHeight;
		HashMap graphicStateMap;
		protected HashMap rGraphicStates;
		protected double readPageHeight;
		protected MeasurementUnit measurementUnit;		
		protected PDFBrush brush;
		protected PDFPen pen;
		protected PDFDict actionDict;
		protected List openActionList;
		protected List closeActionList;
		protected PDFByteOutputStream contentStream;
		protected PDFDict xObjDict;
		protected PDFDict xObjIndRefDict;
		protected HashMap transparentObjs;
		protected ArrayList contentList;
		protected double negOffsetX;
		protected double negOffsetY;
		protected ArrayList textParamList;
		protected int underlayStreamCount;
		protected PDFDict fontDict;
		protected PDFDict fontIndRefDict;
		protected static final PDFName FONT = new PDFName("Font");
		protected static final PDFName XOBJ;
		protected static final PDFName PROCSET;
		PDFArray mediaBox;
		PDFArray annotArray;
		boolean embedAllGlyphs;
		static HashMap fontCache;
		
		final static boolean ENABLED = true;

		final static int ALIGN_CENTER = 2;
		final static int ALIGN_VCENTER = 32;
		
		int pageIndex;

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
					if(value_cloned.objType == 10) {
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

}
