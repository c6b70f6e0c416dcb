/*
 * Event object for a document merge: it carries the document being merged, given at construction,
 * plus settable options for a grouping node, namely its title, colour, font style and whether the
 * merged content goes under a new node.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.IDocument;

import java.awt.Color;
import java.util.EventObject;

class DocumentMergeEvent extends EventObject {
    private String groupingNodeTitle;
    /**
     * Defaults to true, so grouping under a new node stays on unless it is set otherwise.
     */
    private boolean groupUnderNewNode = true;
    private IDocument mergingDoc;
    private static final long serialVersionUID = 1L;
    /**
     * Colour and font style keep these defaults (black and style 0) until their setters are
     * called.
     */
    private Color groupingNodeColor=Color.BLACK;
    private int groupingNodeFontStyle=0;

    public void setGroupingNodeColor(Color color){
        groupingNodeColor=color;
    }

    public boolean isGroupUnderNewNode() {
        return groupUnderNewNode;
    }
    public void setGroupingNodeTitle(String title) {
        groupingNodeTitle = title;
    }
    public Color getGroupingNodeColor(){
        return groupingNodeColor;
    }
    public String getGroupingNodeTitle() {
        return groupingNodeTitle;
    }
    public void setGroupUnderNewNode(boolean groupUnderNewNode) {
        this.groupUnderNewNode = groupUnderNewNode;
    }
    public void setGroupingNodeFontStyle(int style){
        groupingNodeFontStyle=style;
    }
    public int getGroupingNodeFontStyle(){
        return groupingNodeFontStyle;
    }
    public DocumentMergeEvent(Object source, IDocument mergingDoc) {
       super(source);
       this.mergingDoc = mergingDoc;
    }
    public IDocument getMergingDoc() {
        return mergingDoc;
    }
}
