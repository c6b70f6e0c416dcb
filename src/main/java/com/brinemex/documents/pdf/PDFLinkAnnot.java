package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A link annotation: a region of the page that runs its actions when it is activated.
 */
public class PDFLinkAnnot extends PDFAnnot {

	private ArrayList actions = new ArrayList();

	PDFLinkAnnot() {
		annotType = LINK;
	}

	public PDFLinkAnnot(PDFRect r, PDFAction action) throws IOException, PDFException {
		super(r, 0);
		annotType = LINK;
		if (action != null)
			actions.add(action);
	}

	/**
	 * Returns the actions of this link, in the order they run.
	 */
	public synchronized List getAllActions() {
		return actions;
	}

	public synchronized void addAction(PDFAction action) {
		actions.add(action);
	}

	@Override
	String subtypeName() {
		return "Link";
	}

	@Override
	PDFAnnot encode(PDFPageContent content) throws PDFException {
		super.encode(content);
		// the first action is the A entry, each further one the Next entry of the one before
		PDFDict first = null, last = null;
		for (int i = 0; i < actions.size(); i++) {
			PDFAction action = (PDFAction) actions.get(i);
			action.prepareActionDict();
			PDFDict dict = action.actionDict;
			if (first == null)
				first = dict;
			else
				last.getMap().put(new PDFName("Next"), dict);
			last = dict;
		}
		if (first != null)
			annotDict.getMap().put(new PDFName("A"), first);
		return this;
	}

	@Override
	synchronized void parseAnnotation(PDFDict annotationDict, PDFPageContent content)
			throws IOException, PDFException {
		super.parseAnnotation(annotationDict, content);
		actions = new ArrayList();
		PDFStdDocument doc = content.originDoc;
		PDFObject a = doc.reader.resolveReference((PDFObject) extraEntries.remove(new PDFName("A")));
		// a reference is read anew each time it is resolved, so the chain is followed by object number
		Set seen = new HashSet();
		while (a instanceof PDFDict && (a.objNumber == 0 || seen.add(Integer.valueOf(a.objNumber)))) {
			PDFAction action = PDFAction.createActionObject(doc, (PDFDict) a);
			if (action != null)
				actions.add(action);
			a = doc.reader.resolveReference(((PDFDict) a).getValue(new PDFName("Next")));
		}
		annotType = LINK;
	}

	@Override
	protected Object clone() {
		PDFLinkAnnot copy = (PDFLinkAnnot) super.clone();
		copy.actions = (ArrayList) actions.clone();
		return copy;
	}
}
