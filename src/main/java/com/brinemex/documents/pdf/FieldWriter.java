package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

class FieldWriter extends PDFWriter {
	
	@Override
	protected synchronized int writeIndirectObject(PDFObject obj) throws IOException, PDFException 
	{
		return super.writeIndirectObject(obj);
	}
	
	protected FieldWriter(File pdfFile) throws IOException {
		super(pdfFile);
	}

	/**
	 * This method creates an instance of {@code PDFWriter} with the given output
	 * filename
	 * 
	 * @param fileName
	 *            the name of the resulting output file.
	 * @exception IOException
	 *                input/output errors during the operations.
	 * @return the {@code PDFWriter} writing to the given file.
	 */
    public static PDFWriter fileWriter(String fileName) throws IOException
    {
    	return new FieldWriter(new File(fileName));
    }
 	
     /**
      * This method creates an instance of {@code PDFWriter} with the given output
      * file
      * 
      * @param pdfFile
      *            the file reference of the resulting output file.
      * @exception IOException
      *                input/output errors during the operations.
      * @return the {@code PDFWriter} writing to the given file.
      */
    public static PDFWriter fileWriter(File pdfFile) throws IOException
    {
    	return new FieldWriter(pdfFile);
    }
    
    protected DataOutputStream getOutputStream(){
		return dataOpStream;
	}
}
