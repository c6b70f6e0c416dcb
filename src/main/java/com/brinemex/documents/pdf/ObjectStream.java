/*
 * Reads and writes PDF object streams. In read mode the stream comes with the byte position where
 * object data begins. The first getObjectBytes call parses the header integers into a table of
 * byte ranges keyed by object number, and each call copies one range out. In write mode,
 * writeStream builds the stream dictionary from the byte and object counts and moves the collected
 * bytes into the stream's buffer.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * PDF Object streams An Object stream stores a set of objects compressed in a a layout defined by
 * the stream dictionary. The stream dictionary includes both the standard and specific attributes.
 */
final class ObjectStream
{

    PDFStream stream;

    /**
     * Maps each Integer object number to an int pair {start, end} of absolute byte positions in
     * the stream buffer, end exclusive; filled lazily by loadOffsets.
     */
    Hashtable offsets;

    /**
     * Byte position where object data begins; the header of number pairs occupies the bytes before
     * it.
     */
    int firstOffset;

    // write specific variables
    static final PDFName filterName = new PDFName("");

    static final PDFName typeKey = new PDFName("");

    /**
     * Collects written bytes in write mode; null for a stream opened for reading.
     */
    PDFByteOutputStream outputBuffer;

    /**
     * Stored in the dictionary under lengthKey by writeStream.
     */
    int objectCount;

    static final PDFName lengthKey = new PDFName("");


    ObjectStream()
    {
        stream = new PDFStream();
        outputBuffer = new PDFByteOutputStream();
    }


    /**
     * Read-mode constructor; offsets are loaded on the first getObjectBytes call.
     */
    ObjectStream(PDFStream stream, int firstOffset)
    {
        this.stream = stream;
        this.firstOffset = firstOffset;
        outputBuffer = null;
    }


