/*
 * Collects an RTF field: text in the instruction part becomes the field code, and the result part
 * is gathered as runs. The context built from a formatting parent is the outermost one. Nested
 * groups get copies that share its field code, result list and root. When the outermost group ends
 * it adds either a built Field or, if no copy recognised the code, the bare result runs.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.Run;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.FieldCode;
import com.brinemex.documents.enums.FieldInstruction;
import com.brinemex.documents.enums.FieldType;
import com.brinemex.documents.word.WordHelperFunctions;
import com.rtfparserkit.rtf.Command;

import java.util.ArrayList;

public class FieldContext extends FormattingContext {
	protected FieldCode fieldCode = null;
	protected ArrayList<Run> fieldResultRuns;
	protected boolean supportedField = false;
	private boolean outermost = false;
	private FieldContext root = null;

	public FieldContext(FormattingContext parent) {
		super(parent);

		this.outermost = true;
		this.root = this;
		this.fieldCode = new FieldCode();
		this.fieldResultRuns = new ArrayList<Run>();
	}

	public FieldContext(FieldContext self) {
		super(self);
		this.fieldCode = self.fieldCode;
		this.root = self.root;
		this.fieldResultRuns = self.fieldResultRuns;
	}

	@Override
	public void processGroupStart(ContextStack stack) {
		stack.push(new FieldContext(this));
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		super.processGroupEnd(stack);
		// Copies made for nested groups keep outermost false, so only the group that opened the
		// field emits anything.
		if (outermost) {
			if (supportedField) {
				Field field = WordHelperFunctions.getField(getDocumentMediator()
						.getDocument(), fieldCode, fieldResultRuns);
				rtfMainDocumentParser.addItem(field);
			} else {
				rtfMainDocumentParser.addItems(fieldResultRuns);
			}
		}
	}

	@Override
	public void processString(String string) {
		string = string.trim();
		this.fieldCode.setCode(string);
		if (this.fieldCode.getFieldType() != FieldType.NOT_DEFINED
				|| this.fieldCode.getFieldInstruction() != FieldInstruction.NONE) {
			// Set on the root because the code may arrive in a nested copy, while only the root
			// decides what to emit at group end.
			root.supportedField = true;
		}
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command,
			int param, boolean hasParam, boolean isRoot) {
		switch (command) {
			case fldinst:
				stack.push(new FieldContext(this));
				break;

			case fldrslt:
				stack.push(new FieldResultContext(this, fieldResultRuns));
				break;
				
			default: 
				stack.push(new IgnoredGroupContext()); 
				break;
		}
	}
}
