/*
 * Builds a circle annotation by reusing every PDFSquareAnnot constructor and encoding step. Each
 * constructor first lets the square parent build the annotation, then sets annotType to 8192.
 * encode lets the parent fill the annotation dictionary and then sets that dictionary's Subtype
 * entry to Circle.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

class PDFCircleAnnot extends PDFSquareAnnot {

    @Override
    public Object clone() {
        // The cast checks that the parent's clone produced a PDFCircleAnnot.
        return (PDFCircleAnnot) super.clone();
    }

    public PDFCircleAnnot(PDFRect pdfRect, String subject, String contents, String title, int flags,
            Color interior_color) throws IOException, PDFException {
        super(pdfRect, subject, contents, title, flags, interior_color);

        // Assigned after super returns, so this code, not any value the parent sets, is the one
        // left in annotType; every constructor below repeats the same step.
        annotType = 8192;
    }

    public PDFCircleAnnot(PDFRect pdfRect, int flags, Color interior_color) throws IOException, PDFException {
        super(pdfRect, flags, interior_color);
        annotType = 8192;
    }

    public PDFCircleAnnot(PDFRect pdfRect, String subject, String contents, String title, Color interior_color)
            throws IOException, PDFException {
        super(pdfRect, subject, contents, title, interior_color);
        annotType = 8192;
    }

    public PDFCircleAnnot(PDFRect pdfRect, String subject, String contents, String title, int flags)
            throws IOException, PDFException {
        super(pdfRect, subject, contents, title, flags);
        annotType = 8192;
    }

    public PDFCircleAnnot(PDFRect pdfRect, String subject, String contents, String title)
            throws IOException, PDFException {
        super(pdfRect, subject, contents, title);
        annotType = 8192;
    }

    public PDFCircleAnnot(PDFRect pdfRect, int flags) throws IOException, PDFException {
        super(pdfRect, flags);
        annotType = 8192;
    }

    public PDFCircleAnnot() {
        annotType = 8192;
    }

    public PDFCircleAnnot(PDFRect pdfRect, Color interior_color) throws IOException, PDFException {
        super(pdfRect, interior_color);
        annotType = 8192;
    }

    @Override
    protected PDFAnnot encode(PDFPageContent annotInfo) throws PDFException {

        // The parent encode runs first, so the Subtype written below is the last one put into the
        // map.
        super.encode(annotInfo);

        // Raw cast: the map from annotDict must be a HashMap, or this line throws
        // ClassCastException.
        final HashMap annotationMap = (HashMap) annotDict.getMap();
        annotationMap.put(new PDFName("Subtype"), new PDFName("Circle"));
        return this;
    }
}
