package com.brinemex.documents.pdf;

import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.NewFontEncounteredEvent;
import com.brinemex.documents.NewFontEncounteredListener;
import com.brinemex.documents.word.parser.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used to customize the encoding of PDF documents.
 */
public class PDFEncoderSettings extends EncoderSettings {
    private ArrayList<NewFontEncounteredListener> fontEncounteredListeners;
    private FontEmbedType fontEmbedType = FontEmbedType.SUBSET;

    /* Caches the embed type and override flag chosen for each font name and style */
    private HashMap<String, Object[]> fontEmbedCache;
    private boolean fontEmbedOverrideRestriction = false;

    private PDFPortfolioSettings portfolioSettings;

    public PDFEncoderSettings() {
        fontEmbedCache = new HashMap<String, Object[]>();
        fontEncounteredListeners = new ArrayList<NewFontEncounteredListener>();
        portfolioSettings = new PDFPortfolioSettings();
    }

    @Override
    public String[] getSupportedMIMETypes() {
        return new String[] { "application/pdf" };
    }

    @Override
    public String getMIMEType() {
        return "application/pdf";
    }

    /**
     * Sets the type of font embedding used for fonts embedded in the PDF file.
     * 
     * @param fontEmbedType
     *            enum that indicates the type of font embedding to use.
     * @see com.brinemex.documents.pdf.FontEmbedType
     */
    public void setFontEmbedType(FontEmbedType fontEmbedType) {
        this.fontEmbedType = fontEmbedType;
    }

    /**
     * Sets whether the font embedding restriction should be overridden.
     * 
     * @param fontEmbedOverrideRestriction
     */
    public void setFontEmbedOverrideRestriction(boolean fontEmbedOverrideRestriction) {
        this.fontEmbedOverrideRestriction = fontEmbedOverrideRestriction;
    }

    Object[] resolveFontEmbedEntry(String fontName, int fontStyle) {
        Object[] entry;
        String key = fontName + NumberParser.xorDecode("") + String.valueOf(fontStyle);
        if (!fontEmbedCache.containsKey(key)) {
            FontEmbedType previousType = fontEmbedType;
            boolean oldFlag = fontEmbedOverrideRestriction;
            // fire an event for this font so listeners may change the embed type
            NewFontEncounteredEvent event = new NewFontEncounteredEvent(this, fontName, fontStyle,
                    previousType, oldFlag);
            onFontEmbedEvent(event);
            entry = new Object[2];
            entry[0] = event.getFontEmbedType();
            entry[1] = oldFlag;
            fontEmbedCache.put(key, entry);
        } else {
            entry = fontEmbedCache.get(key);
        }
        return entry;
    }

    /**
     * @return If {@link #setFontEmbedOverrideRestriction(boolean)} has been called with a parameter value <code>true</code>, this returns <code>true</code>. <code>false</code> otherwise.
     */
    public boolean isFontEmbedOverrideRestriction() {
        return fontEmbedOverrideRestriction;
    }

    public FontEmbedType getFontEmbedType() {
        return fontEmbedType;
    }

    protected void onFontEmbedEvent(NewFontEncounteredEvent event) {
        for (NewFontEncounteredListener listener : fontEncounteredListeners) {
            if (listener != null) {
                // only the first non-null listener is notified
                listener.newFontEncountered(event);
                break;
            }
        }
    }

    /**
     * Subscribe to {@link com.brinemex.documents.NewFontEncounteredEvent}
     * 
     * @param newFontEncounteredListener
     */
    public void addNewFontEncounteredListener(NewFontEncounteredListener newFontEncounteredListener) {
        if (newFontEncounteredListener == null) {
            return;
        }
        synchronized (fontEncounteredListeners) {
            fontEncounteredListeners.add(newFontEncounteredListener);
        }
    }

    /**
     * Unsubscribe from {@link com.brinemex.documents.NewFontEncounteredEvent}
     * 
     * @param newFontEncounteredListener
     * @return the removed listener if it was registered, else <code>null</code>
     */
    public NewFontEncounteredListener removeNewFontEncounteredListener(
            NewFontEncounteredListener newFontEncounteredListener) {
        synchronized (fontEncounteredListeners) {
            boolean removed = fontEncounteredListeners.remove(newFontEncounteredListener);
            return(removed ? newFontEncounteredListener : null);
        }
    }

    /**
     * @return <code>NewFontEncounteredListener</code> array that contains all the listeners registered
     */
    public NewFontEncounteredListener[] getNewFontEncounteredListeners() {
        if (fontEncounteredListeners == null) {
            return null;
        } else {
            NewFontEncounteredListener[] listeners = new NewFontEncounteredListener[fontEncounteredListeners.size()];
            return fontEncounteredListeners.toArray(listeners);
        }
    }

    public PDFPortfolioSettings getPortfolioSettings() {
        return portfolioSettings;
    }
}
