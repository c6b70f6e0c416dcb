/*
 * Implements a combo box choice field. Every constructor ORs 0x20000 into the flags passed to
 * ChoiceField and sets displayMode to 6. When the field is written, set converts the rectangle to
 * points and calls buildAppearance. That method stores the current value in this field's
 * dictionary, or in the parent's when there is one, and draws a border, a background and one line
 * of text only if no appearance exists yet. Flag 0x40000 is read and toggled through isEditable
 * and setEditable, and a fieldFlags value of -1 means no flags are set.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PDFFormComboBox extends ChoiceField {
	public PDFFormComboBox(PDFRect r, String name, Color borderColor, Color backgroundColor) {
		super(r, name, 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	@Override
	void buildAppearance(PDFPageContent value, PDFRect r) throws IOException, PDFException, InsufficientPermissionsException {
		// The value is read once. It is what gets stored in the dictionary, and when it is empty
		// only the displayed text is replaced.
		String s = getValue();

		// unicodeText chooses a PDFTextString over a PDFString for the stored value.
		if(this.parent == null) {
			if(this.unicodeText) this.dict.map.put(new PDFName(""), new PDFTextString(s));
			else this.dict.map.put(new PDFName(""), new PDFString(s));
		}
		else {
			if(this.unicodeText) this.parent.dict.map.put(new PDFName(""), new PDFTextString(s));
			else this.parent.dict.map.put(new PDFName(""), new PDFString(s));
		}

		if(this.appearance == null) {
			PDFPen apPen = new PDFPen();
			PDFBrush apBrush = new PDFBrush();
			// Colours are assigned directly and may be null. The pen and brush are used only when
			// the matching colour is set.
			apPen.strokeColor = this.borderColor;
			apPen.width = Math.max(1.0, this.borderWidth);
			if(this.borderStyle == 1) {
				int[] dashPattern = this.getDashPattern();
				if(dashPattern == null) dashPattern = new int[]{3, 2, 0};
				apPen.dashLength = dashPattern[0];
				apPen.dashGap = dashPattern[1];
				apPen.dashPhase = (dashPattern.length < 3) ? 0.0 : dashPattern[2];
			}
			if(this.rotation == 90 || this.rotation == 270) {
				double tmp = r.width;
				r.width = r.height;
				r.height = tmp;
			}
			apBrush.fillColor = this.backgroundColor;
			// The text area is the box less one pen width on each side and is never negative. A
			// 100 by 20 box with pen 1 gives 98 by 18.
			double rw = Math.max(0.0, r.width - 2 * apPen.width);
			double rh = Math.max(0.0, r.height - 2 * apPen.width);
			// Falls back to a size 10 font when the field has none.
			PDFFont fnt = this.font == null ? PDFFont.create("", 10, 0) : this.font;
			if(!this.fontFixed || this.sourceType != 2) this.font = fnt;
			// An empty value displays the first display value, or nothing when that list is empty.
			if(s.equals("")) {
				List items = this.getDisplayValues();
				s = items.size() == 0 ? "" : (String)items.get(0);
			}
			
			// Auto height starts one below the inner height, for example 17 for rh 18, and then
			// adjustFontSize fits s to r. The font object, which may be this.font, is changed in
			// place.
			if(this.isAutoAdjustTextHeight()) {
				fnt.setSize((int)rh-1);
				PDFFont.adjustFontSize(fnt, r, s);
			}

			// Once appearance is assigned, later calls skip this block, and only the dictionary
			// update above runs again.
			this.appearance = new PDFFormCanvas(r);
			appearance.rotation = getRotationForAppearance(value);
			if(this.borderColor != null || this.backgroundColor != null) {
				this.appearance.drawRect(r, this.borderColor == null ? null : apPen, this.backgroundColor == null ? null : apBrush);
			}

			CellTextOptions ctOptions = new CellTextOptions();
			ctOptions.setWrap(false);
			// Maps field alignment 1 to text option 4 and 2 to 2. Every other value maps to 1.
			switch(this.alignment) {
				case 1: ctOptions.setAlignment(4);
					break;
				case 2: ctOptions.setAlignment(2);
					break;
				default: ctOptions.setAlignment(1);
					break;
			}

			appearance.transparentGroup = true;
			// Text is centred vertically by font height. With height 20 and font height 12 the box
			// starts at 6, and it is inset horizontally by the pen width.
			appearance.writeText(s, fnt, new PDFRect(apPen.width, (r.height - fnt.getHeight()) / 2, rw, rh),
					ctOptions);
		}
	}
	
	public synchronized boolean isEditable() {
		// A fieldFlags value of -1 means unset and reads as not editable.
		if(this.fieldFlags == -1) return false;
		return (this.fieldFlags & 0x40000) == 0x40000;
	}
	
	public PDFFormComboBox(PDFRect r, String name, String alternateName, String mappingName, int fieldFlags,
			Color borderColor,
			Color backgroundColor) {
		super(r, name, alternateName, mappingName, fieldFlags | 0x20000,
				borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(PDFRect rect) {
		super(0x20000);
		displayMode = 0x06;
		setRect(rect);
	}
	
	public PDFFormComboBox(PDFRect r, String name, int fieldFlags, Color borderColor, Color backgroundColor) {
		super(r, name, fieldFlags | 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(String name, String alternateName, String mappingName) {
		super(name, alternateName, mappingName, 0x20000);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(String name) {
		super(name, 0x20000);
		displayMode = 0x06;
	}

	PDFFormComboBox() { 
		super(0x20000);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(String name, String alternateName, String mappingName, int fieldFlags) {
		super(name, alternateName, mappingName, fieldFlags | 0x20000);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(String name, String alternateName, String mappingName, int fieldFlags, Color borderColor, Color backgroundColor) {
		super(name, alternateName, mappingName, fieldFlags | 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	@Override
	public Object clone() {
		PDFFormComboBox copy = (PDFFormComboBox)super.clone();
		return copy;
	}
	
	@Override
	public synchronized void setSelectedItemValues(List values) {
		super.setSelectedItemValues(values);
	}
	
	public PDFFormComboBox(String name, String alternateName, String mappingName, Color borderColor, Color backgroundColor) {
		super(name, alternateName, mappingName, 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	@Override
	public synchronized void setValue(String value) {
		new PDFString(value);
		super.setValue(value);
	}

	@Override
	public synchronized List getSelectedItemValues() {
		return super.getSelectedItemValues();
	}
	
	public PDFFormComboBox(PDFRect r, String name, String alternateName, String mappingName) {
		super(r, name, alternateName, mappingName,0x20000);
		displayMode = 0x06;
	}
	
	public synchronized void setEditable(boolean editable) {
		if(editable) {
			// Starting from -1, the result holds only 0x40000 rather than ORing the bit into a
			// value with every bit set.
			this.fieldFlags = this.fieldFlags == -1 ? 0x40000 : (this.fieldFlags | 0x40000);
		}
		else {
			// Any negative value, including -1, becomes 0 before the bit is cleared.
			this.fieldFlags = Math.max(0, this.fieldFlags);
			this.fieldFlags &= (~0x40000);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Joins five views of the selection: default indices, default values, selected values,
		// selected index and selected indices, each wrapped in separator strings.
		sb.append(DocumentPrintSettings.decodeText("") + Arrays.toString(this.getDefaultSelectedItemIndices().toArray()) +
				OCRSettings.decodeString(""));
		sb.append(DocumentPrintSettings.decodeText("") + Arrays.toString(this.getDefaultSelectedItemValues().toArray()) +
				OCRSettings.decodeString(""));
		sb.append(DocumentPrintSettings.decodeText("") + Arrays.toString(this.getSelectedItemValues().toArray()) +
				OCRSettings.decodeString(""));
		sb.append(DocumentPrintSettings.decodeText("") + this.getSelectedItemIndex() +
				OCRSettings.decodeString(""));							// getSelectedItemIndex
		sb.append(DocumentPrintSettings.decodeText("") + Arrays.toString(this.getSelectedItemIndices().toArray()) +
				OCRSettings.decodeString(""));
		return sb.toString();
	}
	
	public PDFFormComboBox(String name, int fieldFlags) {
		super(name, fieldFlags | 0x20000);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(PDFRect r, String name, String alternateName, String mappingName, int fieldFlags) {
		super(r, name, alternateName, mappingName, fieldFlags | 0x20000);
		displayMode = 0x06;
	}

	public PDFFormComboBox(PDFRect r, String name) {
		super(r, name, 0x20000);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(PDFRect r, String name, String alternateName, String mappingName, Color borderColor,
			Color backgroundColor) {
		super(r, name, alternateName, mappingName, 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(String name, int fieldFlags, Color borderColor, Color backgroundColor) {
		super(name, fieldFlags | 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	@Override
	protected void set(PDFPageContent v, PDFStdDocument d) throws IOException, PDFException,
			InsufficientPermissionsException {
		// No sourceType check guards this call. buildAppearance still writes the value every time
		// and draws only when no appearance exists.
		double rectWidth = CoreUtils.convertToPoints(v.measurementUnit, this.rect.width);
		double rectHeight = CoreUtils.convertToPoints(v.measurementUnit, this.rect.height);
		PDFRect bounds = new PDFRect(0, 0, rectWidth, rectHeight);
		buildAppearance(v, bounds);
		super.set(v, d);
	}
	
	public PDFFormComboBox(String name, Color borderColor, Color backgroundColor) {
		super(name, 0x20000, borderColor, backgroundColor);
		displayMode = 0x06;
	}
	
	public PDFFormComboBox(PDFRect r, String name, int fieldFlags) {
		super(r, name, fieldFlags | 0x20000);
		displayMode = 0x06;
	}
}
