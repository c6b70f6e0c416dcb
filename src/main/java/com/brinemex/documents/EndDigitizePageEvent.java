package com.brinemex.documents;

import com.brinemex.core.dom.IDigitizedPage;
import com.brinemex.core.dom.IPage;

/**
 * EndDigitizePageEvent is the notification indicating the completion of the digitizing of a page.
 */
public class EndDigitizePageEvent extends DocumentEvent {

    private IDigitizedPage digitizedPage;
    
    private IPage sourcePage;
    
    private static final long serialVersionUID = 1L;

    /**
     * Returns the digitized page created in the target document.
     * @return IDigitizedPage corresponding to the page just digitized.
     */
    public IDigitizedPage getDigitizedPage() {
        return this.digitizedPage;
    }
    
    /**
     * Returns the parsed Page from the source document.
     * @return IPage corresponding to the page just digitized.
     */
    public IPage getSourcePage() {
        return this.sourcePage;
    }

    /**
     * Creates a new EndDigitizePageEvent with the document and page that originated the event.
     * @param document the source document that originated the event.
     * @param sourcePage the source page that originated the event.
     * @param digitizedPage the digitized page that originated the event.
     */
    public EndDigitizePageEvent(IDocument document, IPage sourcePage, IDigitizedPage digitizedPage) {
        super(document);
        this.sourcePage = sourcePage;
        this.digitizedPage = digitizedPage;
    }
}
