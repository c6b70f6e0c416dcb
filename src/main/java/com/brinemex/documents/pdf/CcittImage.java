package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.filters.PDFCCITTDecodeFilter;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.readers.TtcReader;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashMap;

class CcittImage extends ImageDecoder
{
  private static final long version = 1;

  // Set from the filter params; default values are used if not provided
  int encodingK = 0;// 0 1-D, >0 2-D, <0 mixed
  boolean encodedByteAlign = false;// If true, the end of each encoded line is padded to a multiple of 8 bits
  int columns =0; //defaults to 1728 if not provided.
  boolean blackIs1 = false;
  private PDFCCITTDecodeFilter decoder;
  private IndexColorModel colorModel ;

  CcittImage(PDFImageResource param)
  {
    super(param);
    // read the CCITT params and set default values for missing ones
    readDecodeParams(param.streamDict);

  }

  @Override
  public BufferedImage constructImage()
  {
    BufferedImage image = null;
    try
    {
      super.constructImage();
      image = decodeImage();
      if(!resource.inline)
      {
        stream = null;
      }
    }
    catch(Exception e)
    {
      resource.baseDevice.sendRenderError(e);
    }
    return image;
  }

  /**
   * Checks whether the color table has the expected size of n*(hival+1) bytes,
   * where n is the number of components of the indexed color space.
   *
   * @param colorTable the color table bytes
   * @param colorSpace the indexed color space
   * @return true for a valid color table, else false.
   */
  private boolean isPredictorDataValid(byte[] colorTable, IndexedColorSpace colorSpace)
  {
    if(colorTable != null){
      if(colorTable.length == colorSpace.numComponents*(colorSpace.mode+1)){
        return true;
      }
      else{return false;}
    }
    else{ return false;}
  }

  /**
   * <p>Maps each bit of a decoded byte through the color table of an indexed color space.</p>
   * <p>This is only done for color space types 4, 5 and 6 and only if the color table
   * has the expected size (see isPredictorDataValid).</p>
   *
   * @param pixelValueInt decoded byte of the stream
   * @return the mapped byte, or the input unchanged
   */
  private int applyPredictor(int pixelValueInt){

    if(resource.colorSpace != null){
      ImageColorSpace colorSpace = resource.colorSpace;
      int type = colorSpace.type;
      PDFStream stream = null;
      //colorTable holds the color values of the base color space
      byte colorTable[] = null;
      boolean isPdfDataValid = false;
      //set only if the color space is indexed
      IndexedColorSpace indexedSpace = null;
      //pixelValue holds the bit, then the color table value it points to
      int pixelValue = 0;
      int indexedColorValue = 0;


      if(colorSpace.stream != null){
        stream = colorSpace.stream;
        //copy the color table from the stream buffer
        colorTable = new byte[stream.streamBuffer.capacity()];
        stream.streamBuffer.get(colorTable);
        stream.streamBuffer.position(0);
        if(colorSpace instanceof IndexedColorSpace){
          indexedSpace= (IndexedColorSpace) colorSpace ;
          isPdfDataValid = isPredictorDataValid(colorTable, indexedSpace);
        }
      }

      switch(type){
        case 4:
        case 5:
        case 6:
        {
          if(isPdfDataValid){

            indexedColorValue = 0;
            for(int i=7; i>=0;i--){
              pixelValue = (pixelValueInt>>i) & 0x1;
              pixelValue = colorTable[pixelValue*indexedSpace.numComponents];
              indexedColorValue = Math.abs(pixelValue) | indexedColorValue;
              if(i != 0){
                indexedColorValue <<= 1;
              }
            }
            pixelValueInt = indexedColorValue;
          }
        }
      }
    }
    return pixelValueInt;
  }




