/*
 * Builds a Swing panel that shows the viewer's rendering and password options as an editable tree.
 * The constructor sets the panel's white background first and then calls six private builders.
 * Each builder creates a label and an input control per option, stores both in fields and wraps
 * the pair in a LabelledComponentPanel row. The row arrays are grouped into NamedList vectors,
 * nested into rendering groups plus a password group, and handed to a JTree whose cells are drawn
 * and edited by one SettingsCellEditor. The input controls are public fields, so outside code
 * reads the chosen values from them once construction is done.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.dom.Styles;
import com.brinemex.documents.enums.AlphaInterpolation;
import com.brinemex.documents.enums.AntiAlias;
import com.brinemex.documents.enums.ColorRendering;
import com.brinemex.documents.enums.Dithering;
import com.brinemex.documents.enums.FractionalMetrics;
import com.brinemex.documents.enums.ImageSmoothingAlgorithm;
import com.brinemex.documents.enums.Interpolation;
import com.brinemex.documents.enums.StrokeControl;
import com.brinemex.documents.enums.TextAntiAlias;
import com.brinemex.documents.enums.TextLCDContrast;
import com.brinemex.core.graphics.Font;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;

public class ViewerPreferencesEditorPanel extends JPanel {

    /**
     * Every field here is assigned only inside the create methods the constructor calls, so all of
     * them are non-null once the constructor returns. Combo boxes hold enum constants, so
     * getSelectedItem returns the constant itself rather than a string.
     */
    public JCheckBox showDialogCheckBox;
    public JComboBox antiAliasCombokBox;
    public JComboBox textLCDContrastCombokBox;
    JLabel imageSmoothingLabel;
    JLabel textLCDContrastLabel;
    public JComboBox resolutionModeCombokBox;
    public JComboBox fractionalMetricsCombokBox;
    JLabel dpiXLabel;
    JLabel interpolationLabel;
    /**
     * JPanel is Serializable, so the class pins its serial version to a fixed value.
     */
    private static final long serialVersionUID = 1L;
    public JCheckBox forceFullPermissionCheckBox;
    public JComboBox colorRenderingCombokBox;
    JLabel antiAliasLabel;
    /**
     * Free text with no input check; ViewerPreferences.createViewerPreferences turns dpi and
     * attempts strings into ints with Integer.parseInt, which throws NumberFormatException on
     * non-numeric text.
     */
    public JTextField dpiXTextField;
    JLabel ditheringLabel;
    public JComboBox imageSmoothingAlgorithmCombokBox;
    JLabel alphaInterpolationLabel;
    JLabel resolutionModeLabel;
    JLabel attemptsLabel;
    JLabel fractionalMetricsLabel;
    JLabel showDialogLabel;
    public JComboBox strokeControlCombokBox;
    public JComboBox textAntiAliasCombokBox;
    public JComboBox interpolationCombokBox;
    public JTextField dpiYTextField;
    public JCheckBox imageSmoothingCheckBox;    
    JLabel imageSmoothingAlgorithmLabel;
    public JTextField attemptstField;
    JLabel textAntiAliasLabel;
    JLabel forceFullPermissionLabel;
    JLabel dpiYLabel;
    public JComboBox alphaInterpolationCombokBox;
    public JComboBox ditheringCombokBox;
    JLabel colorRenderingLabel;
    JLabel strokeControlLabel;
    
    /**
     * Returns the three password rows in a fixed order, show-dialog, attempts and
     * force-full-permission, and that array order is the order handed to NamedList.
     */
    private JPanel[] createPasswordPanels() {
        JPanel[] passwordPanels = new JPanel[3];

        // Show Dialog
        showDialogLabel = new JLabel(Styles.decodeString("")); //NONNLS
        // A new JCheckBox starts unchecked, so show-dialog and force-full-permission both start
        // off unless a caller sets them.
        showDialogCheckBox = new JCheckBox();
        // Copies the panel background, which is already white because the constructor sets it
        // before any builder runs.
        showDialogCheckBox.setBackground(this.getBackground());
        passwordPanels[0] = new LabelledComponentPanel(showDialogLabel, showDialogCheckBox);

        // Attempts
        attemptsLabel = new JLabel(Font.decodeString("")); //NONNLS
        attemptstField = new JTextField();
        attemptstField.setBackground(this.getBackground());
        // A fresh settings object is built only to read its default attempt count, so the field
        // starts in step with ViewerPasswordSettings rather than a number repeated here.
        ViewerPasswordSettings pwdSettings = new ViewerPasswordSettings();
        attemptstField.setText(String.valueOf(pwdSettings.getAttempts()));
        // Gives the field a fixed 50 by 20 pixel preferred size, since an empty JTextField would
        // otherwise ask for almost no width.
        attemptstField.setPreferredSize(new Dimension(50, 20));
        passwordPanels[1] = new LabelledComponentPanel(attemptsLabel, attemptstField);

        // Force Full Permission
        forceFullPermissionLabel = new JLabel(Styles.decodeString("")); //NONNLS
        forceFullPermissionCheckBox = new JCheckBox();
        forceFullPermissionCheckBox.setBackground(this.getBackground());
        passwordPanels[2] = new LabelledComponentPanel(forceFullPermissionLabel, forceFullPermissionCheckBox);

        return passwordPanels;
    }

    private JPanel[] createColorPanels() {
        // The array length must match the number of rows filled in below; an unfilled slot would
        // be handed on as null.
        JPanel[] colorPanels = new JPanel[3];

        // Dihthering
        ditheringLabel = new JLabel(Font.decodeString("")); //NONNLS
        ditheringCombokBox = new JComboBox();
        ditheringCombokBox.setBackground(this.getBackground());
        // Fills the box with every Dithering constant in declaration order.
        for(Dithering dithering : Dithering.values()) {
            ditheringCombokBox.addItem(dithering);
        }
        // Adding the first item to an empty JComboBox selects it automatically, so this call
        // replaces that selection with the intended default.
        ditheringCombokBox.setSelectedItem(Dithering.DEFAULT);
        colorPanels[0] = new LabelledComponentPanel(ditheringLabel, ditheringCombokBox);

        // Alpha Interpolation
        alphaInterpolationLabel = new JLabel(Styles.decodeString("")); //NONNLS
        alphaInterpolationCombokBox = new JComboBox();
        alphaInterpolationCombokBox.setBackground(this.getBackground());
        for(AlphaInterpolation alphaInterpolation : AlphaInterpolation.values()) {
            alphaInterpolationCombokBox.addItem(alphaInterpolation);
        }
        alphaInterpolationCombokBox.setSelectedItem(AlphaInterpolation.QUALITY);
        colorPanels[1] = new LabelledComponentPanel(alphaInterpolationLabel, alphaInterpolationCombokBox);

        // Color Rendering
        colorRenderingLabel = new JLabel(Font.decodeString("")); //NONNLS
        colorRenderingCombokBox = new JComboBox();
        colorRenderingCombokBox.setBackground(this.getBackground());
        for(ColorRendering colorRendering : ColorRendering.values()) {
            colorRenderingCombokBox.addItem(colorRendering);
        }
        colorRenderingCombokBox.setSelectedItem(ColorRendering.QUALITY);
        colorPanels[2] = new LabelledComponentPanel(colorRenderingLabel, colorRenderingCombokBox);

        return colorPanels;
    }

    /**
     * The three rows are mode, horizontal dpi and vertical dpi in that order.
     */
    private JPanel[] createResolutionPanels() {
        JPanel[] resolutionPanels = new JPanel[3];

        // Resolution Mode
        resolutionModeLabel = new JLabel(Styles.decodeString("")); //NONNLS
        resolutionModeCombokBox = new JComboBox();
        resolutionModeCombokBox.setBackground(this.getBackground());
        for(ResolutionMode resolutionMode : ResolutionMode.values()) {
            resolutionModeCombokBox.addItem(resolutionMode);
        }
        resolutionModeCombokBox.setSelectedItem(ResolutionMode.USE_SOURCE);
        resolutionPanels[0] = new LabelledComponentPanel(resolutionModeLabel, resolutionModeCombokBox);

        // Only used to read the default dpi values; the panel keeps no reference to it after this
        // method returns.
        RenderingSettings.ResolutionSettings resSettings = new RenderingSettings.ResolutionSettings();

        // DPI X
        dpiXLabel = new JLabel(Font.decodeString("")); //NONNLS
        dpiXTextField = new JTextField();
        // The number is shown as text, for example a default dpi of 96 becomes the string "96",
        // and the user may type anything over it.
        dpiXTextField.setText(String.valueOf(resSettings.getDpiX()));
        dpiXTextField.setPreferredSize(new Dimension(50, 20));
        dpiXTextField.setBackground(this.getBackground());
        resolutionPanels[1] = new LabelledComponentPanel(dpiXLabel, dpiXTextField);

        // DPI Y
        dpiYLabel = new JLabel(Styles.decodeString("")); //NONNLS
        dpiYTextField = new JTextField();
        dpiYTextField.setText(String.valueOf(resSettings.getDpiY()));
        dpiYTextField.setPreferredSize(new Dimension(50, 20));
        dpiYTextField.setBackground(this.getBackground());
        resolutionPanels[2] = new LabelledComponentPanel(dpiYLabel, dpiYTextField);

        return resolutionPanels;
    }

    /**
     * Order matters: the background must be set before the create methods run, because each of
     * them copies this.getBackground() into its controls.
     */
    public ViewerPreferencesEditorPanel() {

        // Asks for 400 by 500 pixels; the actual size still depends on the enclosing layout.
        this.setPreferredSize(new Dimension(400, 500));
        this.setBackground(Color.white);
        this.setLayout(new BorderLayout());

        // Create Panels
        JPanel[] imageFiltersPanels = createImagePanels();
        JPanel[] resolutionPanels = createResolutionPanels();
        JPanel[] textPanels = createTextPanels();
        JPanel[] lineArtProcessingPanels = createLineArtPanels();
        JPanel[] colorProcessingPanels = createColorPanels();
        JPanel[] passwordPanels = createPasswordPanels();

        // Create lists
        Vector imageList = new NamedList(Font.decodeString(""), imageFiltersPanels); //NONNLS
        Vector resList = new NamedList(Styles.decodeString(""), resolutionPanels); //NONNLS
        Vector textList = new NamedList(Font.decodeString(""), textPanels); //NONNLS
        Vector lineArtList = new NamedList(Styles.decodeString(""), lineArtProcessingPanels); //NONNLS
        Vector colorList = new NamedList(Font.decodeString(""), colorProcessingPanels); //NONNLS
        Vector pwdList = new NamedList(Styles.decodeString(""), passwordPanels); //NONNLS

        // Built empty and filled by add, so its five rendering groups appear in the order added:
        // image, resolution, text, line art, color.
        Vector renderingSettingsList = new NamedList(Font.decodeString("")); //NONNLS
        renderingSettingsList.add(imageList);
        renderingSettingsList.add(resList);
        renderingSettingsList.add(textList);
        renderingSettingsList.add(lineArtList);
        renderingSettingsList.add(colorList);

        // The password group sits beside the rendering group as a sibling, not inside it.
        Object settingsChildren[] = {renderingSettingsList, pwdList};
        Vector settingsList = new NamedList(Styles.decodeString(""), settingsChildren); //NONNLS

        Object rootChildren[] = {settingsList};
        // The outer vector itself is not shown; JTree's Vector constructor puts its elements under
        // a hidden root it creates, so settingsList becomes the one top-level row.
        Vector root = new NamedList("", rootChildren); //NONNLS

        JTree tree = new JTree(root);

        // getRowCount is read again on every pass, and each expandRow makes more rows visible, so
        // the loop reaches nested levels as well. For example, starting with one row, expanding it
        // adds the two group rows, and the loop then goes on to expand those too.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        // One instance serves as both editor and renderer, so SettingsCellEditor must implement
        // both TreeCellEditor and TreeCellRenderer.
        SettingsCellEditor settingsCellEditor = new SettingsCellEditor();
        tree.setCellEditor(settingsCellEditor);
        tree.setCellRenderer(settingsCellEditor);
        tree.setBackground(this.getBackground());
        // Without this the tree never calls its cell editor, and the embedded controls would only
        // be drawn, not usable.
        tree.setEditable(true);
        // The layout constraint passed here comes from decodeString and tells the BorderLayout
        // which region holds the tree.
        this.add(tree, Font.decodeString("")); //NONNLS

        setVisible(true);
    }
    
    private JPanel[] createLineArtPanels() {
        // Line art has only two options, anti-alias and stroke control, so this array is shorter
        // than the others.
        JPanel[] lineArtProcessingPanels = new JPanel[2];

        // Anti Alias
        antiAliasLabel = new JLabel(Styles.decodeString("")); //NONNLS
        antiAliasCombokBox = new JComboBox();
        antiAliasCombokBox.setBackground(this.getBackground());
        for(AntiAlias antiAlias : AntiAlias.values()) {
            antiAliasCombokBox.addItem(antiAlias);
        }
        // Overrides the automatic first-item selection so anti-alias starts on.
        antiAliasCombokBox.setSelectedItem(AntiAlias.ON);
        lineArtProcessingPanels[0] = new LabelledComponentPanel(antiAliasLabel, antiAliasCombokBox);

        // Stroke Control
        strokeControlLabel = new JLabel(Font.decodeString("")); //NONNLS
        strokeControlCombokBox = new JComboBox();
        strokeControlCombokBox.setBackground(this.getBackground());
        for(StrokeControl strokeControl : StrokeControl.values()) {
            strokeControlCombokBox.addItem(strokeControl);
        }
        strokeControlCombokBox.setSelectedItem(StrokeControl.PURE);
        lineArtProcessingPanels[1] = new LabelledComponentPanel(strokeControlLabel, strokeControlCombokBox);

        return lineArtProcessingPanels;
    }

    
    /**
     * Image rows are smoothing on/off, smoothing algorithm and interpolation, in that order.
     */
    private JPanel[] createImagePanels() {
        JPanel[] imageFiltersPanels = new JPanel[3];
        
        //Image Smoothing
        imageSmoothingLabel = new JLabel(Styles.decodeString("")); //NONNLS
	    imageSmoothingCheckBox = new JCheckBox();
        imageSmoothingCheckBox.setBackground(this.getBackground());
        imageFiltersPanels[0] = new LabelledComponentPanel(imageSmoothingLabel, imageSmoothingCheckBox);
        
        // Smoothing Algorithm
        imageSmoothingAlgorithmLabel = new JLabel(Font.decodeString("")); //NONNLS
	    imageSmoothingAlgorithmCombokBox = new JComboBox();
        imageSmoothingAlgorithmCombokBox.setBackground(this.getBackground());
        for(ImageSmoothingAlgorithm imageSmoothingAlgorithm : ImageSmoothingAlgorithm.values()) {
            imageSmoothingAlgorithmCombokBox.addItem(imageSmoothingAlgorithm);
        }
        // Preselects SCALE_DEFAULT even though the smoothing check box beside it starts unchecked.
        imageSmoothingAlgorithmCombokBox.setSelectedItem(ImageSmoothingAlgorithm.SCALE_DEFAULT);
        imageFiltersPanels[1] = new LabelledComponentPanel(imageSmoothingAlgorithmLabel, imageSmoothingAlgorithmCombokBox);

        // Interpolation
        interpolationLabel = new JLabel(Styles.decodeString("")); //NONNLS
        interpolationCombokBox = new JComboBox();
        interpolationCombokBox.setBackground(this.getBackground());
        for(Interpolation interpolation : Interpolation.values()) {
            interpolationCombokBox.addItem(interpolation);
        }
        interpolationCombokBox.setSelectedItem(Interpolation.BICUBIC);
        imageFiltersPanels[2] = new LabelledComponentPanel(interpolationLabel, interpolationCombokBox);        

        return imageFiltersPanels;
    }
    /**
     * Text rows are anti-alias, fractional metrics and LCD contrast, each a combo box over every
     * constant of its enum.
     */
    private JPanel[] createTextPanels() {
        JPanel[] textPanels = new JPanel[3];

        // Text Antialias
        textAntiAliasLabel = new JLabel(Font.decodeString("")); //NONNLS
        textAntiAliasCombokBox = new JComboBox();
        textAntiAliasCombokBox.setBackground(this.getBackground());
        for(TextAntiAlias textAntiAlias : TextAntiAlias.values()) {
            textAntiAliasCombokBox.addItem(textAntiAlias);
        }
        textAntiAliasCombokBox.setSelectedItem(TextAntiAlias.ON);
        textPanels[0] = new LabelledComponentPanel(textAntiAliasLabel, textAntiAliasCombokBox);

        // Fractional Metrics
        fractionalMetricsLabel = new JLabel(Styles.decodeString("")); //NONNLS
        fractionalMetricsCombokBox = new JComboBox();
        fractionalMetricsCombokBox.setBackground(this.getBackground());
        for(FractionalMetrics fractionalMetrics : FractionalMetrics.values()) {
            fractionalMetricsCombokBox.addItem(fractionalMetrics);
        }
        fractionalMetricsCombokBox.setSelectedItem(FractionalMetrics.ON);
        textPanels[1] = new LabelledComponentPanel(fractionalMetricsLabel, fractionalMetricsCombokBox);

        // Text LCD Contrast
        textLCDContrastLabel = new JLabel(Font.decodeString("")); //NONNLS
        textLCDContrastCombokBox = new JComboBox();
        textLCDContrastCombokBox.setBackground(this.getBackground());
        for(TextLCDContrast textLCDContrast : TextLCDContrast.values()) {
            textLCDContrastCombokBox.addItem(textLCDContrast);
        }
        // LCD contrast defaults to NONE, while the other two text options default to ON.
        textLCDContrastCombokBox.setSelectedItem(TextLCDContrast.NONE);
        textPanels[2] = new LabelledComponentPanel(textLCDContrastLabel, textLCDContrastCombokBox);

        return textPanels;
    }    
    
}
