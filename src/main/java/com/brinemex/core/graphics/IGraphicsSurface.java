/*
 * Groups drawing calls for text, lines, rectangles and images, text measurement that returns a
 * Size, per-font vertical metrics, and clip handling behind one interface, so callers draw without
 * knowing the concrete target. Every drawing call except the rotated drawString declares
 * DocumentStudioException and IOException.
 */
package com.brinemex.core.graphics;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.CombineMode;
import com.brinemex.core.enums.TextAlignment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * A target that pages draw on (screen, printer, PDF, text) and that measures text for the layout.
 */
public interface IGraphicsSurface
{
    void startDrawing();

    void endDrawing();

    void scaleGraphics(float x, float y);

    void drawString(String s, Font font, Color color, Point p) throws DocumentStudioException, IOException;

    /**
     * Unlike the other drawString overload, this one declares no checked exceptions, so an
     * implementation must deal with its own failures.
     */
    void drawString(String s, Font font, Color color, Point p, double rotateAngle);

    void drawLine(Pen p, float xFrom, float yFrom, float xTo, float yTo) throws DocumentStudioException, IOException;

    void drawRectangle(Pen p, Brush br, float x, float y, float width, float height) throws DocumentStudioException, IOException;

    void drawImage(BufferedImage image, float x, float y) throws DocumentStudioException, IOException;

    /**
     * The rectangle forms take position and size from one Rectangle; the stream form reads the
     * image from an InputStream instead of a decoded BufferedImage.
     */
    void drawImage(BufferedImage image, Rectangle rect) throws DocumentStudioException, IOException;

    void drawImage(InputStream imageStream, Rectangle rect) throws DocumentStudioException, IOException;

    Size measure(String s, Font font);

    /**
     * Each measuring overload adds a constraint, first a display area and then a text alignment,
     * and all of them return a Size.
     */
    Size measure(String s, Font font, Rectangle displayArea);

    Size measure(String s, Font font, TextAlignment alignment, Rectangle displayArea);

    float getAscent(Font font);

    float getDescent(Font font);

    float getLeading(Font font);

    float getBaseLine(Font font);

    boolean isVisible(Rectangle sourceRect, Rectangle destRect);

    void pushClipRectangle(float x, float y, float width, float height, CombineMode combineMode);

    void resetClip();
}
