/*
 * Reads the commands inside a shape instruction group into drawing properties that the caller
 * owns. Position, z-order, anchor reference and wrapping are written straight into those objects.
 * Nested sp and shptxt groups are handed to their own contexts, which get the same three objects,
 * and other groups are ignored. Commands that are not listed are dropped without any effect.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.ShapeProperties;
import com.brinemex.core.dom.WrapSquare;
import com.brinemex.core.dom.WrapThrough;
import com.brinemex.core.dom.WrapTight;
import com.brinemex.core.dom.WrapTopAndBottom;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.enums.WrapText;
import com.rtfparserkit.rtf.Command;

public class ShapePropertiesContext extends ParserContext {
	
	ShapeProperties shapeProperties;
	DrawingProperties drawingProperties;
	BodyProperties bodyProperties;	

	@Override
	public void processGroupStart(ContextStack stack, Command command, int parameter, boolean hasParameter, boolean optional) {
		switch(command) {
		case sp : 
			stack.push(new ShapePropertyContext(rtfParser, drawingProperties, shapeProperties, bodyProperties));
			break;
		case shptxt :
			stack.push(new ShapeTextContext(rtfParser, drawingProperties, shapeProperties, bodyProperties));
			break;
		default: 
			stack.push(new IgnoredGroupContext());
		}
	}
	
	public ShapePropertiesContext(RTFParser rtfParser, DrawingProperties _drawingProperties, ShapeProperties _shapeProperties, BodyProperties _bodyProperties) {
		super(rtfParser);
		// The references are stored as given, so every change made here is seen by the context
		// that created this one.
		this.drawingProperties	= _drawingProperties;
		this.shapeProperties	= _shapeProperties;
		this.bodyProperties		= _bodyProperties;
	}
	
	@Override
	public void processGroupEnd(ContextStack stack) {
		super.processGroupEnd(stack);
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int parameter, boolean hasParameter, boolean optional) {
		switch(command) {
		case shpleft:
			// The shpleft, shptop, shpright and shpbottom values are converted from twips to
			// points. PictureContext later turns them into position and size.
			drawingProperties.setDistL((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case shptop:
			drawingProperties.setDistT((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case shpbottom:
			drawingProperties.setDistB((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case shpright:
			drawingProperties.setDistR((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case shpz:
			drawingProperties.setZOrder(parameter);
			break;
		case shpbxpage:	
			drawingProperties.setHRelativePosition(HRelativePosition.PAGE);
			break;
		case shpbxmargin:
			drawingProperties.setHRelativePosition(HRelativePosition.MARGIN);
			break;
		case shpbxcolumn:
			drawingProperties.setHRelativePosition(HRelativePosition.COLUMN);
			break;
		case shpbypage:		
			drawingProperties.setVRelativePosition(VRelativePosition.PAGE);
			break;
		case shpbymargin:
			drawingProperties.setVRelativePosition(VRelativePosition.MARGIN);
			break;
		case shpbypara:
			drawingProperties.setVRelativePosition(VRelativePosition.PARAGRAPH);
			break;
		case shpwr : 
			// Parameter 3 sets the wrap to null, and values outside 1 to 5 leave the current wrap
			// unchanged.
			switch(parameter) {
			case 1 :	drawingProperties.setWrap(new WrapTopAndBottom());
						break;				
			case 2 :	drawingProperties.setWrap(new WrapSquare());
						break;				
			case 3 :	drawingProperties.setWrap(null);
						break;				
			case 4 :	drawingProperties.setWrap(new WrapTight());
						break;				
			case 5 :	drawingProperties.setWrap(new WrapThrough());
						break;				
			}
			break;
		case shpwrk :
			// shpwrk needs an existing wrap object, so it takes effect only when shpwr, with a
			// value other than 3, was read earlier in the group.
			if(drawingProperties.getWrap() == null)
				break;
			switch(parameter) {
			case 0 : drawingProperties.getWrap().setWrapText(WrapText.BOTH_SIDES);
					 break;
			case 1 : drawingProperties.getWrap().setWrapText(WrapText.LEFT);
					 break;
			case 2 : drawingProperties.getWrap().setWrapText(WrapText.RIGHT);
					 break;
			case 3 : drawingProperties.getWrap().setWrapText(WrapText.LARGEST);
					 break;
			}
			break;
		case shpfblwtxt :
			// The behind-text flag is set on the drawing and, when a wrap exists, on the wrap too.
			// Any parameter other than 1 clears it.
			drawingProperties.setBehindDoc(parameter == 1);			
			if(drawingProperties.getWrap() != null)
				drawingProperties.getWrap().setBehindDoc(parameter == 1);
			break;
		}
	}

}
