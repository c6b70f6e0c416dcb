package com.brinemex.documents.controls.swing.viewer;

/**
 * How the zoom percentage of the pages in the viewer is determined.
 */
public enum ZoomMode {
    ActualSize,
    FitPage,
    FitWidth,
    CustomZoomPercent
}
