/*
 * Base class for a form or annotation trigger; each concrete subclass fixes the trigger type and
 * creates an empty action list in its constructor. loadActions walks an action dictionary and its
 * Next entries and appends form reset, form submit and JavaScript actions to that list in visit
 * order. A set of the dictionaries on the current path stops cyclic chains.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public abstract class PDFTriggerEvent {
	
	protected PDFTriggerEventType triggerEventType;
	ArrayList<PDFAction> actions;

	/**
	 * 
	 * @return an ArrayList object containing all actions of this event
	 * 
	 */	
	public ArrayList<PDFAction> getAllActions() {
		
		// The shown subclasses create the list in their constructors, so this lazy branch only
		// matters for a subclass that does not.
		if (actions != null) {
			return actions;
		} else {
			actions = new ArrayList<PDFAction>();
			return actions;
		}
	}
	
	/**
	 * 
	 * @return trigger event type
	 */
	public PDFTriggerEventType getTriggerEventType() {
		return triggerEventType;
	}
	
	/**
	 * Starts the walk with an empty identity-based set, so dictionaries are compared by reference
	 * rather than by equals.
	 */
	void loadActions(Object obj, PDFDict dict, PDFStdDocument doc) throws PDFException, IOException  {
		loadActions(obj, dict, doc,
				Collections.newSetFromMap(new IdentityHashMap<PDFDict, Boolean>()));
	}

	private void loadActions(Object obj, PDFDict dict, PDFStdDocument doc, Set<PDFDict> chain)
			throws PDFException, IOException {
		// A dictionary already on the current path, such as A whose Next leads back to A, returns
		// at once instead of recursing forever.
		if (!chain.add(dict)) {
			return;
		}
		try {
			loadActionsInChain(obj, dict, doc, chain);
		} finally {
			// Removing in finally clears the path even on an exception. A dictionary reached again
			// through a sibling branch, such as a Next array listing A twice, is then loaded each
			// time.
			chain.remove(dict);
		}
	}

	private void loadActionsInChain(Object obj, PDFDict dict, PDFStdDocument doc, Set<PDFDict> chain)
			throws PDFException, IOException {
		
		if (dict.map.containsKey(new PDFName(""))) {
			String type = 
					((PDFName) doc.reader.resolveReference(
							dict.getValue(new PDFName(""))))
							.getString();
			// Codes other than the three handled add no action, but the Next entry is still
			// followed.
			int code = PdfKeyTable.codeOf(type);
			switch (code) {
			case 184:
				PDFActionFormReset formReset = new PDFActionFormReset();
				formReset.applyActionPropertiesFrom(obj, doc, dict);
				// Uses the field directly, so actions must already be non-null, as the shown
				// subclass constructors ensure.
				actions.add(formReset);
				break;
			case 181:
				PDFActionFormSubmit formSubmit = new PDFActionFormSubmit();
				formSubmit.applyActionPropertiesFrom(obj, doc, dict);
				actions.add(formSubmit);
				break;
			case 43:
				PDFJavascriptAction jsAction = new PDFJavascriptAction();
				jsAction.applyActionPropertiesFrom(doc, dict);
				actions.add(jsAction);
				break;
			}
			
			// Next is read only when the type key exists; the current action is added before its
			// successors, giving depth-first order.
			if (dict.map.containsKey(new PDFName("Next"))) {
				PDFObject temp = doc.reader.resolveReference(dict.getValue(new PDFName("Next")));
				if (temp instanceof PDFDict) {
					PDFDict series = (PDFDict) temp;
					this.loadActions(obj, series, doc, chain);
				} else if (temp instanceof PDFArray) {
					PDFArray series = (PDFArray) temp;
					List<PDFObject> seriesList = series.getList();
					PDFObject arrayObj = null;
					// Each array entry is resolved separately, and entries that are not
					// dictionaries are skipped.
					for (int i = 0; i < seriesList.size(); i++) {
						arrayObj = doc.reader.resolveReference(seriesList.get(i));
						if (arrayObj instanceof PDFDict) {
							PDFDict arrayDict = (PDFDict)arrayObj;
							this.loadActions(obj, arrayDict, doc, chain);
						}
					}
				}
			}
		}
	}
}
