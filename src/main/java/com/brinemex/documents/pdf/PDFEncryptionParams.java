/*
 * Reads the values of a document's encryption dictionary into fields, resolving each entry through
 * the document's reader. readEncryptDict fills everything in one pass. String entries become byte
 * arrays, and strings of 48 bytes or more are also split into a hash and two salts. Integer
 * entries give the permissions and revision, and the crypt-filter sub-dictionaries set the key
 * length and the AES flags. getPermissions only returns what that pass stored, so readEncryptDict
 * must run first.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.core.graphics.Font;

import java.io.IOException;

class PDFEncryptionParams {
	protected int length;
	protected int r;
	protected int p;
	protected byte[] ownerPassword;
	protected byte[] userPassword;
	protected PDFString o;
	protected PDFString u;
	protected byte[] ueBytes;
	protected byte[] oeBytes;
	protected PDFString ue;
	protected PDFString oe;
	protected PDFString perms;
	byte[] permsBytes;
	/**
	 * Starts as true, and readEncryptDict resets it to true before applying any stored value.
	 */
	protected PDFBoolean isMetaDataEncrypted = new PDFBoolean(true);
	protected String ID;
	protected byte[] IDBytes;
	protected PDFName stmFName;
	protected PDFName strFName;
	protected PDFDict cfForStm;
	protected PDFDict cfForStr;
	protected PDFDict cfDict;

	// Values for CFM
	protected int cfmStmLength;
	protected PDFName cfmStmAuthEventObj;
	protected PDFName cfmName;
	protected boolean isAES_128Bit = false;

	protected boolean isAES_256Bit = false;

	/**
	 * These two lengths set the 32/8/8 split used below: hash at bytes 0 to 31, validation salt at
	 * 32 to 39, key salt at 40 to 47.
	 */
	static final int SALT_LENGTH = 8;
	static final int KEY_SALT_LENGTH = 8;

	protected byte[] owner_HashValue;
	protected byte[] owner_ValidationSalt;
	protected byte[] owner_KeySalt;
	protected byte[] user_HashValue;
	protected byte[] user_ValidationSalt;
	protected byte[] user_KeySalt;

	void readEncryptDict(PDFStdDocument originDoc) throws IOException, PDFException {
		ID = originDoc.reader.fileId;
		IDBytes = PDFString.toBytes(ID);
		o = (PDFString) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		ownerPassword = PDFString.toBytes(o.getString());

		// A string shorter than 48 bytes leaves all three split arrays null. Bytes past the 48th
		// are ignored.
		if (ownerPassword.length >= 48)  {
			owner_HashValue = new byte[32];
			System.arraycopy(ownerPassword, 0, owner_HashValue, 0, 32);
			owner_ValidationSalt = new byte[SALT_LENGTH];
			System.arraycopy(ownerPassword, 32, owner_ValidationSalt, 0, SALT_LENGTH);
			owner_KeySalt = new byte[KEY_SALT_LENGTH];
			System.arraycopy(ownerPassword, 40, owner_KeySalt, 0, KEY_SALT_LENGTH);
		}

		u = (PDFString) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		userPassword = PDFString.toBytes(u.getString());

		// The second string gets the same split, with the same null result when it is under 48
		// bytes.
		if (userPassword.length >= 48) {
			user_HashValue = new byte[32];
			System.arraycopy(userPassword, 0, user_HashValue, 0, 32);
			user_ValidationSalt = new byte[SALT_LENGTH];
			System.arraycopy(userPassword, 32, user_ValidationSalt, 0, SALT_LENGTH);
			user_KeySalt = new byte[KEY_SALT_LENGTH];
			System.arraycopy(userPassword, 40, user_KeySalt, 0, KEY_SALT_LENGTH);
		}

		oe = (PDFString) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));

		// When these entries resolve to null, their byte arrays stay null.
		if (!PDFNull.isNull(oe))
			oeBytes = PDFString.toBytes(oe.getString());

		ue = (PDFString) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		if (!PDFNull.isNull(ue))
			ueBytes = PDFString.toBytes(ue.getString());

		perms = (PDFString) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("Perms")));
		if (!PDFNull.isNull(perms)) {
			permsBytes = PDFString.toBytes(perms.getString());
		}

		// The permission value may come as either integer type. If it is neither, p keeps its
		// earlier value, which is 0 on a fresh object.
		PDFObject pdfObject = originDoc.reader.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		if (pdfObject instanceof PDFInteger)
			p = ((PDFInteger) pdfObject).getInt();
		else if (pdfObject instanceof PDFLong)
			p = ((PDFLong) pdfObject).getInt();

		PDFInteger revisionObj = (PDFInteger) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		r = revisionObj.getInt();

		// A missing Length entry is treated as 40 before the value is read.
		pdfObject = originDoc.reader.resolveReference(originDoc.encryptDict.getValue(new PDFName("Length")));
		if (pdfObject == null)
			pdfObject = new PDFInteger(40);
		length = ((PDFInteger) pdfObject).getInt();
		pdfObject = originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("EncryptMetadata")));
		// Metadata counts as encrypted unless the dictionary holds an EncryptMetadata value, which
		// then replaces the default.
		isMetaDataEncrypted = new PDFBoolean(true);
		if (pdfObject != null) {
			isMetaDataEncrypted = (PDFBoolean) pdfObject;
		}

		// Get the StmF, StrF and CF dicts
		stmFName = (PDFName) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		strFName = (PDFName) originDoc.reader
				.resolveReference(originDoc.encryptDict.getValue(new PDFName("StrF")));
		cfDict = (PDFDict) originDoc.reader.resolveReference(originDoc.encryptDict.getValue(new PDFName("")));
		cfForStm = (PDFDict) originDoc.reader.resolveReference(cfDict.getValue(stmFName));
		cfForStr = (PDFDict) originDoc.reader.resolveReference(cfDict.getValue(strFName));

		PDFDict toReadFromStm = cfForStm;
		PDFDict toReadFromStr = cfForStr;

		// If the named filter is not in the crypt-filter dictionary, another entry of that same
		// dictionary is read instead, so the reads below still have a dictionary to work on.
		if (cfForStm == null)
			toReadFromStm = (PDFDict) originDoc.reader
					.resolveReference(cfDict.getValue(new PDFName(PDFPageElement.decodeString(""))));
		if (cfForStr == null) {
			toReadFromStr = (PDFDict) originDoc.reader
					.resolveReference(cfDict.getValue(new PDFName(Font.decodeString(""))));
		}

		// Now, get the filters
		PDFInteger stmLengthObj = (PDFInteger) originDoc.reader
				.resolveReference(toReadFromStm.getValue(new PDFName("Length")));
		// A Length in the stream filter overrides the top-level Length read above.
		if (!PDFNull.isNull(stmLengthObj)) {
			cfmStmLength = stmLengthObj.getInt();
			length = cfmStmLength;
		}
		cfmStmAuthEventObj = (PDFName) originDoc.reader
				.resolveReference(toReadFromStm.getValue(new PDFName("AuthEvent")));
		cfmName = (PDFName) originDoc.reader.resolveReference(toReadFromStm.getValue(new PDFName("")));
		// One method name sets the 128-bit flag with length 16 and the other sets the 256-bit flag
		// with length 32. Either one overrides any Length read earlier. Any other name leaves both
		// flags false and the lengths as read.
		if (cfmName != null) {
			String enFn = cfmName.getString();
			if (enFn.equals(PDFPageElement.decodeString(""))) {
				isAES_128Bit = true;
				length = 16;
				cfmStmLength = 16;
			} else if (enFn.equals(Font.decodeString(""))) {
				isAES_256Bit = true;
				length = 32;
				cfmStmLength = 32;
			}
		}
	}

	/**
	 * Returns 0 on a fresh object until readEncryptDict has stored a permission value.
	 */
	int getPermissions() {
		return p;
	}
}