  @Override
  protected BufferedImage getImage(int rows)
  {
    long requiredSize = (long) resource.width * rows;
    if(resource.width < 0 || rows < 0 || requiredSize > Integer.MAX_VALUE)
    {
      throw new IllegalArgumentException("Invalid image size: " + resource.width + " x " + rows);
    }
    int imageSize = (int) requiredSize;
    byte[] imageBuffer = new byte[imageSize];
    int imageBufferIndex = 0; //pointer in resultant buffer
    boolean endOfStream = false;
    byte[] decodeBuffer = new byte[8];

    for(int h = 0; h < rows && !endOfStream; h++){
      for(int w = 0; w < resource.width;){

        int ch = decoder.getChar();

        ch = applyPredictor(ch);

        if(ch == -1){
          endOfStream = true;
          break;
        }
        else{
          decodeBuffer[0] =(byte)((ch & 0x80) >> 7); //convert 0 to 0 and 255 to 1
          decodeBuffer[1] =(byte)((ch & 0x40) >> 6); //convert 0 to 0 and 255 to 1
          decodeBuffer[2] =(byte)((ch & 0x20) >> 5); //convert 0 to 0 and 255 to 1
          decodeBuffer[3] =(byte)((ch & 0x10) >> 4); //convert 0 to 0 and 255 to 1
          decodeBuffer[4] =(byte)((ch & 0x08) >> 3); //convert 0 to 0 and 255 to 1
          decodeBuffer[5] =(byte)((ch & 0x04) >> 2); //convert 0 to 0 and 255 to 1
          decodeBuffer[6] =(byte)((ch & 0x02) >> 1); //convert 0 to 0 and 255 to 1
          decodeBuffer[7] =(byte)(ch & 0x01);          //convert 0 to 0 and 255 to 1

          // handle padding - move only valid bits from buffer to main buffer.

          if(w + 8 >=  resource.width){
            System.arraycopy(decodeBuffer, 0, imageBuffer, imageBufferIndex, resource.width - w);
            imageBufferIndex += resource.width - w;
            break;
          }
          else{
            System.arraycopy(decodeBuffer, 0, imageBuffer, imageBufferIndex,  8);
            w+= 8;
            imageBufferIndex += 8;
          }
        }
      }
    }

    SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE,
            resource.width, rows, resource.width, new int[] { 0xFF });

    DataBufferByte dataBuffer;
    dataBuffer= new DataBufferByte(imageBuffer, imageBuffer.length);

    WritableRaster raster = Raster.createWritableRaster(
            sampleModel, dataBuffer, null);

    BufferedImage image = null;

