package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

/** Property editor for {@link Zoom} values. */
public class ZoomPropertyEditor extends PropertyEditorSupport 
{

	private ZoomEditorPanel editorPanel = null;

	/** Creates Zoom property editor. */
	public ZoomPropertyEditor() 
    {
		super();
		this.editorPanel = new ZoomEditorPanel();
	}
	
	/** Sets the Zoom object thats need to be edited.
	 * @param zoomObj Zoom object.
	 */
	public void setValue(Object zoomObj) 
   {
		if(zoomObj == null)
			zoomObj = new Zoom();
		
		this.editorPanel.zoomPercentageTextField.setText(String.valueOf(((Zoom)zoomObj).getZoomPercentage()));
		this.editorPanel.zoomModeComboBox.setSelectedItem(((Zoom)zoomObj).getZoomMode());
		super.setValue( zoomObj );
	}
   
	public boolean supportsCustomEditor() 
    {
		return true;
	}
   
	public void setAsText(String str) throws IllegalArgumentException 
    {
		throw new IllegalArgumentException(LayoutEngine.decodeString(""));
	}

	/** Get the changed property value.
	 * @return Value of the Zoom property been currently edited.
	 */
	public Object getValue() 
	{
		if(super.getValue() == null)
			setValue(null);
		
		Zoom currZoom = (Zoom)super.getValue();
		currZoom.setZoomPercentage(Double.parseDouble(this.editorPanel.zoomPercentageTextField.getText()));
		currZoom.setZoomMode((ZoomMode)(this.editorPanel.zoomModeComboBox.getSelectedItem()));
        
        return currZoom;
    }

	/** Get the editor panel.
	 * @return Editor Panel.
	 */
	public Component getCustomEditor() 
    {
		return this.editorPanel;
	}
	
	public String getJavaInitializationString()
	{
		Zoom currZoom = (Zoom)getValue();
		
		StringBuffer sb = new StringBuffer();
   	sb.append(Zoom.class.getName()).
	 	   append(DocumentEvent.decodeString("")).
		   append( currZoom.getZoomPercentage() ).
	      append(LayoutEngine.decodeString("")).
		   append( currZoom.getZoomMode() ).
	      append(DocumentEvent.decodeString(""));
		
	  return sb.toString();
	}

   public String[] getTags()
	{
		return null;
	}

   public String getAsText()
	{
		return super.getAsText();
	}
	
}
