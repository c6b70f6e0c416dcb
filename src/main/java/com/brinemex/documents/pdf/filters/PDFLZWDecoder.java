/*
 * Decodes an LZW-compressed PDF stream in place: the constructor takes the stream's byte buffer
 * and decode parameters, and decompress pulls decoded bytes one at a time, either straight from
 * read or through a PDFPredictor built around this decoder, then swaps the result into the stream.
 * Bytes come from fillBuffer, which turns each variable-width code from readCode into a string in
 * outBuffer, using a table of prefix links that grows as codes arrive. read, readPos and
 * decodedLength share that buffer, so one string is fully consumed before the next code is
 * decoded.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.image.RelativePageSizePercent;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFNumber;
import com.brinemex.documents.pdf.PDFStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class PDFLZWDecoder {
    private PDFStream stream;

    /**
     * Returns the next decoded byte, or EOF once finished is set; a refill happens only when
     * readPos has caught up with decodedLength.
     */
    private int read(){
        if(finished) { return EOF; }
        if (readPos >= decodedLength) {
            if(!fillBuffer()) return EOF;
        }
        int ret = outBuffer[readPos];
        readPos++;
        return ret;
    }

    /**
     * Same logic as read, but protected, so code outside this class can draw the raw decoded
     * bytes.
     */
    protected int readRawChar(){
        if(finished) { return EOF; }
        if (readPos >= decodedLength) {
            if(!fillBuffer()) return EOF;
        }
        int ret = outBuffer[readPos];
        readPos++;
        return ret;
    }

    /**
     * resetTable sets this equal to decodedLength, so the first read after a reset forces a
     * refill.
     */
    int readPos;

    private void reset(){
        finished = false;
        bitCount = 0;
        resetTable();
    }

    public PDFLZWDecoder(PDFStream str){
        stream = str;
        buffer = stream.getBuffer();
        PDFDict parms = (PDFDict)stream.getDecodeParms();
        // Defaults are no predictor, one component, 8 bits per component and one column; a default
        // is replaced only when its key is present.
        int predictor = NO_PREDICTOR;
        int components = 1;
        int bpc = 8;
        int columns = 1;
        if (parms != null){
            earlyChange=((PDFNumber)parms.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString("")))).getInt();
            if(parms.getMap().containsKey(new PDFName("Predictor"))){
                predictor = ((PDFNumber)parms.getValue(new PDFName("Predictor"))).getInt();
            }
            if(parms.getMap().containsKey(new PDFName("BitsPerComponent")))
                bpc = ((PDFNumber)parms.getValue(new PDFName("BitsPerComponent"))).getInt();
            if(parms.getMap().containsKey(new PDFName(PDFCCITT4DecodeFilter.decodeString(""))))
                components = ((PDFNumber)parms.getValue(new PDFName(PDFCCITT4DecodeFilter.decodeString("")))).getInt();
            if(parms.getMap().containsKey(new PDFName("Columns")))
                columns = ((PDFNumber)parms.getValue(new PDFName("Columns"))).getInt();
        }
        // Any Predictor value other than 1 routes output through a PDFPredictor given this decoder
        // and the row geometry.
        if(predictor != NO_PREDICTOR)
            compressionPredictor = new PDFPredictor(this,predictor, components, columns, bpc);
        else compressionPredictor = null;
        finished = false;
        bitCount = 0;
        resetTable();
        // The instance initializer has already sized table to 4095 slots; each gets an entry so
        // fillBuffer can set fields directly.
        for(int i = 0; i < table.length; i++)
            table[i] = new CodeEntry();
    }

    private static final int NO_PREDICTOR = 1;
    int earlyChange = 1;
    private ByteBuffer buffer;
    /**
     * Falls back to 0 if the buffer position cannot be read.
     */
    private int position(){
        int ret = 0;
        try {
            ret = buffer.position();
        }
        catch(Exception e){
        }
        return ret;
    }
    private PDFPredictor compressionPredictor;
    private int read2(){
        return compressionPredictor.readChar();
    }
    public void decompress(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int ch = 0;
        reset();
        if(compressionPredictor != null) {
            while ((ch = read2()) != -1) {
                baos.write((char)ch);
            }
        }
        else {
            while ((ch = read()) != -1) {
                baos.write((char)ch);
            }
        }
        // The array is wrapped, limited to the written size and sliced, so the new buffer holds
        // exactly the decoded bytes from index 0.
        ByteBuffer temp = (ByteBuffer) ByteBuffer.wrap(baos.toByteArray()).limit(baos.size());
        stream.setBuffer(temp.slice());
        stream.getDictionary().getMap().remove(new PDFName("LZWDecode"));
    }
    private void resetTable(){
        // Codes 0 to 255 are literals, 256 clears the table and 257 ends the data, so new entries
        // start at 258 with 9-bit codes.
        nextCode = 258;
        codeSize = 9;
        decodedLength = 0;
        readPos = decodedLength;
        firstCode = true;
    }

    int decodedLength;
    /**
     * Returns false and sets finished on code 257, end of input or a code above nextCode; a clear
     * code loops so the following code is decoded in the same call.
     */
    private boolean fillBuffer(){
        if(finished){ return false; }
        boolean ok = false;
        int code;
        int i;
        while(true){
            if((code = readCode()) == EOF || code == 257){
                finished = true;
                return false;
            }
            if(code == 256){
                resetTable();
            }else
            {
                ok = true;
            }
            if(!ok){
                continue;
            }
            if(nextCode >= 4097)
                System.out.println(PDFCCITT4DecodeFilter.decodeString(""));
            // Length of the entry added below: the previous string plus one byte, captured before
            // decodedLength is overwritten.
            int next_decodedLength = decodedLength + 1;
            if(code < 256){
                outBuffer[0] = (char) code;
                decodedLength = 1;
            }else
            if(code < nextCode){
                // Each entry keeps its last byte and its prefix code, so the string is written
                // back to front; the last link is a literal and becomes the first byte.
                decodedLength =(table[code]).length;
                int nextCode2 = code;
                for(i = decodedLength - 1; i > 0; i--){
                    outBuffer[i] =(table[nextCode2]).symbol;
                    nextCode2 =(table[nextCode2]).code;
                }

                outBuffer[0] = (char) nextCode2;
            }else
            if(code == nextCode){
                // This code is the entry being defined now; the previous string is still in
                // outBuffer, so appending its first byte completes it, e.g. previous ab gives aba.
                outBuffer[decodedLength] = (char)prevChar;
                decodedLength++;
            }else{
                System.out.println(PDFCCITT4DecodeFilter.decodeString(""));
                finished = true;
                return false;
            }
            prevChar = outBuffer[0];
            // The first code after a reset adds no entry, since there is no previous string to
            // extend.
            if(firstCode){
                firstCode = false;
            }else{
                if(nextCode >= table.length - 1)
                    growTable();
                (table[nextCode]).length = next_decodedLength;
                (table[nextCode]).code = prevCode;
                (table[nextCode]).symbol = (char)prevChar;
                // After the increment, with earlyChange 1 the width becomes 10 bits when nextCode
                // reaches 511; with 0, at 512.
                nextCode++;
                // Code size grows earlyChange codes before the table boundary
                if(nextCode + earlyChange == 512)
                    codeSize = 10;
                else
                if(nextCode + earlyChange == 1024)
                    codeSize = 11;
                else
                if(nextCode + earlyChange == 2048)
                    codeSize = 12;
            }
            prevCode = code;
            readPos = 0;
            return true;
        }
    }

    /**
     * Bits are taken most significant first: whole bytes go into bitBuffer until codeSize bits are
     * pending. E.g. at 9 bits with none pending, two bytes give bitCount 16, the code is bitBuffer
     * shifted right 7 and masked to 9 bits, and 7 bits remain.
     */
    private int readCode(){
        try {
            for (; bitCount < codeSize; bitCount += 8) {
                if (position() >= buffer.limit()) {
                    return EOF;
                }
                int bb = buffer.get();
                bb &= 0xff;
                bitBuffer = bitBuffer << 8 | bb;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        int code = bitBuffer >> bitCount - codeSize & (1 << codeSize) - 1;
        bitCount -= codeSize;
        return code;
    }
    private void growTable(){
        // Doubles capacity, keeping existing entries and giving the new slots fresh entries.
        CodeEntry newTable[] = new CodeEntry[table.length * 2];
        for(int i = 0; i < newTable.length; i++)
            newTable[i] = new CodeEntry();
        for(int i = 0; i < table.length; i++){
            newTable[i] = table[i];
        }
        table = newTable;
    }
    boolean finished;
    char outBuffer[] = new char[4095];
    int bitBuffer;
    int bitCount;
    CodeEntry table[];
    int nextCode;
    int codeSize;
    int prevCode;
    /**
     * First byte of the latest string; it is the symbol of the next entry and completes a code
     * equal to nextCode.
     */
    int prevChar;
    boolean firstCode;
    private static int EOF = -1;
    int codeLimits[] = {
        511, 1023, 2047, 4095
    };
    {
        // Runs before the constructor body, which relies on table already being allocated.
        table = new CodeEntry[4095];
    }
}
