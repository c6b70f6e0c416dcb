package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class FormFieldValue extends BookmarkNode implements Usable,
		Cloneable {

	private boolean annotsWritten;
	protected PDFByteOutputStream contentStream;
	protected boolean isLastItemShape;
	protected boolean moveCursor;
	protected double cursorPosX;
	protected double cursorPosY;
	protected double currentX;
	protected double currentY;
	boolean embedAllGlyphs;
	protected double pageHeight;
	protected double pageWidth;
	static HashMap fontCache;
	int pageIndex;
	protected double negOffsetY;
	protected double negOffsetX;
	protected PDFPen pen;
	protected PDFBrush brush;
	protected PDFDict fontDict;
	protected PDFDict fontIndRefDict;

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

}