    // inline 1-bit images that are no image mask become a binary image
    if(resource.inline && (resource.bitsPerComponent == 1 && !resource.imageMask))
    {
      image = new BufferedImage(resource.width, rows, BufferedImage.TYPE_BYTE_BINARY);
      image.setData(raster);
    }
    else
    {
      image = new BufferedImage(colorModel, raster, false, null);
    }
    return image;
  }

  //create an image from the decoded data
  private BufferedImage decodeImage() throws PDFException, IOException
  {
    long freeMemory = Runtime.getRuntime().freeMemory();
    boolean toLoad = freeMemory > ((long) resource.width * resource.height);

    if(!toLoad)
    {
      PDFIndirectReference indirectRef = resource.indirectRef;
      //retrieve the image stream from the document
      ContentStreamRenderer device   = resource.baseDevice;
      if (indirectRef != null)
      {
        stream =  (PDFStream) device.page.originDoc.reader.resolveObject(indirectRef);

        //decompress the image stream data apply all filters
        device.decompByFilters(resource.filterTypes, stream);
      }
      else //is an inline image
      {
        if(resource.inline)
        {
          if(!streamLoaded)
          {
            stream = resource.inlineStream;
            streamLoaded = true;

            //decompress the image stream data apply all filters
            device.decompByFilters(resource.filterTypes, stream);
          }
        }
      }
    }



    if(resource.decodeFlag)
    {
      blackIs1 = true;
    }
    stream.streamBuffer.position(0);
    decoder = new PDFCCITTDecodeFilter(stream.streamBuffer,encodingK,false,encodedByteAlign,columns,resource.height,true,blackIs1);

    colorModel = null;
    BufferedImage image = null;

    if(resource.imageMask)
    {

      byte r = (byte) resource.fillColor.getRed();
      byte g = (byte) resource.fillColor.getGreen();
      byte b = (byte) resource.fillColor.getBlue();

      byte[] maps = {r, g ,b, -1, -1, -1, -1, 0};
      colorModel = new IndexColorModel(8,2, maps, 0, true);
    }
    else
    {
      colorModel = new IndexColorModel(8,2, new byte[] {0,0,0, -1, -1, -1}, 0, false);
    }

    if(patchMode && !toLoad)
    {
      if(patches == null)
      {
        int patchSize = (int) ((freeMemory / 3) / resource.width);
        if(patchSize <= 0)
        {
          patchSize = (int) ((freeMemory / 2) / resource.width);
          if(patchSize <= 0)
          {
            patchSize = 1;
          }
        }

        createImageHeightToPatches(patchSize);
      }
    }
    else
    {
      image = getImage(resource.height);
    }
    return image;
  }


  /**
   * <p>Reads the decode params of the CCITT filter into encodingK, blackIs1, columns and
   * encodedByteAlign. Missing values keep their defaults; columns defaults to 1728.</p>
   * <p>The decode params may be a dict, an array (the last dict in it is used) or an
   * indirect reference to a dict.</p>
   * <p>Afterwards blackIs1 is flipped for each pair of the decode array whose low value is
   * greater than its high value.</p>
   */
  private void readDecodeParams(PDFDict dict)
  {
    HashMap map = (HashMap) dict.map;
    Object o = null;

    //Check first for /DecodeParms entry
    //if it exists then use that, else use the alternative entry

    if(map.containsKey(new PDFName("DecodeParms")))
    {
      o = map.get(new PDFName("DecodeParms"));
    }
    else if(map.containsKey(new PDFName("")))
    {
      o = map.get(new PDFName(""));
    }

    if(o != null)
    {
      //may be an array or a dict or an indirect ref to a dict
      PDFDict decodeParms = null;

      if(o instanceof PDFArray)
      {
        PDFArray decodeParmsArray = (PDFArray) o;

        for(int i = 0; i < decodeParmsArray.getList().size(); i++)
        {
          if(decodeParmsArray.getList().get(i) instanceof PDFDict)
          {
            PDFDict dic = (PDFDict) decodeParmsArray.getList().get(i);
            decodeParms = dic;
          }
        }

      }
      else if(o instanceof PDFDict)
      {
        decodeParms = (PDFDict) o;
      }
      else if(o instanceof PDFIndirectReference)
      {
        PDFIndirectReference ref = (PDFIndirectReference) o;
        try
        {
          decodeParms = (PDFDict) resource.baseDevice.getObject(ref);
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
        catch(PDFException e)
        {
          e.printStackTrace();
        }
      }

      if(decodeParms != null)
      {
        if(decodeParms.map.containsKey(new PDFName("")) && decodeParms.getMap().get(new PDFName("")) != null)
        {
          PDFObject obj = (PDFObject) decodeParms.getMap().get(new PDFName(""));
          if(obj instanceof PDFIndirectReference)
          {
            try
            {
              encodingK = ((PDFInteger) resource.baseDevice.getObject(obj)).getInt();
            }
            catch(IOException e)
            {
              e.printStackTrace();
            }
            catch(PDFException e)
            {
              e.printStackTrace();
            }
          }
          else
          {
            encodingK = ((PDFInteger) obj).getInt();
          }
        }
        if(decodeParms.map.containsKey(new PDFName(TtcReader.decodeString(""))))
        {
          blackIs1 = ((BooleanObject) decodeParms.map.get(new PDFName(PDFCCITT4DecodeFilter.decodeString("")))).getBooleanValue();
        }
        if(decodeParms.map.containsKey(new PDFName("Columns")))
        {

          PDFObject obj = (PDFObject) decodeParms.map.get(new PDFName("Columns"));
          if(obj instanceof PDFIndirectReference)
          {
            try
            {
              columns = ((PDFInteger) resource.baseDevice.getObject(obj)).getInt();
            }
            catch(IOException e)
            {
              e.printStackTrace();
            }
            catch(PDFException e)
            {
              e.printStackTrace();
            }
          }
          else
          {
            columns = ((PDFInteger) obj).getInt();
          }
        }

        if(columns == 0)
        {
          columns = 1728;
        }
        if(decodeParms.map.containsKey(new PDFName(TtcReader.decodeString(""))))
        {
          encodedByteAlign = ((BooleanObject) decodeParms.map.get(new PDFName(PDFCCITT4DecodeFilter.decodeString("")))).getBooleanValue();
        }
      }
    }

    //check each pair of the decode array, if low > high then flip
    double low = 0, high = 0;
    if(resource.decodeArray != null)
    {
      for(int k = 0; k + 1 < resource.decodeArray.length; k++)
      {
        low = resource.decodeArray[k];
        high = resource.decodeArray[++k];
        if(low > high)
        {
          if(blackIs1)
            blackIs1 = false;
          else
            blackIs1 = true;
        }
      }
    }
  }

}
