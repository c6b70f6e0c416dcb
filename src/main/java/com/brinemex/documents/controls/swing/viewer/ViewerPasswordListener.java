/*
 * Answers a document's password request by first copying it into a ViewerNeedPasswordEvent for the
 * LOAD_DOCUMENT operation and passing that to the DocumentViewerListener given at construction.
 * The reply written back then comes from one of three places: the forwarded event when the viewer
 * panel has its own viewer listeners, a modal password dialog when the password settings allow it,
 * or otherwise the forwarded event with retries turned off. The viewer must be a ViewerPanel,
 * since it is cast to one.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.DocumentListenerAdapter;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;

import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

class ViewerPasswordListener extends DocumentListenerAdapter 
{
    Operation operation;
    
    private ViewerNeedPasswordEvent passwordEvent;
    private DocumentViewerListener viewerListener;
    
    IViewer viewer;
    
    public ViewerPasswordListener(IViewer viewer, Operation operation, 
            DocumentViewerListener docViewerListener) {
        this.viewerListener = docViewerListener;
        this.operation = operation;
        this.viewer = viewer;
    }
        
    @Override
    public void needPassword(NeedPasswordEvent event) {
        // Without a listener the request is left as it came in, so no password, retry or
        // permission value is changed.
        if (viewerListener == null) return;
        
        // The event is always forwarded to the DocumentViewerListener. The password
        // dialog is shown only when the viewer has no registered viewer listeners
        // and its password settings ask for the dialog.
        
        passwordEvent = new ViewerNeedPasswordEvent(event.getDocument(), Operation.LOAD_DOCUMENT);
        passwordEvent.setPassword(event.getPassword());
        passwordEvent.setForceFullPermission(event.isForceFullPermission());
        passwordEvent.setCallAgainIfUnsuccessful(event.isCallAgainIfUnsuccessful());
        
        viewerListener.needPassword(passwordEvent);
        
        ViewerPanel panel = (ViewerPanel)viewer;
        DocumentViewerListener[] listeners = panel.getViewerListeners();
        if(listeners.length > 0){
            
            event.setPassword(passwordEvent.getPassword());
            event.setCallAgainIfUnsuccessful(passwordEvent.isCallAgainIfUnsuccessful());
        } else{
            // With attempts set to 3, the dialog is shown for attempt counts up to 3, and a count
            // of 4 drops to the else branch.
            int noOfAttempts = viewer.getPreferences().getPasswordSettings().getAttempts();
            int attemptCount = event.getAttemptCount();
            
            if (viewer.getPreferences().getPasswordSettings().isShowDialog() && noOfAttempts >= attemptCount) {
                
                JPanel passwordPanel = new JPanel(new FlowLayout());
                JPasswordField password = new JPasswordField(10);
                passwordPanel.add(new JLabel(ScrollBarInfo.decodeString("")));
                passwordPanel.add(password);
                
                password.requestFocus();
                
                JOptionPane.showMessageDialog(viewer.getComponent(),
                        passwordPanel, FileInfo.decodeString(""),
                        JOptionPane.QUESTION_MESSAGE);
                // An empty string stays as the password if the array cannot be turned into a
                // String.
                String pass = "";
                char[] passChar = password.getPassword();
                try {
                    pass = new String(passChar);
                } finally {
                    // Blanks the char array and the field after copying, so the typed characters
                    // do not remain in either.
                    Arrays.fill(passChar, ' ');
                    password.setText("");
                }
                event.setPassword(pass);
                // Asks for another request if this password fails, and each new request raises the
                // attempt count checked above.
                event.setCallAgainIfUnsuccessful(true);
            } else{
                event.setPassword(passwordEvent.getPassword());
                event.setCallAgainIfUnsuccessful(false);
            }
        }
        // Reached on every path past the null check, so the forwarded event's full-permission
        // choice always wins.
        event.setForceFullPermission(passwordEvent.isForceFullPermission());
    }
    
}
