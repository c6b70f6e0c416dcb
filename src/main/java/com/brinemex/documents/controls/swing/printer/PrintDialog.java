/*
 * Builds a Swing dialog that shows and edits the print settings held by a DocumentPrinter, and
 * starts the print job from them. The constructor first turns the values of the paper size,
 * scaling, page range, unit and alignment enums into name arrays. It then builds the component
 * tree through lazy getters, each of which creates a panel or control once and caches it in a
 * field, copies the current settings into the controls, and packs, centres and shows the dialog.
 * Combo boxes, radio buttons and check boxes write changes straight back into the printer's
 * settings through itemStateChanged, while text typed into a field reaches the settings only when
 * the shared FieldInputVerifier accepts it. The Print button runs the job, and the dialog is
 * disposed after a print attempt, on Cancel, on Escape or on window close.
 */
package com.brinemex.documents.controls.swing.printer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.enums.Horizontal;
import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;
import com.brinemex.documents.enums.Vertical;
import com.brinemex.documents.pdf.PDFPageElement;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.readers.TtcReader;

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
 * <code>PrintDialog</code> is a dialog box that allows the various printing settings of a
 * <code>DocumentPrinter</code> to be modified via the GUI component layouts.
 */
class PrintDialog extends JDialog implements ItemListener, ActionListener, CaretListener {
		
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = null;
	private JPanel bodyPanel = null;
	private JPanel generalPanel = null;
	/**
	 * Lists the names returned by lookupPrinterNames; choosing an entry stores that name as the
	 * selected printer and refreshes the margin fields.
	 */
	private JComboBox printerCombo = null;
	private JPanel printerPanel = null;
	private JPanel customSizePanel = null;
	/**
	 * Its entries are parsed back with PaperSize.valueOf, so every entry must equal a PaperSize
	 * constant name; selecting index 8 enables the custom width and height inputs instead of
	 * showing fixed dimensions.
	 */
	private JComboBox paperSizeCombo = null;
	/**
	 * Shows the formatted width and height of the chosen fixed paper size; it is blanked when the
	 * custom size entry is chosen.
	 */
	private JLabel paperDimensionLabel;
	private JPanel paperSizePanel = null;
	private JPanel rangeInputPanel = null;
	private JLabel heightLabel;
	private JTextField customWidthField = null;
	private JLabel heightUnitLabel;
	private JTextField customHeightField = null;
	private JComboBox customUnitCombo = null;
	private JPanel paperPanel = null;
	private JRadioButton portraitButton = null;
	private JRadioButton landscapeButton = null;
	private JPanel pageRangePanel = null;
	private JCheckBox reversePageOrderCheck = null;
	private JRadioButton pageRangeButton = null;
	private JTextField pageRangeField = null;
	private JRadioButton allPagesButton = null;
	private JPanel subRangePanel = null;
	private JComboBox pageRangeCombo = null;
	private JPanel optionsPanel = null;
	private JPanel paperPanelWrapper = null;
	private JPanel scalingPanel = null;
	private JPanel alignmentPanel = null;
	private JPanel pageOptionsPanel = null;
	private JTextField copiesField = null;
	private JComboBox scalingCombo = null;
	private JComboBox hAlignCombo = null;
	private JComboBox vAlignCombo = null;
	private JCheckBox autoRotateCheck = null;
	private JPanel marginPanel;
	private JPanel buttonPanel = null;
	private JButton printButton = null;
	private JButton cancelButton = null;
	private ButtonGroup orientationGroup = null;
	private ButtonGroup pageRangeGroup = null;
	private JTextField leftMarginField;
	private JTextField topMarginField;
	private JTextField rightMarginField;
	private JTextField bottomMarginField;
	private JLabel widthUnitLabel;
	private JLabel widthLabel;
	private JCheckBox collateCheck;
	private JCheckBox printToFileCheck;
	private JComboBox mediaTrayCombo;
	/**
	 * Parallel to mediaTrayNames: the tray at index i is the one stored when combo entry i is
	 * chosen, so both arrays must keep the same order and length.
	 */
	private MediaTray mediaTrays[];
	private String[] sidesNames;
	/**
	 * Parallel to sidesNames, with the same index-for-index rule as the media tray arrays.
	 */
	private Sides sidesValues[];
	private JComboBox sidesCombo;
	/**
	 * Unit in which the four margin fields are displayed and in which typed margins are
	 * interpreted; only initialization and the margin unit combo change it.
	 */
	private MeasurementUnit marginUnit = MeasurementUnit.POINTS;
	private JComboBox marginUnitCombo;
	
	/**
	 * Unit used to display the custom page width and height; the custom unit combo sets it before
	 * updateCustomSize reads it.
	 */
	private MeasurementUnit customPageUnit = MeasurementUnit.POINTS;
	/**
	 * Both the source of the values shown and the target of every change; its printSettings field
	 * is read and written directly throughout the dialog.
	 */
	private DocumentPrinter documentPrinter;
	/**
	 * One verifier instance shared by every text field; whichever field getter runs first creates
	 * it, and verify tells the fields apart by identity.
	 */
	private FieldInputVerifier inputVerifier;
	/**
	 * Starts as the requested size and is replaced by the packed size before the dialog is
	 * centred.
	 */
	private int			dialogWidth;
	private int			dialogHeight;
	/**
	 * Filled in setUpDialog before any combo is built, because the combo getters read these arrays
	 * when they first run.
	 */
	String[] paperSizeNames;
	String[] scalingNames;
	String[] hAlignNames;
	String[] vAlignNames;
	String[] pageRangeNames;
	String[] unitNames;
	private String[] mediaTrayNames;
	
	/**
	 * Constructs a <code>PrintDialog</code> with a handle to <i>owner Frame</i>, in
	 * <i>modal</i> or <i>modeless</i> mode, showing the print settings of the given
	 * <code>DocumentPrinter</code>
	 * 
	 * @param _owner handle to the parent frame
	 * @param _modal specifies the dialog modality
	 * @param _printer instance of the {@link DocumentPrinter} class 
	 */
	PrintDialog(Frame _owner, boolean _modal, DocumentPrinter _printer) {
		// Calls the owner's modality constructor, then sets the window icon before anything else
		// is built.
		super(_owner, _modal);
		loadIcon();
		// Must be assigned before setUpDialog, because the printer combo and
		// initializeComponentsValues read the printer's settings while the components are built.
		documentPrinter = _printer;		
		// setUpDialog ends by showing the dialog, so for a modal dialog this call returns only
		// after the dialog is closed.
		setUpDialog();
	}
	
	/**
	 * Constructs a <code>PrintDialog</code> with a handle to <i>owner Dialog</i>, in
	 * <i>modal</i> or <i>modeless</i> mode, showing the print settings of the given
	 * <code>DocumentPrinter</code>
	 * 
	 * @param _owner handle to the parent dialog
	 * @param _modal specifies the dialog modality
	 * @param _printer instance of the {@link DocumentPrinter} class 
	 */
	PrintDialog(Dialog _owner, boolean _modal, DocumentPrinter _printer) {
		super(_owner, _modal);
		loadIcon();
		// Same order as the Frame-owned constructor: printer first, then setup, which also makes
		// the dialog visible.
		documentPrinter = _printer;
		setUpDialog();
	}
	
	/**
	 * Order is fixed: name arrays first, since the combos are built from them; then the component
	 * tree; then the current values; then pack, centring and display.
	 */
	private void setUpDialog(){
		// Arrays.toString gives a bracketed, comma-separated list such as "[X, Y]"; substring
		// drops the first and last characters to leave "X, Y", which the next line cleans and
		// splits into the names placed in the combo.
		String allPaperSizes = Arrays.toString(PaperSize.values());
		allPaperSizes = allPaperSizes.substring(1,allPaperSizes.length()-1);
		paperSizeNames = allPaperSizes.replace(TtcReader.decodeString(""),"").split("");
		
		// Same bracket stripping and splitting as for paper sizes, applied to the scaling
		// constants; scaling entries are later parsed back with PageScaling.valueOf.
		String allScalingTypes = Arrays.toString(PageScaling.values());
		allScalingTypes = allScalingTypes.substring(1,allScalingTypes.length()-1);
		scalingNames = allScalingTypes.replace(PDFPageElement.decodeString(""),"").split("");
		
		// Page range names feed the sub-range combo, whose entries are parsed back with
		// PageRange.valueOf.
		String allPageRangeOptions = Arrays.toString(PageRange.values());
		allPageRangeOptions = allPageRangeOptions.substring(1,allPageRangeOptions.length()-1);
		pageRangeNames = allPageRangeOptions.replace(TtcReader.decodeString(""),"").split("");
		
		// One unit name array is shared by the margin unit combo and the custom unit combo; both
		// handlers map indices 0, 1 and 2 to points, millimetres and inches.
		String allUnits = Arrays.toString(MeasurementUnit.values());
		allUnits = allUnits.substring(1,allUnits.length()-1);
		unitNames = allUnits.replace(PDFPageElement.decodeString(""), "").split("");
		
		String allHorAlignOptions = Arrays.toString(Horizontal.values());
		allHorAlignOptions = allHorAlignOptions.substring(1,allHorAlignOptions.length()-1);
		hAlignNames = allHorAlignOptions.replace(TtcReader.decodeString(""),"").split("");
		
		String allVerAlignOptions = Arrays.toString(Vertical.values());
		allVerAlignOptions = allVerAlignOptions.substring(1,allVerAlignOptions.length()-1);
		vAlignNames = allVerAlignOptions.replace(PDFPageElement.decodeString(""),"").split("");
		
		// Provisional size only; pack below replaces it with the preferred size of the content.
		this.dialogWidth = 700;
		this.dialogHeight = 500;
		this.setSize(dialogWidth, dialogHeight);
		this.setResizable(false);
		this.setTitle(PrinterLabels.getString(TtcReader.decodeString("")));
		// The whole tree is built here, before initializeComponentsValues, which uses the control
		// fields directly and would fail on any control not yet created.
		this.setContentPane(getContentPanel());	
		initializeComponentsValues();		
		// Packing after the values are filled lets the layout size itself around the actual texts.
		this.pack();
		dialogWidth = getWidth();
		dialogHeight = getHeight();
		// Centres on the screen: for a 1920-pixel-wide screen and a packed width of 700, the left
		// edge is (1920 - 700) / 2 = 610.
		int diagLoX = (Toolkit.getDefaultToolkit().getScreenSize().width-dialogWidth)/2;
		int diagLoY = (Toolkit.getDefaultToolkit().getScreenSize().height-dialogHeight)/2;		
		this.setLocation(diagLoX, diagLoY);		
		// associate keystroke and action for Escape key
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// Escape is bound through the root pane's input map and action map; the key stored in the
		// input map has to equal the key under which the dispose action is stored for Escape to
		// close the dialog.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, PDFPageElement.decodeString(""));
		getRootPane().getActionMap().put(TtcReader.decodeString(""), new AbstractAction() {				
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});			
		// Closing the window disposes the dialog, just as Cancel and Escape do.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Shown last, after every control holds its value; for a modal dialog this blocks the
		// constructor until the dialog is dismissed.
		this.setVisible(true);
	}
	
