package com.brinemex.documents.controls.swing.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ViewerPropertyEditorsTest {

    @Test
    void zoomEditorAppliesWhatItsPanelHolds() {
        ZoomPropertyEditor editor = new ZoomPropertyEditor();
        editor.setValue(null);
        ZoomEditorPanel panel = (ZoomEditorPanel) editor.getCustomEditor();
        panel.zoomPercentageTextField.setText("150");
        panel.zoomModeComboBox.setSelectedItem(ZoomMode.FitWidth);

        Zoom zoom = (Zoom) editor.getValue();
        assertEquals(150.0, zoom.getZoomPercentage());
        assertEquals(ZoomMode.FitWidth, zoom.getZoomMode());
        assertTrue(editor.supportsCustomEditor());
        assertThrows(IllegalArgumentException.class, () -> editor.setAsText("150"));

        Zoom parsed = Zoom.createZoom("75.5", "FitPage");
        assertEquals(75.5, parsed.getZoomPercentage());
        assertEquals(ZoomMode.FitPage, parsed.getZoomMode());
    }
}
