package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class PDFContentWriter extends PDFPageBase implements Usable, Cloneable {
	// content stream the operators are written to
	protected PDFByteOutputStream contentStream;

	protected PDFDict fontDict, fontIndRefDict; // for temp storage

	protected boolean isLastItemShape;

	protected double cursorPosX, cursorPosY;

	protected PDFBrush brush;

	protected PDFPen pen;

	// to know the current values of cursor coordinates in pdf file
	protected double currentX, currentY;

	// offsets added to the X and Y positions
	protected double negOffsetX, negOffsetY;

	protected double pageHeight;

	protected double pageWidth;

	protected boolean moveCursor;

	private boolean clipEnabled;

	static final int ALIGN_LEFT2 = 1;

	static final int ALIGN_MIDDLE = 32;

	private boolean wrapEnabled;

	boolean embedAllGlyphs;
	
	protected synchronized void writeText(String text, PDFRect rect,
			PDFFont font, PDFTextParagraphFormat format,
			MeasurementUnit measurementUnit, boolean considerRefRect,
			PDFRect refRect, boolean setHScale, boolean ignoreStyle)
			throws IOException, PDFException,
			InsufficientPermissionsException {

		if (font == null || rect == null || text == null) {
			throw new PDFException(
					ExceptionMessages.getString(OCRSettings.decodeString("")));
		}

		// nothing to write for empty text unless all glyphs are embedded
		if (text.equals("") && embedAllGlyphs == false)
			return;

		// if text is to be wrapped and writeWrappedText() returns true then
		// text is rendered sucessfully; return
		if (considerRefRect
				&& writeWrappedText(text, rect, font, format, measurementUnit))
			return;

		StringBuffer rotateOp = null;

		if (fontDict == null)
			// assign as new.
			fontDict = new PDFDict(new HashMap());

		if (fontIndRefDict == null)
			fontIndRefDict = new PDFDict(new HashMap()); // for temp storage

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();

		if (format == null)
			format = getTextFormat();

		if (pen == null)
			pen = new PDFPen();

		if (brush == null)
			brush = new PDFBrush();

		StringBuffer sBuf = new StringBuffer();
		StringBuffer sUnder = new StringBuffer();
		// ArrayList of lines after wrapping
		ArrayList wrappedText = new ArrayList();

		double spaceEachSide = 0;
		int align = format.getAlignment();
		
		boolean isUnderline = false;
		if (ignoreStyle == false)
			isUnderline = ((font.getStyle() & 8) == 8);

		//translation for underline
		double underlineThickness = font.getSize()
				* ((float) font.getUnderlineThickness()
				/ font.getUnitsPerEm());
		double underlineTrans = (float) font.getUnderlinePosition()
				/ font.getUnitsPerEm() * 0.012
				+ underlineThickness;
		
		// position of first line
		double firstPosition = CoreUtils.convertToPoints(measurementUnit,
				format.getFirstLinePosition());
		double spaceEachWord = 0.0, lineWidth = 0.0;
		// x cursor position starts from left
		currentX = 0;
		currentY = 0;

		wrapText(text, wrappedText, rect, firstPosition, font, measurementUnit,
				format);

		if (wrappedText.size() == 0) {
			return;
		}

		// Gets correct value in points
		double widthX = CoreUtils.convertToPoints(measurementUnit, rect.x);
		double heightY = CoreUtils.convertToPoints(measurementUnit, rect.y);

		// lineWidth is to store the width of the first line of text and is used
		// in underline option
		// further below.
		lineWidth = 0;

		/*
		 * Tf holds the font resource name: '/' + font name, with 'B' for bold
		 * and 'I' for italic, made unique and followed by a space.
		 */
		String Tf = '/' + (embedAllGlyphs == true ? "" : "") + font.getName();
		if ((font.getStyle() & 2) == 2)
			Tf += "B";
		if ((font.getStyle() & 4) == 4)
			Tf += "I";
		// Make Tf unique
		Tf = makeUniqueName(Tf);
		Tf += ' ';

		lineWidth = font.getWidth((String) wrappedText.get(0),
				MeasurementUnit.POINTS, true);

		// for text scaling if the scaled value needs to appended
		double hScaleVal = 100;
		if (lineWidth != 0)
			hScaleVal = (refRect.width / lineWidth) * 100;

		if (align == 2 || align == 4
				|| align == 8) {
			// for centre and right justify calculate each side space
			spaceEachSide = CoreUtils.convertToPoints(measurementUnit,
					rect.width)
					- lineWidth;

			if (align == 4) {
				spaceEachSide = spaceEachSide / 2.0;
			}
		} else {
			// set left alignment sentinel
			spaceEachSide = 0.0;
		}
		sBuf.append(PDFPageElement.decodeString(""));

		sBuf.append(OCRSettings.decodeString(""));

		if (pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255) {
			sBuf.append(findOrAddTransparency(pen.strokeColor.getAlpha(), 
					brush.fillColor.getAlpha()) +" "+ "" +" ");
		}
		sBuf.append(Tf + Integer.toString(font.getSize()) + ' '
				+ "" + ' ');

		if (ignoreStyle == false) {
			// for drawing stroked fonts
			if ((font.getStyle() & 0x20) == 32) {
				sBuf.append(' '
						+ PDFWriter.formatNumber(font
								.getStrokeWidth())
						+ PDFPageElement.decodeString(""));
				sBuf.append(Integer
						.toString(2)
						+ ' ' + "" + ' ');
				sBuf.append(getColorsAndColorSpace(
						font.getStrokeColor(), true, true));
			} else {
				// for drawing stroked fonts
				if ((font.getStyle() & 0x10) == 16) {
					sBuf.append(PDFWriter
							.formatNumber(font.getStrokeWidth())
							+ OCRSettings.decodeString(""));
					sBuf.append(Integer
							.toString(1)
							+ ' ' + "" + ' ');

					sBuf.append(getColorsAndColorSpace(
							font.getStrokeColor(), true, true));
				} else {
					sBuf.append(Integer
							.toString(0)
							+ ' ' + "" + ' ');
				}
			}
		} else {
			sBuf
					.append(Integer
							.toString(3)
							+ ' ' + "" + ' ');

		}

		sBuf.append(getColorsAndColorSpace(font.getColor(),
				false, true));

		double positionX = 0, positionY = 0;

		if (align == 2) {

			positionX = widthX - currentX + spaceEachSide + negOffsetX;
			positionY = pageHeight - heightY - font.getSize()
					+ negOffsetY;

			// / underlining for right align
			if (isUnderline == true) {
				double xValStartPoint = font.getSize() + underlineTrans;
				double xVal = widthX - currentX + spaceEachSide
						+ negOffsetX;
				double yVal = pageHeight - heightY
						- xValStartPoint + negOffsetY;

				// set the ul thickness
				sUnder
						.append(PDFPageElement.decodeString("")
								+ PDFWriter
										.formatNumber(underlineThickness)
								+ OCRSettings.decodeString(""));

				// starting point of underline
				sUnder.append(PDFWriter.formatNumber(xVal) + ' '
						+ PDFWriter.formatNumber(yVal)
						+ PDFPageElement.decodeString(""));

				// end value of underline
				sUnder.append(PDFWriter.formatNumber(widthX - currentX
						+ lineWidth + spaceEachSide + negOffsetX)
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - heightY
								- xValStartPoint + negOffsetY)
						+ OCRSettings.decodeString("")
						+ getColorsAndColorSpace(
								font.getColor(), true, true)
						+ PDFPageElement.decodeString(""));
				sUnder.append(OCRSettings.decodeString(""));

			}
		} else if (align == 4) {

			positionX = widthX - currentX + spaceEachSide
					+ firstPosition / 2 + negOffsetX;
			positionY = pageHeight - heightY - font.getSize()
					+ negOffsetY;

			// / underlining for center align
			if (isUnderline == true) {
				double xValStartPoint = font.getSize() + underlineTrans;
				double xVal = widthX - currentX + spaceEachSide
						+ firstPosition / 2 + negOffsetX;
				double yVal = pageHeight - heightY
						- xValStartPoint + negOffsetY;

				// set the ul thickness
				sUnder
						.append(PDFPageElement.decodeString("")
								+ PDFWriter
										.formatNumber(underlineThickness)
								+ OCRSettings.decodeString(""));

				// starting point of underline
				sUnder.append(PDFWriter.formatNumber(xVal) + ' '
						+ PDFWriter.formatNumber(yVal)
						+ PDFPageElement.decodeString(""));

				// end value of underline
				sUnder
						.append(PDFWriter.formatNumber(widthX
								- currentX + lineWidth
								+ spaceEachSide
								+ (firstPosition / 2) + negOffsetX)
								+ ' '
								+ PDFWriter
										.formatNumber(pageHeight - heightY
												- xValStartPoint + negOffsetY)
								+ OCRSettings.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true,
										true) + PDFPageElement.decodeString(""));
				sUnder.append(OCRSettings.decodeString(""));
			}
		} else if (align == 8) {

			// calculate spaces for the text

			if (countWords((String) wrappedText.get(0)) > 1) {
				spaceEachWord = spaceEachSide - firstPosition;
				spaceEachWord = spaceEachWord
						/ (countWords((String) wrappedText.get(0)) - 1);
				sBuf.append(PDFWriter.formatNumber(spaceEachWord) + ' '
						+ "" + ' ');
			} else {
				spaceEachWord = spaceEachSide - firstPosition;
				sBuf.append(PDFWriter.formatNumber(spaceEachWord) + ' '
						+ "" + ' ');
			}

			positionX = widthX + firstPosition - currentX + negOffsetX;
			positionY = pageHeight - heightY - font.getSize()
					+ negOffsetY;

			// / underlining for justify align
			if (isUnderline == true) {
				double xValStartPoint = font.getSize() + underlineTrans;
				double xVal = widthX + firstPosition
						- (float) currentX + negOffsetX;
				double yVal = pageHeight - heightY
						- xValStartPoint + negOffsetY;

				// set the ul thickness
				sUnder
						.append(PDFPageElement.decodeString("")
								+ PDFWriter
										.formatNumber(underlineThickness)
								+ OCRSettings.decodeString(""));

				// starting point of underline
				sUnder.append(PDFWriter.formatNumber(xVal) + ' '
						+ PDFWriter.formatNumber(yVal)
						+ PDFPageElement.decodeString(""));

				// end value of underline
				sUnder.append(PDFWriter.formatNumber(widthX - currentX
						+ lineWidth + spaceEachSide + negOffsetX)
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - heightY
								- xValStartPoint + negOffsetY)
						+ OCRSettings.decodeString("")
						+ getColorsAndColorSpace(
								font.getColor(), true, true)
						+ PDFPageElement.decodeString(""));
				sUnder.append(OCRSettings.decodeString(""));

			}
		} else {

			/* set left alignment sentinel */
			positionX = widthX + firstPosition - currentX + negOffsetX;
			positionY = pageHeight - heightY - font.getSize()
					+ negOffsetY;
			// / underlining for left align
			if (isUnderline == true) {
				double xValStartPoint = font.getSize() + underlineTrans;
				double xVal = widthX + firstPosition - currentX
						+ negOffsetX;
				double yVal = pageHeight - heightY
						- xValStartPoint + negOffsetY;

				// set the ul thickness
				sUnder
						.append(PDFPageElement.decodeString("")
								+ PDFWriter
										.formatNumber(underlineThickness)
								+ OCRSettings.decodeString(""));

				// starting point of underline
				sUnder.append(PDFWriter.formatNumber(xVal) + ' '
						+ PDFWriter.formatNumber(yVal)
						+ PDFPageElement.decodeString(""));

				// end value of underline
				sUnder.append(PDFWriter.formatNumber(widthX
						+ firstPosition - currentX + lineWidth + negOffsetX)
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - heightY
								- xValStartPoint + negOffsetY)
						+ OCRSettings.decodeString("")
						+ getColorsAndColorSpace(
								font.getColor(), true, true)
						+ PDFPageElement.decodeString(""));
				sUnder.append(OCRSettings.decodeString(""));

			}
		}

		// handle rotation of text
		// setting rotate property on moves the coordinates
		if (format.getRotation() != 0) {
			format.setRotation(format.getRotation() % 360);
			double tempRotation = format.getRotation();
			if (tempRotation < 0)
				format.setRotation(tempRotation + 360);

			/*
			 * get angle for rotation matrix transformation
			 */
			if (tempRotation != 0) {
				double ang = -tempRotation / 180 * Math.PI;
				float cosAng = (float) Math.cos(ang);
				float sineAng = (float) Math.sin(ang);

				int anchor = format.getAnchor();
				double x = widthX + negOffsetX;
				double y = pageHeight - heightY + negOffsetY;
				PDFPoint tempPt = computeAnchorPoint(x, y, rect, anchor);
				x = tempPt.getX();
				y = tempPt.getY();

				// moving it to anchor point
				double transX = x + (-x * cosAng + y * -sineAng);
				double transY = y + (-x * -sineAng - y * cosAng);

				rotateOp = new StringBuffer();
				rotateOp.append(PDFWriter.formatNumber(cosAng) + ' '
						+ PDFWriter.formatNumber(-sineAng) + ' '
						+ PDFWriter.formatNumber(sineAng) + ' '
						+ PDFWriter.formatNumber(cosAng) + ' '
						+ PDFWriter.formatNumber(transX) + ' '
						+ PDFWriter.formatNumber(transY) + ' ');
				sBuf.append(rotateOp + "" + ' ');
				format.setRotation(0);
			}
		}

		// set default line space to line height of font
		double defLineSpace = font.getHeight();
		if (format.getLineSpacing() != 0) {
			// for non default line height i.e. for +ve line spacing
			defLineSpace = defLineSpace + format.getLineSpacing();
		}

		sBuf.append(PDFWriter.formatNumber(defLineSpace) + ' '
				+ "" + ' ');

		// add word spacing
		if (format.getWordSpacing() != 0) {
			sBuf.append(PDFWriter.formatNumber(format.getWordSpacing())
					+ ' ' + "" + ' ');
		}

		// add character spacing
		if (format.getCharSpacing() != 0) {
			sBuf.append(PDFWriter.formatNumber(format.getCharSpacing())
					+ ' ' + "" + ' ');
		}

		// Horizontal scaling
		if (format.getHorizontalScaling() >= 0) {
			if ((int) format.getHorizontalScaling() != 100)
				sBuf.append(PDFWriter.formatNumber(format
						.getHorizontalScaling())
						+ ' ' + "" + ' ');
		}

		// positionY of the font has to be corrected by adding the descent of
		// the
		// font
		positionY = positionY
				+ ((float) font.getDescent() / (float) font
						.getUnitsPerEm()) * font.getSize();

		sBuf.append(PDFWriter.formatNumber(font.getHeight()) + ' '
				+ "" + ' ');

		sBuf.append(PDFWriter.formatNumber(positionX) + ' '
				+ PDFWriter.formatNumber(positionY) + ' ' + ""
				+ ' ');

		if (setHScale == true)
			sBuf.append(PDFWriter.formatNumber(hScaleVal) + ' ' + ""
					+ ' ');

		if (font.getEncoding() == 1) {

			// / For justified.
			if (spaceEachWord == 0.0)

				sBuf.append(PDFString.toHexString(new String(font
						.updateGlyphList((String) wrappedText.get(0)),
						PDFPageElement.decodeString(""))) + ' ' + "" + ' ');
			else {
				double dblSpaceEachWord = 0.0;

				if (spaceEachWord > 0.0) {
					// calculate space left to be negative ( -spaceEachWord*1000/fontSize )
					dblSpaceEachWord = -(spaceEachWord * 1000 / font.getSize());
				} else {
					dblSpaceEachWord = Math
							.abs(spaceEachWord * 1000 / font.getSize());
				}

				String strLine = (String) wrappedText.get(0);
				if (strLine != null && strLine.indexOf(' ') != -1) {
					String s[] = strLine.split(PDFPageElement.decodeString(""));
					sBuf.append("");
					for (int i = 0; i < s.length; i++) {
						sBuf.append(PDFString.toHexString(new String(font
								.updateGlyphList(s[i]
										+ (i + 1 < s.length ? OCRSettings.decodeString("")
												: "")),
								PDFPageElement.decodeString(""))));
						if (i + 1 < s.length)
							sBuf.append(PDFWriter
									.formatNumber(dblSpaceEachWord)
									+ ' ');
					}
					sBuf.append(OCRSettings.decodeString(""));
				} else {
					sBuf.append(PDFString.toHexString(new String(font
							.updateGlyphList((String) wrappedText.get(0)),
							OCRSettings.decodeString(""))) + ' ' + "" + ' ');
				}
			}
		}
		// other encodings
		else
			sBuf.append(PDFString.toLiteral(PDFString.escape(new String(font
					.updateGlyphList((String) wrappedText.get(0)),
					PDFPageElement.decodeString(""))))
					+ ' ' + "" + ' ');

		isLastItemShape = false; // coz a string is last written

		// update currentX, Y
		if (align == 4 || align == 2)
			currentX = widthX + firstPosition + spaceEachSide;
		else
			currentX = widthX + firstPosition;

		currentY = heightY;

		// if wrap option is enabled, writer wraps the text and writes
		if (format.isWrap()) {
			int size = wrappedText.size();
			for (int i = 1; i < size; i++) {

				// calculate the string width
				lineWidth = font.getWidth((String) wrappedText.get(i),
						MeasurementUnit.POINTS, true);

				// for justified text, once we know the width of string and
				// positions, calculate
				// spaces to be introduced between the words.
				if (align == 4
						|| align == 2
						|| align == 8) {
					// subtract total line width of curline from the line width
					// of next line and calculate space for a side
					spaceEachSide = CoreUtils.convertToPoints(measurementUnit,
							rect.width)
							- lineWidth;

					if (align == 4) {
						spaceEachSide = spaceEachSide / 2.0;
					}

				} else {
					// set left alignment sentinel
					spaceEachSide = 0.0;
				}

				if (align == 2) {
					sBuf.append(PDFWriter.formatNumber(widthX - currentX
							+ spaceEachSide + firstPosition)
							+ ' '
							+ PDFWriter.formatNumber(currentY - heightY)
							+ ' ' + "" + ' ');

					// set the ul (currentX is not updated here)
					if (isUnderline == true) {

						// pretend that the lineheightY is the same as the
						// defaultLine Height
						// heightY will not be updated though.
						double xValStartPoint = underlineTrans;
						double xVal = widthX + spaceEachSide
								+ negOffsetX;
						double lineHeightY = font.getHeight()
								* (i + 1);
						double yVal = pageHeight - currentY
								- lineHeightY - xValStartPoint
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;

						// set the ul thickness
						sUnder
								.append(OCRSettings.decodeString("")
										+ PDFWriter
												.formatNumber(underlineThickness)
										+ PDFPageElement.decodeString(""));

						// starting point of underline
						sUnder.append(PDFWriter.formatNumber(xVal) + ' '
								+ PDFWriter.formatNumber(yVal)
								+ OCRSettings.decodeString(""));

						// end value of underline
						sUnder.append(PDFWriter.formatNumber(xVal
								+ lineWidth - negOffsetX)
								+ ' '
								+ PDFWriter.formatNumber(yVal)
								+ PDFPageElement.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true, true)
								+ OCRSettings.decodeString(""));
						sUnder.append(PDFPageElement.decodeString(""));
					}
					firstPosition = 0;
				} else if (align == 4) {
					// firstPosition is divided by 2 for center align
					sBuf.append(PDFWriter
							.formatNumber(widthX - currentX + spaceEachSide
									+ firstPosition / 2)
							+ ' '
							+ PDFWriter.formatNumber(currentY - heightY)
							+ ' ' + "" + ' ');

					// set the ul (currentX is not updated here)
					if (isUnderline == true) {

						// pretend that the lineheightY is the same as the
						// defaultLine Height
						// heightY will not be updated though.
						double xValStartPoint = underlineTrans;
						double xVal = widthX + spaceEachSide
								+ negOffsetX;
						double lineHeightY = font.getHeight()
								* (i + 1);
						double yVal = pageHeight - currentY
								- lineHeightY - xValStartPoint
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;

						// set the ul thickness
						sUnder
								.append(OCRSettings.decodeString("")
										+ PDFWriter
												.formatNumber(underlineThickness)
										+ PDFPageElement.decodeString(""));

						// starting point of underline
						sUnder.append(PDFWriter.formatNumber(xVal) + ' '
								+ PDFWriter.formatNumber(yVal)
								+ OCRSettings.decodeString(""));

						// end value of underline
						sUnder.append(PDFWriter.formatNumber(xVal
								+ lineWidth - negOffsetX)
								+ ' '
								+ PDFWriter.formatNumber(yVal)
								+ PDFPageElement.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true, true)
								+ OCRSettings.decodeString(""));
						sUnder.append(PDFPageElement.decodeString(""));
						firstPosition = 0;
					}
				} else if (align == 8) {
					// in case of justify alignment the wrapped text has 1
					// space between each word
					// in order to justify it recalculate inter word spacing.

					if (i == size - 1 && format.isJustifyLastLine() == false) {
						// last line is not justified
						spaceEachWord = 0.0;
						sBuf.append(OCRSettings.decodeString(""));
					} else if (countWords((String) wrappedText.get(i)) > 1) {
						spaceEachWord = (spaceEachSide)
								/ (countWords((String) wrappedText.get(i)) - 1);
						sBuf
								.append(PDFWriter
										.formatNumber(spaceEachWord)
										+ ' ' + "" + ' ');
					} else {
						spaceEachWord = 0.0; // since 1 word 0 width is
						// used justifyoperator
						sBuf.append(PDFPageElement.decodeString(""));
					}
					sBuf
							.append(PDFWriter.formatNumber(widthX
									- currentX)
									+ ' '
									+ PDFWriter.formatNumber(currentY
											- heightY) + ' ' + "" + ' ');

					// set the ul (currentX is not updated here)
					if (isUnderline == true) {

						// pretend that the lineheightY is the same as the
						// defaultLine Height
						// heightY will not be updated though.
						double xValStartPoint = underlineTrans;
						double xVal = currentX - firstPosition
								+ negOffsetX;
						double lineHeightY = font.getHeight()
								* (i + 1);
						double yVal = pageHeight - currentY
								- lineHeightY - xValStartPoint
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;

						// set the ul thickness
						sUnder
								.append(OCRSettings.decodeString("")
										+ PDFWriter
												.formatNumber(underlineThickness)
										+ PDFPageElement.decodeString(""));

						// starting point of underline
						sUnder.append(PDFWriter.formatNumber(xVal) + ' '
								+ PDFWriter.formatNumber(yVal)
								+ OCRSettings.decodeString(""));

						// if the last line is not justified the underline
						// ends at the line width, else at the rect width
						if (i == size - 1 && !format.isJustifyLastLine())
							sUnder.append(PDFWriter.formatNumber(xVal
									+ lineWidth - negOffsetX)
									+ ' '
									+ PDFWriter.formatNumber(yVal)
									+ PDFPageElement.decodeString("")
									+ getColorsAndColorSpace(font.getColor(), true, true)
									+ OCRSettings.decodeString(""));
						else
							sUnder.append(PDFWriter.formatNumber(xVal
									+ CoreUtils.convertToPoints(measurementUnit,
											rect.width))
									+ ' '
									+ PDFWriter.formatNumber(yVal)
									+ PDFPageElement.decodeString("")
									+ getColorsAndColorSpace(font.getColor(), true, true)
									+ OCRSettings.decodeString(""));
						sUnder.append(PDFPageElement.decodeString(""));
						firstPosition = 0;
					}
				} else {
					sBuf.append(PDFWriter.formatNumber(widthX - currentX)
							+ ' '
							+ PDFWriter.formatNumber(currentY - heightY)
							+ ' ' + "" + ' ');

					// set the ul only (currentX is not updated here)
					if (isUnderline == true) {

						// pretend that the lineheightY is the same as the
						// defaultLine Height
						// heightY will not be updated though.
						double xValStartPoint = underlineTrans;
						double xVal = currentX - firstPosition + negOffsetX;
						double lineHeightY = font.getHeight()
								* (i + 1);
						double yVal = pageHeight - currentY
								- lineHeightY - xValStartPoint
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;

						// set the ul thickness
						sUnder
								.append(OCRSettings.decodeString("")
										+ PDFWriter
												.formatNumber(underlineThickness)
										+ PDFPageElement.decodeString(""));

						// starting point of underline
						sUnder.append(PDFWriter.formatNumber(xVal) + ' '
								+ PDFWriter.formatNumber(yVal)
								+ OCRSettings.decodeString(""));

						// end value of underline
						sUnder.append(PDFWriter.formatNumber(xVal
								+ lineWidth - negOffsetX)
								+ ' '
								+ PDFWriter.formatNumber(yVal)
								+ PDFPageElement.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true, true)
								+ OCRSettings.decodeString(""));
						sUnder.append(PDFPageElement.decodeString(""));
						firstPosition = 0;
					}
				}

				if (i < size)
					sBuf.append(OCRSettings.decodeString(""));

				// write the string
				if (font.getEncoding() == 1) {

					// for justified
					if (spaceEachWord == 0.0)
						sBuf.append(PDFString.toHexString(new String(font
								.updateGlyphList((String) wrappedText.get(i)),
								PDFPageElement.decodeString(""))) + ' ' + "" + ' ');
					else {
						double dblSpaceEachWord = 0.0;

						if (spaceEachWord > 0.0) {
							// calculate space left to be negative ( -spaceEachWord*1000/fontSize )
							dblSpaceEachWord = -(spaceEachWord * 1000 / font
									.getSize());
						} else {
							dblSpaceEachWord = Math.abs(spaceEachWord * 1000
									/ font.getSize());
						}

						String strLine = (String) wrappedText.get(i);
						if (strLine != null && strLine.indexOf(' ') != -1) {
							String s[] = strLine.split(PDFPageElement.decodeString(""));
							sBuf.append("");
							for (int j = 0; j < s.length; j++) {
								sBuf.append(PDFString.toHexString(new String(
										font.updateGlyphList(s[j]
												+ (j + 1 < s.length ? OCRSettings.decodeString(
														"")
														: "")),
										PDFPageElement.decodeString(""))));
								if (j + 1 < s.length)
									sBuf
											.append(PDFWriter
													.formatNumber(dblSpaceEachWord)
													+ ' ');
							}
							sBuf.append(OCRSettings.decodeString(""));
						} else {
							sBuf
									.append(PDFString
											.toHexString(new String(font
													.updateGlyphList((String) wrappedText
															.get(i)),
													OCRSettings.decodeString("")))
											+ ' ' + "" + ' ');
						}
					}
				} else {
					sBuf.append(PDFString.toLiteral(PDFString.escape(new String(
							font.updateGlyphList((String) wrappedText.get(i)),
							PDFPageElement.decodeString("")))) + ' ' + "" + ' ');
				}
				if (align == 2)
					currentX = widthX + spaceEachSide;
				else if (align == 4)
					currentX = widthX + spaceEachSide + firstPosition / 2;
				else
					currentX = widthX;
				currentY = heightY;
			}
		}

		if (align == 8) {
			spaceEachWord = 0.0;
			sBuf.append(OCRSettings.decodeString(""));
		}

		if (moveCursor == true) {
			int size = 0;
			// set cursor x value
			if (align == 1)
				if (format.isWrap()) {
					size = wrappedText.size();
					cursorPosY += ((size - 1) * font.getHeight());
					if (size > 1)
						cursorPosX = font.getWidth((String) wrappedText
								.get(size - 1), MeasurementUnit.POINTS, true);
					else
						cursorPosX += font.getWidth((String) wrappedText
								.get(size - 1), MeasurementUnit.POINTS, true);
				} else {
					cursorPosX += font.getWidth((String) wrappedText.get(0),
							MeasurementUnit.POINTS, true);

					// check if doc wide is greater than the page width.
					// if yes reset the cursor to next lineHeightY.
					// assuming it starts from origin
					if (cursorPosX >= pageWidth) {
						cursorPosX = 0;
						cursorPosY += (font.getHeight());
					}
				}
			else {
				if (format.isWrap()) {
					size = wrappedText.size();
					cursorPosY += (size * font.getHeight());
				} else {
					cursorPosY += (font.getHeight());
				}
				cursorPosX = CoreUtils.convertToPoints(measurementUnit, rect.x);
			}
		}
		sBuf.append(PDFPageElement.decodeString(""));
		// check whether the text was rotated
		if (rotateOp != null)
			sBuf.append(new StringBuffer().append(rotateOp).append("").append(' ').append(sUnder).toString());
		else
			sBuf.append(sUnder);
		sBuf.append(OCRSettings.decodeString(""));

		contentStream.write(sBuf.toString().getBytes());
		// strip the name and add an entry to the font dictionary if the name
		// is not existing already
		Tf = Tf.substring(1, Tf.length() - 1);

		PDFFont retVal = fontDict.getValueAsFont(new PDFName(Tf));

		if (retVal == null) { // not used before
			PDFName key = new PDFName(Tf);
			// set font name as fontName + style
			fontDict.getMap().put(key, font);
			fontIndRefDict.getMap().put(key, key);
		} else {
			// the name is already used: update the glyph list of the font
			// stored under it if the encoding is the same
			PDFFont temp = (PDFFont) fontDict.getMap().get(
					new PDFName(Tf));
			if (font.getEncoding() == temp.getEncoding()) { // same encoding
				temp.updateGlyphList(text);
			}
		}

		// add needed glyphs to font's content
		if (embedAllGlyphs == true && font.getType() != 1) {
			char[] glyphs = new char[224]; // from 32 to 255
			// ascii
			char charCode = (char) 0x20;

			for (int i = 0; i < glyphs.length; i++, charCode++)
				glyphs[i] = charCode;

			font.updateGlyphList(new String(glyphs));
		} else
			font.updateGlyphList(text);

	}

}
