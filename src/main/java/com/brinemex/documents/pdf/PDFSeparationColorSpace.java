package com.brinemex.documents.pdf;

import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;
import com.brinemex.documents.enums.FontStyle;

import java.io.IOException;

class PDFSeparationColorSpace extends PdfColorSpace
{
  
  //[/Separation /Black /DeviceCMYK 22 0 R]
  //[/Separation /Logo /DeviceCMYK 33 0 R]
  //[/Separation /PANTONE#20323û#20CVC/Lab 25 0 R]
  PDFSeparationColorSpace(Object pdfArray, PageContentRenderer parent) throws IOException, PDFException
  {
    super(pdfArray, parent);
    parseSeparation((PDFArray)pdfArray);
  }
  
  private void parseSeparation(PDFArray pdfArray) throws PDFException, IOException
  {
    this.typeCode = 25;
    PDFObject obj = null;
    // read the second member of the Separation array (the colorant name or names) and validate it
    obj = (PDFObject)pdfArray.getList().get(1);
    // if the array does not contain a single color name but the names of multiple colors like 
    // 1. [ /Separation [  /PANTONE#205395#20C | /PANTONE#20427#20C ]  10 0 R ]
    // 2. [ /Separation [  /All ]  10 0 R ]
    if(obj instanceof PDFArray)
    {
      PDFArray arr = (PDFArray)obj;
      for(int i = 0;i<arr.getList().size();i++)
      {
        PDFName name = (PDFName)arr.getList().get(i);
        validateColor(name);
        if(!validColors) {
          break;
        }
      }      
    }
    // if array contains the name of one color like 
    // 1. [ /Separation /115-1-1    10 0 R ]
    else if(obj instanceof PDFName)
    {
      PDFName name = (PDFName)obj;
      validateColor(name);
    }
    // if the colors are not valid, use the alternate color space and the tint transform, like
    // [ /Separation /All             10 0 R ]
    // [ /Separation /Black           10 0 R ]
    if(!validColors)
    {
      obj = (PDFObject)pdfArray.getList().get(2);
      if(obj instanceof PDFIndirectReference) {
        obj = baseDevice.getObject(obj);        
      }
      if(obj instanceof PDFName)
      {
        String colorspaceName = ((PDFName)obj).getString();
        if (colorspaceName.equalsIgnoreCase(DocumentPrintSettings.decodeText("")))
        {
          colorComponents= 3;
          colorType = 11;
        }
        else if (colorspaceName.equalsIgnoreCase(FontStyle.decodeString("")))
        {
          colorComponents= 4;
          colorType = 10;
        }
        else if (colorspaceName.equalsIgnoreCase(DocumentPrintSettings.decodeText("")))
        {
          colorComponents= 1;
          colorType = 12;
        } 
        else if(colorspaceName.equals(FontStyle.decodeString("")))
        {
          colorComponents= 1;
          colorType = 18;
        }
        else if(colorspaceName.equals(DocumentPrintSettings.decodeText("")))
        {
          colorComponents = 3;
          colorType = 19;
        } 
      } /* if(obj instanceof PDFName) */
      else if(obj instanceof PDFArray)
      {
        processCIEbasedColorspace(obj, false);
      }

      obj = (PDFObject)pdfArray.getList().get(3);
      this.function = getFunction(obj);
    }
  }   
}
