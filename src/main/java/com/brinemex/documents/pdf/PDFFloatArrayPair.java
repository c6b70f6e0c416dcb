/*
 * Builds a decode range from a function dictionary: each of two optional number arrays, when its
 * key is present, is copied element by element into decodeMax or decodeMin as floats, and the
 * given sub-function ranges are kept with them.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.office.MainDocumentParser;

class PDFFloatArrayPair extends DecodeRange {

	DecodeRange[] subFunctions;

	PDFFloatArrayPair(PDFDict dictToDecode, DecodeRange[] subFunctions) {
		if (dictToDecode.map.containsKey(new PDFName(PDFPoint
				.decodeString("")))) {
			PDFArray tempArr = (PDFArray) dictToDecode.map.get(new PDFName(
					MainDocumentParser.decodeString("")));

			// Every array entry must be a PDFNumber; any other object type throws
			// ClassCastException, and a present key holding a non-array does the same.
			decodeMax = new float[tempArr.getList().size()];
			for (int i = 0; i < tempArr.getList().size(); i++)
				decodeMax[i] = ((PDFNumber) tempArr.getList().get(i))
						.getFloat();
		}

		if (dictToDecode.map.containsKey(new PDFName(PDFPoint
				.decodeString("")))) {
			PDFArray tempArr = null;
			tempArr = (PDFArray) dictToDecode.map.get(new PDFName(
					MainDocumentParser.decodeString("")));

			decodeMin = new float[tempArr.getList().size()];
			for (int i = 0; i < tempArr.getList().size(); i++) {
				decodeMin[i] = ((PDFNumber) tempArr.getList().get(i))
						.getFloat();
			}
		}

		this.subFunctions = subFunctions;
	}
}
