package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {

	protected static final PDFName PROCSET;
	protected static final PDFName CONTENTS = new PDFName("Contents");
	protected static final PDFName RESOURCES;
	protected static final PDFName ANNOTS;

	protected ArrayList contentList;
	protected double pageTopMargin;
	protected double pageBottomMargin;
	protected double pageLeftMargin;
	protected double pageRightMargin;
	protected double pageHeaderHeight;
	protected double pageFooterHeight;
	protected double pageHeight;
	protected double pageWidth;
	protected double pageCropTop;
	protected double pageCropBottom;
	protected double pageCropLeft;
	protected double pageCropRight;

	protected ArrayList rContentList;
	private PDFStream overlayStream;
	private PDFStream contentRefStream;
	protected int underlayStreamCount;
	protected ArrayList annotList;
	protected ArrayList importedAnnotList;

	protected List openActionList;
	protected List closeActionList;
	protected PDFDict actionDict;

	protected MeasurementUnit measurementUnit;
	protected PDFFont font;
	static Hashtable sharedTable;

	static final int ALIGN_LEFT = 1;
	static final int ALIGN_CENTER = 2;
	static final int ALIGN_TOP = 16;
	static final int ALIGN_BOTTOM = 32;
	static final boolean DEBUG = false;
	private boolean clipEnabled;
	protected ArrayList patternList;
	int pageNumber;
	protected ArrayList cmContents;
	private boolean wrapEnabled;
	private boolean autoEnabled = true;

	protected int rotation;

	protected int colorspace = 0;

	@Override
	protected synchronized void write(PDFStdDocument destineDoc) throws IOException, PDFException {

		if (deleted)
			return;
		if (this.originDoc == null)
			this.originDoc = destineDoc;

		ArrayList revContentRefList = new ArrayList();
		ArrayList revStreamList = null;
		if (rContentList != null) {
			ArrayList rStreamList = new ArrayList();
			for (int obj = 0; obj < rContentList.size(); obj++)
				if (rContentList.get(obj) instanceof PDFStream) {
					PDFStream stream = (PDFStream) rContentList.get(obj);
					if (revStreamList == null)
						revStreamList = new ArrayList();
					revStreamList.add(stream);
					PDFIndirectReference indRef = new PDFIndirectReference(stream.getObjectNumber(), 0);
					rStreamList.add(indRef);
				} else {
					rStreamList.add(rContentList.get(obj));
					destineDoc.updateIndirectRefs(originDoc, (PDFObject) rContentList.get(obj), true);
				}

			revContentRefList.addAll(rStreamList);
		}

		HashMap resourceMap = new HashMap();

		resourceMap.put(PROCSET, new PDFIndirectReference(destineDoc.procSet.getObjectNumber(), 0));

		if (patternList != null) {
			HashMap procPatternMap = new HashMap();
			int size = patternList.size();
			for (int ptn = 0; ptn < size; ptn++) {
				PDFStream pStream = ((PDFStream) patternList.get(ptn));
				if (pStream != null) {
					PDFInteger pattertype = (PDFInteger) pStream.getDictionary().j
							.get(new PDFName(OCRSettings.decryptString("")));
					if (pattertype != null) {
						int ptnType = pattertype.getInt();

						pStream.getDictionary().j.remove((new PDFName(FileInfo.unscramble(""))));
						String name = "";
						switch (ptnType) {
							case 1:
								name = "";
								break;
							case 2:
								name = "";
								break;
							case 3:
								name = "";
								break;
							case 4:
								name = "";
								break;
							case 5:
								name = "";
								break;
							case 6:
								name = "";
								break;
							default:
								break;
						}
						procPatternMap.put(new PDFName(name), new PDFIndirectReference(pStream.getObjectNumber(), 0));
					}
				}
			}

			resourceMap.put(new PDFName("Pattern"), new PDFDict(procPatternMap));

			procPatternMap = new HashMap();
			ArrayList patternList = new ArrayList();
			patternList.add(new PDFName("Pattern"));
			patternList.add(new PDFName("DeviceRGB"));
			procPatternMap.put(new PDFName(""), new PDFArray(patternList));

			resourceMap.put(new PDFName("ColorSpace"), new PDFDict(procPatternMap));

			writePatterns(destineDoc);
		}

		mergeResources(destineDoc, resourceMap);

		dict.getMap().put(RESOURCES, new PDFDict(resourceMap));

		if (actionDict != null) {
			dict.getMap().put(new PDFName("AA"), new PDFIndirectReference(actionDict.getObjectNumber(), 0));
		}

		ArrayList list = getAnnotReferences(destineDoc);
		if (list != null && !list.isEmpty())
			dict.getMap().put(ANNOTS, new PDFArray(list));
		else
			dict.j.remove(ANNOTS);

		dict.getMap().put(PARENT, new PDFIndirectReference(parent.getDict().getObjectNumber(), 0));

		if (contentList != null) {
			if (rotation != 0)
				wrapPageRotationStreams();

			if (rContentList != null) {
				contentList.add(underlayStreamCount, contentRefStream);
				underlayStreamCount++;
				contentList.add(underlayStreamCount, overlayStream);
			}
			ArrayList referenceList11 = new ArrayList();
			if (cmContents != null && cmContents.size() == 2) {
				int obj = 0;
				while (obj < 2) {
					PDFStream rStream = (PDFStream) cmContents.get(obj);
					destineDoc.disposeList = PDFFilter.encode(rStream, destineDoc.disposeList, destineDoc.compressed,
							destineDoc.compressionLevel);
					int newObjectNumber = rStream.getObjectNumber();
					destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
					destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(rStream);
					if (obj == 0)
						referenceList11.add(0, new PDFIndirectReference(newObjectNumber, 0));
					else
						referenceList11.add(new PDFIndirectReference(newObjectNumber, 0));

					obj++;
				}
			}
			Iterator itr = contentList.iterator();
			while (itr.hasNext()) {
				PDFStream stream = (PDFStream) itr.next();
				// streams that already carry a filter are written as they are
				if (!stream.streamDict.j.containsKey(new PDFName("Filter")))
					destineDoc.disposeList = PDFFilter.encode(stream, destineDoc.disposeList, destineDoc.compressed,
							destineDoc.compressionLevel);
				int newObjectNumber = stream.getObjectNumber();
				destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
				destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(stream);
				referenceList11.add(new PDFIndirectReference(newObjectNumber, 0));
			}
			if (rContentList != null) {
				int idx = underlayStreamCount;
				Iterator iterator2 = revContentRefList.iterator();
				while (iterator2.hasNext()) {
					referenceList11.add(idx, iterator2.next());
					idx++;
				}
			}
			dict.getMap().put(CONTENTS, new PDFArray(referenceList11));
		} else if (rContentList != null) {
			if (cmContents != null && cmContents.size() == 2) {
				int obj = 0;
				while (obj < 2) {
					PDFStream rStream = (PDFStream) cmContents.get(obj);
					destineDoc.disposeList = PDFFilter.encode(rStream, destineDoc.disposeList, destineDoc.compressed,
							destineDoc.compressionLevel);
					int newObjectNumber = rStream.getObjectNumber();
					destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
					destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(rStream);
					if (obj == 0)
						revContentRefList.add(0, new PDFIndirectReference(newObjectNumber, 0));
					else
						revContentRefList.add(new PDFIndirectReference(newObjectNumber, 0));

					obj++;
				}
			}
			dict.getMap().put(CONTENTS, new PDFArray(revContentRefList));
		}

		if (revStreamList != null) {
			PDFStream rStream = null;
			int size = revStreamList.size();
			for (int obj = 0; obj < size; obj++) {
				rStream = (PDFStream) revStreamList.get(obj);
				destineDoc.disposeList = PDFFilter.encode(rStream, destineDoc.disposeList, destineDoc.compressed,
						destineDoc.compressionLevel);
				int newObjectNumber = rStream.getObjectNumber();
				destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
				destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(rStream);
			}
		}

		int objectNumber = dict.getObjectNumber();
		destineDoc.offset[objectNumber] = destineDoc.bytesWritten;
		destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(dict);
		writeActions(destineDoc);
		writeAnnotations(destineDoc);
		if (importedAnnotList != null)
			writeImportedAnnots(destineDoc);

		contentList = null;
	}

	void writeTextAligned(String text, PDFFont font, PDFRect rect, int alignment, double indent,
			double firstLinePosition) throws IOException, PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		TextFormat format = (TextFormat) getTextFormat().clone();
		format.setIndent(indent);
		format.setFirstLinePosition(firstLinePosition);
		format.setAlignment(alignment);
		writeText(text, rect, font, format, measurementUnit, true);
	}

	// Builds the color operands for the current color space, followed either by a
	// color operator or by a space.
	protected String getColorsAndColorSpace(Color color, boolean stroking, boolean appendOperator) {

		String text = null;
		switch (colorspace) {
			case 0:
				text = "";
				text += NumberFormatter.format(color.getRed() / 255.0f) + ' ';
				text += NumberFormatter.format(color.getGreen() / 255.0f) + ' ';
				text += NumberFormatter.format(color.getBlue() / 255.0f);
				if (appendOperator) {
					if (stroking) {
						text += OCRSettings.decryptString("");
					} else {
						text += FileInfo.unscramble("");
					}

				} else
					text += ' ';

				break;
			case 1:
				// RGB to CMYK conversion
				float cyan = 1 - color.getRed() / 255.0f;
				float magenta = 1 - color.getGreen() / 255.0f;
				float yellow = 1 - color.getBlue() / 255.0f;
				float key = 1;
				if (cyan < key)
					key = cyan;
				if (magenta < key)
					key = magenta;
				if (yellow < key)
					key = yellow;
				if (key == 1) {
					cyan = 0;
					magenta = 0;
					yellow = 0;

				} else {
					cyan = (cyan - key) / (1 - key);
					magenta = (magenta - key) / (1 - key);
					yellow = (yellow - key) / (1 - key);

				}
				text = "";
				text += NumberFormatter.format(cyan) + ' ';
				text += NumberFormatter.format(magenta) + ' ';
				text += NumberFormatter.format(yellow) + ' ';
				text += NumberFormatter.format(key);
				if (appendOperator) {
					if (stroking) {
						text += OCRSettings.decryptString("");
					} else {
						text += FileInfo.unscramble("");
					}
				} else
					text += ' ';

				break;
			default:
				break;
		}
		return text;
	}

	synchronized void drawLine(PDFPoint start, PDFPoint end, boolean stroke, boolean fill)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawLine(start.x, start.y, end.x, end.y, stroke, fill);
	}

	// Adds a launch action that runs when the page is opened (6) or closed (7).
	synchronized void addAction(int trigger, PDFActionType actionType, String fileName, boolean withOperation)
			throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decryptString(""))
						+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		if (actionDict == null)
			actionDict = new PDFDict(new HashMap());
		Map actionMap = new HashMap();
		if (actionType == PDFActionType.LAUNCH) {
			actionMap.put(new PDFName("Type"), new PDFName("Action"));
			actionMap.put(new PDFName(""), new PDFName("Launch"));
			actionMap.put(new PDFName(""), new PDFString(fileName, true));
			Map launchMap = new HashMap();
			launchMap.put(new PDFName(""), new PDFString(fileName, true));
			if (withOperation)
				launchMap.put(new PDFName(""), new PDFString(FileInfo.unscramble(""), false));
			actionMap.put(new PDFName(OCRSettings.decryptString("")), new PDFDict(launchMap));
			switch (trigger) {
				case 6:
					if (openActionList == null)
						openActionList = new ArrayList();
					openActionList.add(new PDFDict(actionMap));
					break;
				case 7:
					if (closeActionList == null)
						closeActionList = new ArrayList();
					closeActionList.add(new PDFDict(actionMap));
					break;
				default:
					break;
			}
			return;
		}
		throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
	}

	/**
	 * Returns bottom position of crop rectangle of this page with reference to the
	 * measurement unit specified.
	 * 
	 * @param unit the desired measurement unit.
	 * @return bottom position of crop rectangle
	 */
	double getCropBottomIn(MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, pageCropBottom);
	}

	void writeTextAligned(String text, PDFRect rect, int alignment, double indent, double firstLinePosition)
			throws IOException, PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFFont textFont = font;
		if (textFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			textFont = font;
		}
		TextFormat format = (TextFormat) getTextFormat().clone();
		format.setIndent(indent);
		format.setFirstLinePosition(firstLinePosition);
		format.setAlignment(alignment);
		writeText(text, rect, textFont, format, measurementUnit, true);
	}

	protected PDFPoint updatePageSettings(PDFPoint point) {
		return updatePageSettings(point, measurementUnit);
	}

	/**
	 * Converts the specified rectangle using the page's measurement unit.
	 * 
	 * @param cropRect the rectangle.
	 * @return the converted rectangle
	 */
	PDFRect getCropRectInUnits(PDFRect cropRect) {
		return toPageRect(cropRect, measurementUnit);
	}

	/**
	 * Returns left position of crop rectangle of this page with reference to the
	 * measurement unit specified.
	 * 
	 * @param unit the desired measurement unit.
	 * @return left position of crop rectangle
	 */
	double getCropLeftIn(MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, pageCropLeft);
	}

	synchronized void addAnnotation(PDFAnnot annot) throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_ANNOTATIONS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decryptString(""))
						+ ExceptionMessages.getString(Operation.MODIFY_ANNOTATIONS.toString()), e);
			}
		}
		if (annotList == null)
			annotList = new ArrayList();
		annotList.add(annot.encode(this));
	}

	// Draws the image rotated by the given angle; the image's previous state is restored afterwards.
	void drawImageAt(PDFImage image, PDFPoint point, double width, double height, double angle)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		image.store();
		image.setRotation(angle);
		PDFRect rect = updatePageSettings(new PDFRect(point.x, point.y, width, height));
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	/**
	 * Returns the crop rectangle of this page with reference to the measurement
	 * unit specified.
	 * 
	 * @param unit the desired measurement unit.
	 * @return crop rectangle of the page
	 */
	PDFRect getCropRectIn(MeasurementUnit unit) {
		double left = CoreUtils.convertFromPoints(unit, pageCropLeft);
		double top = CoreUtils.convertFromPoints(unit, pageCropTop);
		double right = CoreUtils.convertFromPoints(unit, pageWidth - pageCropRight);
		double bottom = CoreUtils.convertFromPoints(unit, pageHeight - pageCropBottom);
		PDFRect cropRect = new PDFRect(left, top, right, bottom);
		return cropRect;
	}

	// Offsets the rectangle by margins, header and crop box; when fitToPage is set the size is
	// either clipped to the available area or scaled down keeping its aspect ratio.
	protected PDFRect updatePageSettings(PDFRect rect, MeasurementUnit unit, boolean fitToPage, boolean clip) {
		double width = CoreUtils.convertToPoints(unit, rect.width);
		double height = CoreUtils.convertToPoints(unit, rect.height);
		double x = CoreUtils.convertToPoints(unit, rect.x);
		double y = CoreUtils.convertToPoints(unit, rect.y);
		y += pageTopMargin + pageHeaderHeight + pageCropTop;
		x += pageLeftMargin + pageCropLeft;
		double availableWidth = pageWidth - pageRightMargin - x - pageCropRight;
		double availableHeight = pageHeight - pageBottomMargin - pageFooterHeight - y - pageCropBottom;
		if (fitToPage) {
			if (clip) {
				if (width > availableWidth)
					width = availableWidth;
				if (height > availableHeight)
					height = availableHeight;
			} else if (width > availableWidth || height > availableHeight) {
				double scaleX = availableWidth / width;
				double scaleY = availableHeight / height;
				if (scaleX < scaleY)
					scaleY = scaleX;
				else
					scaleX = scaleY;
				width *= scaleX;
				height *= scaleY;
			}
		}
		x = CoreUtils.convertFromPoints(unit, x);
		y = CoreUtils.convertFromPoints(unit, y);
		width = CoreUtils.convertFromPoints(unit, width);
		height = CoreUtils.convertFromPoints(unit, height);
		return new PDFRect(x, y, width, height);
	}

	private PDFStream createEmptyStream(PDFStdDocument destineDoc) throws PDFException, IOException {
		String empty = "";
		byte[] byteArray = empty.getBytes();
		ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
		PDFStream stream = new PDFStream(new PDFDict(new HashMap()), byteBuffer);
		stream.setObjectNumber(destineDoc.objectRun++);
		return stream;
	}

	/**
	 * Sets the left position of crop rectangle of this page.
	 * 
	 * @param left left position of the crop rectangle.
	 * @param unit measurement unit
	 */
	void setCropLeft(double left, MeasurementUnit unit) throws PDFException, InsufficientPermissionsException, IOException {
		pageCropLeft = CoreUtils.convertToPoints(unit, left);
		List list = getCropBox();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(list));
		updateCropBox();
	}

	private PDFStream createPlaceholderStream(PDFStdDocument destineDoc) throws PDFException, IOException {
		String empty = OCRSettings.decryptString("");
		byte[] byteArray = empty.getBytes();
		ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
		PDFStream stream = new PDFStream(new PDFDict(new HashMap()), byteBuffer);
		stream.setObjectNumber(destineDoc.objectRun++);
		return stream;
	}

	void writeTextIndented(String text, PDFRect rect, double indent, double firstLinePosition)
			throws IOException, PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFFont textFont = font;
		if (textFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			textFont = font;
		}
		TextFormat format = (TextFormat) getTextFormat().clone();
		format.setIndent(indent);
		format.setFirstLinePosition(firstLinePosition);
		writeText(text, rect, textFont, format, measurementUnit, true);
	}

}
