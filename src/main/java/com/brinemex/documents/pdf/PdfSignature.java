/*
 * Holds the settings for one digital signature and produces the bytes that fill its placeholders.
 * The constructor loads the private key and certificate chain at once, so a missing file, wrong
 * password or empty keystore fails there as a PDFException. attachToPdf then creates the signature
 * form field on a page and links the field back to this object. buildByteRange and sign produce
 * the byte-range array text and the hex-encoded CMS signature. contentLength is computed here, but
 * placeholderSize and the byte-range offsets and lengths are only read in this class, so they must
 * be assigned before those two calls.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

class PdfSignature {
	String pfxFileName;
	String pfxPassword;
	/**
	 * Keystore file name cut at its first dot, so id.backup.pfx gives id; a name without a dot is
	 * kept whole.
	 */
	String pfxBaseName = "";
	Color backgroundColor;
	PDFFont font;
	String contactInfo;
	String location;
	String reason;
	int pageNum;
	PDFRect fieldRect;
	String fieldName;
	PDFFormCanvas appearanceStream;
	PDFFormSignatureField signatureField;
	Date timeStamp;
	private File pfxFile;

	private Certificate[] certificateChain;
	private PrivateKey privateKey;

	/**
	 * Set in loadKeyStore to four times the keystore file size plus two; sign emits exactly
	 * contentLength - 2 hex characters.
	 */
	long contentLength;
	long firstLength;
	long secondOffset;
	long secondLength;
	/**
	 * Exact length of the array buildByteRange returns.
	 */
	int placeholderSize;
	long signatureSize;
	PDF pdf;
	SignatureDictionary signatureDictionary = new SignatureDictionary(this, new HashMap());

	/**
	 * pageNum must be in 0..getPageCount() inclusive; otherwise PDFException is thrown and no
	 * field is created.
	 */
	void attachToPdf(PDF pdf) throws  PDFException, IOException, InsufficientPermissionsException
	{
		this.pdf = pdf;
		// Create the field
		if ((pageNum >= 0) && (pageNum <= pdf.getPageCount()))
			signatureField = createSignatureField();
		else
			throw new PDFException(ExceptionMessages.getString(ViewerPreferencesPropertyEditor.decryptString("")));
	}

	public void setContactInfo(String contact) {
		this.contactInfo = contact;
	}

	// Signs the digest of the content as CMS data and returns it hex-encoded
	byte[] sign(BufferedInputStream contentStream) throws IOException,
			PDFException {
		byte[] signedBytes = null;
		try {
			// Entry 0 of the chain is the signer and must be an X509Certificate; every entry of
			// the chain is also attached to the signed data.
			List certificateList = Arrays.asList(certificateChain);

			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			ContentSigner signer =
					new JcaContentSignerBuilder(TXTReaderFormatterSettings.decodeText("")).setProvider("").build(privateKey);
			JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder()
							.setProvider("")
							.build());

			generator.addSignerInfoGenerator(
					builder.build(signer, (X509Certificate) certificateList.get(0)));
			generator.addCertificates(new JcaCertStore(certificateList));


			byte[] inputBytes = computeDigest(contentStream);
			CMSProcessableByteArray cmsProcessableByteArray = new CMSProcessableByteArray(inputBytes);

			// Passing true embeds the digest bytes as the encapsulated content, so what is signed
			// is the hash of the stream, not the stream itself.
			CMSSignedData signedData = generator.generate(cmsProcessableByteArray, true);

			byte[] val = signedData.getEncoded();
			// With contentLength 4002, the encoded data is padded to 2000 bytes and returned as
			// 4000 hex characters.
			signedBytes = toHexBytes(val, (int) contentLength - 2);
		} catch (Exception e) {
			// Every failure, including an encoding longer than the padding allows, surfaces as
			// PDFException with the cause's message appended.
			throw new PDFException(ExceptionMessages.getString(ViewerPreferencesPropertyEditor.decryptString("")) + e.getMessage());
		}
		return signedBytes;
	}

	public void setBackgroundcolor(Color annotBackgroundColor) {
		this.backgroundColor = annotBackgroundColor;
	}

	public void setTimeStamp(Date date) {
		this.timeStamp = date;
	}

	/**
	 * Both sides must be non-positive: a 0 by 20 rectangle counts as visible, while the
	 * constructor's zero rectangle counts as invisible.
	 */
	public boolean isInvisible() {
		if (fieldRect.width <= 0 && fieldRect.height <= 0)
			return true;
		return false;
	}

	public void setPFXFileName(String pfxFileName) {
		this.pfxFileName = pfxFileName;
	}

	/**
	 * Both branches add the field with flag value 4 on pageNum. The appearance, background colour
	 * and font are applied only when they are set.
	 */
	private PDFFormSignatureField createSignatureField()
			throws PDFException, IOException, InsufficientPermissionsException {
		PDFFormSignatureField field = null;
		if (fieldName != null && !fieldName.equals("")) {
			field = new PDFFormSignatureField(fieldRect, fieldName);
			field.setFlags(4);
			pdf.addFormFieldToPage(field, pageNum);
		} else {
			// Pick a random field name not yet used in the document
			Random rand = new Random();
			List annotList = null;
			// Tries random suffixes from 0 to 998 until getAllFormFields finds no field with that
			// name; the chosen name is kept in fieldName.
			do {
				fieldName = TXTReaderFormatterSettings.decodeText("") + rand.nextInt(999);
				annotList = pdf.getAllFormFields(fieldName);
			} while (!annotList.isEmpty());

			field = new PDFFormSignatureField(fieldRect, fieldName);
			field.setFlags(4);
			pdf.addFormFieldToPage(field, pageNum);
		}
		if (appearanceStream != null)
			field.setNormalAppearance(appearanceStream);

		if (backgroundColor != null)
			field.setBackgroundColor(backgroundColor);

		if (font != null)
			field.setFont(font);

		// The back-link lets the field reach this signature object.
		field.signature = this;
		return field;
	}

	/**
	 * The result is placeholderSize bytes: '[' at index 0, the four joined numbers from index 1,
	 * ']' right after them, and spaces elsewhere. If the joined text is 13 bytes, it fills indices
	 * 1 to 13 and ']' lands at 14. A placeholderSize below the text length plus two throws
	 * ArrayIndexOutOfBoundsException.
	 */
	byte[] buildByteRange() {
		byte b[] = new byte[placeholderSize];
		Arrays.fill(b, (byte) 32);
		b[0] = '[';

		StringBuffer byteRange = new StringBuffer();
		byteRange.append(String.valueOf(0));
		byteRange.append(ViewerPreferencesPropertyEditor.decryptString(""));
		byteRange.append(String.valueOf(firstLength));
		byteRange.append(TXTReaderFormatterSettings.decodeText(""));
		byteRange.append(String.valueOf(secondOffset));
		byteRange.append(ViewerPreferencesPropertyEditor.decryptString(""));
		byteRange.append(String.valueOf(secondLength));

		byte byteRangeBytes[] = byteRange.toString().getBytes();
		b[byteRangeBytes.length + 1] = ']';
		System.arraycopy(byteRangeBytes, 0, b, 1, byteRangeBytes.length);
		return b;
	}

	public void setFieldName(String name) {
		this.fieldName = name;
	}

	public void setFont(PDFFont pdffont) {
		this.font = pdffont;
	}

	public void setPFXPassword(String pfxPassword) {
		this.pfxPassword = pfxPassword;
	}

	public PdfSignature(String pfxFileName, String pfxPassword, String reason,
						String location, String contactInfo, int pageNum) throws PDFException {
		this.pfxFileName = pfxFileName;
		this.pfxPassword = pfxPassword;
		this.reason = reason;
		this.location = location;
		this.contactInfo = contactInfo;
		this.pageNum = pageNum;
		// A zero rectangle by default, so the signature is invisible until setFieldRect gives it a
		// size.
		fieldRect = new PDFRect(0.0, 0.0, 0.0, 0.0);
		// read the contents of keystore
		loadKeyStore();
	}

	/**
	 * Reads the first alias of the keystore, using the same password for the store and for the
	 * key; every failure after the existence check is wrapped in PDFException.
	 */
	private void loadKeyStore() throws PDFException {
		pfxFile = new File(pfxFileName);
		if (!pfxFile.exists()) {
			throw new PDFException(ExceptionMessages.getString(TXTReaderFormatterSettings.decodeText("")));
		}
		pfxBaseName = pfxFile.getName();
		int dotIndex = 0;
		if ((dotIndex = pfxBaseName.indexOf('.')) != -1) {
			pfxBaseName = pfxBaseName.substring(0, dotIndex);
		}
		// A 1000-byte keystore gives 4002.
		contentLength = (pfxFile.length() * 4) + 2;
		try {
			InputStream pfxInputStream = new BufferedInputStream(new
					FileInputStream(pfxFile));
			Security.addProvider(new BouncyCastleProvider());
			KeyStore keyStore = KeyStore.getInstance(ViewerPreferencesPropertyEditor.decryptString(""));
			keyStore.load(pfxInputStream, pfxPassword.toCharArray());
			// An empty keystore makes nextElement throw, which the catch below wraps.
			String alias = (String) keyStore.aliases().nextElement();
			privateKey = (PrivateKey) keyStore.getKey(alias,
					pfxPassword.toCharArray());
			certificateChain = keyStore.getCertificateChain(alias);
			pfxInputStream.close();
		} catch (Exception e) {
			throw new PDFException(ExceptionMessages.getString(TXTReaderFormatterSettings.decodeText("")) + e.getMessage());
		}
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Reads in 10240-byte chunks until read returns -1, hashing only the bytes read each time, so
	 * the stream is consumed to its end.
	 */
	private byte[] computeDigest(BufferedInputStream contentStream)
			throws IOException {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(ViewerPreferencesPropertyEditor.decryptString(""));
		} catch (NoSuchAlgorithmException nsa) {
		}
		byte[] buffer = new byte[10 * 1024];
		int len;
		while ((len = contentStream.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		byte[] hash = digest.digest();
		return hash;
	}

	public void setFieldAppearanceStream(PDFFormCanvas appearanceStream) {
		this.appearanceStream = appearanceStream;
	}

	/**
	 * A null rectangle is replaced by a zero one, so isInvisible never dereferences null.
	 */
	public void setFieldRect(PDFRect rect) {
		if (rect != null) {
			this.fieldRect = rect;
		} else
			this.fieldRect = new PDFRect(0.0, 0.0, 0.0, 0.0);
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Copies the input into a zero-filled buffer of length/2 bytes, so the output is always length
	 * characters; bytes 0A FF with length 8 give 0AFF0000. Input longer than length/2 bytes makes
	 * arraycopy throw.
	 */
	private byte[] toHexBytes(byte[] bytes, int length) throws IOException {
		byte[] inBytes = new byte[length / 2];
		System.arraycopy(bytes, 0, inBytes, 0, bytes.length);
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		StringBuffer hexCode = new StringBuffer();
		int val = 0;
		String tempStr = null;
		for (int i = 0; i < inBytes.length; i++) {
			val = inBytes[i];
			val = val & 0xff;
			tempStr = Integer.toString(val, 16).toUpperCase();
			// Pads single-digit values such as A to 0A so every byte takes exactly two characters.
			if (tempStr.length() == 1)
				hexCode.append("0" + tempStr);
			else
				hexCode.append(tempStr);
		}
		byte[] hexBytes = hexCode.toString().getBytes();
		byteOut.write(hexBytes, 0, hexBytes.length);
		byteOut.flush();
		byteOut.close();
		return byteOut.toByteArray();
	}
}
