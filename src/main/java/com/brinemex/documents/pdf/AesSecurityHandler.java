/*
 * Checks passwords for AES-based PDF encryption and builds the matching encryption-dictionary
 * entries, then encrypts and decrypts object data with the resulting file key. On reading,
 * verifyPassword loads the dictionary into encryptDictInfo and tries the password against the
 * owner entry, then the user entry; a match unwraps the file key into fileKey and validates the
 * Perms block. On writing, setupAllKeys makes a random 32-byte fileKey and builds the user
 * entries, owner entries and Perms, in that order, because the owner hash mixes in the first 48
 * bytes of the user entry. encryptDictInfo and fileKey are shared by every crypto method, so one
 * of those two entry points must run before encrypt or decrypt.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.dom.Styles;
import com.brinemex.documents.html.parser.HTMLLength;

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

class AesSecurityHandler implements EncryptionHandler{
	private static final String aesAlgorithm = "AES";
	private static final byte markerT = 'T';
	private static final byte markerF = 'F';
	private static final byte markerA = 'a';
	private static final byte markerD = 'd';
	private static final byte markerB = 'b';
	private static final String placeholder = "";
	/**
	 * Set only after a provider was added, so a failed registration lets the next call retry.
	 */
	private boolean providerRegistered;
	private PDFEncryption pdfEncryption;
	private static final String defaultUserPassword = "";
	private static final String defaultOwnerPassword = "";
    /**
     * Holds the password that verifyPassword last accepted.
     */
    protected String passwordProvidedByUser = "";
    /**
     * Null until loadFileKey or setupAllKeys assigns it; every cipher built from this handler's
     * data is keyed with it.
     */
    private byte[] fileKey;
    /**
     * Appended to the transformation name in decrypt and replaced on the BadPaddingException retry
     * path, so one failed object changes how later objects are decrypted.
     */
    private String algorithmSuffix;
    /**
     * Created on the first call to the four-argument encrypt; the paddingAlgorithm of that first
     * call fixes the transformation, and later values do not change it.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Created lazily and reinitialised with a fresh IV on every call, so reuse across objects
     * carries no IV state.
     */
    private Cipher cachedCipher;
    protected PDFEncryptionParams encryptDictInfo;

	
	public AesSecurityHandler(PDFEncryption docDecrypt) {
		this.algorithmSuffix = "";
		this.pdfEncryption = docDecrypt;
	}

	/**
	 * Tries the owner check first; each successful check also replaces fileKey as a side effect,
	 * so the last successful check decides which key stays loaded. An owner match grants full
	 * permission and then probes the default user password and the given password to set the
	 * access flags; a user-only match withholds full permission.
	 */
	@Override
	public void verifyPassword(PDFStdDocument pdfStdDocument,
			String password) throws IOException, PDFException,
			IncorrectPasswordException {

		// Register the security provider
		registerProvider();

		encryptDictInfo = new PDFEncryptionParams();
		encryptDictInfo.readEncryptDict(pdfStdDocument);
		boolean si = checkOwnerPassword(password);
		if (!si) {
			boolean su = checkUserPassword(password);
			if (!su) {
				// Reached only when the password matches neither entry.
				throw new IncorrectPasswordException(
						ExceptionMessages.getString(PDFPageElement.decodeString("")),
						placeholder);
			}
			pdfStdDocument.fullPermissionGranted = false;
			pdfStdDocument.ownerAccess = true;
			pdfStdDocument.userPasswordUsed = true;
			pdfStdDocument.emptyUserPassword = !password.equals(defaultUserPassword);
		} else {
			pdfStdDocument.fullPermissionGranted = true;
			boolean su = checkUserPassword(defaultUserPassword);
			if (su) {
				pdfStdDocument.userPasswordUsed = false;
				pdfStdDocument.emptyUserPassword = false;
				pdfStdDocument.ownerAccess = true;
			} else {
				su = checkUserPassword(password);
				if (su) {
					pdfStdDocument.userPasswordUsed = true;
					pdfStdDocument.emptyUserPassword = true;
					pdfStdDocument.ownerAccess = false;
				} else {
					pdfStdDocument.userPasswordUsed = false;
					pdfStdDocument.emptyUserPassword = true;
					pdfStdDocument.ownerAccess = true;
				}
			}
			// The user probes above may have reloaded fileKey from the user entry, so repeating
			// the owner check loads the owner-derived key again.
			si = checkOwnerPassword(password);
		}

		this.passwordProvidedByUser = password;
		if (encryptDictInfo.isAES_256Bit) {
			pdfEncryption.setLevel(PDFEncryptionLevel.AES_256BIT);
		}
		// Attaches this encryption to the reader so later object reads are decrypted.
		pdfStdDocument.reader.encryption = pdfEncryption;
	}
	

	/**
	 * Hashes the password with the key salt of the chosen entry, then uses that hash as the AES
	 * key to unwrap OE or UE into fileKey.
	 */
	private void loadFileKey(String password, boolean ownerKeyUsed)
			throws PDFException {
		byte[] salt = ownerKeyUsed ? encryptDictInfo.owner_KeySalt
				: encryptDictInfo.user_KeySalt;
		byte[] key = computeHash(password, salt,
				ownerKeyUsed);

		try {
			String algorithm = Styles.decodeString("");
			Cipher theCipher = Cipher.getInstance(algorithm, "");
			// A 16-byte IV of zeros is used here and by the two generate methods that wrap the
			// key, so wrapping and unwrapping line up.
			byte[] ivBytes = new byte[16];
			IvParameterSpec ips = new IvParameterSpec(ivBytes);
			SecretKeySpec sks = new SecretKeySpec(key, aesAlgorithm);
			theCipher.init(Cipher.DECRYPT_MODE, sks, ips);
			if (ownerKeyUsed) {
				fileKey = theCipher.doFinal(encryptDictInfo.oeBytes);
			} else {
				fileKey = theCipher.doFinal(encryptDictInfo.ueBytes);
			}
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		}
	}

	/**
	 * Packs P, the metadata flag and fixed markers into a 16-byte block and encrypts it with
	 * fileKey into permsBytes, which checkPerms later decrypts and compares.
	 */
	private void buildPerms() throws PDFException {
		try {
			byte[] perms = new byte[16];
			perms[4] = (byte) 0x01;
			perms[5] = (byte) 0x01;
			perms[6] = (byte) 0x01;
			perms[7] = (byte) 0x01;

			int nn = encryptDictInfo.p;
			// P goes in little-endian: for P = -4 (0xFFFFFFFC), bytes 0..3 become FC FF FF FF.
			perms[0] = (byte) (nn >> 0);
			perms[1] = (byte) (nn >> 8);
			perms[2] = (byte) (nn >> 16);
			perms[3] = (byte) (nn >> 24);

			if (encryptDictInfo.isMetaDataEncrypted.getBooleanValue()) {
				perms[8] = markerT;
			} else {
				perms[8] = markerF;
			}
			perms[9] = markerA;
			perms[10] = markerD;
			perms[11] = markerB;

			perms[12] = 'e';
			perms[13] = 'f';
			perms[14] = 'g';
			perms[15] = 'h';

			String algorithm = PDFPageElement.decodeString("");
			Cipher theCipher = Cipher.getInstance(algorithm, "");
			SecretKeySpec key = new SecretKeySpec(fileKey, aesAlgorithm);
			theCipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = theCipher.doFinal(perms);
			encryptDictInfo.permsBytes = out;
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
	}

	/**
	 * Must run after generateUserEntries, because computeHash with the owner flag reads the first
	 * 48 bytes of userPassword.
	 */
	private void generateOwnerEntries() throws PDFException {
		try {

			SecureRandom random = SecureRandom
					.getInstance(Styles.decodeString(""));
			// The 16 random bytes are split into an 8-byte validation salt and an 8-byte key salt.
			byte[] salt = random.generateSeed(16);

			encryptDictInfo.owner_ValidationSalt = new byte[8];
			System.arraycopy(salt, 0, encryptDictInfo.owner_ValidationSalt, 0,
					8);

			encryptDictInfo.owner_KeySalt = new byte[8];
			System.arraycopy(salt, 8, encryptDictInfo.owner_KeySalt, 0, 8);

			byte[] hash = computeHash(pdfEncryption.ownerPwd,
					encryptDictInfo.owner_ValidationSalt, true);

			// Layout of the 127-byte entry: hash at 0..31, validation salt at 32..39, key salt at
			// 40..47, zeros after.
			encryptDictInfo.ownerPassword = new byte[127];
			System.arraycopy(hash, 0, encryptDictInfo.ownerPassword, 0,
					32);
			System.arraycopy(encryptDictInfo.owner_ValidationSalt, 0,
					encryptDictInfo.ownerPassword, 32, 8);
			System.arraycopy(encryptDictInfo.owner_KeySalt, 0,
					encryptDictInfo.ownerPassword, 40, 8);

			// A second hash keyed by the key salt becomes the key that wraps fileKey into oeBytes.
			byte[] kek = computeHash(pdfEncryption.ownerPwd,
					encryptDictInfo.owner_KeySalt, true);

			String algorithm = PDFPageElement.decodeString("");
			Cipher theCipher = Cipher.getInstance(algorithm, "");
			SecretKeySpec key = new SecretKeySpec(kek, aesAlgorithm);
			byte[] ivBytes = new byte[16];
			IvParameterSpec ips = new IvParameterSpec(ivBytes);

			theCipher.init(Cipher.ENCRYPT_MODE, key, ips);
			byte[] out = theCipher.doFinal(fileKey);
			encryptDictInfo.oeBytes = out;
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
	}

	/**
	 * Mirrors generateOwnerEntries for the user entry, but its hashes do not mix in any other
	 * entry, so it can run first.
	 */
	private void generateUserEntries() throws PDFException {
		try {
			SecureRandom random = SecureRandom
					.getInstance(Styles.decodeString(""));
			byte[] salt = random.generateSeed(16);
			encryptDictInfo.user_ValidationSalt = new byte[8];
			System.arraycopy(salt, 0, encryptDictInfo.user_ValidationSalt, 0,
					8);

			encryptDictInfo.user_KeySalt = new byte[8];
			System.arraycopy(salt, 8, encryptDictInfo.user_KeySalt, 0, 8);

			byte[] hash = computeHash(pdfEncryption.userPwd,
					encryptDictInfo.user_ValidationSalt, false);
			encryptDictInfo.userPassword = new byte[127];
			System.arraycopy(hash, 0, encryptDictInfo.userPassword, 0,
					32);
			System.arraycopy(encryptDictInfo.user_ValidationSalt, 0,
					encryptDictInfo.userPassword, 32, 8);
			System.arraycopy(encryptDictInfo.user_KeySalt, 0,
					encryptDictInfo.userPassword, 40, 8);

			// This hash wraps fileKey into ueBytes, which loadFileKey later unwraps with the same
			// password and salt.
			byte[] kek = computeHash(pdfEncryption.userPwd,
					encryptDictInfo.user_KeySalt, false);

			String algorithm = PDFPageElement.decodeString("");
			Cipher theCipher = Cipher.getInstance(algorithm, "");
			SecretKeySpec key = new SecretKeySpec(kek, aesAlgorithm);
			byte[] ivBytes = new byte[16];
			IvParameterSpec ips = new IvParameterSpec(ivBytes);
			theCipher.init(Cipher.ENCRYPT_MODE, key, ips);
			byte[] out = theCipher.doFinal(fileKey);

			encryptDictInfo.ueBytes = out;
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
	}

	/**
	 * Synchronized so two threads on the same handler cannot both pass the flag check; the
	 * provider class is loaded by name and instantiated reflectively.
	 */
	private synchronized void registerProvider() throws PDFException {
		if (providerRegistered) {
			return;
		}
		String provider = Styles.decodeString("");
		try {
			Class<?> providerClass = null;
			try {
				providerClass = Class.forName(provider);
			} catch (ClassNotFoundException e) {
				throw new PDFException(ExceptionMessages.getString(
						PDFPageElement.decodeString("")));
			}
			Provider p = (Provider) providerClass.newInstance();
			Security.addProvider(p);
			providerRegistered = true;
		} catch (Exception e) {
			// Any failure other than a missing class is rethrown with only its message, so the
			// original exception is not attached.
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * Compares the computed hash with the first hash.length bytes of userPassword and stops at the
	 * first differing byte.
	 */
	private boolean checkUserPassword(String password) throws PDFException {
		boolean match = true;
		byte[] hash = computeHash(password,
				encryptDictInfo.user_ValidationSalt, false);
		for (int i = 0; i < hash.length; i++) {
			if (hash[i] != encryptDictInfo.userPassword[i]) {
				match = false;
				break;
			}
		}
		if (match) {
			// On a match, the file key is unwrapped and Perms is checked; checkPerms' result is
			// ignored, but it can still replace P.
			loadFileKey(password, false);
			checkPerms();
		}
		return match;
	}

	/**
	 * Removes zero bytes from the end only: [5, 0, 0] becomes [5], an all-zero array becomes
	 * empty, and null or empty input is returned unchanged.
	 */
	private byte[] trimTrailingZeros(byte[] b) {
		if (b == null || b.length == 0) {
			return b;
		}
		int trailingZeros = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			if (b[i] == 0) {
				trailingZeros++;
			} else {
				break;
			}
		}

		byte[] trimmed = new byte[b.length - trailingZeros];
		System.arraycopy(b, 0, trimmed, 0, trimmed.length);
		return trimmed;
	}

	/**
	 * Same as checkUserPassword but against ownerPassword with the owner salt, so the user entry's
	 * 48 bytes enter the hash.
	 */
	private boolean checkOwnerPassword(String password) throws PDFException {
		boolean match = true;
		byte[] hash = computeHash(password,
				encryptDictInfo.owner_ValidationSalt, true);
		for (int i = 0; i < hash.length; i++) {
			if (hash[i] != encryptDictInfo.ownerPassword[i]) {
				match = false;
				break;
			}
		}
		if (match) {
			loadFileKey(password, true);
			checkPerms();
		}
		return match;
	}

	/**
	 * Maps a signed byte to 0..255: -1 becomes 255 and 5 stays 5.
	 */
	private int toUnsigned(byte b) {
		if (b >= 0) {
			return b;
		} else {
			return 256 + b;
		}
	}


	/**
	 * Takes P from pdfEncryption.permissions, draws a new 32-byte fileKey, stores both passwords,
	 * then builds the entries in the order the owner hash requires.
	 */
	public void setupAllKeys(String userPassword, String ownerPassword,
			int permissions) throws PDFException {
		registerProvider();
		encryptDictInfo = new PDFEncryptionParams();
		encryptDictInfo.p = pdfEncryption.permissions;
		SecureRandom random;
		try {
			random = SecureRandom.getInstance(Styles.decodeString(""));
			fileKey = random.generateSeed(32);
			pdfEncryption.userPwd = userPassword;
			pdfEncryption.ownerPwd = ownerPassword;
			generateUserEntries();
			generateOwnerEntries();
			buildPerms();
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
	}

	/**
	 * Encodes the password with the charset named by Styles.decodeString and falls back to the
	 * platform default if that charset is unsupported.
	 */
	private byte[] toBytes(String s) {
		byte[] b = null;
		try {
			b = s.getBytes(Styles.decodeString(""));
		} catch (UnsupportedEncodingException e1) {
			b = s.getBytes();
		}
		return b;
	}

	/**
	 * Decrypts permsBytes with fileKey and accepts it only if the markers, the stored P and the
	 * T/F metadata flag all match the dictionary.
	 */
	private boolean checkPerms() throws PDFException {
		// Decrypts the Perms entry and validates it against P and the metadata flag
		boolean retVal = false;
		try {
			Cipher cipher = Cipher.getInstance(PDFPageElement.decodeString(""), "");
			
			String keyAlgorithm = "AES";
			
			SecretKeySpec key = new SecretKeySpec(this.fileKey, keyAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			byte[] out = cipher.doFinal(encryptDictInfo.permsBytes);
			

			// Rebuilds P little-endian: bytes FC FF FF FF give -4.
			int p3 = ((out[0] & 0xff) << 0) + ((out[1] & 0xff) << 8)
					+ ((out[2] & 0xff) << 16) + ((out[3] & 0xff) << 24);

			boolean isMetadataEncrypted = encryptDictInfo.isMetaDataEncrypted
					.getBooleanValue();

			boolean ptBit = ((out[8] == markerF) && !isMetadataEncrypted)
					|| ((out[8] == markerT) && isMetadataEncrypted);

			if ((out[9] == markerA) && (out[10] == markerD)
					&& (out[11] == markerB) && (p3 == encryptDictInfo.p)
					&& ptBit) {
				retVal = true;
			}
			// If the check fails and the decrypted P differs, the decrypted value replaces P in
			// both the dictionary and pdfEncryption.
			if (!retVal && p3 != encryptDictInfo.p) {
				encryptDictInfo.p = p3;
				pdfEncryption.permissions = p3;
			}
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
		return retVal;
	}
	
	/**
	 * Places a fresh random 16-byte IV in front of the data and also uses it as the cipher IV,
	 * then encrypts the whole buffer; decrypt drops the first 16 bytes of its output to match.
	 */
	@Override
	public byte[] encrypt(byte[] data, int objNum, int genNum)
			throws PDFException {
		byte[] newData = null;
		try {
			if (this.cachedCipher == null) {
				String algorithm = Styles.decodeString("");
				this.cachedCipher = Cipher.getInstance(algorithm, "");
			}
			SecretKeySpec key = new SecretKeySpec(fileKey, aesAlgorithm);
			SecureRandom sr = SecureRandom.getInstance(PDFPageElement.decodeString(""));
			byte[] iv = sr.generateSeed(16);
			IvParameterSpec ips = new IvParameterSpec(iv);
			byte[] newDataBigger = new byte[data.length + 16];
			System.arraycopy(iv, 0, newDataBigger, 0, iv.length);
			System.arraycopy(data, 0, newDataBigger, 16, data.length);
			data = newDataBigger;

			this.cachedCipher.init(Cipher.ENCRYPT_MODE, key, ips);
			newData = this.cachedCipher.doFinal(data);
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
		return newData;
	}
       
	/**
	 * Copies the first maxSize bytes; if in is shorter, arraycopy throws
	 * IndexOutOfBoundsException, which callers guard against by checking the length first.
	 */
	private byte[] truncate(byte[] in, int maxSize) {
		byte[] out = new byte[maxSize];
		System.arraycopy(in, 0, out, 0, maxSize);
		return out;
	}

	/**
	 * Digests the password bytes (prepared first when r is 6 or more and capped at 127), eight
	 * salt bytes and, for the owner, the user entry's first 48 bytes; for r of 6 or more it then
	 * runs the iterative loop below.
	 */
	private byte[] computeHash(String password, byte[] salt,
			boolean ownerPasswordChecked) throws PDFException {
		byte[] b;
		if (encryptDictInfo.r >= 6) {
			password = PasswordPreparer.prepare(password, true);
			b = toBytes(password);
		} else {
			b = toBytes(password);
		}
		
		if (b.length > 127) {
			b = truncate(b, 127);
		}
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance(Styles.decodeString(""));
		} catch (NoSuchAlgorithmException e1) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")));
		}

		md.update(b, 0, b.length);

		int len = 8;
		md.update(salt, 0, len);

		if (ownerPasswordChecked) {
			md.update(encryptDictInfo.userPassword, 0, 48);
		}

		byte[] hash = md.digest();

		if (encryptDictInfo.r >= 6) {
			int i = 0;
			boolean more = true;
			byte[] thisHash;
			// Runs at least 64 rounds, then continues while the last encrypted byte exceeds i -
			// 32: at i = 64 a last byte of 40 gives another round, and a last byte of 20 stops.
			while (i < 64 || more) {
				int totalLength = b.length + hash.length;
				if (ownerPasswordChecked) {
					totalLength += 48;
				}
				byte[] theArray = new byte[totalLength];
				System.arraycopy(b, 0, theArray, 0, b.length);
				System.arraycopy(hash, 0, theArray, b.length, hash.length);
				if (ownerPasswordChecked) {
					System
							.arraycopy(encryptDictInfo.userPassword, 0, theArray,
									b.length + hash.length, 48);
				}
				// The password, current hash and optional user bytes are repeated 64 times to form
				// the block that gets encrypted.
				byte[] theLargeArray = new byte[64 * theArray.length];
				for (int j = 0; j < 64; j++) {
					System.arraycopy(theArray, 0, theLargeArray, j
							* theArray.length, theArray.length);
				}
				// Compute new key
				byte[] algorithm = new byte[16]; // 16 bytes for AES-128
				// The first 32 bytes of the current hash supply the key and the IV, so each digest
				// used here must be at least 32 bytes long.
				System.arraycopy(hash, 0, algorithm, 0, 16);
				byte[] iv = new byte[16]; // 16 bytes for AES-128 IV
				System.arraycopy(hash, 16, iv, 0, 16);

				// Uses the shared encryptCipher, so the transformation set on its first use
				// applies to every round.
				thisHash = encrypt(theLargeArray, algorithm, iv, "");

				long value = 0;
				for (int j = 0; j < 16; j++) {
					value += toUnsigned(thisHash[j]);
				}
				// Do modulo 3
				value = value % 3;

				if (value == 0) {
					try {
						md = MessageDigest.getInstance(Styles.decodeString(""));
					} catch (NoSuchAlgorithmException e) {
						throw new PDFException(ExceptionMessages.getString(
								PDFPageElement.decodeString("")));
					}
				} else {
					if (value == 1) {
						try {
							md = MessageDigest.getInstance(Styles.decodeString(""));
						} catch (NoSuchAlgorithmException e) {
							throw new PDFException(ExceptionMessages.getString(
									PDFPageElement.decodeString("")));
						}
					} else {
						try {
							md = MessageDigest.getInstance(Styles.decodeString(""));
						} catch (NoSuchAlgorithmException e) {
							throw new PDFException(ExceptionMessages.getString(
									PDFPageElement.decodeString("")));
						}
					}
				}
				hash = md.digest(thisHash);
				md.reset();

				more = toUnsigned(thisHash[thisHash.length - 1]) > (i - 32);
				i++;
			}
			// The final result is cut to 32 bytes when the last digest is longer.
			if (hash.length > 32) {
				hash = truncate(hash, 32);
			}
		}
		return hash;
	}
	
	/**
	 * Empty input is returned as is; otherwise the first 16 bytes of data are the IV, or a zero IV
	 * is used when data is shorter.
	 */
	@Override
	public byte[] decrypt(byte[] data, int objNum, int genNum,
			boolean isEncryption, boolean alwaysUseRC4, boolean isString) throws PDFException {
		if (data.length==0) {
			return data;
		}
		byte[] decrypt = null;
		try {
			String algorithm = Styles.decodeString("") + this.algorithmSuffix;
			if (this.decryptCipher == null) {
				this.decryptCipher = Cipher.getInstance(algorithm, "");
			}
			SecretKeySpec key = new SecretKeySpec(fileKey, aesAlgorithm);
			byte[] iv = new byte[16];
			if (data.length >= 16) {
				System.arraycopy(data, 0, iv, 0, 16);
			}
			IvParameterSpec ips = new IvParameterSpec(iv);

			this.decryptCipher.init(Cipher.DECRYPT_MODE, key, ips);
			try {
				decrypt = this.decryptCipher.doFinal(data);
				
			} catch (BadPaddingException e) {
				if (this.algorithmSuffix.equals("")) {
					this.algorithmSuffix = "";
					algorithm = PDFPageElement.decodeString("") + this.algorithmSuffix;
				} else if (this.algorithmSuffix.equals("")) {
					this.algorithmSuffix = "";
					algorithm = Styles.decodeString("") + this.algorithmSuffix;
				}
				
				this.decryptCipher = Cipher.getInstance(algorithm, "");
				this.decryptCipher.init(Cipher.DECRYPT_MODE, key, ips);
				decrypt = this.decryptCipher.doFinal(data);

			}
			if (this.algorithmSuffix.equals("")) {
				decrypt = trimTrailingZeros(decrypt);
			}

			// Drops the 16-byte IV block from the plaintext; output shorter than 16 bytes becomes
			// an empty array.
			if (decrypt != null && decrypt.length >= 16) {
				byte[] decryptBigger = new byte[decrypt.length - 16];
				System
						.arraycopy(decrypt, 16, decryptBigger, 0,
								decrypt.length - 16);
				decrypt = decryptBigger;
			} else {
				decrypt = new byte[0];
			}
		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		}
		return decrypt;
	}
	
	/**
	 * Encrypts with a key and IV supplied by the caller; computeHash uses it to encrypt each
	 * round's block.
	 */
	public byte[] encrypt(byte[] data, byte[] encryptionKey, byte[] ivBytes,
			String paddingAlgorithm) throws PDFException {
		byte[] newData = null;
		try {
			if (this.encryptCipher == null) {
				String algorithm = PDFPageElement.decodeString("") + paddingAlgorithm;
				this.encryptCipher = Cipher.getInstance(algorithm, "");
			}
			SecretKeySpec sks = new SecretKeySpec(encryptionKey, aesAlgorithm);
			IvParameterSpec ips = new IvParameterSpec(ivBytes);
			this.encryptCipher.init(Cipher.ENCRYPT_MODE, sks, ips);
			newData = this.encryptCipher.doFinal(data);

		} catch (InvalidKeyException e) {
			throw new PDFException(ExceptionMessages.getString(
					Styles.decodeString("")), e);
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPageElement.decodeString("")), e);
		}
		return newData;
	}
	
}
