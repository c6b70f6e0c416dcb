/*
 * Turns each string in a field's result group into its own run. The run is appended to a list
 * shared with the field that created this context, and nested plain groups get copies that append
 * to the same list.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TextItemTag;

import java.util.ArrayList;

public class FieldResultContext extends FormattingContext {
	protected ArrayList<Run> fieldResultRuns = null;

	public FieldResultContext(FormattingContext self,
			ArrayList<Run> fieldResultRuns) {
		super(self);
		this.fieldResultRuns = fieldResultRuns;
	}

	private FieldResultContext(FieldResultContext self) {
		super(self);
		this.fieldResultRuns = self.fieldResultRuns;
	}

	@Override
	public void processString(String string) {
		Run run = new Run();
		run.setTag(new RunTag(run));
		// The run gets a clone of the current run properties, so later changes to this context's
		// properties object do not alter runs already stored.
		run.setRunProperties(this.runProperties.clone());

		TextItem textItem = new TextItem(string, this.runProperties);
		textItem.setPreserveSpaces(true);
		textItem.setTag(new TextItemTag(textItem));
		run.add(textItem);

		fieldResultRuns.add(run);
	}

	@Override
	public void processGroupStart(ContextStack stack) {
		stack.push(new FieldResultContext(this));
	}
}
