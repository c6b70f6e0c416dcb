/*
 * Gathers a shape's text into a TextBox built from the three property objects and tells the main
 * parser that a text box has started. Each nested group pushes a copy that shares the same textBox
 * and paragraph but keeps textBoxActive false. Nested group ends therefore run only the inherited
 * formatting handling. When the context built by the public constructor ends, the box's geometry
 * is taken from the wrap distances, and the box is passed to endTextBox and then addItem.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ShapeProperties;
import com.brinemex.core.dom.TextBox;

public class ShapeTextContext extends FormattingContext {

	protected TextBox textBox = null;
	private Paragraph paragraph = null;

	/**
	 * Only the public constructor sets this to true, so the box is finished exactly once.
	 */
	private boolean textBoxActive = false;

	/**
	 * Shares the same box and paragraph, so text from nested groups goes into the outer box.
	 */
	private ShapeTextContext(ShapeTextContext other) {
		super(other);
		this.textBox = other.textBox;
		this.paragraph = other.paragraph;
	}

	@Override
	public void processGroupStart(ContextStack stack) {
		stack.push(new ShapeTextContext(this));
	}

	public ShapeTextContext(RTFParser _parser, DrawingProperties _drawingProperties, ShapeProperties _shapeProperties, BodyProperties _bodyProperties) {
		super(_parser);

		textBox = new TextBox();
		textBox.setDrawingProp(_drawingProperties);
		textBox.setShapeProperties(_shapeProperties);
		textBox.setBodyProperties(_bodyProperties);
		textBoxActive = true;
		// Must run before any text is collected, so that the matching endTextBox at group end
		// closes this box.
		rtfMainDocumentParser.startTextBox();
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		// Formatting state is closed first, for nested and outer contexts alike.
		super.processGroupEnd(stack);
		if (!textBoxActive)
			return;

		float x = textBox.getDrawingProp().getDistL();
		float y = textBox.getDrawingProp().getDistT();
		float textBoxRight = textBox.getDrawingProp().getDistR();
		float textBoxBottom = textBox.getDrawingProp().getDistB();

		textBox.setX(x);
		textBox.setY(y);
		// Width and height are right minus left and bottom minus top, for example left 10 and
		// right 110 give width 100.
		textBox.setWidth(textBoxRight - x);
		textBox.setHeight(textBoxBottom - y);

		// The finished box is passed to the main parser first and only then added as an item.
		rtfMainDocumentParser.endTextBox(textBox, getEmptyParagraph(), getEmptyTable());

		rtfMainDocumentParser.addItem(textBox);
	}
}
