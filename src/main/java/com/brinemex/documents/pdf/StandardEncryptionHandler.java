package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.core.graphics.Size;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class StandardEncryptionHandler implements PDFSecurityHandler
{
    private Cipher decryptCipher;

    private PDFEncryption encryption;
    StandardEncryption encryptionParams;
    private byte[] passwordBytes;

    private byte[] encryptionKey;

    private boolean providerRegistered;

    protected synchronized void setupAllKeys (byte[] OwnPass, byte[] OwnKey, int length, boolean setPermission)
    throws PDFException {

       // Register the security provider
       registerProvider();

       encryption.setupAllKeys(OwnPass, OwnKey, length, setPermission);

       // Get the recently derived encryption key
       encryptionKey = encryption.globalKey;
    }

    /**
     * Verifies user password and owner password, if exists. For standard encryption handler, if given
     * password matches the owner password, then the flag
     * {@link PDFStdDocument#fullPermissionGranted PDFStdDocument#fullPermissionGranted} is set to
     * <code>true</code>.
     *
     * @param doc A PDFStdDocument object.
     * @param userPass User password to check. Must not be <code>Null</code>.
     * @throws IOException If IO problems occur.
     * @throws PDFException If the password could not be verified.
     * @throws IncorrectPasswordException If the <tt>userPass</tt> does not match the one in the
     * encrypted PDF document.
     */
    @Override
    public void verifyPassword (PDFStdDocument doc, String userPass)
    throws IOException, PDFException, IncorrectPasswordException {

        // Register the security provider
        registerProvider();

        encryptionParams = new StandardEncryption();
        encryptionParams.readEncryptionParams(doc);
        boolean done;
        done = tryPassword(userPass);
        if (!done) {
            done =  checkUserPassword();
            if (!done)
                throw new IncorrectPasswordException(
                  ExceptionMessages.getString
                  (Size.decodeString("")), "");
            doc.fullPermissionGranted = false;
            doc.ownerAccess = true;
            doc.userPasswordUsed = true;
            doc.emptyUserPassword = !userPass.equals("");
        }
        else {
            doc.fullPermissionGranted = true;
            passwordBytes = PDFString.toBytes(""); // Empty user password
            done = checkUserPassword();
            if (done) {
                doc.userPasswordUsed = false;
                doc.emptyUserPassword = false;
                doc.ownerAccess = true;
            }
            else {
                passwordBytes = PDFString.toBytes(userPass); // Owner password
                done = checkUserPassword();
                if (done) {
                    doc.userPasswordUsed = true;
                    doc.emptyUserPassword = true;
                    doc.ownerAccess = false;
                }
                else {
                    doc.userPasswordUsed = false;
                    doc.emptyUserPassword = true;
                    doc.ownerAccess = true;
                }
            }
            done = tryPassword(userPass);
        }
        passwordProvidedByUser = userPass;
        // Set the decryption engine
        if( encryptionParams.isAES_128Bit )
           encryption.setLevel(PDFEncryptionLevel.AES_128BIT);
        doc.reader.encryption = encryption;
    }

    protected String passwordProvidedByUser = "";

    @Override
    public byte[] decrypt (byte[] stream, int objNum, int objGen, boolean isEncrypt, boolean applyRC4, boolean isString)
    throws PDFException {

        boolean useAES = false;
        int length = encryptionParams.length;
        String name = PDFPageElement.decodeString("");
        String cryptName = Size.decodeString("");

        IvParameterSpec ivspec = null;

        // Get CF or StrF/StmF dictionary as per requirement
        PDFDict CF = null;
        String StrFStmF_Name = null;

        if( !isString ) {
            CF = encryptionParams.cfForStm;
            StrFStmF_Name = encryptionParams.stmFName == null ? null : encryptionParams.stmFName.getString();
        }
        else {
            CF = encryptionParams.cfForStr;
            StrFStmF_Name = encryptionParams.strFName == null ? null : encryptionParams.strFName.getString();
        }

        // No crypt filter applies; return the data unchanged
        if( !applyRC4 && CF == null && StrFStmF_Name != null )
            if( StrFStmF_Name.equals( PDFPageElement.decodeString("") ) )
                return stream;

        if( CF != null ) {

            // Use the key length from the crypt filter
            length = encryptionParams.cfmStmLength;

            String filterMethod = encryptionParams.cfmName.getString();
            if( ( filterMethod != null ) &&
                ( filterMethod.equals( Size.decodeString("") ) ) &&
                !applyRC4 ) {
                decryptCipher = null;
                if( isEncrypt )
                    name = "";
                else
                    if( isString )
                        name = "";
                    else
                        name = PDFPageElement.decodeString("");
                cryptName = AES_ALGORITHM;

                // Salt bytes are to be added to the key hash
                useAES = true;
                // Get the IV
                byte[] IV = new byte[AES_KEY_BYTES];
                System.arraycopy(stream, 0, IV, 0, AES_KEY_BYTES);
                ivspec = new IvParameterSpec(IV);

                // Strip the IV from the stream
                byte[] newStream = new byte[stream.length-AES_KEY_BYTES];
                System.arraycopy(stream, AES_KEY_BYTES, newStream, 0, newStream.length);
                stream = newStream;

                // Pad the remaining with zeros, if stream length is not a multiple of 16
                int mod16 = stream.length&0xF; // Same as mod 16
                int newLength = stream.length, srcPos = 0;
                if( mod16 > 0 ) {
                    newLength += (AES_KEY_BYTES - mod16);
                    newStream = new byte[newLength];
                    System.arraycopy(stream, srcPos, newStream, 0, stream.length);
                    stream = newStream;
                }
            }
        }

        // If object number is zero, nothing is appended to the key
        int srcPos = 0, destPos = 0;
        byte newKey[] = new byte[length];

        // Add five extra bytes to be appended
        if( objNum > 0 )
            newKey = new byte[length + 5];

        // Length and location of the actual key to be used for decrypting the given content stream.
        // Observe newKey will either be as length or length + 5.
        System.arraycopy(encryptionKey, srcPos, newKey, destPos, length);

        // Prepare the appended vector
        try {
            if( objNum > 0 ) {
                newKey[length] = (byte)(objNum&0xFF);
                newKey[length+1] = (byte)((objNum>>8)&0xFF);
                newKey[length+2] = (byte)((objNum>>16)&0xFF);
                newKey[length+3]  = (byte)(objGen&0xFF);
                newKey[length+4]  = (byte)((objGen>>8)&0xFF);
            }

            // Length of key to be used for decryting content stream (at most 16 bytes).
            byte code[] = new byte[Math.min(newKey.length, AES_KEY_BYTES)];

            // Add sAlTs in case of AES before deriving the hash
            if( objNum > 0 ) {
                MessageDigest msgDig = MessageDigest.getInstance( Size.decodeString("") );
                msgDig.update(newKey);
                if( useAES ) {
                    if( length >= AES_KEY_BYTES ) {
                        byte[] sAlTs = new byte[] {};
                        msgDig.update(sAlTs);
                    }
                }
                System.arraycopy(msgDig.digest(), 0, code, 0, code.length);
            }
            else
                System.arraycopy(newKey, 0, code, 0, code.length);

            if( decryptCipher == null ) {
                decryptCipher = Cipher.getInstance(name);
            }
            SecretKey key = new SecretKeySpec(code, cryptName);
            if( isEncrypt )
                decryptCipher.init(Cipher.ENCRYPT_MODE, key);
            else
                if( ivspec == null )
                    decryptCipher.init(Cipher.DECRYPT_MODE, key);
                else
                    decryptCipher.init(Cipher.DECRYPT_MODE, key, ivspec);
            if( stream != null )
                stream = decryptCipher.doFinal(stream);
        } catch (Exception e) {
            throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")) +
                                   Size.decodeString("") + e);
        }
        decryptCipher = null;
        return stream;
    }

    public StandardEncryptionHandler (PDFEncryption docDecrypt) {
        encryption = docDecrypt;
    }

    private byte[] computeHash(byte[] hashIn, int P, String ID)
    throws PDFException {
        MessageDigest digest = null;
        byte[] hashOut = null;
        byte[] startStr = encryption.padPassword(passwordBytes);
        int tmp, i;
        try {
            digest = MessageDigest.getInstance( PDFPageElement.decodeString("") );
            digest.update(startStr);
            digest.update(hashIn);
            byte[] Pvalue = new byte[4];
            tmp = P; // Low-order byte first
            Pvalue[0] = (byte)(tmp&0xFF);
            Pvalue[1] = (byte)((tmp>>8)&0xFF);
            Pvalue[2] = (byte)((tmp>>16)&0xFF);
            Pvalue[3] = (byte)((tmp>>24)&0xFF);
            digest.update(Pvalue);
            byte[] IDBytes = encryptionParams.IDBytes;
            digest.update(IDBytes);
            byte[] val = new byte[] { -1, -1, -1, -1 };
            if( encryptionParams.revision == 4 ) {
                if( !encryptionParams.isMetaDataEncrypted.getBooleanValue() )
                    digest.update(val);
            }
            byte[] key = new byte[encryptionParams.length];
            System.arraycopy(digest.digest(), 0, key, 0, encryptionParams.length);

            // Rehash 50 times for revision 3 and above
            if( encryptionParams.revision >= 3 ) {
                for( i = 0; i < 50; i ++ )
                    System.arraycopy(digest.digest(key), 0, key, 0, encryptionParams.length);
            }

            hashOut = new byte[encryptionParams.length];
            System.arraycopy(key, 0, hashOut, 0, encryptionParams.length);
        } catch (Exception e) {
            throw new PDFException(ExceptionMessages.getString
                                   (Size.decodeString("")) + e);
        }
        byte[] tmpPass = new byte[encryptionParams.length];
        System.arraycopy(hashOut, 0, tmpPass, 0, tmpPass.length);
        return tmpPass;
    }

    private Cipher encryptCipher;

    private static final int AES_KEY_BYTES = 16;
    private static final String AES_ALGORITHM = "AES";
    private static final String EMPTY_STRING = "";
    private static final SecureRandom IV_RANDOM = new SecureRandom();
    @Override
    public byte[] encrypt(byte[] stream, int objNum, int objGen)
    {
        // Prefix the stream with 16 random bytes
        byte[] newStream = new byte[AES_KEY_BYTES];
        IV_RANDOM.nextBytes(newStream);
        byte[] prefixedStream = new byte[stream.length + newStream.length];
        System.arraycopy(newStream, 0, prefixedStream, 0, newStream.length);
        System.arraycopy(stream, 0, prefixedStream, newStream.length, stream.length);
        stream = prefixedStream;

        // Create the object key first
        byte[] hash = new byte[16];
        hash = new byte[21];
        System.arraycopy(encryptionKey, 0, hash, 0, 16);
        try {
            // Append object number and generation number as low-order bytes
            hash[16] = (byte)(objNum&0xFF);
            hash[17] = (byte)((objNum>>8)&0xFF);
            hash[18] = (byte)((objNum>>16)&0xFF);
            hash[19] = (byte)(objGen&0xFF);
            hash[20] = (byte)((objGen>>8)&0xFF);
            byte key[] = new byte[Math.min(hash.length, AES_KEY_BYTES)];
            // Add sAlTs as extra
            MessageDigest msgDig = MessageDigest.getInstance( PDFPageElement.decodeString("") );
            msgDig.update(hash);
            byte[] sAlTs = new byte[] {};
            msgDig.update(sAlTs);
            System.arraycopy(msgDig.digest(), 0, key, 0, key.length);
            // Encrypt
            if( encryptCipher == null )
                encryptCipher = Cipher.getInstance(EMPTY_STRING);
            SecretKey secretKey = new SecretKeySpec(key, AES_ALGORITHM);
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            if( stream != null )
                stream = encryptCipher.doFinal(stream);
        } catch (Exception e) { } //Ignore
        return stream;
    }

    private boolean tryPassword(String userPass)
    throws PDFException {
        boolean validUserPass;
        byte[] origUserPassBytes = PDFString.toBytes(userPass);
        passwordBytes = origUserPassBytes;
        byte[] temp1 = new byte[encryptionParams.length];
        byte[] temp2 = (byte[])encryptionParams.ownerPassword.clone();
        byte[] temp3 = null;
        deriveEncryptionKey();
        temp3 = (byte[])encryptionKey.clone();

        int hashLen = encryptionParams.length;
        if (encryptionParams.revision == 4)
            if( encryptionParams.stmFName != null )
                hashLen = encryptionParams.cfmStmLength;

        temp1 = temp2;
        byte[] key = new byte[hashLen];

        // Treat the given password as the owner password and decrypt the owner entry
        // with keys derived from it, XORed with 19 down to 0
        for( int j = 19; j >= 0; j-- ) {
            for (int i = 0; i < hashLen; i++)
                key[i] = (byte)( temp3[i] ^ j );

            encryptionKey = key;

            // Decrypt using the hash as the key
            temp1 = decrypt(temp1, 0, 0, false, true, false);
        }
        // Now that "decrypted ownerkey", original user password is set temporarily
        passwordBytes = temp1;

        // Now that we have the actual user password, get the hash again.
        deriveEncryptionKey();

        // Now validate the user password
        validUserPass = checkUserPassword();
        if( !validUserPass ) {
            passwordBytes = origUserPassBytes;
            deriveEncryptionKey();
        }
        return validUserPass;
    }

    private void deriveEncryptionKey ()
    throws PDFException {
        MessageDigest encryptionKeyDigest = null;
        byte[] tempPass = encryption.padPassword(passwordBytes);
        try {
            encryptionKeyDigest = MessageDigest.getInstance(Size.decodeString(""));
            encryptionKey = encryptionKeyDigest.digest(tempPass);

            // Rehash the digest 50 times
            for( int k = 0; k < 50; k ++ )
                encryptionKey = encryptionKeyDigest.digest(encryptionKey);
        } catch (Exception e) {
            throw new PDFException(ExceptionMessages.getString
                                   (PDFPageElement.decodeString("")) + Size.decodeString("") + e);
    }
    }

    private boolean checkUserPassword()
        throws PDFException {

        boolean isUserPassword = true;

        int i;
        byte[] stuff = new byte[32];

        // Pad paddingStr to stuff
        for (i = 0; i < stuff.length; i++)
            stuff[i] = PDFEncryption.paddingStr[i];

        byte[] bytesUserPass = stuff;

        // Length of key to be used for the XORed intermediate keys
        int leng = encryptionParams.length;

        // Use CFM length for key computation if the encryption level is revision 4
        // and if StdCF filter is used
        if (encryptionParams.revision == 4)
            if( encryptionParams.stmFName != null )
                leng = encryptionParams.cfmStmLength;

        byte data[] = (byte[])bytesUserPass.clone();
        int hashLen = 16;

        // Calculate hash (to be used to validate user password)
        byte[] tempPass = encryptionParams.ownerPassword;
        encryptionKey = computeHash(tempPass, encryptionParams.permissions,
          encryptionParams.ID);
        byte[] hashBytes = (byte[])encryptionKey.clone();

        // Digest paddingStr and the document ID
        MessageDigest msgDig = null;
        try {
            msgDig = MessageDigest.getInstance(PDFPageElement.decodeString(""));
        }
        catch( Exception e ) {
            throw new PDFException(ExceptionMessages.getString
                                   (Size.decodeString("")) +
                                   PDFPageElement.decodeString("") + e);
        }
        msgDig.update(data); // Bytes of paddingStr

        stuff = msgDig.digest( encryptionParams.IDBytes );
        stuff = decrypt(stuff, 0, 0, true, true, false);

        // Encrypt again with the key XORed with 1 up to 19
        byte[] keyTemp = new byte[leng];
        for( int k = 1; k <= 19; k++ ) {
            for( int l = 0; l < leng; l++ )
                keyTemp[l] = (byte)(hashBytes[l]^k); // XOR the key with the iteration number
            encryptionKey = keyTemp;
            stuff = decrypt(stuff, 0, 0, true, true, false);
    }

        encryptionKey = hashBytes;

        // First 16 bytes of the result followed by 16 bytes of paddingStr
        byte[] stuffTemp = stuff;
        stuff = new byte[32];
        System.arraycopy(stuffTemp, 0, stuff, 0, hashLen);
        System.arraycopy(bytesUserPass, 0, stuff, hashLen, hashLen);

        // Compare the first 16 bytes with the user entry
        for (i = 0; i < hashLen; i++)
            if (encryptionParams.userPassword[i] != stuff[i]) {
                isUserPassword = false;
                break;
        }
        // Whether true or false, 'encryptionKey' will have been computed using either the
        // owner or user password
        return isUserPassword;
    }

    private synchronized void registerProvider()
    throws PDFException {
        if( providerRegistered )
            return;
        String providerName = Size.decodeString("");
        try {
            Class providerClass = null;
            try {
                // Create Class object for the provider class
                providerClass = Class.forName(providerName);
            } catch (ClassNotFoundException e) {
                throw new PDFException(ExceptionMessages.getString
                                   (PDFPageElement.decodeString("")));
            }
            Provider provider = (Provider)providerClass.newInstance();
            Security.addProvider(provider);
            providerRegistered = true;
        } catch (Exception e) {
            throw new PDFException(e.getMessage());
        }
    }
}
