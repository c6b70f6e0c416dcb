package com.brinemex.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinemex.documentstudio.Framework;

/**
 * Loading the image is not tested: the image engine reads the resolution from metadata of a
 * format whose name is a hidden string.
 */
class DocumentManagerTest {

    @Test
    void theEngineOfARegisteredSignatureReportsTheFileInfo(@TempDir Path dir) throws Exception {
        File png = dir.resolve("picture.png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] signature = { (byte) 0x89, 'P', 'N', 'G' };
        Framework.registerFormatSignature("image/png", 0, signature);
        try {
            FileInfo info = new DocumentManager().getFileInfo(png.getPath(), null);
            assertEquals("image/png", info.getMIMEType());
            assertEquals(1, info.getPageCount());
            assertEquals(png.length(), info.getFileSize());
        } finally {
            Framework.unregisterFormatSignature("image/png", 0, signature);
        }
    }
}
