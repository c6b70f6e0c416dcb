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

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {

  private boolean annotsWritten;
  // For positioning ops
  protected boolean moveCursor;
  protected double cursorPosX;
  protected double cursorPosY;
  protected PDFDict fontDict;
  protected PDFDict fontIndRefDict;
  protected PDFByteOutputStream contentStream;
  protected PDFPen pen;
  protected PDFBrush brush;
  protected boolean isLastItemShape;
  protected double negOffsetX;
  protected double negOffsetY;
  protected double currentX;
  protected double currentY;
  int pageIndex;
  protected double pageHeight;
  protected double pageWidth;
  static HashMap fontCache;
  boolean embedAllGlyphs;

  protected synchronized void writeText(String text, PDFRect layoutArea, PDFFont font,
      PDFTextFormat format, MeasurementUnit units, boolean autoPinpointing)
      throws IOException, PDFException, InsufficientPermissionsException {
    if (null != destineDoc) {
      try {
        destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
      } catch (DocumentStudioException e) {
        throw new InsufficientPermissionsException(
            ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))                  //$NON-NLS-1$
            + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
      }
    }
    if ((font == null) || (layoutArea == null) || (text == null)) {
      throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));//$NON-NLS-1$
    } else if (text.equals("") && !embedAllGlyphs) {
      return;
    }
    if (autoPinpointing) {
      if (writeWrapped(text, layoutArea, font, format, units)) {
        return;
      }
    }
    double Tx = 0;
    double Ty = 0;
    StringBuffer rotationBuf = null;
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
    double underlineHeight = font.getSize()
        * ((float) font.getUnderlineThickness() / font.getUnitsPerEm());
    double defaultOffset = underlineHeight;
    double offsetYPos = defaultOffset + ((float) font.getUnderlinePosition() / font.getUnitsPerEm())
        * 0.012;

    double indentFirst = CoreUtils.convertToPoints(units, format.getFirstLinePosition());
    double spaceBetweenWords_JustLeft = 0;
    currentX = 0;
    currentY = 0;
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

    if ((pen.strokeColor.getAlpha() < 255) || (brush.fillColor.getAlpha() < 255)) {
      operators.append(getOrAddTransparencyName(pen.strokeColor.getAlpha(), brush.fillColor
          .getAlpha())
          + ' ' + "" + ' ');
    }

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

    if (format.getRotation() != 0.0) {
      float cos;
      float sin;
      // Rotation about the anchor point (cx, cy); the angle is negated so that positive
      // rotations turn clockwise.
      format.setRotation(format.getRotation() % 360D);
      double rot_deg = format.getRotation();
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
        format.setRotation(0);
      }
    }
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
    if ((format.getHorizontalScaling() >= 0f)
        && (((int) format.getHorizontalScaling() != 100))) {
      operators.append(PDFWriter.formatNumber(format.getHorizontalScaling()) + ' ' + "" + ' ');
    }

    operators.append(PDFWriter.formatNumber(Tx) + ' ' + PDFWriter.formatNumber(Ty) + ' ' + ""
        + ' ');
    if (font.getEncoding() == 1) {
      if (spaceBetweenWords_JustLeft == 0) {
        operators.append(PDFString.toHexString(new String(font.updateGlyphList((String) lines.get(
            0)), OLESSRootPackagePart.decodeString(""))) + ' '               //$NON-NLS-1$
            + "" + ' ');
      } else {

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
    isLastItemShape = false;
    if ((align == 2) || (align == 4)) {
      currentX = X + indentFirst + extraX;
    } else {
      currentX = X + indentFirst;
    }

    currentY = Y;
    if (format.isWrap()) {
      int length = lines.size();
      for (int index = 1; index < length; index++) {
        width = font.getWidth((String) lines.get(index), MeasurementUnit.POINTS, false);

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
    if (align == 8) {
      spaceBetweenWords_JustLeft = 0;
      operators.append(OutParameters.decodeString(""));                            //$NON-NLS-1$
    }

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
    operators.append(OLESSRootPackagePart.decodeString(""));                          //$NON-NLS-1$
    if (rotationBuf != null) {
      operators.append(rotationBuf + "" + ' ' + operatorsLines);
    } else {
      operators.append(operatorsLines);
    }
    operators.append(OutParameters.decodeString(""));                             //$NON-NLS-1$
    contentStream.write(operators.toString().getBytes());
    name = name.substring(1, name.length() - 1);
    PDFFont fontObj = fontDict.getValueAsFont(new PDFName(name));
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
    if (embedAllGlyphs && font.getType() != 1) {
      char[] chars = new char[224];
      for (int i = 32, counter = 0; i < 256; i++, counter++) {
        chars[counter] = (char) i;
      }
      font.updateGlyphList(new String(chars));
    } else {
      font.updateGlyphList(text);
    }
    this.brush.fillColor = BackColor;
    this.pen.strokeColor = OutlineColor;
  }
}
