package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.fonts.PDFFont;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A PDF dictionary object that may have key - value pairs.
 */
public class PDFDict extends PDFObject
{
    /**
     * For internal use only.
     */
    Map map;
    
    /**
     * For internal use only.
     */
    public synchronized Map getMap() {
        return map;
    }

	/**
	 * Class constructor. Creates a PDF dictionary object using the key -
	 * value pairs in a specified map.
	 * @param map the map with key-value pairs to use to construct the PDF dictionary.
	 */
	public PDFDict(Map map) {
		if(map instanceof HashMap) {
			this.map = map;
		} else {
			this.map = new HashMap(map);
		}
		// object type code of a dictionary
		this.type = 3;
	}

	protected PDFFont getValueAsFont(Object key) {
		Object value = this.map.get(key);
		if(value instanceof PDFFont) {
			return (PDFFont)value;
		} else {
			return null;
		}
	}

	/*
	 * For internal use only.
	 * Returns no of bytes written.
	 */
	@Override
	protected int write(PDFWriter writer) throws IOException, PDFException {
	    int totalWritten = 0;
	    
	    DataOutputStream dos = writer.getDataOutputStream();
	    dos.writeBytes("<<");
	    totalWritten += 2;
		Iterator iterator = this.map.keySet().iterator();
		while (iterator.hasNext()) {
			PDFName key = (PDFName) iterator.next();
			PDFObject value = (PDFObject) this.map.get(key);

			totalWritten += key.write(writer);
			totalWritten += value.write(writer);
		}
		dos.writeBytes(">>");
		totalWritten += 2;
		
		return totalWritten;
	}

	/**
	 * Returns true if the current object is equal to the specified object;
	 * false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof PDFDict) {
			PDFDict dict = (PDFDict) obj;

			return this.map.equals(dict.map);

		}

		return false;
	}

	/**
	 * Sets a value object with a specified key in the dictionary.
	 * @param key the name of the key;.
	 * @param value the PDF object containing the value to be set.
	 */
	public synchronized void setValue(PDFObject key, PDFObject value) {
		this.map.put(key, value);
	}

	/**
	 * Returns a copy of this object.
	 */
	@Override
	public Object clone() {
		PDFDict dict = (PDFDict) super.clone();

		HashMap tempMap = new HashMap();
		Iterator iter = this.map.keySet().iterator();
		while (iter.hasNext()) {
			PDFObject key = (PDFObject) iter.next();
			PDFObject value = (PDFObject) this.map.get(key);
			tempMap.put(key.clone(), value.clone());
		}
		dict.map = tempMap;

		return dict;
	}

	public synchronized PDFObject getValue(Object key) {
		return (PDFObject) this.map.get(key);
	}

	protected PDFImage getValueAsImage(Object key) {
		Object value = this.map.get(key);
		if(value instanceof PDFImage) {
			return (PDFImage)value;
		} else {
			return null;
		}
	}
}
