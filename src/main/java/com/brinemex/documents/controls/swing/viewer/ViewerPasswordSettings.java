/*
 * Extends PasswordSettings with an attempt count, 3 by default, and a show-dialog flag, true by
 * default. Both setters fire a property change through the inherited propertyChangeSupport with
 * the old and new values, so listeners added through addPropertyChangeListener see each change.
 * toString lists showDialog, attempts and the inherited forceFullPermission.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.PasswordSettings;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.beans.PropertyChangeListener;

public class ViewerPasswordSettings extends PasswordSettings {
    private int attempts;
    private boolean showDialog = true;

    public boolean isShowDialog() {
        return this.showDialog;
    }

    @Override // com.brinemex.documents.PasswordSettings
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
    }

    public void setAttempts(int attempts) {
        int oldValue = this.attempts;
        this.attempts = attempts;
        // PropertyChangeSupport fires nothing when the old and new values are equal. Changing 3 to
        // 3 fires no event, while changing 3 to 5 fires one with old 3 and new 5.
        this.propertyChangeSupport.firePropertyChange(ConditionalTableStyle.decodeString(""), oldValue, attempts);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
        buffer.append(this.showDialog);
        buffer.append("");
        buffer.append(this.attempts);
        buffer.append("");
        buffer.append(this.forceFullPermission);
        // Closes the bracketed list that the leading text opens.
        buffer.append(']');
        return buffer.toString();
    }

    public ViewerPasswordSettings() {
        this.attempts = 3;
    }

    public void setShowDialog(boolean showDialog) {
        boolean oldValue = this.showDialog;
        this.showDialog = showDialog;
        // The old value is read before the field is overwritten, so listeners receive both, for
        // example true then false.
        this.propertyChangeSupport.firePropertyChange(ConditionalTableStyle.decodeString(""), oldValue, showDialog);
    }

    public int getAttempts() {
        return this.attempts;
    }
}
