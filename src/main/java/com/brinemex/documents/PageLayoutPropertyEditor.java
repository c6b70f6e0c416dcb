/*
 * A JavaBeans property editor that edits PageLayout values through PageLayoutEditorPanel rather
 * than through text. getValue copies the panel's column text and selected mode into the held
 * PageLayout before returning it, so the panel's state wins over the stored values. setValue
 * replaces null with a default PageLayout. getJavaInitializationString writes the class name,
 * columns and mode between separator pieces from decoders elsewhere.
 */
package com.brinemex.documents;

import com.brinemex.documents.pdf.PDFTextState;
import com.brinemex.documents.word.parser.NumberParser;

import java.beans.PropertyEditorSupport;

public class PageLayoutPropertyEditor extends PropertyEditorSupport {
	
	private PageLayoutEditorPanel editorPanel = null;
	
	public String getJavaInitializationString() {
		// This goes through the overridden getValue, so the emitted columns and mode are the
		// panel's current ones.
		PageLayout pageLayout = (PageLayout)getValue();
		StringBuffer buffer = new StringBuffer();
		buffer.append(PageLayout.class.getName());
		buffer.append(PDFTextState.decode(""));
		buffer.append(pageLayout.getColumns());
		buffer.append( NumberParser.xorDecode("") );
		buffer.append(pageLayout.getPageLayoutMode());
		buffer.append(PDFTextState.decode(""));
		return buffer.toString();
	}


	public PageLayoutPropertyEditor() {
		super();
		editorPanel = new PageLayoutEditorPanel();
	}
	
	@Override
	public String getAsText() {
		return super.getAsText();
	}
	
	@Override
	public String[] getTags() {
		// Returning null tells bean tools there is no fixed list of text choices.
		return null;
	}

	// XORs the characters from the end backwards, alternating between two keys
	public static String decodeString( String org ) {
		int seed = (3 ^ 5) << 4 ^ (2 ^ 5);
		int length = org.length();
		char[] dec = new char[length];
		int alternateKey = (2 ^ 5) << 3 ^ 4;
		int i;
		int next = i = length - 1;
		int tailKey = 4 << 4 ^ (3 ^ 5) << 1;
		// Each pass decodes the character at i with tailKey and, if one remains, the character
		// before it with alternateKey, so the parity of the position from the end picks the key.
		for( ; next >= 0; next = i ) {
			int tailPos = i;
			char ch = org.charAt(tailPos);
			i--;
			dec[tailPos] = (char) (ch ^ tailKey);
			if( i < 0 ) {
				break;
			}
			int alternatePos = i;
			char decoded = (char) (org.charAt(alternatePos) ^ alternateKey);
			i--;
			dec[alternatePos] = decoded;
		}
		return new String(dec);
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Object getValue() {
		if( super.getValue() == null ) {
			// Calling setValue(null) stores a new default PageLayout, so the cast below never sees
			// null.
			setValue(null);
		}
		PageLayout pageLayout = (PageLayout)super.getValue();
		// This throws NumberFormatException if the field holds non-integer text such as "" or
		// "two". The setters notify the PageLayout's listeners only when the value actually
		// differs.
		pageLayout.setColumns(Integer.parseInt(editorPanel.columnsTextField.getText()));
		pageLayout.setPageLayoutMode((PageLayoutMode)editorPanel.pageLayoutModeComboBox.getSelectedItem());
		return pageLayout;
	}

	public java.awt.Component getCustomEditor() {
		return editorPanel;
	}

	public void setAsText(String text) {
		// Text entry is always refused, so editing has to go through the custom editor panel.
		throw new IllegalArgumentException( NumberParser.xorDecode("") );
	}

	public void setValue(Object value) {
		if (value == null) {
			value = new PageLayout();
		}
		super.setValue(value);
	}
}