	/*
	 * loads the icon to be used 
	 * within the print dialog           
	 */
	private void loadIcon(){
		// Reads the icon from a classpath resource; any failure, including a missing resource, is
		// swallowed and the window keeps its default icon.
		InputStream image1 = getClass().getResourceAsStream(PDFPageElement.decodeString(""));		
		try {
			BufferedImage image;
			image = ImageIO.read(image1);
			setIconImage( new ImageIcon(image).getImage());			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Root pane content: a BorderLayout holding only the body panel.
	 */
	private JPanel getContentPanel() {
		if(contentPanel == null){
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());	
			contentPanel.add(getBodyPanel(), PDFPageElement.decodeString(""));
		}
		return contentPanel;
	}
	
	/**
	 * Stacks three rows in one column: the general settings, the range and options row, and the
	 * button row, which gets a larger bottom inset.
	 */
	private JPanel getBodyPanel() {
		if(bodyPanel == null){
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.insets = new Insets(2, 2, 5, 2);
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			bodyPanel = new JPanel();
			bodyPanel.setLayout(new GridBagLayout());
			bodyPanel.add(getGeneralPanel(), gridBagConstraints1);
			bodyPanel.add(getPageRangePanelWrapper(), gridBagConstraints2);  
			bodyPanel.add(getButtonPanel(), gridBagConstraints3);
		}
		return bodyPanel;
	}
	
	/*
	 * panel containing given options:
	 * printer-->printers available and media tray
	 * paper-->various paper sizes
	 * custom size-->input for custom page dimensions
	 * margins-->input specifies the margin values 				
	 * orientation-->page view mode(landscape/portrait) 
	 * print to file-->check to print to a file   							            
	 */
	private JPanel getGeneralPanel() {
		// Six rows, top to bottom: printer and tray, paper size, custom size, margins,
		// orientation, and the print-to-file check, all anchored to the west.
		if(generalPanel == null){
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 5;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.gridy = 4;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 2;	
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridy = 0;
		
			generalPanel = new JPanel();
			generalPanel.setLayout(new GridBagLayout());
			generalPanel.setBorder(BorderFactory.createTitledBorder(PrinterLabels.getString(TtcReader.decodeString(""))));
			generalPanel.add(getPrinterPanel(),  gridBagConstraints3);
			generalPanel.add(getPaperSizePanel(), gridBagConstraints4);
			generalPanel.add(getCustomSizePanel(), gridBagConstraints5);
			generalPanel.add(getMarginPanel(), gridBagConstraints6);
			generalPanel.add(getOrientationPanel(), gridBagConstraints7);
			generalPanel.add(getPrintToFileCheck(), gridBagConstraints1);
		}
		return generalPanel;
	}
	
	/*
	 * panel containing the paper size combo-box,
	 * the size label and the paper dimension label
	 */
	private JPanel getPaperSizePanel() {
		// One row: caption, paper combo, dimension label and customSizeLabel. customSizeLabel is
		// created here, so this getter must run before enableCustomSize or disableCustomSize touch
		// it.
		if (paperSizePanel == null){
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 3;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 2;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints10.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.gridy = 0;
			JLabel paperLabel = new JLabel();
			paperLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			customSizeLabel = new JLabel();
			customSizeLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			paperSizePanel = new JPanel();
			paperSizePanel.setLayout(new GridBagLayout());
			paperSizePanel.add(paperLabel, gridBagConstraints7);
			paperSizePanel.add(getPaperSizeCombo(), gridBagConstraints10);
			paperSizePanel.add(customSizeLabel, gridBagConstraints);
		
			// Initial text comes from a decoded string; updatePaperDimensions replaces it once a
			// fixed paper size is chosen.
			paperDimensionLabel = new JLabel(TtcReader.decodeString(""));
			paperSizePanel.add(paperDimensionLabel, gridBagConstraints1);
		}
		return paperSizePanel;
	}
	
	/*
	 * panel holding the page range options:
	 * all pages, page range input, page sub-range (odd/even/all)
	 * and the reverse page order check
	 */
	private JPanel getPageRangePanel() {		
		// Four rows: the all-pages button, the range button with its field, the sub-range combo,
		// and the reverse order check.
		if (pageRangePanel == null) {
			GridBagConstraints gridBagConstraints15=new GridBagConstraints();
			gridBagConstraints15.gridx=0;
			gridBagConstraints15.gridy=3;
			gridBagConstraints15.anchor=GridBagConstraints.WEST;
			gridBagConstraints15.insets=new Insets(2,2,2,2);
			
			GridBagConstraints gridBagConstraints14=new GridBagConstraints();
			gridBagConstraints14.gridx=0;
			gridBagConstraints14.gridy=2;
			gridBagConstraints14.anchor=GridBagConstraints.WEST;
			gridBagConstraints14.insets=new Insets(2,2,2,2);
			
			GridBagConstraints gridBagConstraints13=new GridBagConstraints();
			gridBagConstraints13.gridx=0;
			gridBagConstraints13.gridy=1;
			gridBagConstraints13.anchor=GridBagConstraints.WEST;
			gridBagConstraints13.insets=new Insets(2,2,2,2);


			GridBagConstraints gridBagConstraints12=new GridBagConstraints();
			gridBagConstraints12.gridx=0;            
			gridBagConstraints12.anchor=GridBagConstraints.WEST;
			gridBagConstraints12.insets=new Insets(2,2,2,2);
			gridBagConstraints12.gridy=0;
			
			pageRangePanel = new JPanel();
			pageRangePanel.setLayout(new GridBagLayout());
			pageRangePanel.setBorder(BorderFactory.createTitledBorder(PrinterLabels.getString(PDFPageElement.decodeString(""))));

			pageRangePanel.add(getAllPagesButton(), gridBagConstraints12);
			pageRangePanel.add(getRangeInputPanel(),gridBagConstraints13);
			pageRangePanel.add(getSubRangePanel(),gridBagConstraints14);
			pageRangePanel.add(getReverseOrderCheck(),gridBagConstraints15);
		}
		return pageRangePanel;
	}
	
	/**
	 * The range radio button sits east in column 0; the field in column 1 is widened by 100 pixels
	 * of internal padding so a range expression fits.
	 */
	private JPanel getRangeInputPanel() {		
		
		if (rangeInputPanel == null) {
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.ipadx = 100;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);			
			gridBagConstraints.gridx = 1;
		
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;  
			gridBagConstraints2.anchor=GridBagConstraints.EAST;
			gridBagConstraints2.gridy=0;
			
			rangeInputPanel = new JPanel();
			rangeInputPanel.setLayout(new GridBagLayout());
			rangeInputPanel.add(getPageRangeButton(), gridBagConstraints2);
			rangeInputPanel.add(getPageRangeField(), gridBagConstraints);
		}
		return rangeInputPanel;
	}
	
	//textfield allowing the user to enter the range of pages to be printed
	private JTextField getPageRangeField() {
		// The field has no listener; its text reaches the page range settings only when the
		// verifier accepts it.
		if (pageRangeField == null) {
			pageRangeField = new JTextField();
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			pageRangeField.setInputVerifier(inputVerifier);
		}
		return pageRangeField;
	}
	
	//returns a panel containing the pagerange panel and the options panel
	private JPanel getPageRangePanelWrapper(){
		// Caches the wrapper in the scalingPanel field; the page range panel fills column 0 and
		// the options panel column 1.
		if (scalingPanel == null) {
		
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.insets = new Insets(0, 2, 2, 2);
		
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.fill = GridBagConstraints.BOTH;
			gridBagConstraints10.insets = new Insets(0, 2, 2, 0);
		
			scalingPanel = new JPanel();
			scalingPanel.setLayout(new GridBagLayout());
			scalingPanel.add(getPageRangePanel(), gridBagConstraints9);
			scalingPanel.add(getOptionsPanel(), gridBagConstraints10);
		}
		return scalingPanel;
	}
	
