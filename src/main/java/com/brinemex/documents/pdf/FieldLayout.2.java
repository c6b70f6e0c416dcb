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
import java.io.IOException;
import java.util.HashMap;

class FieldLayout extends BookmarkNode implements Usable, Cloneable {
    protected double pageLeftMargin;
    protected double pageHeight;
    protected double pageHeaderHeight;
    boolean embedAllGlyphs;

    static final boolean ENABLED = true;
    protected double pageCropLeft;
    protected double pageCropRight;
    protected double pageRightMargin;
    protected double pageWidth;
    static HashMap fontCache;
    protected double pageCropTop;
    protected MeasurementUnit measurementUnit;

    void drawImageFromSource(String imageSource, double left, double top, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
        if (imageSource == null || imageSource.equals(""))
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));

        PDFImage image = PDFImage.create(imageSource);

        PDFRect imageRect = updatePageSettings(new PDFRect(left, top, width, height));
        if(imageRect == null)
            return;

        drawImage(image, imageRect, null, measurementUnit);
    }

    protected StringBuffer drawInternalArc(double x, double y, double width, double height, double startAngle, double sweepAngle) throws PDFException, InsufficientPermissionsException, IOException {

        if(destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(
                        ExceptionMessages.getString(OutParameters.decodeString("")) +
                                ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }

        // Calculate the end angle in degrees
        double endAngle = startAngle + sweepAngle;

        // Calculate center point and radius
        double xc = x + width / 2;
        double yc = y + height / 2;
        double xr = width / 2;
        double yr = height / 2;

        StringBuffer sbArc = new StringBuffer();

        startAngle += 180; endAngle += 180; // Shift both angles by 180 degrees
        for (;endAngle < startAngle; endAngle += 360);

        // Emit the arc in segments of at most 90 degrees
        while (endAngle - startAngle > 90) {
            double tempAngle = startAngle + 90;
            sbArc.append(arcToBezier(xc, yc, xr, yr, startAngle, tempAngle));
            startAngle = tempAngle;
        }

        if(startAngle != endAngle)
            sbArc.append(arcToBezier(xc, yc, xr, yr, startAngle, endAngle));

        return sbArc;
    }

    private PDFRect computeAlignedRect(int horizontalAlignment, int verticalAlignment,
                                              double width, double height) throws IOException, PDFException {
        double rectX = 0;
        double rectY = 0;

        // Horizontal: 1 = left, 2 = center, 4 = right
        switch (horizontalAlignment) {
            case 1:
                rectX = pageLeftMargin + pageCropLeft;
                break;
            case 4:
                rectX = pageWidth - pageRightMargin - pageCropRight - width;
                break;
            case 2:
                double contentAreaWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft
                        - pageCropRight;
                rectX = (contentAreaWidth - width) / 2.0 + pageCropLeft + pageLeftMargin;
                break;
            default:
                throw new PDFException(
                        ExceptionMessages
                                .getString(OLESSRootPackagePart
                                        .decodeString("")));
        }
        // Vertical: 16 = top, 32 = middle, 64 = bottom of the header area
        switch (verticalAlignment) {
            case 16:
                rectY = pageTopMargin + pageCropTop;
                break;
            case 64:
                rectY = pageTopMargin + pageHeaderHeight + pageCropTop - height;
                break;
            case 32:
                rectY = pageTopMargin + pageCropTop +
                        (pageHeaderHeight - height) / 2.0;
                break;
            default:
                throw new PDFException(
                        ExceptionMessages
                                .getString(OutParameters
                                        .decodeString("")));
        }

        // Convert to target measurement units
        rectX = CoreUtils.convertFromPoints(measurementUnit, rectX);
        rectY = CoreUtils.convertFromPoints(measurementUnit, rectY);
        width = CoreUtils.convertFromPoints(measurementUnit, width);
        height = CoreUtils.convertFromPoints(measurementUnit, height);

        PDFRect rect = new PDFRect(rectX, rectY, width, height);
        return rect;
    }

    void writeWrappedText(String text, PDFFont textFont, double indentLeft,
                          double rectTop, boolean allowTextOverflow) throws
            IOException, PDFException, InsufficientPermissionsException {
        // get page bounds
        PDFRect bounds = new PDFRect(
                0,
                rectTop,
                CoreUtils.convertFromPoints(measurementUnit, pageWidth),
                CoreUtils.convertFromPoints(measurementUnit, pageHeight -
                        CoreUtils.convertToPoints(measurementUnit, rectTop)));

        bounds = updatePageSettings(bounds);
        if(bounds == null)
            return;

        PDFTextFormat textFormat = (PDFTextFormat) getTextFormat().clone();

        textFormat.setWrap(allowTextOverflow);
        textFormat.setFirstLinePosition(indentLeft);

        writeText(text, bounds, textFont, textFormat, measurementUnit, true);
    }

}
