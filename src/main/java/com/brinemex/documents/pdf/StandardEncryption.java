/*
 * Reads standard security handler parameters from a document's encryption dictionary into fields
 * that other code reads. readEncryptionParams resolves each entry through iDoc.reader, splits long
 * password strings into hash and salt parts, and works out the key length and AES mode from the
 * crypt filter dictionary. The fields hold nothing useful until that method has run.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.PageLayoutPropertyEditor;

import java.io.IOException;

class StandardEncryption
{
    /**
     * Set only when the entry is a PDFInteger or PDFLong; otherwise it keeps its earlier value, 0
     * on a fresh object.
     */
    protected int permissions;
    protected byte[] ownerPassword;// This field does not belong
     // to the Password dict. It is for internal pupose.
    protected byte[] userPassword; // This field does not belong
     // to the Password dict. It is for internal pupose.
    protected int revision;
    /**
     * Starts as the Length entry (40 when absent), may be replaced by the crypt filter's Length,
     * and finally by 16 or 32 when an AES method is named.
     */
    protected int length;
    protected String ID; // This field does not belong
     // to the Password dict. It is for internal pupose.
    protected byte[] IDBytes; // This field does not belong
     // to the Password dict. It is for internal pupose.
    protected BooleanObject isMetaDataEncrypted
     = new BooleanObject(true);
    int getPermissions()
    {
        return this.permissions;
    }

    // for AES encryption
    protected PDFString ownerString, userString, perms,
       ownerEncryptedString, userEncryptedString;
    protected PDFName strFName, stmFName, cfmStmAuthEventObj, cfmName;
    protected PDFDict cfDict, cfForStm, cfForStr;
    /**
     * The hash and salt arrays are filled only for password strings of at least 48 bytes; for
     * shorter strings they stay unset.
     */
    protected byte[] user_HashValue, owner_HashValue,
       owner_ValidationSalt, user_ValidationSalt,
       owner_KeySalt, user_KeySalt,
       ueBytes, oeBytes;
    byte[] permsBytes;
    protected boolean isAES_128Bit = false,
       isAES_256Bit;
    /**
     * Both salts are 8 bytes and sit directly after the 32-byte hash.
     */
    static final int SALT_LENGTH = 8;
    static final int KEY_LENGTH = 8;

    protected int cfmStmLength; 

    StandardEncryption()
    {
        isAES_256Bit = false;
    }

    void readEncryptionParams(PDFStdDocument iDoc)
       throws IOException, PDFException
    {
        // The file ID from the reader is kept both as a string and as its bytes.
        ID = iDoc.reader.fileId;
        IDBytes = PDFString.toBytes(ID);

        ownerString = (PDFString) iDoc.reader.resolveReference
           (iDoc.encryptDict.getValue(new PDFName(""))); 
        ownerPassword = PDFString.toBytes(ownerString.getString());
        // A string of 48 or more bytes is split into bytes 0–31 as hash, 32–39 as validation salt
        // and 40–47 as key salt; anything beyond byte 47 is ignored.
        if (ownerPassword.length >= 48)
        {
            owner_HashValue = new byte[32];
            System.arraycopy(ownerPassword, 0,
                   owner_HashValue, 0, 32);
            owner_ValidationSalt = new byte[SALT_LENGTH];
            System.arraycopy(ownerPassword, 32,
                   owner_ValidationSalt, 0, SALT_LENGTH);
            owner_KeySalt = new byte[SALT_LENGTH];
            System.arraycopy(ownerPassword, 40,
                   owner_KeySalt, 0, SALT_LENGTH); 
        }

        userString = (PDFString) iDoc.reader.resolveReference
           (iDoc.encryptDict.getValue(new PDFName("")));
        userPassword = PDFString.toBytes(userString.getString());
        if (userPassword.length >= 48)
        {
            user_HashValue = new byte[32];
            System.arraycopy(userPassword, 0,
                   user_HashValue, 0, 32);
            user_ValidationSalt = new byte[SALT_LENGTH];
            System.arraycopy(userPassword, 32,
                   user_ValidationSalt, 0, SALT_LENGTH);
            user_KeySalt = new byte[SALT_LENGTH];
            System.arraycopy(userPassword, 40, 
                   user_KeySalt, 0, SALT_LENGTH); 
        }

        ownerEncryptedString = (PDFString) iDoc.reader.resolveReference
           (iDoc.encryptDict.getValue(new PDFName("")));
        // These entries are optional, so their byte arrays are filled only when the entries
        // resolve to a value.
        if (!(PDFNull.isNull(ownerEncryptedString)))
            oeBytes = PDFString.toBytes(ownerEncryptedString.getString());

        userEncryptedString = (PDFString) iDoc.reader.resolveReference
           (iDoc.encryptDict.getValue(new PDFName("")));
        if (!(PDFNull.isNull(userEncryptedString)))
            ueBytes = PDFString.toBytes(userEncryptedString.getString());

        perms = (PDFString) iDoc.reader.resolveReference
           (iDoc.encryptDict.getValue(new PDFName("Perms")));
        if (!(PDFNull.isNull(perms)))
            permsBytes = PDFString.toBytes(perms.getString());

        PDFObject perm = iDoc.reader.resolveReference
           (iDoc.encryptDict.getValue(new PDFName("")));
        // A PDFLong is narrowed through getInt, so the permission bits end up as an int either
        // way.
        if (perm instanceof PDFInteger)
            this.permissions = ((PDFInteger) perm).getInt();
        else if ( perm instanceof PDFLong)
            this.permissions = ((PDFLong) perm).getInt();

        PDFInteger rev = (PDFInteger) iDoc.reader.resolveReference
             (iDoc.encryptDict.getValue(new PDFName("")));
        this.revision = rev.getInt();

        PDFObject len = iDoc.reader.resolveReference(iDoc.encryptDict
               .getValue(new PDFName("Length")));
        // default length is 40 bits
        if(len == null)
            len = new PDFInteger(40); 
        this.length = ((PDFInteger) len).getInt();

        PDFObject eMetadata = iDoc.reader.resolveReference(iDoc.encryptDict
               .getValue(new PDFName("EncryptMetadata")));
        // Reset to the default on every call so a previous document's value cannot carry over; a
        // present entry must be a BooleanObject.
        this.isMetaDataEncrypted = new BooleanObject(true);
        // the metadata can be encrypted = DEFAULT 
        if(eMetadata != null) 
            this.isMetaDataEncrypted = (BooleanObject) eMetadata;

        stmFName = (PDFName) iDoc.reader.resolveReference(iDoc.encryptDict
            .getValue(new PDFName("")));
        strFName = (PDFName) iDoc.reader.resolveReference(iDoc.encryptDict
            .getValue(new PDFName("StrF")));
        cfDict = (PDFDict) iDoc.reader.resolveReference(iDoc.encryptDict
            .getValue(new PDFName("")));
        // Without a crypt filter dictionary the method stops here, so the AES flags stay false and
        // length keeps the Length value.
        if (cfDict == null)
            return;
        cfForStm = (PDFDict) iDoc.reader.resolveReference
            (cfDict.getValue(stmFName));
        cfForStr = (PDFDict) iDoc.reader.resolveReference(cfDict.getValue(strFName));

        PDFDict cfm = cfForStm, strFilter = cfForStr;
        // When the named stream filter is missing from the crypt filter dictionary, a fixed
        // fallback entry is looked up instead; the same applies to the string filter.
        if (cfForStm == null)
            cfm =(PDFDict)iDoc.reader.resolveReference(cfDict.getValue
                        (new PDFName(PDFPageElement.decodeString(""))));
        if (cfForStr == null)
            strFilter =(PDFDict)iDoc.reader.resolveReference(cfDict.getValue
                        (new PDFName(PDFPageElement.decodeString(""))));
        PDFInteger cfmlen = (PDFInteger) iDoc.reader.resolveReference
                (cfm.getValue(new PDFName("Length")));
        // A Length in the chosen filter overrides the top-level Length.
        if (!(PDFNull.isNull(cfmlen)))
        {
        	this.cfmStmLength = cfmlen.getInt();
        	this.length = cfmStmLength;
        }

        cfmStmAuthEventObj = (PDFName) iDoc.reader.resolveReference
             (cfm.getValue(new PDFName("AuthEvent")));
        cfmName = (PDFName) iDoc.reader.resolveReference(cfm.getValue
                        (new PDFName("")));
        if (cfmName != null)
        {
            String name = cfmName.getString();
            // A matching method name overrides any earlier length with the AES key size in bytes:
            // 16 for the 128-bit variant, 32 for the 256-bit one.
            if (name.equals(PDFPageElement.decodeString("")))
            {
                this.isAES_128Bit = true;
                this.length = 16;
                this.cfmStmLength = 16;
            }
            else if (name.equals(PDFPageElement.decodeString("")))
            {
                this.isAES_256Bit = true;
                this.length = 32;
                this.cfmStmLength = 32;
            }
        }
    } 
}
