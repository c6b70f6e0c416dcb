/*
 * A Swing form for editing a PageLayout, laid out as a two-row grid: a label and text field for
 * the column count, and a label and combo box for the mode. The two input components are public,
 * so PageLayoutPropertyEditor reads them directly in its getValue. The text field starts from a
 * default PageLayout's column count. The combo box lists every PageLayoutMode and starts with
 * SINGLE_PAGE selected.
 */
package com.brinemex.documents;

import com.brinemex.documents.pdf.PDFPoint;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PageLayoutEditorPanel extends javax.swing.JPanel {
	
	private static final long serialVersionUID = 1L;

	private JLabel columnsLabel;
	public JTextField columnsTextField;
	private JLabel modeLabel;
	public JComboBox pageLayoutModeComboBox;

	public PageLayoutEditorPanel() {
		super();
		initLayout();
	}

	private void initLayout() {
		GridBagLayout thisLayout = new GridBagLayout();
		this.setLayout(thisLayout);
		// Setting both the preferred and the current size gives the panel 300x100 even before a
		// layout manager sizes it.
		Dimension d = new Dimension(300, 100);
		this.setPreferredSize(d);
		this.setSize(d);
		
		columnsLabel = new JLabel();
		modeLabel = new JLabel();
		columnsTextField = new JTextField();
		pageLayoutModeComboBox = new JComboBox();
		
		{
			PageLayout defaultPageLayout = new PageLayout();
			// Reading the count from a new PageLayout keeps the field matched to that class's
			// default, 0.
			columnsTextField.setText(String.valueOf(defaultPageLayout.getColumns()));
			
			// The combo box holds the enum constants themselves, so getSelectedItem can be cast
			// straight back to PageLayoutMode.
			PageLayoutMode[] pageModes = PageLayoutMode.values();
			for( PageLayoutMode pageLayoutMode : pageModes ) {
				pageLayoutModeComboBox.addItem(pageLayoutMode);
			}
			pageLayoutModeComboBox.setSelectedItem(PageLayoutMode.SINGLE_PAGE);
		}
		
		columnsLabel.setText("Columns");
		modeLabel.setText(PDFPoint.decodeString(""));
		
		{ // NOTE: Columns
			{
				// Column 0 holds the labels and column 1 the inputs, gridy chooses the row, and
				// HORIZONTAL fill stretches each component to its cell's width.
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 0;
				this.add(columnsLabel, gridBagConstraints);
			}
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridy = 0;
				this.add(columnsTextField, gridBagConstraints);
			}
		}
		
		{ // NOTE: Mode
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 1;
				this.add(modeLabel, gridBagConstraints);
			}
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridy = 1;
				this.add(pageLayoutModeComboBox, gridBagConstraints);
			}

		}
		
	}

}
