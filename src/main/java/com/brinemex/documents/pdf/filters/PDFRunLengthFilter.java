/*
 * Converts data to and from the RunLength format, in which each length byte is followed by either
 * one byte to repeat or a run of literal bytes, and a length byte of 128 ends the data.
 * encode(ByteBuffer) cuts the input into repeated and literal runs, using countRepeats to measure
 * each run from the current position. encode(PDFStream) replaces a stream's data with the encoded
 * form and records RunLengthDecode in the stream's Filter entry. decode looks backwards for the
 * 128 marker and expands runs up to it.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFBadFileException;
import com.brinemex.documents.pdf.PDFByteOutputStream;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFObject;
import com.brinemex.documents.pdf.PDFPatternGraphicsState;
import com.brinemex.documents.pdf.PDFStream;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Performs the "RunLengthDecode" filter.
 */
public final class PDFRunLengthFilter {
	
	private final static PDFName filterKey = new PDFName("Filter");
	
	private final static PDFName runLengthDecodeName = new PDFName("RunLengthDecode");

	/**
	 * Decodes the encoded input.
	 * 
	 * @param bb buffer containing the encoded data
	 * @return buffer containing the decoded data
	 * @throws PDFBadFileException
	 */
	public static ByteBuffer decode(ByteBuffer bb) throws PDFBadFileException {
        if (bb == null)
        	return null;
        
        int i=1;
        // Scans backwards from the limit for the 128 end marker, and i becomes its distance from
        // the end. Reaching the start without finding it throws PDFBadFileException.
        while (bb.get(bb.limit()-i)!= (byte)128) {
        	i++;
        	if (i>= bb.limit())
        		throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }
        
        long eod = bb.capacity();
        byte[] value = new byte[1];
        PDFByteOutputStream decodedStream = new PDFByteOutputStream();
        bb.position(0);
        
        // Decoding continues until the position reaches the end-of-data marker found above.
        while (bb.position() != (eod-i)) {
        	byte[] byte1 = new byte[1];
        	bb.get(byte1, 0, 1);

        	// A length byte n above 128 repeats the next byte 257-n times; for example, 254 gives
        	// three copies.
        	if ((byte1[0] & 0xff) > 128) {
        		  bb.get(value, 0, 1);
        		  for (int k=0; k < (257-(byte1[0]&0xff)); k++)
        			  decodedStream.write(value[0]);
        	}
        	else if ((byte1[0] & 0xff) < 128) { 
        		  byte[] literal = new byte[(byte1[0]&0xff)+1];
        		  bb.get(literal, 0, (byte1[0]&0xff)+1);
        		  for (int k=0; k< ((byte1[0]&0xff)+1); k++)
        			  decodedStream.write(literal[k]);
        	}
        	else
        		throw new PDFBadFileException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString( "" )));
        }
        return ((ByteBuffer) ByteBuffer.wrap(decodedStream.getBuffer()).limit(decodedStream.size())).slice();
	}

	/**
	 * Encodes the input.
	 * 
	 * @param stream stream to be encoded
	 * @throws PDFException
	 */
	public static void encode(PDFStream stream) throws PDFException {
		// Filter applied to main stream data
    	stream.setBuffer(encode(stream.getBuffer()));
    
        PDFDict dictionary = stream.getDictionary();
        PDFObject filterObject = dictionary.getValue(filterKey);

        // RunLengthDecode goes first in the Filter list because these bytes must be decoded before
        // any filter that was applied earlier. A lone name becomes a two-element array, and any
        // other Filter value throws.
        if (filterObject == null)
        	dictionary.getMap().put(filterKey, runLengthDecodeName);
        else 
            if (filterObject instanceof PDFArray)
                ((PDFArray)filterObject).getList().add(0, runLengthDecodeName);
            else if (filterObject instanceof PDFName) {
                ArrayList arrayValue = new ArrayList();
                arrayValue.add(runLengthDecodeName);
                arrayValue.add(filterObject);
                dictionary.getMap().put(filterKey, new PDFArray(arrayValue));
            } else
            	throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
	}

	private static PDFRunLengthFilter instance;
	
	/**
	 * Lazily creates the single instance. The lock keeps concurrent first calls from creating two
	 * instances.
	 */
	static synchronized PDFRunLengthFilter getInstance() {
		if (instance == null)
			instance = new PDFRunLengthFilter();
		return instance;
	}
	
	private PDFRunLengthFilter() {
	}

	/**
	 * Encodes the input
	 * 
	 * @param bb buffer containing the data to be encoded
	 * @return buffer containing the encoded data
	 */
	public static ByteBuffer encode(ByteBuffer bb) {
        if (bb==null)
        	return null;
        long count = 0, eod, temp = 0;
        boolean repeat = false;
        byte[] byte1 = new byte[1];
        PDFByteOutputStream encodedStream = new PDFByteOutputStream();

        bb.position(0);
        eod = bb.position();

	    // Each pass encodes one run beginning at eod, then moves eod to the buffer position
	    // reached.
	    while (eod!=bb.capacity()) {
	        count = countRepeats(eod, bb, repeat);
	        
	        if (repeat==true) {
	        	temp = count; 
	        	byte1 = new byte[1];
	        	bb.get(byte1, 0, 1);
	        	// Repeat runs are written in pieces of at most 128 bytes. A full piece uses length
	        	// byte 129 (257-128), and a remainder of 5 uses 252.
	        	while (temp >= 128) {
	        		encodedStream.write(129);
	        		encodedStream.write(byte1[0]);
	        		temp = temp - 128;
	        	}
	        	if (temp != 0) {
	        		encodedStream.write((int) ((257-temp)&0xff));
	        		encodedStream.write(byte1[0]);
	        	}
	        	// One byte of the run has already been read, so the position moves forward by
	        	// count-1.
	        	bb.position(bb.position() + (int)count-1); // pointing at next unique data
	        }
	        else {
	        	temp = count;
	        	// Literal runs longer than 128 bytes are written as 128-byte pieces, each with
	        	// length byte 127.
	        	while (temp>128) {
	        		byte1 = new byte[128];
	        		bb.get(byte1, 0, 128);
	        		encodedStream.write((int)127);
                    for (int k=0; k<128; k++)
                    	encodedStream.write(byte1[k]);
	        		temp = temp-128;
	        	}
	        	if (temp != 0) {
	        		// The length byte is one less than the number of literal bytes that follow.
	        		encodedStream.write((int) ((temp-1)&0xff));
	        		byte1 = new byte[(int) temp];
	        		bb.get(byte1, 0, (int) (temp&0xff));
	        		for (int k=0; k<(int) (temp&0xff); k++)
	        			encodedStream.write(byte1[k]);
	        	}
	        }
	        eod = bb.position();
	    }
	    // Byte 128 marks the end of data, which decode looks for.
	    encodedStream.write(128);
	    byte1 = encodedStream.getBuffer();
	    return ((ByteBuffer)ByteBuffer.wrap(byte1).limit(encodedStream.size())).slice();
	}	
	
	public static ByteBuffer encode(String s) {
		if (s==null || s.equals(""))
			return null;
		// Each char takes two bytes in the buffer's default big-endian order, so the capacity is
		// twice the string length.
		ByteBuffer bb = ByteBuffer.allocate(s.length()*2);
		for (int i=0; i<s.length(); i++) {
			bb.putChar(s.charAt(i));
		}
		return encode(bb);
	}
	
	/**
	 * Returns the length of the run that starts at eod, decided by its first two bytes: equal
	 * bytes start a repeat run and unequal bytes start a literal run. For A B C C, the count
	 * reaches 3 at the first C, then drops to 2 when the second C matches it, so the literal run
	 * is A B and the repeat run starts at C.
	 */
	private static long countRepeats(long eod, ByteBuffer bb, boolean repeat) {
	    long count = 0;
	    long end = bb.capacity();
	    byte[] byte1 = new byte[1];
	    byte[] byte2 = new byte[1];
	    boolean flag = true;

	    if (eod==end)
	    	return count;
	    bb.position((int)eod);
	    while (flag && bb.position()!=end) {
	    	if (count==0) {
	    		bb.get(byte1, 0, 1);
	    		count++;
	    	}
	    	else if (count == 1) {
	    		bb.get(byte2, 0, 1);
	    		count++;
	    		repeat = (byte2[0] == byte1[0] ? true : false);
	    	}
	    	else if (repeat==true) {
	    		byte1[0] = byte2[0];
	    		bb.get(byte2, 0, 1);
	    		if (byte2[0] == byte1[0])
	    			count++;
	    		else
	    			flag = false;
	    	}
	    	else {
	    		byte1[0] = byte2[0];
	    		bb.get(byte2, 0, 1);
	    		if (byte2[0] != byte1[0])
	    			count++;
	    		else {
	    			// The first byte of a matching pair leaves the literal run so it can start the
	    			// next repeat run.
	    			count--;
	    			flag= false;
	    		}
	    	}
	    }
	    // The buffer position is restored so the caller reads the run from its start.
	    bb.position((int)eod);
	    return count;
	}
}
