package com.brinemex.documents.html.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;

/**
 * HTML settings for conversion
 */
public class HTMLDocumentSettings {

	private String defaultFontId;
	private PageMargin pageMargin;
	private Orientation pageOrientation;
	private float paperWidth;
	private float paperHeight;
	private float spaceBetweenColumns;
	private int columnCount;
	private String defaultFontName;
	private float defaultFontSize;
	
	
	public int getColumnCount() {
		return columnCount;
	}

	public Orientation getPageOrientation() {
		return pageOrientation;
	}

	/**
	 * Get default font name
	 * @return String - default font name
	 */
	public String getDefaultFontName() {
		return defaultFontName;
	}

	public void setPageOrientation(Orientation pageOrientation) {
		this.pageOrientation = pageOrientation;
	}

	/**
	 * HTML settings
	 */
	public HTMLDocumentSettings() {
		defaultFontId = null;
		pageMargin = new PageMargin();
		paperWidth = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 12240);
		paperHeight = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 15840);
		pageMargin.setLeft((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 1800));
		pageMargin.setRight((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 1800));
		pageMargin.setTop((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 1440));
		pageMargin.setBottom((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 1440));
		pageMargin.setGutter(0);
		pageMargin.setHeader((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 720));
		pageMargin.setFooter((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 720));
		pageOrientation = Orientation.PORTRAIT;
		spaceBetweenColumns = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 720);
		columnCount = 0;
		defaultFontName = "Calibri";
		defaultFontSize = 12f;
	}
	
	/**
	 * Set paper width
	 * @param paperWidth - set the width of paper
	 */
	public void setPaperWidth(float paperWidth) {
		this.paperWidth = paperWidth;
	}

	/**
	 * Get paper height
	 * @return float - paper height
	 */
	public float getPaperHeight() {
		return paperHeight;
	}
	
	/**
	 * Set paper height
	 * @param paperHeight - set the height of paper
	 */
	public void setPaperHeight(float paperHeight) {
		this.paperHeight = paperHeight;
	}
	
	/**
	 * Get default font id
	 * @return String - default font id
	 */
	public String getDefaultFontId() {
		return defaultFontId;
	}
	
	/**
	 * Set default font id
	 * @param fontId - set unique font-id
	 */
	public void setDefaultFontId(String fontId) {
		this.defaultFontId = fontId;
	}

	/**
	 * Get paper width
	 * @return float - paper width
	 */
	public float getPaperWidth() {
		return paperWidth;
	}

	/**
	 * Spacing between the columns
	 * @return float - spacing between two columns
	 */
	public float getSpaceBetweenColumns() {
		return spaceBetweenColumns;
	}

	/**
	 * HTML page margin
	 * @return PageMargin - HTML page margins
	 */
	public PageMargin getPageMargin() {
		return pageMargin;
	}

	/**
	 * Get default font size
	 * @return float - default font size
	 */
	public float getDefaultFontSize() {
		return defaultFontSize;
	}
}
