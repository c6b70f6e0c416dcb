package com.brinemex.documents.controls.swing.viewer;

/**
 * Scroll bar settings used internally by the Swing viewer.
 */
class ScrollBarSettings extends ScrollBarInfo {

}
