/*
 * Evaluates an exponential interpolation function read from a PDF dictionary. An input clamped to
 * the domain in decodeMax gives one output per c0/c1 entry, computed as c0 + x^exponent * (c1 -
 * c0). Each output can then be clamped to its own range in decodeMin. getAltImageBytes applies the
 * function to every sample to turn 8-bit image data into alternate colour components.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Size;

class ExponentialFunction extends DecodeRange {

	PDFDict dict;
	float[] c0Values;
	float[] c1Values;
	float exponent;
	/**
	 * When their entries are absent, c0Values and c1Values fall back to {0} and {1}, so the output
	 * has a single component by default.
	 */
	public ExponentialFunction(PDFDict patternDict) {
		dict = patternDict;
		PDFArray domainArray= (PDFArray)patternDict.map.get(new PDFName(PDFPoint.decodeString("")));
		decodeMax = new float[domainArray.getList().size()];
		for(int i=0; i< domainArray.getList().size(); i++)
			decodeMax[i] = ((PDFNumber)domainArray.getList().get(i)).getFloat();

		if(patternDict.map.containsKey(new PDFName(Size.decodeString("")))) {
			domainArray= (PDFArray)patternDict.map.get(new PDFName(PDFPoint.decodeString("")));
			decodeMin = new float[domainArray.getList().size()];
			for(int i=0; i< domainArray.getList().size(); i++)
				decodeMin[i] = ((PDFNumber)domainArray.getList().get(i)).getFloat();
		}
		exponent = ((PDFNumber)patternDict.map.get(new PDFName(""))).getFloat();
		if(patternDict.map.containsKey(new PDFName(Size.decodeString("")))) {
			domainArray= (PDFArray)patternDict.map.get(new PDFName(PDFPoint.decodeString("")));
			c0Values = new float[domainArray.getList().size()];
			for(int i=0; i< domainArray.getList().size(); i++)
				c0Values[i] = ((PDFNumber)domainArray.getList().get(i)).getFloat();
		} else {
			c0Values = new float[]{0f};
		}
		if(patternDict.map.containsKey(new PDFName(Size.decodeString("")))) {
			domainArray= (PDFArray)patternDict.map.get(new PDFName(PDFPoint.decodeString("")));
			c1Values = new float[domainArray.getList().size()];
			for(int i=0; i< domainArray.getList().size(); i++)
				c1Values[i] = ((PDFNumber)domainArray.getList().get(i)).getFloat();
		}  else {
			c1Values = new float[]{1f};
		}
	}
	public float[] getAlternateColorValues(float[] newValues) {
		float[] values  = new float[c0Values.length];
		float[] finalValues  = new float[c0Values.length];
		// Only the first input is used. decodeMax[0] acts as the lower bound and decodeMax[1] as
		// the upper bound.
		float x = min(max(newValues[0],decodeMax[0]),decodeMax[1]);
		if(exponent == 1) {	// linear interpolation between the two color values
			for(int i=0; i< c0Values.length; i++) {
				values[i] = c0Values[i] + x* (c1Values[i]-c0Values[i]);
				// decodeMin holds a lower and upper pair for each output component, at indexes 2i
				// and 2i+1.
				if(decodeMin != null)
					values[i] = min(max(values[i],decodeMin[i*2]),decodeMin[i*2+1]);
				finalValues[i] = values[i];
			}

		} else {
			for(int i=0; i< c0Values.length; i++) {
				// For example, c0=0, c1=1, exponent 2 and x=0.5 give 0.25; with exponent 1 the
				// branch above gives 0.5.
				values[i] = c0Values[i] + (float)Math.pow(x,exponent )* (c1Values[i]-c0Values[i]);
				if(decodeMin != null)
					values[i] = min(max(values[i],decodeMin[i*2]),decodeMin[i*2+1]);
				finalValues[i] = values[i];
			}
		}	

		return finalValues;
	}
	protected byte[] getAltImageBytes(byte[] imageBytes) {
		// Each group of decodeMax.length/2 input bytes becomes c0Values.length output bytes. An
		// input byte 0xFF scales to 1.0, and with c0=0 and c1=1 it writes 0xFF back.
		byte[] finalImageBytes = new byte[imageBytes.length *c0Values.length];
		float[] scaledValues = new float[decodeMax.length/2];
		float[] altValues = new float[c0Values.length];
		int byteCount = 0, finalByteCount = 0;
		while(byteCount < imageBytes.length) {
			for(int i=0; i < scaledValues.length; i++) {
				scaledValues[i] = (imageBytes[byteCount] & 0xFF)/255.0f;
				byteCount++;
			}
			// convert scaled values to new values based on actual type of function.
			altValues = getAlternateColorValues(scaledValues);
			// convert new values to image bytes
			for(int i=0; i < altValues.length; i++) {
				finalImageBytes[finalByteCount] = (byte)(altValues[i]*255f);
				finalByteCount++;
			}	
		}
		return finalImageBytes;
	}
}
