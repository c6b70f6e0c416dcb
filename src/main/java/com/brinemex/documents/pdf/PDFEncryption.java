package com.brinemex.documents.pdf;

import com.brinemex.documents.IncorrectPasswordException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The password security of a PDF document: the keys of the standard security handler, RC4
 * encryption of strings and streams, and the AES handlers for AES encryption.
 */
public class PDFEncryption {
	/** the padding string of the standard security handler */
	static final byte[] paddingStr = { (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75,
			(byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA,
			(byte) 0x01, (byte) 0x08, (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68,
			(byte) 0x3E, (byte) 0x80, (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53,
			(byte) 0x69, (byte) 0x7A };

	String userPwd = "";
	String ownerPwd = "";
	int permissions = -4;
	int version = 1;
	int revision = 2;
	boolean encryptMetadata = true;
	private PDFEncryptionLevel level = PDFEncryptionLevel.RC4_40BIT;

	/** the file encryption key */
	byte[] globalKey;
	/** the O and U entries of the encryption dictionary */
	byte[] ownerKey;
	byte[] userKey;
	/** the OE, UE and Perms entries of AES-256 encryption */
	byte[] oeBytes;
	byte[] ueBytes;
	byte[] permsBytes;
	/** the first element of the file identifier */
	byte[] fileId;
	/** the handler of AES encryption */
	EncryptionHandler aesCrypto;

	/** the key of the object being encrypted or decrypted */
	private byte[] hashKey;
	/** the RC4 state set up by setKey */
	private final int[] state = new int[256];
	private int stateX;
	private int stateY;

	public PDFEncryption() {
	}

	public String getUserPwd() {
		return userPwd;
	}

	public String getOwnerPwd() {
		return ownerPwd;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public PDFEncryptionLevel getLevel() {
		return level;
	}

	public void setLevel(PDFEncryptionLevel level) {
		this.level = level;
	}

	/**
	 * Returns the password padded or cut to 32 bytes with the padding string.
	 */
	byte[] padPassword(byte[] password) {
		byte[] padded = new byte[32];
		int n = password == null ? 0 : Math.min(password.length, 32);
		if (n > 0) {
			System.arraycopy(password, 0, padded, 0, n);
		}
		System.arraycopy(paddingStr, 0, padded, n, 32 - n);
		return padded;
	}

	/**
	 * Returns a new file identifier of 16 bytes.
	 */
	static byte[] createDocumentId() {
		MessageDigest md5 = md5();
		md5.update(Long.toString(System.currentTimeMillis()).getBytes());
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		md5.update(seed);
		return md5.digest();
	}

	/**
	 * Returns the file identifier array of the trailer: two hexadecimal strings.
	 */
	List getFileID() {
		if (fileId == null) {
			fileId = createDocumentId();
		}
		List ids = new ArrayList();
		String id = PDFString.fromBytes(fileId);
		ids.add(new PDFString(id, true));
		ids.add(new PDFString(id, true));
		return ids;
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private int keyLength(boolean revision3) {
		return revision3 ? 16 : 5;
	}

	/**
	 * Computes the file encryption key from a user password (algorithm 2 of the standard
	 * security handler).
	 */
	private byte[] computeGlobalKey(byte[] id, byte[] userPassword, byte[] o, int p, boolean revision3) {
		int n = keyLength(revision3);
		MessageDigest md5 = md5();
		md5.update(padPassword(userPassword));
		md5.update(o);
		md5.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
		if (id != null) {
			md5.update(id);
		}
		if (revision >= 4 && !encryptMetadata) {
			md5.update(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		}
		byte[] digest = md5.digest();
		if (revision3) {
			for (int i = 0; i < 50; i++) {
				md5.update(digest, 0, n);
				digest = md5.digest();
			}
		}
		byte[] key = new byte[n];
		System.arraycopy(digest, 0, key, 0, n);
		return key;
	}

	/**
	 * Computes the O entry from the owner and the user password (algorithm 3).
	 */
	private byte[] computeOwnerKey(byte[] userPassword, byte[] ownerPassword, boolean revision3) {
		byte[] key = ownerRC4Key(ownerPassword, revision3);
		byte[] o = padPassword(userPassword);
		rc4(key, o);
		if (revision3) {
			byte[] k = new byte[key.length];
			for (int i = 1; i <= 19; i++) {
				for (int j = 0; j < key.length; j++) {
					k[j] = (byte) (key[j] ^ i);
				}
				rc4(k, o);
			}
		}
		return o;
	}

	private byte[] ownerRC4Key(byte[] ownerPassword, boolean revision3) {
		int n = keyLength(revision3);
		MessageDigest md5 = md5();
		byte[] digest = md5.digest(padPassword(ownerPassword));
		if (revision3) {
			for (int i = 0; i < 50; i++) {
				digest = md5.digest(digest);
			}
		}
		byte[] key = new byte[n];
		System.arraycopy(digest, 0, key, 0, n);
		return key;
	}

	/**
	 * Computes the U entry from the file key (algorithms 4 and 5).
	 */
	private byte[] computeUserKey(byte[] key, byte[] id, boolean revision3) {
		if (!revision3) {
			byte[] u = paddingStr.clone();
			rc4(key, u);
			return u;
		}
		MessageDigest md5 = md5();
		md5.update(paddingStr);
		if (id != null) {
			md5.update(id);
		}
		byte[] hash = md5.digest();
		rc4(key, hash);
		byte[] k = new byte[key.length];
		for (int i = 1; i <= 19; i++) {
			for (int j = 0; j < key.length; j++) {
				k[j] = (byte) (key[j] ^ i);
			}
			rc4(k, hash);
		}
		byte[] u = new byte[32];
		System.arraycopy(hash, 0, u, 0, 16);
		System.arraycopy(paddingStr, 0, u, 16, 16);
		return u;
	}

	/**
	 * Sets up the file key, O and U of a document to be encrypted with RC4; revision3 selects
	 * revision 3 (128 bits) over revision 2 (40 bits).
	 */
	synchronized void setupAllKeys(byte[] userPassword, byte[] ownerPassword, int permissions, boolean revision3)
			throws PDFException {
		if (ownerPassword == null || ownerPassword.length == 0) {
			ownerPassword = userPassword;
		}
		this.permissions = permissions;
		this.revision = revision3 ? 3 : 2;
		this.version = revision3 ? 2 : 1;
		if (fileId == null) {
			fileId = createDocumentId();
		}
		ownerKey = computeOwnerKey(userPassword, ownerPassword, revision3);
		globalKey = computeGlobalKey(fileId, userPassword, ownerKey, permissions, revision3);
		userKey = computeUserKey(globalKey, fileId, revision3);
	}

	/**
	 * Sets up the keys of a document to be encrypted with AES-128 (revision 4).
	 */
	synchronized void setupAllKeysForAES128Bit(byte[] userPassword, byte[] ownerPassword, int permissions,
			boolean revision3) throws PDFException {
		level = PDFEncryptionLevel.AES_128BIT;
		PDFStandardDecryptor handler = new PDFStandardDecryptor(this);
		aesCrypto = handler;
		handler.setupAllKeys(userPassword, ownerPassword, permissions, revision3);
		revision = 4;
		version = 4;
	}

	/**
	 * Sets up the keys and the OE, UE and Perms entries of a document to be encrypted with
	 * AES-256.
	 */
	synchronized void setupAllKeysForAES256Bit(String userPassword, String ownerPassword, int permissions)
			throws PDFException {
		level = PDFEncryptionLevel.AES_256BIT;
		this.permissions = permissions;
		AesSecurityHandler handler = new AesSecurityHandler(this);
		aesCrypto = handler;
		handler.setupAllKeys(userPassword, ownerPassword, permissions);
		ownerKey = handler.encryptDictInfo.ownerPassword;
		userKey = handler.encryptDictInfo.userPassword;
		oeBytes = handler.encryptDictInfo.oeBytes;
		ueBytes = handler.encryptDictInfo.ueBytes;
		permsBytes = handler.encryptDictInfo.permsBytes;
		revision = 5;
		version = 5;
		if (fileId == null) {
			fileId = createDocumentId();
		}
	}

	/**
	 * Sets the file key from an owner password: the user password is recovered from O and
	 * the keys are set up with it. userKey then holds the U entry the password gives.
	 */
	synchronized void setupByOwnerPassword(byte[] id, byte[] ownerPassword, byte[] u, byte[] o, int permissions,
			boolean revision3) {
		byte[] key = ownerRC4Key(ownerPassword, revision3);
		byte[] userPassword = new byte[32];
		System.arraycopy(o, 0, userPassword, 0, Math.min(32, o.length));
		if (revision3) {
			byte[] k = new byte[key.length];
			for (int i = 19; i >= 0; i--) {
				for (int j = 0; j < key.length; j++) {
					k[j] = (byte) (key[j] ^ i);
				}
				rc4(k, userPassword);
			}
		} else {
			rc4(key, userPassword);
		}
		setupByUserPassword(id, userPassword, o, permissions, revision3);
		this.ownerKey = o;
	}

	/**
	 * Sets the file key from a user password; userKey then holds the U entry the password
	 * gives.
	 */
	synchronized void setupByUserPassword(byte[] id, byte[] userPassword, byte[] o, int permissions, boolean revision3) {
		this.fileId = id;
		this.permissions = permissions;
		this.ownerKey = o;
		globalKey = computeGlobalKey(id, userPassword, o, permissions, revision3);
		userKey = computeUserKey(globalKey, id, revision3);
	}

	/**
	 * Verifies a password of an AES-128 document and makes the handler decrypt it.
	 */
	void verifyPasswordUsingAES128Bit(PDFStdDocument doc, String password)
			throws IOException, PDFException, IncorrectPasswordException {
		level = PDFEncryptionLevel.AES_128BIT;
		aesCrypto = new PDFStandardDecryptor(this);
		aesCrypto.verifyPassword(doc, password);
	}

	/**
	 * Verifies a password of an AES-256 document and makes the handler decrypt it.
	 */
	void verifyPasswordUsingAES256Bit(PDFStdDocument doc, String password)
			throws IOException, PDFException, IncorrectPasswordException {
		level = PDFEncryptionLevel.AES_256BIT;
		aesCrypto = new AesSecurityHandler(this);
		aesCrypto.verifyPassword(doc, password);
	}

	/**
	 * Sets the key of an object: the file key extended by the object and generation numbers.
	 */
	synchronized void setHashKey(int objNumber, int genNumber) {
		MessageDigest md5 = md5();
		md5.update(globalKey);
		md5.update(new byte[] { (byte) objNumber, (byte) (objNumber >> 8), (byte) (objNumber >> 16),
				(byte) genNumber, (byte) (genNumber >> 8) });
		byte[] digest = md5.digest();
		int n = Math.min(globalKey.length + 5, 16);
		hashKey = new byte[n];
		System.arraycopy(digest, 0, hashKey, 0, n);
	}

	/**
	 * Sets up the RC4 state with the key of the object.
	 */
	synchronized void setKey() {
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + state[i] + (hashKey[i % hashKey.length] & 0xFF)) & 0xFF;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		stateX = 0;
		stateY = 0;
	}

	/**
	 * Decrypts (or encrypts) bytes in place with the RC4 state of the encryption.
	 */
	static void decryptRC4(byte[] data, int offset, int length, PDFEncryption encryption) {
		synchronized (encryption) {
			int[] s = encryption.state;
			int x = encryption.stateX;
			int y = encryption.stateY;
			for (int k = offset; k < offset + length; k++) {
				x = (x + 1) & 0xFF;
				y = (y + s[x]) & 0xFF;
				int t = s[x];
				s[x] = s[y];
				s[y] = t;
				data[k] ^= (byte) s[(s[x] + s[y]) & 0xFF];
			}
			encryption.stateX = x;
			encryption.stateY = y;
		}
	}

	private static void rc4(byte[] key, byte[] data) {
		PDFEncryption e = new PDFEncryption();
		e.hashKey = key;
		e.setKey();
		decryptRC4(data, 0, data.length, e);
	}

	/**
	 * Encrypts the bytes of a string or stream of an object; the bytes given stay as they are.
	 */
	synchronized byte[] encrypt(byte[] data, int objNumber, int genNumber) throws PDFException {
		if (level == PDFEncryptionLevel.AES_128BIT || level == PDFEncryptionLevel.AES_256BIT) {
			return aesCrypto.encrypt(data, objNumber, genNumber);
		}
		byte[] out = data.clone();
		setHashKey(objNumber, genNumber);
		setKey();
		decryptRC4(out, 0, out.length, this);
		return out;
	}
}
