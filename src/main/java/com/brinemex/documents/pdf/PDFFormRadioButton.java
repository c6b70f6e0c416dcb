package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A Radio Button form field.
 */
public class PDFFormRadioButton extends ButtonField {

	private	boolean	nameChanged	;
	static final PDFName	EMPTY_NAME	= new PDFName("");

	@Override
	void prepareForWrite(PDFStdDocument pdfdoc)
			throws IOException, PDFException {
		writeButton(pdfdoc);
	}

	PDFFormRadioButton() {
		super(8);
	}

	/**
	 * Makes a new form radio button with the given name.
	 * 
	 * @param name	The name.
	 */
	public PDFFormRadioButton(String name) {
		super(8, name, 32768);
	}

	/**
	 * Makes a new form radio button with the given rectangle.
	 * 
	 * @param rect	The rectangle.
	 */
	public PDFFormRadioButton(PDFRect rect) {
		super(8, 32768);
		setRect(rect);
	}

	/**
	 * Makes a new form radio button with the given name and flags.
	 * 
	 * @param name 		The name.
	 * @param flags		The flags.
	 */
	public PDFFormRadioButton(String name, int flags) {
		super(8, name, flags | 0x8000);
	}

	public PDFFormRadioButton(String name, String alternateName,
			String mappingName) {
		super(8, name, alternateName, mappingName, 32768);
	}

	public PDFFormRadioButton(String name, String alternateName,
			String mappingName, int flags) {
		super(8, name, alternateName, mappingName,
				flags | 0x8000);
	}

	public PDFFormRadioButton(String name, String alternateName,
			String mappingName, Color borderColor, Color backColor) {
		super(8, name, alternateName, mappingName,
				32768, borderColor, backColor);
	}

	public PDFFormRadioButton(String name, String alternateName,
			String mappingName, int flags, Color borderColor, Color backColor) {
		super(8, name, alternateName, mappingName,
				flags | 0x8000, borderColor, backColor);
	}

	public PDFFormRadioButton(PDFRect rect, String name, String alternateName,
			String mappingName, int flags) {
		super(8, rect, name, alternateName,
				mappingName, flags | 0x8000);
	}

	public PDFFormRadioButton(PDFRect rect, String name, String alternateName,
			String mappingName, int flags, Color borderColor, Color backColor) {
		super(8, rect, name, alternateName,
				mappingName, flags | 0x8000, borderColor,
				backColor);
	}

	public PDFFormRadioButton(PDFRect rect, String name, String alternateName,
			String mappingName, Color borderColor, Color backColor) {
		super(8, rect, name, alternateName,
				mappingName, 32768, borderColor, backColor);
	}

	public PDFFormRadioButton(String name, int flags, Color borderColor, Color backColor) {
		super(8, name, flags | 0x8000,
				borderColor, backColor);
	}

	public PDFFormRadioButton(PDFRect rect, String name, String alternateName,
			String mappingName) {
		super(8, rect, name, alternateName,
				mappingName, 32768);
	}

	/**
	 * Makes a new form radio button with the given rectangle, name and flags.
	 * 
	 * @param rect		The rectangle.
	 * @param name 		The name.
	 * @param flags		The flags.
	 */
	public PDFFormRadioButton(PDFRect rect, String name, int flags) {
		super(8, rect, name,
				flags | 0x8000);
	}

	/**
	 * Makes a new form radio button with the given rectangle and name.
	 * 
	 * @param rect		The rectangle.
	 * @param name 		The name.
	 */
	public PDFFormRadioButton(PDFRect rect, String name) {
		super(8, rect, name, 32768);
	}

	/**
	 * Makes a new form radio button with the given rectangle, name, border and
	 * back colors.
	 * 
	 * @param rect			The rectangle.
	 * @param name 			The name.
	 * @param borderColor	The border color.
	 * @param backColor		The back color.
	 */
	public PDFFormRadioButton(PDFRect rect, String name, Color borderColor, Color backColor) {
		super(8, rect, name, 32768,
				borderColor, backColor);
	}

