package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import com.brinemex.documents.pdf.filters.PDFFilter;

/**
 * A PDF stream object: a dictionary followed by a sequence of bytes.
 */
public class PDFStream extends PDFObject {
	static final PDFName LENGTH_KEY = new PDFName("Length");

	/** the stream dictionary */
	PDFDict streamDict;
	/** the (possibly encoded) stream data */
	ByteBuffer streamBuffer;
	/** the filters of the data as read: a name or an array of names */
	PDFObject filters;
	/** the decode parameters of the filters as read */
	PDFObject decodeParms;

	public PDFStream() {
		this(new PDFDict(new HashMap()), ByteBuffer.allocate(0));
	}

	public PDFStream(PDFDict dict, ByteBuffer buffer) {
		this.streamDict = dict;
		this.streamBuffer = buffer;
		this.type = 10;
	}

	public synchronized PDFDict getDictionary() {
		return streamDict;
	}

	public synchronized ByteBuffer getBuffer() {
		return streamBuffer;
	}

	public synchronized void setBuffer(ByteBuffer buffer) {
		this.streamBuffer = buffer;
	}

	public PDFObject getFilters() {
		return filters;
	}

	public PDFObject getDecodeParms() {
		return decodeParms;
	}

	/**
	 * Sets the filters (and their parameters) the data is still encoded with.
	 */
	public synchronized void setFilters(PDFObject filters, PDFObject decodeParms) {
		this.filters = filters;
		this.decodeParms = decodeParms;
	}

	/**
	 * Decodes the data with the filters of the stream.
	 */
	public synchronized void decompress() throws PDFException {
		PDFFilter.decompress(this);
	}

	@Override
	protected int write(PDFWriter writer) throws IOException, PDFException {
		int written = 0;
		DataOutputStream dos = writer.getDataOutputStream();
		byte[] data = new byte[streamBuffer == null ? 0 : streamBuffer.limit()];
		if (streamBuffer != null) {
			ByteBuffer dup = streamBuffer.duplicate();
			dup.position(0);
			dup.get(data);
		}
		if (writer.encryptDocument && writer.encryptor != null) {
			data = writer.encryptor.encrypt(data, writer.currentObjNumber, writer.currentGenNumber);
		}
		streamDict.getMap().put(LENGTH_KEY, new PDFInteger(data.length));
		written += streamDict.write(writer);
		dos.writeBytes("stream\r\n");
		written += 8;
		dos.write(data);
		written += data.length;
		dos.writeBytes("\r\nendstream");
		written += 11;
		return written;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PDFStream)) {
			return false;
		}
		PDFStream s = (PDFStream) obj;
		return streamDict.equals(s.streamDict)
				&& (streamBuffer == null ? s.streamBuffer == null : streamBuffer.equals(s.streamBuffer));
	}

	@Override
	public int hashCode() {
		return streamDict.map.size();
	}

	@Override
	public Object clone() {
		PDFStream stream = (PDFStream) super.clone();
		stream.streamDict = (PDFDict) streamDict.clone();
		if (streamBuffer != null) {
			byte[] data = new byte[streamBuffer.limit()];
			ByteBuffer dup = streamBuffer.duplicate();
			dup.position(0);
			dup.get(data);
			stream.streamBuffer = ByteBuffer.wrap(data);
		}
		return stream;
	}
}
