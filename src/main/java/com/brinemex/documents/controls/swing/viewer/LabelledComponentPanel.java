/*
 * Shows one label and one component side by side on a white panel, using a single-row
 * GridBagLayout with the label in column 0 and the component in column 1, both stretched
 * horizontally.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class LabelledComponentPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	public LabelledComponentPanel(JLabel label, Component component) {
		super();
		this.setBackground(Color.WHITE);
		this.setVisible(true);
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The constraints object is reused for the second add, so both cells get weight 1 and
		// share any extra width equally.
		constraints.weightx = 1;
		constraints.weighty = 1;
		this.add(label, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		this.add(component, constraints);
	}
}
