/*
 * Base type for document actions. Each subclass sets actionType in its constructor and fills
 * itself from a parsed action dictionary. createActionObject acts as the factory: it reads one
 * name entry from the dictionary, maps its string to a code with PdfKeyTable.codeOf, creates the
 * matching subclass and then calls that instance's applyActionPropertiesFrom. PdfEvent gathers the
 * integer identifiers of document, page, mouse and field events.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

public abstract class PDFAction
{
    /**
     * Subclass constructors overwrite this value; PDFActionFormReset and PDFActionFormSubmit set
     * FORM_RESET and FORM_SUBMIT.
     */
    protected PDFActionType actionType = PDFActionType.NONE; // Set it to none in the base class
    protected PDFDict actionDict;

    /**
     * Both form actions shown here implement this with an empty body, so changes made through
     * their setters stay in memory only.
     */
    abstract void prepareActionDict() throws PDFException;

    /**
     * The values are not contiguous: 8 is not used, and the page visibility events take 19 and 20
     * after the field events, so they cannot serve as dense array indexes.
     */
    public static final class PdfEvent
    {
        public static final int ON_DOCUMENT_OPEN = 0;
        public static final int ON_DOCUMENT_CLOSE = 1;
        public static final int ON_BEFORE_DOCUMENT_SAVE = 2;
        public static final int ON_AFTER_DOCUMENT_SAVE = 3;
        public static final int ON_BEFORE_DOCUMENT_PRINT = 4;
        public static final int ON_AFTER_DOCUMENT_PRINT = 5;
        public static final int ON_PAGE_OPEN = 6;
        public static final int ON_PAGE_CLOSE = 7;
        public static final int ON_PAGE_VISIBLE = 19;
        public static final int ON_PAGE_INVISIBLE = 20;
        public static final int ON_MOUSE_ENTER = 9;
        public static final int ON_MOUSE_EXIT = 10;
        public static final int ON_MOUSE_DOWN = 11;
        public static final int ON_MOUSE_UP = 12;
        public static final int ON_INPUT_FOCUS = 13;
        public static final int ON_INPUT_BLURRED = 14;
        public static final int ON_FIELD_KEY_STROKE = 15;
        public static final int ON_FIELD_BEFORE_FORMAT = 16;
        public static final int ON_FIELD_VALUE_CHANGE = 17;
        public static final int ON_FIELD_VALUE_RECALCULATE = 18;

        private PdfEvent()  // Stop external instantiation
        {
        }
    }

    public synchronized PDFActionType getActionType()
    {
        return actionType;
    }

    /**
     * Returns null when the entry is missing, is not a PDFName, or maps to a code outside 40 to
     * 45. Example: a name whose code is 41 yields a PDFURIAction populated from the same
     * dictionary.
     */
    protected static PDFAction createActionObject(PDFStdDocument stdDoc, PDFDict actionDict) throws IOException, PDFException
    {
        PDFAction action = null;
        PDFName key = new PDFName("");

        if(actionDict.map.containsKey(key))
        {
            PDFObject actionType = (PDFObject) actionDict.map.get(key);
            if(actionType instanceof PDFName)
            {
                int isAction = PdfKeyTable.codeOf(((PDFName) actionType).getString());
                // Codes 40 through 45 map in order to launch, URI, named, JavaScript, go-to and
                // remote go-to actions; any other code leaves action null.
                switch(isAction)
                {
                    case 40:
                        action = new PDFLaunchAction();
                        break;
                    case 41:
                        action = new PDFURIAction();
                        break;
                    case 42:
                        action = new PDFNamedAction();
                        break;
                    case 43:
                        action = new PDFJavascriptAction();
                        break;
                    case 44:
                        action = new PDFGotoAction();
                        break;
                    case 45:
                        action = new PDFRemoteGotoAction();
                        break;
                }

                // Skipping null keeps unknown action types from reaching
                // applyActionPropertiesFrom; the caller simply receives null.
                if(action != null)
                {
                    action.applyActionPropertiesFrom(stdDoc, actionDict);
                }
            }
        }
        return action;
    }

    /**
     * Each subclass reads only the entries it understands; resolving referenced objects can raise
     * IOException or PDFException.
     */
    protected abstract void applyActionPropertiesFrom(PDFStdDocument stdDoc, PDFDict actionDict)
            throws IOException, PDFException;

}
