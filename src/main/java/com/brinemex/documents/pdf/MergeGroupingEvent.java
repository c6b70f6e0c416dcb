/*
 * Carries the IDocument being merged, together with changeable settings for the node that groups
 * it: a title, an AWT font style, a colour and whether to group under a new node. Values start as
 * no title, Font.PLAIN, black and true, and the setters overwrite them.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.IDocument;

import java.awt.Color;
import java.awt.Font;
import java.util.EventObject;

class MergeGroupingEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until setGroupingNodeTitle is called.
	 */
	private String groupingNodeTitle;
	private int groupingNodeFontStyle = Font.PLAIN;
	private Color groupingNodeColor = Color.BLACK;
	/**
	 * Starts true, and only setGroupUnderNewNode changes it.
	 */
	private boolean groupUnderNewNode = true; 
	private IDocument mergingDoc;
	
	public MergeGroupingEvent(Object source, IDocument document) {
		super(source);
		this.mergingDoc = document;
	}

	public String getGroupingNodeTitle() {
		return groupingNodeTitle;
	}

	public boolean isGroupUnderNewNode() {
		return groupUnderNewNode;
	}

	public Color getGroupingNodeColor() {
		return groupingNodeColor;
	}

	public void setGroupingNodeFontStyle(int groupingNodeFontStyle) {
		this.groupingNodeFontStyle = groupingNodeFontStyle;
	}

	public void setGroupingNodeTitle(String groupingNodeTitle) {
		this.groupingNodeTitle = groupingNodeTitle;
	}

	public void setGroupUnderNewNode(boolean isGroupUnderNewNode) {
		this.groupUnderNewNode = isGroupUnderNewNode;
	}

	public IDocument getMergingDoc() {
		return mergingDoc;
	}

	public void setGroupingNodeColor(Color groupingNodeColor) {
		this.groupingNodeColor = groupingNodeColor;
	}

	public int getGroupingNodeFontStyle() {
		return groupingNodeFontStyle;
	}
	
	
}
