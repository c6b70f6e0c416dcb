package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documents.word.parser.NumberParser;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a list box form field in a PDF document.
 */
public class PDFFormListBox extends ChoiceField {

    /**
     * Creates a new list box with default form field parameters.
     */
    PDFFormListBox() {
        super(0);
    }

    /**
     * Creates a new list box with default form field parameters.
     *
     * @param name The new field's name.
     */
    public PDFFormListBox(String name) {
        super(name, 0);
    }

    /**
     * Creates a new list box field with specified form field parameters.
     *
     * @param name The new field's name.
     * @param fieldFlags The field flags.
     * @param borderColor The field's border color.
     * @param backgroundColor The field's fill color.
     */
    public PDFFormListBox(String name, int fieldFlags, Color borderColor,
            Color backgroundColor) {
        super(name, fieldFlags, borderColor, backgroundColor);
    }

    /**
     * Creates a new list box field with specified form field parameters.
     *
     * @param name The new field's name.
     * @param borderColor The field's border color.
     * @param backgroundColor The field's fill color.
     */
    public PDFFormListBox(String name, Color borderColor, Color backgroundColor) {
        super(name, 0, borderColor, backgroundColor);
    }

    /**
     * Creates a new list box with specified form field parameters.
     *
     * @param name The new field's name.
     * @param fieldFlags The field flags.
     */
    public PDFFormListBox(String name, int fieldFlags) {
        super(name, fieldFlags);
    }

    /**
     * Creates a new list box with specified form field parameters.
     *
     * @param name The new field's name.
     * @param alternateName The field's alternate name.
     * @param mappingName The field's mapping name.
     */
    public PDFFormListBox(String name, String alternateName, String mappingName) {
        super(name, alternateName, mappingName, 0);
    }

    /**
     * Creates a new list box with specified form field parameters.
     *
     * @param name The new field's name.
     * @param alternateName The field's alternate name.
     * @param mappingName The field's mapping name.
     * @param fieldFlags The field flags.
     */
    public PDFFormListBox(String name, String alternateName, String mappingName,
            int fieldFlags) {
        super(name, alternateName, mappingName, fieldFlags);
    }

    /**
     * Creates a new list box with specified form field parameters.
     *
     * @param name The new field's name.
     * @param alternateName The field's alternate name.
     * @param mappingName The field's mapping name.
     * @param borderColor The field's border color.
     * @param backgroundColor The field's fill color.
     */
    public PDFFormListBox(String name, String alternateName, String mappingName,
            Color borderColor, Color backgroundColor) {
        super(name, alternateName, mappingName, 0, borderColor, backgroundColor);
    }

    public PDFFormListBox(String name, String alternateName, String mappingName,
            int fieldFlags, Color borderColor, Color backgroundColor) {
        super(name, alternateName, mappingName, fieldFlags, borderColor, backgroundColor);
    }

    /**
     * Creates a new list box with default form field parameters and specified
     * boundaries.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     */
    public PDFFormListBox(PDFRect r, String name) {
        super(r, name, 0);
    }

    /**
     * Creates a new list box with specified form field parameters and rect.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     * @param fieldFlags The field flags.
     */
    public PDFFormListBox(PDFRect r, String name, int fieldFlags) {
        super(r, name, fieldFlags);
    }

    /**
     * Creates a new list box with specified form field properties.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     * @param borderColor The field's border color.
     * @param backgroundColor The field's fill color.
     */
    public PDFFormListBox(PDFRect r, String name,
            Color borderColor, Color backgroundColor) {
        super(r, name, 0, borderColor, backgroundColor);
    }

    /**
     * Creates a new list box with specified form field properties.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     * @param fieldFlags The field flags.
     * @param borderColor The field's border color.
     * @param backgroundColor The field's fill color.
     */
    public PDFFormListBox(PDFRect r, String name, int fieldFlags,
            Color borderColor, Color backgroundColor) {
        super(r, name, fieldFlags, borderColor, backgroundColor);
    }

    /**
     * Creates a new list box with specified form field parameters
     * and rect.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     * @param alternateName The field's alternate name.
     * @param mappingName The field's mapping name.
     */
    public PDFFormListBox(PDFRect r, String name, String alternateName,
            String mappingName) {
        super(r, name, alternateName, mappingName, 0);
    }

    /**
     * Creates a new list box with specified form field parameters and rect.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     * @param alternateName The field's alternate name.
     * @param mappingName The field's mapping name.
     * @param fieldFlags The field flags.
     */
    public PDFFormListBox(PDFRect r, String name, String alternateName,
            String mappingName, int fieldFlags) {
        super(r, name, alternateName, mappingName, fieldFlags);
    }

    /**
     * Creates a new list box with specified form field parameters and rect.
     *
     * @param r The rectangular boundaries of the field on its page.
     * @param name The new field's name.
     * @param alternateName The field's alternate name.
     * @param mappingName The field's mapping name.
     * @param borderColor The field's border color.
     * @param backgroundColor The field's fill color.
     */
    public PDFFormListBox(PDFRect r, String name, String alternateName,
            String mappingName, Color borderColor, Color backgroundColor) {
        super(r, name, alternateName, mappingName, 0, borderColor, backgroundColor);
    }

    public PDFFormListBox(PDFRect r, String name, String alternateName,
            String mappingName, int fieldFlags, Color borderColor,
            Color backgroundColor) {
        super(r, name, alternateName, mappingName, fieldFlags, borderColor, backgroundColor);
    }

