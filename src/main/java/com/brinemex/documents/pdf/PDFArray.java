/*
 * Wraps a list of PDF objects, builds it from number arrays, writes it between brackets, and
 * compares and clones it by its elements.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A PDF array object: an ordered list of PDF objects.
 */
public class PDFArray extends PDFObject {
	List list;

	/**
	 * An ArrayList is kept as given, so later changes by the caller show in this array; any other
	 * list is copied.
	 */
	public PDFArray(List list) {
		if (list instanceof ArrayList) {
			this.list = list;
		} else {
			this.list = new ArrayList(list);
		}
		this.type = 1;
	}

	public PDFArray(double[] values) {
		this.list = new ArrayList(values.length);
		for (int i = 0; i < values.length; i++) {
			double d = values[i];
			// Whole values become integers, so 2.0 is written as 2 while 0.5 stays a float. NaN
			// and values outside the int range fail this test and become floats.
			if (d == (int) d) {
				list.add(new PDFInteger((int) d));
			} else {
				list.add(new PDFFloat(d));
			}
		}
		this.type = 1;
	}

	public PDFArray(int[] values) {
		this.list = new ArrayList(values.length);
		for (int i = 0; i < values.length; i++) {
			list.add(new PDFInteger(values[i]));
		}
		this.type = 1;
	}

	public synchronized List getList() {
		return list;
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized PDFObject get(int index) {
		return (PDFObject) list.get(index);
	}

	@Override
	protected int write(PDFWriter writer) throws IOException, PDFException {
		// Counts 2 bytes for the opening bracket and 1 for the closing one, plus each element's
		// own count.
		int written = 0;
		DataOutputStream dos = writer.getDataOutputStream();
		dos.writeBytes(" [");
		written += 2;
		for (int i = 0; i < list.size(); i++) {
			written += ((PDFObject) list.get(i)).write(writer);
		}
		dos.writeBytes("]");
		written += 1;
		return written;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PDFArray)) {
			return false;
		}
		return list.equals(((PDFArray) obj).list);
	}

	@Override
	public int hashCode() {
		return list.hashCode();
	}

	@Override
	public Object clone() {
		PDFArray array = (PDFArray) super.clone();
		// Clones each element, so edits to the copy's objects leave the original's untouched.
		ArrayList copy = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			copy.add(((PDFObject) list.get(i)).clone());
		}
		array.list = copy;
		return array;
	}
}
