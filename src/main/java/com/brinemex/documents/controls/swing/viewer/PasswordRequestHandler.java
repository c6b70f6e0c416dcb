/*
 * Handles a document's password request by forwarding it to one viewer listener as a
 * ViewerNeedPasswordEvent and copying the answer back into the original event. If the viewer has
 * any registered listeners, their answer is used; otherwise the user is asked in a Swing dialog
 * until the attempt limit in the viewer's password settings is passed. The viewer must be a
 * ViewerPanel, because the handler casts it to read the listener list.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.DocumentListenerAdapter;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.enums.Operation;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

class PasswordRequestHandler extends DocumentListenerAdapter
{
	Operation operation;
	IViewer viewer;
	private DocumentViewerListener viewerListener;
	private ViewerNeedPasswordEvent passwordEvent;
	
	public PasswordRequestHandler(IViewer viewer, Operation operation, DocumentViewerListener viewerListener)
	{
		this.viewerListener = viewerListener;
		this.operation = operation;
		this.viewer = viewer;
	}
	
	@Override
	public void needPassword(NeedPasswordEvent event) {
		// With no listener the original event is left unchanged.
		if(viewerListener == null) { return; }
		
		passwordEvent = new ViewerNeedPasswordEvent(event.getDocument(), Operation.LOAD_DOCUMENT);
		passwordEvent.setPassword(event.getPassword());
		passwordEvent.setForceFullPermission(event.isForceFullPermission());
		passwordEvent.setCallAgainIfUnsuccessful(event.isCallAgainIfUnsuccessful());
		viewerListener.needPassword(passwordEvent);
		
		// Throws ClassCastException if the viewer is not a ViewerPanel.
		ViewerPanel swingViewer = (ViewerPanel)viewer;
		int numOfEventLisnrs = swingViewer.getViewerListeners().length;
		if( numOfEventLisnrs > 0 ) {
			event.setPassword(passwordEvent.getPassword());
			event.setCallAgainIfUnsuccessful(passwordEvent.isCallAgainIfUnsuccessful());
		} else {
			int attemptsLimit = viewer.getPreferences().getPasswordSettings().getAttempts();
			int attemptCount = event.getAttemptCount();
			// With a limit of 3, attempts 1 to 3 open the dialog and the fourth answers with
			// callAgain set to false, which ends the retries.
			if( attemptsLimit >= attemptCount ) {
				JPanel panel = new JPanel(new FlowLayout());
				JPasswordField pf = new JPasswordField(10);
				panel.add(new JLabel(OOXMLPackagePartRelationship.decodeString("")));
				panel.add(pf);
				pf.requestFocus();

				// The dialog is modal, so this call blocks until the user closes it, and the
				// password is then read from the field.
				JOptionPane.showMessageDialog( viewer.getComponent(), panel,
						Size.decodeString(""),
						JOptionPane.QUESTION_MESSAGE );
				String password = ""; 
				char[] pass = pf.getPassword();
				try { 
					password = new String(pass);
				} finally { 
					// After the String copy is made, the char array is overwritten with spaces and
					// the field is cleared.
					Arrays.fill( pass, ' ' );
					pf.setText("");
				}
				event.setPassword( password );
				event.setCallAgainIfUnsuccessful(true);
			} else {
				event.setPassword(passwordEvent.getPassword());
				event.setCallAgainIfUnsuccessful(false);
			}
		}
		// Every path that reaches here takes the force-full-permission flag from the viewer event.
		event.setForceFullPermission(passwordEvent.isForceFullPermission());
	}
}
