package com.brinemex.documents.pdf;

import com.brinemex.documents.office.StylesParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Rebuild xref table using 'syntactical parsing'.
 */
class XRefTableRebuilder {

    private long byteOffsets[] = new long[4];
    private long generations[] = new long[4];

    private int readPosition;
    private InputStream inputStream;
    private int currentChar;

    public volatile boolean isXRefTableReConstructed;


    public XRefTableRebuilder(InputStream stream)
        throws IOException {

        // Remember me
        this.inputStream = stream;

        // Mark the stream for later resetting it to its starting position
        stream.mark( stream.available() );
    }

    public void constructXRefTable (Vector vectOffsets, Vector vectGenerationNums)
        throws IOException {

        try {
            readPosition = 0;

            String delimiters = StylesParser.decodeString("");

            while( (currentChar = readByte())  !=  -1 ) {

                boolean endOfFileReached = false, gotOff = false;
                boolean gotSpace1 = false, gotSpace2 = false;
                long byteOffset = 0;
                String objectIDFull, generationNumFull, word;
                objectIDFull = generationNumFull = word = "";

                skipWhitespace();

                // Starting Object Num
                while( Character.isDigit( (char)currentChar ) ) {

                    // Remember the first byte
                    if( !gotOff ) {
                        byteOffset = readPosition-1;
                        gotOff = true;
                    }

                    // Form the objID
                    objectIDFull += (char)currentChar;

                    if( (currentChar = readByte())  ==  -1 ) {
                        endOfFileReached = true;
                        break;
                    }
                }

                if( endOfFileReached ) {
                    endOfFileReached = false;
                    break;
                }

                gotSpace1 = Character.isWhitespace( (char)currentChar );
                if( !gotSpace1 ) {
                    skipLine();
                    objectIDFull = "";
                    continue;
                }

                skipWhitespace();

                if( gotSpace1 ) {
                    while( Character.isDigit( (char)currentChar ) ) {

                        // Form the generation num
                        generationNumFull += (char)currentChar;

                        if( (currentChar = readByte())  ==  -1 ) {
                            break;
                        }
                    }
                }

                gotSpace2 = Character.isWhitespace( (char)currentChar );
                if( !gotSpace2 ) {
                    skipLine();
                    generationNumFull = "";
                    continue;
                }

                skipWhitespace();

                // At this point, there should be the word obj
                if( (gotSpace1 && gotSpace2) ) {

                    while( Character.isLetter( (char)currentChar ) ) {

                        // Form the word
                        word += (char)currentChar;

                        if( (currentChar = readByte())  ==  -1 ) {
                            endOfFileReached = true;
                            break;
                        }
                    }

                    if( endOfFileReached ) {
                        endOfFileReached = false;
                        break;
                    }
                }

                // Check if word is obj, then it is indirect object
                if( ( delimiters.indexOf( (new Character((char)currentChar)).toString() ) !=  -1)  &&
                    ( word.equals("obj") ) ) {

                    // Save
                    if( Integer.parseInt(objectIDFull) >=  byteOffsets.length ) {
                    byteOffsets = growArray(byteOffsets, Integer.parseInt(objectIDFull) + 1);
                    generations = growArray(generations, Integer.parseInt(objectIDFull) + 1);
            }
                    byteOffsets[Integer.parseInt(objectIDFull)] = byteOffset;
                    generations[Integer.parseInt(objectIDFull)] = Long.parseLong(generationNumFull);
                }

                // Consume and discard the rest of the line
                skipLine();

                if( currentChar  ==  -1 ) {
                    break;
        }
            }

            Long lObj;

            // Add the first obj (0 0 obj) to the vector
            lObj = new Long(0);
            vectOffsets.add(lObj);
            lObj = new Long(65535);
            vectGenerationNums.add(lObj);

            for( int i = 1; i < byteOffsets.length; i++ ) {
                lObj = new Long( byteOffsets[i] );
                vectOffsets.add(lObj);

                lObj = new Long( generations[i] );
                vectGenerationNums.add(lObj);
            }

            isXRefTableReConstructed = true;
        }
        finally {

            // Reset the input stream at the end
            try {
                inputStream.reset();
            } catch(IOException ioe) {
                // Nothing I can do at this point. Let EOF be reached on the stream.
            }
        }
    }

    private long[] growArray (long[] oldArray, int growBy) {

        long[] newArray = new long[growBy];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        return newArray;
    }

    private int readByte()
        throws IOException {

        int value = -1;

        // Make sure something's available
        if( inputStream.available() >= 1 )
            value = inputStream.read();
        if( value != -1 )
            readPosition ++;

        return value;
    }

    private void rewindStream()
        throws IOException {

        // Reset the stream
        inputStream.reset();

        // Mark the stream for later resetting it to its starting position
        inputStream.mark( inputStream.available() );

        // Reposition to the desired spot
        readPosition --;
        long pos = readPosition, actualSkipped;
        actualSkipped = inputStream.skip(pos);
        while( actualSkipped < pos ) {
            pos -= actualSkipped;
            actualSkipped = inputStream.skip(pos);
        }
    }

    private void skipLine() throws IOException {

        // Gutta be CR or LF. Consume everything till one of them is found.
        while( (char)currentChar != '\r' &&
               (char)currentChar != '\n' ) {

            currentChar = readByte();
            if( currentChar == -1 ) {
                return;
    }
        }

        // Came here => got CR or LF.
        if( (char)currentChar != '\n' )
            rewindStream();

        // Consume either LF or CR
        currentChar = readByte();
        if( currentChar == -1 ) {
            return;
    }

        if( (char)currentChar != '\n' )
            rewindStream();
    }

    private void skipWhitespace() throws IOException {
        while( Character.isWhitespace( (char)currentChar ) ) {
            currentChar = readByte();
            if( currentChar == -1 )
                return;
        }
    }
}