    private void loadOffsets() throws PDFBadFileException
    {
        // Rewinding first makes the copy cover the whole buffer regardless of earlier reads.
        stream.streamBuffer.position(0);
        byte[] streamData = new byte[(int) stream.streamBuffer.limit()];
        stream.streamBuffer.get(streamData);
        // Header integers come in pairs of object number and offset relative to firstOffset.
        int[] objectIndexData = parseIntegers(streamData, firstOffset);
        int objNumber = 0, objOffset = 0, nextObjNumber = 0, nextObjOffset = 0;
        offsets = new Hashtable();
        try
        {
            // Each object's range ends where the next listed object starts, and the last runs to
            // the end of the data. With firstOffset 20 and header 10 0 11 35, object 10 spans [20,
            // 55) and object 11 spans [55, length). A repeated object number keeps its later
            // entry.
            for (int index = 0; index < objectIndexData.length; index = index + 2)
            {
                objNumber = objectIndexData[index];
                objOffset = objectIndexData[index + 1];
                if (index + 2 < objectIndexData.length)
                {
                    nextObjNumber = objectIndexData[index + 2];
                    nextObjOffset = objectIndexData[index + 3];
                    int[] offsetData = {objOffset + firstOffset, nextObjOffset + firstOffset};
                    offsets.put(new Integer(objNumber), offsetData);
                }
                else
                {
                    int[] lastOffsetData =
                            {objOffset + firstOffset, streamData.length};
                    offsets.put(new Integer(objNumber), lastOffsetData);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while pairing the integers is reported as a bad-file error naming the
            // object number reached.
            throw new PDFBadFileException(ExceptionMessages
                    .getString(PDFPageElement.decodeString(""))
                    + PDFPageElement.decodeString("") + objNumber + PDFPageElement.decodeString("") //$NON-NLS-1$//$NON-NLS-2$
                    + ExceptionMessages.getString(PDFPageElement.decodeString(""))); //$NON-NLS-1$

        }
    }


    /**
     * To Compress an Object stream during write
     * 
     * @param outputStream
     * @throws IOException
     * @throws PDFException
     */
    synchronized void writeStream(ByteArrayOutputStream outputStream) throws IOException,
            PDFException
    {

        // The dictionary is rebuilt on every call; Usable.N takes outputBuffer.size() before
        // outputStream's bytes are appended below.
        HashMap map = new HashMap();

        map.put(typeKey, filterName);
        map.put(Usable.N, new PDFInteger(outputBuffer.size()));
        map.put(lengthKey, new PDFInteger(objectCount));

        stream.streamDict = new PDFDict(map);

        // ByteArrayOutputStream.writeTo copies outputStream's bytes into outputBuffer, not the
        // other way round.
        outputStream.writeTo(outputBuffer);

        ByteBuffer sb = ByteBuffer.wrap(outputBuffer.getBuffer());
        // limit - capacity are not same for ByteBuffer
        sb = (ByteBuffer) sb.limit(outputBuffer.size());
        // slice() yields a buffer whose position 0 and capacity match the written bytes, sharing
        // the same backing array.
        stream.streamBuffer = sb.slice();
    }


    private int[] parseIntegers(byte[] streamBuffer, int length)
    {
        char charBuffer;
        StringBuilder numberString = new StringBuilder();
        ArrayList numbers = new ArrayList();
        int index = 0, temp = 0, i;
        // Only the first length bytes are scanned; each byte is read as a Latin-1 character and
        // whitespace ends a token. A token still pending at the end is added only when the count
        // so far is odd, completing the last pair. Integer.parseInt throws NumberFormatException
        // on a non-numeric token.
        while (index < length)
        {
            // Though the buffer stores negative bits, they are not used here
            temp = streamBuffer[index] & 0xFF;
            charBuffer = (char) temp;
            if (Character.isWhitespace(charBuffer))
            {
                index++;
                if (numberString.length() > 0)
                {
                    i = Integer.parseInt(numberString.toString());
                    numbers.add(new Integer(i));
                    numberString.delete(0, numberString.length());
                }
                continue;
            }
            numberString.append(charBuffer);
            index++;
        }
        if ((numbers.size() % 2) != 0)
        {
            i = Integer.parseInt(numberString.toString());
            numbers.add(new Integer(i));
        }
        int[] iArray = new int[numbers.size()];

        for (index = 0; index < numbers.size(); index++)
        {
            iArray[index] = ((Integer) numbers.get(index)).intValue();
        }
        return iArray;
    }


    byte[] getObjectBytes(int objNumber) throws PDFException
    {
        // Offsets load on first use, and again whenever the table is empty.
        if (offsets == null || offsets.isEmpty())
        {
            loadOffsets();
        }

        // The position is set again below to the object's start, so any earlier position on this
        // shared buffer is lost.
        ByteBuffer streamData = (ByteBuffer) stream.streamBuffer.position(0); // stream data
        Object offsetData = offsets.get(new Integer(objNumber)); // offset data

        if (offsetData == null)
        {
            throw new PDFBadFileException(
                    ExceptionMessages.getString(PDFPageElement.decodeString(""))
                            + objNumber //$NON-NLS-1$
                            + ExceptionMessages.getString(PDFPageElement.decodeString(""))); //$NON-NLS-1$
        }
        try
        {
            // retrieve the byte data from byte array where the index is obtained from this
            // Object's stream start offset
            int[] offsetIndexData = (int[]) offsetData;
            int objStartByte = offsetIndexData[0];
            int objEndByte = offsetIndexData[1];
            // An end below the start gives a negative array size, which the catch reports as a bad
            // file.
            byte[] byteData = new byte[objEndByte - objStartByte];
            streamData.position(objStartByte);
            streamData.get(byteData);
            return byteData;
        }
        catch (Exception e)
        {
            throw new PDFBadFileException(ExceptionMessages
                    .getString(PDFPageElement.decodeString(""))
                    + PDFPageElement.decodeString("") + objNumber + PDFPageElement.decodeString("") //$NON-NLS-1$//$NON-NLS-2$
                    + ExceptionMessages.getString(PDFPageElement.decodeString(""))); //$NON-NLS-1$
        }
    }


    /**
     * Wraps an existing dictionary and buffer while still allowing writes through a fresh
     * outputBuffer.
     */
    ObjectStream(PDFDict dict, ByteBuffer sb)
    {
        stream = new PDFStream(dict, sb);
        outputBuffer = new PDFByteOutputStream();

    }
}