	/**
	 * Makes a new form radio button with the given name, border and back colors.
	 * 
	 * @param name			The name.
	 * @param borderColor	The border color.
	 * @param backColor		The back color.
	 */
	public PDFFormRadioButton(String name, Color borderColor, Color backColor) {
		super(8, name, 32768,
				borderColor, backColor);
	}

	/**
	 * Makes a new form radio button with the given rectangle, name, flags, border and
	 * back colors.
	 * 
	 * @param rect			The rectangle.
	 * @param name			The name.
	 * @param flags			The flags.
	 * @param borderColor	The border color.
	 * @param backColor		The back color.
	 */
	public PDFFormRadioButton(PDFRect rect, String name, int flags, Color borderColor,
			Color backColor) {
		super(8, rect, name, flags | 0x8000,
				borderColor, backColor);
	}

	@Override
	synchronized void load(PDFDict dict, PDFPageContent fieldValue)
			throws IOException, PDFException {
		super.load(dict, fieldValue);
		if (!appearanceStates.isEmpty()) {
			PDFName[] stateNames = { new PDFName(""), new PDFName(""),
					new PDFName("") };
			int index = 0;
			boolean found = false;
			// stops at the first name for which an on state is read
			do {
				found = readOnState(fieldValue, stateNames[index]);
				index++;
			} while (!found && index <= 2);
		}
	}

	private synchronized void resolveAppearanceStates(PDFPageContent fieldValue)
			throws IOException, PDFException {
		onStateName = new PDFName(getName());
		PDFDict dict = (PDFDict) fieldValue.originDoc.reader.resolveReference((PDFObject) appearanceStates
				.get(new PDFName("")));
		if (dict != null) {
			HashMap map = (HashMap) dict.map;
			retargetStates(map);
		}

		dict = (PDFDict) fieldValue.originDoc.reader
				.resolveReference((PDFObject) appearanceStates.get(new PDFName("")));
		if (dict != null) {
			HashMap map = (HashMap) dict.map;
			retargetStates(map);
		}

		dict = (PDFDict) fieldValue.originDoc.reader.resolveReference((PDFObject) appearanceStates.get(new PDFName("")));
		if (dict != null) {
			HashMap map = (HashMap) dict.map;
			retargetStates(map);
		}
	}

	// moves every appearance except "Off" under the on-state name
	private void retargetStates(HashMap map) {
		HashMap map1 = (HashMap) map.clone();
		Iterator it = map1.keySet().iterator();
		while (it.hasNext()) {
			PDFName pdfN = (PDFName) it.next();
			if (pdfN.getString().equals("Off"))
				continue;
			PDFObject obj = (PDFObject) map.get(pdfN);
			map.remove(pdfN);
			map.put(onStateName, obj);
		}
	}

	@Override
	protected synchronized void set(PDFPageContent fieldValue, PDFStdDocument pdfdoc)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (sourceType != 2) {
			double contentWidth = CoreUtils.convertToPoints(
					fieldValue.measurementUnit, rect.width);
			double contentHeight = CoreUtils.convertToPoints(
					fieldValue.measurementUnit, rect.height);
			buildAppearance(fieldValue, new PDFRect(0.0, 0.0, contentWidth,
					contentHeight));
		} else if (!appearanceStates.isEmpty() && nameChanged
				&& fieldValue.pageIndex == 2)
			resolveAppearanceStates(fieldValue);

		updateButton(pdfdoc);

