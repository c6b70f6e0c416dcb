/*
 * Shows a small overlay inside the viewer's scroll pane with an optional page preview image above
 * a page number label, placed at the right middle of the visible area. The constructor builds
 * previewPanel, lays it out with GridBagLayout, adds it hidden to the scroll pane, and sizes it.
 * setTrackingPageNum records the page, updates the label text on the event thread, and calls
 * showPreview when the viewer is adjusting or previews apply to the current layout. hidePreview
 * hides the overlay again, and it shares this instance's lock with showPreview.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageLayoutMode;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.word.ThemeFont;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class is used to display the tracking page panel in the Swing viewer
 */
public class DocumentViewerTrackingPagePanel extends JPanel{
	
	JLabel previewImageLabel;

	JLabel pageNumLabel;

	JPanel previewPanel;
	
	private ViewerPanel viewer;
	
	/**
	 * Starts at 0 and only takes positive values afterwards, because setTrackingPageNum ignores
	 * anything 0 or less.
	 */
	int trackingPageNum = 0;
	
	protected boolean showPagePreviewImage;
	
	private static final long serialVersionUID = 1L;

	synchronized void hidePreview() {
		previewPanel.setVisible(false);
	}
	
	/**
	 * Uses the label's current laid-out size, which is 0 by 0 before any layout; the constructor
	 * relies on this when it sizes previewPanel.
	 */
	public Dimension getPreferredSize() {
		
		Icon icon = previewImageLabel.getIcon();
	    
		int width = 0, height = 0;
		
	    if(icon == null) {
			width = pageNumLabel.getWidth();
			height = pageNumLabel.getHeight();
	    } else {
		    width = previewImageLabel.getWidth();
			height = previewImageLabel.getHeight();
	    }
	    
	    return new Dimension(width, height);
	  }
	
	/**
	 * The one-argument constructor first copies the flag from the viewer, and this value then
	 * replaces it.
	 */
	public DocumentViewerTrackingPagePanel(ViewerPanel v, boolean showPagePreviewImage) {
		this(v);
		this.showPagePreviewImage = showPagePreviewImage;
	}
	
	protected void setTrackingPageNum(int pn) {
		
		if (pn <= 0) {
			return;
		}
		
		int oldTrackingPageNum = trackingPageNum;
		trackingPageNum = pn;
		
		final String temp1 = ExceptionMessages.getString(ThemeFont.decodeText("")) + MainDocumentParser.decodeString("");
		final String temp2 = ThemeFont.decodeText("") +
								ExceptionMessages.getString(MainDocumentParser.decodeString("")) + ThemeFont.decodeText("");
		
		// The label is updated on the event dispatch thread, and the runnable reads
		// trackingPageNum when it runs, so a newer call made before it runs shows the newer
		// number.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pageNumLabel.setText(temp1 + trackingPageNum + temp2 + viewer.getPageCount());
			}
		});
		
		// The preview is always shown while the viewer is adjusting; otherwise it appears only
		// when previews are enabled and the layout mode is single page or side by side.
		if (viewer.isAdjusting() ||
				(showPagePreviewImage &&
					(viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE ||
					viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE))) {
			showPreview(oldTrackingPageNum);
		}
	}
	
	public DocumentViewerTrackingPagePanel(ViewerPanel v) {
		viewer = v;
		
		GridBagLayout layout = new GridBagLayout();
		previewPanel = new JPanel(layout);
		previewPanel.setBackground(Color.black);
		previewPanel.setBorder(BorderFactory.createEtchedBorder());
		showPagePreviewImage = v.isPreviewEnabled();
		previewImageLabel = new JLabel();
		
		pageNumLabel = new JLabel("");
		pageNumLabel.setBackground(Color.black);
		pageNumLabel.setForeground(Color.white);
		pageNumLabel.setOpaque(true);
		
		//Constraints and display settings for the preview image label
		GridBagConstraints imageLabelConstraints = new GridBagConstraints();
		imageLabelConstraints.gridx = 0;
		imageLabelConstraints.gridy = 0;
		imageLabelConstraints.insets = new Insets(5, 5, 5, 5);
		imageLabelConstraints.fill = GridBagConstraints.NONE;
		imageLabelConstraints.anchor = GridBagConstraints.CENTER;
		previewPanel.add(previewImageLabel, imageLabelConstraints);
		
		//Constraints and display settings for the page number label
		imageLabelConstraints.gridx = 0;
		// Reusing the same constraints object is allowed because GridBagLayout keeps its own copy
		// of the constraints on each add.
		imageLabelConstraints.gridy = 1;
		
		previewPanel.setVisible(false);
		previewPanel.add(pageNumLabel, imageLabelConstraints);
		// The overlay goes into the viewer's scroll pane, not into this panel, so its coordinates
		// are those of the scroll pane.
		v.scrollPane.add(previewPanel);
		previewPanel.setSize(this.getPreferredSize().width, this.getPreferredSize().height);
	}
	
	synchronized void showPreview(int oldTrackingPageNum)
	{
		// No preview is shown when the whole document is already visible: a single page, or two
		// pages side by side without the first page shown alone.
		if (viewer.getPageCount() == 1 ||
						(viewer.getPageCount() == 2 &&
								viewer.getPageLayout().getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE &&
								!viewer.isFirstPageAlone())) {
			return;
		}
		
		// Keeps the overlay 25 pixels clear of the right edge of the visible area.
		int rightScrollDist = 25;
		Rectangle visRect = viewer.scrollPane.getVisibleRect();
		// For example, with a visible rectangle at x 0 and 800 wide and a panel 120 wide, x is 800
		// - 120 - 25 = 655; with y 300, height 600 and panel height 100, y is 300 + 250 = 550.
		int previewPanelX = visRect.x + (visRect.width - previewPanel.getSize().width - rightScrollDist);
		int previewPanelY = visRect.y + (visRect.height - previewPanel.getSize().height) / 2;
		
		previewPanel.setBounds(
				previewPanelX,
				previewPanelY,
				previewPanel.getPreferredSize().width,
				previewPanel.getPreferredSize().height);
		previewPanel.setVisible(true);
		previewPanel.repaint();
	}
}
