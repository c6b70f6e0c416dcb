/*
 * Checks the bean property editor for Zoom, whose value is read from the fields of its custom
 * ZoomEditorPanel. Also checks the two text factories, Zoom.createZoom and
 * ViewerPreferences.createViewerPreferences. The second factory must map its string arguments by
 * position onto rendering and password settings, and must throw IllegalArgumentException when a
 * name matches no enum constant.
 */
package com.brinemex.documents.controls.swing.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.documents.enums.Dithering;
import com.brinemex.documents.enums.ImageSmoothingAlgorithm;
import com.brinemex.documents.enums.Interpolation;
import com.brinemex.documents.enums.StrokeControl;
import com.brinemex.documents.enums.TextAntiAlias;
import org.junit.jupiter.api.Test;

class ViewerPropertyEditorsTest {

    @Test
    void zoomEditorAppliesWhatItsPanelHolds() {
        ZoomPropertyEditor editor = new ZoomPropertyEditor();
        // Even with a null value, the editor hands out a custom editor panel, whose
        // package-private fields the test fills directly.
        editor.setValue(null);
        ZoomEditorPanel panel = (ZoomEditorPanel) editor.getCustomEditor();
        panel.zoomPercentageTextField.setText("150");
        panel.zoomModeComboBox.setSelectedItem(ZoomMode.FitWidth);

        // getValue builds the Zoom from what the panel's text field and combo box hold at that
        // moment: 150 percent at FitWidth.
        Zoom zoom = (Zoom) editor.getValue();
        assertEquals(150.0, zoom.getZoomPercentage());
        assertEquals(ZoomMode.FitWidth, zoom.getZoomMode());
        assertTrue(editor.supportsCustomEditor());
        // The editor has no text form, so setAsText throws IllegalArgumentException and a value
        // has to come through setValue or the custom panel.
        assertThrows(IllegalArgumentException.class, () -> editor.setAsText("150"));

        // createZoom takes the percentage and the mode's name as strings, and keeps a fractional
        // percentage such as 75.5.
        Zoom parsed = Zoom.createZoom("75.5", "FitPage");
        assertEquals(75.5, parsed.getZoomPercentage());
        assertEquals(ZoomMode.FitPage, parsed.getZoomMode());
    }

    @Test
    void zoomEditorGivesBackTheZoomItWasSet() {
        ZoomPropertyEditor editor = new ZoomPropertyEditor();
        // The panel is not touched after setValue, so getValue must give back the zoom that was
        // set, 75 percent at FitPage.
        editor.setValue(new Zoom(ZoomMode.FitPage, 75));
        Zoom zoom = (Zoom) editor.getValue();
        assertEquals(75.0, zoom.getZoomPercentage());
        assertEquals(ZoomMode.FitPage, zoom.getZoomMode());
    }

    @Test
    void preferencesAreBuiltFromTheirTextForm() {
        // The 17 strings are read in a fixed order; the assertions tie positions to settings, such
        // as the 9th and 10th to the horizontal and vertical DPI, and the last three to attempts,
        // full permission and the dialog.
        ViewerPreferences preferences = ViewerPreferences.createViewerPreferences("SCALE_SMOOTH", "true", "BILINEAR",
                "SPEED", "SPEED", "DISABLE", "OFF", "NORMALIZE", "144", "96", "USE_SPECIFIED_DPI", "OFF", "GASP", "NONE",
                "5", "true", "false");
        assertEquals(ImageSmoothingAlgorithm.SCALE_SMOOTH, preferences.getRenderingSettings().getImage().getImageSmoothingAlgorithm());
        assertTrue(preferences.getRenderingSettings().getImage().isImageSmoothing());
        assertEquals(Interpolation.BILINEAR, preferences.getRenderingSettings().getImage().getInterpolation());
        assertEquals(Dithering.DISABLE, preferences.getRenderingSettings().getColor().getDithering());
        assertEquals(StrokeControl.NORMALIZE, preferences.getRenderingSettings().getLineArt().getStrokeControl());
        assertEquals(144, preferences.getRenderingSettings().getResolution().getDpiX());
        assertEquals(96, preferences.getRenderingSettings().getResolution().getDpiY());
        assertEquals(ResolutionMode.USE_SPECIFIED_DPI, preferences.getRenderingSettings().getResolution().getResolutionMode());
        assertEquals(TextAntiAlias.GASP, preferences.getRenderingSettings().getText().getTextAntiAlias());
        assertEquals(5, preferences.getPasswordSettings().getAttempts());
        assertTrue(preferences.getPasswordSettings().isForceFullPermission());
        assertFalse(preferences.getPasswordSettings().isShowDialog());
        // SHARP in the first position matches no ImageSmoothingAlgorithm, so the whole call throws
        // IllegalArgumentException instead of falling back to a default.
        assertThrows(IllegalArgumentException.class, () -> ViewerPreferences.createViewerPreferences("SHARP", "true",
                "BILINEAR", "SPEED", "SPEED", "DISABLE", "OFF", "NORMALIZE", "144", "96", "USE_SPECIFIED_DPI", "OFF",
                "GASP", "NONE", "5", "true", "false"));
    }
}
