package com.brinemex.documents.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.documents.InvalidOperationException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.FormatKind;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TiffImageEncoderSettingsTest {

    @TempDir
    Path dir;

    private Image twoPageTiff() throws Exception {
        File file = dir.resolve("a.tif").toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), null, null), null);
            writer.writeToSequence(new IIOImage(new BufferedImage(50, 10, BufferedImage.TYPE_INT_RGB), null, null), null);
            writer.endWriteSequence();
        }
        writer.dispose();
        Image image = new Image();
        image.loadDocument(file.getPath(), null);
        return image;
    }

    @Test
    void allPagesGoIntoOneMultiPageTiff() throws Exception {
        Image target = new Image();
        target.setEncoderSettings(new TiffImageEncoderSettings());
        assertEquals(FormatKind.WYSIWYG, target.getFormatKind());
        target.copyFrom(twoPageTiff(), new PageRangeSettings());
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
        Image source = twoPageTiff();
        assertThrows(InvalidOperationException.class, () -> target.copyFrom(source, new PageRangeSettings()));
    }
}
