/*
 * Builds a PDF dictionary holding two opacities derived from integer pen and brush alpha values,
 * and writes it as an indirect object. set must run before write, since write records the byte
 * offset under the object number that set assigns.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.HashMap;

class TransparencyState {
    
    /**
     * The dictionary is built only in the constructor, so later setter calls change the getters
     * and getHashCode but not what write outputs.
     */
    protected PDFDict dict;
    
    private int alphaPen;
    
    public void setAlphaPen(int alphaPen) {
        this.alphaPen = alphaPen;
    }

    public void set(PDFStdDocument doc) throws PDFException, IOException {
        dict.setObjectNumber(doc.objectRun++);
    }
    private int alphaBrush;
    
    protected TransparencyState(int alphaPen, int alphaBrush) {
        this.alphaPen = alphaPen;
        this.alphaBrush = alphaBrush;
        
        HashMap<PDFName,PDFObject> dictEntries = new HashMap<PDFName,PDFObject>();
        dictEntries.put(new PDFName("Type"), new PDFName(""));
        // Each alpha is divided by 255, so 0..255 maps to 0..1 and 128 becomes about 0.502.
        dictEntries.put(new PDFName(""), new PDFFloat((float) alphaPen/ 255));
        dictEntries.put(new PDFName(""), new PDFFloat((float) alphaBrush /255));
        this.dict = new PDFDict(dictEntries);
    }

    public int getAlphaPen() {
        return alphaPen;
    }

    public void setAlphaBrush(int alphaBrush) {
        this.alphaBrush = alphaBrush;
    }

    public int getAlphaBrush() {
        return alphaBrush;
    }    

    public void write(PDFStdDocument doc) throws PDFException, IOException {
        int objNum = dict.getObjectNumber(); 
        doc.offset[objNum] = doc.bytesWritten;
        doc.bytesWritten += doc.writer.writeIndirectObject(dict);
    }
    
    /**
     * Pen 128 and brush 255 give 128255, and equals compares only this value.
     */
    public int getHashCode() {
        return alphaPen * 1000 + alphaBrush;
    }
    
    public boolean equals(TransparencyState obj) {
        return obj.getHashCode() == this.getHashCode();
    }
}
