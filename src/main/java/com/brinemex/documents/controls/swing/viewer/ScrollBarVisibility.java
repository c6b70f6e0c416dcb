package com.brinemex.documents.controls.swing.viewer;

/**
 * When a scroll bar of the viewer is shown.
 */
public enum ScrollBarVisibility {
    Always
}
