/*
 * Handles an RTF shape group. It creates drawing, shape and body properties with defaults. A
 * shpinst subgroup gets a ShapePropertiesContext that fills those same objects, and every other
 * subgroup is ignored.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.ShapeProperties;
import com.rtfparserkit.rtf.Command;

public class ShapeContext extends FormattingContext {
	
	DrawingProperties drawingProperties = new DrawingProperties();
	ShapeProperties shapeProperties;
	BodyProperties bodyProperties;
	
	public ShapeContext(RTFParser rtfParser) {
		super(rtfParser);
		setDefaultDrawingProperties(drawingProperties);
		shapeProperties = new ShapeProperties();
		setDefaultShapeProperties(shapeProperties);
		bodyProperties = new BodyProperties();
		setDefaultBodyProperties(bodyProperties);		
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command, int parameter, boolean hasParameter, boolean optional) {
		switch(command) {
		case shpinst : 
			// The context receives this object's own property instances, not copies, so values it
			// reads remain visible to this shape.
			stack.push(new ShapePropertiesContext(rtfParser, drawingProperties, shapeProperties, bodyProperties));
			break;
		default: 
			stack.push(new IgnoredGroupContext());
		}
	}

}
