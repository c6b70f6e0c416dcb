/*
 * Holds page and font settings for an RTF document. The constructor fills in defaults: paper size,
 * margins, header and footer distances and column spacing are all converted from twips to points,
 * with portrait orientation and a Calibri 12 default font. Paper size, orientation and the default
 * font ID can be changed later. Margins are changed by editing the PageMargin that getPageMargin
 * returns.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;

public class RTFDocumentSettings {
	private Orientation pageOrientation;
	/**
	 * Paper height and width are stored in points. They start from twip values until
	 * setPaperHeight or setPaperWidth replaces them.
	 */
	private float paperHeight = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 15840);
	private float paperWidth  = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 12240);
	
	private PageMargin pageMargin = new PageMargin();
		
	/**
	 * The font ID stays null until setDefaultFontId is called. Only the name and size have
	 * defaults.
	 */
	private String defaultFontId = null;
	private String defaultFontName;
	private float  defaultFontSize;
	
	private float spaceBetweenColumns;
	private int columnCount;
	
	public int getColumnCount(){
		return this.columnCount;
	}
	
	public float getSpaceBetweenColumns() {
		return spaceBetweenColumns;
	}

	public float getPaperHeight() {
		return paperHeight;
	}

	public void setPaperWidth(float _paperWidth) {
		this.paperWidth = _paperWidth;
	}

	public float getPaperWidth() {
		return paperWidth;
	}

	public RTFDocumentSettings() {
		
		// Left and right margins use 1800 twips, while top and bottom use 1440. The gutter is
		// zero.
		pageMargin.setLeft((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,1800));
		pageMargin.setRight((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,1800));
		pageMargin.setTop((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,1440));
		pageMargin.setBottom((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,1440));
		pageMargin.setGutter(0.0f);
		
		pageMargin.setHeader((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,720));
		pageMargin.setFooter((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,720));
		
		pageOrientation = Orientation.PORTRAIT;
		
		spaceBetweenColumns = (float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,720);
		// The column count starts at zero and has no setter here.
		columnCount = 0;
		
		defaultFontName = "Calibri";
		defaultFontSize = 12.0f;
	}
	
	public void setDefaultFontId(String fontId) {
		defaultFontId=fontId;
	}
	
	public Orientation getPageOrientation(){
		return pageOrientation;
	}
	
	public String getDefaultFontName() {
		return defaultFontName;
	}
	
	public void setPageOrientation(Orientation _pageOrientation){
		pageOrientation= _pageOrientation;
	}
	
	public void setPaperHeight(float _paperHeight) {
		paperHeight=_paperHeight;
	}
	
	public String getDefaultFontId() {
		return defaultFontId;
	}
	
	public PageMargin getPageMargin() {
		return pageMargin;
	}
	
	public float getDefaultFontSize() {
		return defaultFontSize;
	}

}
