/*
 * Holds a page layout as a mode and a column count, and notifies registered bean listeners when
 * either changes through its setters. createPageLayout builds an instance from two strings by
 * parsing them and calling the same setters. toString renders the column count, then the mode,
 * then a closing bracket.
 */
package com.brinemex.documents;

import com.brinemex.documents.html.parser.HTMLLength;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PageLayout {
	
	PageLayoutMode pageLayoutMode;
	int columns = 0;
	
	/**
	 * Listeners here receive events only from setColumns and setPageLayoutMode. Direct field
	 * writes from code in the same package notify no one.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/** Remove a bean property change listener 
	 * @param listener a PropertyChangeListener object */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public static PageLayout createPageLayout( String noOfColumns, String pageLayoutModeStr ) {
		// Nothing is caught here. parseInt throws NumberFormatException for text such as "two",
		// and valueOf throws IllegalArgumentException unless the name matches a constant exactly,
		// so "single_page" fails.
		int columns = Integer.parseInt( noOfColumns );
		PageLayoutMode pageLayoutMode = PageLayoutMode.valueOf( pageLayoutModeStr );
		// The setters below fire events, but a newly built instance has no listeners, so no one is
		// notified.
		PageLayout pageLayout = new PageLayout();
		pageLayout.setPageLayoutMode( pageLayoutMode );
		pageLayout.setColumns( columns );
		return pageLayout;
	}

	public PageLayout() {
		// Column count 0 is also what the editor panel shows first, because it reads this default.
		this.pageLayoutMode = PageLayoutMode.SINGLE_PAGE_CONTINUOUS;
		this.columns = 0;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append( HTMLLength.decryptString("") );
		buffer.append( columns );
		buffer.append( "" );
		buffer.append( pageLayoutMode );
		buffer.append( ']' );
		
		return buffer.toString();
	}

	/**
	 * Columns keep the field initializer value of 0.
	 */
	public PageLayout(PageLayoutMode pageLayoutMode) {
		this.pageLayoutMode = pageLayoutMode;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int customColumnCount) {
		int oldColumnCount = columns;
		columns = customColumnCount;
		// The int overload fires nothing when the old and new values are equal, so setting 2 when
		// the count is already 2 sends no event.
		propertyChangeSupport.firePropertyChange(PageLayoutPropertyEditor.decodeString(""), oldColumnCount,
				customColumnCount);

	}

	public PageLayoutMode getPageLayoutMode() {
		return pageLayoutMode;
	}

	public void setPageLayoutMode(PageLayoutMode pageLayoutMode) {
		PageLayoutMode oldFontForm = this.pageLayoutMode;
		this.pageLayoutMode = pageLayoutMode;
		// The object overload likewise skips the event when the old and new modes are equal and
		// non-null.
		propertyChangeSupport.firePropertyChange(HTMLLength.decryptString(""), oldFontForm, pageLayoutMode);

	}

	/** Add a bean PropertyChangeListener 
	 * @param listener a PropertyChangeListener object */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	// XORs the characters from the end backwards, alternating between two keys
	public static String decodeString( String org ) {
		int seed = (3 ^ 5) << 4 ^ 1 << 1;
		int length = org.length();
		char[] dec = new char[length];
		int alternateKey = 5 << 3 ^ 1;
		int i;
		int next = i = length - 1;
		int tailKey = 4 << 3 ^ 4;
		// Walks from the last index down, applying tailKey and then alternateKey to the character
		// before it. For length 1, only index 0 is decoded before the break.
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


}
