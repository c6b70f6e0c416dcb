/*
 * Reads an image stream's dictionary into fields for rendering: bit depth, size, filter chain,
 * colour space, decode array, mask, soft mask and interpolation. Most values are resolved through
 * baseDevice.getObject first, so indirect references are followed. An inline image keeps its
 * stream, and any other keeps only an indirect reference. A missing colour space is inferred from
 * the data size, and componentCount is recomputed only when the last filter is type 6.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.Styles;
import com.brinemex.core.graphics.Font;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;

class PDFImageResource {
	Color fillColor;
	int width, height;
	int componentCount = 1;
	int bitsPerComponent;
	ColorSpace2 colorSpace;
	boolean imageMask = false;
	/**
	 * Set only for non-inline images; inline ones keep inlineStream instead.
	 */
	PDFIndirectReference indirectRef;
	ImageXObject smaskInfo = null;
	int[] filterTypes;
	boolean decodeFlag = false;
	double[] decodeArray;
	ImageLoader imageLoader = null;
	protected BaseDevice baseDevice;
	PDFDict streamDict;
	int counter = 0;
	boolean interpolate = false;
	PDFStream inlineStream;
	boolean inline = false;

	/**
	 * Maps the colour space type code to a count: 1 for types 2, 5, 8 and 17, and 0 for unlisted
	 * types; types 23 to 25 decide by colorSpaceCode instead (1 for codes 8, 11, 14, 19 and 21,
	 * otherwise 0). The inner switch returns in every branch, so it never falls into the outer
	 * default. colorSpace must be non-null, as it is dereferenced first.
	 */
	private void setComponentCount() {
		switch (colorSpace.type) {
		case 2:
		case 5:
		case 8:
		case 17:
			componentCount = 1;
			break;
		case 23:
		case 24:
		case 25: {
			int strmCompCount = ((ColorSpace2) colorSpace).colorSpaceCode;
			switch (strmCompCount) {
			case 8:
			case 11:
			case 14:
			case 19:
			case 21:
				componentCount = 1;
				return;
			default:
				componentCount = 0;
				return;
			}
		}
		default:
			componentCount = 0;
			break;
		}
	}

	/**
	 * A null or non-stream imageObject leaves every field at its default, including null
	 * filterTypes and colorSpace.
	 */
	PDFImageResource(PDFObject imageObject, boolean inlineImage, BaseDevice baseDeviceTmp) throws IOException, PDFException {
		PDFObject tmp = null;
		this.baseDevice = baseDeviceTmp;
		if (imageObject != null && imageObject instanceof PDFStream) {
			PDFStream pdfStream = (PDFStream) imageObject;

			streamDict = pdfStream.streamDict;
			if (inlineImage) {
				inline = true;
				inlineStream = pdfStream;
			} else {
				// The local stream variable is cleared, but the imageObject parameter still
				// supplies the buffer for the size checks below.
				indirectRef = new PDFIndirectReference(pdfStream.getObjectNumber(), pdfStream.getGenerationNumber());
				pdfStream = null;
			}
			HashMap<PDFName, PDFObject> dict = (HashMap<PDFName, PDFObject>) streamDict.map;
			if (dict.containsKey(new PDFName("BitsPerComponent"))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("BitsPerComponent")));
				if (tmp instanceof PDFInteger) {
					// A non-integer depth is ignored, leaving bitsPerComponent at 0.
					this.bitsPerComponent = ((PDFInteger) tmp).getInt();
				}
			} else if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName(Font.decodeString(""))));
				if (tmp instanceof PDFInteger) {
					this.bitsPerComponent = ((PDFInteger) tmp).getInt();
				}
			}
			if (dict.containsKey(new PDFName("Width"))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("Width")));
				// The value is cast straight to PDFInteger, so a non-integer throws
				// ClassCastException; an absent entry leaves the dimension at 0.
				this.width = ((PDFInteger) tmp).getInt();
			} else if (dict.containsKey(new PDFName(""))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("")));
				this.width = ((PDFInteger) tmp).getInt();
			}
			if (dict.containsKey(new PDFName("Height"))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("Height")));
				this.height = ((PDFInteger) tmp).getInt();
			} else if (dict.containsKey(new PDFName(""))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("")));
				this.height = ((PDFInteger) tmp).getInt();
			}
			if (dict.containsKey(new PDFName("Filter"))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("Filter")));

				this.filterTypes = baseDeviceTmp.getDecompFilterType(tmp);
			} else if (dict.containsKey(new PDFName(""))) {
				tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("")));

				this.filterTypes = baseDeviceTmp.getDecompFilterType(tmp);
			}
			if (filterTypes == null) {
				// Gives the array an element so the last-filter check at the end has something to
				// read when no filter was given.
				filterTypes = new int[] { 0 };
			}
			PDFObject colorSpaceObj = null;
			if (dict.containsKey(new PDFName("ColorSpace"))) {
				colorSpaceObj = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("ColorSpace")));
				this.colorSpace = baseDeviceTmp.getViewerColorspace(colorSpaceObj);
			} else if (dict.containsKey(new PDFName(""))) {
				colorSpaceObj = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("")));
				if (colorSpaceObj instanceof PDFName) {
					this.colorSpace = baseDeviceTmp.readColorSpace(((PDFName) colorSpaceObj).getString());
				} else if (colorSpaceObj instanceof PDFArray) {
					this.colorSpace = baseDeviceTmp.getViewerColorspace(colorSpaceObj);
				}
			}

			// No colour space given: guess it from the bit depth and the raw data size
			if (colorSpaceObj == null) {
				// Example: for a 10 by 10 image at 8 bits, a 300-byte buffer gives DeviceRGB, 100
				// gives DeviceGray and 400 gives DeviceCMYK; any other size, or a depth other than
				// 8 or 1, passes null to getViewerColorspace.
				if (this.bitsPerComponent == 8) {
					if (((PDFStream) imageObject).streamBuffer.limit() == width * height * 3) {
						colorSpaceObj = new PDFName("DeviceRGB");
					}
					if (((PDFStream) imageObject).streamBuffer.limit() == width * height) {
						colorSpaceObj = new PDFName("DeviceGray");
					} else if (((PDFStream) imageObject).streamBuffer.limit() == width * height * 4) {
						colorSpaceObj = new PDFName("DeviceCMYK");
					}
				} else if (this.bitsPerComponent == 1) {
					colorSpaceObj = new PDFName("DeviceGray");
				}

				this.colorSpace = baseDeviceTmp.getViewerColorspace(colorSpaceObj);
			}

			PDFObject decodeObj = null;
			if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				decodeObj = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName(Font.decodeString(""))));
			} else if (dict.containsKey(new PDFName(""))) {
				decodeObj = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName("")));
			}
			if (decodeObj != null && decodeObj instanceof PDFArray) {
				// Each element must be a PDFNumber or the cast throws; for example [1 0] becomes
				// {1.0, 0.0}.
				decodeArray = new double[((PDFArray) decodeObj).getList().size()];
				for (int i = 0; i < ((PDFArray) decodeObj).getList().size(); i++) {
					decodeArray[i] = ((PDFNumber) ((PDFArray) decodeObj).getList().get(i)).getVal();
				}
			}

			BooleanObject imgMaskObj = null;

			if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				// Read without getObject, so the entry must be a direct boolean; any other object
				// fails the cast.
				imgMaskObj = (BooleanObject) dict.get(new PDFName(Font.decodeString("")));
			} else if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				imgMaskObj = (BooleanObject) dict.get(new PDFName(Font.decodeString("")));
			}

			if (imgMaskObj != null) {
				imageMask = imgMaskObj.getBooleanValue();
				// The brush's current fill colour is captured whenever the entry exists, even if
				// the flag is false.
				fillColor = baseDeviceTmp.pdfBrush.fillColor;
			}
			if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				PDFObject obj = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName(Font.decodeString(""))));
				smaskInfo = new ImageXObject(obj, baseDeviceTmp);
			}
			if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				PDFObject obj = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName(Font.decodeString(""))));
				// A stream gets a device-aware loader and an array one built from the array alone;
				// other types leave imageLoader null.
				if (obj instanceof PDFStream) {
					imageLoader = new ImageLoader(obj, baseDeviceTmp);
				} else if (obj instanceof PDFArray) {
					imageLoader = new ImageLoader(obj);
				}
			}
			if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
				interpolate = ((BooleanObject) dict.get(new PDFName(Font.decodeString("")))).getBooleanValue();
			}
			// The last filter decides how the component count is determined
			if (filterTypes[filterTypes.length - 1] == 6) {
				// The colour space mapping runs first, then an integer in the next entry overrides
				// it; with any other last filter componentCount stays 1.
				setComponentCount();
				if (dict.containsKey(new PDFName(Styles.decodeString("")))) {
					tmp = (PDFObject) baseDeviceTmp.getObject((PDFObject) dict.get(new PDFName(Font.decodeString(""))));
					if (tmp instanceof PDFInteger) {
						componentCount = ((PDFInteger) tmp).getInt();
					}
				}
			}
		}
	}
}
