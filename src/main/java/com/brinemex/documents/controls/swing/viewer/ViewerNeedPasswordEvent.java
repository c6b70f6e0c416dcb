/*
 * Viewer-specific NeedPasswordEvent raised for a document and the Operation needing a password; it
 * adds nothing beyond its distinct type.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.IDocument;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

public class ViewerNeedPasswordEvent extends NeedPasswordEvent {
    private static final long serialVersionUID = 1;

    public ViewerNeedPasswordEvent(IDocument source, Operation operation) {
        super(source, operation);
    }
}
