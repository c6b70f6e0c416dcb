package com.brinemex.documents.word;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.StyleType;

/**
 * Use this class to work with styles in a document.
 *
 * @see Style
 *
 */
public class WordStyle extends Style {

    private String basedOn = "";

    private String next;

    private String link;

    // An internal reference to the constructed style of this style.
    private WordStyle constructedStyle;

    private StyleType styleType;

    private ParagraphProperties paragraphProperties;

    private RunProperties runProperties;

    public String getBasedOn() {
	return basedOn;
    }

    /**
     * Represents paragraph level formatting. 
     *
     * @see <SUP>ParagraphProperties</SUP>
     */
    public ParagraphProperties getParagraphProperties() {
	return paragraphProperties;
    }

    public void setParagraphProperties(ParagraphProperties paraProps) {
	paragraphProperties = paraProps;
    }

    public void setStyleType(StyleType styleType) {
	this.styleType = styleType;
    }

    /**
     * Represents run level formatting. 
     *
     * @see <SUP>RunProperties</SUP>
     */
    public RunProperties getRunProperties() {
	return runProperties;
    }

    public void setRunProperties(RunProperties runProps) {
	runProperties = runProps;
    }

    @Override
    public void assign(Style skelIn, Style skelOut) {
	super.assign(skelIn, skelOut);
	WordStyle destStyle = (WordStyle) skelOut;
	WordStyle wordStyle = (WordStyle) skelIn;
	if ( wordStyle.getParagraphProperties() != null)
	{
	    destStyle.setParagraphProperties(wordStyle.getParagraphProperties().clone());
	}
	if ( wordStyle.runProperties != null)
	{
	    destStyle.setRunProperties(wordStyle.getRunProperties().clone());
	}
	destStyle.setBasedOn(wordStyle.getBasedOn());
	destStyle.setLink(wordStyle.getLink());
	destStyle.setNext(wordStyle.getNext());
    }

    public void setBasedOn(String ID) {

	basedOn = ID;

    }

    
    /**
     * Specifies the high level type of style in a document.		
     *
     * @see <SUP>StyleType</SUP>
     */
    public StyleType getStyleType() {

		return styleType;

    }

    /**
     * Specifies the style to apply on the next paragraph after the current one.
     */
    public String getNext() {

	return next;

    }

    /**
     * Specifies the link style. A link style is a style that encapsulates
     * paragraph level as well as run level formatting.
     */
    public String getLink() {

	return link;

    }

    // An internal reference to the constructed style of this style.
    public WordStyle getConstructedStyle() {

	return constructedStyle;

    }

    public void setNext(String next) {

	this.next = next;

    }

    /**
     * Initializes a new instance of the WordStyle class.
     *
     * @param ID unique identification string to identify this new custom style.
     *
     */
    public WordStyle(String ID) {

	super(ID);

	next = "";

	link = "";

	constructedStyle = null;

	paragraphProperties = null;

	runProperties = null;

    }

    public void setConstructedStyle(WordStyle constructedStyle) {

	this.constructedStyle = constructedStyle;

    }

    /**
     * Specifies the link style. A link style is a style that encapsulates
     * paragraph level as well as run level formatting.
     */
    public void setLink(String link) {

	this.link = link;

    }

}
