/*
 * Tests the document framework's static registry and license state. One test checks that
 * activating with a wrong key leaves the license in trial. Another checks that the built-in
 * engines are found by file name and by MIME type. A third checks that a stream is matched to an
 * engine by its content and by a signature registered at run time. The signature registry is
 * shared static state, so the test that adds to it removes the entry again.
 */
package com.brinemex.documentstudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.brinemex.documents.image.Image;
import com.brinemex.documents.pdf.PDF;

class FrameworkTest {

    @Test
    void aWrongKeyLeavesTheLibraryInTrial() {
        // A key that does not match leaves LicenseHolder on a trial license that is not valid, and
        // Framework.isValid(false) agrees with it.
        Framework.activate("1234-5678-9ABC", "PRODUCT-KEY");
        assertTrue(LicenseHolder.getLicense().isTrial());
        assertFalse(LicenseHolder.getLicense().isValid());
        assertFalse(Framework.isValid(false));
    }

    @Test
    void theBuiltInEnginesAreRegisteredByExtensionAndMimeType() {
        assertEquals(PDF.class, Framework.getDocumentEngineForExtension("report.pdf"));
        assertEquals(PDF.class, Framework.getDocumentEngineForMIMEType("application/pdf"));
        // The lookups are given whole file names, and the extension part, here png, selects the
        // MIME types.
        assertTrue(Arrays.asList(Framework.getMIMETypesForFileExtension("photo.png")).contains("image/png"));
        assertTrue(Arrays.asList(Framework.getSupportedFileExtensions()).contains("tiff"));
    }

    @Test
    void aStreamIsMatchedByContentAndByARegisteredSignature() throws Exception {
        // A minimal PDF body with a header and an %%EOF marker, encoded as ASCII, so the engine
        // can only be found by sniffing these bytes.
        byte[] pdf = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF".getBytes("US-ASCII");
        assertEquals(PDF.class, Framework.lookupDocumentEngineClass(new ByteArrayInputStream(pdf)));

        byte[] signature = { (byte) 0x89, 'P', 'N', 'G' };
        // Offset 0 means the four bytes must open the stream, which is where a PNG file's
        // signature sits.
        Framework.registerFormatSignature("image/png", 0, signature);
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // ImageIO writes a real 4x4 PNG, so the stream starts with exactly the registered
            // signature.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            assertEquals(Image.class, Framework.lookupDocumentEngineClass(new ByteArrayInputStream(png.toByteArray())));
        } finally {
            // The same three arguments remove the entry even if the assertion failed, so later
            // tests see the registry as it was.
            Framework.unregisterFormatSignature("image/png", 0, signature);
        }
    }
}
