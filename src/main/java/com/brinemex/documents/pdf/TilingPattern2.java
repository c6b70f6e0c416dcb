/*
 * Reads a tiling pattern stream into fields: paint and tiling types, the pattern matrix and its
 * derived transform, the bounding box, the tile steps and the resource dictionary. It then builds
 * contentBytes from a text prefix, which holds decoded strings and the matrix values, followed by
 * the decompressed stream bytes and a decoded suffix. A non-stream object leaves every field at
 * its default.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.FontStyle;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TilingPattern2 {
	/**
	 * Horizontal and vertical spacing between tiles, taken from XStep and YStep.
	 */
	double xStep, yStep;
	double[] matrixValues, bBox;
	ByteArrayOutputStream contentBytes;
    int paintType, tilingType;
    PDFDict resources;
    /**
     * Built from Matrix with the b, c and f entries negated; for example, [2 0 0 2 10 20] gives a
     * scale of 2 and a translation of (10, -20).
     */
    AffineTransform transform;
    TilingPattern2 (PDFObject obj, PDFPage page) throws IOException, PDFException{
        StringBuffer contentSlice = new StringBuffer();
        contentSlice.append(SearchElement.decodeString(""));
        if (obj instanceof PDFStream){
            PDFStream stream = ((PDFStream) obj);
            stream.decompress();
            PDFDict dict = stream.streamDict;

            paintType = ((PDFNumber)dict.map.get(new PDFName ("PaintType"))).getInt();
            tilingType = ((PDFNumber)dict.map.get(new PDFName ("TilingType"))).getInt();

            PDFArray Garray = ((PDFArray)dict.map.get(new PDFName("Matrix")));

            // A missing Matrix, or one with fewer than six entries, falls back to the identity;
            // extra entries are stored, but only the first six feed the transform.
            if (Garray != null && Garray.getList().size() >= 6) {
                List<PDFObject> matrixItems = Garray.getList();
                matrixValues = new double[matrixItems.size()];
                for(int i=0; i<matrixItems.size(); i++) {
                    matrixValues[i] = ((PDFNumber)matrixItems.get(i)).getVal();
                    contentSlice.append(matrixItems.get(i).toString());
                };
                transform = new AffineTransform(matrixValues[0], -matrixValues[1], -matrixValues[2],
                    matrixValues[3], matrixValues[4], -matrixValues[5]);
                contentSlice.append(FontStyle.decodeString(""));
            }
            else {
                matrixValues = new double[] {1, 0, 0, 1, 0, 0};
                transform = new AffineTransform(1, 0, 0, 1, 0, 0);
            }
            // BBox, XStep, YStep, PaintType and TilingType must be present in the dictionary.
            List<PDFObject> boxItems = ((PDFArray)dict.map.get(new PDFName("BBox"))).getList();
            bBox = new double[boxItems.size()];
            for(int i=0; i<boxItems.size(); i++)
                bBox[i] = ((PDFNumber)boxItems.get(i)).getVal();

            this.xStep = ((PDFNumber)dict.map.get(new PDFName("XStep"))).getVal();
            this.yStep = ((PDFNumber)dict.map.get(new PDFName("YStep"))).getVal();
            obj = (PDFObject)dict.map.get(new PDFName ("Resources"));

            // follow indirect references until the resource dictionary is reached
            if (obj instanceof PDFIndirectReference) {
                // The visited set stops a reference cycle at the first repeated reference;
                // resources stays null unless a dictionary is reached.
                Set<PDFObject> visited = new HashSet<PDFObject>();
                while (obj instanceof PDFIndirectReference && visited.add(obj))
                    obj = page.originDoc.reader.resolveReference(obj);
                if (obj instanceof PDFDict)
                    resources = (PDFDict)obj;
            }
            else if (obj instanceof PDFDict)
                resources = (PDFDict)obj;

            byte[] buffer = null;

            // Without stream data, contentBytes stays null while the other fields are already set.
            if (stream.streamBuffer == null) return;
            if (stream.streamDict.map.containsKey("Filter"))
                stream.decompress();
            int length = stream.streamBuffer.limit();
            buffer = new byte[length];
            stream.streamBuffer.get(buffer, 0, length);

            contentBytes = new ByteArrayOutputStream();
            contentBytes.write(contentSlice.toString().getBytes(SearchElement.decodeString("")));
            contentBytes.write(buffer, 0, buffer.length);
            String suffix = FontStyle.decodeString("");
            contentBytes.write(suffix.getBytes(SearchElement.decodeString("")));
            contentBytes.flush();
        }
    }
}
