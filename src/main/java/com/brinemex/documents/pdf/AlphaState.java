/*
 * Represents a pen and brush alpha pair (0 to 255) as a PDF ExtGState dictionary, with CA and ca
 * scaled to 0 to 1. set reserves an object number, and write then rebuilds the dictionary from the
 * current alphas and emits it.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.HashMap;

// ExtGState dictionary holding the stroke (pen) and fill (brush) alpha values
class AlphaState
{
    private int alphaPen;
    private int alphaBrush;
    protected PDFDict dict;

    protected AlphaState(int penAlpha, int brushAlpha)
    {
        alphaPen = penAlpha;
        alphaBrush = brushAlpha;
        HashMap entries = new HashMap();
        entries.put(new PDFName("Type"), new PDFName("ExtGState"));
        entries.put(new PDFName("CA"), new PDFFloat((float)penAlpha / 255.0F));
        entries.put(new PDFName("ca"), new PDFFloat((float)brushAlpha / 255.0F));
        dict = new PDFDict(entries);
    }

    public int getHashCode()
    {
        // Combined key, e.g. pen 128 and brush 64 give 128064.
        return alphaPen * 1000 + alphaBrush;
    }

    public void setAlphaPen(int alphaPen)
    {
        this.alphaPen = alphaPen;
    }

    public int getAlphaBrush()
    {
        return alphaBrush;
    }

    public void set(PDFStdDocument doc)
    throws PDFException, IOException
    {
        // Advancing doc.objectRun keeps later objects' numbers distinct.
        dict.setObjectNumber(doc.objectRun++);
    }

    public void write(PDFStdDocument doc)
    throws PDFException, IOException
    {
        int objectNumber = dict.getObjectNumber();
        // Rebuilt so alphas changed by the setters after construction are written, keeping the
        // reserved number.
        dict = buildDict();
        dict.setObjectNumber(objectNumber);
        // Offset is taken before bytesWritten advances, so it marks where this object starts.
        doc.offset[objectNumber] = doc.bytesWritten;
        doc.bytesWritten += doc.writer.writeIndirectObject(dict);
    }

    private PDFDict buildDict()
    {
        HashMap entries = new HashMap();
        entries.put(new PDFName("Type"), new PDFName("ExtGState"));
        entries.put(new PDFName("CA"), new PDFFloat((float)alphaPen / 255.0F));
        entries.put(new PDFName("ca"), new PDFFloat((float)alphaBrush / 255.0F));
        return new PDFDict(entries);
    }

    public void setAlphaBrush(int alphaBrush)
    {
        this.alphaBrush = alphaBrush;
    }

    public boolean equals(AlphaState other)
    {
        // Compares only the combined key, not dictionary contents.
        return other.getHashCode() == getHashCode();
    }

    public int getAlphaPen()
    {
        return alphaPen;
    }
}
