/*
 * Holds the page-number and page-count fields of a header or footer item and copies them. clone
 * makes an empty tag and calls assign, which runs the base DocItem copy and then appends a clone
 * of each source field to the destination's lists.
 */
package com.brinemex.documents.word.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.documents.dom.NumPagesField;
import com.brinemex.documents.dom.PageField;

import java.util.ArrayList;
import java.util.Iterator;

public class HeaderFooterElementTag extends DocItem {

	private ArrayList<NumPagesField> numPagesFieldList;
	private ArrayList<PageField> pageFieldList;

	/// <summary>
	/// PageFieldList
	/// </summary>
	public final ArrayList<PageField> getPageFieldList() {
		return pageFieldList;
	}

	/// <summary>
	/// NumPagesFieldList
	/// </summary>
	public final void setNumPagesFieldList(ArrayList<NumPagesField> value) {
		numPagesFieldList = value;
	}

	@Override
	public void assign(DocItem source, DocItem dest) {
		super.assign(source, dest);
		// Both casts throw ClassCastException unless source and dest are HeaderFooterElementTag
		// instances.
		HeaderFooterElementTag s = (HeaderFooterElementTag) source;
		HeaderFooterElementTag d = (HeaderFooterElementTag) dest;
		NumPagesField ippiNumPages = null;
		PageField ippiPage = null;
		// Field copies are appended, so entries already in dest stay ahead of them.
		for (Iterator<NumPagesField> numPagesIterator = s.getNumPagesFieldList().iterator(); numPagesIterator
				.hasNext();) {
			NumPagesField item = numPagesIterator.next();
			ippiNumPages = item;
			d.getNumPagesFieldList().add(ippiNumPages.clone());
		}

		for (Iterator<PageField> pageIterator = s.getPageFieldList().iterator(); pageIterator.hasNext();) {
			PageField item = pageIterator.next();
			ippiPage = item;
			d.getPageFieldList().add(ippiPage.clone());
		}
	}

	@Override
	public HeaderFooterElementTag clone() {

		HeaderFooterElementTag c = new HeaderFooterElementTag();
		assign(this, c);
		return c;
	}

	/**
	 * Both lists start empty so assign can iterate them right away.
	 */
	public HeaderFooterElementTag() {
		pageFieldList = new ArrayList<PageField>();
		numPagesFieldList = new ArrayList<NumPagesField>();
	}

	/// <summary>
	/// NumPagesFieldList
	/// </summary>
	public final ArrayList<NumPagesField> getNumPagesFieldList() {
		return numPagesFieldList;
	}
}