		super.set(fieldValue, pdfdoc);
	}

	@Override
	public Object clone() {
		PDFFormRadioButton radioButton = (PDFFormRadioButton) super.clone();
		return radioButton;
	}

	@Override
	void buildAppearance(PDFPageContent fieldValue, PDFRect bbox)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (appearance != null)
			return;

		PDFPen pen = new PDFPen();
		PDFBrush brush = new PDFBrush();
		if (borderColor != null)
			pen.strokeColor = new Color(borderColor.getRed(), borderColor.getGreen(),
					borderColor.getBlue(), borderColor.getAlpha());

		pen.width = Math.max(1.0, borderWidth);
		if (borderStyle == 1) {
			int[] pattern = getDashPattern();
			if (pattern == null)
				pattern = new int[] { 3, 2, 0 };
			pen.dashLength = pattern[0];
			pen.dashGap = pattern[1];
			pen.dashPhase = pattern.length < 3 ? 0.0 : pattern[2];
		}

		// if the widget is rotated, we need to reverse the height and width
		if (rotation == 90 || rotation == 270) {
			double temp = bbox.width;
			bbox.width = bbox.height;
			bbox.height = temp;
		}

		if (backgroundColor != null)
			brush.fillColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(),
					backgroundColor.getBlue(), backgroundColor.getAlpha());

		PDFPoint centre = new PDFPoint(bbox.width / 2, bbox.height / 2);
		double radius = Math.min(bbox.width, bbox.height) / 2 - pen.width;
		PDFFont font = PDFFont.create(PDFCCITT4DecodeFilter.decodeString(""), (int) radius, 0);
		if (!fontFixed || sourceType != 2)
			this.font = font;

		PDFFormCanvas canvas = new PDFFormCanvas(bbox);
		canvas.rotation = getRotationForAppearance(fieldValue);
		canvas.transparentGroup = true;
		
		if (borderColor != null || backgroundColor != null)
			canvas.drawCircle(centre, radius, borderColor == null ? null : pen,
					backgroundColor == null ? null : brush);
		
		double charWidth = font.getWidth('l', MeasurementUnit.POINTS);
		double charHeight = font.getHeight();
		PDFBrush tbrush = (PDFBrush) brush.clone();
		canvas.writeText("",
				font, new PDFRect(centre.x - charWidth / 2, centre.y
						- charHeight / 1.6, charWidth, charHeight),
				new CellTextOptions());
		brush = tbrush;
		addNormalAppearance(canvas, 1);

		canvas = new PDFFormCanvas(bbox);
		canvas.rotation = getRotationForAppearance(fieldValue);
		canvas.transparentGroup = true;
		if (borderColor != null || backgroundColor != null)
			canvas.drawCircle(centre, radius, borderColor == null ? null : pen,
					backgroundColor == null ? null : brush);

		addNormalAppearance(canvas, 0);
	}

	/**
	 * Sets the state of this radio button. Buttons of the same group with the
	 * same "on" state export value get the given state, the others its opposite.
	 * 
	 * @param appearanceState
	 *            The appearance state to be set.
	 */
	public synchronized void setState(int appearanceState) {
		if (parent != null && this instanceof PDFFormRadioButton) {
			int count = parent.kids.size();
			for (int i = 0; i < count; i++) {
				PDFFormField childFld = (PDFFormField) parent.kids.get(i);
				if (childFld instanceof PDFFormRadioButton) {
					PDFFormRadioButton rb = (PDFFormRadioButton) childFld;
					if (rb.getOnStateExportValue().equals(
							getOnStateExportValue()))
						rb.buttonState = appearanceState;
					else
						rb.buttonState = appearanceState ^ 1;
				}
			}
		} else
			buttonState = appearanceState;
	}

	/**
	 * Returns the export value of the "on" button state.
	 * 
	 * @return	The export value of the "on" button state.
	 */
	public String getOnStateExportValue() {
		return onStateName == null ? "" : onStateName.getString();
	}

	/**
	 * Sets the export value of the "on" button state.
	 * 
	 * @param value	The export value to be set for the "on" button state.
	 */
	public void setOnStateExportValue(String value) {
		onStateName = new PDFName(value);
	}

	/**
	 * @ignore
	 * Sets the name for this form field. Ensure a unique value for this 
	 * property in the same parent / kid group.
	 * @param name	The name to be set for this form field.
	 */
	@Override
	public synchronized void setName(String name) {
		super.setName(name);
		nameChanged = true;
	}
}
