/*
 * Signature dictionary written with gaps for the signature contents and the byte range. set fills
 * its entries from the DigitalSignature, takes the next object number from the document and points
 * the signature field at this object, so it must run before write. write emits the stored entries,
 * then the Contents name followed by reservedLength bytes that are counted but not written here.
 * It then writes ByteRange and a space-filled placeholder, and records the gap positions in the
 * signature.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

class SignatureDict extends PDFDict
{
  private DigitalSignature signature;

  public SignatureDict(DigitalSignature pdfSignature, Map map)
  {
    super(map);
    signature=pdfSignature;
  }


  protected synchronized void set(PDFProDocument doc) throws IOException,PDFException
  {
    setValue(new PDFName("Type"), new PDFName(""));
    setValue(new PDFName("Filter"), new PDFName("Adobe.PPKLite"));
    setValue(new PDFName("SubFilter"), new PDFName("adbe.pkcs7.sha1"));
    setValue(new PDFName("Name"), new PDFString(signature.name));
    setValue(new PDFName("Reason"), new PDFString(signature.reason));
    setValue(new PDFName("Location"), new PDFString(signature.location));
    setValue(new PDFName("ContactInfo"), new PDFString(signature.contactInfo));
    if ( signature.signingDate != null )
      setValue(new PDFName(""), new PDFString(PdfDates.toPdfDate(signature.signingDate)));
    else
      setValue(new PDFName(""), new PDFString(PdfDates.currentPdfDate()));
    // Taking the number here, before the field reference is built, makes that reference point at
    // this object.
    setObjectNumber(doc.objectRun++);
    signature.signatureField.fieldDict.setValue(new PDFName(""),new PDFIndirectReference(this.objNumber,this.genNumber));
  }

  @Override
  protected int write(PDFWriter writer)
  throws IOException,PDFException
  {
    DataOutputStream dos = writer.getDataOutputStream();
    PDFName name;
    PDFObject value;
    Iterator it;
    int i = 0;

    i += 2;
    dos.writeBytes("<<");

    it = map.keySet().iterator();
    while(it.hasNext())
    {
      name = (PDFName)it.next();
      value = (PDFObject)map.get(name);
      i += name.write(writer);
      i+= value.write(writer);
    }

    // write the Contents key; space for its value is only reserved
    name = new PDFName("Contents");
    i += name.write(writer);
    signature.contentsOffset=i;
    i += signature.reservedLength;
    signature.endOffset=i;

    name = new PDFName("ByteRange");
    i += name.write(writer);
    signature.byteRangePos = i;
    // Placeholder size is four times the digit count of the largest offset expected, plus 10. For
    // example, 123456 has six digits, giving 34 bytes.
    signature.placeholderLength = String.valueOf(signature.outputWriter.bytesWritten + i + signature.reservedLength).length()*4+10;
    byte[] spaceArray = new byte[signature.placeholderLength];
    Arrays.fill(spaceArray, 0, spaceArray.length-1, (byte)32);
    dos.write(spaceArray);
    i+=spaceArray.length;
    dos.writeBytes(">>");
    i+=2;
    // Each recorded position becomes a distance back from the end of the dictionary. For example,
    // contentsOffset 100 with a final i of 400 becomes 300.
    signature.byteRangePos = i - signature.byteRangePos;
    signature.contentsOffset = i - signature.contentsOffset;
    signature.endOffset = i - signature.endOffset;
    return i;

  }
}
