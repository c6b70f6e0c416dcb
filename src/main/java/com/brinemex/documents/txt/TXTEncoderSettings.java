/*
 * Holds the options for writing plain-text output: the character encoding (UTF-8 unless changed),
 * whether a byte order mark is written (on by default), and the writer formatter settings.
 * setFileEncoding keeps a new encoding only after Charset.forName resolves its name, so a rejected
 * name leaves the previous encoding in place.
 */
package com.brinemex.documents.txt;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.FileEncoding;

import java.nio.charset.Charset;

public class TXTEncoderSettings extends EncoderSettings {


    public FileEncoding getFileEncoding() {
        return fileEncoding;
    }

    private TXTWriterFormatterSettings formatter;
    private boolean byteOrderMarkOn;

    private FileEncoding fileEncoding = FileEncoding.UTF_8;

    public TXTEncoderSettings() {
        byteOrderMarkOn = true;
        this.formatter = new TXTWriterFormatterSettings();
    }

    public void setFileEncoding(FileEncoding fileEncoding) throws DocumentStudioException {
        //check if fileEncoding is valid
        try {
            //this line checks if the file encoding is valid
            Charset.forName(fileEncoding.getFileEncoding());
            // Assigned only after the lookup succeeds, so a failed check never replaces the
            // current encoding.
            this.fileEncoding = fileEncoding;
        } catch (Exception e) {
            // Any failure, including a null argument, is rethrown with the original cause
            // attached.
            throw new DocumentStudioException(ExceptionMessages.getString(SearchElement.decodeString("")), e);
        }
    }

    @Override
    public String[] getSupportedMIMETypes() {
        // A fresh array each call, so callers can change it freely.
        String[] mTypes = new String[]{TXT.MIME_TYPE};
        return mTypes;
    }

    /**
     * Get the txt writer formatter settings
     *
     * @return {@link TXTWriterFormatterSettings} instance.
     */
    public TXTWriterFormatterSettings getFormatter() {
        return formatter;
    }

    public boolean isByteOrderMarkOn() {
        return byteOrderMarkOn;
    }

    public void setByteOrderMarkOn(boolean byteOrderMarkOn) {
        this.byteOrderMarkOn = byteOrderMarkOn;
    }

    /**
     * Same instance as getFormatter, so changes through either alter these settings.
     */
    public TXTWriterFormatterSettings getWriterFormatter() {
        return this.formatter;
    }

    @Override
    public String getMIMEType() {
        return TXT.MIME_TYPE;
    }
}
