/*
 * Represents a checkbox form field built on ButtonField, and every constructor passes 4 as the
 * first superclass argument. When the field is written, set can build an on and an off normal
 * appearance, records the on-state name when defaultSelected is true, and then calls updateButton
 * and super.set. When it is read back, load(PDFDict, PDFPageContent) derives stateValue and
 * defaultSelected from a stored name and tries up to three names to find the on-state export
 * value. setState copies a button state to sibling checkboxes under the same parent.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFFormCheckBox extends ButtonField {
	/**
	 * When true the box starts checked: set writes onStateName into the field dictionary, and
	 * load(PDFDict, ...) sets this flag when the stored state name is neither empty nor Off.
	 */
	boolean defaultSelected = false;

	public boolean getDefaultSelection() {
		return defaultSelected;
	}
	
	@Override
	protected void set(PDFPageContent value, PDFStdDocument document) throws IOException, PDFException,
			InsufficientPermissionsException {
		// Fields with sourceType 2 keep their existing appearance. All others get one built from
		// the rectangle, converted into points and placed at origin 0,0 as the appearance's own
		// box.
		if(this.sourceType != 2) {
			double rectWidth = CoreUtils.convertToPoints(value.measurementUnit, this.rect.width);
			double rectHeight = CoreUtils.convertToPoints(value.measurementUnit, this.rect.height);
			PDFRect bounds = new PDFRect(0, 0, rectWidth, rectHeight);
			buildAppearance(value, bounds);
		}
		
		if (defaultSelected) {
			// This entry goes in ahead of updateButton and super.set, so those calls see it.
			this.dict.map.put(new PDFName(""), onStateName);
		}
		updateButton(document);
		super.set(value, document);
	}
	
	public PDFFormCheckBox(PDFRect rect) {
		super(4, 0);
		this.setRect(rect);
	}
	
	public PDFFormCheckBox(String name) {
		super(4, name, 0);
	}
	
	/**
	 * Replaces the name used for the checked state. getOnStateExportValue reads it back, and set
	 * writes it as the default state when defaultSelected is true.
	 */
	public synchronized void setOnStateExportValue(String exportValue) {
		this.onStateName = new PDFName(exportValue);
	}
	
	public PDFFormCheckBox(PDFRect r, String name, Color borderColor, Color backgroundColor) {
		super(4, r, name, 0, borderColor, backgroundColor);
	}

	public PDFFormCheckBox(PDFRect r, String name, String alternateName, String mappingName, Color borderColor,
			Color backgroundColor) {
		super(4, r, name, alternateName, mappingName, 0, borderColor, backgroundColor);
	}
	
	public PDFFormCheckBox(PDFRect r, String name, int fieldFlags) {
		super(4, r, name, fieldFlags | 0);
	}
	
	public PDFFormCheckBox(String name, String alternateName, String mappingName, int fieldFlags,
			Color borderColor, Color backgroundColor) {
		super(4, name, alternateName, mappingName, fieldFlags | 0,
				borderColor, backgroundColor);
	}
	
	public synchronized String getOnStateExportValue() {
		// Returns an empty string when no on-state name has been assigned.
		return onStateName == null ? "" : onStateName.getString();
	}
	
	public PDFFormCheckBox(PDFRect r, String name) {
		super(4, r, name, 0);
	}

	@Override
	void buildAppearance(PDFPageContent value, PDFRect r) throws IOException, PDFException,
			InsufficientPermissionsException {
		// Divisor for the glyph height when placing the mark vertically. With fh 12, the text box
		// is offset 7.5 from the centre.
		final double checkBoxTextAdjustment = 1.6;

		// Appearances are built only when none exist, so an appearance that is already present is
		// kept as it is.
		if(this.appearance == null) {
			PDFPen apPen = new PDFPen();
			PDFBrush apBrush = new PDFBrush();
			// Copies the border colour, alpha included, into the pen. A null border colour leaves
			// the pen's default stroke colour in place.
			if(this.borderColor != null) apPen.strokeColor = new Color(
					this.borderColor.getRed(), this.borderColor.getGreen(),
					this.borderColor.getBlue(), this.borderColor.getAlpha());
			// Pen width is at least 1 point, even for thinner or zero borders.
			apPen.width = Math.max(1.0, this.borderWidth);
			// Border style 1 draws dashed. Without a stored pattern the default is 3 on, 2 off,
			// phase 0, and a two-element pattern gets phase 0.
			if(this.borderStyle == 1) {
				int[] dashPattern = this.getDashPattern();
				if(dashPattern == null) dashPattern = new int[]{3, 2, 0};
				apPen.dashLength = dashPattern[0];
				apPen.dashGap = dashPattern[1];
				apPen.dashPhase = (dashPattern.length < 3) ? 0.0 : dashPattern[2];
			}
			// For quarter turns, width and height are swapped. Because r is changed in place, the
			// caller's rectangle changes too.
			if(this.rotation == 90 || this.rotation == 270) {
				double tmp = r.width;
				r.width = r.height;
				r.height = tmp;
			}
			if(this.backgroundColor != null) apBrush.fillColor = new Color(
					this.backgroundColor.getRed(), this.backgroundColor.getGreen(),
					this.backgroundColor.getBlue(), this.backgroundColor.getAlpha());
			PDFPoint rc = new PDFPoint(r.width / 2.0, r.height / 2.0);
			// The font size is half the shorter side minus the pen width. A 20 by 30 box with pen
			// 1 gives 9, which is truncated to int below.
			double fontSize = (Math.min(r.width, r.height) / 2.0) - apPen.width;
			PDFFont fnt = PDFFont.create(ViewerPreferencesPropertyEditor.decryptString(""),
					(int)fontSize, 0);
			// The generated font is stored on the field unless the font is fixed and the field has
			// sourceType 2.
			if(!this.fontFixed || this.sourceType != 2) {
				this.font = fnt;
			}

			PDFFormCanvas displayCanvas = new PDFFormCanvas(r);
			displayCanvas.rotation = getRotationForAppearance(value);
			displayCanvas.transparentGroup = true;
			// Frame and background are drawn only for colours that are set. Passing a null pen or
			// brush skips that part.
			if (borderColor != null || backgroundColor != null) {
				displayCanvas.drawRect(r, borderColor == null ? null : apPen, backgroundColor == null ? null : apBrush);
			}
			// write 'on' checkbox
			double pw = fnt.getWidth('4', MeasurementUnit.POINTS);
			double fh = fnt.getHeight();
			// Keeps a copy of the brush from before writeText. The off appearance below is drawn
			// with this copy.
			PDFBrush tmpBrush = (PDFBrush) apBrush.clone();
			String z = ConditionalTableStyle.decodeString("");
			// The text box is one glyph wide, centred horizontally on rc, and offset vertically
			// from the centre by fh divided by the adjustment factor.
			displayCanvas.writeText(z, fnt, new PDFRect(rc.x - pw / 2, rc.y - fh / checkBoxTextAdjustment, pw, fh),
					new CellTextOptions());
			apBrush = tmpBrush;
			// Registered as appearance state 1, the on state. The second canvas below, with only
			// frame and background, becomes state 0.
			this.addNormalAppearance(displayCanvas, 1);

			// write 'off' checkbox
			displayCanvas = new PDFFormCanvas(r);
			displayCanvas.rotation = getRotationForAppearance(value);
			displayCanvas.transparentGroup = true;
			if(this.borderColor != null || this.backgroundColor != null) {
				displayCanvas.drawRect(r, this.borderColor == null ? null : apPen, this.backgroundColor == null ? null : apBrush);
			}
			this.addNormalAppearance(displayCanvas, 0);
		}
	}
	
	public PDFFormCheckBox(String name, int fieldFlags) {
		super(4, name, fieldFlags | 0);
	}
	
	public PDFFormCheckBox(PDFRect r, String name, String alternateName, String mappingName) {
		super(4, r, name, alternateName, mappingName, 0);
	}
	
	public PDFFormCheckBox(PDFRect r, String name, String alternateName, String mappingName, int fieldFlags) {
		super(4, r, name, alternateName, mappingName, fieldFlags | 0);
	}
	
	public PDFFormCheckBox(String name, int fieldFlags, Color borderColor, Color backgroundColor) {
		super(4, name, fieldFlags | 0, borderColor, backgroundColor);
	}
	
	public PDFFormCheckBox(PDFRect r, String name, int fieldFlags, Color borderColor, Color backgroundColor) {
		super(4, r, name, fieldFlags | 0, borderColor, backgroundColor);
	}
	
	@Override
	void load(PDFStdDocument d) throws IOException, PDFException {
		// Delegates entirely to initFromDocument. State names are handled in load(PDFDict,
		// PDFPageContent).
		initFromDocument(d);
	}

	public PDFFormCheckBox(String name, String alternateName, String mappingName) {
		super(4, name, alternateName, mappingName, 0);
	}
	
	public PDFFormCheckBox(String name, String alternateName, String mappingName, int fieldFlags) {
		super(4, name, alternateName, mappingName, fieldFlags | 0);
	}

	/**
	 * Calls {@link #getState()}; the argument is ignored.
	 */
	public synchronized void getState(int appearanceState) {
		getState();
	}

	/**
	 * Set state for this checkbox or radio button, and for the sibling
	 * checkboxes that share its value or name.
	 *
	 * @param appearanceState appearance state to apply
	 */
	public synchronized void setState(int appearanceState) {
		// With a parent, each checkbox among the parent's kids, this one included, gets the new
		// state when its value equals this field's value. When a sibling's value is null, it is
		// matched by name instead.
		if ((this.parent != null) && (this instanceof PDFFormCheckBox)) {
			int count = this.parent.kids.size();
			for (int i = 0; i < count; i++) {
				PDFFormField viewCheckField = (PDFFormField)this.parent.kids.get(i);
				if(viewCheckField instanceof PDFFormCheckBox) {
					PDFFormCheckBox viewCheckbox = (PDFFormCheckBox)viewCheckField;
					String childState = viewCheckbox.getValue();
					String myState = getValue();
					if(childState != null) {
						if(childState.equals(myState)) {
							viewCheckbox.buttonState = appearanceState;
						}
					}
					else {
						if(viewCheckbox.getName().equals(getName())) {
							viewCheckbox.buttonState = appearanceState;
						}
					}
				}
			}
		} else {
			// Without a parent, only this field's buttonState changes.
			buttonState = appearanceState;
		}
	}

	@Override
	public Object clone() {
		PDFFormCheckBox copy = (PDFFormCheckBox) super.clone();
		return copy;
	}
	
	@Override
	public synchronized List getChildList() {
		// Returns a new list holding only this field.
		List childList = new ArrayList();
		childList.add(this);
		return childList;
	}
	
	public PDFFormCheckBox(String name, Color borderColor, Color backgroundColor) {
		super(4, name, 0, borderColor, backgroundColor);
	}

	public PDFFormCheckBox(PDFRect r, String name, String alternateName, String mappingName, int fieldFlags,
			Color borderColor, Color backgroundColor) {
		super(4, r, name, alternateName, mappingName, fieldFlags | 0, borderColor,
				backgroundColor);
	}

	/**
	 * Takes effect the next time set runs.
	 */
	public void setDefaultSelection(boolean defaultSelectionState) {
		this.defaultSelected = defaultSelectionState;
	}

	public PDFFormCheckBox(String name, String alternateName, String mappingName, Color borderColor,
			Color backgroundColor) {
		super(4, name, alternateName, mappingName, 0, borderColor, backgroundColor);
	}

	@Override
	synchronized void load(PDFDict dict, PDFPageContent parentValue) throws IOException, PDFException {
		super.load(dict, parentValue);
		// An absent or null entry leaves stateValue and defaultSelected unchanged. A present entry
		// is read as a name.
		PDFObject asAppearance = dict.getValue(new PDFName(""));
		if (!PDFNull.isNull(asAppearance)) {
			String asANP = ((PDFName) asAppearance).getString();
			// An empty name and any casing of off become Off, so OFF counts as unchecked. Any
			// other name sets defaultSelected to true.
			asANP = asANP.isEmpty() ? "Off" : asANP;
			asANP = asANP.equalsIgnoreCase("Off") ? "Off" : asANP;
			if(!asANP.isEmpty() && !asANP.equalsIgnoreCase("Off")) defaultSelected = true;
			this.stateValue = asANP;			// set stateValue used for OFF/ON checking
		}

		if(this.exportValues.size()>0) {	// attempt to apply the export value for the field state
			PDFName[] nameLookups = {new PDFName(""), new PDFName(""),
					new PDFName("")};
			int i = 0;
			boolean applied = false;
			// The three candidate names are tried in order until readOnState reports success, so i
			// stays between 0 and 2.
			do {
				applied = readOnState(parentValue, nameLookups[i]);
				i++;
			} while(!applied && i <= 2);
		}
	}

	PDFFormCheckBox() {
		super(4);
	}
}
