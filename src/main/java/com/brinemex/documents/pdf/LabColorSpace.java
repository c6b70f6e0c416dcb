/*
 * Converts CIE Lab colors to RGB for a Lab color space read from a PDF array or dictionary. The
 * constructor reads the white point, black point and a/b range, defaulting the black point to
 * zeros and both ranges to -100..100. labToRGB clamps the input, turns it into XYZ scaled by the
 * white point, converts that with Java's CIEXYZ ColorSpace, and reuses the previous result when
 * the same Lab triple arrives again.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.awt.color.ColorSpace;
import java.io.IOException;

class LabColorSpace extends PdfColorSpace {

	float[] rgbBuffer;
	
	float[] blackPoint;
	float[] whitePoint; 
	float[] range; 
	
	float[] lastLab; 

	LabColorSpace(Object colorSpaceObj, PageContentRenderer renderer)
			throws IOException, PDFException {
		super(colorSpaceObj, renderer);
		readParams((PDFObject) colorSpaceObj);
	}

	private void readParams(PDFObject colorSpaceObj) throws IOException, PDFException {
		
		colorSpaceObj = baseDevice.getObject(colorSpaceObj);
		typeCode = 26;

		PDFDict dict = null;

		if (colorSpaceObj instanceof PDFArray) {
			PDFArray arr = (PDFArray) colorSpaceObj;
			// In array form, the parameter dictionary is the second element.
			dict = (PDFDict) arr.getList().get(1);
		} else if (colorSpaceObj instanceof PDFDict) {
			dict = (PDFDict) colorSpaceObj;
		}

		// The white point has no default, so labToRGB needs this entry to hold at least three
		// numbers.
		if (dict.map.containsKey(new PDFName(PDFCCITT4DecodeFilter.decodeString("") ))) {
			PDFArray arr = (PDFArray) dict.map.get(new PDFName(OCRSettings.decodeString("")));
			this.whitePoint = new float[arr.getList().size()];
			for (int i = 0; i < arr.getList().size(); i++) {
				this.whitePoint[i] = ((PDFNumber) arr.getList().get(i))
						.getFloat();
			}
		}

		if (dict.map.containsKey(new PDFName(PDFCCITT4DecodeFilter.decodeString("") ))) {
			PDFArray arr = (PDFArray) dict.map.get(new PDFName(OCRSettings.decodeString("")));
			this.blackPoint = new float[arr.getList().size()];
			for (int i = 0; i < arr.getList().size(); i++) {
				this.blackPoint[i] = ((PDFNumber) arr.getList().get(i))
						.getFloat();
			}
		}else{
			this.blackPoint = new float[3];
			blackPoint[0] = 0;
			blackPoint[1] = 0;
			blackPoint[2] = 0;	
		}

		if (dict.map.containsKey(new PDFName(PDFCCITT4DecodeFilter.decodeString("") ))) {
			PDFArray arr = (PDFArray) dict.map.get(new PDFName(OCRSettings.decodeString("")));
			this.range = new float[arr.getList().size()];
			for (int i = 0; i < arr.getList().size(); i++) {
				this.range[i] = ((PDFNumber) arr.getList().get(i)).getFloat();
			}
		}else{
			// Default range: a* from -100 to 100, then b* from -100 to 100.
			range = new float[4];
			range[0] = -100;
			range[1] = 100;
			range[2] = -100;
			range[3] = 100;	
		}

	}

	protected float[] labToRGB(float[] lab) {
		// lastLab keeps the caller's array itself, so a later match returns the shared rgbBuffer
		// from the previous conversion.
		if (lastLab == null){
			lastLab = new float[3];
			lastLab = lab;
		}else if (lastLab[0] == lab[0] && lastLab[1] == lab[1] && lastLab[2] == lab[2]){
			return rgbBuffer;
		}else{
			lastLab = lab;
		}

		// Clamping writes into the caller's array: with the default range, {120, -150, 50} becomes
		// {100, -100, 50}.
		if(lab[0] < 0){
			lab[0] = 0;
		}else if(lab[0] > 100){
			lab[0] = 100;
		}
		if(lab[1] < range[0]){
			lab[1] = range[0];
		}else if(lab[1] > range[1]){
			lab[1] = range[1];
		}
		if(lab[2] < range[2]){
			lab[2] = range[2];
		}else if(lab[2] > range[3]){
			lab[2] = range[3];
		}
		float fl = (lab[0] + 16) / 116;
		
		float[] f = new float[3];
		f[0] = fl + lab[1] / 500;
		f[1] = fl;
		f[2] = fl - lab[2] / 200;
		
		
		for (int i = 0; i < 3; i++) {
			// Above 6/29 the cube is used, and below it the linear segment. For example, L=100
			// with a=b=0 gives f={1,1,1}, so XYZ equals the white point.
			if (f[i] >= 6f / 29) {
				f[i] = whitePoint[i] * (f[i] * f[i] * f[i]);
				
			} else {
				f[i] = whitePoint[i] * (108f / 841) * (f[i] - 16f / 116);
				
			}
			
		}

		ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);
		
		rgbBuffer = new float[3];
		
		rgbBuffer = colorSpace.toRGB(f);
		
		for (int i = 0; i < 3; i++) {
			if (rgbBuffer[0] < 0) {
				rgbBuffer[0] = 0;
			} else if (rgbBuffer[0] > 1) {
				rgbBuffer[0] = 1;
			}
			
		}

		return rgbBuffer;
	}

}
