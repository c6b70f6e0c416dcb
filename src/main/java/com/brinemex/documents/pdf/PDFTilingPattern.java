package com.brinemex.documents.pdf;

import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.dom.TableCell;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PDFTilingPattern {
  PDFDict resources;
  AffineTransform matrix;
  int tilingType, paintType;
  double xStep, yStep;
  double[] matrixValues, bbox;
  ByteArrayOutputStream contentStream;
  /** objects of the cell's content, recorded once when the pattern is first used */
  ArrayList patternObjects;
  /** transform in effect when the cell content was recorded, and the page origin then */
  AffineTransform patternCtm, pageOriginMatrix;

  void setPatternObjectsList(ArrayList patternObjects) {
    this.patternObjects = patternObjects;
  }

  PDFTilingPattern(PDFObject patObject, PDFPage currentPage) throws IOException, PDFException {
    PDFStream stream;
    PDFObject patResourcesVal;
    StringBuffer patternMatrixXmlString = new StringBuffer();

    patternMatrixXmlString.append(TableCell.decodeString(""));

    // if Tiling pattern
    if(patObject instanceof PDFStream) {
      stream = (PDFStream)patObject;
      stream.decompress();
      PDFDict patDict = stream.streamDict;
      paintType = ((PDFNumber)patDict.map.get(new PDFName("PaintType"))).getInt();
      tilingType = ((PDFNumber)patDict.map.get(new PDFName("TilingType"))).getInt();
      PDFArray obj = (PDFArray)patDict.map.get(new PDFName("Matrix"));

      // get the matrix for pattern from the pattern dict
      if(obj != null) {
        List matrixList = obj.getList();
        matrixValues = new double[matrixList.size()];
        for(int i = 0;i < matrixList.size();i++) {
          matrixValues[i] = ((PDFNumber)matrixList.get(i)).getVal();
          patternMatrixXmlString.append(matrixList.get(i).toString());
        }
        // inverting Y axis since AffineTransform from java.awt inverts Y
        matrix = new AffineTransform(matrixValues[0],
                                     -matrixValues[1],
                                     -matrixValues[2],
                                     matrixValues[3],
                                     matrixValues[4],
                                     -matrixValues[5]);
        patternMatrixXmlString.append(PageAlignment.decodeString(""));
      }
      else {
        matrixValues = new double[] {
            1, 0, 0, 1, 0, 0
        };
        matrix = new AffineTransform(1, 0, 0, 1, 0, 0);
      }

      // get the bBox for pattern from the pattern dict
      List bboxList = ((PDFArray)patDict.map.get(new PDFName("BBox"))).getList();
      bbox = new double[bboxList.size()];
      for(int i = 0;i < bboxList.size();i++) {
        bbox[i] = ((PDFNumber)bboxList.get(i)).getVal();
      }

      // get xStep and yStep for pattern from the pattern dict
      xStep = ((PDFNumber)patDict.map.get(new PDFName("XStep"))).getVal();
      yStep = ((PDFNumber)patDict.map.get(new PDFName("YStep"))).getVal();

      patResourcesVal = (PDFObject)patDict.map.get(new PDFName("Resources"));
      if(patResourcesVal instanceof PDFIndirectReference) {
        while(patResourcesVal instanceof PDFIndirectReference) {
          patResourcesVal = currentPage.originDoc.reader.resolveReference(patResourcesVal);
        }
        resources = patResourcesVal instanceof PDFDict ? (PDFDict)patResourcesVal : null;
      }
      else if(patResourcesVal instanceof PDFDict) {
        resources = (PDFDict)patResourcesVal;
      }

      // get the contentStream of pattern

      byte[] stmData = null;

      // some PDF's have pattern without a stream
      if(stream.streamBuffer == null) {
        return;
      }
      if(stream.streamDict.map.containsKey("Filter")) {
        stream.decompress();
      }
      stmData = new byte[stream.streamBuffer.limit()];
      stream.streamBuffer.get(stmData, 0, stmData.length);

      // the pattern matrix content, the stream data and the closing content are written together
      contentStream = new ByteArrayOutputStream();

      contentStream.write(patternMatrixXmlString.toString().getBytes(TableCell.decodeString("")));
      contentStream.write(stmData, 0, stmData.length);
      String endStreamString = PageAlignment.decodeString("");
      contentStream.write(endStreamString.getBytes(TableCell.decodeString("")));

      contentStream.flush();
    }
  }
}
