/*
 * Shows a Swing print-settings dialog that loads the current print settings of a DocumentPrinter
 * into its controls and writes each change straight back. The constructor builds every panel
 * through lazy getters, fills the controls from the settings, then centers and shows the dialog.
 * Combo boxes, radio buttons and check boxes report to one itemStateChanged dispatcher. Text
 * fields go through a shared FieldVerifier that parses and stores their values when focus leaves,
 * and the copies field also has a caret listener that toggles collation while typing. The Print
 * button can ask for an output file name, starts the job on the DocumentPrinter and then closes
 * the dialog, reporting failures in a message box.
 */
package com.brinemex.documents.controls.swing.printer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.Horizontal;
import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;
import com.brinemex.documents.enums.Vertical;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;
import com.brinemex.documents.word.parser.NumberParser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Dialog whose controls mirror and edit documentPrinter's print settings. It registers itself as
 * item listener on combo boxes, radio buttons and check boxes, as action listener on the two
 * buttons and as caret listener on the copies field. All of those events arrive in the interface
 * methods below, which tell the sources apart by comparing the event source with the stored
 * component fields. That comparison only works if each component is created once and kept in its
 * field, which the lazy getters ensure.
 */
class PrintSettingsDialog extends JDialog implements ItemListener,
		ActionListener, CaretListener {

	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = null;
	private JPanel pageSetupPanel = null;
	private JComboBox printerBox = null;
	private JPanel printerPanel = null;
	private JPanel scalingPanel = null;
	private JComboBox paperSizeBox = null;
	private JPanel customSizePanel = null;
	private JTextField widthField = null;
	private JTextField heightField = null;
	private JComboBox unitBox = null;
	private JLabel customWidthLabel;
	private JLabel customHeightLabel;
	private JPanel orientationPanel = null;
	private JRadioButton portraitRadio = null;
	private JRadioButton landscapeRadio = null;
	private JPanel rangePanel = null;
	private JPanel centerPanel = null;
	private JRadioButton selectedPagesRadio = null;
	private JTextField pageRangeField = null;
	private JRadioButton allPagesRadio = null;
	private JPanel marginsPanel = null;
	private JComboBox pageSubRangeBox = null;
	private JCheckBox printToFileCheckBox;
	private JCheckBox reverseOrderCheckBox;
	/**
	 * Owner of the settings this dialog edits. Every handler reads or writes its printSettings,
	 * some through getPrintSettings() and some through the field directly, and the Print button
	 * starts the job on it.
	 */
	private DocumentPrinter documentPrinter;
	/**
	 * Display names for the enum-backed combo boxes, filled in setupDialog before any panel is
	 * built. Handlers turn the selected item back into a constant with valueOf, so each entry has
	 * to equal a constant name of its enum; otherwise valueOf throws IllegalArgumentException.
	 */
	String[] paperSizeNames;
	String[] scalingNames;
	String[] pageRangeNames;
	String[] unitNames;
	String[] horizontalNames;
	String[] verticalNames;
	/**
	 * Starting size before pack(). Afterwards both fields hold the packed size and are used only
	 * to center the dialog on the screen.
	 */
	private int dialogWidth; // In pixels.
	private int dialogHeight; // In pixels.
	private JPanel settingsPanel;
	private JComboBox scalingBox;
	private JComboBox horizontalAlignBox;
	private JComboBox verticalAlignBox;
	/**
	 * Single verifier shared by every text field. Whichever field getter runs first creates it,
	 * and its verify method decides by component identity which field it is checking.
	 */
	private FieldVerifier fieldVerifier;
	private JCheckBox autoRotateCheckBox;
	private JTextField leftMarginField;
	private JTextField topMarginField;
	private JTextField bottomMarginField;
	private JTextField rightMarginField;
	private JComboBox marginUnitBox;
	private JButton printButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	private JCheckBox collateCheckBox;
	private JPanel columnsPanel;
	private JPanel copiesPanel;
	private JTextField copiesField;
	private ButtonGroup orientationGroup;
	private ButtonGroup pageRangeGroup;
	private JPanel alignmentPanel;
	private JComboBox sidesBox;
	/**
	 * Unit in which the margin fields are displayed and in which the verifier stores typed
	 * margins. It is loaded from the settings at start and changed through marginUnitBox.
	 */
	private MeasurementUnit marginUnit = MeasurementUnit.POINTS;
	private JComboBox mediaTrayBox;
	/**
	 * Parallel to sidesNames and mediaTrayNames: the combo box shows the name at an index and the
	 * handler applies the value at the same index. The two arrays of each pair must therefore keep
	 * the same length and order.
	 */
	private Sides sidesValues[];
	private MediaTray mediaTrayValues[];
	private String mediaTrayNames[];
	private String sidesNames[];
	private JLabel dimensionDescLabel;
	private JPanel dimensionsPanel;
	private JLabel paperDimensionLabel;
	private JLabel customUnitsLabel;
	private JLabel customSizeLabel;
	/**
	 * Unit of the custom width and height fields. It is set from unitBox and passed to the
	 * settings, so updateCustomSize reads the dimensions in the same unit the box shows.
	 */
	private MeasurementUnit customUnit = MeasurementUnit.POINTS;
	private JPanel rangeRowPanel;
	private JPanel pageSubRangePanel;

	/**
	 * Loads the window icon, stores the printer, then builds and shows the dialog. documentPrinter
	 * has to be assigned before setupDialog, because the printer box and the initial values read
	 * its settings. With modal true, setVisible at the end of setupDialog keeps this constructor
	 * from returning until the dialog is closed.
	 */
	PrintSettingsDialog(Frame f, boolean modal, DocumentPrinter documentPrinter) {
		super(f, modal);
		loadIconImage();
		this.documentPrinter = documentPrinter;
		setupDialog();
	}

	/**
	 * Same sequence as the Frame variant, for a dialog owned by another dialog.
	 */
	PrintSettingsDialog(Dialog d, boolean modal,
			DocumentPrinter documentPrinter) {
		super(d, modal);
		loadIconImage();
		this.documentPrinter = documentPrinter;
		setupDialog();
	}

	/**
	 * Builds, fills, sizes, centers and shows the dialog in a fixed order. The name arrays come
	 * first because the combo boxes are created from them. getCenterPanel creates every component
	 * before initializeComponentsValues dereferences them. pack and centering follow, so the final
	 * size is known before placement.
	 */
	private void setupDialog() {
		// Each name array is built the same way: the outer brackets are cut from the
		// Arrays.toString text of the enum's values, a text from decodeText is removed, and the
		// remainder is split into the items of one combo box.
		String names = Arrays.toString(PaperSize.values());
		names = names.substring(1, names.length() - 1);
		names = names.replace(TXTReaderFormatterSettings.decodeText(""), "");
		paperSizeNames = names.split("");
		names = Arrays.toString(PageScaling.values());
		names = names.substring(1, names.length() - 1);
		names = names.replace(LoadDocumentCallable.decodeText(""), "");
		scalingNames = names.split("");
		names = Arrays.toString(PageRange.values());
		names = names.substring(1, names.length() - 1);
		names = names.replace(TXTReaderFormatterSettings.decodeText(""), "");
		pageRangeNames = names.split("");
		names = Arrays.toString(MeasurementUnit.values());
		names = names.substring(1, names.length() - 1);
		names = names.replace(LoadDocumentCallable.decodeText(""), "");
		unitNames = names.split("");
		names = Arrays.toString(Horizontal.values());
		names = names.substring(1, names.length() - 1);
		names = names.replace(TXTReaderFormatterSettings.decodeText(""), "");
		horizontalNames = names.split("");
		names = Arrays.toString(Vertical.values());
		names = names.substring(1, names.length() - 1);
		names = names.replace(LoadDocumentCallable.decodeText(""), "");
		verticalNames = names.split("");
		// Preset size that pack() then replaces with the preferred size of the content; the dialog
		// cannot be resized by the user.
		dialogWidth = 700;
		dialogHeight = 500;
		setSize(dialogWidth, dialogHeight);
		setResizable(false);
		setTitle(PrintDialogLabels
				.getString(TXTReaderFormatterSettings.decodeText("")));
		setContentPane(getCenterPanel());
		// Must run after setContentPane, since it uses the controls the panel getters created.
		// Many of those controls already have listeners, so selecting values here also fires
		// itemStateChanged.
		initializeComponentsValues();
		pack();
		dialogWidth = getWidth();
		dialogHeight = getHeight();
		int xPos;
		int yPos;
		// Centers the packed dialog. For example, a 1920x1080 screen and a 700x500 dialog give x =
		// (1920-700)/2 = 610 and y = (1080-500)/2 = 290.
		xPos = (Toolkit.getDefaultToolkit().getScreenSize().width - dialogWidth) / 2;
		yPos = (Toolkit.getDefaultToolkit().getScreenSize().height - dialogHeight) / 2;
		setLocation(xPos, yPos);
		// Escape closes the dialog. The key stroke is mapped to a key in the root pane's input map
		// for any focused descendant, and the action map binds a key to an action that disposes
		// the dialog. The two keys come from separate decodeText calls, and Swing applies the
		// binding only when they are equal.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		this.getRootPane()
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(stroke, LoadDocumentCallable.decodeText(""));
		this.getRootPane().getActionMap()
				.put(TXTReaderFormatterSettings.decodeText(""), new AbstractAction() {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent event) {
						PrintSettingsDialog.this.dispose();
					}
				});
		// Closing through the window frame disposes the dialog, as Cancel and Escape do. Showing
		// comes last so every value is in place first; for a modal dialog, setVisible blocks here
		// until the dialog is closed.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * Lazy getter, like the other get...Panel, Box and Field methods. The component is built on
	 * the first call and cached in its field, so later calls and the event-source comparisons all
	 * see the same instance.
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getContentPanel(),
					LoadDocumentCallable.decodeText(""));
		}
		return centerPanel;
	}

	/**
	 * Stacks three rows in one column: page setup at gridy 0, the range and settings columns at
	 * gridy 1, and the buttons at gridy 2. Each row fills its cell.
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new Insets(2, 2, 5, 2);
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());
			contentPanel.add(getPageSetupPanel(), gridBagConstraints3);
			contentPanel.add(getColumnsPanel(), gridBagConstraints4);
			contentPanel.add(getButtonPanel(), gridBagConstraints);
		}
		return contentPanel;
	}

	/**
	 * Places the page-range panel in column 0 and the copies/scaling panel in column 1 of a single
	 * row.
	 */
	private JPanel getColumnsPanel() {
		if (columnsPanel == null) {
			GridBagConstraints rangePanelConstraints = new GridBagConstraints();
			rangePanelConstraints.gridx = 0;
			rangePanelConstraints.gridy = 0;
			rangePanelConstraints.fill = GridBagConstraints.BOTH;
			rangePanelConstraints.insets = new Insets(0, 2, 2, 2);
			GridBagConstraints settingsPanelConstraints = new GridBagConstraints();
			settingsPanelConstraints.gridx = 1;
			settingsPanelConstraints.gridy = 0;
			settingsPanelConstraints.fill = GridBagConstraints.BOTH;
			settingsPanelConstraints.insets = new Insets(0, 2, 2, 0);
			columnsPanel = new JPanel();
			columnsPanel.setLayout(new GridBagLayout());
			columnsPanel.add(getRangePanel(), rangePanelConstraints);
			columnsPanel.add(getSettingsPanel(), settingsPanelConstraints);
		}
		return columnsPanel;
	}

	/**
	 * One row: printer label and printer box in columns 0 and 1, then the tray label and the media
	 * tray box in columns 2 and 3.
	 */
	private JPanel getPrinterPanel() {
		if (printerPanel == null) {
			GridBagConstraints mediaTrayBoxConstraints = new GridBagConstraints();
			mediaTrayBoxConstraints.gridx = 3;
			mediaTrayBoxConstraints.gridy = 0;
			mediaTrayBoxConstraints.anchor = GridBagConstraints.WEST;
			mediaTrayBoxConstraints.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints mediaTrayBoxlabelConstraints = new GridBagConstraints();
			mediaTrayBoxlabelConstraints.gridy = 0;
			mediaTrayBoxlabelConstraints.anchor = GridBagConstraints.WEST;
			mediaTrayBoxlabelConstraints.insets = new Insets(2, 2, 2, 2);
			mediaTrayBoxlabelConstraints.gridx = 2;
			GridBagConstraints printerBoxConstraints = new GridBagConstraints();
			printerBoxConstraints.gridx = 1;
			printerBoxConstraints.gridy = 0;
			printerBoxConstraints.anchor = GridBagConstraints.WEST;
			printerBoxConstraints.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints printerLabelConstraints = new GridBagConstraints();
			printerLabelConstraints.gridx = 0;
			printerLabelConstraints.anchor = GridBagConstraints.WEST;
			printerLabelConstraints.insets = new Insets(2, 2, 2, 2);
			printerLabelConstraints.gridy = 0;
			JLabel printerLabel = new JLabel();
			printerLabel.setText(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText("")));
			JLabel manualFeedLabel = new JLabel();
			manualFeedLabel
					.setText(PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")));
			printerPanel = new JPanel();
			printerPanel.setLayout(new GridBagLayout());
			printerPanel.add(printerLabel, printerLabelConstraints);
			printerPanel.add(getPrinterBox(), printerBoxConstraints);
			printerPanel.add(manualFeedLabel, mediaTrayBoxlabelConstraints);
			printerPanel.add(getMediaTrayBox(), mediaTrayBoxConstraints);
		}
		return printerPanel;
	}

	/**
	 * Builds the tray choices: eight MediaTray values and eight labels at matching positions. The
	 * handler applies mediaTrayValues[selectedIndex], and initializeComponentsValues finds a
	 * tray's index by scanning the values.
	 */
	private JComboBox getMediaTrayBox() {
		if (mediaTrayBox == null) {
			mediaTrayValues = new MediaTray[] { MediaTray.TOP,
					MediaTray.MIDDLE, MediaTray.BOTTOM, MediaTray.ENVELOPE,
					MediaTray.MANUAL, MediaTray.LARGE_CAPACITY, MediaTray.MAIN,
					MediaTray.SIDE };
			mediaTrayNames = new String[] {
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")),
					PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")),
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")),
					PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")),
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")),
					PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")),
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")),
					PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")) };
			mediaTrayBox = new JComboBox(mediaTrayNames);
			mediaTrayBox.addItemListener(this);
		}
		return mediaTrayBox;
	}

	/**
	 * Stacks copies, scaling, alignment and the auto-rotate box in rows 0 to 3 under a titled
	 * border.
	 */
	private JPanel getSettingsPanel() {
		if (settingsPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridy = 3;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			settingsPanel = new JPanel();
			settingsPanel.setLayout(new GridBagLayout());
			settingsPanel.setBorder(BorderFactory.createTitledBorder(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText(""))));
			settingsPanel.add(getCopiesPanel(), gridBagConstraints2);
			settingsPanel.add(getScalingPanel(), gridBagConstraints);
			settingsPanel.add(getAlignmentPanel(), gridBagConstraints1);
			settingsPanel.add(getAutoRotateCheckBox(), gridBagConstraints11);
		}
		return settingsPanel;
	}

	/**
	 * Rows 0 to 3: the all-pages radio, the selected-pages radio with its range field, the
	 * sub-range row and the reverse-order box.
	 */
	private JPanel getRangePanel() {
		if (rangePanel == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.gridy = 3;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridy = 2;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 0;
			rangePanel = new JPanel();
			rangePanel.setLayout(new GridBagLayout());
			rangePanel.setBorder(BorderFactory.createTitledBorder(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText(""))));
			rangePanel.add(getAllPagesRadio(), gridBagConstraints5);
			rangePanel.add(getRangeRowPanel(), gridBagConstraints6);
			rangePanel.add(getPageSubRangePanel(), gridBagConstraints12);
			rangePanel.add(getReverseOrderCheckBox(), gridBagConstraints13);
		}
		return rangePanel;
	}

	private JPanel getPageSubRangePanel() {
		if (pageSubRangePanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			JLabel pageSubRangeLabel = new JLabel();
			pageSubRangeLabel
					.setText(PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			pageSubRangePanel = new JPanel();
			pageSubRangePanel.setLayout(new GridBagLayout());
			pageSubRangePanel.add(pageSubRangeLabel, gridBagConstraints2);
			pageSubRangePanel.add(getPageSubRangeBox(), gridBagConstraints1);
		}
		return pageSubRangePanel;
	}

	/**
	 * Items come from pageRangeNames. The handler converts the selected item back with
	 * PageRange.valueOf, and initializeComponentsValues selects EVEN, ODD or ALL by name.
	 */
	private JComboBox getPageSubRangeBox() {
		if (pageSubRangeBox == null) {
			pageSubRangeBox = new JComboBox(pageRangeNames);
			pageSubRangeBox.addItemListener(this);
		}
		return pageSubRangeBox;
	}

	/**
	 * The range field gets 100 extra pixels of internal width through ipadx, so a typed range
	 * stays readable next to its radio button.
	 */
	private JPanel getRangeRowPanel() {
		if (rangeRowPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 0.0D;
			gridBagConstraints.ipadx = 100;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraintsLeft = new GridBagConstraints();
			gridBagConstraintsLeft.gridx = 0;
			gridBagConstraintsLeft.anchor = GridBagConstraints.EAST;
			gridBagConstraintsLeft.gridy = 0;
			rangeRowPanel = new JPanel();
			rangeRowPanel.setLayout(new GridBagLayout());
			rangeRowPanel.add(getSelectedPagesRadio(), gridBagConstraintsLeft);
			rangeRowPanel.add(getPageRangeField(), gridBagConstraints);
		}
		return rangeRowPanel;
	}

	/**
	 * A heading at gridy 0, above a row with the horizontal label and box in columns 0 and 1 and
	 * the vertical label and box in columns 2 and 3.
	 */
	private JPanel getAlignmentPanel() {
		if (alignmentPanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 0;
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.gridy = 1;
			gridBagConstraints33.anchor = GridBagConstraints.WEST;
			gridBagConstraints33.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints33.gridx = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridx = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 1;
			JLabel horizontalAlignLabel = new JLabel();
			horizontalAlignLabel
					.setText(PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			JLabel verticalAlignLabel = new JLabel();
			verticalAlignLabel.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			JLabel pagePositioningLabel = new JLabel();
			pagePositioningLabel
					.setText(PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			alignmentPanel = new JPanel();
			alignmentPanel.setLayout(new GridBagLayout());

			alignmentPanel.add(pagePositioningLabel, gridBagConstraints5);
			alignmentPanel.add(horizontalAlignLabel, gridBagConstraints4);
			alignmentPanel.add(getHorizontalAlignBox(), gridBagConstraints33);
			alignmentPanel.add(verticalAlignLabel, gridBagConstraints2);
			alignmentPanel.add(getVerticalAlignBox(), gridBagConstraints3);
		}
		return alignmentPanel;
	}

	/**
	 * Cancel shares actionPerformed with Print, which only disposes the dialog for it. Changes the
	 * handlers and the verifier have already written into the settings stay in place.
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}

	/**
	 * GridLayout of one row of four equal cells with 5 px gaps. The two empty labels fill the left
	 * cells, so Print and Cancel sit in the right half.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder());
			buttonPanel.setLayout(new GridLayout(1, 4, 5, 0));
			buttonPanel.add(new JLabel());
			buttonPanel.add(new JLabel());
			buttonPanel.add(getPrintButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	/**
	 * Lays out the four margin fields in one row (columns 0 to 9), each after its label, with the
	 * unit label after the left label and the unit box last. Every field gets the shared verifier,
	 * which parses the text on focus loss and stores it in marginUnit.
	 */
	private JPanel getMarginsPanel() {
		if (marginsPanel == null) {

			marginsPanel = new JPanel();
			marginsPanel.setLayout(new GridBagLayout());

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			JLabel leftMarginLabel = new JLabel(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			marginsPanel.add(leftMarginLabel, gridBagConstraints2);

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			JLabel unitLabel1 = new JLabel(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText("")));
			marginsPanel.add(unitLabel1, gridBagConstraints3);

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.ipadx = 30;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			leftMarginField = new JTextField();
			marginsPanel.add(leftMarginField, gridBagConstraints4);
			// The verifier is created on demand here, as in every other field getter, because any
			// of them may be the first to run.
			if ((this.fieldVerifier == null)) {
				fieldVerifier = new FieldVerifier();
			}
			leftMarginField.setInputVerifier(fieldVerifier);

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 3;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			JLabel topMarginLabel = new JLabel(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			marginsPanel.add(topMarginLabel, gridBagConstraints5);

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 4;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.ipadx = 30;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			topMarginField = new JTextField();
			marginsPanel.add(topMarginField, gridBagConstraints6);
			if ((this.fieldVerifier == null)) {
				fieldVerifier = new FieldVerifier();
			}
			topMarginField.setInputVerifier(fieldVerifier);

			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 5;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			JLabel bottomMarginLabel = new JLabel(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText("")));
			marginsPanel.add(bottomMarginLabel, gridBagConstraints7);

			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 6;
			gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.ipadx = 30;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			bottomMarginField = new JTextField();
			marginsPanel.add(bottomMarginField, gridBagConstraints8);
			if ((this.fieldVerifier == null)) {
				fieldVerifier = new FieldVerifier();
			}
			bottomMarginField.setInputVerifier(fieldVerifier);

			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 7;
			gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			JLabel rightMarginLabel = new JLabel(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			marginsPanel.add(rightMarginLabel, gridBagConstraints9);

			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 8;
			gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.ipadx = 30;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			rightMarginField = new JTextField();
			marginsPanel.add(rightMarginField, gridBagConstraints10);
			if ((this.fieldVerifier == null)) {
				fieldVerifier = new FieldVerifier();
			}
			rightMarginField.setInputVerifier(fieldVerifier);

			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 9;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			// Index 0 is selected before the listener is attached, so this default fires no event.
			// The handler maps indexes 0, 1 and 2 to POINTS, MILLIMETERS and INCHES, so the items
			// from unitNames must follow that order for the display to match the unit used.
			marginUnitBox = new JComboBox(unitNames);
			marginUnitBox.setSelectedIndex(0);
			marginUnitBox.addItemListener(this);
			marginsPanel.add(marginUnitBox, gridBagConstraints11);

		}
		return marginsPanel;
	}

	/**
	 * Row 0 holds the copies label, the copies field (20 px extra width) and the collate box. Row
	 * 1 holds a label and the sides box, which spans four columns.
	 */
	private JPanel getCopiesPanel() {
		if (copiesPanel == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.gridwidth = 4;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.gridy = 1;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.ipadx = 20;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
			JLabel copiesLabel = new JLabel();
			copiesLabel.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			JLabel collateLabel = new JLabel(
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			copiesPanel = new JPanel();
			copiesPanel.setLayout(new GridBagLayout());
			copiesPanel.add(copiesLabel, gridBagConstraints9);
			copiesPanel.add(getCopiesField(), gridBagConstraints10);
			copiesPanel.add(getCollateCheckBox(), gridBagConstraints11);
			copiesPanel.add(collateLabel, gridBagConstraints13);
			copiesPanel.add(getSidesBox(), gridBagConstraints12);
		}
		return copiesPanel;
	}

	/**
	 * Its handler turns checking into setAutoPageRotate(true) and unchecking into
	 * setAutoPageRotate(false).
	 */
	private JCheckBox getAutoRotateCheckBox() {
		if (autoRotateCheckBox == null) {
			autoRotateCheckBox = new JCheckBox();
			autoRotateCheckBox.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			autoRotateCheckBox.addItemListener(this);
		}
		return autoRotateCheckBox;
	}

	/**
	 * Rows 0 to 5 of the upper block: printer, paper size, custom size, margins, orientation and
	 * the print-to-file box.
	 */
	private JPanel getPageSetupPanel() {
		if (pageSetupPanel == null) {

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 5;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 4;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 3;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.anchor = GridBagConstraints.WEST;
			gridBagConstraints31.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints31.gridy = 2;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints21.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 0;
			pageSetupPanel = new JPanel();
			pageSetupPanel.setLayout(new GridBagLayout());
			pageSetupPanel
					.setBorder(BorderFactory
							.createTitledBorder(PrintDialogLabels
									.getString(TXTReaderFormatterSettings
											.decodeText(""))));
			pageSetupPanel.add(getPrinterPanel(), gridBagConstraints1);
			pageSetupPanel.add(getDimensionsPanel(), gridBagConstraints21);
			pageSetupPanel.add(getCustomSizePanel(), gridBagConstraints31);
			pageSetupPanel.add(getMarginsPanel(), gridBagConstraints4);
			pageSetupPanel.add(getOrientationPanel(), gridBagConstraints5);
			pageSetupPanel.add(getPrintToFileCheckBox(), gridBagConstraints6);
		}
		return pageSetupPanel;
	}

	/**
	 * The dimension text label sits in column 2 and the description label in column 3, even though
	 * they are added in the reverse order. showPaperDimensions fills both labels, and the
	 * paper-size handler clears them for the custom entry.
	 */
	private JPanel getDimensionsPanel() {
		if (dimensionsPanel == null) {
			GridBagConstraints descLabelConstraints = new GridBagConstraints();
			descLabelConstraints.gridx = 3;
			descLabelConstraints.insets = new Insets(2, 2, 2, 2);
			descLabelConstraints.gridy = 0;
			GridBagConstraints dimensionLabelConstraints = new GridBagConstraints();
			dimensionLabelConstraints.gridx = 2;
			dimensionLabelConstraints.insets = new Insets(2, 2, 2, 2);
			dimensionLabelConstraints.gridy = 0;
			GridBagConstraints paperSizeBoxConstraints = new GridBagConstraints();
			paperSizeBoxConstraints.gridy = 0;
			paperSizeBoxConstraints.anchor = GridBagConstraints.WEST;
			paperSizeBoxConstraints.insets = new Insets(2, 2, 2, 2);
			paperSizeBoxConstraints.gridx = 1;
			GridBagConstraints paperSizeLabelConstraints = new GridBagConstraints();
			paperSizeLabelConstraints.gridx = 0;
			paperSizeLabelConstraints.insets = new Insets(2, 2, 2, 2);
			paperSizeLabelConstraints.gridy = 0;
			JLabel paperSizeLabel = new JLabel();
			paperSizeLabel.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			dimensionDescLabel = new JLabel();
			dimensionDescLabel.setText(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText("")));
			dimensionsPanel = new JPanel();
			dimensionsPanel.setLayout(new GridBagLayout());
			dimensionsPanel.add(paperSizeLabel, paperSizeLabelConstraints);
			dimensionsPanel.add(getPaperSizeBox(), paperSizeBoxConstraints);
			dimensionsPanel.add(dimensionDescLabel, descLabelConstraints);
			paperDimensionLabel = new JLabel(LoadDocumentCallable.decodeText(""));
			dimensionsPanel.add(paperDimensionLabel, dimensionLabelConstraints);
		}
		return dimensionsPanel;
	}

	/**
	 * Three Sides values with labels at matching indexes; the handler applies
	 * sidesValues[selectedIndex]. Whether the box is enabled depends on how many pages the chosen
	 * range covers.
	 */
	private JComboBox getSidesBox() {
		if (sidesBox == null) {
			sidesValues = new Sides[] { Sides.ONE_SIDED, Sides.DUPLEX,
					Sides.TUMBLE };
			sidesNames = new String[] {
					PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")),
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")),
					PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")) };
			sidesBox = new JComboBox(sidesNames);
			sidesBox.addItemListener(this);
		}
		return sidesBox;
	}

	/**
	 * Lists the installed print services by name and preselects the printer saved in the settings.
	 * The listener is attached afterwards, so this first selection writes nothing back. If the
	 * saved name is not in the list, a non-editable JComboBox keeps its current selection.
	 */
	private JComboBox getPrinterBox() {
		if (printerBox == null) {
			printerBox = new JComboBox(listPrinterNames());
			printerBox.setSelectedItem(documentPrinter.getPrintSettings()
					.getSelectedPrinter());
			printerBox.addItemListener(this);
		}
		return printerBox;
	}

	/**
	 * One row: caption, unit caption, width field, width label, height field, height label and
	 * unit box. Both fields get weightx 1 and 40 px of extra width, so they take up the spare
	 * space.
	 */
	private JPanel getCustomSizePanel() {
		if (customSizePanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridx = 6;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 5;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints13.gridy = 0;
			customHeightLabel = new JLabel();
			customHeightLabel.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridy = 0;
			gridBagConstraints21.weightx = 1.0D;
			gridBagConstraints21.ipadx = 40;
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints21.gridx = 4;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.gridy = 0;
			customWidthLabel = new JLabel();
			customWidthLabel.setText(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText("")));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.ipadx = 40;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridx = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			customUnitsLabel = new JLabel();
			customUnitsLabel.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 0;
			customSizeLabel = new JLabel();
			customSizeLabel
					.setText(PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			customSizePanel = new JPanel();
			customSizePanel.setLayout(new GridBagLayout());
			customSizePanel.add(customSizeLabel, gridBagConstraints1);
			customSizePanel.add(customUnitsLabel, gridBagConstraints2);
			customSizePanel.add(getWidthField(), gridBagConstraints3);
			customSizePanel.add(customWidthLabel, gridBagConstraints);
			customSizePanel.add(getHeightField(), gridBagConstraints21);
			customSizePanel.add(customHeightLabel, gridBagConstraints13);
			customSizePanel.add(getUnitBox(), gridBagConstraints4);
		}
		return customSizePanel;
	}

	/**
	 * Starts with a decodeText default text. The shared verifier stores a parsed, non-negative
	 * value as the custom paper width.
	 */
	private JTextField getWidthField() {
		if (widthField == null) {
			widthField = new JTextField(LoadDocumentCallable.decodeText(""));
			if (this.fieldVerifier == null) {
				fieldVerifier = new FieldVerifier();
			}
			widthField.setInputVerifier(fieldVerifier);
		}
		return widthField;
	}

	private JTextField getHeightField() {
		if (heightField == null) {
			heightField = new JTextField(LoadDocumentCallable.decodeText(""));
			if (this.fieldVerifier == null) {
				fieldVerifier = new FieldVerifier();
			}
			heightField.setInputVerifier(fieldVerifier);
		}
		return heightField;
	}

	/**
	 * Preselects index 0 before the listener is attached, so no event fires.
	 * initializeComponentsValues later selects the index of the stored custom unit.
	 */
	private JComboBox getUnitBox() {
		if (unitBox == null) {
			unitBox = new JComboBox(unitNames);
			unitBox.setSelectedIndex(0);
			unitBox.addItemListener(this);
		}
		return unitBox;
	}

	private JPanel getOrientationPanel() {
		if (orientationPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 0;
			JLabel orientationLabel = new JLabel();
			orientationLabel
					.setText(PrintDialogLabels
							.getString(LoadDocumentCallable.decodeText("")));
			orientationPanel = new JPanel();
			orientationPanel.setLayout(new GridBagLayout());
			orientationPanel.add(orientationLabel, gridBagConstraints6);
			orientationPanel.add(getPortraitRadio(), gridBagConstraints7);
			orientationPanel.add(getLandscapeRadio(), gridBagConstraints4);
		}
		return orientationPanel;
	}

	private JRadioButton getPortraitRadio() {
		if (portraitRadio == null) {
			portraitRadio = new JRadioButton();
			portraitRadio.setText(PrintDialogLabels
					.getString(TXTReaderFormatterSettings.decodeText("")));
			portraitRadio.addItemListener(this);
		}
		return portraitRadio;
	}

	private JRadioButton getLandscapeRadio() {
		if (landscapeRadio == null) {
			landscapeRadio = new JRadioButton();
			landscapeRadio.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			landscapeRadio.addItemListener(this);
		}
		return landscapeRadio;
	}

	private JRadioButton getSelectedPagesRadio() {
		if (selectedPagesRadio == null) {
			selectedPagesRadio = new JRadioButton();
			selectedPagesRadio
					.setText(PrintDialogLabels.getString
					(TXTReaderFormatterSettings.decodeText("")));
			selectedPagesRadio.addItemListener(this);
		}
		return selectedPagesRadio;
	}

	private JRadioButton getAllPagesRadio() {
		if (allPagesRadio == null) {
			allPagesRadio = new JRadioButton();
			allPagesRadio
					.setText(PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			allPagesRadio.addItemListener(this);
		}
		return allPagesRadio;
	}

	private JTextField getPageRangeField() {
		if (pageRangeField == null) {
			pageRangeField = new JTextField();
			if (this.fieldVerifier == null) {
				fieldVerifier = new FieldVerifier();
			}
			pageRangeField.setInputVerifier(fieldVerifier);
		}
		return pageRangeField;
	}

	private JComboBox getScalingBox() {
		if (scalingBox == null) {
			scalingBox = new JComboBox(scalingNames);
			scalingBox.addItemListener(this);
		}
		return scalingBox;
	}

	/**
	 * Turns the custom-size row on and the paper description label off; called when the paper
	 * entry at index 8 is chosen. The focus request puts the caret into the width field, so
	 * leaving that field runs the verifier.
	 */
	private void enableCustomFields() {
		widthField.setEnabled(true);
		heightField.setEnabled(true);
		unitBox.setEnabled(true);
		dimensionDescLabel.setEnabled(false);
		customSizeLabel.setEnabled(true);
		customUnitsLabel.setEnabled(true);
		customWidthLabel.setEnabled(true);
		customHeightLabel.setEnabled(true);
		widthField.requestFocusInWindow();
	}

	/**
	 * Reverse of enableCustomFields, used for every other paper entry; it does not move focus.
	 */
	private void disableCustomFields() {
		dimensionDescLabel.setEnabled(true);
		widthField.setEnabled(false);
		heightField.setEnabled(false);
		unitBox.setEnabled(false);
		customSizeLabel.setEnabled(false);
		customUnitsLabel.setEnabled(false);
		customWidthLabel.setEnabled(false);
		customHeightLabel.setEnabled(false);
	}

	/**
	 * Reads the current page dimension in customUnit and shows the width (dims[0]) and height
	 * (dims[1]) with a DecimalFormat pattern from decodeText. On DocumentStudioException both
	 * fields keep their previous text.
	 */
	private void updateCustomSize() {

		DecimalFormat formatter = new DecimalFormat(
				LoadDocumentCallable.decodeText(""));
		try {
			double[] dims = documentPrinter.getPrintSettings()
					.getPageDimension(customUnit);
			widthField.setText(formatter.format(dims[0]));
			heightField.setText(formatter.format(dims[1]));
		} catch (DocumentStudioException e) {
		}
	}

	/**
	 * Fills the margin fields in the given unit from getPageMargins. The mapping shows the array
	 * order left [0], top [1], right [2], bottom [3]. The array is fetched again for each field,
	 * so if one fetch throws, the fields already set keep their new text and the rest keep the
	 * old.
	 */
	private void updateMarginFields(MeasurementUnit part) {

		DecimalFormat formatter = new DecimalFormat(TXTReaderFormatterSettings.decodeText(""));

		try {
			leftMarginField.setText(formatter.format(documentPrinter.printSettings
					.getPageMargins(part)[0]));
			topMarginField.setText(formatter.format(documentPrinter.printSettings
					.getPageMargins(part)[1]));
			bottomMarginField.setText(formatter.format(documentPrinter.printSettings
					.getPageMargins(part)[3]));
			rightMarginField.setText(formatter.format(documentPrinter.printSettings
					.getPageMargins(part)[2]));
		} catch (DocumentStudioException e) {
		}

	}

	private JComboBox getHorizontalAlignBox() {
		if (horizontalAlignBox == null) {
			horizontalAlignBox = new JComboBox(horizontalNames);
			horizontalAlignBox.addItemListener(this);
		}
		return horizontalAlignBox;
	}

	private JComboBox getVerticalAlignBox() {
		if (verticalAlignBox == null) {
			verticalAlignBox = new JComboBox(verticalNames);
			verticalAlignBox.addItemListener(this);
		}
		return verticalAlignBox;
	}

	/**
	 * Reads the window icon from a class-path resource. Any failure, including a missing resource
	 * whose null stream ImageIO.read rejects, is caught, so the dialog opens with the default
	 * icon.
	 */
	private void loadIconImage() {
		InputStream is = this.getClass().getResourceAsStream(
				TXTReaderFormatterSettings.decodeText(""));
		try {
			BufferedImage bi = ImageIO.read(is);
			ImageIcon icon = new ImageIcon(bi);
			setIconImage(icon.getImage());
		} catch (Exception e) {
		}
	}

	/**
	 * Print asks for an output file name when print-to-file is on, runs the job, and disposes the
	 * dialog on success and on every caught failure. Cancel only disposes.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == printButton) {
			try {
				if (documentPrinter.printSettings.isPrintToFile()) {
					String outFileName = JOptionPane.showInputDialog(this,
							LoadDocumentCallable.decodeText(""),
							TXTReaderFormatterSettings.decodeText(""),
							JOptionPane.PLAIN_MESSAGE);

					// A null result means the input box was cancelled or closed. The method
					// returns early, nothing is printed and the dialog stays open.
					if (outFileName == null) {
						return;
					} else {
						documentPrinter.printSettings
								.setFileName(outFileName);
					}
				}
				// Runs with the settings that the item handlers and the field verifier have
				// already stored.
				documentPrinter.runPrintJob(false, false);
				dispose();
			} catch (Error e1) {
				JOptionPane.showMessageDialog(this,
						LoadDocumentCallable.decodeText("")
								+ e1.getMessage(), TXTReaderFormatterSettings.decodeText(""),
						JOptionPane.ERROR_MESSAGE);
				dispose();
			} catch (PrinterAbortException e1) {
				JOptionPane.showMessageDialog(
						this,
						LoadDocumentCallable.decodeText(""),
						TXTReaderFormatterSettings.decodeText(""),
						JOptionPane.INFORMATION_MESSAGE);
				dispose();
			} catch (Exception e2) {
				JOptionPane.showMessageDialog(this,
						LoadDocumentCallable.decodeText("")
								+ e2.getMessage(), TXTReaderFormatterSettings.decodeText(""),
						JOptionPane.WARNING_MESSAGE);
				dispose();
			}
		} else if (e.getSource() == cancelButton) {
			dispose();
		}
	}

	/**
	 * Central item handler: it identifies the control by comparing the source with the component
	 * fields and copies the new choice into the print settings. Combo boxes report DESELECTED for
	 * the old item and SELECTED for the new one, so most branches act only on SELECTED. The check
	 * boxes also handle DESELECTED to store the off state.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == printerBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				try {
					// Stores the chosen printer name. A DocumentStudioException from this call is
					// ignored, and the margins are redisplayed either way.
					documentPrinter.getPrintSettings().setSelectedPrinter(
							printerBox.getSelectedItem().toString());
				} catch (DocumentStudioException dse) {
				}
				// Refresh the margin fields in the current margin unit.
				updateMarginFields(documentPrinter.printSettings.marginUnit);
			}
		} else if (e.getSource() == paperSizeBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// The item text is turned back into its PaperSize constant, which both branches
				// store. The entry at index 8 clears the dimension labels and opens the custom
				// fields. Any other entry shows its dimensions and closes them.
				PaperSize size = PaperSize.valueOf(paperSizeBox
						.getSelectedItem().toString());
				if (paperSizeBox.getSelectedIndex() == 8) {

					documentPrinter.getPrintSettings().setPageSize(size);
					paperDimensionLabel.setText("");
					dimensionDescLabel.setText("");
					enableCustomFields();
				} else {
					showPaperDimensions(size);
					documentPrinter.printSettings.setPageSize(size);
					disableCustomFields();
				}
			}
		} else if (e.getSource() == unitBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Indexes 0, 1 and 2 map to POINTS, MILLIMETERS and INCHES. The unit is stored in
				// the settings before updateCustomSize rereads the page dimension in it. For
				// example, choosing index 2 redisplays width and height in inches.
				if ((unitBox.getSelectedIndex() == 0)) {
					customUnit = MeasurementUnit.POINTS;
					documentPrinter.printSettings
							.setCustomPageMeasurementUnit(customUnit);
					updateCustomSize();
				} else if (unitBox.getSelectedIndex() == 1) {
					customUnit = MeasurementUnit.MILLIMETERS;
					documentPrinter.printSettings
							.setCustomPageMeasurementUnit(customUnit);
					updateCustomSize();
				} else if (unitBox.getSelectedIndex() == 2) {
					customUnit = MeasurementUnit.INCHES;
					documentPrinter.printSettings
							.setCustomPageMeasurementUnit(customUnit);
					updateCustomSize();
				}
			}
		} else if (e.getSource() == pageSubRangeBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {

				// Stores the mode named by the selected item as the sub-range mode of the current
				// page-range settings.
				documentPrinter.printSettings.getPageRangeSettings()
						.setPageSubRangeMode(
								PageRange.valueOf(pageSubRangeBox
										.getSelectedItem().toString()));
			}
		} else if (e.getSource() == scalingBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings.setPageScaling(PageScaling
						.valueOf(scalingBox.getSelectedItem().toString()));
			}
		} else if (e.getSource() == horizontalAlignBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Horizontal and vertical alignment are stored separately on the same
				// page-positioning object.
				documentPrinter.printSettings.getPagePositioning().setHAlignment(
						Horizontal.valueOf(horizontalAlignBox
								.getSelectedItem().toString()));
			}
		} else if (e.getSource() == verticalAlignBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings.getPagePositioning().setVAlignment(
						Vertical.valueOf(verticalAlignBox
								.getSelectedItem().toString()));
			}
		} else if (e.getSource() == portraitRadio) {
			// Only the newly selected radio sets the orientation; the deselection event of the
			// other radio falls through without effect.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings
						.setPageOrientation(Orientation.PORTRAIT);
			}
		} else if (e.getSource() == landscapeRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings
						.setPageOrientation(Orientation.LANDSCAPE);
			}
		} else if (e.getSource() == allPagesRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Replaces the range settings. A one-page document gets a range built from an
				// empty text, and the sides box is disabled. Otherwise the range is a decodeText
				// prefix followed by the page count (a 12-page document appends 12), and sides is
				// enabled. The field then shows the stored range and is locked.
				if (documentPrinter.document.getCurrentPageCount()
						.getPageCount() == 1) {
					PageRangeSettings prs = new PageRangeSettings("");
					documentPrinter.printSettings.setPageRangeSettings(prs);
					sidesBox.setEnabled(false);
				} else {
					PageRangeSettings prs = new PageRangeSettings(
							LoadDocumentCallable.decodeText("")
									+ documentPrinter.document
											.getCurrentPageCount()
											.getPageCount());
					documentPrinter.printSettings.setPageRangeSettings(prs);
					sidesBox.setEnabled(true);
				}
				pageRangeField.setText(documentPrinter.printSettings
						.getPageRangeSettings().getPageRange());
				pageRangeField.setEnabled(false);
			}
		} else if (e.getSource() == selectedPagesRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Unlocks the range field and refills it from the stored range. The range itself
				// changes only when the verifier accepts edited text.
				pageRangeField.setEnabled(true);
				pageRangeField.setText(documentPrinter.printSettings
						.getPageRangeSettings().getPageRange());
			}
		} else if (e.getSource() == reverseOrderCheckBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Both states are handled, so unchecking restores NORMAL ordering.
				documentPrinter.printSettings.getPageRangeSettings()
						.setPageOrdering(PageOrdering.REVERSE);
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				documentPrinter.printSettings.getPageRangeSettings()
						.setPageOrdering(PageOrdering.NORMAL);
			}
		} else if (e.getSource() == autoRotateCheckBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings.setAutoPageRotate(true);
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				documentPrinter.printSettings.setAutoPageRotate(false);
			}
		} else if (e.getSource() == printToFileCheckBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Only the flag is stored here; the file name is asked for when Print is pressed.
				documentPrinter.printSettings.printToFile(true);
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				documentPrinter.printSettings.printToFile(false);
			}
		} else if (e.getSource() == marginUnitBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Switching the margin unit changes how the fields display and how typed values
				// are read. The stored margins are reread in the new unit and the fields are
				// reformatted.
				if (marginUnitBox.getSelectedIndex() == 0) {
					marginUnit = MeasurementUnit.POINTS;
					updateMarginFields(marginUnit);
				} else if (marginUnitBox.getSelectedIndex() == 1) {
					marginUnit = MeasurementUnit.MILLIMETERS;
					updateMarginFields(marginUnit);
				} else if (marginUnitBox.getSelectedIndex() == 2) {
					marginUnit = MeasurementUnit.INCHES;
					updateMarginFields(marginUnit);
				}
			}
		} else if (e.getSource() == mediaTrayBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// The selected index goes straight into mediaTrayValues, relying on the parallel
				// order built in getMediaTrayBox.
				int index = mediaTrayBox.getSelectedIndex();
				documentPrinter.printSettings
						.setMediaTray(mediaTrayValues[index]);
			}
		} else if (e.getSource() == sidesBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				int index = sidesBox.getSelectedIndex();
				documentPrinter.printSettings.setSides(this.sidesValues[index]);
			}
		} else if (e.getSource() == collateCheckBox) {
			// Both states are handled, so unchecking stores UNCOLLATED instead of leaving COLLATED
			// in place.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings
						.setSheetCollate(SheetCollate.COLLATED);
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				documentPrinter.printSettings
						.setSheetCollate(SheetCollate.UNCOLLATED);
			}
		}
	}

	private JCheckBox getReverseOrderCheckBox() {
		if (reverseOrderCheckBox == null) {
			reverseOrderCheckBox = new JCheckBox();
			reverseOrderCheckBox.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			reverseOrderCheckBox.addItemListener(this);
		}
		return reverseOrderCheckBox;
	}

	/**
	 * Returns one name per print service found by PrinterJob, in the order returned. With no
	 * services, the array is empty and so is the printer box.
	 */
	private String[] listPrinterNames() {
		PrintService[] services = PrinterJob.lookupPrintServices();
		String[] names = new String[services.length];
		for (int i = 0; i < services.length; i++) {
			names[i] = services[i].getName();
		}
		return names;
	}

	/**
	 * Copies every stored setting into the controls once, after the panels exist. Most controls
	 * already have this dialog as listener, so a selection that actually changes a control fires
	 * itemStateChanged and writes the value back; selecting LANDSCAPE here, for example, calls
	 * setPageOrientation again. Selecting the item that is already current fires nothing.
	 */
	protected void initializeComponentsValues() {

		String name = documentPrinter.printSettings.getPaperSize().name();
		paperSizeBox.setSelectedItem(name);
		// Index 8 is the paper entry that uses the custom width and height. For it, the unit box
		// is set to the stored custom unit and the fields are filled. For any other entry, the
		// custom row is disabled.
		if (paperSizeBox.getSelectedIndex() != 8) {
			disableCustomFields();
		} else {
			enableCustomFields();
			if (documentPrinter.printSettings.getCustomPageMeasurementUnit() == MeasurementUnit.POINTS) {
				unitBox.setSelectedIndex(0);
			} else if (documentPrinter.printSettings
					.getCustomPageMeasurementUnit() == MeasurementUnit.MILLIMETERS) {
				unitBox.setSelectedIndex(1);
			} else if (documentPrinter.printSettings
					.getCustomPageMeasurementUnit() == MeasurementUnit.INCHES) {
				unitBox.setSelectedIndex(2);
			}
			updateCustomSize();
		}
		// The radio buttons are selected before they are grouped. Both start unselected, so
		// selecting one leaves the other off.
		if (documentPrinter.printSettings.getPageOrientation() == Orientation.PORTRAIT) {
			portraitRadio.setSelected(true);
		} else {
			landscapeRadio.setSelected(true);
		}
		orientationGroup = new ButtonGroup();
		orientationGroup.add(portraitRadio);
		orientationGroup.add(landscapeRadio);

		if (documentPrinter.printSettings.isPrintToFile()) {
			printToFileCheckBox.setSelected(true);
		} else {
			printToFileCheckBox.setSelected(false);
		}

		// Resolves the stored range against the document page count. A non-null result selects the
		// range radio when the document has more than one page; otherwise it disables that radio
		// and selects all pages. A null result falls back to all pages with the range radio still
		// available. Selecting allPagesRadio fires its handler, which rewrites the range settings.
		Vector pageNumbers = DocUtils.getPageNumbers(documentPrinter.getPrintSettings().getPageRangeSettings(),
				documentPrinter.getPrintSettings().getDocPageCount(), true);
		if(null != pageNumbers){
			if((documentPrinter.getPrintSettings().getDocPageCount() > 1)){
				selectedPagesRadio.setEnabled(true);
				selectedPagesRadio.setSelected(true);
				pageRangeField.setText(documentPrinter.getPrintSettings().getPageRangeSettings().getPageRange());
			}else {
				selectedPagesRadio.setEnabled(false);
				allPagesRadio.setSelected(true);
				pageRangeField.setText("");
			}
		}else {
			selectedPagesRadio.setEnabled(true);
			allPagesRadio.setSelected(true);
			pageRangeField.setText(documentPrinter.getPrintSettings().getPageRangeSettings().getPageRange());
		}
		// Grouping from here on keeps the two radios mutually exclusive for the user's clicks.
		pageRangeGroup = new ButtonGroup();
		pageRangeGroup.add(allPagesRadio);
		pageRangeGroup.add(selectedPagesRadio);

		// Set unconditionally after the branches above, so the field shows the stored range text,
		// including any range the all-pages handler has just written.
		pageRangeField.setText(documentPrinter.printSettings
				.getPageRangeSettings().getPageRange());

		PageRange pageSubRangeMode = documentPrinter.printSettings
				.getPageRangeSettings().getPageSubRangeMode();

		// Any mode other than EVEN or ODD, null included, selects ALL.
		if (PageRange.EVEN == pageSubRangeMode) {
			pageSubRangeBox.setSelectedItem(PageRange.EVEN.name());
		} else if (PageRange.ODD == pageSubRangeMode) {
			pageSubRangeBox.setSelectedItem(PageRange.ODD.name());
		} else {
			pageSubRangeBox.setSelectedItem(PageRange.ALL.name());
		}

		if (documentPrinter.printSettings.getPageRangeSettings()
				.getPageOrdering() == PageOrdering.REVERSE) {
			reverseOrderCheckBox.setSelected(true);
		} else {
			reverseOrderCheckBox.setSelected(false);
		}

		// Shows the stored copy count; the text is checked only when the verifier runs.
		copiesField.setText(String.valueOf(documentPrinter.printSettings
				.getCopies()));

		String tname = documentPrinter.printSettings.getPageScaling().name();
		scalingBox.setSelectedItem(tname);
		String hsName = documentPrinter.printSettings.getPagePositioning()
				.getHAlignment().name();
		horizontalAlignBox.setSelectedItem(hsName);
		String vsName = documentPrinter.printSettings.getPagePositioning()
				.getVAlignment().name();
		verticalAlignBox.setSelectedItem(vsName);
		autoRotateCheckBox.setSelected(documentPrinter.printSettings
				.isAutoPageRotate());

		// Loads the stored margin unit and selects its index. If that changes the box, its handler
		// already refreshes the fields. The explicit call below covers POINTS, where index 0 is
		// already selected and no event fires.
		marginUnit = documentPrinter.printSettings.marginUnit;

		if (marginUnit == MeasurementUnit.POINTS) {
			marginUnitBox.setSelectedIndex(0);
		} else if (marginUnit == MeasurementUnit.MILLIMETERS) {
			marginUnitBox.setSelectedIndex(1);
		} else if (marginUnit == MeasurementUnit.INCHES) {
			marginUnitBox.setSelectedIndex(2);
		}
		// Setting margins based on unit...
		updateMarginFields(marginUnit);
		// collate checkbox enabling based on No. of copies
		if (documentPrinter.getPrintSettings().getCopies() < 2) {
			collateCheckBox.setEnabled(false);
			collateCheckBox.setSelected(false);
		} else {
			collateCheckBox.setEnabled(true);
			collateCheckBox.setSelected(true);
		}
		// Media Tray
		MediaTray mediaTray = documentPrinter.getPrintSettings().getMediaTray();
		// A missing tray defaults to MAIN, which is at index 6 of mediaTrayValues. A tray not
		// among the eight leaves the box at its current index.
		if (mediaTray == null) {
			mediaTray = MediaTray.MAIN;
		}
		for (int i = 0; i < mediaTrayValues.length; i++) {
			if (mediaTrayValues[i] == mediaTray) {
				mediaTrayBox.setSelectedIndex(i);
			}
		}
		// Sides
		Sides sides = documentPrinter.getPrintSettings().getSides();
		// A missing Sides value defaults to ONE_SIDED. For the matching entry, the box is enabled
		// only when toPage minus fromPage is at least 1. For example, pages 3 to 4 give 1 and
		// enable it, while 5 to 5 gives 0 and disables it.
		if (sides == null) {
			sides = Sides.ONE_SIDED;
		}
		for (int i = 0; i < sidesValues.length; i++) {
			if (sidesValues[i] == sides) {
				sidesBox.setSelectedIndex(i);
				if ((documentPrinter.printSettings.getToPage()
						- documentPrinter.printSettings.getFromPage()) >= 1) {
					sidesBox.setEnabled(true);
				} else {
					sidesBox.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void caretUpdate(CaretEvent arg0) {
		if (arg0.getSource() == copiesField) {

		}
		// Tracks collation while the user types in copiesField. Blank text is ignored, and text
		// that is not an integer returns without changes. More than one copy enables the collate
		// box; one or fewer disables and clears it. The count itself is stored only by the
		// verifier.
		String str = copiesField.getText().trim();
		if (!str.equals("")) {
			int num;
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException ex) {
				return;
			}
			if (num > 1) {
				collateCheckBox.setEnabled(true);
			} else {
				collateCheckBox.setEnabled(false);
				collateCheckBox.setSelected(false);
			}
		}
	}

	private JPanel getScalingPanel() {
		if (scalingPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			JLabel scalingLabel = new JLabel();
			scalingLabel
					.setText(PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			scalingPanel = new JPanel();
			scalingPanel.setLayout(new GridBagLayout());
			scalingPanel.add(scalingLabel, gridBagConstraints2);
			scalingPanel.add(getScalingBox(), gridBagConstraints1);
		}
		return scalingPanel;
	}

	/**
	 * Has both the shared verifier, which stores the count on focus loss, and this dialog as caret
	 * listener, which toggles collation live.
	 */
	private JTextField getCopiesField() {
		if (copiesField == null) {
			copiesField = new JTextField();
			if (this.fieldVerifier == null) {
				fieldVerifier = new FieldVerifier();
			}
			copiesField.setInputVerifier(fieldVerifier);
			copiesField.addCaretListener(this);

		}
		return copiesField;
	}

	private JCheckBox getCollateCheckBox() {
		if (collateCheckBox == null) {
			collateCheckBox = new JCheckBox(
					PrintDialogLabels
							.getString(TXTReaderFormatterSettings.decodeText("")));
			collateCheckBox.addItemListener(this);
		}
		return collateCheckBox;
	}

	private JCheckBox getPrintToFileCheckBox() {
		if ((printToFileCheckBox == null)) {
			printToFileCheckBox = new JCheckBox();
			printToFileCheckBox.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			printToFileCheckBox.addItemListener(this);
		}
		return printToFileCheckBox;
	}

	/**
	 * Validates and stores text-field input. verify finds the field by identity, parses it with
	 * the default locale's NumberFormat and writes the value into the print settings, returning
	 * true only after storing it; false keeps focus in the field. Before each message box the
	 * field's verifier is removed and then restored, so the focus move to the message box does not
	 * run verify on the same field again.
	 */
	class FieldVerifier extends InputVerifier implements FocusListener {
		@Override
		public boolean verify(JComponent input) {
			// NumberFormat.parse reads the longest leading number: '21.5cm' gives 21.5 in a locale
			// that uses a dot, and empty text throws ParseException. Width accepts 0 and above; a
			// negative value shows an error and returns false.
			if (input == widthField) {
				try {
					NumberFormat nf = NumberFormat.getInstance(Locale
							.getDefault());
					Number number = nf.parse(widthField.getText());
					double value = number.doubleValue();

					if (value < 0) {
						widthField.requestFocusInWindow();
						widthField.setInputVerifier(null);
						JOptionPane
								.showMessageDialog(
										null,
										DocumentPrintSettings
												.decodeText(""),
										NumberParser.xorDecode(""),
										JOptionPane.ERROR_MESSAGE);
						widthField.setInputVerifier(this);
						return false;
					} else {
						documentPrinter.printSettings.setCustomPaperWidth(value);
						return true;
					}
				} catch (NumberFormatException e) {
					widthField.setInputVerifier(null);
					JOptionPane
							.showMessageDialog(
									null,
									DocumentPrintSettings
											.decodeText(""),
									NumberParser.xorDecode(""),
									JOptionPane.ERROR_MESSAGE);
					widthField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					widthField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, e.getMessage(),
							DocumentPrintSettings
									.decodeText(""),
							JOptionPane.ERROR_MESSAGE);
					widthField.setInputVerifier(this);

					return false;
				}
			} else if (input == heightField) {
				// Same parsing as the width, but the height must be at least 1: 0.5 is rejected
				// while 1 is stored.
				try {
					NumberFormat nf = NumberFormat.getInstance(Locale
							.getDefault());
					Number number = nf.parse(heightField.getText());
					double value = number.doubleValue();

					if (value < 1) {
						heightField.setInputVerifier(null);
						JOptionPane.showMessageDialog(
								null,
								NumberParser.xorDecode(""),
								DocumentPrintSettings.decodeText(""),
								JOptionPane.ERROR_MESSAGE);
						heightField.setInputVerifier(this);
						return false;
					} else {
						documentPrinter.printSettings.setCustomPaperHeight(value);
						return true;
					}
				} catch (NumberFormatException e) {
					heightField.setInputVerifier(null);
					JOptionPane
							.showMessageDialog(
									null,
									NumberParser.xorDecode(""),
									DocumentPrintSettings.decodeText(""),
									JOptionPane.ERROR_MESSAGE);
					heightField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					heightField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, e.getMessage(),
							NumberParser.xorDecode(""),
							JOptionPane.ERROR_MESSAGE);
					heightField.setInputVerifier(this);
					return false;
				}
			}
			// intValue drops the fraction, so '2.7' stores 2. Zero or less, and unparsable text,
			// reset the field to 1 and return false. Two or more enables and checks collate,
			// exactly one clears and disables it, and the count is then stored.
			if (input == copiesField) {
				try {
					NumberFormat nf = NumberFormat.getInstance(Locale
							.getDefault());

					Number number = nf.parse(copiesField.getText().trim());
					int value = number.intValue();

					if (value <= 0) {
						copiesField.setInputVerifier(null);
						JOptionPane.showMessageDialog(
								null,
								DocumentPrintSettings.decodeText(""),
								NumberParser.xorDecode(""),
								JOptionPane.WARNING_MESSAGE);
						// Putting 1 back leaves a valid count in the field, so the next focus-loss
						// check can pass without new typing.
						copiesField.setText(String.valueOf(1));
						copiesField.setInputVerifier(this);
						return false;
					} else if (value >= 2) {
						collateCheckBox.setEnabled(true);
						collateCheckBox.setSelected(true);
					} else {
						collateCheckBox.setSelected(false);
						collateCheckBox.setEnabled(false);
					}
					documentPrinter.printSettings.setCopies(value);
					return true;
				} catch (NumberFormatException e) {
					copiesField.setInputVerifier(null);
					JOptionPane.showMessageDialog(
							null,
							DocumentPrintSettings.decodeText(""),
							NumberParser.xorDecode(""),
							JOptionPane.WARNING_MESSAGE);
					copiesField.setText(String.valueOf(1));
					copiesField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					copiesField.setInputVerifier(null);
					JOptionPane.showMessageDialog(
							null,
							DocumentPrintSettings.decodeText(""),
							NumberParser.xorDecode(""),
							JOptionPane.ERROR_MESSAGE);
					copiesField.setText(String.valueOf(1));
					copiesField.setInputVerifier(this);
					return false;
				}
			}

			// Checks the trimmed range text against the document's current page count with
			// DocUtils.getPageNumbers. A null or empty page list returns false without a message,
			// keeping focus in the field. One resulting page disables the sides box and more
			// enable it; only then is the text stored as the new range.
			if (input == pageRangeField) {
				String prstr = pageRangeField.getText().trim();

				if (prstr == null) {
					pageRangeField
							.setText(documentPrinter.printSettings.getPageRangeSettings()
									.getPageRange());
					pageRangeField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null,
							DocumentPrintSettings.decodeText(""),
							NumberParser.xorDecode(""),
							JOptionPane.WARNING_MESSAGE);
					pageRangeField.setInputVerifier(this);
					return false;
				} else {
					PageRangeSettings prs = new PageRangeSettings(prstr);
					Vector pageNumbers = DocUtils
							.getPageNumbers(
									prs,
									documentPrinter.document
											.getCurrentPageCount()
											.getPageCount(), true);
					if (pageNumbers == null || pageNumbers.isEmpty()) {
						return false;
					} else {
						if (pageNumbers.size() == 1) {
							sidesBox.setEnabled(false);
						} else {
							sidesBox.setEnabled(true);
						}
						documentPrinter.printSettings.getPageRangeSettings().setPageRange(prstr);
						return true;
					}
				}
			}

			// The four margin blocks share one pattern: parse, store in marginUnit, return true.
			// If parsing or storing fails, the field is refilled with the stored margin in
			// marginUnit (index 0 for left), a message is shown and false is returned. If even the
			// stored margin cannot be read, that error is shown instead.
			if (input == leftMarginField) {
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number number = nf.parse(leftMarginField.getText().trim());
					double value = number.doubleValue();
					documentPrinter.printSettings.setLeftMargin(value, marginUnit);
					return true;
				} catch (NumberFormatException e) {
					leftMarginField.setInputVerifier(null);
					try {
						String lgnstr;
						lgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[0]);
						leftMarginField.setText(lgnstr);
					} catch (DocumentStudioException de) {
						leftMarginField.setInputVerifier(null);
						JOptionPane
								.showMessageDialog(
										null,
										de.getMessage(),
										DocumentPrintSettings.decodeText(""),
										JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									NumberParser.xorDecode(""),
									DocumentPrintSettings.decodeText(""),
									JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					try {
						String lgnstr;
						lgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[0]);
						leftMarginField.setText(lgnstr);
					} catch (DocumentStudioException de) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null, de.getMessage(),
								NumberParser.xorDecode(""),
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}

					leftMarginField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, e.getMessage(),
							DocumentPrintSettings.decodeText(""),
							JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					try {
						String lgnstr;
						lgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[0]);
						leftMarginField.setText(lgnstr);
					} catch (DocumentStudioException de) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null, de.getMessage(),
								NumberParser.xorDecode(""),
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					leftMarginField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, e.getMessage(),
							DocumentPrintSettings.decodeText(""),
							JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				}
			}

			// Top margin, index 1 of getPageMargins; same flow as the left margin.
			if (input == topMarginField) {
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number number = nf.parse(topMarginField.getText().trim());
					double value = number.doubleValue();
					documentPrinter.printSettings.setTopMargin(value, marginUnit);
					return true;
				} catch (NumberFormatException e) {
					topMarginField.setInputVerifier(null);
					try {
						String tmgnstr;
						tmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[1]);
						topMarginField.setText(tmgnstr);
					} catch (DocumentStudioException de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								NumberParser.xorDecode(""),
								JOptionPane.WARNING_MESSAGE);
						topMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									DocumentPrintSettings.decodeText(""),
									NumberParser.xorDecode(""),
									JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					topMarginField.setInputVerifier(null);
					try {
						String tmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[1]);
						topMarginField.setText(tmgnstr);
					} catch (DocumentStudioException de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								DocumentPrintSettings.decodeText(""),
								JOptionPane.INFORMATION_MESSAGE);
					}
					JOptionPane.showMessageDialog(null, e.getMessage(),
							NumberParser.xorDecode(""),
							JOptionPane.ERROR_MESSAGE);
					topMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					topMarginField.setInputVerifier(null);
					try {
						String tmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[1]);
						topMarginField.setText(tmgnstr);
					} catch (DocumentStudioException de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								DocumentPrintSettings.decodeText(""),
								JOptionPane.INFORMATION_MESSAGE);
						topMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, e.getMessage(),
							NumberParser.xorDecode(""),
							JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier(this);

					return false;
				}
			}

			// Bottom margin, index 3 of getPageMargins; same flow as the left margin.
			if (input == bottomMarginField) {
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number number = nf.parse(bottomMarginField.getText().trim());
					double value = number.doubleValue();
					documentPrinter.printSettings.setBottomMargin(value, marginUnit);
					return true;
				} catch (NumberFormatException e) {
					bottomMarginField.setInputVerifier(null);
					try {
						String bmgnstr;
						bmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[3]);
						bottomMarginField.setText(bmgnstr);
					} catch (DocumentStudioException de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								DocumentPrintSettings.decodeText(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									NumberParser.xorDecode(""),
									DocumentPrintSettings.decodeText(""),
									JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					bottomMarginField.setInputVerifier(null);
					try {
						String bmgnstr;
						bmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[3]);
						bottomMarginField.setText(bmgnstr);
					} catch (DocumentStudioException de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								NumberParser.xorDecode(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, e.getMessage(),
							DocumentPrintSettings.decodeText(""),
							JOptionPane.ERROR_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					bottomMarginField.setInputVerifier(null);
					try {
						String bmgnstr;
						bmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[3]);
						bottomMarginField.setText(bmgnstr);

					} catch (DocumentStudioException de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								NumberParser.xorDecode(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, e.getMessage(),
							DocumentPrintSettings.decodeText(""),
							JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				}
			}

			// Right margin, index 2 of getPageMargins. Same flow, but the refill step catches any
			// Exception.
			if (input == rightMarginField) {
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number number = nf.parse(rightMarginField.getText().trim());
					double value = number.doubleValue();
					documentPrinter.printSettings.setRightMargin(value, marginUnit);
					return true;
				} catch (NumberFormatException e) {
					rightMarginField.setInputVerifier(null);
					try {
						String rmgnstr;

						rmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[2]);
						rightMarginField.setText(rmgnstr);
					} catch (Exception de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								NumberParser.xorDecode(""),
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}

					JOptionPane.showMessageDialog(null,
							DocumentPrintSettings.decodeText(""),
							NumberParser.xorDecode(""),
							JOptionPane.WARNING_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					rightMarginField.setInputVerifier(null);
					try {
						String rmgnstr;
						rmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[2]);
						rightMarginField.setText(rmgnstr);
					} catch (Exception de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								DocumentPrintSettings.decodeText(""),
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, e.getMessage(),
							NumberParser.xorDecode(""),
							JOptionPane.ERROR_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					rightMarginField.setInputVerifier(null);
					try {
						String rmgnstr;
						rmgnstr = nf.format(documentPrinter.printSettings
								.getPageMargins(marginUnit)[2]);
						rightMarginField.setText(rmgnstr);
					} catch (Exception de) {
						JOptionPane.showMessageDialog(null, de.getMessage(),
								DocumentPrintSettings.decodeText(""),
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, e.getMessage(),
							NumberParser.xorDecode(""),
							JOptionPane.WARNING_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				}
			}
			// Any component not handled above is rejected.
			return false;
		}

		/**
		 * Focus may leave the field only when verify accepts and stores its text.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input) {
			boolean valid = verify(input);
			if (!valid) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Runs the same check when the verifier is used as a focus listener. The result is
		 * ignored, so this path cannot hold focus by itself.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			shouldYieldFocus((JTextField) e.getSource());
		}

		@Override
		public void focusGained(FocusEvent event) {
		}
	}

	/**
	 * Formats the enum's page dimension as width, a decodeText separator, then height, using a
	 * DecimalFormat pattern, and shows it together with the description label text.
	 */
	private void showPaperDimensions(PaperSize ps) {
		String paperSizeStr;
		double width = ps.getPageDimension().getWidth();
		double height = ps.getPageDimension().getHeight();
		DecimalFormat formatter = new DecimalFormat(TXTReaderFormatterSettings.decodeText(""));
		paperSizeStr = formatter.format(width)
				+ LoadDocumentCallable.decodeText("") + formatter.format(height);
		paperDimensionLabel.setText(paperSizeStr);
		dimensionDescLabel.setText(PrintDialogLabels
				.getString(TXTReaderFormatterSettings.decodeText("")));
	}

	/**
	 * Items come from paperSizeNames; the handler maps them back with PaperSize.valueOf and treats
	 * index 8 as the custom size.
	 */
	private JComboBox getPaperSizeBox() {
		if (paperSizeBox == null) {
			paperSizeBox = new JComboBox(paperSizeNames);
			paperSizeBox.addItemListener(this);
		}
		return paperSizeBox;
	}

	/**
	 * A click runs the print branch of actionPerformed, which disposes the dialog once the job
	 * finishes or fails.
	 */
	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setText(PrintDialogLabels
					.getString(LoadDocumentCallable.decodeText("")));
			printButton.addActionListener(this);
		}
		return printButton;
	}
}
