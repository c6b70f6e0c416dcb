/*
 * Holds one force-full-permission flag and announces changes to it as bean property-change events.
 * toString wraps the flag between a prefix from another class's decoder and a closing bracket.
 * Preferences registers its listeners here and copies a new flag value in through
 * applyPasswordSettings.
 */
package com.brinemex.documents;

import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PasswordSettings {
	
	/**
	 * This is protected so that subclasses can fire their own events to the same listeners.
	 */
	protected PropertyChangeSupport propertyChangeSupport
		= new PropertyChangeSupport(this);

	protected boolean forceFullPermission;
	
	/** 
	 * Add a bean property change listener 
	 * @param listener - PropertyChangeListener object
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( OOXMLPackagePartRelationship.decodeString("")  );

		buffer.append( forceFullPermission );

		buffer.append( ']' );
		
		return buffer.toString();
	}

	public void setForceFullPermission( boolean value ) {
		boolean oldForceFullPermission = forceFullPermission;
		forceFullPermission = value;
		// The boolean overload skips the event when the old and new values match, so setting true
		// twice notifies listeners only once.
		propertyChangeSupport.firePropertyChange( LayoutEngine.decodeString("") , oldForceFullPermission, value);
	}

	public boolean isForceFullPermission() {
		return forceFullPermission;
	}

}
