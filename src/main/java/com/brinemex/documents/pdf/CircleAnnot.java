/*
 * Represents a PDF circle annotation by reusing the square annotation's construction and encoding,
 * changing only the type code and the Subtype entry. Each constructor passes its arguments to the
 * matching superclass constructor and then sets annotType to 8192. encode lets the superclass
 * build the annotation dictionary, then overwrites Subtype with Circle.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

class CircleAnnot extends PDFSquareAnnot {

    @Override
    public Object clone() {
        // The cast holds because Object.clone keeps the runtime class, which is CircleAnnot.
        return (CircleAnnot) super.clone();
    }

    public CircleAnnot(PDFRect r, String subject, String contents, String title, int flags) throws IOException, PDFException {
        super(r, subject, contents, title, flags);
        // Assigned after the superclass constructor returns, so the object ends up with 8192
        // whatever type the chain set before.
        this.annotType = 8192;
    }

    public CircleAnnot(PDFRect r, int flags) throws IOException, PDFException {
        super(r, flags);
        this.annotType = 8192;
    }

    public CircleAnnot(PDFRect r, String subject, String contents, String title, Color c) throws IOException, PDFException {
        super(r, subject, contents, title, c);
        this.annotType = 8192;
    }

    public CircleAnnot(PDFRect r, String subject, String contents, String title) throws IOException, PDFException {
        super(r, subject, contents, title);
        this.annotType = 8192;
    }

    public CircleAnnot(PDFRect r, String subject, String contents, String title, int flags, Color c) throws IOException, PDFException {
        super(r, subject, contents, title, flags, c);
        this.annotType = 8192;
    }

    public CircleAnnot(PDFRect r, int flags, Color c) throws IOException, PDFException {
        super(r, flags, c);
        this.annotType = 8192;
    }

    public CircleAnnot(PDFRect r, Color c) throws IOException, PDFException {
        super(r, c);
        this.annotType = 8192;
    }

    public CircleAnnot() {
        this.annotType = 8192;
    }

    @Override
    protected PDFAnnot encode(PDFPageContent page) throws PDFException {
        // The superclass must run first, because it fills annotDict; putting Subtype afterwards
        // replaces any value it wrote under the same key.
        super.encode(page);
        HashMap aMap = (HashMap) annotDict.getMap();
        aMap.put(new PDFName("Subtype"), new PDFName("Circle"));
        return this;
    }
}
