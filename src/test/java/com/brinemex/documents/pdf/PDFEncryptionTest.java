/*
 * Derives the standard security handler's keys from a user and an owner password, for revision 2
 * and revision 3. Checks that either password reads the keys back and that the keys match fixed
 * known values. Also checks that a string written encrypted decrypts again under its object key.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PDFEncryptionTest {

	/**
	 * A fixed file identifier keeps every derived key the same from run to run.
	 */
	private static final byte[] ID = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	private static PDFEncryption encryptor(boolean revision3) throws Exception {
		PDFEncryption e = new PDFEncryption();
		e.fileId = ID;
		// fileId is set first because the key derivation mixes it in; -44 is passed as the
		// permission value on both the writing and the reading side.
		e.setupAllKeys(PDFString.toBytes("user"), PDFString.toBytes("owner"), -44, revision3);
		return e;
	}

	@Test
	void userPasswordGivesTheUEntryOfRevision2() throws Exception {
		PDFEncryption written = encryptor(false);
		PDFEncryption read = new PDFEncryption();
		read.setupByUserPassword(ID, PDFString.toBytes("user"), written.ownerKey, -44, false);
		assertArrayEquals(written.userKey, read.userKey);
		assertArrayEquals(written.globalKey, read.globalKey);
		// Revision 2 keys are 5 bytes, that is 40 bits.
		assertEquals(5, read.globalKey.length);

		read.setupByUserPassword(ID, PDFString.toBytes("wrong"), written.ownerKey, -44, false);
		assertFalse(Arrays.equals(written.userKey, read.userKey));
	}

	@Test
	void ownerPasswordRecoversTheUserKeyOfRevision3() throws Exception {
		PDFEncryption written = encryptor(true);
		PDFEncryption read = new PDFEncryption();
		read.setupByOwnerPassword(ID, PDFString.toBytes("owner"), written.userKey, written.ownerKey, -44, true);
		// Only the first 16 bytes are compared, since a revision 3 U entry is a 16-byte hash
		// followed by arbitrary padding.
		assertArrayEquals(Arrays.copyOf(written.userKey, 16), Arrays.copyOf(read.userKey, 16));
		assertEquals(16, read.globalKey.length);
	}

	@Test
	void keysMatchTheStandardSecurityHandler() throws Exception {
		// values of an independent implementation of algorithms 2 to 5
		PDFEncryption r3 = encryptor(true);
		assertEquals("A2ED5DEC0D56534469AE72887F948CBA", hex(r3.globalKey));
		assertEquals("399D62B7A7A81CEF5868272A43AD40B0", hex(Arrays.copyOf(r3.userKey, 16)));
		PDFEncryption r2 = encryptor(false);
		assertEquals("530B4EE42E", hex(r2.globalKey));
		assertEquals("F812FA32D7380B79C65C79B92803C8FA196491208685A1716165B293C1D4A807", hex(r2.userKey));
	}

	@Test
	void stringsWrittenEncryptedDecryptWithTheObjectKey() throws Exception {
		PDFEncryption e = encryptor(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFWriter writer = PDFWriter.memoryWriter(out);
		writer.encryptDocument = true;
		writer.encryptor = e;
		PDFString s = new PDFString("secret");
		s.setObjectNumber(12);
		writer.writeIndirectObject(s);
		writer.dispose();
		String text = out.toString("ISO-8859-1");
		String hexPart = text.substring(text.indexOf('<') + 1, text.indexOf('>'));

		// The written hex digits are parsed back as a PDF hex string to get the cipher bytes.
		byte[] cipher = new PDFString().parse(java.nio.CharBuffer.wrap('<' + hexPart + '>')).getBytes();
		assertFalse(Arrays.equals(PDFString.toBytes("secret"), cipher));
		// These two calls derive the RC4 key for object 12, generation 0. RC4 is symmetric, so
		// running it in place over the cipher bytes restores the text.
		e.setHashKey(12, 0);
		e.setKey();
		PDFEncryption.decryptRC4(cipher, 0, cipher.length, e);
		assertEquals("secret", PDFString.fromBytes(cipher));
		assertTrue(text.startsWith("12 0 obj"));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xFF keeps negative bytes as 80 to FF in upper-case two-digit hex.
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
