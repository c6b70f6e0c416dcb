/*
 * Builds and writes a signature dictionary for a PdfSignature. set fills the fixed entries, takes
 * the next object number from the document and points the signature field's V entry at this
 * object. write then emits the entries and records byte distances for the Contents value and the
 * ByteRange placeholder on the shared PdfSignature.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

class SignatureDictionary extends PDFDict {
    private PdfSignature signature;

    protected synchronized void set(PDFProDocument pdfPro) throws IOException, PDFException {
        setValue(new PDFName("Type"), new PDFName("Sig"));

        setValue(new PDFName("Filter"), new PDFName("Adobe.PPKLite"));
        setValue(new PDFName("SubFilter"), new PDFName("adbe.pkcs7.sha1"));
        setValue(new PDFName("Name"), new PDFString(signature.pfxBaseName));
        setValue(new PDFName("Reason"), new PDFString(signature.reason));
        setValue(new PDFName("Location"), new PDFString(signature.location));
        setValue(new PDFName("ContactInfo"), new PDFString(signature.contactInfo));
        if (signature.timeStamp != null)
            setValue(new PDFName("M"), new PDFString(PDFDateFormatter.formatDate(signature.timeStamp)));
        else
            setValue(new PDFName("M"), new PDFString(PDFDateFormatter.currentDateStamp()));
        // The object number has to be set before the reference below is built, because that
        // reference reads objNumber. The post-increment gives this dictionary the current
        // objectRun and advances the counter.
        setObjectNumber(pdfPro.objectRun++);
        signature.signatureField.dict.setValue(new PDFName("V"), new PDFIndirectReference(objNumber, genNumber));
    }

    @Override
    protected int write(PDFWriter pdfWriter) throws IOException, PDFException {
        DataOutputStream dos = pdfWriter.getDataOutputStream();
        int bytesWritten = 0;

        dos.writeBytes("<<"); bytesWritten += 2;

        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            PDFName key = (PDFName) iter.next();
            PDFObject value = (PDFObject) map.get(key);
            bytesWritten += key.write(pdfWriter);
            bytesWritten += value.write(pdfWriter);
        }

        PDFName pdfName = new PDFName("Contents");
        bytesWritten += pdfName.write(pdfWriter);

        // contentLength is added to the running count without writing any bytes here, so every
        // later position is counted as if the Contents value were already present.
        signature.firstLength = bytesWritten;
        bytesWritten += signature.contentLength;
        signature.secondOffset = bytesWritten;
        pdfName = new PDFName("ByteRange");
        bytesWritten += pdfName.write(pdfWriter);

        signature.signatureSize = bytesWritten;
        // Room for the byte range values, padded with spaces
        signature.placeholderSize = (String.valueOf(signature.pdf.bytesWritten + bytesWritten + signature.contentLength).length() * 4) + 10;
        byte[] tempBytes = new byte[signature.placeholderSize];
        Arrays.fill(tempBytes, 0, tempBytes.length-1, (byte) 32);
        dos.write(tempBytes);
        bytesWritten += tempBytes.length;

        dos.writeBytes(">>"); bytesWritten += 2;

        // Each running count becomes a distance back from the end of the dictionary. signatureSize
        // becomes placeholderSize + 2 (the placeholder plus ">>"), and firstLength and
        // secondOffset become the byte counts from their marks to the end.
        signature.signatureSize = bytesWritten - signature.signatureSize;
        signature.firstLength = bytesWritten - signature.firstLength;
        signature.secondOffset = bytesWritten - signature.secondOffset;

        return bytesWritten;
    }

    public SignatureDictionary(PdfSignature pdfSig, Map m) {
        super(m);
        this.signature = pdfSig;
    }
}
