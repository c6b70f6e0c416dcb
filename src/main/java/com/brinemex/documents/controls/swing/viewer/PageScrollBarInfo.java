/*
 * Empty subclass of ScrollBarInfo that adds no fields or behaviour.
 */
package com.brinemex.documents.controls.swing.viewer;

class PageScrollBarInfo extends ScrollBarInfo {

}
