package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bookmark (outline item) of a PDF document: its title, look and actions, and its place in the
 * outline tree.
 */
public class PDFBookmark extends PDFPageBase {

	static final PDFName TITLE_KEY = new PDFName("Title");
	static final PDFName ACTION_KEY = new PDFName("A");
	static final PDFName DEST_KEY = new PDFName("Dest");
	static final PDFName NEXT_KEY = new PDFName("Next");
	static final PDFName PREV_KEY = new PDFName("Prev");

	String title;
	/** The page the bookmark goes to, 0 if none. */
	int pageNo;
	Color color;
	/** Font style: 1 italic, 2 bold, 3 both. */
	int style;
	/** The actions of the bookmark: PDFAction objects, or action dictionaries the library does not model. */
	ArrayList actionList = new ArrayList();

	PDFBookmark() {
		super();
	}

	PDFBookmark(String title) {
		this();
		this.title = title;
	}

	PDFBookmark(PDFString title) {
		this(title == null ? "" : title.getString());
	}

	PDFBookmark(String title, int pageNo) {
		this(title);
		this.pageNo = pageNo;
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized void setTitle(String title) {
		this.title = title;
	}

	public synchronized int getPageNo() {
		return pageNo;
	}

	public synchronized Color getColor() {
		return color;
	}

	public synchronized void setColor(Color color) {
		this.color = color;
	}

	public synchronized int getStyle() {
		return style;
	}

	public synchronized void setStyle(int style) {
		this.style = style;
	}

	synchronized void addToActionList(PDFAction action) {
		actionList.add(action);
	}

	synchronized void addToActionList(PDFDict actionDict) {
		actionList.add(actionDict);
	}

	/**
	 * Returns the actions of this bookmark.
	 */
	public synchronized List getAllActions() {
		ArrayList actions = new ArrayList();
		for (int i = 0; i < actionList.size(); i++) {
			if (actionList.get(i) instanceof PDFAction)
				actions.add(actionList.get(i));
		}
		return actions;
	}

	/**
	 * Returns the actions of this bookmark of the given type.
	 */
	public synchronized List getAllActions(PDFActionType type) {
		ArrayList actions = new ArrayList();
		for (int i = 0; i < actionList.size(); i++) {
			Object o = actionList.get(i);
			if (o instanceof PDFAction && ((PDFAction) o).getActionType() == type)
				actions.add(o);
		}
		return actions;
	}

	public synchronized void removeAction(PDFAction action) {
		actionList.remove(action);
	}

	public synchronized void removeAllActions(PDFActionType type) {
		actionList.removeAll(getAllActions(type));
	}

	public synchronized PDFBookmark getParentNode() {
		return (PDFBookmark) parent;
	}

	public synchronized PDFBookmark getFirstChild() {
		return (PDFBookmark) getChild(0);
	}

	/**
	 * Returns the next bookmark on the same level, or null.
	 */
	public synchronized PDFBookmark getNext() {
		if (parent == null)
			return null;
		List siblings = parent.getChildList();
		int index = siblings.indexOf(this);
		return (index < 0 || index + 1 >= siblings.size()) ? null : (PDFBookmark) siblings.get(index + 1);
	}

	/**
	 * Removes the first child of this bookmark (and its subtree).
	 */
	public synchronized void removeFirstchild() {
		if (childList != null && !childList.isEmpty())
			((PDFPageBase) childList.remove(0)).parent = null;
	}

	/**
	 * Removes the next bookmark on the same level (and its subtree).
	 */
	public synchronized void removeNext() {
		PDFBookmark next = getNext();
		if (next != null) {
			parent.getChildList().remove(next);
			next.parent = null;
		}
	}

	/**
	 * Gives this bookmark its object number in the document being written.
	 */
	void set(PDFStdDocument document) {
		dict.setObjectNumber(document.objectRun++);
	}

	// fills the outline item dictionary; the object numbers of the tree are set
	private void buildDict(PDFStdDocument document) throws IOException, PDFException {
		Map map = new HashMap();
		map.put(TITLE_KEY, new PDFString(title == null ? "" : title));
		if (parent != null)
			map.put(PARENT, new PDFIndirectReference(parent.getDict().getObjectNumber(), 0));
		if (parent != null) {
			int n = OutlineWriter.previousSiblingNumber(this);
			if (n > 0)
				map.put(PREV_KEY, new PDFIndirectReference(n, 0));
			n = OutlineWriter.nextSiblingNumber(this);
			if (n > 0)
				map.put(NEXT_KEY, new PDFIndirectReference(n, 0));
		}
		if (childList != null && !childList.isEmpty()) {
			map.put(OutlineWriter.FIRST_KEY, new PDFIndirectReference(OutlineWriter.firstChildNumber(this), 0));
			map.put(OutlineWriter.LAST_KEY, new PDFIndirectReference(OutlineWriter.lastChildNumber(this), 0));
			map.put(OutlineWriter.COUNT_KEY, new PDFInteger(OutlineWriter.countBookmarks(this)));
		}
		if (color != null)
			map.put(new PDFName("C"), new PDFArray(new double[] { color.getRed() / 255.0,
					color.getGreen() / 255.0, color.getBlue() / 255.0 }));
		if (style != 0)
			map.put(new PDFName("F"), new PDFInteger(style));
		PDFDict first = null, last = null;
		for (int i = 0; i < actionList.size(); i++) {
			PDFDict actionDict = actionDict(actionList.get(i), document);
			if (actionDict == null)
				continue;
			if (first == null)
				first = actionDict;
			else
				last.getMap().put(NEXT_KEY, actionDict);
			last = actionDict;
		}
		if (first != null)
			map.put(ACTION_KEY, first);
		dict.getMap().putAll(map);
	}

	// the action dictionary of an entry of the action list
	private PDFDict actionDict(Object action, PDFStdDocument document) throws IOException, PDFException {
		if (action instanceof PDFDict)
			return (PDFDict) action;
		if (action instanceof PDFGotoAction) {
			PDFGotoAction goTo = (PDFGotoAction) action;
			PDFPage page = document.getPageAt(goTo.getPageNo() > 0 ? goTo.getPageNo() : Math.max(pageNo, 1));
			ArrayList dest = new ArrayList();
			dest.add(new PDFIndirectReference(page.getDict().getObjectNumber(), 0));
			if (goTo.getDestinationType() == PDFDestination.XYZ) {
				dest.add(new PDFName("XYZ"));
				dest.add(new PDFFloat(goTo.getLeft()));
				dest.add(new PDFFloat(goTo.getTop()));
				dest.add(new PDFFloat(goTo.getZoom() / 100.0));
			} else
				dest.add(new PDFName("Fit"));
			HashMap map = new HashMap();
			map.put(new PDFName("S"), new PDFName("GoTo"));
			map.put(new PDFName("D"), new PDFArray(dest));
			return new PDFDict(map);
		}
		if (action instanceof PDFAction) {
			((PDFAction) action).prepareActionDict();
			return ((PDFAction) action).actionDict;
		}
		return null;
	}

	@Override
	protected void write(PDFStdDocument document) throws IOException, PDFException {
		buildDict(document);
		int objNum = dict.getObjectNumber();
		document.offset[objNum] = document.bytesWritten;
		document.bytesWritten += document.writer.writeIndirectObject(dict);
	}

	/**
	 * Writes the dictionary of this bookmark with the given writer (into an object stream) and
	 * returns the number of bytes written.
	 */
	int write(PDFStdDocument document, PDFWriter writer) throws IOException, PDFException {
		buildDict(document);
		return writer.writeObject(dict);
	}
}