    /**
     * Creates a new list box with specified rect.
     *
     * @param rect The rectangular boundaries of the field on its page.
     */
    public PDFFormListBox(PDFRect rect) {
        super(0);
        setRect(rect);
    }

    /**
     * Removes the specified items from this list box.
     *
     * @param items The items to be removed.
     */
    @Override
    public synchronized void removeItems(String[] items) {
        super.removeItems(items);
    }

    /**
     * Sets the item values which are to be selected.
     */
    @Override
    public synchronized void setSelectedItemValues(List values) {
        super.setSelectedItemValues(values);
    }

    /**
     * Sets this object's value.
     */
    @Override
    public synchronized void setValue(String value) {
        super.setValue(value);
    }

    /**
     * Returns this object's value as a string.
     */
    @Override
    public synchronized String getValue() {
        return super.getValue();
    }

    /** {@exclude} */
    @Override
    public Object clone() {
        PDFFormListBox clone = (PDFFormListBox) super.clone();
        return clone;
    }

    /** Sets the top index property using an integer. */
    public synchronized void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }

    /** Returns the top index of the list. */
    public synchronized int getTopIndex() {
        return topIndex;
    }

    @Override
    void buildAppearance(PDFPageContent newValue, PDFRect appearanceBounds)
        throws IOException, PDFException, InsufficientPermissionsException {

        if (appearance != null) {
            return;
        }
        PDFPen pen = new PDFPen();
        PDFBrush brush = new PDFBrush();

        pen.strokeColor = borderColor;
        pen.width = Math.max(1.0, borderWidth);
        if (borderStyle == 1) {
            int[] pattern = getDashPattern();
            if (pattern == null) {
                pattern = new int[] { 3, 2, 0 };
            }
            pen.dashLength = pattern[0];
            pen.dashGap = pattern[1];
            pen.dashPhase = (pattern.length < 3) ? 0.0 : pattern[2];
        }

        if (rotation == 90 || rotation == 270) {
            double width = appearanceBounds.width;
            appearanceBounds.width = appearanceBounds.height;
            appearanceBounds.height = width;
        }

        brush.fillColor = backgroundColor;
        double width = Math.max(0, appearanceBounds.width - 2 * pen.width);
        double height = Math.max(0, appearanceBounds.height - 2 * pen.width);

        List displayValues = getDisplayValues();
        ArrayList selectedItemIndices = getSelectedItemIndices();

        double itemHeight = height / Math.max(displayValues.size(), 1);

        PDFFont f = (font == null)
                        ? PDFFont.create("", (int)itemHeight, 0)
                        : font;
        // Keep the chosen font unless a font size of type 2 is set.
        if (!fontFixed || sourceType != 2) {
            font = f;
        }
        double x = pen.width;
        double itemWidth = width;
        double lineHeight = f.getHeight();

        appearance = new PDFFormCanvas(appearanceBounds);
        appearance.rotation = getRotationForAppearance(newValue);

        appearance.drawRectContent(appearanceBounds,
                (borderColor == null) ? null : pen,
                (backgroundColor == null) ? null : brush);

        CellTextOptions format = new CellTextOptions();
        format.setWrap(false);
        switch (alignment) {
            case 1:
                format.setAlignment(4);
                break;
            case 2:
                format.setAlignment(2);
                break;
            default:
                format.setAlignment(1);
        }
        appearance.transparentGroup = true;
        int itemsCount = displayValues.size();
        for (int i = 0; i < itemsCount; i++) {
            String value = (String) displayValues.get(i);
            PDFPoint topLeft = new PDFPoint(x , x + i * lineHeight);
            if (selectedItemIndices.contains(i)) {
                PDFBrush selectionBrush = new PDFBrush();
                selectionBrush.fillColor = Color.GRAY;
            appearance.drawRect(new PDFRect(topLeft.x, topLeft.y,
                                    itemWidth, lineHeight), null, selectionBrush);
            }
            appearance.writeText(value, f, topLeft, format);
        }

        //write remaining data on the stream
        if (appearance.page.contentStream != null) {
            appearance.page.contentStream.write(NumberParser.xorDecode("").getBytes());
        }
    }

    /** {@exclude} */
    @Override
    protected void set(PDFPageContent newValue, PDFStdDocument document)
        throws IOException, PDFException, InsufficientPermissionsException {

        double x = CoreUtils.convertToPoints(newValue.measurementUnit, rect.width);
        double y = CoreUtils.convertToPoints(newValue.measurementUnit, rect.height);

        // the appearance display rect always positioned (0, 0)
        PDFRect displayRect = new PDFRect(0, 0, x, y);
        buildAppearance(newValue, displayRect);
        super.set(newValue, document);
        PDFInteger index = new PDFInteger(topIndex);
        dict.map.put(new PDFName(""
                                                    ), index);
    }

    /**{@exclude}*/
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(NumberParser.xorDecode("")
                    + Arrays.toString(getDefaultSelectedItemIndices().toArray())
                    + OCRSettings.decodeString(""));
        sb.append(NumberParser.xorDecode("")
                    + Arrays.toString(getDefaultSelectedItemValues().toArray())
                    + OCRSettings.decodeString(""));
        sb.append(NumberParser.xorDecode("")
                    + Arrays.toString(getSelectedItemValues().toArray())
                    + OCRSettings.decodeString(""));
        sb.append(NumberParser.xorDecode("")
                    + getSelectedItemIndex() + OCRSettings.decodeString(""));
        sb.append(NumberParser.xorDecode("")
                    + Arrays.toString(getSelectedItemIndices().toArray())
                    + OCRSettings.decodeString(""));
        return sb.toString();
    }
}