	/*
	 * panel containing the relevant options sub-panels like copies/sides panel,
	 * page options panel, alignment panel and the auto-rotate check 
	 */
	private JPanel getOptionsPanel() {
		// Four rows: copies, collate and sides; scaling; alignment; and the auto-rotate check.
		if (optionsPanel == null) {
			GridBagConstraints gridBagConstraints27=new GridBagConstraints();
			gridBagConstraints27.gridx=0;  
			gridBagConstraints27.anchor=GridBagConstraints.WEST;
			gridBagConstraints27.insets=new Insets(2,2,2,2);
			gridBagConstraints27.gridy=3;
			
			GridBagConstraints gridBagConstraints22=new GridBagConstraints();
			gridBagConstraints22.gridx=0;   
			gridBagConstraints22.anchor=GridBagConstraints.WEST;
			gridBagConstraints22.insets=new Insets(2,2,2,2);
			gridBagConstraints22.gridy=2;
			
			GridBagConstraints gridBagConstraints23=new GridBagConstraints();
			gridBagConstraints23.gridx=0;   
			gridBagConstraints23.anchor=GridBagConstraints.WEST;
			gridBagConstraints23.insets=new Insets(2,2,2,2);
			gridBagConstraints23.gridy=1;
			
			GridBagConstraints gridBagConstraints21=new GridBagConstraints();
			gridBagConstraints21.gridx=0;   
			gridBagConstraints21.anchor=GridBagConstraints.WEST;
			gridBagConstraints21.insets=new Insets(2,2,2,2);
			gridBagConstraints21.gridy=0;
			
			optionsPanel = new JPanel();
			optionsPanel.setLayout(new GridBagLayout());
			optionsPanel.setBorder(BorderFactory.createTitledBorder(PrinterLabels.getString(PDFPageElement.decodeString(""))));
		
			optionsPanel.add(getPaperPanelWrapper(),gridBagConstraints21 );
			optionsPanel.add(getPageOptionsPanel(),gridBagConstraints23);
			optionsPanel.add(getAlignmentPanel(),gridBagConstraints22);
			optionsPanel.add(getAutoRotateCheck(),gridBagConstraints27);
		}
		return optionsPanel;
	}
	
