/*
 * Base event for viewer notifications that carries only its source object; subclasses add the
 * changed value.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.util.EventObject;

public class ViewerEvent extends EventObject {
    private static final long serialVersionUID = 1;

    public ViewerEvent(Object source) {
        super(source);
    }
}
