/*
 * Builds the input panel that ZoomPropertyEditor reads and fills through the two public fields: a
 * text field for the zoom percentage and a combo box listing every ZoomMode. The panel starts out
 * showing a default Zoom, so an editor with no value yet still displays sensible contents.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.dom.Styles;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Panel with input fields for <code>Zoom</code> properties. */
public class ZoomEditorPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public so ZoomPropertyEditor can write the percentage here in setValue and parse it back
	 * with Double.parseDouble in getValue.
	 */
	public JTextField zoomPercentageTextField;
	private JLabel zoomModeLabel;
	private JLabel zoomPercentageLabel;
	public JComboBox zoomModeComboBox;
	

	/** Constructs an editor panel. */
	public ZoomEditorPanel() {
		initLayout();
	}
	
	private void initLayout()
	{
		this.setLayout(new GridBagLayout());
		
		// A fixed preferred size of 300 by 100 pixels, which the surrounding layout uses unless it
		// overrides it.
		Dimension dimension = new Dimension(300,100);
		this.setPreferredSize(dimension);
		this.setSize(dimension);
		
		this.zoomPercentageLabel = new JLabel();
		this.zoomModeLabel = new JLabel();
		this.zoomPercentageTextField = new JTextField();
		this.zoomModeComboBox = new JComboBox();
		
		// A default Zoom has a percentage of 100d, so the field starts as "100.0".
		Zoom copy = new Zoom();
		this.zoomPercentageTextField.setText(String.valueOf(copy.getZoomPercentage()));
		this.zoomPercentageLabel.setText(DocumentEvent.decodeString(""));
		this.zoomModeLabel.setText(Styles.decodeString(""));
		for(ZoomMode zoomMode : ZoomMode.values())
		{
			this.zoomModeComboBox.addItem(zoomMode);
		}
		// Matches the mode a default Zoom is constructed with.
		this.zoomModeComboBox.setSelectedItem(ZoomMode.CustomZoomPercent);
		
		// One constraints object is reused for all four adds, placing labels in column 0 and
		// inputs in column 1 over two rows.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		this.add(this.zoomPercentageLabel,constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		this.add(this.zoomPercentageTextField,constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		this.add(this.zoomModeLabel,constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		this.add(this.zoomModeComboBox,constraints);
		
	}

}
