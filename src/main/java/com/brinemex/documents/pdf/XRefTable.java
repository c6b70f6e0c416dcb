package com.brinemex.documents.pdf;

import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * An object of this class represents a Cross-Reference Table which is part of the PDF document.
 * 
 */
class XRefTable {
	long[] offsets, // Offsets of all the objects in the PDF document
			sortedOffsets; // This is same as offsets array only that the objects are sorted in
							// ascending order of offsets
	PDFDict trailer; // trailer is the footer in the PDF document

	XRefTable(long[] offsets) {
		this.offsets = offsets;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Returns a dump of this XRefTable. useful for debugging.
	 * 
	 * @return a dump of this XRefTable.
	 */
	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			PDFWriter writer = PDFWriter.memoryWriter(out);
			write(writer, 0, false);
			writer.dispose();
			out.close();
		} catch (Exception e) {
			return null;
		}

		return out.toString();
	}

	protected synchronized int write(PDFWriter writer, long xrefOffset, boolean isLinear)
			throws IOException, PDFException {
		int fileOffset = 0;

		DataOutputStream out = writer.getDataOutputStream();

		out.writeBytes(PDFPatternGraphicsState.decodeString(""));
		fileOffset += 6;

		boolean doEncryption = writer.encryptDocument;

		String s = Integer.toString(offsets.length);
		out.writeBytes(PDFPageElement.decodeString("") + s + "\r\n");
		fileOffset += (s.length() + 4);

		/*
		 * If any object entry is empty, the offset array will contain -1 in that position. Such
		 * empty entries are written as free entries, so the entries after them keep their numbers.
		 * 
		 */
		for (int i = 0; i < offsets.length; i++) {
			if (offsets[i] != -1) {
				s = Long.toString(offsets[i]);
				for (int j = s.length(); j < 10; j++)
					out.write('0');

				out.writeBytes(s + ' ');

				s = Integer.toString(i == 0 ? 65535 : 0);
				for (int j = s.length(); j < 5; j++)
					out.write('0');

				out.writeBytes(s + ' ');

				out.write(i == 0 ? 'f' : 'n');
				out.writeBytes("\r\n");

				fileOffset += 20;
			} else {
				out.writeBytes("0000000000 65535 f\r\n");
				fileOffset += 20;
			}
		}

		out.writeBytes(PDFPatternGraphicsState.decodeString(""));
		fileOffset += 9;

		// Turn off encryption while writing the trailer
		if (doEncryption)
			writer.encryptDocument = false;

		fileOffset += trailer.write(writer);

		// Turn on encryption again
		if (doEncryption)
			writer.encryptDocument = true;

		String endtext = PDFPageElement.decodeString("") + Long.toString(xrefOffset)
				+ "\r\n" + "%%EOF" + "\r\n";
		out.writeBytes(endtext);
		fileOffset += endtext.length();

		if (isLinear)
			out.flush();

		return fileOffset;
	}

	XRefTable(Vector v) {
		Object[] array = v.toArray();
		int size = v.size();

		offsets = new long[size];
		sortedOffsets = new long[size];

		for (int i = 0; i < size; i++)
			offsets[i] = ((Long) array[i]).longValue();

		for (int i = 0; i < size; i++)
			sortedOffsets[i] = offsets[i];

		Arrays.sort(sortedOffsets);
	}

	XRefTable(ArrayList v) {
		Object[] array = v.toArray();
		int size = v.size();

		offsets = new long[size];
		sortedOffsets = new long[size];

		for (int i = 0; i < size; i++)
			offsets[i] = ((Long) array[i]).longValue();

		for (int i = 0; i < size; i++)
			sortedOffsets[i] = offsets[i];

		Arrays.sort(sortedOffsets);
	}

	protected void set(int size, int catalogRef, int infoRef, int encryptRef, PDFArray pdfArray) {
		HashMap dict = new HashMap();
		dict.put(new PDFName("Size"), new PDFInteger(size));
		dict.put(new PDFName("Info"), new PDFIndirectReference(infoRef, 0));
		if (catalogRef != -1)
			dict.put(new PDFName("Root"), new PDFIndirectReference(catalogRef, 0));

		if (encryptRef != -1)
			dict.put(new PDFName("Encrypt"), new PDFIndirectReference(encryptRef, 0));

		dict.put(new PDFName(""), pdfArray);

		trailer = new PDFDict(dict);
	}
}
