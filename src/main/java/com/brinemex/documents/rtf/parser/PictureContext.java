/*
 * Turns one RTF picture group into a WordImage. Commands in the group set the image format, the
 * size in twips and the percentage scale. The group's hex text is then decoded into bytes, stored
 * as an image resource and added to the document as an image. A nested picprop group writes into
 * this image's drawing properties through a ShapePropertiesContext, and a nested pict group gets a
 * copy that shares this image and resource. Size commands must come before the hex text, because
 * processString reads the size fields when it runs.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.ShapeProperties;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.dom.ImageResource;
import com.brinemex.documents.enums.ImageFormat;
import com.brinemex.documents.word.dom.WordImage;
import com.rtfparserkit.rtf.Command;

import java.io.ByteArrayInputStream;

public class PictureContext extends FormattingContext {
	WordImage wordImage;
	
	/**
	 * Width and height are stored in points. They stay at 1 point if no picw/picwgoal or
	 * pich/pichgoal command is seen.
	 */
	private float pictureWidth = 1.0f;
	private float pictureHeight = 1.0f;
	/**
	 * The scale factors are fractions, not percentages, so 1.0 means unscaled.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	
	ShapeProperties shapeProperties = new ShapeProperties();
	BodyProperties bodyProperties = new BodyProperties();
	ImageResource imageResource = new ImageResource();
	/**
	 * When true, processString takes position and size from the shape distances in the drawing
	 * properties and ignores the picture size and scale fields.
	 */
	boolean hasDrawingProperties = false;
	
	public PictureContext(RTFParser rtfParser) {
		this(rtfParser, null);
		hasDrawingProperties = false;
	}
	
	/**
	 * The copy shares the parent's WordImage and ImageResource, so format and data set in a nested
	 * pict group land on the same objects. Its size and scale fields are not copied and start
	 * again at 1.0.
	 */
	public PictureContext(PictureContext _pictureContext) {
		this(_pictureContext.rtfParser);
		hasDrawingProperties = _pictureContext.hasDrawingProperties;
		imageResource = _pictureContext.imageResource;
		wordImage = _pictureContext.wordImage; 	
	}
	
	public PictureContext(RTFParser rtfParser, DrawingProperties _drawingProperties) {
		super(rtfParser);
		// The image is built against the document's resource collection, which is the same
		// collection that processString later adds the decoded resource to.
		wordImage = new WordImage(getDocumentMediator().getResourceCollection());
		if(_drawingProperties!=null) {
			wordImage.setDrawingProp(_drawingProperties);
			hasDrawingProperties = true;
		} else {
			setDefaultDrawingProperties(wordImage.getDrawingProp());
		}
	}
	
	@Override
	public void processGroupStart(ContextStack stack) {
		// An unnamed nested group keeps this picture's formatting, but its commands go to a new
		// FormattingContext, not to this one.
		stack.push(new FormattingContext(this));
	}
	
	@Override
	public void processGroupStart(ContextStack stack, Command command, int parameter, boolean hasParameter, boolean optional) {
		switch (command) {
			case picprop:
				// A picprop group marks the image inline before its shape properties are read.
				wordImage.setInLine(true);
				stack.push(new ShapePropertiesContext(rtfParser, 
									wordImage.getDrawingProp(), shapeProperties, bodyProperties));
				break;
			case pict:
				stack.push(new PictureContext(this));
				break;
			default:
				stack.push(new IgnoredGroupContext());
		}
	}
	
	@Override
	public void processCommand(ContextStack stack, Command command, int parameter, boolean hasParameter, boolean optional) {
		switch (command) {
			case emfblip:
			case pmmetafile:
			case wmetafile:
				imageResource.setImageFormat(ImageFormat.METAFILE);
				break;
			case pngblip:
				imageResource.setImageFormat(ImageFormat.PNG);;
				break;
			case jpegblip:
				imageResource.setImageFormat(ImageFormat.JPEG);
				break;
			case macpict:
				imageResource.setImageFormat(ImageFormat.CUSTOM);
				break;
			case dibitmap:
			case wbitmap:
				imageResource.setImageFormat(ImageFormat.BMP);
				break;
			case picw:
			case picwgoal:
				// picw and picwgoal both write the same field, so the later of the two in the
				// group decides the width.
				pictureWidth = (float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter);
				break;
			case picscalex:
				// The RTF parameter is a percentage: picscalex50 gives 50/100 = 0.5.
				scaleX = (float)(parameter)/100;
				break;
			case pich:
			case pichgoal:
				pictureHeight = (float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter);
				break;
			case picscaley:
				scaleY = (float)(parameter)/100;
				break;
			default:
				super.processCommand(stack, command, parameter, hasParameter, optional);
		}
	}
	
	@Override
	public void processString(String string) {		
		// The whole string is decoded at once, so the text must hold only the picture's hex
		// digits.
		byte bytes[]=hexToBytes(string);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		
		imageResource.setResourceStream(byteStream);
		// The resource is added before its ID is read, so setResourceID can take the ID that the
		// collection assigns.
		getDocumentMediator().getResourceCollection().addResource(imageResource);
		
		try {
			wordImage.setResourceID(imageResource.getResourceID());
		} catch (DocumentStudioException e) {}
		
		if(hasDrawingProperties) {
			float distL = wordImage.getDrawingProp().getDistL();
			float distT = wordImage.getDrawingProp().getDistT();
			float distR = wordImage.getDrawingProp().getDistR();
			float distB = wordImage.getDrawingProp().getDistB();
			
			wordImage.setPositionX(distL);
			wordImage.setPositionY(distT);
			// Example: distL 10 and distR 110 give a width of 100 at x = 10. Height is found the
			// same way from distT and distB.
			wordImage.setWidth(distR - distL);
			wordImage.setHeight(distB - distT);
		} else {
			// Example: picwgoal gives a width of 100 points and picscalex50 gives 0.5, so the
			// image is 50 points wide.
			wordImage.setWidth(pictureWidth * scaleX);
			wordImage.setHeight(pictureHeight * scaleY);
		}
		
		addImage(wordImage);
	}	
	
	/**
	 * Each pair of hex digits becomes one byte: "1F" gives (1 << 4) + 15 = 31. The string must
	 * have an even length, or charAt(index + 1) runs past the end.
	 */
	private byte[] hexToBytes(String _hexString) {
		int length = _hexString.length();
		byte[] data = new byte[length / 2];
		
		for (int index = 0; index < length; index += 2) {
			char firstHexDigit = _hexString.charAt(index);
			char secondHexDigit = _hexString.charAt(index + 1);
			int hexValue = (Character.digit(firstHexDigit, 16) << 4) 
						+ Character.digit(secondHexDigit, 16);
			data[index / 2] = (byte) hexValue;
		}
		return data;		
	}
	
	@Override
	public void processBinaryBytes(byte[] _binaryData) {
		
	}
	
}
