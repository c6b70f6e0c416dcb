/*
 * Lays out a label and a component side by side in one row on a white panel.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * This creates a labeled widget with the label placed beside the component.
 */
class LabeledComponentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public LabeledComponentPanel(JLabel label, Component component) {							
							setBackground(Color.WHITE);
							setVisible(true);
							setLayout(new GridBagLayout());
							GridBagConstraints c = new GridBagConstraints();
							c.fill = GridBagConstraints.HORIZONTAL;
							c.gridx = 0;
							c.gridy = 0;
							// Both cells get weight 1 and horizontal fill, so extra width is
							// shared equally between label and component.
							c.weightx = 1;
							c.weighty = 1;
							add(label, c);
							// Reusing c is fine because GridBagLayout keeps a copy of the
							// constraints for each add.
							c.gridx = 1;
							c.gridy = 0;
							add(component, c); 										
	}
}
