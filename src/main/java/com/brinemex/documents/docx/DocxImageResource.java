/*
 * Represents an image inside a docx package that is reached through a relationship id carried in
 * its resource name. The format and the bytes are both resolved on demand. The name yields a
 * relationship id, which is looked up on the owning part, or on the package's main document part
 * when no owning part was given. The extension of the target path then decides the format.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.dom.ImageResource;
import com.brinemex.documents.dom.Styles;
import com.brinemex.documents.enums.ImageFormat;
import com.brinemex.documents.enums.ResourceLoc;
import com.brinemex.documents.office.StylesParser;

import java.io.IOException;
import java.io.InputStream;

import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;

class DocxImageResource extends ImageResource {

    /**
     * Part whose relationships resolve the resource name. When it is null, the main document part
     * is used instead, and getResourceStream stores that part here.
     */
    private DocxRelationshipPart documentPart = null;
    private boolean isDirty = false;
    private DocxDocumentPackage docxPackage;
    private InputStream cachedStream = null;

    /**
     * Relationship id by which the resource is referenced.
     */
    String relationshipId = "";

    @Override
    public void setImageFormat(ImageFormat value) {
        super.setImageFormat(value);
    }

    public final void setIsDirty(boolean value) {
        isDirty = value;
    }

    public DocxImageResource(DocxDocumentPackage documentPackage, DocxRelationshipPart part) {
        this(documentPackage, part, "");
    }

    public DocxImageResource(DocxDocumentPackage documentPackage, DocxRelationshipPart part, String resourceName) {

        super(resourceName);
        this.documentPart = part;
        this.docxPackage = documentPackage;

        this.resourceLocation = ResourceLoc.STREAM;

    }

    public final boolean getIsDirty() {
        return isDirty;
    }

    private ImageFormat formatFromExtension(String extension) {
        // Strips one leading character when the extension starts with the Styles.decodeString
        // prefix, then matches case-insensitively. "JPG" and "jpeg" give JPEG, while "tif", "bmp"
        // and an empty extension all give CUSTOM.
        if (extension.startsWith(Styles.decodeString(""))) {
            extension = extension.substring(1);
        }
        if (extension.isEmpty()) {
            return ImageFormat.CUSTOM;
        } else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
            return ImageFormat.JPEG;
        } else if (extension.equalsIgnoreCase("png")) {
            return ImageFormat.PNG;
        } else if (extension.equalsIgnoreCase("tiff")) {
            return ImageFormat.TIFF;
        } else if (extension.equalsIgnoreCase("gif")) {
            return ImageFormat.GIF;
        } else {
            return ImageFormat.CUSTOM;
        }
    }

    @Override
    public ImageFormat getImageFormat() throws InvalidFormatException {
        String extension;
        if (documentPart == null) {
            // Does not assign documentPart, unlike getResourceStream, so the main document part is
            // fetched again on every call while the field is null.
            extension = docxPackage.getResourceExtension(docxPackage.getMainDocumentPart(), getResourceName());
        } else {
            extension = docxPackage.getResourceExtension(documentPart, getResourceName());
        }
        return (formatFromExtension(extension));

    }

    @Override
    public InputStream getResourceStream() throws InvalidFormatException, IOException {
        // A held stream is reused only while the resource is not marked dirty; setIsDirty(true)
        // forces a fresh lookup.
        if (cachedStream != null && !getIsDirty()) {
            return cachedStream;
        }
        String relationID = "";
        // A comma-bearing name contributes its second split field as the relationship id;
        // otherwise the whole name is the id.
        if (getResourceName().contains(String.valueOf(','))) {

            String[] values = getResourceName().split(StylesParser.decodeString(""));
            relationID = values[1];
        } else {
            relationID = getResourceName();

        }

        if (documentPart == null) {

            // Falls back to the main document part and keeps it for later calls. The result is
            // still null when the package recorded no main document part.
            documentPart = docxPackage.getMainDocumentPart();

        }
        if (documentPart != null) {
            //get the document relationship
            PackageRelationship relationship = documentPart.getPackagePart().getRelationship(relationID);
            if (relationship != null) {
                PackagePart relatedPart = null;

                relatedPart = docxPackage.getRelatedPart(documentPart.getPackagePart(), relationship);
                if (relatedPart != null) {
                    DocxRelationshipPart part = new DocxRelationshipPart(docxPackage, relatedPart);
                    part.setTargetURI(relationship.getTargetURI().toString());
                    return (part.getPackagePart().getInputStream());

                }
            }
        }
        // Reached when there is no owning part, the id has no relationship, or the related part
        // does not resolve.
        return null;
    }

    /**
     * Not supported.
     */
    @Override
    public void setResourceStream(InputStream value) {
        throw new UnsupportedOperationException();
    }
}
