/*
 * Describes the DocumentViewer bean to JavaBeans introspection: a bean descriptor with a display
 * name, five property descriptors (three with custom editors and one with a fixed list of rotation
 * values), one property-change event set, and an empty method list. Builder tools call the public
 * getters separately, and each call builds new descriptor objects, so no state is shared between
 * calls. Every property name, accessor name and label comes from a decodeText or decodeString
 * helper on another class.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.PageLayoutPropertyEditor;
import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;
import com.brinemex.documents.enums.RotationAngle;
import com.brinemex.documents.image.RelativePageSizePercent;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DocumentViewerBeanInfo extends SimpleBeanInfo  {
	/**
	 * Returning -1 from getDefaultPropertyIndex tells the introspector that no property is the
	 * default.
	 */
	private static final int NO_PROPERTY_INDEX = -1;

	/**
	 * Every descriptor below is built against this one class, so each accessor name must exist on
	 * DocumentViewer.
	 */
	private static final Class beanClass = DocumentViewer.class;
	
	private static final int FIRST_INDEX = 0;

	private static final int NO_EVENT_INDEX = -1;

	public MethodDescriptor[] getMethodDescriptors() { 
		return createMethodDescriptors(); 
	}

	public Image getIcon(int iconKind) { 
		// The same image is returned for every iconKind; SimpleBeanInfo.loadImage returns null
		// when the resource cannot be loaded.
		return loadImage(DocumentPrintSettings.decodeText("")); 
	}

	public int getDefaultPropertyIndex() { 
		return NO_PROPERTY_INDEX; 
	}

	public int getDefaultEventIndex() { 
		return NO_EVENT_INDEX; 
	}

	private EventSetDescriptor[] createEventSetDescriptors() { 
		EventSetDescriptor ev[] = new EventSetDescriptor[1];
		try {
			// This constructor takes the listener type, the names of its listener methods (one
			// here), and the names of the add and remove methods on the bean.
			ev[FIRST_INDEX] = new EventSetDescriptor(
					beanClass, RelativePageSizePercent.decodeString(""), 
					PropertyChangeListener.class, new String[] { DocumentPrintSettings.decodeText("") }, 
					RelativePageSizePercent.decodeString(""), 
					DocumentPrintSettings.decodeText(""));
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return ev;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Each PropertyDescriptor takes a property name, the bean class, and read and write
			// method names, and throws IntrospectionException if either method cannot be found.
			PropertyDescriptor zoom = new PropertyDescriptor(
					"", beanClass, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText("")); 
			zoom.setDisplayName(RelativePageSizePercent.decodeString(""));
			zoom.setPropertyEditorClass(ZoomPropertyEditor.class);

			PropertyDescriptor pageLayout = new PropertyDescriptor(
					DocumentPrintSettings.decodeText(""), beanClass, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""));
			pageLayout.setDisplayName("");
			pageLayout.setPropertyEditorClass(PageLayoutPropertyEditor.class);

			PropertyDescriptor viewerPreferences = new PropertyDescriptor(
					RelativePageSizePercent.decodeString(""), beanClass, DocumentPrintSettings.decodeText(""), RelativePageSizePercent.decodeString(""));
			viewerPreferences.setDisplayName("");
			viewerPreferences.setPropertyEditorClass(ViewerPreferencesPropertyEditor.class);

			PropertyDescriptor showOnUserAction = new PropertyDescriptor(
					DocumentPrintSettings.decodeText(""), beanClass, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""));
			// No editor class is set here, so tools use whatever editor they find for the
			// property's type.
			showOnUserAction.setDisplayName(RelativePageSizePercent.decodeString(""));
			
			// Customize rotation
			Object rotationValues[] = { 
					DocumentPrintSettings.decodeText(""), RotationAngle.Zero, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.Clockwise90, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.Clockwise180, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.Clockwise270, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.AntiClockwise90, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.AntiClockwise180, RelativePageSizePercent.decodeString(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.AntiClockwise270, RelativePageSizePercent.decodeString(""),
			};
			PropertyDescriptor rotationAngle = new PropertyDescriptor(DocumentPrintSettings.decodeText(""),
					beanClass, RelativePageSizePercent.decodeString(""),
					DocumentPrintSettings.decodeText(""));
			rotationAngle.setDisplayName(RelativePageSizePercent.decodeString(""));
			// The attached array holds 21 entries in groups of three: a string, a RotationAngle
			// constant, then another string, for each of the seven angles.
			rotationAngle.setValue(DocumentPrintSettings.decodeText(""), rotationValues);

			// The array order differs from the order of construction, with pageLayout last;
			// because getDefaultPropertyIndex returns -1, the order does not select a default.
			PropertyDescriptor[] pd = { zoom, viewerPreferences, showOnUserAction, rotationAngle, pageLayout };
			return pd;
		} catch (IntrospectionException e) {
			// A failed lookup for any one accessor fails the whole call rather than returning a
			// partial list.
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		// A null customizer class means tools get no custom customizer panel for this bean.
		BeanDescriptor pf = new BeanDescriptor(beanClass, null);
		pf.setDisplayName(RelativePageSizePercent.decodeString(""));
		return pf;
	}

	private MethodDescriptor[] createMethodDescriptors() {
		// An empty array exposes no methods at all, whereas returning null would let the
		// introspector fall back to reflection.
		MethodDescriptor md[] = { };
		return md;
	}

	public EventSetDescriptor[] getEventSetDescriptors() { 
		return createEventSetDescriptors(); 
	}
}
