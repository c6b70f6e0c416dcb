package com.brinemex.documents.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.documents.InvalidOperationException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.FormatKind;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import org.junit.jupiter.api.Test;

class TiffImageEncoderSettingsTest {

    @Test
    void allPagesGoIntoOneMultiPageTiff() throws Exception {
        Image target = new Image();
        target.setEncoderSettings(new TiffImageEncoderSettings());
        assertEquals(FormatKind.WYSIWYG, target.getFormatKind());
        target.copyFrom(ImageTest.page(30), new PageRangeSettings());
        target.copyFrom(ImageTest.page(50), new PageRangeSettings());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        target.save(out);

        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            assertEquals(50, reader.getWidth(1));
        }
    }

    @Test
    void aSinglePageFormatRefusesSeveralPages() throws Exception {
        Image target = new Image();
        ImageEncoderSettings settings = new ImageEncoderSettings();
        settings.setMIMEType("image/png");
        target.setEncoderSettings(settings);
        assertEquals(FormatKind.WYSIWYG_SINGLE_PAGE, target.getFormatKind());
        Image twoPages = new Image();
        twoPages.setEncoderSettings(new TiffImageEncoderSettings());
        twoPages.copyFrom(ImageTest.page(30), new PageRangeSettings());
        twoPages.copyFrom(ImageTest.page(50), new PageRangeSettings());
        assertThrows(InvalidOperationException.class, () -> target.copyFrom(twoPages, new PageRangeSettings()));

        target.copyFrom(ImageTest.page(30), new PageRangeSettings());
        assertThrows(InvalidOperationException.class, () -> target.copyFrom(ImageTest.page(50), new PageRangeSettings()));
    }
}
