/*
 * Bundles password and rendering settings and forwards listener registration to both. A listener
 * added here therefore hears events from this object and from each held settings object.
 * applyPasswordSettings copies the flag into the existing PasswordSettings, so listeners already
 * registered there stay attached. The replacing setters swap in new objects without moving any
 * listeners.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.FontStyle;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Preferences {

	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	protected PasswordSettings passwordSettings;
	protected RenderingSettings renderingSettings = new RenderingSettings();

	/**
	 * This is package-private and replaces the object outright, so listeners registered on the
	 * previous PasswordSettings are not carried over.
	 */
	void setPasswordSettings(PasswordSettings passwordSettings) {
		this.passwordSettings = passwordSettings;
	}

	public Preferences() {
		passwordSettings = new PasswordSettings();
	}

	public void setRenderingSettings(RenderingSettings renderingSettings) {
		this.renderingSettings = renderingSettings;
	}

	public void applyPasswordSettings(PasswordSettings settings) {
		// Copying the value instead of storing the argument keeps existing listeners attached, and
		// they receive the change event.
		passwordSettings.setForceFullPermission(settings.isForceFullPermission());
	}

	public PasswordSettings getPasswordSettings() {
		return passwordSettings;
	}

	public RenderingSettings getRenderingSettings() {
		return renderingSettings;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append( FontStyle.decodeString("") );
		buffer.append( renderingSettings.toString() );
		buffer.append( "" );
		buffer.append( passwordSettings.toString() );
		buffer.append( ']' );

		return buffer.toString();
	}

	/**
	 * Add a bean PropertyChangeListener
	 * 
	 * @param listener a PropertyChangeListener object
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		propertyChangeSupport.addPropertyChangeListener(listener);
		// Only the objects held right now get this listener. A RenderingSettings passed to
		// setRenderingSettings afterwards will not have it.
		renderingSettings.addPropertyChangeListener(listener);
		passwordSettings.addPropertyChangeListener(listener);
	}


}
