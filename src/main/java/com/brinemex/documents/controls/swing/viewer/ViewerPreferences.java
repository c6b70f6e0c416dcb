package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.Preferences;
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

import java.beans.PropertyChangeListener;

/**
 * Contains preferences used by the viewer.
 */
public class ViewerPreferences extends Preferences {

    private ViewerPasswordSettings passwordSettings;
    
    /**
     * Constructs a ViewerPreferences object with the default preferences.
     * 
     * @see #createViewerPreferences createViewerPreferences
     */
    public ViewerPreferences() {
    	super();
        passwordSettings = new ViewerPasswordSettings();
    }

    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(PageLoadedEvent.decodeString("")); //NONNLS

        strBuf.append(renderingSettings.toString());
        strBuf.append(""); //NONNLS

        strBuf.append(passwordSettings.toString());
        strBuf.append(']'); //NONNLS
        return strBuf.toString();
    }

    @Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		super.addPropertyChangeListener(listener);
        passwordSettings.addPropertyChangeListener(listener);
	}
    
    /**
     * Gets the password related settings.
     * 
     * @return an instance of {@link ViewerPasswordSettings}
     */
    @Override
    public ViewerPasswordSettings getPasswordSettings() {
        return passwordSettings;
    }

    /**
     * Creates a ViewerPreferences object with specific preferences.
     *
     * @param alphaInterpolation a string containing values of the {@link com.brinemex.documents.enums.AlphaInterpolation
     *        AlphaInterpolation} enumeration type
     * @param attempts a string specifying the number of password attempts
     * @param colorRendering a string containing values of the {@link com.brinemex.documents.enums.ColorRendering ColorRendering} enumeration
     * @param dithering a string containing values of the {@link com.brinemex.documents.enums.Dithering Dithering} enumeration
     * @param antiAlias a string containing values of the {@link com.brinemex.documents.enums.AntiAlias AntiAlias} enumeration
     * @param fractionalMetrics a string containing values of the {@link com.brinemex.documents.enums.FractionalMetrics
     *        FractionalMetrics} enumeration
     * @param textAntiAlias a string containing values of the {@link com.brinemex.documents.enums.TextAntiAlias
     *        TextAntiAlias} enumeration
     * @param textLCDContrast a string containing values of the {@link com.brinemex.documents.enums.TextLCDContrast
     *        TextLCDContrast} enumeration
     * @param dpiX string containing the horizontal resolution specified in dots per inch
     * @param dpiY string containing the vertical resolution specified in dots per inch
     * @param resolutionMode a string containing values of the {@link com.brinemex.core.enums.ResolutionMode
     *        ResolutionMode} enumeration
     * @param isForceFullPermission specifies whether full permission should be forced for an incoming document
     * @param interpolation a string containing a value of the {@link com.brinemex.documents.enums.Interpolation
     *        Interpolation} enumeration
     * @param isImageSmoothing specifies whether image smoothing is done
     * @param isShowDialog specifies whether the dialog requested to input a password should be displayed 
     * @param strokeControl a string containing a value of the {@link com.brinemex.documents.enums.StrokeControl
     *        StrokeControl} enumeration
     * @param imageSmoothingAlgorithm a string containing a value of the {@link com.brinemex.documents.enums.ImageSmoothingAlgorithm
     *        ImageSmoothingAlgorithm} enumeration   
     * @return the created ViewerPreferences object
     */
    public static ViewerPreferences createViewerPreferences(String imageSmoothingAlgorithm, String isImageSmoothing, String interpolation,
                                                          String alphaInterpolation, String colorRendering, String dithering, String antiAlias, String strokeControl,
	                                                      String dpiX, String dpiY, String resolutionMode, String fractionalMetrics,
                                                          String textAntiAlias, String textLCDContrast,
                                                          String attempts, String isForceFullPermission,  String isShowDialog) {
        ViewerPreferences displaySettings = new ViewerPreferences();

        ImageSmoothingAlgorithm algorithmSmoothingType = ImageSmoothingAlgorithm.valueOf(imageSmoothingAlgorithm);
        displaySettings.getRenderingSettings().getImage().setImageSmoothingAlgorithm(algorithmSmoothingType);
        
        Boolean smoothingType = Boolean.valueOf(isImageSmoothing);
        displaySettings.getRenderingSettings().getImage().setImageSmoothing(smoothingType);
        
        Interpolation interpolationPref = Interpolation.valueOf(interpolation);
        displaySettings.getRenderingSettings().getImage().setInterpolation(interpolationPref);
        
        AlphaInterpolation alphaInterpolationPref = AlphaInterpolation.valueOf(alphaInterpolation);
        displaySettings.getRenderingSettings().getColor().setAlphaInterpolation(alphaInterpolationPref);
        
        ColorRendering colorRenderingPref = ColorRendering.valueOf(colorRendering);
        displaySettings.getRenderingSettings().getColor().setColorRendering(colorRenderingPref);
        
        Dithering ditheringPref = Dithering.valueOf(dithering);
        displaySettings.getRenderingSettings().getColor().setDithering(ditheringPref);

        AntiAlias antiAliasType = AntiAlias.valueOf(antiAlias);
        displaySettings.getRenderingSettings().getLineArt().setAntiAlias(antiAliasType);

        StrokeControl strokeControlType = StrokeControl.valueOf(strokeControl);
        displaySettings.getRenderingSettings().getLineArt().setStrokeControl(strokeControlType);

        int dpiXInt = Integer.parseInt(dpiX);
        displaySettings.getRenderingSettings().getResolution().setDpiX(dpiXInt);

        int dpiYInt = Integer.parseInt(dpiY);
        displaySettings.getRenderingSettings().getResolution().setDpiY(dpiYInt);

        ResolutionMode resolutionModePref = ResolutionMode.valueOf(resolutionMode);
        displaySettings.getRenderingSettings().getResolution().setResolutionMode(resolutionModePref);

        FractionalMetrics fractionalMetricsPref = FractionalMetrics.valueOf(fractionalMetrics);
        displaySettings.getRenderingSettings().getText().setFractionalMetrics(fractionalMetricsPref);

        TextAntiAlias textAntiAliasPref = TextAntiAlias.valueOf(textAntiAlias);
        displaySettings.getRenderingSettings().getText().setTextAntiAlias(textAntiAliasPref);

        TextLCDContrast textLCDContrastPref = TextLCDContrast.valueOf(textLCDContrast);
        displaySettings.getRenderingSettings().getText().setTextLCDContrast(textLCDContrastPref);

        int attemptsInt = Integer.parseInt(attempts);
        displaySettings.getPasswordSettings().setAttempts(attemptsInt);

        boolean isForceFullPermissionBoolValue = Boolean.valueOf(isForceFullPermission);
        displaySettings.getPasswordSettings().setForceFullPermission(isForceFullPermissionBoolValue);

        boolean isShowDialogBoolValue = Boolean.valueOf(isShowDialog);
        displaySettings.getPasswordSettings().setShowDialog(isShowDialogBoolValue);
        return displaySettings;
    }
}
