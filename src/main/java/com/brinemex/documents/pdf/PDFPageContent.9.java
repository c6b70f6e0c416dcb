package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {
	protected double negOffsetX;
	protected double negOffsetY;
	protected double currentX;
	protected double currentY;
	protected double pageHeight;
	protected double pageWidth;
	protected double cursorPosX;
	protected double cursorPosY;
	protected boolean moveCursor;
	protected PDFBrush brush;
	protected PDFPen pen;
	private boolean clipEnabled;
	protected boolean isLastItemShape;
	protected PDFDict fontIndRefDict;
	protected PDFByteOutputStream contentStream;
	protected PDFDict fontDict;
	boolean embedAllGlyphs;
	static final int ALIGN_LEFT2 = 1;
	static final int ALIGN_MIDDLE = 32;
	private boolean wrapEnabled;

	/**
	 * Writes text to the page.
	 *
	 * @param text   String text to be written to the page.
	 * @param rect   Bounding rectangle containing the text.
	 * @param font   Font object.
	 * @param format Text format; the default format is used if null.
	 * @param unit   Measurement units for rect.
	 * @param wrap   If true, apply wrap properties for rect. Otherwise, just use the
	 *               position.
	 * @throws IOException                      If an I/O error occurs.
	 * @throws PDFException                     If text, rect or font is null.
	 * @throws InsufficientPermissionsException If permission is denied for
	 *                                          modifying document contents.
	 */
	protected synchronized void writeText(String text, PDFRect rect, PDFFont font, TextFormat format,
			MeasurementUnit unit, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException de) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.unscramble(""))
						+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), de);
			}
		}
		if (font == null || rect == null || text == null) {
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}

		if (text.equals("") && (embedAllGlyphs == false)) { //$NON-NLS-1$
			return;
		}

		if (wrap) {
			// If it returns true, the text has been written and nothing more is needed
			if (writeWrappedText(text, rect, font, format, unit)) {
				return;
			}
		}

		double tOriginX = 0.0;
		double tOriginY = 0.0;
		StringBuffer rotateOp = null;
		String key;
		double correctedX = 0.0, correctedY = 0.0;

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
		Color tempFillColor = brush.fillColor, tempStrokeColor = pen.strokeColor;
		brush.fillColor = font.getColor();
		pen.strokeColor = font.getStrokeColor();
		StringBuffer sb = new StringBuffer();
		StringBuffer underline = new StringBuffer();
		ArrayList lines = new ArrayList();
		double correctionWidth = 0;
		int align = format.getAlignment();
		boolean underlined = (font.getStyle() & 8) == 8;
		double underlineThickness = font.getSize() * ((float) font.getUnderlineThickness() / font.getUnitsPerEm());
		double underlinePosition = ((float) font.getUnderlinePosition() / font.getUnitsPerEm() * .012d) + underlineThickness;
		double firstLinePosition = CoreUtils.convertToPoints(unit, format.getFirstLinePosition());
		double wordSpacing = 0.0;
		currentX = 0;
		currentY = 0;
		wrapText(text, lines, rect, firstLinePosition, font, unit, format);
		if (lines.size() == 0) { // nothing to write; the code below reads the first line
			return;
		}
		double pRectX = CoreUtils.convertToPoints(unit, rect.x);
		double pRectY = CoreUtils.convertToPoints(unit, rect.y);
		double width = 0;
		key = '/' + (embedAllGlyphs ? "" : "") + font.getName(); //$NON-NLS-1$ //$NON-NLS-2$
		if ((font.getStyle() & 2) == 2) {
			key += 'B';
		}
		if ((font.getStyle() & 4) == 4) {
			key += 'I';
		}

		key = makeUniqueName(key);
		key = key + ' ';
		width = font.getWidth((String) lines.get(0), MeasurementUnit.POINTS, false);
		if (align == 2 || align == 4 || align == 8) {
			correctionWidth = CoreUtils.convertToPoints(unit, rect.width) - width;
			if (align == 4) {
				correctionWidth /= 2.0;
			}
		}
		sb.append(FileInfo.unscramble(""));
		sb.append(OCRSettings.decryptString(""));
		if (pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255) {
			sb.append(findOrAddTransparency(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha())).append(' ')
					.append("").append(' '); //$NON-NLS-1$
		}
		sb.append(key).append(Integer.toString(font.getSize())).append(' ').append("").append(' '); //$NON-NLS-1$
		if ((font.getStyle() & 0x20) == 32) {
			sb.append(' ' + NumberFormatter.format(font.getStrokeWidth()) + FileInfo.unscramble(""));
			sb.append(Integer.toString(2)).append(' ').append("").append(' '); //$NON-NLS-1$
			sb.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
		} else if ((font.getStyle() & 0x10) == 16) {
			sb.append(NumberFormatter.format(font.getStrokeWidth()) + OCRSettings.decryptString(""));
			sb.append(Integer.toString(1)).append(' ').append("").append(' '); //$NON-NLS-1$
			sb.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
		} else {
			sb.append(Integer.toString(0)).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		sb.append(getColorsAndColorSpace(font.getColor(), false, true));
		if (align == 2) {
			tOriginX = pRectX - currentX + correctionWidth + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.unscramble("") + NumberFormatter.format(underlineThickness)
						+ OCRSettings.decryptString(""));
				correctedX = pRectX - currentX + correctionWidth + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						NumberFormatter.format(correctedX) + ' ' + NumberFormatter.format(correctedY) + FileInfo.unscramble(""));
				underline.append(NumberFormatter.format(pRectX - currentX + width + correctionWidth + negOffsetX) + ' '
						+ NumberFormatter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
						+ OCRSettings.decryptString("")
						+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.unscramble(""));
				underline.append(OCRSettings.decryptString(""));
			}

		} else if (align == 4) {
			tOriginX = pRectX - currentX + correctionWidth + firstLinePosition / 2.0 + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.unscramble("") + NumberFormatter.format(underlineThickness)
						+ OCRSettings.decryptString(""));
				correctedX = pRectX - currentX + correctionWidth + firstLinePosition / 2.0 + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						NumberFormatter.format(correctedX) + ' ' + NumberFormatter.format(correctedY) + FileInfo.unscramble(""));
				underline.append(
						NumberFormatter.format(pRectX - currentX + width + correctionWidth + firstLinePosition / 2.0
								+ negOffsetX) + ' '
								+ NumberFormatter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
								+ OCRSettings.decryptString("")
								+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.unscramble(""));
				underline.append(OCRSettings.decryptString(""));
			}
		}

		else if (align == 8) {
			if (countWords((String) lines.get(0)) > 1) {
				wordSpacing = (correctionWidth - firstLinePosition) / (countWords((String) lines.get(0)) - 1);
				sb.append(NumberFormatter.format(wordSpacing)).append(' ').append("").append(' ');
			} else {
				wordSpacing = correctionWidth - firstLinePosition;
				sb.append(NumberFormatter.format(wordSpacing)).append(' ').append("").append(' ');
			}
			tOriginX = pRectX + firstLinePosition - currentX + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.unscramble("") + NumberFormatter.format(underlineThickness) + OCRSettings.decryptString(""));
				correctedX = pRectX + firstLinePosition - (float) currentX + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						NumberFormatter.format(correctedX) + ' ' + NumberFormatter.format(correctedY) + FileInfo.unscramble(""));
				underline.append(NumberFormatter.format(pRectX - currentX + width + correctionWidth + negOffsetX) + ' '
						+ NumberFormatter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
						+ OCRSettings.decryptString("")
						+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.unscramble(""));
				underline.append(OCRSettings.decryptString(""));
			}
		} else {
			tOriginX = pRectX + firstLinePosition - currentX + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.unscramble("") + NumberFormatter.format(underlineThickness)
						+ OCRSettings.decryptString(""));
				correctedX = pRectX + firstLinePosition - currentX + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						NumberFormatter.format(correctedX) + ' ' + NumberFormatter.format(correctedY) + FileInfo.unscramble(""));
				underline.append(
						NumberFormatter.format(pRectX + firstLinePosition - currentX + width + negOffsetX) + ' '
								+ NumberFormatter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
								+ OCRSettings.decryptString("")
								+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.unscramble(""));
				underline.append(OCRSettings.decryptString(""));
			}
		}
		if (format.getRotation() != 0) {
			format.setRotation(format.getRotation() % 360);
			double angle = format.getRotation();
			if (angle < 0) {
				format.setRotation(angle + 360);// to ensure the value is positive
			}
			if (angle != 0) {
				// Rotate the text about its anchor point
				double rot = -angle / 180 * Math.PI;
				float wordBreak = (float) Math.cos(rot);
				float d = (float) Math.sin(rot);
				int rotationAnchor = format.getRotationAnchor();
				double px = pRectX + negOffsetX, py = (pageHeight - pRectY + negOffsetY);
				PDFPoint pPoint = computeAnchorPoint(px, py, rect, rotationAnchor);
				px = pPoint.getX();
				py = pPoint.getY();

				// Translation that keeps the anchor point in place
				double tilde_e = px + (-px * wordBreak + py * -d);
				double tilde_f = py + (-px * -d - py * wordBreak);
				rotateOp = new StringBuffer();
				rotateOp.append(
						NumberFormatter.format(wordBreak) + ' ' + NumberFormatter.format(-d) + ' '
								+ NumberFormatter.format(d) + ' ' + NumberFormatter.format(wordBreak) + ' '
								+ NumberFormatter.format(tilde_e) + ' ' + NumberFormatter.format(tilde_f) + ' ');
				sb.append(rotateOp).append("").append(' '); //$NON-NLS-1$
				format.setRotation(0);
			}
		}
		double spaceBtLines = font.getHeight();
		if (format.getLineSpacing() != 0) {
			spaceBtLines += format.getLineSpacing();
		}
		sb.append(NumberFormatter.format(spaceBtLines)).append(' ').append("").append(' '); //$NON-NLS-1$

		if (format.getWordSpacing() != 0) {
			sb.append(NumberFormatter.format(format.getWordSpacing())).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		if (format.getCharSpacing() != 0) {
			sb.append(NumberFormatter.format(format.getCharSpacing())).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		if (format.getHorizontalScaling() >= 0 && ((int) format.getHorizontalScaling() != 100)) {
			sb.append(NumberFormatter.format(format.getHorizontalScaling())).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		sb.append(NumberFormatter.format(tOriginX)).append(' ').append(NumberFormatter.format(tOriginY)).append(' ')
				.append("").append(' '); //$NON-NLS-1$
		if (font.getEncoding() == 1) {
			if (wordSpacing == 0) {
				sb.append(PDFString.toHexString(
						new String(font.updateGlyphList((String) lines.get(0)),
								FileInfo.unscramble(""))))
						.append(' ').append("").append(' '); //$NON-NLS-1$
			} else
			{
				double adjustVal = 0.0;
				if (wordSpacing > 0) {
					adjustVal = (0 - (wordSpacing * 1000) / font.getSize());
				} else {
					adjustVal = Math.abs((wordSpacing * 1000) / font.getSize());
				}
				String line = ((String) lines.get(0));
				if ((line == null) || (line.indexOf(' ') == -1)) // if single line has only single word
				{
					sb.append(PDFString.toHexString(
							new String(font.updateGlyphList((String) lines.get(0)),
									OCRSettings.decryptString(""))))
							.append(' ').append("").append(' '); //$NON-NLS-1$
				} else // TJ operator with an adjustment between words
				{
					String[] dem = line.split(FileInfo.unscramble(""));
					sb.append(""); //$NON-NLS-1$
					for (int k = 0; k < dem.length; k++) {
						sb.append(PDFString.toHexString(
								new String(
										font.updateGlyphList(
												dem[k] + ((k + 1 < dem.length) ? OCRSettings.decryptString("") : "")), //$NON-NLS-1$
										FileInfo.unscramble(""))));
						if (k + 1 < dem.length) {
							sb.append(NumberFormatter.format(adjustVal) + ' ');
						}
					}
					sb.append(OCRSettings.decryptString(""));
				} // end of TJ operator block
			}
		} else {
			sb.append(PDFString.toLiteral(PDFString.escape(new String(font.updateGlyphList((String) lines.get(0)),
					FileInfo.unscramble("")))))
					.append(' ').append("").append(' '); //$NON-NLS-1$
		}
		isLastItemShape = false;

		if ((align == 2) || (align == 4)) {
			currentX = pRectX + firstLinePosition + correctionWidth;
		} else {
			currentX = pRectX + firstLinePosition;
		}
		currentY = pRectY;
		if (format.isWrap()) {
			int noOfLines = lines.size();
			for (int p = 1; p < noOfLines; p++) {
				width = font.getWidth((String) lines.get(p), MeasurementUnit.POINTS, false);
				if (align == 2 || align == 4 || align == 8) {
					correctionWidth = CoreUtils.convertToPoints(unit, rect.width) - width;
					if (align == 4) {
						correctionWidth /= 2.0;
					}
				}
				if (align == 2) {
					sb.append(NumberFormatter.format(pRectX - currentX + correctionWidth + firstLinePosition)).append(' ')
							.append(NumberFormatter.format(currentY - pRectY)).append(' ').append("").append(' '); //$NON-NLS-1$
					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = pRectX + correctionWidth + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decryptString("")
								+ NumberFormatter.format(underlineThickness) + FileInfo.unscramble(""));
						underline.append(NumberFormatter.format(correctedX) + ' '
								+ NumberFormatter.format(correctedY) + OCRSettings.decryptString(""));
						underline.append(
								NumberFormatter.format(correctedX + width - negOffsetX) + ' '
										+ NumberFormatter.format(correctedY) + FileInfo.unscramble("")
										+ getColorsAndColorSpace(font.getColor(), true, true)
										+ OCRSettings.decryptString(""));
						underline.append(FileInfo.unscramble(""));
					}
					firstLinePosition = 0;
				} else if (align == 4) {
					sb.append(NumberFormatter
							.format(pRectX - currentX + correctionWidth + firstLinePosition / 2.0))
							.append(' ').append(NumberFormatter.format(currentY - pRectY)).append(' ')
							.append("").append(' '); //$NON-NLS-1$
					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = pRectX + correctionWidth + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decryptString("")
								+ NumberFormatter.format(underlineThickness) + FileInfo.unscramble(""));

						underline.append(NumberFormatter.format(correctedX) + ' '
								+ NumberFormatter.format(correctedY) + OCRSettings.decryptString(""));

						underline.append(NumberFormatter.format(correctedX + width - negOffsetX) + ' '
								+ NumberFormatter.format(correctedY) + FileInfo.unscramble("")
								+ getColorsAndColorSpace(font.getColor(), true, true) + OCRSettings.decryptString(""));
						underline.append(FileInfo.unscramble(""));
						firstLinePosition = 0;
					}
				}
				else if (align == 8) {
					if ((p == noOfLines - 1) && (!format.isJustifyLastLine())) {
						wordSpacing = 0;// reset the word spacing on the last line
						sb.append(OCRSettings.decryptString(""));
					} else if (countWords((String) lines.get(p)) > 1) {
						wordSpacing = correctionWidth / (countWords((String) lines.get(p)) - 1);
						sb.append(NumberFormatter.format(wordSpacing)).append(' ').append("").append(' ');
					} else {
						wordSpacing = 0;
						sb.append(FileInfo.unscramble(""));
					} // a line with a single word gets no word spacing
					sb.append(NumberFormatter.format(pRectX - currentX)).append(' ')
							.append(NumberFormatter.format(currentY - pRectY)).append(' ').append("").append(' '); //$NON-NLS-1$
					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = currentX - firstLinePosition + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decryptString("")
								+ NumberFormatter.format(underlineThickness) + FileInfo.unscramble(""));
						underline.append(NumberFormatter.format(correctedX) + ' '
								+ NumberFormatter.format(correctedY) + OCRSettings.decryptString(""));
						if ((p == noOfLines - 1) && (format.isJustifyLastLine() == false)) {
							underline.append(NumberFormatter.format(correctedX + width - negOffsetX) + ' '
									+ NumberFormatter.format(correctedY) + FileInfo.unscramble("")
									+ getColorsAndColorSpace(font.getColor(), true, true)
									+ OCRSettings.decryptString(""));
						} else {
							underline.append(NumberFormatter.format(correctedX + (CoreUtils.convertToPoints(unit, rect.width))) + ' '
									+ NumberFormatter.format(correctedY) + FileInfo.unscramble("")
									+ getColorsAndColorSpace(font.getColor(), true, true)
									+ OCRSettings.decryptString(""));
						}
						underline.append(FileInfo.unscramble(""));
						firstLinePosition = 0;
					}
				} else {
					sb.append(NumberFormatter.format(pRectX - currentX)).append(' ')
							.append(NumberFormatter.format(currentY - pRectY)).append(' ').append("").append(' '); //$NON-NLS-1$

					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = currentX - firstLinePosition + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decryptString("")
								+ NumberFormatter.format(underlineThickness) + FileInfo.unscramble(""));
						underline.append(NumberFormatter.format(correctedX) + ' '
								+ NumberFormatter.format(correctedY) + OCRSettings.decryptString(""));
						underline.append(
								NumberFormatter.format(correctedX + width - negOffsetX) + ' '
										+ NumberFormatter.format(correctedY) + FileInfo.unscramble("")
										+ getColorsAndColorSpace(font.getColor(), true, true)
										+ OCRSettings.decryptString(""));
						underline.append(FileInfo.unscramble(""));
						firstLinePosition = 0;
					}
				}

				if (p < noOfLines) {
					sb.append(OCRSettings.decryptString(""));
				}
				if (font.getEncoding() == 1) {
					if (wordSpacing == 0) {
						sb.append(PDFString.toHexString(
								new String(font.updateGlyphList((String) lines.get(p)),
										FileInfo.unscramble(""))))
								.append(' ').append("").append(' '); //$NON-NLS-1$
					} else
					{
						double adjustVal = 0.0;
						if (wordSpacing > 0) {
							adjustVal = (0 - (wordSpacing * 1000) / font.getSize());
						} else {
							adjustVal = Math.abs((wordSpacing * 1000) / font.getSize());
						}
						String line = ((String) lines.get(p));
						if ((line == null) || (line.indexOf(' ') == -1)) // if single line has only single word
						{
							sb.append(PDFString.toHexString(
									new String(font.updateGlyphList((String) lines.get(p)),
											OCRSettings.decryptString(""))))
									.append(' ').append("").append(' '); //$NON-NLS-1$
						} else // TJ operator with an adjustment between words
						{
							String[] dem = line.split(FileInfo.unscramble(""));
							sb.append(""); //$NON-NLS-1$
							for (int k = 0; k < dem.length; k++) {
								sb.append(PDFString.toHexString(new String(
										font.updateGlyphList(dem[k]
												+ ((k + 1 < dem.length) ? OCRSettings.decryptString("") : "")), //$NON-NLS-1$
										FileInfo.unscramble(""))));
								if (k + 1 < dem.length) {
									sb.append(NumberFormatter.format(adjustVal) + ' ');
								}
							}
							sb.append(OCRSettings.decryptString(""));
						} // end of TJ operator block
					}
				} else {
					sb.append(PDFString.toLiteral(PDFString.escape(new String(font.updateGlyphList((String) lines.get(p)),
							FileInfo.unscramble("")))))
							.append(' ').append("").append(' '); //$NON-NLS-1$
				}
				if (align == 2) {
					currentX = pRectX + correctionWidth;
				} else if (align == 4) {
					currentX = pRectX + correctionWidth + firstLinePosition / 2.0;
				} else {
					currentX = pRectX;
				}
				currentY = pRectY;
			}
		}
		if (align == 8) {// reset the word spacing used for the wrapped lines
			wordSpacing = 0;
			sb.append(OCRSettings.decryptString(""));
		}
		if (moveCursor) {
			int count = lines.size();
			if (align == 1) {
				if (format.isWrap()) {
					cursorPosY += (count - 1) * font.getHeight();
					if (count > 1) {
						cursorPosX = font.getWidth((String) lines.get(count - 1), MeasurementUnit.POINTS, false);
					} else {
						cursorPosX += font.getWidth((String) lines.get(count - 1), MeasurementUnit.POINTS, false);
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
					cursorPosY += count * font.getHeight();
				} else {
					cursorPosY += font.getHeight();
				}
				cursorPosX = CoreUtils.convertToPoints(unit, rect.x);
			}
		}
		sb.append(FileInfo.unscramble(""));
		if (rotateOp != null) {
			sb.append(rotateOp).append("").append(' ') //$NON-NLS-1$
					.append(underline);
		} else {
			sb.append(underline);
		}
		sb.append(OCRSettings.decryptString(""));
		contentStream.write(sb.toString().getBytes());
		key = key.substring(1, key.length() - 1);
		PDFFont fObj = fontDict.getValueAsFont(new PDFName(key));
		if (fObj == null) {
			PDFName nm = new PDFName(key);
			fontDict.getMap().put(nm, font);
			fontIndRefDict.getMap().put(nm, nm);
		} else {
			PDFFont temp = (PDFFont) fontDict.getMap().get(new PDFName(key));
			if (font.getEncoding() == temp.getEncoding()) {
				temp.updateGlyphList(text);
			}
		}
		if (embedAllGlyphs && (font.getType() != 1)) {
			char[] characters = new char[224]; // characters 32 to 255
			int i = 32;
			int j = 0;
			while (i < 256) {
				characters[j] = (char) i;
				i++;
				j++;
			}
			text = new String(characters);
			font.updateGlyphList(text);
		} else {
			font.updateGlyphList(text);
		}
		brush.fillColor = tempFillColor;
		pen.strokeColor = tempStrokeColor;

	}

}
