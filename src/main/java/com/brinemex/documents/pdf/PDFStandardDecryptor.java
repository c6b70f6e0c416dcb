/*
 * Checks a password against a document's standard encryption dictionary and encrypts or decrypts
 * the data of individual objects. verifyPassword reads the parameters and first tries the password
 * as the owner password through checkOwnerPassword. That method undoes twenty keyed passes over
 * the stored owner entry and tests the result as a user password. If the owner check fails,
 * verifyPassword tries the password as the user password through isUserPasswordValid, which
 * rebuilds the document key and compares a recomputed user entry. All of these steps overwrite the
 * shared encryptionKey and passwordBytes fields. decrypt needs encryptionParams, which
 * verifyPassword sets, and both decrypt and encrypt derive a key for each object from
 * encryptionKey.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PDFStandardDecryptor implements EncryptionHandler
{
    private Cipher cipher;
    private PDFEncryption docEncryption;
    private byte[] passwordBytes;
    /**
     * Created on the first encrypt call and reused by later calls.
     */
    private Cipher objectCipher;
    private static final String AES_ALGORITHM = "AES";
    PDFEncryptionParams encryptionParams;
    private boolean providerRegistered;
    /**
     * The working key read by decrypt and encrypt; the password checks temporarily replace it with
     * per-pass keys.
     */
    private byte[] encryptionKey;
    private static final String EMPTY = "";
    private static final int KEY_SIZE = 16;
    protected String passwordProvidedByUser = EMPTY;

    /**
     * Hashes, in order, the padded password, the owner entry, the permissions, the document ID
     * bytes and, for revision 4 with unencrypted metadata, four 0xFF bytes. The first length bytes
     * of the digest form the key, and from revision 3 on that key is re-hashed 50 times. Any
     * failure, including a digest shorter than length, is rethrown as a PDFException.
     */
    private byte[] computeEncryptionKey(byte[] ownerKey, int permissions, String id) throws PDFException
    {
        MessageDigest digest = null;
        byte[] key = null;
        byte[] paddedPassword = docEncryption.padPassword(passwordBytes);
        try
        {
            digest = MessageDigest.getInstance(DocumentPrintSettings.decodeText(""));
            digest.update(paddedPassword);
            digest.update(ownerKey);
            // permissions as four little-endian bytes
            byte[] permissionBytes = new byte[4];
            // For example, permissions -4 (0xFFFFFFFC) become the bytes FC FF FF FF.
            permissionBytes[0] = (byte)(permissions & 0xFF);
            permissionBytes[1] = (byte)(permissions >> 8 & 0xFF);
            permissionBytes[2] = (byte)(permissions >> 16 & 0xFF);
            permissionBytes[3] = (byte)(permissions >> 24 & 0xFF);
            digest.update(permissionBytes);
            byte[] idBytes = encryptionParams.IDBytes;
            digest.update(idBytes);
            byte[] metadataMarker = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
            if ((encryptionParams.r == 4) && (!encryptionParams.isMetaDataEncrypted.getBooleanValue()))
            {
                digest.update(metadataMarker);
            }
            key = new byte[encryptionParams.length];
            System.arraycopy(digest.digest(), 0, key, 0, encryptionParams.length);
            if (encryptionParams.r >= 3)
            {
                // Each round hashes only the length bytes kept from the previous round, not the
                // full digest.
                for (int round = 0; round < 50; round++) {
                    System.arraycopy(digest.digest(key), 0, key, 0, encryptionParams.length);
                }
            }
            byte[] truncatedKey = new byte[encryptionParams.length];
            System.arraycopy(key, 0, truncatedKey, 0, encryptionParams.length);
            key = truncatedKey;
        }
        catch (Exception ex)
        {
            throw new PDFException(ExceptionMessages.getString(PDFTextFontInfo.decode(""))+ex);
        }
        byte[] result = new byte[encryptionParams.length];
        System.arraycopy(key, 0, result, 0, encryptionParams.length);
        return result;
    }

    /**
     * Recomputes the user entry from the current passwordBytes and compares it with the stored
     * one. The digest of the padding and the ID bytes is passed once through decrypt with the
     * document key, then 19 more times with that key XORed by 1 to 19. Only the first 16 bytes are
     * compared. In every successful run encryptionKey ends up holding the document key, whether or
     * not the comparison matches.
     */
    private boolean isUserPasswordValid() throws PDFException
    {
        boolean bool = true;
        int compareLength = 32;
        byte[] padding = new byte[32];
        byte[] hash = new byte[32];

        for (int i = 0; i < 32; i++) {
            padding[i] = PDFEncryption.paddingStr[i];
        }
        byte[] paddedBuffer = (byte[])(byte[])padding.clone();
        int keyLength = encryptionParams.length;
        // For revision 4 with a stream filter, each pass uses the crypt filter's length instead of
        // the base key length.
        if ((encryptionParams.r == 4) && (encryptionParams.stmFName != null)) {
            keyLength = encryptionParams.cfmStmLength;
        }
        compareLength = 16;
        encryptionKey = computeEncryptionKey(encryptionParams.ownerPassword, encryptionParams.p, encryptionParams.ID);
        byte[] baseKey = (byte[])(byte[])encryptionKey.clone();
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance(DocumentPrintSettings.decodeText(""));
        }
        catch (Exception ex)
        {
            throw new PDFException(ExceptionMessages.getString(PDFTextFontInfo.decode(""))+DocumentPrintSettings.decodeText("")+ex);
        }
        digest.update(paddedBuffer);
        byte[] idBytes = encryptionParams.IDBytes;
        hash = digest.digest(idBytes);
        hash = decrypt(hash, 0, 0, true, true, false);
        // A single array is reused for every pass. Only its first keyLength bytes are filled from
        // baseKey, so keyLength must not exceed the document key length.
        byte[] roundKey = new byte[keyLength];
        // 19 further passes, each with the key XORed by the pass number
        for (int round = 1; round <= 19; round++)
        {
            for (int idx = 0; idx < keyLength; idx++) {
                roundKey[idx] = ((byte)(baseKey[idx] ^ round));
            }
            encryptionKey = roundKey;
            hash = decrypt(hash, 0, 0, true, true, false);
        }
        encryptionKey = baseKey;
        // The candidate is the 16 recomputed bytes followed by the first 16 padding bytes; only
        // compareLength bytes of it are compared.
        paddedBuffer = new byte[32];
        System.arraycopy(hash, 0, paddedBuffer, 0, 16);
        System.arraycopy(padding, 0, paddedBuffer, 16, 16);
        for (int idx = 0; idx < compareLength; idx++)
        {
            if (encryptionParams.userPassword[idx] != paddedBuffer[idx])
            {
                bool = false;
                // Setting idx to the stored entry's length ends the loop at the first mismatching
                // byte.
                idx = encryptionParams.userPassword.length;
            }
        }
        return bool;
    }

    /**
     * Hashes the padded password and then re-hashes the result 50 more times. Unlike
     * computeEncryptionKey, it keeps the full digest length in encryptionKey.
     */
    private void computeBaseKey() throws PDFException
    {
        MessageDigest digest = null;
        byte[] paddedPassword = docEncryption.padPassword(passwordBytes);
        try
        {
            digest = MessageDigest.getInstance(PDFTextFontInfo.decode(""));
            encryptionKey = digest.digest(paddedPassword);
            for (int i = 0; i < 50; i++) {
                encryptionKey = digest.digest(encryptionKey);
            }
        }
        catch (Exception ex)
        {
            throw new PDFException(ExceptionMessages.getString(DocumentPrintSettings.decodeText(""))+PDFTextFontInfo.decode("")+ex);
        }
    }

    /**
     * Loads the provider class by reflection and adds an instance of it to the security providers.
     * After a success, later calls return at once. A missing class or failed instantiation becomes
     * a PDFException and leaves providerRegistered false, so the next call tries again.
     */
    private synchronized void registerProvider() throws PDFException
    {
        if (providerRegistered) {
            return;
        }
        String providerClassName = DocumentPrintSettings.decodeText("");
        try
        {
            Provider provider = null;
            Class providerClass = null;
            try
            {
                providerClass = Class.forName(providerClassName);
            }
            catch (ClassNotFoundException notFound)
            {
                throw new PDFException(ExceptionMessages.getString(PDFTextFontInfo.decode("")));
            }
            provider = (Provider)providerClass.newInstance();
            Security.addProvider(provider);

            providerRegistered = true;
        }
        catch (Exception ex)
        {
            throw new PDFException(ex.getMessage());
        }
    }

    /**
     * Prepends 16 random bytes to the data, then derives a 16-byte key from the first 16 bytes of
     * encryptionKey plus three object-number bytes and two generation-number bytes, and encrypts
     * the whole buffer with an AES key built from it. For example, object 300 with generation 0
     * adds the bytes 2C 01 00 00 00. Any exception is caught, and the buffer built so far is
     * returned.
     */
    @Override
    public byte[] encrypt(byte[] data, int objNum, int genNum)
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] withIv = new byte[data.length + iv.length];
        System.arraycopy(iv, 0, withIv, 0, iv.length);
        System.arraycopy(data, 0, withIv, iv.length, data.length);
        data = withIv;
        byte[] keyMaterial = new byte[16];
        keyMaterial = new byte[21];
        System.arraycopy(encryptionKey, 0, keyMaterial, 0, 16);
        try
        {
            keyMaterial[16] = ((byte)(objNum & 0xFF));
            keyMaterial[17] = ((byte)(objNum >> 8 & 0xFF));
            keyMaterial[18] = ((byte)(objNum >> 16 & 0xFF));
            keyMaterial[19] = ((byte)(genNum & 0xFF));
            keyMaterial[20] = ((byte)(genNum >> 8 & 0xFF));

            byte[] objectKey = new byte[Math.min(keyMaterial.length, 16)];

            MessageDigest digest = MessageDigest.getInstance(DocumentPrintSettings.decodeText(""));
            digest.update(keyMaterial);
            byte[] salt = { };
            digest.update(salt);
            System.arraycopy(digest.digest(), 0, objectKey, 0, objectKey.length);
            if (objectCipher == null) {
                objectCipher = Cipher.getInstance(EMPTY);
            }
            SecretKey secretKey = new SecretKeySpec(objectKey, "AES");

            objectCipher.init(1, secretKey);
            if (data != null) {
                data = objectCipher.doFinal(data);
            }
        }
        catch (Exception ex) {}
        return data;
    }

    /**
     * Lets the shared PDFEncryption build every key and adopts its global key, so later encrypt
     * calls use that key.
     */
    protected synchronized void setupAllKeys(byte[] user, byte[] owner, int permissions, boolean revision2) throws PDFException
    {
        registerProvider();

        docEncryption.setupAllKeys(user, owner, permissions, revision2);

        encryptionKey = docEncryption.globalKey;
    }

    /**
     * If the owner check fails, the password must pass as the user password, or
     * IncorrectPasswordException is thrown. If the owner check succeeds, the user entry is tested
     * first with EMPTY and then with the given password to set the document's access flags.
     */
    @Override
    public void verifyPassword(PDFStdDocument doc, String password) throws IOException, PDFException, IncorrectPasswordException
    {
        registerProvider();
        encryptionParams = new PDFEncryptionParams();
        encryptionParams.readEncryptDict(doc);

        boolean ownerPasswordValid = checkOwnerPassword(password);
        if (!ownerPasswordValid)
        {
            boolean userPasswordValid = isUserPasswordValid();
            if (!userPasswordValid) {
                throw new IncorrectPasswordException(ExceptionMessages.getString(PDFTextFontInfo.decode("")), EMPTY);
            }
            doc.fullPermissionGranted = false;
            doc.ownerAccess = true;
            doc.userPasswordUsed = true;
            // XOR with true negates, so emptyUserPassword is true exactly when the given password
            // differs from EMPTY.
            doc.emptyUserPassword = (password.equals(EMPTY) ^ true);
        }
        else
        {
            doc.fullPermissionGranted = true;
            passwordBytes = PDFString.toBytes(EMPTY);
            boolean userPasswordValid = isUserPasswordValid();
            if (userPasswordValid)
            {
                doc.userPasswordUsed = false;
                doc.emptyUserPassword = false;
                doc.ownerAccess = true;
            }
            else
            {
                passwordBytes = PDFString.toBytes(password);
                userPasswordValid = isUserPasswordValid();
                if (userPasswordValid)
                {
                    doc.userPasswordUsed = true;
                    doc.emptyUserPassword = true;
                    doc.ownerAccess = false;
                }
                else
                {
                    doc.userPasswordUsed = false;
                    doc.emptyUserPassword = true;
                    doc.ownerAccess = true;
                }
            }
            // Running the owner check again leaves passwordBytes and encryptionKey as that check
            // sets them, after the user checks above changed both.
            ownerPasswordValid = checkOwnerPassword(password);
        }
        passwordProvidedByUser = password;
        // The shared PDFEncryption is handed to the document's reader, with its level raised only
        // for AES 128-bit documents.
        if(encryptionParams.isAES_128Bit)
        	docEncryption.setLevel (PDFEncryptionLevel.AES_128BIT);
        doc.reader.encryption = docEncryption;
    }

    /**
     * Builds a key for the object and runs data through a Cipher. The crypt filter dictionary and
     * filter name come from the string entries when isString is set, otherwise from the stream
     * entries. Without a dictionary, and with alwaysUseRC4 false, a filter name equal to the fixed
     * one returns data unchanged. With a dictionary whose method name matches and alwaysUseRC4
     * false, AES is used and the leading 16 bytes serve as the IV.
     */
    @Override
    public byte[] decrypt(byte[] data, int objNum, int genNum, boolean isEncryption, boolean alwaysUseRC4, boolean isString) throws PDFException
    {
        boolean useAes = false;
        int keyLength = encryptionParams.length;
        String transformation = DocumentPrintSettings.decodeText("");
        String keyAlgorithm = PDFTextFontInfo.decode("");

        IvParameterSpec ivSpec = null;
        PDFDict cfDict = null;
        String filterName = null;

        if(!isString){
            cfDict = encryptionParams.cfForStm;
            filterName = encryptionParams.stmFName.getString();
        }else{
            cfDict = encryptionParams.cfForStr;
            filterName = encryptionParams.strFName.getString();
        }

        if ((!alwaysUseRC4) && (cfDict == null) && (filterName != null) && (filterName.equals(DocumentPrintSettings.decodeText("")))) {
            return data;
        }
        if (cfDict != null)
        {
            keyLength = encryptionParams.cfmStmLength;
            String name2translate = encryptionParams.cfmName.getString();
            if ((name2translate != null) && (name2translate.equals(PDFTextFontInfo.decode(""))) && (!alwaysUseRC4))

            {
                cipher = null;
                if (isEncryption)
                    transformation = "";
                else if (isString) {
                    transformation = "";
                }
                else {
                    transformation = DocumentPrintSettings.decodeText("");
                }
                keyAlgorithm = AES_ALGORITHM;

                useAes = true;

                // the first 16 bytes of the data are the IV
                byte[] orgAlgoKey = new byte[16];
                // data must hold at least these 16 IV bytes, or the copy throws.
                System.arraycopy(data, 0, orgAlgoKey, 0, 16);

                ivSpec = new IvParameterSpec(orgAlgoKey);

                byte[] newArrayOfByte = new byte[data.length - 16];
                System.arraycopy(data, 16, newArrayOfByte, 0, newArrayOfByte.length);
                data = newArrayOfByte;

                // pad the remainder up to a whole block
                int fillBitsLen = data.length & 15;
                int newLen = data.length;

                if(fillBitsLen > 0) {
                    newLen = newLen + 16 - fillBitsLen;
                    newArrayOfByte = new byte[newLen];
                    System.arraycopy(data, 0, newArrayOfByte, 0, data.length);
                    data = newArrayOfByte;
                }

            }
        }
        byte[] keyMaterial = new byte[keyLength];

        // With objNum 0, as in the password checks, no object bytes are added and the key is used
        // directly, cut to at most 16 bytes.
        if(objNum > 0) keyMaterial = new byte[keyLength + 5];
        System.arraycopy(encryptionKey, 0, keyMaterial, 0, keyLength);

        try
        {
            if (objNum > 0) {
                keyMaterial[keyLength] = ((byte)(objNum & 0xFF));
                keyMaterial[(keyLength + 1)] = ((byte)(objNum >> 8 & 0xFF));
                keyMaterial[(keyLength + 2)] = ((byte)(objNum >> 16 & 0xFF));
                keyMaterial[(keyLength + 3)] = ((byte)(genNum & 0xFF));
                keyMaterial[(keyLength + 4)] = ((byte)(genNum >> 8 & 0xFF));
            }

            // The object key never exceeds 16 bytes. For example, a 5-byte document key with an
            // object number gives 10 bytes of key material, and the digest is cut to those 10.
            byte[] objectKey = new byte[Math.min(keyMaterial.length, 16)];

            if(objNum > 0)
            {
                MessageDigest digest = MessageDigest.getInstance(PDFTextFontInfo.decode(""));
                digest.update(keyMaterial);
                if((useAes) && (keyLength >= 16))
                {
                    byte[] salt = { };
                    digest.update(salt);
                }
                System.arraycopy(digest.digest(), 0, objectKey, 0, objectKey.length);
            }
            else
            {
                System.arraycopy(keyMaterial, 0, objectKey, 0, objectKey.length);
            }

            if (cipher == null) {
                cipher = Cipher.getInstance(transformation);
            }
            SecretKey secretKey = new SecretKeySpec(objectKey, keyAlgorithm);

            // Modes 1 and 2 are Cipher.ENCRYPT_MODE and DECRYPT_MODE. The IV is passed only on the
            // AES path that read one.
            if (isEncryption) {
                cipher.init(1, secretKey);
            }
            else if(ivSpec == null){
                cipher.init(2, secretKey);
            }
            else{
                cipher.init(2, secretKey, ivSpec);
            }

            if (data != null) {

                data = cipher.doFinal(data);

            }
        }
        catch (Exception ex)
        {
            throw new PDFException(ExceptionMessages.getString(DocumentPrintSettings.decodeText("")) + PDFTextFontInfo.decode("")+ex);
        }
        // Clearing the cipher makes the next call create an instance for its own transformation,
        // which can differ between strings, streams and password checks.
        cipher = null;
        return data;
    }

    public PDFStandardDecryptor(PDFEncryption docDecrypt)
    {
        docEncryption = docDecrypt;
    }

    /**
     * Treats the password as the owner password. computeBaseKey derives a key from it, and the
     * stored owner entry is decrypted twenty times with that key XORed by 19 down to 0. The result
     * is then tested as the user password. On failure, passwordBytes and encryptionKey are rebuilt
     * from the given password, so a following user-password check starts from it.
     */
    private boolean checkOwnerPassword(String password) throws PDFException
    {
        boolean bool = true;

        passwordBytes = PDFString.toBytes(password);
        byte[] originalPasswordBytes = passwordBytes;
        byte[] candidate = new byte[encryptionParams.length];

        byte[] ownerEntry = (byte[])(byte[])encryptionParams.ownerPassword.clone();

        computeBaseKey();

        byte[] baseKey = (byte[])(byte[])encryptionKey.clone();

        int keyLength = encryptionParams.length;

        if((encryptionParams.r == 4) && (encryptionParams.stmFName != null)){
            keyLength = encryptionParams.cfmStmLength;
        }

        candidate = ownerEntry;
        byte[] roundKey = new byte[keyLength];

        // undo the 20 passes applied to the owner entry, last pass first
        for (int round = 19; round >= 0; round--)
        {
            for (int idx = 0; idx < keyLength; idx++) {
                roundKey[idx] = ((byte)(baseKey[idx] ^ round));
            }
            encryptionKey = roundKey;
            candidate = decrypt(candidate, 0, 0, false, true, false);
        }
        // The recovered bytes replace passwordBytes, so isUserPasswordValid pads and hashes them
        // as if they were the typed user password.
        passwordBytes = candidate;
        computeBaseKey();
        bool = isUserPasswordValid();
        if (!bool) {
            passwordBytes = originalPasswordBytes;
            computeBaseKey();
        }
        return bool;
    }
}
