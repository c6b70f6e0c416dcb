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
	private static final int NO_PROPERTY_INDEX = -1;

	private static final Class beanClass = DocumentViewer.class;
	
	private static final int FIRST_INDEX = 0;

	private static final int NO_EVENT_INDEX = -1;

	public MethodDescriptor[] getMethodDescriptors() { 
		return createMethodDescriptors(); 
	}

	public Image getIcon(int iconKind) { 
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
			ev[FIRST_INDEX] = new EventSetDescriptor(
					beanClass, RelativePageSizePercent.decodeText(""), 
					PropertyChangeListener.class, new String[] { DocumentPrintSettings.decodeText("") }, 
					RelativePageSizePercent.decodeText(""), 
					DocumentPrintSettings.decodeText(""));
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return ev;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor zoom = new PropertyDescriptor(
					"", beanClass, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText("")); 
			zoom.setDisplayName(RelativePageSizePercent.decodeText(""));
			zoom.setPropertyEditorClass(ZoomPropertyEditor.class);

			PropertyDescriptor pageLayout = new PropertyDescriptor(
					DocumentPrintSettings.decodeText(""), beanClass, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""));
			pageLayout.setDisplayName("");
			pageLayout.setPropertyEditorClass(PageLayoutPropertyEditor.class);

			PropertyDescriptor viewerPreferences = new PropertyDescriptor(
					RelativePageSizePercent.decodeText(""), beanClass, DocumentPrintSettings.decodeText(""), RelativePageSizePercent.decodeText(""));
			viewerPreferences.setDisplayName("");
			viewerPreferences.setPropertyEditorClass(ViewerPreferencesPropertyEditor.class);

			PropertyDescriptor showOnUserAction = new PropertyDescriptor(
					DocumentPrintSettings.decodeText(""), beanClass, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""));
			showOnUserAction.setDisplayName(RelativePageSizePercent.decodeText(""));
			
			// Customize rotation
			Object rotationValues[] = { 
					DocumentPrintSettings.decodeText(""), RotationAngle.Zero, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.Clockwise90, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.Clockwise180, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.Clockwise270, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.AntiClockwise90, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.AntiClockwise180, RelativePageSizePercent.decodeText(""), DocumentPrintSettings.decodeText(""),
					RotationAngle.AntiClockwise270, RelativePageSizePercent.decodeText(""),
			};
			PropertyDescriptor rotationAngle = new PropertyDescriptor(DocumentPrintSettings.decodeText(""),
					beanClass, RelativePageSizePercent.decodeText(""),
					DocumentPrintSettings.decodeText(""));
			rotationAngle.setDisplayName(RelativePageSizePercent.decodeText(""));
			rotationAngle.setValue(DocumentPrintSettings.decodeText(""), rotationValues);

			PropertyDescriptor[] pd = { zoom, viewerPreferences, showOnUserAction, rotationAngle, pageLayout };
			return pd;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor pf = new BeanDescriptor(beanClass, null);
		pf.setDisplayName(RelativePageSizePercent.decodeText(""));
		return pf;
	}

	private MethodDescriptor[] createMethodDescriptors() {
		MethodDescriptor md[] = { };
		return md;
	}

	public EventSetDescriptor[] getEventSetDescriptors() { 
		return createEventSetDescriptors(); 
	}
}
