package com.brinemex.documents.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * An object stream being written: a table of object numbers and offsets followed by the
 * objects.
 */
class PDFObjectStream {
	static final PDFName TYPE_KEY = new PDFName("Type");
	static final PDFName OBJSTM = new PDFName("ObjStm");
	static final PDFName N_KEY = new PDFName("N");
	static final PDFName FIRST_KEY = new PDFName("First");

	/** the stream written to the file */
	PDFStream stream;
	/** pairs of object number and offset, as text */
	PDFByteOutputStream offsetTable;
	/** number of objects in the stream */
	int objectCount;

	PDFObjectStream() {
		stream = new PDFStream();
		offsetTable = new PDFByteOutputStream();
	}

	/**
	 * Sets the objects written: the stream data becomes the offset table followed by them.
	 */
	synchronized void setData(ByteArrayOutputStream objects) throws IOException {
		HashMap map = new HashMap();
		map.put(TYPE_KEY, OBJSTM);
		map.put(N_KEY, new PDFInteger(objectCount));
		map.put(FIRST_KEY, new PDFInteger(offsetTable.size()));
		stream.streamDict = new PDFDict(map);
		PDFByteOutputStream data = new PDFByteOutputStream();
		offsetTable.writeTo(data);
		objects.writeTo(data);
		stream.streamBuffer = ((ByteBuffer) ByteBuffer.wrap(data.getBuffer()).limit(data.size())).slice();
	}
}
