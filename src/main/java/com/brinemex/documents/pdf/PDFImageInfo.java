/*
 * Gathers the attributes of an image from its stream dictionary into fields that are read when the
 * image is drawn. The constructor passes each dictionary value through the PageContentRenderer's
 * getObject and converts filters and color spaces with the renderer's helpers. It falls back to
 * filter code 0 and to a color space guessed from the data length when those entries are missing.
 * An inline image keeps its stream, while any other image keeps only an indirect reference. When
 * the last filter code is 6, updateRenderMode derives renderMode from the color space, and a
 * dictionary entry may then override it.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Font;
import com.brinemex.documents.office.MainDocumentParser;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

class PDFImageInfo
{
	boolean initialized = false;

	PDFStream stream;

	PDFIndirectReference streamRef;

	int[] filters;

	PDFDict streamDict;

	boolean imageMask = false;

	/** set when black and white of a 1-bit image are swapped */
	boolean inverted = false;

	ImageMask maskImage = null;

	double[] decodeArray;

	PDFDecodeParams decodeParams = null;

	Color fillColor;

	PdfColorSpace colorSpace;

	int reserved = 0;

	boolean interpolate = false;

	int width;

	int height;

	int bitsPerComponent;

	/**
	 * Stays 1 unless the last filter code is 6; in that case updateRenderMode, and possibly a
	 * dictionary integer, set it.
	 */
	int renderMode = 1;

	boolean inlineStream = false;

	protected PageContentRenderer baseDevice;

	PDFImageInfo(PDFObject object, boolean isInline, PageContentRenderer baseDevice) throws IOException,
			PDFException
	{
		this.baseDevice = baseDevice;
		// An object that is not a stream leaves every field except baseDevice at its default, with
		// filters left null.
		if (object != null && object instanceof PDFStream)
		{
			PDFStream imgStream = (PDFStream) object;
			this.streamDict = imgStream.streamDict;
			if (isInline)
			{
				inlineStream = true;
				this.stream = imgStream;
			}
			else
			{
				// Only the object and generation numbers are kept here, so this object does not
				// hold on to the stream itself.
				this.streamRef = new PDFIndirectReference(imgStream.getObjectNumber(), imgStream
						.getGenerationNumber());
				imgStream = null;
			}
			PDFObject objR;

			// Each value below is looked up by PDFName and passed through baseDevice.getObject
			// before its type is checked.
			HashMap sdMap = ((HashMap) streamDict.map);
			if (sdMap.containsKey(new PDFName("BitsPerComponent")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("BitsPerComponent")));
				if (objR instanceof PDFInteger)
				{
					this.bitsPerComponent = ((PDFInteger) objR).getInt();
				}
			}
			else if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName(
						MainDocumentParser.decodeString(""))));
				if (objR instanceof PDFInteger)
				{
					this.bitsPerComponent = ((PDFInteger) objR).getInt();
				}
			}
			if (sdMap.containsKey(new PDFName("Width")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("Width")));
				// A value that is not a PDFInteger ends in a ClassCastException here, whereas a
				// non-integer BitsPerComponent is simply skipped.
				this.width = ((PDFInteger) objR).getInt();
			}
			else if (sdMap.containsKey(new PDFName("")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("")));
				this.width = ((PDFInteger) objR).getInt();
			}
			if (sdMap.containsKey(new PDFName("Height")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("Height")));
				this.height = ((PDFInteger) objR).getInt();
			}
			else if (sdMap.containsKey(new PDFName("")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("")));
				this.height = ((PDFInteger) objR).getInt();
			}
			if (sdMap.containsKey(new PDFName("Filter")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("Filter")));
				this.filters = baseDevice.getDecompFilterType(objR);
			}
			else if (sdMap.containsKey(new PDFName("")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("")));
				this.filters = baseDevice.getDecompFilterType(objR);
			}
			// Without a filter entry, filters becomes the single code 0, so the last-filter check
			// further down still has an element to read.
			if (this.filters == null)
			{
				this.filters = new int[] { 0 };
			}

			// objR is reset so that, after the color-space branches, null means neither lookup
			// matched.
			objR = null;
			/** ColorSpace **/
			if (sdMap.containsKey(new PDFName("ColorSpace")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("ColorSpace")));
				this.colorSpace = baseDevice.getViewerColorspace(objR);
			}
			else if (sdMap.containsKey(new PDFName("")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("")));
				if (objR instanceof PDFName)
				{
					this.colorSpace = baseDevice.readColorSpace(((PDFName) objR).getString());
				}
				else if (objR instanceof PDFArray)
				{
					this.colorSpace = baseDevice.getViewerColorspace(objR);
				}
			}
			/** If no color-space present then default to the device depend spaces**/
			/** possible values of device spaces are gray, rgb, or cmyk and defaults based on BitsPerComponent **/
			if (objR == null) // no color-space object found, try for default
			{
				// The default is guessed from the buffer length. For a 10 by 10 image at 8 bits,
				// 300 bytes select DeviceRGB, 100 bytes DeviceGray and 400 bytes DeviceCMYK. Any
				// other length, or a depth other than 8 or 1, leaves objR null, and that null is
				// still passed to getViewerColorspace.
				if (bitsPerComponent == 8)
				{
					if (((PDFStream) object).streamBuffer.limit () == width * height * 3)
					{
						objR = new PDFName("DeviceRGB");
					}

					if (((PDFStream) object).streamBuffer.limit () == width * height)
					{
						objR = new PDFName("DeviceGray");
					}
					else if (((PDFStream) object).streamBuffer.limit () == width * height * 4)
					{
						objR = new PDFName("DeviceCMYK");
					}
				}
				else if (bitsPerComponent == 1)
				{
					objR = new PDFName("DeviceGray");
				}

				// use default colorSpace
				this.colorSpace = baseDevice.getViewerColorspace(objR);

			}

			// Reset again so that a leftover color-space object is not mistaken for the decode
			// array.
			objR = null;
			if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName(
						MainDocumentParser.decodeString(""))));
			}
			else if (sdMap.containsKey(new PDFName("")))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName("")));
			}
			// Each element must be a PDFNumber; decodeArray receives the values in array order.
			if (objR != null && objR instanceof PDFArray)
			{
				this.decodeArray = new double[((PDFArray) objR).getList().size()];
				for (int i = 0; i < ((PDFArray) objR).getList().size(); i++)
				{
					this.decodeArray[i] = ((PDFNumber) ((PDFArray) objR).getList().get(i)).getVal();
				}
			}

			// This local PDFBoolean shadows the imageMask field. When the local is present, the
			// field is set from it together with the current fill color of the renderer's brush.
			PDFBoolean imageMask = null;
			if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				imageMask = (PDFBoolean) sdMap.get(new PDFName(
						MainDocumentParser.decodeString("")));
			}
			else if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				imageMask = (PDFBoolean) sdMap.get(new PDFName(
						MainDocumentParser.decodeString("")));
			}
			if (imageMask != null)
			{
				this.imageMask = imageMask.getBooleanValue();
				this.fillColor = baseDevice.pdfBrush.fillColor;
			}

			if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName(
						MainDocumentParser.decodeString(""))));
				this.decodeParams = new PDFDecodeParams(objR, baseDevice);
			}

			if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				objR = baseDevice.getObject((PDFObject) sdMap.get(new PDFName(MainDocumentParser
						.decodeString(""))));
				// A stream value builds the mask through the renderer, and an array value builds
				// it from the array alone; any other type leaves maskImage null.
				if (objR instanceof PDFStream)
				{
					this.maskImage = new ImageMask(objR, baseDevice);
				}
				else if (objR instanceof PDFArray)
				{
					this.maskImage = new ImageMask(objR);
				}
			}

			if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
			{
				this.interpolate = ((PDFBoolean) sdMap.get(new PDFName(
						MainDocumentParser.decodeString("")))).getBooleanValue();
			}

			// Only in this case is renderMode recomputed; otherwise it keeps its initial value of
			// 1.
			if (this.filters[this.filters.length - 1] == 6)
			{
				updateRenderMode();

				if (sdMap.containsKey(new PDFName(Font.decodeString(""))))
				{
					objR = (PDFObject) sdMap.get(new PDFName(MainDocumentParser.decodeString("")));
					// resolve references until an integer is reached
					while (!(objR instanceof PDFInteger))
					{
						objR = baseDevice.getObject(objR);
					}
					if (objR != null)
					{
						// An integer found here overrides the value chosen by updateRenderMode.
						renderMode = ((PDFInteger) objR).getInt();
					}
				}
			}
		}
	}

	/**
	 * Maps the color space's typeCode, and for typeCodes 23 to 25 also its colorType, to
	 * renderMode 1 or 0. For example, typeCode 24 with colorType 11 gives 1, typeCode 24 with
	 * colorType 3 gives 0, and typeCode 2 gives 1 whatever its colorType.
	 */
	private void updateRenderMode()
	{
		int colorTypeCode = this.colorSpace.typeCode;
		int colorType = this.colorSpace.colorType;
		switch (colorTypeCode)
		{
		case 2:
		case 5:
		case 8:
		case 17:
			this.renderMode = 1;
			break;
		case 23:
		case 24:
		case 25:
			switch (colorType)
			{
			case 8:
			case 11:
			case 14:
			case 19:
			case 21:
				this.renderMode = 1;
				break;
			default:
				this.renderMode = 0;
				break;
			}
			break;
		default:
			this.renderMode = 0;
			break;
		}
	}
}
