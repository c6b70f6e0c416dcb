/*
 * Wraps a PDF object stream, which packs several objects behind a header of whitespace-separated
 * object-number and offset pairs. For reading, getObjectBytes lazily calls loadOffsets, which
 * parses the header bytes before firstOffset with parseIntegers, maps each object number to a
 * start and end position in streamBuffer, and then copies that byte range out. For writing,
 * writeTo appends the given bytes to outputBuffer, builds the stream dictionary with type, First
 * and count entries, and points streamBuffer at the buffered bytes.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

final class PDFStream2 {
  // a stream holding several objects
  // it begins with a sequence of whitespace separated integers:
  // pairs of object number and offset of the object
  // the length of each object is read from the offset difference
  
  PDFStream stream;
  /**
   * Length of the integer header; header offsets are relative to it, so loadOffsets adds it to get
   * positions in streamBuffer.
   */
  int firstOffset;
  
  PDFStream2()
  {
    stream = new PDFStream();
    outputBuffer = new PDFByteOutputStream();
  }
  
  
  
  /**
   * Written as the count entry of the dictionary built by writeTo.
   */
  int objectCount;
  static final PDFName countKey;
  static final PDFName typeKey = new PDFName("");
  static final PDFName objStmType;
  /**
   * Collects the bytes of a stream being built; the reading constructor leaves it null.
   */
  PDFByteOutputStream outputBuffer;
  /**
   * Maps each object number to int[]{start, end} byte positions in streamBuffer, with end
   * exclusive; filled on the first lookup.
   */
  Hashtable /* of int[]*/ offsets;

  static
  {
    objStmType = new PDFName("");
    countKey = new PDFName("");
  }
  
  PDFStream2(final PDFStream stream, int firstOffset)
  {
    this.stream = stream;
    this.firstOffset = firstOffset;
    outputBuffer = null;
  }
  
  
  /**
   * Tokens end at whitespace, and an odd count means the last offset ran straight into the object
   * data, so the pending token is parsed too; for example, header "12 0 13 45" with firstOffset 10
   * gives 12, 0, 13, 45.
   */
  private int[] parseIntegers(final byte[] bytes, int firstOffset)
  {
    int value = 0;
    int i = 0;
    ArrayList list = new ArrayList();
    StringBuilder token = new StringBuilder();
    while(i<firstOffset)
    {
      value = bytes[i] & 0xFF;
      char c = (char)value;
      if(Character.isWhitespace(c))
      {
        i++;
        if(token.length()>0)
        {
          int val = Integer.parseInt(token.toString());
          Integer intVal = new Integer(val);
          list.add(intVal);
          token.delete(0, token.length());
        }
      }
      else
      {
        token.append(c);
        i++;
      }
    }
    
    //it's possible to have no whitespace between the last value and the objects
    if(list.size()%2!=0)
    {
      int val = Integer.parseInt(token.toString());
      Integer intVal = new Integer(val);
      list.add(intVal);
    }
    
    int [] result = new int[list.size()];
    for(int k = 0;k<list.size();k++)
    {
      result[k] = ((Integer)list.get(k)).intValue();
    }
    
    return result;
  }
  
  PDFStream2(final PDFDict dict, final ByteBuffer bc)
  {
    this.stream = new PDFStream(dict, bc);
    outputBuffer = new PDFByteOutputStream();    
  }
  
  /**
   * Loads the offset table at the beginning of the stream.
   * @throws PDFBadFileException
   */
  private void loadOffsets() throws PDFBadFileException
  {
    // Reading from position 0 takes the whole stream, whatever position an earlier read left
    // behind.
    stream.streamBuffer.position(0);
    byte[] buf = new byte[stream.streamBuffer.limit()];
    stream.streamBuffer.get(buf);
    
    int[] intArray = parseIntegers(buf, firstOffset);
    
    int objectNumber = 0;
    int offset = 0;
    int nextObj = 0;
    int nextOffset = 0;

    offsets = new Hashtable();
    
    try
    {
      // For example, pairs 12 0 13 45 with firstOffset 10 and 100 bytes give object 12 the range
      // 10 to 55 and object 13 the range 55 to 100.
      for(int i=0;i<intArray.length;i+=2)
      {
        objectNumber = intArray[i];
        offset = intArray[i+1];
        
        //nextObj only exists if intArray elements >= (i+2)
        if(i+2 < intArray.length)
        {
          nextObj = intArray[i+2];
          nextOffset = intArray[i+3];
          //the object runs from its own offset to the offset of the next object
          offsets.put(new Integer(objectNumber), new int[]{offset + firstOffset, nextOffset + firstOffset});
        }
        else
        {
          //the last object runs to the end of the buffer
          offsets.put(new Integer(objectNumber), new int[]{offset + firstOffset, buf.length});           
        }
      }
    }
    catch(Exception e)
    {
      throw new PDFBadFileException(ExceptionMessages.getString(DocumentEvent.decodeString(""))+ OLESSRootPackagePart.decodeString("") + objectNumber + DocumentEvent.decodeString("") + ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
    }
  }
  
  
  synchronized void writeTo(final ByteArrayOutputStream output) throws IOException, PDFException
  {
    HashMap /*<PDFName, PDFObject>*/ map = new HashMap();
    map.put(typeKey, objStmType);
    // First is the buffer size before output is appended, so it marks where the appended bytes
    // begin.
    map.put(PDFObjectStream.FIRST_KEY, new PDFInteger(outputBuffer.size()));
    map.put(countKey, new PDFInteger(objectCount));
    stream.streamDict = new PDFDict(map);
    output.writeTo(outputBuffer);
    stream.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(outputBuffer.getBuffer()).limit(outputBuffer.size())).slice(); 
  }
  
  byte[] getObjectBytes(int objectNumber) throws PDFException
  {
    // Offsets load lazily and are loaded again while the table is null or empty.
    if((offsets != null && !offsets.isEmpty()) == false) {
      loadOffsets();
    }

    ByteBuffer bc = (ByteBuffer)stream.streamBuffer.position(0);

    Object key = offsets.get(new Integer(objectNumber));
    if(key == null) {
      throw new PDFBadFileException(ExceptionMessages.getString(DocumentEvent.decodeString(""))+ objectNumber + ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
    }
    
    byte[] bytes = null;
    try
    {
      int[] buf = (int[])key;
      int from = buf[0];
      int to = buf[1];
      // A bad range, such as a negative length or one past the end, throws and is reported as a
      // bad file naming the object.
      bytes = new byte[to - from];
      bc.position(from);
      bc.get(bytes);
    }
    catch(Exception e)
    {
      throw new PDFBadFileException(ExceptionMessages.getString(DocumentEvent.decodeString(""))+ OLESSRootPackagePart.decodeString("") + objectNumber + DocumentEvent.decodeString("") + ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
    }
    
    return bytes;
  }
}
