/*
 * Implements password checking, file-key recovery and per-object AES encryption and decryption for
 * PDF documents that use hashed passwords with separate validation and key salts. verifyPassword
 * reads the encryption parameters from the document, tries the password as owner password and then
 * as user password, and on a match unwraps the file key and checks the encrypted permissions
 * block. setupAllKeys works the other way round: it makes a random 32-byte file key and writes the
 * user, owner and permissions entries from which verifyPassword can recover it. Both paths fill
 * encryptDictInfo and encryptionKey, so encrypt and decrypt work only after one of them has run.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.html.parser.HTMLLength;
import com.brinemex.documents.office.StylesParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class StandardEncryptionHandler2 implements PDFSecurityHandler {
    private static final String EMPTY_STRING_M = "";
    private static final String EMPTY_STRING_D = "";
    /**
     * Marker bytes that createPermsEntry writes into the plain permissions block and
     * validatePermissions expects to find there after decryption.
     */
    private static final byte BYTE_A = 97;
    private static final byte BYTE_D = 100;
    private static final byte BYTE_B = 98;
    private static final byte BYTE_T = 84;
    private static final byte BYTE_F = 70;
    private static final String EMPTY_STRING_B = "";
    private static final String AES_ALGORITHM = "AES";
    /**
     * Ciphers are created lazily on first use and kept for later calls, each of which
     * re-initialises them with its own key and IV.
     */
    private Cipher encryptCipher;
    private Cipher encryptCipherWithPadding;
    private Cipher decryptCipher;
    /**
     * Appended to the decrypt transformation; decrypt may change it after a padding failure and
     * caches the rebuilt cipher, so the choice carries over to later objects.
     */
    private String cipherSuffix = EMPTY_STRING_M;

    /**
     * Filled either from the document by verifyPassword or from scratch by setupAllKeys; holds
     * salts, validation hashes, wrapped keys and the permissions block.
     */
    protected StandardEncryption encryptDictInfo;
    /**
     * File key: unwrapped by deriveFileKey after a password matches, or drawn at random by
     * setupAllKeys, then used by encrypt, decrypt, validatePermissions and createPermsEntry.
     */
    private byte[] encryptionKey;
    private PDFEncryption pdfEncryption;
    private boolean providerRegistered;
    protected String passwordProvidedByUser = "";

    public StandardEncryptionHandler2(PDFEncryption docDecrypt) {
        this.pdfEncryption = docDecrypt;
    }

    /**
     * Synchronized together with the flag so that concurrent callers add the provider once; the
     * class is loaded and instantiated by reflection.
     */
    private synchronized void registerSecurityProvider() throws PDFException {
        if (this.providerRegistered) {
            return;// short circuit
        }
        String clsName = PDFPageElement.decodeString("");
        try {
            Class cls = null;
            try {
                cls = Class.forName(clsName);
            } catch (ClassNotFoundException e) {
                throw new PDFException(
                        ExceptionMessages.getString(StylesParser.decodeString("")));
            }
            // Any failure here, including the PDFException thrown above, is rewrapped below as a
            // PDFException carrying only the cause's message.
            Provider provider = (Provider) (cls.newInstance());

            Security.addProvider(provider);
            // Set only after addProvider succeeds, so a failed attempt is retried on the next
            // call.
            this.providerRegistered = true;
        } catch (Exception e) {
            throw new PDFException(e.getMessage());
        }
    }

    @Override
    public void verifyPassword(PDFStdDocument d, String password) throws IOException,
            PDFException, IncorrectPasswordException {
        // Must come first, because every Cipher.getInstance call in this class names the provider
        // EMPTY_STRING_B.
        registerSecurityProvider();

        encryptDictInfo = new StandardEncryption();
        encryptDictInfo.readEncryptionParams(d);

        // Owner is tried first; on a match checkOwnerPassword has already unwrapped the file key
        // and read the permissions as a side effect.
        boolean ownerPasswordMatches = checkOwnerPassword(password);

        if (!ownerPasswordMatches) {
            boolean userPasswordMatches = checkUserPassword(password);
            if (!userPasswordMatches) {
                // most probably, the password is wrong
                throw new IncorrectPasswordException(
                        ExceptionMessages.getString(PDFPageElement.decodeString("")),
                        "");
            } else {
                // User-only access. emptyUserPassword ends up true exactly when the supplied
                // password is non-empty.
                d.fullPermissionGranted = false;
                d.ownerAccess = true;
                d.userPasswordUsed = true;// save the password
                d.emptyUserPassword = !password.equals("");
            }
        } else {
            d.fullPermissionGranted = true;
            // Probing with "" also overwrites encryptionKey whenever it matches, because
            // checkUserPassword derives the key from the user entries.
            boolean emptyUserPassword = checkUserPassword("");
            if (emptyUserPassword) {
                d.userPasswordUsed = false;
                d.emptyUserPassword = false;
                d.ownerAccess = true;
            } else {
                boolean userPasswordMatches = checkUserPassword(password);
                if (userPasswordMatches) {
                    d.userPasswordUsed = true;// save the password
                    d.emptyUserPassword = true;
                    d.ownerAccess = false;
                } else {
                    d.userPasswordUsed = false;
                    d.emptyUserPassword = true;
                    d.ownerAccess = true;
                }
            }
            // Re-running the owner check derives encryptionKey and permissions from the owner
            // entries again, since the user checks above may have replaced them.
            ownerPasswordMatches = checkOwnerPassword(password);
        }

        this.passwordProvidedByUser = password;

        // The level is changed only for the 256-bit case; otherwise whatever level pdfEncryption
        // already holds stays.
        if (encryptDictInfo.isAES_256Bit) {
            pdfEncryption.setLevel(PDFEncryptionLevel.AES_256BIT);
        }
        // Hands the shared PDFEncryption to the document's reader once verification has succeeded;
        // a wrong password never gets here.
        d.reader.encryption = pdfEncryption;
    }

    @Override
    public byte[] decrypt(byte[] data, int objNum, int genNum, boolean isEncryption, boolean alwaysUseRC4,
            boolean isString) throws PDFException {
        // Empty input is returned as the same array, with no cipher work.
        if (data.length == 0) {
            return data;
        }
        byte[] ret = null;
        try {
            // The cipher is built once from the decoded base name plus cipherSuffix and reused
            // while the suffix stays the same.
            String transformation = StylesParser.decodeString("") + cipherSuffix;
            if (decryptCipher == null) {
                decryptCipher = Cipher.getInstance(transformation, EMPTY_STRING_B);
            }

            SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(encryptionKey, AES_ALGORITHM);

            // The first 16 bytes of the data serve as IV; shorter data gets an all-zero IV. The
            // whole buffer, IV block included, is then decrypted, so the first 16 output bytes
            // carry no content and are dropped below.
            byte[] iv = new byte[16];
            if (data.length >= 16) {
                System.arraycopy(data, 0, iv, 0, 16);
            }
            IvParameterSpec aIV = new IvParameterSpec(iv);
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, aIV);
            try {
                ret = decryptCipher.doFinal(data);
            } catch (BadPaddingException e) {
                if (cipherSuffix.equals(EMPTY_STRING_M)) {
                    cipherSuffix = EMPTY_STRING_M;
                    transformation = PDFPageElement.decodeString("") + cipherSuffix;
                } else if (cipherSuffix.equals(EMPTY_STRING_M)) {
                    cipherSuffix = EMPTY_STRING_M;
                    transformation = StylesParser.decodeString("") + cipherSuffix;
                }
                decryptCipher = Cipher.getInstance(transformation, EMPTY_STRING_B);
                decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, aIV);
                ret = decryptCipher.doFinal(data);
            }

            // Trailing zero bytes are stripped only while cipherSuffix equals EMPTY_STRING_M.
            if (cipherSuffix.equals(EMPTY_STRING_M)) {
                ret = stripTrailingZeros(ret);
            }
            // Output shorter than one block yields an empty array; otherwise 16 bytes are removed,
            // so a 48-byte result becomes 32 bytes.
            if (ret == null || ret.length < 16) {
                ret = new byte[0];
            } else {
                // remove the first block of random bytes
                byte[] tmp = new byte[ret.length - 16];
                System.arraycopy(ret, 16, tmp, 0, ret.length - 16);
                ret = tmp;
            }
        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        }
        return ret;
    }

    @Override
    public byte[] encrypt(byte[] data, int objNum, int genNum) throws PDFException {
        byte[] ret = null;
        try {
            // Cached on first use and reused for every later object.
            if (encryptCipher == null) {
                String transformation = StylesParser.decodeString("");
                encryptCipher = Cipher.getInstance(transformation, EMPTY_STRING_B);
            }
            SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(encryptionKey, AES_ALGORITHM);
            // A fresh 16-byte IV is drawn for each call.
            SecureRandom random = SecureRandom.getInstance(PDFPageElement.decodeString(""));
            byte iv[] = random.generateSeed(16);

            IvParameterSpec aIV = new IvParameterSpec(iv);

            // The IV is put in front of the plaintext and encrypted with it, which matches decrypt
            // dropping the first decrypted block. For example, 10 data bytes become a 26-byte
            // buffer before the cipher runs.
            byte retValue[] = new byte[data.length + iv.length];
            System.arraycopy(iv, 0, retValue, 0, iv.length);
            System.arraycopy(data, 0, retValue, iv.length, data.length);
            data = retValue;
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, aIV);

            ret = encryptCipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        }
        return ret;
    }

    /**
     * Hashes the candidate with the owner validation salt and the first 48 bytes of the user
     * entry, then compares the result with the leading bytes of the stored owner entry; the stored
     * entry must be at least as long as the hash.
     */
    private boolean checkOwnerPassword(String ownerPassword) throws PDFException {
        byte[] hash = computeHash(ownerPassword, encryptDictInfo.owner_ValidationSalt, true);
        boolean status = true;
        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != encryptDictInfo.ownerPassword[i]) {
                status = false;
                break;
            }
        }
        // On a match the file key is unwrapped from the owner entry and the permissions block is
        // read; the boolean that validatePermissions returns is not used here.
        if (status) {
            deriveFileKey(ownerPassword, true);
            validatePermissions();
        }
        return status;
    }

    /**
     * Hashes the password with the matching key salt and uses that hash as key, with an all-zero
     * IV, to decrypt the wrapped file key from the owner or user entry.
     */
    private void deriveFileKey(String password, boolean isOwnerPassword) throws PDFException {
        byte[] salt = isOwnerPassword ? encryptDictInfo.owner_KeySalt : encryptDictInfo.user_KeySalt;
        byte[] hashOfKeyValues = computeHash(password, salt, isOwnerPassword);
        try {
            Cipher cipher = Cipher.getInstance(PDFPageElement.decodeString(""),
                    EMPTY_STRING_B);
            byte[] iv = new byte[16];
            IvParameterSpec aIV = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(hashOfKeyValues,
                    AES_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, aIV);
            if (isOwnerPassword) {
                encryptionKey = cipher.doFinal(encryptDictInfo.oeBytes);
            } else {
                encryptionKey = cipher.doFinal(encryptDictInfo.ueBytes);
            }
        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        }
    }

    /**
     * Builds a hash from password, salt and, for owners, the user entry; valueForHash needs at
     * least 8 bytes and encryptDictInfo.userPassword at least 48 when isOwnerPassword is true.
     */
    private byte[] computeHash(String password, byte[] valueForHash, boolean isOwnerPassword)
            throws PDFException {
        byte[] passwordBytes;
        // From revision 6 on, the password is first normalised by PasswordPreparer before
        // encoding; older revisions encode it as given.
        if (encryptDictInfo.revision >= 6) {
            password = PasswordPreparer.prepare(password, true);
            passwordBytes = toBytes(password);
        } else {
            passwordBytes = toBytes(password);
        }

        // Encoded passwords are cut to 127 bytes, and the same cut applies to every round below.
        if (passwordBytes.length > 127) {
            passwordBytes = truncateBytes(passwordBytes, 127);
        }

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(PDFPageElement.decodeString(""));
        } catch (NoSuchAlgorithmException e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")));
        }

        md.update(passwordBytes, 0, passwordBytes.length);
        md.update(valueForHash, 0, 8);
        if (isOwnerPassword) {
            md.update(encryptDictInfo.userPassword, 0, 48);
        }
        byte[] k = md.digest();

        // From revision 6 on, the first digest only seeds an iterated loop of AES encryption and
        // digest rounds.
        if (encryptDictInfo.revision >= 6) {

            byte[] K, E, K1;

            // Step b
            int i = 0;
            boolean statusRound = true;
            // At least 64 rounds run (i from 0 to 63); after that the loop goes on while the last
            // byte of E exceeds i - 32. That byte is at most 255, so the round with i = 287 always
            // ends the loop, giving at most 288 rounds.
            while (i < 64 || statusRound) {
                if (i == 0) {
                    // Step a
                    K = k;
                } else {
                    K = k;
                }

                // Each round's input is password bytes followed by K, plus the 48 user-entry bytes
                // for owners.
                byte[] K1Part = new byte[passwordBytes.length + K.length];
                System.arraycopy(passwordBytes, 0, K1Part, 0, passwordBytes.length);
                System.arraycopy(K, 0, K1Part, passwordBytes.length, K.length);
                if (isOwnerPassword) {
                    int K1PartSize = K1Part.length;
                    byte[] tmp = new byte[K1PartSize + 48];
                    System.arraycopy(K1Part, 0, tmp, 0, K1PartSize);
                    System.arraycopy(encryptDictInfo.userPassword, 0, tmp, K1Part.length, 48);
                    K1Part = tmp;
                }
                // The block is repeated 64 times, so its length is always a multiple of 16. A
                // 5-byte password with a 32-byte K gives 37 × 64 = 2368 bytes for a user, and 85 ×
                // 64 = 5440 bytes for an owner.
                K1 = new byte[64 * K1Part.length];
                for (int b = 0; b < 64; b++) {
                    System.arraycopy(K1Part, 0, K1, b * K1Part.length, K1Part.length);
                }

                // K must hold at least 32 bytes: bytes 0-15 form the AES key and bytes 16-31 the
                // IV.
                byte[] key = new byte[16];
                System.arraycopy(K, 0, key, 0, 16);

                byte[] iv = new byte[16];
                System.arraycopy(K, 16, iv, 0, 16);
                // Encrypt using AES-128
                E = encrypt(K1, key, iv, EMPTY_STRING_M);

                // The first 16 bytes of E, read as unsigned values and summed mod 3, choose the
                // next digest; a sum of 1000 gives 1000 % 3 = 1, the middle branch.
                long sum = 0;
                for (int b = 0; b < 16; b++) {
                    sum = sum + unsignedByte(E[b]);
                }

                sum = sum % 3;

                if (sum == 0) {
                    try {
                        md = MessageDigest.getInstance(PDFPageElement.decodeString(""));
                    } catch (NoSuchAlgorithmException e) {
                        throw new PDFException(
                                ExceptionMessages.getString(StylesParser.decodeString("")));
                    }
                } else if (sum == 1) {
                    try {
                        md = MessageDigest.getInstance(PDFPageElement.decodeString(""));
                    } catch (NoSuchAlgorithmException e) {
                        throw new PDFException(
                                ExceptionMessages.getString(StylesParser.decodeString("")));
                    }
                } else {
                    try {
                        md = MessageDigest.getInstance(PDFPageElement.decodeString(""));
                    } catch (NoSuchAlgorithmException e) {
                        throw new PDFException(
                                ExceptionMessages.getString(StylesParser.decodeString("")));
                    }
                }
                k = md.digest(E);
                md.reset();

                // Uses the round number before it is incremented.
                statusRound = unsignedByte(E[E.length - 1]) > (i - 32);
                i++;
            }

            // Digests longer than 32 bytes are cut to their first 32, so the result fits the
            // 32-byte hash slots in the user and owner entries.
            if (k.length > 32) {
                // Take first 32 bytes of k
                k = truncateBytes(k, 32);
            }
        }
        return k;
    }

    /**
     * Maps a signed byte to 0-255, for example -1 becomes 255.
     */
    private int unsignedByte(byte b) {
        return ((int) b >= 0) ? b : 256 + b;
    }

    /**
     * The cipher is built only on the first call, so the paddingAlgorithm passed then fixes the
     * transformation; later calls reuse it, whatever they pass.
     */
    public byte[] encrypt(byte[] data, byte[] encryptionKey, byte[] ivBytes, String paddingAlgorithm)
            throws PDFException {
        byte[] ret = null;
        try {
            if (encryptCipherWithPadding == null) {
                String transformation = StylesParser.decodeString("")
                        + paddingAlgorithm;
                encryptCipherWithPadding = Cipher.getInstance(transformation, EMPTY_STRING_B);
            }
            SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, AES_ALGORITHM);
            IvParameterSpec aIV = new IvParameterSpec(ivBytes);

            encryptCipherWithPadding.init(Cipher.ENCRYPT_MODE, skeySpec, aIV);
            ret = encryptCipherWithPadding.doFinal(data);
        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        }
        return ret;
    }

    /**
     * Needs the provider first; the permissions come from pdfEncryption, not from the argument.
     */
    public void setupAllKeys(String userPassword, String ownerPassword, int permissions)
            throws PDFException {
        registerSecurityProvider();

        encryptDictInfo = new StandardEncryption();
        encryptDictInfo.permissions = pdfEncryption.permissions;

        try {
            SecureRandom random;
            random = SecureRandom.getInstance(StylesParser.decodeString(""));
            // A random 32-byte file key; the wrapped copies in the user and owner entries below
            // are how a reader gets it back.
            encryptionKey = random.generateSeed(32);

            pdfEncryption.userPwd = userPassword;
            pdfEncryption.ownerPwd = ownerPassword;

            // Order matters: the owner hash mixes in the first 48 bytes of the user entry written
            // here, and the permissions block needs the final file key.
            createUserEntries();
            createOwnerEntries();

            createPermsEntry();
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        }
    }

    /**
     * Decrypts the permissions block with the file key and no IV. It returns true only when the
     * permission integer, the metadata flag byte and the three marker bytes all match.
     */
    private boolean validatePermissions() throws PDFException {
        boolean ret = false;
        try {
            Cipher cipher = Cipher.getInstance(StylesParser.decodeString(""), EMPTY_STRING_B);
            SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, AES_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte ret1[] = cipher.doFinal(encryptDictInfo.permsBytes);
            // Little-endian read of bytes 0-3; for example FC FF FF FF gives -4.
            int val = (ret1[0] & 0xff) << 0 | (ret1[1] & 0xff) << 8 | (ret1[2] & 0xff) << 16
                    | (ret1[3] & 0xff) << 24;
            boolean m = encryptDictInfo.isMetaDataEncrypted.getBooleanValue();
            // Byte 8 must be BYTE_T when metadata is encrypted and BYTE_F when it is not.
            boolean status = ret1[8] == BYTE_F && !m || ret1[8] == BYTE_T && m;
            if (ret1[9] == BYTE_A && ret1[10] == BYTE_D && ret1[11] == BYTE_B
                    && val == encryptDictInfo.permissions && status) {
                ret = true;
            }

            // When the decrypted integer differs from the stored one, it replaces the permissions
            // both here and in pdfEncryption.
            if (!ret && val != encryptDictInfo.permissions) {
                encryptDictInfo.permissions = val;
                pdfEncryption.permissions = val;
            }

        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        }
        return ret;
    }

    /**
     * Lays out a 16-byte block as permissions in bytes 0-3 (little-endian), 0x01 in bytes 4-7, the
     * metadata flag in byte 8, the markers in bytes 9-11 and fixed filler in 12-15, then encrypts
     * it with the file key.
     */
    private void createPermsEntry() throws PDFException {
        try {
            byte perms[] = new byte[16];
            perms[4] = (byte) 0x01;
            perms[5] = (byte) 0x01;
            perms[6] = (byte) 0x01;
            perms[7] = (byte) 0x01;

            int perm = encryptDictInfo.permissions;

            // For permissions -4 this writes FC FF FF FF, which validatePermissions reads back as
            // -4.
            perms[0] = (byte) (perm >> 0);
            perms[1] = (byte) (perm >> 8);
            perms[2] = (byte) (perm >> 16);
            perms[3] = (byte) (perm >> 24);
            if (encryptDictInfo.isMetaDataEncrypted.getBooleanValue()) {
                perms[8] = BYTE_T;
            } else {
                perms[8] = BYTE_F;
            }
            perms[9] = BYTE_A;
            perms[10] = BYTE_D;
            perms[11] = BYTE_B;

            perms[12] = (byte) 'e';
            perms[13] = (byte) 'f';
            perms[14] = (byte) 'g';
            perms[15] = (byte) 'h';
            String transformation = PDFPageElement.decodeString("");
            Cipher cipher = Cipher.getInstance(transformation, EMPTY_STRING_B);
            SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(encryptionKey, AES_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte ret1[] = cipher.doFinal(perms);
            encryptDictInfo.permsBytes = ret1;
        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        }
    }

    /**
     * Splits 16 random bytes into an 8-byte validation salt and an 8-byte key salt, and then
     * builds the 127-byte owner entry as hash (0-31), validation salt (32-39), key salt (40-47),
     * zeros after that.
     */
    private void createOwnerEntries() throws PDFException {
        try {
            SecureRandom random = SecureRandom.getInstance(PDFPageElement.decodeString(""));
            byte seed[] = random.generateSeed(16);
            encryptDictInfo.owner_ValidationSalt = new byte[8];
            System.arraycopy(seed, 0, encryptDictInfo.owner_ValidationSalt, 0, 8);
            encryptDictInfo.owner_KeySalt = new byte[8];
            System.arraycopy(seed, 8, encryptDictInfo.owner_KeySalt, 0, 8);
            // Reads encryptDictInfo.userPassword, so createUserEntries must have run first.
            byte[] hash = computeHash(pdfEncryption.ownerPwd, encryptDictInfo.owner_ValidationSalt,
                    true);
            encryptDictInfo.ownerPassword = new byte[127];
            System.arraycopy(hash, 0, encryptDictInfo.ownerPassword, 0, 32);
            System.arraycopy(encryptDictInfo.owner_ValidationSalt, 0,
                    encryptDictInfo.ownerPassword, 32, 8);
            System.arraycopy(encryptDictInfo.owner_KeySalt, 0, encryptDictInfo.ownerPassword, 40, 8);

            // A second hash with the key salt becomes the AES key that wraps the file key with an
            // all-zero IV; deriveFileKey reverses this when the owner password matches.
            byte[] hashOfKeyValues = computeHash(pdfEncryption.ownerPwd, encryptDictInfo.owner_KeySalt,
                    true);

            String transformation = StylesParser.decodeString("");
            Cipher cipher = Cipher.getInstance(transformation, EMPTY_STRING_B);
            SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(hashOfKeyValues, AES_ALGORITHM);
            byte[] iv = new byte[16];
            IvParameterSpec aIV = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, aIV);
            byte[] oeBytes = cipher.doFinal(encryptionKey);
            encryptDictInfo.oeBytes = oeBytes;

        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        }
    }

    /**
     * Same layout as the owner entry, but the hashes do not mix in any other entry.
     */
    private void createUserEntries() throws PDFException {
        try {
            SecureRandom random;
            random = SecureRandom.getInstance(PDFPageElement.decodeString(""));
            byte seed[] = random.generateSeed(16);
            encryptDictInfo.user_ValidationSalt = new byte[8];
            System.arraycopy(seed, 0, encryptDictInfo.user_ValidationSalt, 0, 8);

            encryptDictInfo.user_KeySalt = new byte[8];
            System.arraycopy(seed, 8, encryptDictInfo.user_KeySalt, 0, 8);

            byte[] hash = computeHash(pdfEncryption.userPwd, encryptDictInfo.user_ValidationSalt, false);
            encryptDictInfo.userPassword = new byte[127];
            System.arraycopy(hash, 0, encryptDictInfo.userPassword, 0, 32);
            System.arraycopy(encryptDictInfo.user_ValidationSalt, 0, encryptDictInfo.userPassword, 32, 8);
            System.arraycopy(encryptDictInfo.user_KeySalt, 0, encryptDictInfo.userPassword, 40, 8);

            // This key-salt hash wraps the file key; checkUserPassword later unwraps it through
            // deriveFileKey.
            byte[] hashOfKeyValues = computeHash(pdfEncryption.userPwd, encryptDictInfo.user_KeySalt,
                    false);

            String transformation = StylesParser.decodeString("");
            Cipher cipher = Cipher.getInstance(transformation, EMPTY_STRING_B);
            SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(hashOfKeyValues, AES_ALGORITHM);
            byte[] iv = new byte[16];
            IvParameterSpec aIV = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, aIV);
            byte[] ueBytes = cipher.doFinal(encryptionKey);
            encryptDictInfo.ueBytes = ueBytes;

        } catch (InvalidKeyException e) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPageElement.decodeString("")), e);
        } catch (Exception e) {
            throw new PDFException(
                    ExceptionMessages.getString(StylesParser.decodeString("")), e);
        }
    }

    /**
     * Compares the candidate's hash with the leading bytes of the user entry, stopping at the
     * first difference; on a match it unwraps the file key and reads the permissions.
     */
    private boolean checkUserPassword(String userPassword) throws PDFException {
        byte[] hash = computeHash(userPassword, encryptDictInfo.user_ValidationSalt, false);

        boolean status = true;
        for (int i = 0; i < hash.length; i++) {
            if (hash[i] != encryptDictInfo.userPassword[i]) {
                status = false;
                break;
            }
        }
        if (status) {
            deriveFileKey(userPassword, false);
            validatePermissions();
        }
        return status;
    }

    /**
     * Encodes with the charset named by the decoded string, falling back to the platform default
     * if that charset is unsupported.
     */
    private byte[] toBytes(String str) {
        byte arr[] = null;
        try {
            arr = str.getBytes(PDFPageElement.decodeString(""));
        } catch (UnsupportedEncodingException e) {
            arr = str.getBytes();
        }
        return arr;
    }

    /**
     * Drops only the run of zeros at the end: {5, 0, 7, 0, 0} becomes {5, 0, 7}, and an all-zero
     * array becomes empty.
     */
    private byte[] stripTrailingZeros(byte[] src) {
        if (src == null || src.length == 0) {
            return src;
        }
        int cnt = 0;
        for (int i = src.length - 1; i >= 0; i--) {
            if (src[i] == 0) {
                cnt++;
            } else {
                break;
            }
        }
        byte[] ret = new byte[src.length - cnt];
        System.arraycopy(src, 0, ret, 0, ret.length);
        return ret;
    }

    /**
     * Keeps the first size bytes; callers pass it only arrays longer than size.
     */
    private byte[] truncateBytes(byte[] src, int size) {
        byte[] k1 = new byte[size];
        System.arraycopy(src, 0, k1, 0, size);
        return k1;
    }

}
