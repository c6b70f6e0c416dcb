/*
 * Holds metadata and encryption details for a PDF. Every title, subject, author, keywords,
 * comments, creator, producer and date setter first calls the document's checkPermission for
 * MODIFY_CONTENTS. A DocumentStudioException from that check is rethrown as
 * InsufficientPermissionsException with the original as its cause, so a denied change stores
 * nothing. Producer and both dates are kept in this class, with flags recording whether a date was
 * set explicitly, while the other fields go to the superclass. Encryption details exist only after
 * setEncrypted(true), which copies them from the document's reader state at that moment.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.BinaryReader;

import java.io.IOException;
import java.util.Date;

public class PDFDocumentInfo extends DocumentInfo
{
    /**
     * Pairs the encryption method with its password details; the details object is created once in
     * the constructor and returned by getPasswordEncryptionInfo.
     */
    public class PdfEncryptionInfo
    {
        /**
         * Because this class is nested as an inner class twice, document in its permission queries
         * is the enclosing PDFDocumentInfo's PDF. Its setters are package-private and are filled
         * here by setEncrypted.
         */
        public class PdfPasswordEncryptionInfo
        {

            /**
             * Bitmask copied once by setEncrypted; unlike isOperationAllowed and
             * isPermissionGranted, which ask the document on every call, it does not follow later
             * changes in the document.
             */
            private int permissions;
            private boolean owner;
            private boolean openPassword;
            private boolean permissionsPassword;
            private PDFEncryptionLevel encryptionLevel;
            private boolean user;

            /*
             * Can be used to check if the document, when encrypted, has a permissions password. 
             */
            public boolean hasPermissionsPassword() { 
                return permissionsPassword; 
            }
            void setUser(boolean val) { this.user = val;}
            /**
             * Returns enum value indicating the encryption level (bit size) used in the encryption of the document
             */
            public PDFEncryptionLevel getEncryptionLevel() { 
                return encryptionLevel; 
            }
            /**
             * True if an open password is present.
             */
            public boolean hasOpenPassword() { 
                return openPassword; 
            }
            /**
             * Returns true if the operation is allowed on the document.
             * <p>See <code>Operation</code> class for a list of constants for the operation parameter</p> 
             */
            public boolean isOperationAllowed(Operation operation) {
                // Answers from the document's current permissions, not from the stored bitmask.
                return document.hasPermission(operation);
            }
            void setEncryptionLevel(PDFEncryptionLevel encryptionMethod) { this.encryptionLevel = encryptionMethod; }
            /**
             * True if the action corresponding to the PDFPermission object is permitted.
             */
            public boolean isPermissionGranted(int permission) {
                // Same live check, taking an integer permission code instead of an Operation.
                return document.hasPermission(permission);
            }
            void setOpenPassword(boolean val) { this.openPassword = val; }
            void setPermissions(int permIsssions) { this.permissions = permIsssions; }
            void setOwner(boolean val) { this.owner = val; } 
            /**
             * True if the user is the one who authenticated the document.
             */
            public boolean isUser() { 
                return user; 
            }
            /**
             * True if the owner is the one who authenticated the document.
             */
            public boolean isOwner() { 
                return owner; 
            }
            /**
             * Returns an integer containing a bitmask encoding of the permissions. 
             */
            public int getPermissions() { 
                return permissions; 
            }
            void setPermissionsPassword(boolean val) {
                this.permissionsPassword = val;
            }
        }

        private PdfPasswordEncryptionInfo passwordEncryptionInfo;
        private PDFEncryptionMethod encryptionMethod;

        /**
         * The encryption method is fixed at construction; setEncrypted passes PASSWORD_ENCRYPTION.
         */
        public PdfEncryptionInfo(PDFEncryptionMethod encryptionMethod) {
            this.encryptionMethod = encryptionMethod;
            passwordEncryptionInfo = new PdfPasswordEncryptionInfo();
        }
        public PDFEncryptionMethod getEncryptionMethod() {
            return encryptionMethod;
        }
        public PdfPasswordEncryptionInfo getPasswordEncryptionInfo() {
            return passwordEncryptionInfo;
        }
    }
    /**
     * Becomes true once setModifiedDate succeeds, even for a null date, so an explicit null can be
     * told apart from a date never set.
     */
    private boolean modifiedDateSet;
    Date creationDate;
    private PDF document;
    private String producer;
    /**
     * Package-visible, so code in this package can assign it directly without the permission check
     * or setting modifiedDateSet.
     */
    Date modifiedDate2;
    private boolean creationDateSet;
    private boolean encrypted;
    private PdfEncryptionInfo encryptionInfo;

    boolean isModifiedDateSet()
    {
        return this.modifiedDateSet;
    }

    public void setTitle(String newTitle) throws com.brinemex.core.DocumentStudioException, java.io.IOException
    {
        try
        {
            // The check comes before super.setTitle, so a denied change leaves the title as it
            // was.
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            // The message joins two ExceptionMessages lookups, the second keyed by the operation's
            // name, and the caught exception is kept as the cause.
            throw new InsufficientPermissionsException(ExceptionMessages.getString(DocumentEvent.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        super.setTitle(newTitle);
    }

    public void setComments(String comments) throws com.brinemex.core.DocumentStudioException, java.io.IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(BinaryReader.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        super.setComments(comments);
    }

    /**
     * Returns null until setEncrypted(true) has been called, and again after setEncrypted(false).
     */
    public PdfEncryptionInfo getEncryptionInfo()
    {
        return this.encryptionInfo;
    }

    /**
     * Package-private, yet still guarded by the same MODIFY_CONTENTS check as the public setters.
     */
    void setProducer(String producer) throws PDFException, InsufficientPermissionsException, IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(DocumentEvent.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        // The producer is stored only in this class; the superclass is not involved.
        this.producer = producer;
    }

    public void setCreator(String creator) throws com.brinemex.core.DocumentStudioException, java.io.IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(BinaryReader.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        super.setCreator(creator);
    }

    public void setKeywords(String keywords) throws com.brinemex.core.DocumentStudioException, java.io.IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(DocumentEvent.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        super.setKeywords(keywords);
    }

    public String getProducer()
    {
        return this.producer;
    }

    public Date getCreationDate()
    {
        return this.creationDate;
    }

    boolean isCreationDateSet()
    {
        return creationDateSet;
    }

    void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
        // Passing false discards any earlier details, so getEncryptionInfo returns null for an
        // unencrypted document.
        if (encrypted)
        {
            encryptionInfo = new PdfEncryptionInfo(PDFEncryptionMethod.PASSWORD_ENCRYPTION);
            // When encrypted is true, document.reader and its encryption must already be non-null,
            // or these calls throw NullPointerException.
            encryptionInfo.getPasswordEncryptionInfo().setEncryptionLevel(document.reader.encryption.getLevel());
            encryptionInfo.getPasswordEncryptionInfo().setPermissions(document.reader.encryption.getPermissions());
            // Each flag is a copy of the document's field at this moment, so calling setEncrypted
            // again refreshes them.
            encryptionInfo.getPasswordEncryptionInfo().setOwner(document.fullPermissionGranted);
            encryptionInfo.getPasswordEncryptionInfo().setUser(document.userPasswordUsed);
            encryptionInfo.getPasswordEncryptionInfo().setOpenPassword(document.emptyUserPassword);
            encryptionInfo.getPasswordEncryptionInfo().setPermissionsPassword(document.ownerAccess);
        }
        else
            encryptionInfo = null;
    }

    public void setAuthor(String author) throws com.brinemex.core.DocumentStudioException, java.io.IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(BinaryReader.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        super.setAuthor(author);
    }

    public boolean isEncrypted()
    {
        return this.encrypted;
    }

    public void setModifiedDate(Date modifiedDate) throws PDFException, InsufficientPermissionsException, IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(DocumentEvent.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        // The date and its flag are set only after the permission check passes, so a denied call
        // changes neither.
        this.modifiedDate2 = modifiedDate;
        this.modifiedDateSet = true;
    }

    public void setCreationDate(Date creationDate) throws PDFException, InsufficientPermissionsException, IOException
    {
        try
        {
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(BinaryReader.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        // Setting creationDateSet alongside the date lets package code tell an explicit value,
        // including null, from the default.
        this.creationDate = creationDate;
        this.creationDateSet = true;
    }

    /**
     * Starts with an empty producer, no dates, cleared flags and no encryption info; the PDF is
     * kept for permission checks and isValid.
     */
    public PDFDocumentInfo(PDF doc)
    {
        this.producer = "";
        this.creationDate = null;
        this.modifiedDate2 = null;
        this.creationDateSet = false;
        this.modifiedDateSet = false;
        this.encrypted = false;
        this.document = doc;
    }

    boolean isValid()
        throws PDFException, IOException
    {
        // Valid only while the document reports itself loaded.
        return this.document.isLoaded();
    }

    public Date getModifiedDate()
    {
        return this.modifiedDate2;
    }

    public void setSubject(String subject)  throws com.brinemex.core.DocumentStudioException, java.io.IOException
    {
        try
        {
            // Subject changes follow the same guarded path as the other metadata setters.
            this.document.checkPermission(Operation.MODIFY_CONTENTS);
        }
        catch (DocumentStudioException e)
        {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(DocumentEvent.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        super.setSubject(subject);
    }
}
