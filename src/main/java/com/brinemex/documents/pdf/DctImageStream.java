/*
 * Wraps a JPEG file as a PDF image object whose stream data is the file's raw bytes, tagged with
 * the DCT decode filter so the encoded data is embedded as it is. The constructor stores the
 * stream and sets the filter entry, then initFromImage copies every byte into the stream buffer,
 * rewinds, and decodes the image once with ImageIO only to learn its color space, bits per
 * component and size. Only RGB and gray color spaces are accepted; any other raises a
 * PDFException.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

final class DctImageStream extends PDFImage {

    final static PDFName FILTER = new PDFName("Filter");
    final static PDFName DCT_DECODE = new PDFName("DCTDecode");

    private FileImageInputStream imageStream;

    DctImageStream(FileImageInputStream imageStream)
            throws IOException, PDFException {
        this.imageStream = imageStream;
        streamDict.setValue(FILTER, DCT_DECODE);
        initFromImage();
    }

    private void initFromImage() throws IOException, PDFException {
        // The array is sized from the stream length, cast to int.
        byte[] imageBytes = new byte[(int)imageStream.length()];
        imageStream.read(imageBytes);
        // The read above leaves the position at the end, so the stream is rewound before ImageIO
        // reads it again.
        imageStream.seek(0);
        streamBuffer = ByteBuffer.wrap(imageBytes);
        BufferedImage image = ImageIO.read(imageStream);
        ColorModel cm = image.getColorModel();
        ColorSpace cs = cm.getColorSpace();
        int csType = cs.getType();
        // Only RGB and gray color space types map to a device color space; any other type ends
        // construction with an exception that includes the color space name.
        switch (csType) {
            case ColorSpace.TYPE_RGB:
                colorSpace = CS_DEVICE_RGB;
                break;
            case ColorSpace.TYPE_GRAY:
                colorSpace = CS_DEVICE_GRAY;
                break;
            default:
                throw new PDFException(ExceptionMessages.getString(
                    FileInfo.decodeString("")) +
                    cs.getName(csType) +
                    ExceptionMessages.getString(
                    ViewerPreferencesPropertyEditor.decryptString("")));
        }
        // Bits per component come from the whole pixel size; for example, a 24-bit RGB pixel
        // divided by 3 components gives 8, and an 8-bit gray pixel gives 8.
        bitsPerComp = cm.getPixelSize()/cm.getNumColorComponents();
        width = image.getWidth();
        height = image.getHeight();
    }

}