	/*
	 * buttons with options to start printing process or
	 * cancel out of the print dialog 
	 */
	private JPanel getButtonPanel() {
		// A 1 x 4 grid with 5-pixel gaps: two empty labels fill the left cells, so Print and
		// Cancel take the two right cells at equal widths.
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder());
			GridLayout mgrBtnPanel_1 = new GridLayout(1,4,5,0);
			buttonPanel.setLayout(mgrBtnPanel_1);
			buttonPanel.add(new JLabel());
			buttonPanel.add(new JLabel());
			buttonPanel.add(getPrintButton()); //print btn
			buttonPanel.add(getCancelButton()); // cancel btn
		}
		return buttonPanel;
	}
	
	//returns a checkbox specifying whether to print to a file
	private JCheckBox getPrintToFileCheck(){
		// Its item events switch print-to-file on or off in the settings; the file path itself is
		// asked for only when Print is pressed.
		if(printToFileCheck==null){
			printToFileCheck=new JCheckBox();
			printToFileCheck.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			printToFileCheck.addItemListener(this);
		}
		return printToFileCheck;
	}
	

	
	/*
	 * Textfield allowing user to provide a 
	 * custom value for width of page 
	 */
	private JTextField getCustomWidthField() {
		// Created with a decoded initial text that updateCustomSize replaces when the custom size
		// entry is active.
		if (customWidthField == null) {
			customWidthField = new JTextField(PDFPageElement.decodeString(""));
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			customWidthField.setInputVerifier(inputVerifier);
		}
		return customWidthField;
	}
	
	/*
	 * Textfield allowing user to provide a 
	 * custom value for height of page 
	 */
	private JTextField getCustomHeightField() {		
		if (customHeightField == null) {
			customHeightField = new JTextField(TtcReader.decodeString(""));
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			customHeightField.setInputVerifier(inputVerifier);
		}
		return customHeightField;
	}
	
	/*
	 * radio button specifies that all pages must be
     * printed
	 */
	private JRadioButton getAllPagesButton() {
		// Selecting it replaces the page range settings with the whole document and disables the
		// range field.
		if (allPagesButton == null) {
			allPagesButton = new JRadioButton();
			allPagesButton.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			allPagesButton.addItemListener(this);
		}
		return allPagesButton;
	}
	
	//returns a panel containing the margin textfields and the margin unit combo-box
	private JPanel getMarginPanel(){
		// One row of ten cells: a caption, then a label and a field for each of left, top, right
		// and bottom, then the unit combo; ipadx 30 widens each field. The field order matches
		// indices 0 to 3 of getPageMargins.
		if(marginPanel==null){
			marginPanel=new JPanel();
			marginPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints16=new GridBagConstraints();
			gridBagConstraints16.gridx=0;
			gridBagConstraints16.insets=new Insets(2,2,2,2);
			gridBagConstraints16.gridy=0;
			gridBagConstraints16.anchor=GridBagConstraints.EAST;
			
			JLabel marginLabel = new JLabel(PrinterLabels.getString(TtcReader.decodeString("")));
			marginPanel.add(marginLabel,gridBagConstraints16);
			GridBagConstraints gridBagConstraints17=new GridBagConstraints();
			gridBagConstraints17.gridx=1;
			gridBagConstraints17.insets=new Insets(2,2,2,2);
			gridBagConstraints17.gridy=0;
			gridBagConstraints17.anchor=GridBagConstraints.WEST;	
			
			JLabel marginLabel1 = new JLabel(PrinterLabels.getString(PDFPageElement.decodeString("")));
			marginPanel.add(marginLabel1,gridBagConstraints17);
			GridBagConstraints gridBagConstraints18=new GridBagConstraints();
			gridBagConstraints18.gridx=2;
			gridBagConstraints18.insets=new Insets(2,2,2,2);
			gridBagConstraints18.gridy=0;
			gridBagConstraints18.ipadx=30;
			gridBagConstraints18.anchor=GridBagConstraints.WEST;
			// Each margin field shares the verifier, which writes the typed value in the current
			// marginUnit.
			leftMarginField = new JTextField();
			marginPanel.add(leftMarginField,gridBagConstraints18);
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			leftMarginField.setInputVerifier(inputVerifier);
		
			GridBagConstraints gridBagConstraints19=new GridBagConstraints();
			gridBagConstraints19.gridx=3;
			gridBagConstraints19.insets=new Insets(2,2,2,2);
			gridBagConstraints19.gridy=0;
			gridBagConstraints19.anchor=GridBagConstraints.WEST;

			JLabel marginLabel2 = new JLabel(PrinterLabels.getString(TtcReader.decodeString("")));
			marginPanel.add(marginLabel2,gridBagConstraints19);
			
			GridBagConstraints gridBagConstraints20=new GridBagConstraints();
			gridBagConstraints20.gridx=4;
			gridBagConstraints20.insets=new Insets(2,2,2,2);
			gridBagConstraints20.gridy=0;
			gridBagConstraints20.ipadx=30;
			gridBagConstraints20.anchor=GridBagConstraints.WEST;
			topMarginField = new JTextField();
			marginPanel.add(topMarginField,gridBagConstraints20);
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			topMarginField.setInputVerifier(inputVerifier);
			
			GridBagConstraints gridBagConstraints21=new GridBagConstraints();
			gridBagConstraints21.gridx=5;
			gridBagConstraints21.insets=new Insets(2,2,2,2);
			gridBagConstraints21.gridy=0;
			gridBagConstraints21.anchor=GridBagConstraints.WEST;
			JLabel marginLabel3 = new JLabel(PrinterLabels.getString(PDFPageElement.decodeString("")));
			marginPanel.add(marginLabel3,gridBagConstraints21);
			GridBagConstraints gridBagConstraints22=new GridBagConstraints();
			gridBagConstraints22.gridx=6;
			gridBagConstraints22.insets=new Insets(2,2,2,2);
			gridBagConstraints22.gridy=0;
			gridBagConstraints22.ipadx=30;
			gridBagConstraints22.anchor=GridBagConstraints.WEST;
			rightMarginField= new JTextField();
			marginPanel.add(rightMarginField,gridBagConstraints22);
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			rightMarginField.setInputVerifier(inputVerifier);
			
			GridBagConstraints gridBagConstraints23=new GridBagConstraints();
			gridBagConstraints23.gridx=7;
			gridBagConstraints23.insets=new Insets(2,2,2,2);
			gridBagConstraints23.gridy=0;
			gridBagConstraints23.anchor=GridBagConstraints.WEST;
			JLabel marginLabel4 = new JLabel(PrinterLabels.getString(TtcReader.decodeString("")));
			marginPanel.add(marginLabel4,gridBagConstraints23);
		
			GridBagConstraints gridBagConstraints24=new GridBagConstraints();
			gridBagConstraints24.gridx=8;
			gridBagConstraints24.insets=new Insets(2,2,2,2);
			gridBagConstraints24.gridy=0;
			gridBagConstraints24.ipadx=30;
			gridBagConstraints24.anchor=GridBagConstraints.WEST;
			bottomMarginField = new JTextField();
			marginPanel.add(bottomMarginField,gridBagConstraints24);
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			bottomMarginField.setInputVerifier(inputVerifier);
			
			GridBagConstraints gridBagConstraints1=new GridBagConstraints();
			gridBagConstraints1.gridx=9;
			gridBagConstraints1.insets=new Insets(2,2,2,2);
			gridBagConstraints1.gridy=0;
			gridBagConstraints1.anchor=GridBagConstraints.WEST;
			// Index 0 is selected before the listener is added, so building the combo fires no
			// margin refresh; initializeComponentsValues later selects the stored unit.
			marginUnitCombo = new JComboBox(unitNames);
			marginUnitCombo.setSelectedIndex(0);
			marginUnitCombo.addItemListener(this);
			marginPanel.add(marginUnitCombo,gridBagConstraints1);
		}
		return marginPanel;
	}
	
	//radio button specifies that a given page range must be printed
	private JRadioButton getPageRangeButton() {
		// Selecting it only enables the range field and shows the stored range; the range itself
		// changes when the verifier accepts the field.
		if (pageRangeButton == null) {
			pageRangeButton = new JRadioButton();
			pageRangeButton.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			pageRangeButton.addItemListener(this);
		}
		return pageRangeButton;
	}
	
	//combobox specifies the various options involved with mode of printing pages(odd/even/all pages)
	private JComboBox getPageRangeCombo() {
		
		// Entries are parsed back with PageRange.valueOf when chosen, and initialization selects
		// them by the names EVEN, ODD or ALL.
		if(pageRangeCombo==null){
			pageRangeCombo=new JComboBox(pageRangeNames);
			pageRangeCombo.addItemListener(this);
		}
		return pageRangeCombo;
	}
	
	
	/*
	 * panel involved with selecting page-orientations 
	 * (either portrait or landscape)
	 */
	private JPanel getOrientationPanel() {
		// Cached in the paperPanel field; a caption followed by the portrait and landscape buttons
		// in one row.
		if (paperPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 2;
			gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.gridy = 0;
			JLabel orientationLabel = new JLabel();
			orientationLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			
			paperPanel = new JPanel();
			paperPanel.setLayout(new GridBagLayout());
			paperPanel.add(orientationLabel, gridBagConstraints7);
			paperPanel.add(getPortraitButton(), gridBagConstraints8);
			paperPanel.add(getLandscapeButton(), gridBagConstraints9);
		}
		return paperPanel;
	}
	
	/*
	 * mode specifies that pages must be printed
	 * with the vertical orientation
	 */
	private JRadioButton getPortraitButton() {
		// Not grouped yet; initializeComponentsValues puts both orientation buttons into one
		// ButtonGroup after selecting the stored one.
		if (portraitButton == null) {
			portraitButton = new JRadioButton();
			portraitButton.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			portraitButton.addItemListener(this);
			
		}
		return portraitButton;
	}
	
	/*
	 * mode specifies that pages must be printed
	 * with the horizontal orientation
	 */
	private JRadioButton getLandscapeButton() {
		// Selecting it stores landscape orientation; deselection events are ignored, since the
		// other button's selection sets the value.
		if (landscapeButton == null) {
			landscapeButton = new JRadioButton();
			landscapeButton.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			landscapeButton.addItemListener(this);
		}
		return landscapeButton;
	}
	
	//panel holding the number of copies, the collate check and the sides combo
	private JPanel getPaperPanelWrapper(){
		// Row 0 holds the copies label, copies field and collate check; row 1 holds the sides
		// label and the sides combo, which spans four columns.
		if (paperPanelWrapper == null) {
		
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.ipadx = 20;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			JLabel copiesLabel = new JLabel();
			copiesLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			JLabel sidesPanelLabel = new JLabel(PrinterLabels.getString(TtcReader.decodeString("")));
			
			paperPanelWrapper = new JPanel();
			paperPanelWrapper.setLayout(new GridBagLayout());
			paperPanelWrapper.add(copiesLabel, gridBagConstraints4);
			paperPanelWrapper.add(getCopiesField(), gridBagConstraints3);
			paperPanelWrapper.add(getCollateCheck(), gridBagConstraints2);
			paperPanelWrapper.add(sidesPanelLabel,gridBagConstraints1);
			paperPanelWrapper.add(getSidesCombo(), gridBagConstraints);
		}
		return paperPanelWrapper;
	}
	
	/**
	 * Item events store collated or uncollated sheets; the copies logic enables it only for two or
	 * more copies.
	 */
	private JCheckBox getCollateCheck(){
		if(collateCheck == null){
			collateCheck = new JCheckBox(PrinterLabels.getString(PDFPageElement.decodeString("")));
			collateCheck.addItemListener(this);
		}
		return collateCheck;
	}
	
	/*
	 * allows user to input a custom value for 
	 * number of copies for the job to be printed
	 */
	private JTextField getCopiesField() {
		// Has both the shared verifier, which commits the count, and a caret listener, which
		// toggles the collate check while the user types.
		if (copiesField == null) {
			copiesField = new JTextField();
			if(inputVerifier == null){
				inputVerifier = new FieldInputVerifier();
			}
			copiesField.setInputVerifier(inputVerifier);
			copiesField.addCaretListener(this);
		}
		return copiesField;
	}
	
	/**
	 * Three choices, one-sided, duplex and tumble, with labels at the same indices; the handler
	 * stores sidesValues at the chosen index.
	 */
	private JComboBox getSidesCombo(){
		if (sidesCombo == null) {
			sidesValues = new Sides[]{
					Sides.ONE_SIDED,
					Sides.DUPLEX,
					Sides.TUMBLE
			};
			sidesNames = new String[] {
							PrinterLabels.getString(TtcReader.decodeString("")),
							PrinterLabels.getString(PDFPageElement.decodeString("")),
							PrinterLabels.getString(TtcReader.decodeString(""))
							};
			sidesCombo = new JComboBox(sidesNames);
			sidesCombo.addItemListener(this);
		}
		return sidesCombo;
	}
	
	/*
	 * panel containing label+combo where combo specifies 
	 * the page scaling
	 */
	private JPanel getPageOptionsPanel(){
		// A caption and the scaling combo side by side.
		if (pageOptionsPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints10.gridy = 0;
			JLabel pagesSheetLabel = new JLabel();
			pagesSheetLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
		
			pageOptionsPanel = new JPanel();
			pageOptionsPanel.setLayout(new GridBagLayout());
			pageOptionsPanel.add(pagesSheetLabel, gridBagConstraints10);
			pageOptionsPanel.add(getScalingCombo(), gridBagConstraints11);
		}
		return pageOptionsPanel;
	}


	/*
	 * combobox involved with the various
	 * page scaling options
	 */
	private JComboBox getScalingCombo() {
		// Entries are parsed back with PageScaling.valueOf when chosen, and initialization selects
		// the stored constant by name.
		if (scalingCombo == null) {	
			scalingCombo = new JComboBox(scalingNames);
			scalingCombo.addItemListener(this);
		}
		return scalingCombo;
	}
	
	//combo involved with specifying page alignment types
	private JComboBox getHAlignCombo() {
		// Entries are parsed back with Horizontal.valueOf into the page positioning.
		if (hAlignCombo == null) {
			hAlignCombo = new JComboBox(hAlignNames);
			hAlignCombo.addItemListener(this);
		}
		return hAlignCombo;
	}
	
	//combo involved with specifying page alignment types
	private JComboBox getVAlignCombo() {
		// Entries are parsed back with Vertical.valueOf into the page positioning.
		if (vAlignCombo == null) {
			vAlignCombo = new JComboBox(vAlignNames);
			vAlignCombo.addItemListener(this);
		}
		return vAlignCombo;
	}
	
	//panel which contains alignment specifying combo-boxes
	private JPanel getAlignmentPanel() {
		// pageVAlignLabel sits alone in row 0; row 1 holds pageAlignmentLabel, the horizontal
		// combo, pageHAlignLabel and the vertical combo, left to right.
		if (alignmentPanel == null) {
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints16.gridy = 0;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridy = 1;
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints15.gridx = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints13.gridy = 1;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints12.gridx = 3;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 2;
			gridBagConstraints14.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints14.gridy = 1;
			JLabel pageAlignmentLabel = new JLabel();
			pageAlignmentLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			JLabel pageHAlignLabel = new JLabel();
			pageHAlignLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			JLabel pageVAlignLabel = new JLabel();
			pageVAlignLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));

			alignmentPanel = new JPanel();
			alignmentPanel.setLayout(new GridBagLayout());
			alignmentPanel.add(pageVAlignLabel, gridBagConstraints16);
			alignmentPanel.add(pageAlignmentLabel, gridBagConstraints13);
			alignmentPanel.add(getHAlignCombo(), gridBagConstraints15);
			alignmentPanel.add(pageHAlignLabel, gridBagConstraints14);
			alignmentPanel.add(getVAlignCombo(), gridBagConstraints12);
		}
		return alignmentPanel;
	}
	
	//panel involved with showing the printer(s) installed on the user's system and the media trays
	private JPanel getPrinterPanel(){
		// One row: printer caption, printer combo, tray caption, tray combo.
		if (printerPanel == null) {
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints14.gridx =3;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridy = 0;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints13.gridx = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			JLabel nameLabel = new JLabel();
			nameLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			JLabel mediaTrayLabel = new JLabel();
			mediaTrayLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			printerPanel = new JPanel();
			printerPanel.setLayout(new GridBagLayout());
			printerPanel.add(nameLabel, gridBagConstraints2);
			printerPanel.add(getPrinterCombo(), gridBagConstraints3);
			printerPanel.add(mediaTrayLabel,gridBagConstraints13);
			printerPanel.add(getMediaTrayCombo(),gridBagConstraints14);
		}
		return printerPanel;
	}
	
	/*
	 * checkbox specifies whether the pages
	 * must be rotated automatically when printed
	 */
	private JCheckBox getAutoRotateCheck() {
		// Item events set or clear automatic page rotation in the settings.
		if (autoRotateCheck == null) {
			autoRotateCheck = new JCheckBox();
			autoRotateCheck.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			autoRotateCheck.addItemListener(this);
		}
		return autoRotateCheck;
	}
	
	/*
	 * combo-box lists the various paper-sources (media trays)
	 */
	private JComboBox getMediaTrayCombo(){
		// Eight trays in a fixed order; MAIN, at index 6, is the fallback
		// initializeComponentsValues selects when the settings hold no tray.
		if (mediaTrayCombo == null) {
			mediaTrays = new MediaTray[]{
						 MediaTray.TOP,
						 MediaTray.MIDDLE,
						 MediaTray.BOTTOM,
						 MediaTray.ENVELOPE,
						 MediaTray.MANUAL,
						 MediaTray.LARGE_CAPACITY, 
						 MediaTray.MAIN,
						 MediaTray.SIDE
			};
			// Labels at the same indices as mediaTrays; the count must stay equal, or a selected
			// index could fall outside mediaTrays.
			mediaTrayNames = new String[] {
					PrinterLabels.getString(TtcReader.decodeString("")),
					PrinterLabels.getString(PDFPageElement.decodeString("")), 
					PrinterLabels.getString(TtcReader.decodeString("")),
					PrinterLabels.getString(PDFPageElement.decodeString("")),
					PrinterLabels.getString(TtcReader.decodeString("")),
					PrinterLabels.getString(PDFPageElement.decodeString("")),
					PrinterLabels.getString(TtcReader.decodeString("")),
					PrinterLabels.getString(PDFPageElement.decodeString(""))	
			};
			mediaTrayCombo = new JComboBox(mediaTrayNames);
			mediaTrayCombo.addItemListener(this);
		}
		return mediaTrayCombo;
	}
	
	/*
	 * lists the various printers available on 
	 * the user's local system ie. from PrinterJob.lookupPrintServices()
	 */
	private JComboBox getPrinterCombo(){
		// The stored printer is selected before the listener is attached, so this first selection
		// writes nothing back; on a non-editable combo a name that is not in the list leaves the
		// first entry selected.
		if (printerCombo == null) {
			printerCombo= new JComboBox(lookupPrinterNames());
			printerCombo.setSelectedItem(documentPrinter.getPrintSettings().getSelectedPrinter());
			printerCombo.addItemListener(this);
		}
		return printerCombo;
	}

	/*
	 * JButton which starts the actual task of
	 * printing the document with the specified
	 * printer properties
	 */
	private JButton getPrintButton() {
		// Handled in actionPerformed, which may ask for a file path before running the job.
		if (printButton == null) {
			printButton = new JButton();
			printButton.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			printButton.addActionListener(this);
			
		}
		return printButton;
	}
	
	/*
	 * JButton that closes out the print dialog
	 * WITHOUT invoking the printing process
	 */
	private JButton getCancelButton() {
		// Disposes the dialog without running the job; changes already written through the
		// listeners stay in the settings.
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}
	
	/*
	 * panel containing the various input fields for custom size:
	 * customWidthField-->user specified custom width
	 * customHeightField-->user specified custom height
	 * customUnitCombo--> combo-box holding various measurement units
	 * and the labels placed around these fields
	 */
	private JPanel getCustomSizePanel(){
		// Seven cells in one row: widthLabel, widthUnitLabel, the width field, heightLabel, the
		// height field, heightUnitLabel and the unit combo; the two fields carry weightx 1.0, so
		// they take any extra width.
		if (customSizePanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.gridx = 6;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 5;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 0;
			heightUnitLabel = new JLabel();
			heightUnitLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.ipadx = 40;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridx = 4;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 0;
			heightLabel = new JLabel();
			heightLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.ipadx = 40;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridx = 2;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints12.gridy = 0;
			widthUnitLabel = new JLabel();
			widthUnitLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridy = 0;
			widthLabel = new JLabel();
			widthLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
		
			customSizePanel = new JPanel();
			customSizePanel.setLayout(new GridBagLayout());
			customSizePanel.add(widthLabel, gridBagConstraints3);
			customSizePanel.add(widthUnitLabel, gridBagConstraints12);
			customSizePanel.add(getCustomWidthField(), gridBagConstraints11);
			customSizePanel.add(heightLabel, gridBagConstraints6);
			customSizePanel.add(getCustomHeightField(), gridBagConstraints2);
			customSizePanel.add(heightUnitLabel, gridBagConstraints5);
			customSizePanel.add(getCustomUnitCombo(), gridBagConstraints);
		}
		return customSizePanel;
	}
	
	/*
	 * combo-box with options for
	 * custom page size unit
	 */
	private JComboBox getCustomUnitCombo(){
		// Index 0 is selected before the listener is attached; the handler maps indices 0, 1 and 2
		// to points, millimetres and inches.
		if (customUnitCombo == null) {
			customUnitCombo = new JComboBox(unitNames);
			customUnitCombo.setSelectedIndex(0);
			customUnitCombo.addItemListener(this);
		}
		return customUnitCombo;
	}
	
	/*
	 * combo-box with the page sizes
	 */
	private JComboBox getPaperSizeCombo(){
		// Created with the first paper name selected; a selection change stores the size and
		// switches between fixed and custom size display.
		if (paperSizeCombo == null) {
			paperSizeCombo = new JComboBox(paperSizeNames);
			paperSizeCombo.addItemListener(this);
		}
		return paperSizeCombo;
	}
	
	/**
	 * Item events set reverse or normal page ordering in the page range settings.
	 */
	private JCheckBox getReverseOrderCheck(){
		if(reversePageOrderCheck == null){
			reversePageOrderCheck = new JCheckBox();
			reversePageOrderCheck.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
			reversePageOrderCheck.addItemListener(this);
		}
		return reversePageOrderCheck;
	}
	
	/*
	 * produces a string array of available printer-names
	 * on the user's system
	 */
	private String[] lookupPrinterNames(){
		// Returns one name per print service, in lookup order; with no services the array is empty
		// and so is the printer combo.
		PrintService[] printerServices = PrinterJob.lookupPrintServices();
		String[] printerNames = new String[printerServices.length];
		for(int i=0; i< printerServices.length; i++){
			printerNames[i] = printerServices[i].getName();
		}
		return printerNames;
	}
	
	
	/**
	 * A caption and the sub-range combo in one row.
	 */
	private JPanel getSubRangePanel(){
		if (subRangePanel == null) {
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridy = 0;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints18.gridx = 1;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints17.gridy = 0;
			JLabel pageSubRangeLabel = new JLabel();
			pageSubRangeLabel.setText(PrinterLabels.getString(TtcReader.decodeString("")));
			
			subRangePanel = new JPanel();
			subRangePanel.setLayout(new GridBagLayout());
			subRangePanel.add(pageSubRangeLabel, gridBagConstraints17);
			subRangePanel.add(getPageRangeCombo(), gridBagConstraints18);
		}
		return subRangePanel;
	}
	
	/*
	 * fills the components of the dialog
	 * with the current print settings
	 */
	protected void initializeComponentsValues(){
		//page size
		String pageSize = documentPrinter.printSettings.getPaperSize().name();
		// The listeners are already attached, so every selection change made here also fires
		// itemStateChanged and writes the same value back into the settings; selecting the item
		// that is already selected fires no event.
		paperSizeCombo.setSelectedItem(pageSize);
		// Any index other than 8 is a fixed size and locks the custom inputs; index 8 unlocks them
		// and loads the stored custom dimensions.
		if (paperSizeCombo.getSelectedIndex() != 8) {
			disableCustomSize();
		}
		else {
			enableCustomSize();
			// Selecting the stored unit fires the custom unit handler, which sets customPageUnit,
			// so updateCustomSize below formats the sizes in that unit; a unit other than these
			// three leaves the combo unchanged.
			if (documentPrinter.printSettings.getCustomPageMeasurementUnit() == MeasurementUnit.POINTS)
				customUnitCombo.setSelectedIndex(0);	
			else 
				if (documentPrinter.printSettings.getCustomPageMeasurementUnit() == MeasurementUnit.MILLIMETERS)
					customUnitCombo.setSelectedIndex(1);
				else 
					if (documentPrinter.printSettings.getCustomPageMeasurementUnit() == MeasurementUnit.INCHES)
						customUnitCombo.setSelectedIndex(2);
			// Shows the width and height from the settings in customPageUnit.
			updateCustomSize();
		}
		
		//orientation
		if (documentPrinter.printSettings.getPageOrientation() == Orientation.PORTRAIT)
			portraitButton.setSelected(true);
		else 
			landscapeButton.setSelected(true);
		
		// The group is built after the selection so the two buttons exclude each other from then
		// on.
		orientationGroup = new ButtonGroup();
		orientationGroup.add(this.portraitButton);
		orientationGroup.add(this.landscapeButton);
		
		//print to file
		if(documentPrinter.printSettings.isPrintToFile()){
			// Selecting the check fires its listener, which sets print-to-file again in the
			// settings.
			printToFileCheck.setSelected(true);
		}else{
			printToFileCheck.setSelected(false);
		}
		
		//page range mode
		Vector pageNumbers = DocUtils.getPageNumbers(documentPrinter.getPrintSettings().getPageRangeSettings(), 
				documentPrinter.getPrintSettings().getDocPageCount(), true);
		// A non-null result from getPageNumbers for the stored range selects the range button on a
		// multi-page document; on a one-page document the range button is disabled and all pages
		// is chosen.
		if(pageNumbers != null){
			// With a page count of 1 there is nothing to pick a range from, so the other branch
			// applies.
			if (documentPrinter.getPrintSettings().getDocPageCount() > 1) {
				pageRangeButton.setEnabled(true);
				pageRangeButton.setSelected(true);
				pageRangeField.setText(documentPrinter.getPrintSettings().getPageRangeSettings().getPageRange());
			}
			else {
				pageRangeButton.setEnabled(false);
				// Selecting this button fires its handler, which replaces the stored page range
				// settings with a new object covering the whole document.
				allPagesButton.setSelected(true);
				pageRangeField.setText("");
			}
		}else{
			pageRangeButton.setEnabled(true);
			allPagesButton.setSelected(true);
			pageRangeField.setText(documentPrinter.getPrintSettings().getPageRangeSettings().getPageRange());
		}
		// Grouping follows the selection, as for orientation.
		pageRangeGroup = new ButtonGroup();
		pageRangeGroup.add(this.allPagesButton);
		pageRangeGroup.add(this.pageRangeButton);
		pageRangeField.setText(documentPrinter.printSettings.getPageRangeSettings().getPageRange());
		// Only EVEN and ODD are matched; any other sub-range mode selects ALL.
		PageRange pageSubRange = documentPrinter.printSettings.getPageRangeSettings().getPageSubRangeMode();
		if (PageRange.EVEN == pageSubRange) {
			pageRangeCombo.setSelectedItem(PageRange.EVEN.name());
		}
		else {
			if (PageRange.ODD == pageSubRange) {
				pageRangeCombo.setSelectedItem(PageRange.ODD.name());		
			}
			else {
				pageRangeCombo.setSelectedItem(PageRange.ALL.name());	
			}
		}
		
		//reverse page order check
		if (documentPrinter.printSettings.getPageRangeSettings().getPageOrdering() == PageOrdering.REVERSE) {
			// Setting the check fires its listener, which stores REVERSE ordering again.
			reversePageOrderCheck.setSelected(true);
		}
		else {
			reversePageOrderCheck.setSelected(false);
		}

		//no. of copies
		copiesField.setText(String.valueOf(documentPrinter.printSettings.getCopies()));
		
		//scaling combo
		String scalingStr = documentPrinter.printSettings.getPageScaling().name();
		// The stored scaling constant is selected by name, which must match an entry of
		// scalingNames.
		scalingCombo.setSelectedItem(scalingStr);
		
		//horizontal alignment combo
		String hAlignStr = documentPrinter.printSettings.getPagePositioning().getHAlignment().name();
		hAlignCombo.setSelectedItem(hAlignStr);
		
		//vertical alignment combo
		String vAlignStr = documentPrinter.printSettings.getPagePositioning().getVAlignment().name();
		vAlignCombo.setSelectedItem(vAlignStr);
		
		//Print autorotate
		autoRotateCheck.setSelected(documentPrinter.printSettings.isAutoPageRotate());
		
		//margins
		marginUnit = documentPrinter.printSettings.marginUnit; 
		// Index 0, 1 or 2 is picked for points, millimetres or inches; a change fires the margin
		// unit handler, which refreshes the fields too.
		if(marginUnit == MeasurementUnit.POINTS){
			marginUnitCombo.setSelectedIndex(0);
		}else if(marginUnit == MeasurementUnit.MILLIMETERS){
			marginUnitCombo.setSelectedIndex(1);
		}else if(marginUnit == MeasurementUnit.INCHES){
			marginUnitCombo.setSelectedIndex(2);
		}
		// Fills the margin fields in the stored unit whether or not the combo fired an event.
		updateMarginFields(marginUnit);
		
		// Collate is meaningful only with copies: 1 copy disables and clears it, while 3 copies
		// enables and checks it, firing a COLLATED write.
		if(documentPrinter.getPrintSettings().getCopies() < 2){
			collateCheck.setEnabled(false);
			collateCheck.setSelected(false);
		}else{
			collateCheck.setEnabled(true);
			collateCheck.setSelected(true);
		}
		// A null tray falls back to MAIN; the loop selects the matching index, so a tray not in
		// the list leaves the combo on its current entry.
		MediaTray currentTray = documentPrinter.getPrintSettings().getMediaTray();
		if(currentTray == null){
			currentTray = MediaTray.MAIN;
		}
		for(int i=0; i<mediaTrays.length; i++){
			if(mediaTrays[i] == currentTray){
				mediaTrayCombo.setSelectedIndex(i);
			}
		}
		// A null sides value falls back to one-sided before the matching index is selected.
		Sides currentSides = documentPrinter.getPrintSettings().getSides();
		if(currentSides == null){
			currentSides = Sides.ONE_SIDED;
		}
		for(int i=0; i<sidesValues.length; i++){
			if(sidesValues[i] == currentSides){
				sidesCombo.setSelectedIndex(i);
				// Sides are enabled only when the range covers at least two pages: from 2 to 5
				// gives 3 and enables the combo; from 1 to 1 gives 0 and disables it.
				if((documentPrinter.printSettings.getToPage() - documentPrinter.printSettings.getFromPage()) >= 1){
					sidesCombo.setEnabled(true);
				}else{
					sidesCombo.setEnabled(false);
				}
			}
		}
	}
	
	/*
	 * Disables the combobox allowing units to be applied 
	 * along with the labels and textfields for the custom size,
	 * and enables the page size label
	 */
	private void disableCustomSize() {
		
		//paper dim
		customSizeLabel.setEnabled(true);
		// customSizeLabel stays enabled while every custom width and height input is disabled,
		// which is the reverse of enableCustomSize.
		customWidthField.setEnabled(false);
		customHeightField.setEnabled(false);
		customUnitCombo.setEnabled(false);
		widthLabel.setEnabled(false);
		widthUnitLabel.setEnabled(false);
		heightLabel.setEnabled(false);
		heightUnitLabel.setEnabled(false);
	}
	
	/*
	 * Enables the combobox allowing units to be applied 
	 * along with the labels and textfields for the custom size,
	 * and disables the page size label
	 */
	private void enableCustomSize() {
		// Requires getCustomSizePanel and getPaperSizePanel to have run, since it touches their
		// fields directly.
		customWidthField.setEnabled(true);
		customHeightField.setEnabled(true);
		customUnitCombo.setEnabled(true);
		
		//paper dim		
		customSizeLabel.setEnabled(false);				
				
		widthLabel.setEnabled(true);
		widthUnitLabel.setEnabled(true);
		heightLabel.setEnabled(true);
		heightUnitLabel.setEnabled(true);
		// Moves focus to the width field so the user can type the custom width at once.
		customWidthField.requestFocusInWindow();
	}
	
	/**
	 * Formats all four margins from the settings in the given unit with a decoded DecimalFormat
	 * pattern.
	 */
	private void updateMarginFields(MeasurementUnit _unit){
		DecimalFormat df = new DecimalFormat(PDFPageElement.decodeString(""));
		try {
			// getPageMargins returns left, top, right and bottom at indices 0 to 3; a
			// DocumentStudioException leaves the fields as they were.
			leftMarginField.setText(df.format(documentPrinter.printSettings.getPageMargins(_unit)[0]));
			topMarginField.setText(df.format(documentPrinter.printSettings.getPageMargins(_unit)[1]));
			rightMarginField.setText(df.format(documentPrinter.printSettings.getPageMargins(_unit)[2]));
			bottomMarginField.setText(df.format(documentPrinter.printSettings.getPageMargins(_unit)[3]));
		} catch (DocumentStudioException e) {
		}
	}

	//updates custom size textfields and related labels
	private void updateCustomSize() {
		// Shows the settings' page dimension, converted to customPageUnit, in the two custom
		// fields.
		DecimalFormat df = new DecimalFormat(PDFPageElement.decodeString(""));
		try {
			// Index 0 is the width and index 1 the height; on a DocumentStudioException the fields
			// keep their text.
			double pageDim[] = documentPrinter.getPrintSettings().getPageDimension(customPageUnit);
			customWidthField.setText(df.format(pageDim[0])); 
			customHeightField.setText(df.format(pageDim[1]));  
		} catch (DocumentStudioException e) {
		}		
	}
	
	//shows the dimensions of the selected paper size
	private void updatePaperDimensions(PaperSize _pageSize) {
		// Reads the fixed width and height straight from the PaperSize constant rather than from
		// the print settings.
		double width = _pageSize.getPageDimension().getWidth();
		double height = _pageSize.getPageDimension().getHeight();
		DecimalFormat df = new DecimalFormat(PDFPageElement.decodeString(""));
		// Both numbers use the same decoded pattern and are joined by a decoded separator into one
		// label text.
		String dimension = df.format(width) + TtcReader.decodeString("") + df.format(height);
		paperDimensionLabel.setText(dimension);
		customSizeLabel.setText(PrinterLabels.getString(PDFPageElement.decodeString("")));
	}
	/**
	 * Created in getPaperSizePanel and toggled by the custom size methods; the paper size handler
	 * blanks it when the custom entry is chosen.
	 */
	private JLabel customSizeLabel;
	/**
	 * Runs on every caret move in the copies field; it only toggles the collate check and never
	 * writes the copy count, which the verifier does.
	 */
	@Override
	public void caretUpdate(CaretEvent e) {
		if(e.getSource() == copiesField){
			
		}
		// Empty text leaves the collate check as it is.
		String str = copiesField.getText().trim();
		if(!str.equals("")){
			int copies;
			try {
				// Text that is not a whole number, such as "2x" or "2.5", is ignored until the
				// user corrects it.
				copies = Integer.parseInt(str);
			} catch (NumberFormatException ex) {
				return;
			}
			// "3" enables the check; "1", "0" or a negative number disables and clears it.
			if(copies > 1){
				collateCheck.setEnabled(true);
			}else{
				collateCheck.setEnabled(false);
				collateCheck.setSelected(false);
			}
		}
	}
	
	//updates the print settings from the selected components
	@Override
	public void itemStateChanged(ItemEvent e) {		
		// Dispatches on the event source. Combo boxes fire DESELECTED for the old item and
		// SELECTED for the new one, so most branches act only on SELECTED to write once per
		// change.
		if(e.getSource() == printerCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){								
				try {
					// A DocumentStudioException from setSelectedPrinter is swallowed; the margins
					// below are reloaded either way.
					documentPrinter.getPrintSettings().setSelectedPrinter(printerCombo.getSelectedItem().toString());
				} catch (DocumentStudioException exception) {
				}
				// Refreshes the margin fields in the unit stored in the settings, which may differ
				// from the unit shown in marginUnitCombo.
				updateMarginFields(documentPrinter.printSettings.marginUnit);				
			}
		} else if(e.getSource() == paperSizeCombo) {			
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Parses the chosen entry back to its constant, which requires the entry to be a
				// PaperSize constant name.
				PaperSize pageSize = PaperSize.valueOf(paperSizeCombo.getSelectedItem().toString());
				int pageSelectedIndex = paperSizeCombo.getSelectedIndex();
				// The custom entry stores the size, blanks both dimension labels and unlocks the
				// custom inputs; any other entry shows its fixed dimensions and locks them.
				if (pageSelectedIndex == 8) {
					documentPrinter.getPrintSettings().setPageSize(pageSize);	
					this.paperDimensionLabel.setText("");
					this.customSizeLabel.setText("");
					enableCustomSize();
				}
				else {
					updatePaperDimensions(pageSize);
					documentPrinter.printSettings.setPageSize(pageSize);
					disableCustomSize();
				}
			}
		} else if(e.getSource() == customUnitCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				// Keeps the field, the settings and the displayed custom size in the same unit; an
				// index outside 0 to 2 changes nothing.
				if (customUnitCombo.getSelectedIndex() == 0) {
					customPageUnit = MeasurementUnit.POINTS;
					documentPrinter.printSettings.setCustomPageMeasurementUnit(customPageUnit);
					updateCustomSize();
				}else if(customUnitCombo.getSelectedIndex() == 1){
					customPageUnit = MeasurementUnit.MILLIMETERS;
					documentPrinter.printSettings.setCustomPageMeasurementUnit(customPageUnit);
					updateCustomSize();
				}else if(customUnitCombo.getSelectedIndex() == 2){
					customPageUnit = MeasurementUnit.INCHES;
					documentPrinter.printSettings.setCustomPageMeasurementUnit(customPageUnit);
					updateCustomSize();
				}
			}			
		} else if(e.getSource() == pageRangeCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				
				// Stores the chosen sub-range mode; the entry must be a PageRange constant name.
				documentPrinter.printSettings.getPageRangeSettings().setPageSubRangeMode(PageRange.valueOf(pageRangeCombo.getSelectedItem().toString()));
			}
		} else if(e.getSource() == scalingCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				// Stores the chosen scaling; the entry must be a PageScaling constant name.
				documentPrinter.printSettings.setPageScaling(PageScaling.valueOf(scalingCombo.getSelectedItem().toString()));
			}
		} else if(e.getSource() == hAlignCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				
				// Changes the horizontal alignment inside the existing page positioning object.
				documentPrinter.printSettings.getPagePositioning().setHAlignment(Horizontal.valueOf(hAlignCombo.getSelectedItem().toString()));
			}			
		} else if(e.getSource() == vAlignCombo){
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings.getPagePositioning().setVAlignment(Vertical.valueOf(vAlignCombo.getSelectedItem().toString()));
			}
		} else if(e.getSource() == portraitButton){
			if(e.getStateChange() == ItemEvent.SELECTED){								
				documentPrinter.printSettings.setPageOrientation(Orientation.PORTRAIT);
			}
		} else if(e.getSource() == landscapeButton){
			if(e.getStateChange() == ItemEvent.SELECTED){
				documentPrinter.printSettings.setPageOrientation(Orientation.LANDSCAPE);
			}
		} else if(e.getSource() == allPagesButton){
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// A one-page document gets an empty range and the sides combo is disabled, since
				// one page cannot fill both sides of a sheet.
				if(documentPrinter.document.getCurrentPageCount().getPageCount() == 1){
					PageRangeSettings prs = new PageRangeSettings("");
					documentPrinter.printSettings.setPageRangeSettings(prs);
					sidesCombo.setEnabled(false);
				}else{
					// For more pages the range is a decoded prefix followed by the page count, so
					// a 5-page document ends the range with "5"; sides are enabled.
					PageRangeSettings prs = new PageRangeSettings(PDFPageElement.decodeString("")+documentPrinter.document.getCurrentPageCount().getPageCount());
					documentPrinter.printSettings.setPageRangeSettings(prs);
					sidesCombo.setEnabled(true);
				}
				this.pageRangeField.setText(documentPrinter.printSettings.getPageRangeSettings().getPageRange());
				// The field shows the whole-document range but cannot be edited while all pages is
				// chosen.
				pageRangeField.setEnabled(false);
			}
		} else if(e.getSource() == pageRangeButton){
			if(e.getStateChange() == ItemEvent.SELECTED) {
				// Unlocks the field and shows the stored range as the starting text to edit.
				pageRangeField.setEnabled(true);
				this.pageRangeField.setText(documentPrinter.printSettings.getPageRangeSettings().getPageRange());
			}
		} else if(e.getSource() == reversePageOrderCheck) {
			if(e.getStateChange() == ItemEvent.SELECTED){
				// Both states are handled because a check box fires a single event per toggle.
				documentPrinter.printSettings.getPageRangeSettings().setPageOrdering(PageOrdering.REVERSE);
			}else if(e.getStateChange() == ItemEvent.DESELECTED){
				documentPrinter.printSettings.getPageRangeSettings().setPageOrdering(PageOrdering.NORMAL);
			}
		} else if(e.getSource() == autoRotateCheck){
			if (e.getStateChange() == ItemEvent.SELECTED) {
				documentPrinter.printSettings.setAutoPageRotate(true);
			}
			else{
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					documentPrinter.printSettings.setAutoPageRotate(false);
				}
			}
		} else if(e.getSource() == printToFileCheck){
			if(e.getStateChange() == ItemEvent.SELECTED){
				documentPrinter.printSettings.printToFile(true);
			}else if(e.getStateChange() == ItemEvent.DESELECTED){
				documentPrinter.printSettings.printToFile(false);
			}
		} else if(e.getSource() == marginUnitCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				// Only the display unit changes; the stored margins stay as they are and are shown
				// again converted to the new unit.
				if(marginUnitCombo.getSelectedIndex() == 0){
					marginUnit = MeasurementUnit.POINTS;
					updateMarginFields(marginUnit);
				}else if(marginUnitCombo.getSelectedIndex() == 1){
					marginUnit = MeasurementUnit.MILLIMETERS;
					updateMarginFields(marginUnit);
				}else if(marginUnitCombo.getSelectedIndex() == 2){
					marginUnit = MeasurementUnit.INCHES;
					updateMarginFields(marginUnit);
				}
			}
		} else if(e.getSource() == mediaTrayCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				int index = mediaTrayCombo.getSelectedIndex();
				// The selected index picks the tray from the parallel mediaTrays array.
				documentPrinter.printSettings.setMediaTray(mediaTrays[index]);
			}
		} else if(e.getSource() == sidesCombo){
			if(e.getStateChange() == ItemEvent.SELECTED){
				int index = sidesCombo.getSelectedIndex();
				// The selected index picks the value from the parallel sidesValues array.
				documentPrinter.printSettings.setSides(sidesValues[index]);
			}
		} else if(e.getSource()== collateCheck){
			if(e.getStateChange() == ItemEvent.SELECTED){
				// Check state maps directly to collated or uncollated sheets.
				documentPrinter.printSettings.setSheetCollate(SheetCollate.COLLATED);
			}else if(e.getStateChange() == ItemEvent.DESELECTED){
				documentPrinter.printSettings.setSheetCollate(SheetCollate.UNCOLLATED);
			}
		}
	}
	
	
	/**
	 * Print runs the job and closes the dialog; Cancel closes it. Events from other sources are
	 * ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == printButton){			
			try {
				
				// Print-to-file first asks for a path; cancelling that prompt returns null, which
				// leaves the dialog open without printing.
				if(documentPrinter.printSettings.isPrintToFile()){
					String path = JOptionPane.showInputDialog(this, TtcReader.decodeString(""), 
							PDFPageElement.decodeString(""),
							JOptionPane.PLAIN_MESSAGE);
					if (path != null) {
						documentPrinter.printSettings.setFileName(path);
					} else {
						return;
					}
				}
				// Runs the job with the settings edited above; the dialog is disposed only after
				// this returns.
				documentPrinter.runPrintJob(false, false);
				dispose();
			} catch (Error j){
				// An Error thrown while printing is reported with its message, and the dialog is
				// then closed.
				JOptionPane.showMessageDialog(this, TtcReader.decodeString("")+ j.getMessage(), 
						PDFPageElement.decodeString(""), JOptionPane.ERROR_MESSAGE);
				dispose();
			} catch (PrinterAbortException p){
				// PrinterAbortException is caught before Exception because it is a subclass; an
				// aborted job gets an information message instead of a warning.
				JOptionPane.showMessageDialog(this, TtcReader.decodeString(""), PDFPageElement.decodeString(""), JOptionPane.INFORMATION_MESSAGE);
				dispose();
			} catch (Exception j){
				// Any other exception is shown as a warning with its message, and the dialog is
				// still disposed.
				JOptionPane.showMessageDialog(this, TtcReader.decodeString("")+j.getMessage(), PDFPageElement.decodeString(""), JOptionPane.WARNING_MESSAGE);
				dispose();
			}
		}else if(e.getSource() == cancelButton){
			// Leaves without printing; settings already written by the listeners are kept.
			dispose();
		}
	}
	
	/**
	 * Validates each text field when focus tries to leave it and writes accepted values into the
	 * print settings. While a message box is shown, the field's verifier is removed and put back
	 * afterwards, so the move of focus to the box does not run verify again.
	 */
	class FieldInputVerifier extends InputVerifier implements FocusListener{
		/**
		 * Returns true only after a value has been accepted and stored; rejected input shows a
		 * message and keeps focus in the field.
		 */
		@Override
		public boolean verify(JComponent _jcomp){
			if(_jcomp == customWidthField){
				try {
					// Parses with the default locale, so under a locale that uses a decimal comma
					// "2,5" reads as 2.5; a leading number is accepted even with trailing text, as
					// with "12ab" giving 12.
					NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
					Number n = numberFormat.parse(customWidthField.getText());
					double width = n.doubleValue(); 
					// Only negative widths are refused: -5 is rejected while 0 is stored.
					if (width < 0) {
						customWidthField.requestFocusInWindow();
						// Focus is requested back and the verifier detached before the message box
						// opens.
						customWidthField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""), 
								PDFCCITT4DecodeFilter.decodeString(""),JOptionPane.ERROR_MESSAGE);
						customWidthField.setInputVerifier(this);
						return false;
					}
					else {
						// An accepted width goes straight into the settings as the custom paper
						// width.
						documentPrinter.printSettings.setCustomPaperWidth(width);
						return true;
					}
				} catch (NumberFormatException e2) {
					// NumberFormatException is not thrown by NumberFormat.parse itself; this
					// handler shows the same message as the range failure.
					customWidthField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""), 
							PDFCCITT4DecodeFilter.decodeString(""), JOptionPane.ERROR_MESSAGE);
					customWidthField.setInputVerifier(this);
					return false;
				} catch (ParseException e1) {
					// ParseException arises when the text does not start with a number, such as
					// "abc", and its own message is shown.
					customWidthField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, e1.getMessage(), ConditionalTableStyle.decodeString(""),
							JOptionPane.ERROR_MESSAGE);
					customWidthField.setInputVerifier(this);
					return false;
				}
			}else if(_jcomp == customHeightField){
				try{
					NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
					Number n = numberFormat.parse(customHeightField.getText());				
					double height = n.doubleValue();
					// Heights below 1 are refused: 0.5 is rejected while 1 is stored.
					if(height < 1){	
						customHeightField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null,PDFCCITT4DecodeFilter.decodeString(""),
								ConditionalTableStyle.decodeString(""), JOptionPane.ERROR_MESSAGE);
						customHeightField.setInputVerifier(this);
						return false;
					}else{
						documentPrinter.printSettings.setCustomPaperHeight(height);						
						return true;
					}
				} catch (NumberFormatException e2) {
					customHeightField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null,PDFCCITT4DecodeFilter.decodeString(""), 
							ConditionalTableStyle.decodeString(""),JOptionPane.ERROR_MESSAGE);
					customHeightField.setInputVerifier(this);
					return false;	
				} catch (ParseException e1) {
					customHeightField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, e1.getMessage(),
							PDFCCITT4DecodeFilter.decodeString(""), JOptionPane.ERROR_MESSAGE);
					customHeightField.setInputVerifier(this);
					return false;					
				}
			}else if(_jcomp == copiesField){
				try{
					NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
					Number n = numberFormat.parse(copiesField.getText().trim());					
					// intValue truncates, so "2.7" counts as 2 copies.
					int copies = n.intValue();
					// Zero or negative counts are rejected and the field is reset to 1.
					if(copies <= 0){
						
						copiesField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""), 
								PDFCCITT4DecodeFilter.decodeString(""),JOptionPane.WARNING_MESSAGE);
						// Resetting the text to 1 leaves the field valid for the next attempt to
						// leave it.
						copiesField.setText(String.valueOf(1));
						copiesField.setInputVerifier(this);
						return false;
					}else{
						// Mirrors caretUpdate, except that 2 or more copies also checks collate.
						if (copies >= 2) {
							collateCheck.setEnabled(true);
							collateCheck.setSelected(true);
						}
						else {
							collateCheck.setSelected(false);
							collateCheck.setEnabled(false);
						}
						// The count is stored only after collate has been set for it.
						documentPrinter.printSettings.setCopies(copies);						
						return true;
					}
				} catch (NumberFormatException e2) {
					copiesField.setInputVerifier(null);				
					JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""),
							PDFCCITT4DecodeFilter.decodeString(""),JOptionPane.WARNING_MESSAGE);
					copiesField.setText(String.valueOf(1));
					copiesField.setInputVerifier(this);
					return false;										
				} catch (ParseException e1) {				
					copiesField.setInputVerifier(null);					
					JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""),
							PDFCCITT4DecodeFilter.decodeString(""),JOptionPane.ERROR_MESSAGE);
					copiesField.setText(String.valueOf(1));
					copiesField.setInputVerifier(this);
					return false;					
				}
			}else if(_jcomp == pageRangeField){
				// The trimmed text is parsed into a fresh PageRangeSettings and tested against the
				// document's current page count.
				String enteredStr1 = pageRangeField.getText().trim();
				if(enteredStr1 == null){
					pageRangeField.setText(documentPrinter.printSettings.getPageRangeSettings().getPageRange());
					pageRangeField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""), 
							PDFCCITT4DecodeFilter.decodeString(""),JOptionPane.WARNING_MESSAGE);
					pageRangeField.setInputVerifier(this);
					return false;
				}else{
					PageRangeSettings sRng = new PageRangeSettings(enteredStr1);
					// getPageNumbers lists the pages the expression selects; a null or empty list
					// falls through to the final false, keeping focus in the field.
					Vector subIndexArr = DocUtils.getPageNumbers(sRng, documentPrinter.document.getCurrentPageCount().getPageCount(), true);
					if(subIndexArr != null){
						if(!subIndexArr.isEmpty()){
							// A range of one page disables the sides combo; more pages enable it.
							if(subIndexArr.size() == 1){
								sidesCombo.setEnabled(false);
							}else{
								sidesCombo.setEnabled(true);
							}
							// Only the text is copied into the existing page range settings, so
							// the sub-range mode and ordering there are kept.
							documentPrinter.printSettings.getPageRangeSettings().setPageRange(enteredStr1);
							return true;
						}
					}
				}
			}else if(_jcomp == leftMarginField){
				// The margin is parsed in the default locale and stored in the unit currently
				// shown, marginUnit.
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number n = numberFormat.parse(leftMarginField.getText().trim());
					double d = n.doubleValue(); 					
					// setLeftMargin may throw DocumentStudioException for a value it refuses; that
					// handler restores the stored left margin.
					documentPrinter.printSettings.setLeftMargin(d,marginUnit);
					return true;
				} catch (NumberFormatException e) {
					// On failure the field is refilled from the stored margin at index 0,
					// formatted with this NumberFormat rather than the dialog's DecimalFormat.
					leftMarginField.setInputVerifier(null);					
					try {
						String str = numberFormat.format(documentPrinter.printSettings.getPageMargins(marginUnit)[0]);
						leftMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null,e1.getMessage(),ConditionalTableStyle.decodeString(""), 
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}				
					JOptionPane.showMessageDialog(null,PDFCCITT4DecodeFilter.decodeString(""), 
							ConditionalTableStyle.decodeString(""), JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {					
					// Text that does not start with a number is replaced by the stored value
					// before the parse error message is shown.
					try {
						String str = numberFormat.format(documentPrinter.printSettings.getPageMargins(marginUnit)[0]);
						leftMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null,e1.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					leftMarginField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null,e.getMessage(),ConditionalTableStyle.decodeString(""), 
							JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					// A value the settings refused is replaced by the one still stored, and the
					// refusal message is shown.
					try {
						String str = numberFormat.format(documentPrinter.printSettings.getPageMargins(marginUnit)[0]);
						leftMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null,e1.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					leftMarginField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null,e.getMessage(),ConditionalTableStyle.decodeString(""), 
							JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				}				
			}else if(_jcomp == topMarginField){
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
				try {					
					Number n = numberFormat.parse(topMarginField.getText().trim());
					double d = n.doubleValue(); 					
					// Same flow as the left margin, for index 1 of getPageMargins.
					documentPrinter.printSettings.setTopMargin(d,marginUnit);
					return true;
				} catch (NumberFormatException e) {
					topMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[1]));
						topMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
								JOptionPane.WARNING_MESSAGE);
						topMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""), 
							PDFCCITT4DecodeFilter.decodeString(""), JOptionPane.INFORMATION_MESSAGE);			
					topMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					topMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[1]));
						topMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),ConditionalTableStyle.decodeString(""), 
								JOptionPane.INFORMATION_MESSAGE);
					}
					JOptionPane.showMessageDialog(null,e.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
							JOptionPane.ERROR_MESSAGE);					
					topMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException f) {
					topMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[1]));
						topMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),ConditionalTableStyle.decodeString(""), 
								JOptionPane.INFORMATION_MESSAGE);
						topMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null,f.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
							JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier(this);
					return false;
				}
			}else if(_jcomp == rightMarginField){
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number n = numberFormat.parse(rightMarginField.getText().trim());
					double d = n.doubleValue(); 					
					// Same flow as the left margin, for index 2 of getPageMargins.
					documentPrinter.printSettings.setRightMargin(d, marginUnit);
					return true;
				} catch (NumberFormatException e) {
					rightMarginField.setInputVerifier(null);					
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[2]));
						rightMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),ConditionalTableStyle.decodeString(""), 
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null,PDFCCITT4DecodeFilter.decodeString(""), 
							ConditionalTableStyle.decodeString(""), JOptionPane.WARNING_MESSAGE);				
					rightMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException e) {
					rightMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[2]));
						rightMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}					
					JOptionPane.showMessageDialog(null,e.getMessage(),ConditionalTableStyle.decodeString(""), JOptionPane.ERROR_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					rightMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[2]));
						rightMarginField.setText(str);
					} catch (DocumentStudioException e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}					
					JOptionPane.showMessageDialog(null,e.getMessage(),ConditionalTableStyle.decodeString(""),
							JOptionPane.WARNING_MESSAGE);				
					rightMarginField.setInputVerifier(this);
					return false;
				}
			}else if(_jcomp == bottomMarginField){
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
				try {
					Number n = numberFormat.parse(bottomMarginField.getText().trim());
					double d = n.doubleValue(); 					
					// Same flow as the left margin, for index 3 of getPageMargins; its restore
					// steps catch any Exception rather than only DocumentStudioException.
					documentPrinter.printSettings.setBottomMargin(d, marginUnit);
					return true;
				} catch (NumberFormatException e) {
					bottomMarginField.setInputVerifier(null);					
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[3]));
						bottomMarginField.setText(str);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),PDFCCITT4DecodeFilter.decodeString(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;						
					}
					JOptionPane.showMessageDialog(null,ConditionalTableStyle.decodeString(""), 
							PDFCCITT4DecodeFilter.decodeString(""), JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;				
				} catch (ParseException e) {
					bottomMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[3]));
						bottomMarginField.setText(str);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),
								ConditionalTableStyle.decodeString(""),JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null,e.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
							JOptionPane.ERROR_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				} catch (DocumentStudioException e) {
					bottomMarginField.setInputVerifier(null);
					try {
						String str = numberFormat.format((documentPrinter.printSettings.getPageMargins(marginUnit)[3]));
						bottomMarginField.setText(str);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null,e1.getMessage(),ConditionalTableStyle.decodeString(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null,e.getMessage(),PDFCCITT4DecodeFilter.decodeString(""), 
							JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				}
			}				
			// Reached for a component this verifier does not know, or for a page range that
			// selects no pages.
			return false;
		}
		
		/**
		 * No work is done when a field gains focus.
		 */
		@Override
		public void focusGained(FocusEvent e){

		}	
		
		@Override
		public void focusLost(FocusEvent e){
			// The cast requires the event source to be a JTextField; the verification result is
			// discarded here.
			JTextField source = (JTextField) e.getSource();
			shouldYieldFocus(source);
		}
		
		/**
		 * Swing calls this before focus leaves a verified field; returning false keeps focus in
		 * that field.
		 */
		@Override
		public boolean shouldYieldFocus(JComponent input){
			// Gives verify's result unchanged, so the side effects of verify, such as storing a
			// value or showing a message box, run on every check.
			boolean isValid = verify(input);
			if(isValid){
				return true;
			}else{
				return false;
			}
		}
	}
}
