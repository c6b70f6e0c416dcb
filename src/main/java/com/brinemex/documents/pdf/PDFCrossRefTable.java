/*
 * Holds object byte offsets and writes them as a PDF cross-reference table, followed by the
 * trailer dictionary, the startxref line and the end-of-file marker. set must build the trailer
 * before write runs, because write calls trailer.write. toString renders the same output into
 * memory with startxref 0.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Size;
import com.brinemex.documents.word.parser.NumberParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

// Writes the cross-reference table and the trailer.
class PDFCrossRefTable {
    
    /**
     * Indexed by object number; -1 marks an object with no offset, which is written as a free
     * entry.
     */
    long[] offsets;
    /**
     * Ascending copy made only by the list constructors; the long[] constructor leaves it null.
     */
    long[] sortedOffsets;

    @Override
    public String toString() {
        
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
          PDFWriter writer = PDFWriter.memoryWriter(outStream);
          this.write(writer, 0, false);
          writer.dispose();
          outStream.close();
        }catch (Exception e){
            // Any failure while rendering, such as a trailer that set never built, yields null
            // instead of an exception.
            return null;
        }

        return outStream.toString();
    }

    PDFCrossRefTable(long[] offsets) {
        this.offsets = offsets;
    }

    PDFCrossRefTable(ArrayList newObjects)
    {
      Object[] objects = newObjects.toArray(); 
      int size = newObjects.size(); 

      offsets = new long[size];
      sortedOffsets = new long[size];
      
      for(int i = 0; i < size; i++)
      {
          // Each element must be a Long, or the cast throws ClassCastException.
          offsets[i] = ((Long)objects[i]).longValue(); 
          sortedOffsets[i] = offsets[i];
      }
      
      Arrays.sort(sortedOffsets);
    }

    PDFCrossRefTable(Vector newObjects)
    {
      Object[] objects = newObjects.toArray(); 
      int size = newObjects.size(); 

      offsets = new long[size];
      sortedOffsets = new long[size];
      
      for(int i = 0; i < size; i++)
      {
          offsets[i] = ((Long)objects[i]).longValue(); 
          sortedOffsets[i] = offsets[i];
      }
      
      Arrays.sort(sortedOffsets);
    }

    /**
     * Info is always added, even when its ID is -1, while Root and Encrypt are left out when their
     * ID is -1.
     */
    protected void set(int size, int rootObjectID, int infoObjectID, int encryptObjectID, PDFArray ids) {
        
        HashMap map = new HashMap();

        map.put(new PDFName("Size"),  new PDFInteger(size));
        map.put(new PDFName("Info"),  new PDFIndirectReference(infoObjectID, 0));
        if(rootObjectID != -1)
        	map.put(new PDFName("Root"),  new PDFIndirectReference(rootObjectID, 0));
        if(encryptObjectID != -1)
        	map.put(new PDFName("Encrypt"),  new PDFIndirectReference(encryptObjectID, 0));
        map.put(new PDFName(""),  ids);
        
    	trailer = new PDFDict(map);
        
    }
    
    PDFDict trailer;

    /**
     * Returns the number of bytes written, counted by hand, so the fixed increments below must
     * match the lengths of the strings written beside them.
     */
    protected synchronized int write(PDFWriter writer, long startxref, boolean explicitDisposalOfWriter )
            throws IOException, PDFException {
        
        DataOutputStream dataOutStream = writer.getDataOutputStream();

        dataOutStream.writeBytes(Size.decodeString(""));
        
        int length = 6;
        
        boolean encryptFlagStore = writer.encryptDocument;

        String offsetsLength = Integer.toString(offsets.length);
        dataOutStream.writeBytes(NumberParser.xorDecode("")+offsetsLength+"\r\n" );
        
        length += 4 + offsetsLength.length();
        
        for(int j=0; j<offsets.length; j++) 
            if(offsets[j] != -1) {
                String offset = Long.toString(offsets[j]);
                // Offsets are zero-padded to ten digits and generations to five, so object 3 at
                // offset 1234 is written as 0000001234 00000 n followed by CR LF, 20 bytes in all.
                for(int k=offset.length(); k<10; k++) dataOutStream.write('0');
                dataOutStream.writeBytes(offset+' ');

                // Entry 0 is always written with generation 65535 and type f, whatever offset it
                // holds.
                String generationNumber = Integer.toString(j == 0?65535:0);
                for(int i= generationNumber.length(); i<5; i++) dataOutStream.write('0');
                dataOutStream.writeBytes(generationNumber+' ');

                dataOutStream.write(j == 0 ? 'f' : 'n');
                dataOutStream.writeBytes("\r\n");
                length += 20;
            } else {
                dataOutStream.writeBytes("0000000000 65535 f\r\n");
                length += 20;
            }

        dataOutStream.writeBytes(Size.decodeString(""));
        length += 9;

        // The writer's encryption flag is cleared while the trailer is written and restored right
        // after, so the trailer is written with it off.
        if(encryptFlagStore ) {
                writer.encryptDocument = false;
        }
        length += trailer.write(writer);
        if(encryptFlagStore ) {
                writer.encryptDocument = true;
        }
        
        String xRefStart = NumberParser.xorDecode("")+Long.toString(startxref)+"\r\n"+
        	"%%EOF"+"\r\n";
        
        dataOutStream.writeBytes(xRefStart);
        // Flushing is the only effect of explicitDisposalOfWriter; the writer itself is not
        // disposed here.
        if (explicitDisposalOfWriter) {
        	dataOutStream.flush();
        }
        length+=xRefStart.length();

        return length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
