/*
 * Edits a ViewerPreferences value through a custom Swing panel instead of through text. setValue
 * copies the image, text, line-art, color, resolution and password settings of the given object
 * into the panel's check boxes, combo boxes and text fields. getValue reads the panel back into
 * that same stored object and returns it, so the panel and the stored object are the state the two
 * methods share. getCustomEditor hands out the panel inside a scroll pane, and
 * getJavaInitializationString builds a source string from whatever getValue returns.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.enums.ResolutionMode;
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
import com.brinemex.documents.image.RelativePageSizePercent;
import com.brinemex.documents.office.OfficeDocumentParser;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/** Property editor for {@link ViewerPreferences} */
public class ViewerPreferencesPropertyEditor extends PropertyEditorSupport
{
	/**
	 * Created once in the constructor and reused for every value; setValue writes into its
	 * controls and the apply methods read them back.
	 */
	private ViewerPreferencesEditorPanel editorPanel = null;
	/**
	 * Returned by getCustomEditor in place of the panel itself, so a panel taller than the host
	 * area scrolls vertically.
	 */
	JScrollPane scrollPane;
	public ViewerPreferencesPropertyEditor()
	{
		// The panel has to exist before any setValue call, because setValue writes straight into
		// its fields; no value is set here, so super.getValue() stays null until setValue or
		// getValue runs.
		editorPanel = new ViewerPreferencesEditorPanel();
		scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(editorPanel);
	}
	@Override
	public boolean supportsCustomEditor()
	{
		// Returning true tells property tools to show getCustomEditor's component rather than a
		// text field.
		return true;
	}
	@Override
	public void setAsText(String text) throws IllegalArgumentException
	{
		// Every text input is rejected, so the value can change only through setValue or the
		// panel.
		throw new IllegalArgumentException(OfficeDocumentParser.decodeString(""));
	}
	@Override
	public Object getValue()
	{
		// With no stored value yet, setValue(null) stores a default ViewerPreferences and loads it
		// into the panel, so the cast below never receives null.
		if(super.getValue() == null)
		{
			setValue(null);
		}
		
		ViewerPreferences viewerPreferences = 
			(ViewerPreferences)super.getValue();
	
		// The panel's current contents overwrite the stored object on each call, so callers get
		// the same mutated instance every time. Rendering settings go first; if a DPI field fails
		// to parse, the exception leaves getValue before the password settings are touched.
		applyRenderingSettings(viewerPreferences);

		applyPasswordSettings(viewerPreferences);

		return viewerPreferences;
	}
	@Override
	public void setValue(Object obj)
	{
		// A null value is replaced by a new ViewerPreferences carrying its constructor defaults.
		if(obj == null)
		{
			obj = new ViewerPreferences();
		}
		
		ViewerPreferences viewerPreferences = (ViewerPreferences)obj;
		// Each control is loaded from its matching nested settings group, in the order image,
		// text, line art, color, resolution and then password settings.
		this.editorPanel.imageSmoothingCheckBox.setSelected(viewerPreferences.getRenderingSettings().getImage().isImageSmoothing());
		this.editorPanel.imageSmoothingAlgorithmCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getImage().getImageSmoothingAlgorithm());
		this.editorPanel.interpolationCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getImage().getInterpolation());
		this.editorPanel.fractionalMetricsCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getText().getFractionalMetrics());
		this.editorPanel.textAntiAliasCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getText().getTextAntiAlias());
		this.editorPanel.textLCDContrastCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getText().getTextLCDContrast());
		this.editorPanel.antiAliasCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getLineArt().getAntiAlias());
		this.editorPanel.strokeControlCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getLineArt().getStrokeControl());
		this.editorPanel.alphaInterpolationCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getColor().getAlphaInterpolation());
		this.editorPanel.ditheringCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getColor().getDithering());
		this.editorPanel.colorRenderingCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getColor().getColorRendering());
		this.editorPanel.resolutionModeCombokBox.setSelectedItem(viewerPreferences.getRenderingSettings().getResolution().getResolutionMode());
		// Integers are shown as decimal text, for example a dpiX of 150 becomes "150", which
		// applyRenderingSettings later turns back into an int with Integer.parseInt.
		this.editorPanel.dpiXTextField.setText(String.valueOf(viewerPreferences.getRenderingSettings().getResolution().getDpiX()));
		this.editorPanel.dpiYTextField.setText(String.valueOf(viewerPreferences.getRenderingSettings().getResolution().getDpiY()));
		this.editorPanel.showDialogCheckBox.setSelected(viewerPreferences.getPasswordSettings().isShowDialog());
		this.editorPanel.forceFullPermissionCheckBox.setSelected(viewerPreferences.getPasswordSettings().isForceFullPermission());
		this.editorPanel.attemptstField.setText(String.valueOf(viewerPreferences.getPasswordSettings().getAttempts()));
		// Stored last, so the property change event that PropertyEditorSupport fires here reaches
		// listeners only after the panel shows the new value.
		super.setValue(obj);
	}
	@Override
	public Component getCustomEditor()
	{
		return scrollPane;
	}
	@Override
    public String getJavaInitializationString() 
    {
        // Going through getValue means the string reflects the panel's current edits, and a bad
        // number in the panel throws here too.
        ViewerPreferences viewerPreferences = (ViewerPreferences)getValue();
        StringBuffer sb = new StringBuffer();
        // The class name is followed by all seventeen settings, in an order unlike setValue's:
        // smoothing algorithm, smoothing flag, interpolation, alpha interpolation, color
        // rendering, dithering, anti-alias, stroke control, dpiX, dpiY, resolution mode,
        // fractional metrics, text anti-alias, LCD contrast, attempts, force-full-permission,
        // show-dialog. Enum values are appended via their toString, and the separators alternate
        // between the two decodeString sources.
        sb.append(ViewerPreferences.class.getName()).
        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getImage().getImageSmoothingAlgorithm()).
        append(OfficeDocumentParser.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getImage().isImageSmoothing()).
        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getImage().getInterpolation()).
        append(OfficeDocumentParser.decodeString("")).

        append(viewerPreferences.getRenderingSettings().getColor().getAlphaInterpolation()).
        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getColor().getColorRendering()).
        append(OfficeDocumentParser.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getColor().getDithering()).

        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getLineArt().getAntiAlias()).
        append(OfficeDocumentParser.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getLineArt().getStrokeControl()).
        append(RelativePageSizePercent.decodeString("")).
        
        append(viewerPreferences.getRenderingSettings().getResolution().getDpiX()).
        append(OfficeDocumentParser.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getResolution().getDpiY()).
        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getResolution().getResolutionMode()).
        append(OfficeDocumentParser.decodeString("")).

        append(viewerPreferences.getRenderingSettings().getText().getFractionalMetrics()).
        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getRenderingSettings().getText().getTextAntiAlias()).
        append(OfficeDocumentParser.decodeString("")).

        append(viewerPreferences.getRenderingSettings().getText().getTextLCDContrast()).
        append(RelativePageSizePercent.decodeString("")).

        append(viewerPreferences.getPasswordSettings().getAttempts()).
        append(OfficeDocumentParser.decodeString("")).
        append(viewerPreferences.getPasswordSettings().isForceFullPermission()).
        append(RelativePageSizePercent.decodeString("")).
        append(viewerPreferences.getPasswordSettings().isShowDialog()).
        append(OfficeDocumentParser.decodeString(""));
        
        return sb.toString();
    }
	@Override
	public String getAsText() 
	{
        // PropertyEditorSupport reads its stored value directly instead of calling this getValue,
        // so panel edits not yet applied do not appear in this text.
        return super.getAsText();
	}
	@Override
	public String[] getTags() 
	{
        // Null means there is no fixed list of choices for tools to offer.
        return null;
	}
	
	/**
	 * Each combo cast assumes the selected item is the matching enum type; an item of another type
	 * would throw ClassCastException.
	 */
	private void applyRenderingSettings(ViewerPreferences viewerPreferences) 
	{
		boolean imageSmoothing = this.editorPanel.imageSmoothingCheckBox.isSelected();
		viewerPreferences.getRenderingSettings().getImage().setImageSmoothing(imageSmoothing);
		ImageSmoothingAlgorithm imageSmoothingAlgorithm = (ImageSmoothingAlgorithm)(this.editorPanel.imageSmoothingAlgorithmCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getImage().setImageSmoothingAlgorithm(imageSmoothingAlgorithm);
		Interpolation interpolation = (Interpolation)(this.editorPanel.interpolationCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getImage().setInterpolation(interpolation);
		FractionalMetrics fractionalMetrics = (FractionalMetrics)(this.editorPanel.fractionalMetricsCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getText().setFractionalMetrics(fractionalMetrics);
		TextAntiAlias textAntiAlias = (TextAntiAlias)(this.editorPanel.textAntiAliasCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getText().setTextAntiAlias(textAntiAlias);
		TextLCDContrast textLCDContrast = (TextLCDContrast)(this.editorPanel.textLCDContrastCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getText().setTextLCDContrast(textLCDContrast);
		AntiAlias antiAlias = (AntiAlias)(this.editorPanel.antiAliasCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getLineArt().setAntiAlias(antiAlias);
		StrokeControl strokeControl = (StrokeControl)(this.editorPanel.strokeControlCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getLineArt().setStrokeControl(strokeControl);
		AlphaInterpolation alphaInterpolation = (AlphaInterpolation)(this.editorPanel.alphaInterpolationCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getColor().setAlphaInterpolation(alphaInterpolation);
		Dithering dithering = (Dithering)(this.editorPanel.ditheringCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getColor().setDithering(dithering);
		ColorRendering colorRendering = (ColorRendering)(this.editorPanel.colorRenderingCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getColor().setColorRendering(colorRendering);
		ResolutionMode resolutionMode = (ResolutionMode)(editorPanel.resolutionModeCombokBox.getSelectedItem());
		viewerPreferences.getRenderingSettings().getResolution().setResolutionMode(resolutionMode);
		String dpiX = this.editorPanel.dpiXTextField.getText();
		String dpiY = this.editorPanel.dpiYTextField.getText();
		// Both DPI fields must hold a plain decimal int; text such as "96.5" or blank throws
		// NumberFormatException after the image, text, line-art, color and resolution-mode fields
		// were already written, leaving the object partly updated.
		int dpiXInt = Integer.parseInt(dpiX);
		int dpiYInt = Integer.parseInt(dpiY);
		viewerPreferences.getRenderingSettings().getResolution().setDpiX(dpiXInt);
		viewerPreferences.getRenderingSettings().getResolution().setDpiY(dpiYInt);
	}
	/**
	 * Runs only after applyRenderingSettings has finished without an exception.
	 */
	private void applyPasswordSettings(ViewerPreferences viewerPreferences)
	{
		ViewerPasswordSettings passwordSettings = viewerPreferences.getPasswordSettings();
		
		boolean showDialog = this.editorPanel.showDialogCheckBox.isSelected();
		passwordSettings.setShowDialog(showDialog);
		boolean forceFullPermission = this.editorPanel.forceFullPermissionCheckBox.isSelected();
		passwordSettings.setForceFullPermission(forceFullPermission);
		
		String attempts = this.editorPanel.attemptstField.getText();
		// The attempts text must parse as an int, "3" giving 3; anything else throws after both
		// flags above are already set.
		int attemptsInt = Integer.parseInt(attempts);
		passwordSettings.setAttempts(attemptsInt);
	}
	
	
	/**
	 * Returns a string the same length as the input, with each character XORed by one of two keys;
	 * a null input fails at length().
	 */
	public static String decryptString(String sEncrypted) 
	{
		int iKey1 = 3;
		int iKey2 = 4;
		int iKey3 = 3;
		int iKey4 = 5;
		int i=0;
		int j=0;
		int k=0;
		int m=0;
		
		// Both keys come from the four int constants through shifts and XORs and stay fixed for
		// the whole loop.
		m = iKey2 << iKey2;
		m = m ^ ((2 ^ iKey4) << 1);
		// Output characters are written at the same index they were read from, so order is
		// preserved.
		char[] char_array = new char[sEncrypted.length()];
		j = iKey1 << iKey3;
		i = j ^ iKey1;
		int l = 0;
		// Walks the string from the end, alternating between the two XOR keys
		for(k=sEncrypted.length()-1;k>=0;)
		{
			// The key depends on a character's distance from the end: the last character uses m,
			// the one before it i, and so on, so a three-character string uses m, i, m for indexes
			// 2, 1, 0.
			l = k;
			k = k - 1 ;
			char_array[l] = (char) (sEncrypted.charAt(l)^m);
			// Stops after the m step when the length is odd, so charAt is never called with -1.
			if(k < 0) break;
			l = k;
			k = k - 1 ;
			char_array[l] = (char) (sEncrypted.charAt(l)^i);
		}
		
		return new String(char_array);
	}

}
