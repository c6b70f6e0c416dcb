package com.brinemex.core;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Rectangle;

import java.awt.geom.Rectangle2D;
import java.io.File;

/**
 * Unit conversions, file name and geometry helpers shared by the document engines.
 */
public class CoreUtils {

    private CoreUtils() {
    }

    /**
     * @return the number of points in one unit
     */
    private static double pointsPerUnit(MeasurementUnit unit) {
        switch (unit) {
        case POINTS:
            return 1.0;
        case MILLIMETERS:
            return 72.0 / 25.4;
        case INCHES:
            return 72.0;
        case CENTIMETERS:
            return 72.0 / 2.54;
        case PICAS:
            return 12.0;
        case TWIPS:
            return 1.0 / 20.0;
        case HALF_POINTS:
            return 0.5;
        case EMU:
            return 1.0 / 12700.0;
        case PIXELS:
            // at 96 pixels per inch
            return 0.75;
        default:
            throw new IllegalArgumentException(String.valueOf(unit));
        }
    }

    public static double convertToPoints(MeasurementUnit unit, double value) {
        return value * pointsPerUnit(unit);
    }

    public static double convertFromPoints(MeasurementUnit unit, double points) {
        return points / pointsPerUnit(unit);
    }

    public static double convertValue(double value, MeasurementUnit fromUnit, MeasurementUnit toUnit) {
        if (fromUnit == toUnit)
            return value;
        return convertFromPoints(toUnit, convertToPoints(fromUnit, value));
    }

    public static float convertValue(float value, MeasurementUnit fromUnit, MeasurementUnit toUnit) {
        return (float) convertValue((double) value, fromUnit, toUnit);
    }

    /**
     * Converts a length in pixels at the given resolution (pixels per inch) to the unit.
     */
    public static double convertFromPixels(double pixels, int dpi, MeasurementUnit unit) {
        return convertFromPoints(unit, pixels * 72.0 / dpi);
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Splits a file path into its directory (empty if none), the file name without its extension
     * and the extension without the dot (empty if none).
     */
    public static String[] splitFilePath(String filePath) {
        int separator = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf(File.separatorChar));
        String directory = separator >= 0 ? filePath.substring(0, separator) : "";
        String fileName = filePath.substring(separator + 1);
        String extension = "";
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            extension = fileName.substring(dot + 1);
            fileName = fileName.substring(0, dot);
        }
        return new String[] { directory, fileName, extension };
    }

    public static String getBaseFileNameWithoutExtension(String filePath) {
        return splitFilePath(filePath)[1];
    }

    public static Rectangle2D getRectangle2D(Rectangle rect) {
        return new Rectangle2D.Float(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Mixes the colour with white.
     *
     * @param color the colour
     * @param factor share of the colour kept, from 0 (white) to 1 (the colour unchanged)
     */
    public static Color getLighterColor(Color color, double factor) {
        int r = (int) Math.round(255 - (255 - color.getR()) * factor);
        int g = (int) Math.round(255 - (255 - color.getG()) * factor);
        int b = (int) Math.round(255 - (255 - color.getB()) * factor);
        return new Color(r, g, b);
    }
}
