/*
 * Embeds a JPEG file as a PDF image without re-encoding it: the whole file becomes the stream
 * data, and the Filter entry is set to DCTDecode so the reader decodes it. ImageIO decodes the
 * file only to learn width, height, bits per component and whether the color space is RGB or gray.
 * Any other color space throws PDFException.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.image.RelativePageSizePercent;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

final class JpegImageStream extends PDFImage {

    static final PDFName dctDecodeName = new PDFName("DCTDecode");
    private FileImageInputStream imageInput;
    static final PDFName filterName = new PDFName("Filter");

    private void loadImage() throws IOException, PDFException {

        byte[] fileBytes = new byte[(int)this.imageInput.length()];
        // The read moves the input to its end, so it is rewound before ImageIO reads the same
        // bytes.
        this.imageInput.read(fileBytes);
        this.imageInput.seek(0L);
        this.streamBuffer = ByteBuffer.wrap(fileBytes);
        BufferedImage image = ImageIO.read(this.imageInput);
        ColorModel colorModel = image.getColorModel();
        ColorSpace imageColorSpace = colorModel.getColorSpace();
        PDFName pdfColorSpace = null;
        int colorSpaceType;
        switch(colorSpaceType = imageColorSpace.getType()) {
            case 5:
                pdfColorSpace = CS_DEVICE_RGB;
                break;
            case 6:
                pdfColorSpace = CS_DEVICE_GRAY;
                break;
            default:
                throw new PDFException(ExceptionMessages.getString(TXTReaderFormatterSettings.decodeText(""))+imageColorSpace.getName(colorSpaceType)+ExceptionMessages.getString(RelativePageSizePercent.decodeString("")));
        }

        this.colorSpace = pdfColorSpace;
        // e.g. a 24-bit RGB model gives 24 / 3 = 8 bits per component.
        this.bitsPerComp = colorModel.getPixelSize() / colorModel.getNumColorComponents();
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    JpegImageStream(FileImageInputStream input) throws IOException, PDFException {
        this.imageInput = input;
        // The filter entry is set first; loadImage then fills the data and image fields.
        this.streamDict.setValue(filterName, dctDecodeName);
        this.loadImage();
    }
}
