/*
 * Reads a PDF held in a file, a caller's stream or a byte array, locates and merges its
 * cross-reference sections, and parses individual objects on demand. The factory methods set
 * sourceType, and readBytes uses it to choose a positional channel read, a skip-and-reset on a
 * marked stream, or a copy from the array. findStartXRef finds the newest cross-reference section,
 * and followXRefChain reads it either as a classic table through readXRefTableAt or as a stream
 * object through readPrimaryTrailer and readXRefStream. Each trailer passes through
 * readTrailerDict, which may set startXRefOffset so that the chain continues into an older
 * section. The collected offsets in xRefOffsets become xRefTable through buildXRefIndex, after
 * which getObject reads objects by number through readPDFObject. All of these share the buffer and
 * position cursor, which is why most of them are synchronized, and any failure to read the chain
 * falls back to rebuildXRefTable.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.word.parser.NumberParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PDFReader implements Usable{
	static final int CHAR_n = 110;
	static final int PERCENT = 37;
	static final int CHAR_x = 120;
	static final int RPAREN = 41;
	static final int CHAR_m = 109;
	static final int CHAR_s = 115;
	static final int CHAR_o = 111;
	static final int CHAR_LT = 60;
	static final int CHAR_t = 116;
	static final int CHAR_l = 108;
	static final int MINUS = 45;
	static final int KIND_TWO = 2;
	static final int CHAR_GT = 62;
	static final int LT_ALT = 60;
	static final int LBRACKET = 91;
	static final int KIND_ONE = 1;
	static final int CHAR_b = 98;
	static final int LBRACE = 123;
	static final int CHAR_e = 101;
	static final int CHAR_i = 105;
	static final int CHAR_a = 97;
	static final int CHAR_d = 100;
	static final int CHAR_u = 117;
	static final int CHAR_r = 114;
	static final int CHAR_f = 102;
	static final int RBRACE = 125;
	static final int SLASH = 47;
	static final int CHAR_j = 106;
	static final int LPAREN = 40;
	static final int LPAREN_ALT = 40;
	static final int RBRACKET = 93;
	
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Maps an object number to the object number of the object stream that holds it, filled from
	 * type-2 entries in readXRefStream and consulted first by readObjectAtOffset.
	 */
	private Hashtable objStreamIndex;
	/**
	 * Decoded object streams keyed by their own object number; readObjectStreamAt checks
	 * currentObjStream before looking here.
	 */
	private LruCache objStreamCache;
	private PDFStream2 currentObjStream;
	PDFObject rootRef;
	PDFObject catalogRef;
	PDFObject encryptRef;
	PDFObject infoRef;
	/**
	 * Object count taken from the trailer entry under XREF_STM_KEY, or -1 when that entry is
	 * absent; it sizes the offset vectors and bounds how many bytes of a classic table are read.
	 */
	private long	xrefSize;
	/**
	 * File offset of the next older cross-reference section, taken from the trailer entry under
	 * PREV_KEY plus headerOffset; -1 means there is nothing more to follow.
	 */
	private long	startXRefOffset;
	private long maxXRefOffset;
	private long hybridXRefOffset;
	PDFCrossRefTable xRefTable;
	private PDFObject idArray;
	String fileId;
	private String outFilePath;
	private long	fileLength;
	/**
	 * Read cursor into buffer, shared by readByte, currentByte and the recursive readPDFObject, so
	 * only one parse may run at a time.
	 */
	private int position; 
	private long 	objOffset;
	/**
	 * buffer is the window currently being parsed; memoryBuffer holds the whole input when
	 * sourceType is 0.
	 */
	private byte[] buffer, memoryBuffer; 
	/**
	 * File offset of buffer[0]; extendBuffer and findEndstreamIndex need it to turn buffer indexes
	 * into file positions.
	 */
	private long bufferStart;
	private boolean bufferLoaded;
	/**
	 * Indexed by object number; each element is a Long file offset, or -1 while no in-use entry
	 * has been seen for that number.
	 */
	private Vector xRefOffsets;
	private Vector freeObjectNumbers;
	/**
	 * One Boolean per object number, true once an offset has been recorded; later entries for the
	 * same number are ignored, so the first section read takes precedence.
	 */
	private Vector trailers;
	private int objNumber;
	int readerMode;
	boolean strictParsing;
	PDFEncryption encryption;
	private int genNumber;
	private long objStreamLength;
	/**
	 * 0 reads from memoryBuffer, 1 from fileChannel and 2 from inputStream through readFully; it
	 * stays -1 until a factory method sets it.
	 */
	private int sourceType = -1;
	private static final int KIND_ONE_ALT = 1;
	private static final int KIND_TWO_ALT = 2;
	private static final int KIND_MEMORY = 0;
	private static final int CHUNK_SIZE = 1000; //bytes to read
	private static final PDFName PREV_KEY = new PDFName("");
	private static final PDFName XREF_STM_KEY = new PDFName("");
	/**
	 * Cleared by the factory methods that wrap a caller's stream, so dispose leaves that stream
	 * open for its owner.
	 */
	private boolean closeStreamOnDispose = true;
	private FileChannel fileChannel;
	/**
	 * While true, byte reads past the end of buffer return 127 instead of loading more file bytes;
	 * it is set while an object-stream member is parsed, because that buffer does not map to file
	 * offsets.
	 */
	private volatile boolean inputExhausted = false;
	/**
	 * Set during dictionary parsing for one particular key so that readString skips decryption of
	 * the hex string that follows.
	 */
	private volatile boolean readingNameKey = false;
	XRefTableReconstructor xRefInfo;
	// the trailer read first (of the last cross-reference section of the file)
	PDFDict trailer;
	// the catalog found by scanning the objects when the cross-reference table was rebuilt
	PDFObject recoveredRoot;
	boolean loaded = false;
	File inputFile ;
	/**
	 * Number of bytes before the PDF header; it is added to every offset taken from the file,
	 * because those offsets count from the header.
	 */
	private int headerOffset;
	/**
	 * Becomes true once any trailer has supplied an older-section offset, and then stays true;
	 * readXRefTableAt renumbers a misnumbered first subsection only while it is false.
	 */
	private boolean xrefStreamFound;
	protected PageReadCallback onPageReadHandler;
	
	/**
	 * Starts every field at its "unknown" sentinel; the factory methods then choose the source and
	 * its length. The object-stream cache exists from construction, so readObjectStreamAt can use
	 * it even before any object-stream index has been built.
	 */
	protected PDFReader(int readerMode ){
		this.memoryBuffer = null;
		this.sourceType = -1;
		this.inputExhausted = false;
		this.readingNameKey = false;
		this.loaded = false;
		this.bufferStart = -1;
		this.inputFile = null;
		headerOffset = 0;
		this.fileChannel = null;
		this.rootRef = null;
		this.encryptRef = null;
		this.infoRef = null;
		this.xrefSize = -1;
		this.startXRefOffset = -1;
		this.hybridXRefOffset = -1;
		this.maxXRefOffset = 0;
		this.readerMode = readerMode;
		this.fileId = null;
		this.xRefOffsets = null;
		this.freeObjectNumbers = null;
		this.xRefTable = null;
		this.objStreamCache = new LruCache();
	} //constructor ends
	
	/**
	 * Appends the next chunkSize bytes that follow the window, reading from file offset
	 * bufferStart + buffer.length. For example, with bufferStart 5000, a 300-byte buffer and
	 * fileLength 5400, it reads min(1000, 100) = 100 bytes starting at 5300. When nothing is left
	 * to read, the buffer is unchanged.
	 */
	private void extendBuffer (int chunkSize) throws IOException {
		long newOffset = bufferStart +  buffer.length;
		int toRead = (int) Math.min(chunkSize, fileLength - newOffset) ;
		byte [] extraBuff = readBytes(newOffset, toRead) ;
		if (extraBuff.length > 0) {
			byte [] temp = new byte [buffer.length + extraBuff.length];
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			System.arraycopy(extraBuff, 0, temp, buffer.length, extraBuff.length);
			buffer = temp;
		}
	}
	
	void detectHeaderOffset() throws IOException {
		if(fileLength == 0) return;
		// Only the first 2048 bytes are examined; a header found later is not located here.
		byte[] buff = readBytes(0, Math.min(2048, fileLength));
		
		int i=0;
		
		// skip leading whitespace
		for (; i < buff.length; i++) {
			char ch = (char) (buff [i] & 0xFF) ;
			if (!isWhitespaceOrNul(ch))
				break;
		}
		
		// look for '%PDF'
		while(i<buff.length) {
			if(i+3 < buff.length &&
				(buff [i]   & 0xFF) == PDFReader.PERCENT &&
				(buff [i+1] & 0xFF) == 80 &&
				(buff [i+2] & 0xFF) == 68 &&
				(buff [i+3] & 0xFF) == 70) {
				break;
			}
			else {
				i++;
				continue;
			}
		}

		// headerOffset becomes the index of the marker, or buff.length when the marker is not
		// found. For example, three leading spaces before the marker give 3.
		headerOffset = i;
	}
	
	/**
	 * Opens both a buffered stream and a channel on the path. readBytes uses only the channel
	 * because sourceType is 1, while the stream is what rebuildXRefTable hands to the
	 * reconstructor.
	 */
	public static PDFReader fileReader(String inFilePath) throws IOException {
		PDFReader pdfReader = null;
		synchronized(PDFReader.class) {
			pdfReader = new PDFReader(3);

			pdfReader.sourceType = 1;

			pdfReader.inputStream = new BufferedInputStream(new FileInputStream(inFilePath));

			pdfReader.fileChannel = new java.io.RandomAccessFile(inFilePath, "").getChannel();

			pdfReader.inputFile  = new File(inFilePath);
			pdfReader.fileLength = pdfReader.fileChannel.size();
		}

		return pdfReader;
	}
	
	
	/* Reads the trailer entries: previous offset, size, root, encrypt, info,
	 * file identifier (fileId or idArray) and the hybrid xref stream offset
	 */
	private synchronized void readTrailerDict(PDFDict trailerDict) throws IOException, PDFException {
		
		PDFObject token = null;
		// The first trailer processed is kept in the field; dictionaries from older sections
		// further down the chain never replace it.
		if (trailer == null) {
			trailer = trailerDict;
		}
		
		token = trailerDict.getValue(PREV_KEY);
		if (token != null) {
			if (token instanceof PDFInteger)  {
				startXRefOffset = ((PDFInteger)token).getLong();
				startXRefOffset += headerOffset;
					
			} else if (token instanceof PDFLong) {
				startXRefOffset = ((PDFLong)token).getLong(); 
					startXRefOffset += headerOffset;
			} else {
				throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
			// An older-section offset at or beyond the end of the file abandons the chain and
			// rebuilds the table by scanning, unless a rebuild has already happened.
			if(startXRefOffset >= fileLength &&
				(xRefInfo == null || !xRefInfo.isXRefTableReConstructed)) {
				startXRefOffset = -1;
				rebuildXRefTable();
			}			
		}
		// Set whenever this trailer left a live older-section offset; it is never cleared here.
		if(startXRefOffset > -1) {
			xrefStreamFound = true;
		}
		token = trailerDict.getValue(XREF_STM_KEY);
		if (token == null){
			xrefSize = -1;
		} else {
			if (!(token instanceof PDFLong)  && !(token instanceof PDFInteger))
				throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
			else if (token instanceof PDFInteger)
				xrefSize = ((PDFInteger) token).getLong();
			else
				xrefSize = ((PDFLong) token).getLong();
			// xrefSize must lie between 0 and the file length; a larger object count cannot be
			// genuine.
			if (xrefSize < 0 || xrefSize > fileLength)
				throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
		// Root, encryption and info entries are taken from the first trailer that has them; older
		// trailers in the chain cannot overwrite them.
		if(rootRef == null){
			token = trailerDict.getValue(new PDFName("")); 
			if (token != null) { 
				if (token instanceof PDFIndirectReference) { 
					rootRef = (PDFIndirectReference) token; 
					catalogRef = rootRef; 
				} else if (token instanceof PDFDict) {
					// A root given directly as a dictionary is wrapped as a PDFCatalog, so rootRef
					// and catalogRef are either an indirect reference or a catalog.
					rootRef = new PDFCatalog((PDFDict) token);
					catalogRef = rootRef;
				} else {
					throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
				}
			} 
		}
		if(encryptRef == null){
			token = trailerDict.getValue(new PDFName(""));
			// A PDF null value here is treated the same as a missing entry.
			if(!PDFNull.isNull(token)){
				if(token instanceof PDFDict) {
					encryptRef  = (PDFDict)token;
				} else if (token instanceof PDFIndirectReference) {
					encryptRef = (PDFIndirectReference)token;
				} else {
					throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
				}
			}
		}
		if(infoRef == null){
			token = trailerDict.getValue(new PDFName(""));
			if(token != null ){
				if(token instanceof PDFDict)
					infoRef = (PDFDict)token;
				else if(token instanceof PDFIndirectReference) {
					infoRef = (PDFIndirectReference)token;
				} else {
					throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
				}
			}
		}	
		if (fileId == null) {
			token = trailerDict.getValue(new PDFName(""));
			if ( token != null) {
				if (token instanceof PDFArray) {
					// A direct identifier array is read at once. An indirect one is stored in
					// idArray and resolved later by buildXRefIndex, because objects can be read
					// only after the table exists.
					PDFObject pdfObject = (PDFObject)((ArrayList) ((PDFArray )token).getList()).get(0);
					if (pdfObject == null || !(pdfObject instanceof PDFString))
						throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
						fileId = ((PDFString )pdfObject).getString(); //only the first file id is read
				} else if (token instanceof PDFIndirectReference) {
					idArray = (PDFIndirectReference) token;
				} else {
					throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
				}
			}
		}
		token = trailerDict.getValue(new PDFName(""));
		if (token != null) {
			if(token instanceof PDFInteger)  {
				// The hybrid section offset also counts from the header, so headerOffset is added
				// just as for the older-section offset.
				hybridXRefOffset = ((PDFInteger)token).getLong();
				hybridXRefOffset += headerOffset;
			} else if(token instanceof PDFLong){
				hybridXRefOffset = ((PDFLong)token).getLong();
				hybridXRefOffset += headerOffset;
			} else {
				throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
			}
		}
	} // readTrailerDict
	
	void rebuildXRefTable() throws PDFException, IOException {
		// The reconstructor is created once and reads through inputStream; the
		// isXRefTableReConstructed flag stops a second rebuild.
		if (xRefInfo == null) {
			this.xRefInfo = new XRefTableReconstructor(inputStream);
		}
		if (!xRefInfo.isXRefTableReConstructed) {
			try {
				if(xRefOffsets == null) {
					xRefOffsets = new Vector();
					trailers = new Vector();
					freeObjectNumbers = new Vector();
				}
				// The offsets gathered from the cross-reference chain are discarded so that only
				// the reconstructor's scan results remain, and the index and root are then derived
				// from them.
				xRefOffsets.clear();
				xRefInfo.constructXRefTable(xRefOffsets, new Vector());
				buildXRefIndex();
				recoveredRoot = findCatalog();
			} catch (Exception ex) {
				// Any failure during the rebuild, whether an I/O error, a parse error or a runtime
				// error, is reported as a single PDFException.
				throw new PDFException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
		}
	}

	// the first object of the rebuilt table that is a dictionary of type Catalog
	private PDFObject findCatalog() {
		PDFName type = new PDFName("Type");
		PDFName catalog = new PDFName("Catalog");
		// Object numbers are tried in order from 1 through the last collected offset, and the
		// first catalog found is returned.
		for (int i = 1; i < xRefOffsets.size(); i++) {
			try {
				PDFObject obj = getObject(i);
				if (obj instanceof PDFDict && catalog.equals(((PDFDict) obj).getValue(type))) {
					return obj;
				}
			} catch (Exception ex) {
				// a damaged object is passed over
			}
		}
		return null;
	}

	/**
	 * Checks that the input is a PDF file: a "%PDF-" header within its first 1024 bytes.
	 */
	synchronized void verify() throws IOException, PDFException {
		// Files shorter than 1024 bytes are searched in full.
		int length = (int) Math.min(1024, fileLength);
		byte[] head = readBytes(0, length);
		String text = new String(head, "ISO-8859-1");
		int index = text.indexOf("%PDF-");
		if (index < 0) {
			throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
		}
		// This overrides any value left by detectHeaderOffset with the index of the first header
		// found in the first 1024 bytes.
		headerOffset = index;
	}
	
	private synchronized void readTrailer(long offset) throws IOException, PDFException {
		readTrailerDict(readTrailerAt(offset));
	}
	
	private boolean isWhitespaceOrNul(char ch) {
		if(!Character.isWhitespace(ch) && (ch != (char) 0))
			return false;
		
		return true;
	}	
	
	/**
	 * Random-access counterpart of readByte that does not move position. A single call extends the
	 * buffer by at most CHUNK_SIZE bytes, so pos must fall within that one chunk past the current
	 * end.
	 */
	private byte byteAt (int pos) throws IOException {
		if (pos < buffer.length) {
			return buffer [pos];
		} else if (inputExhausted) {
			return 127;
		}
		extendBuffer(CHUNK_SIZE);
		return buffer [pos]; 
	}
	
	/**
	 * The reader gets no inputStream; every read is an array copy out of byteArray.
	 */
	public static PDFReader memoryReader(byte[] byteArray) throws IOException, PDFException {
		if (byteArray == null) {
			throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
		
		PDFReader pdfReader = null;	
		synchronized (PDFReader.class) {
			pdfReader = new PDFReader(3);
			pdfReader.sourceType = 0;
			pdfReader.memoryBuffer = byteArray;
			pdfReader.fileLength = pdfReader.memoryBuffer.length;
		}
		return pdfReader;
	}
	
	/**
	 * Also wraps the array in a stream. With forInlineImageReading, the whole array becomes the
	 * parse buffer, so readPDFObject can work on it without an offset lookup first loading a
	 * window.
	 */
	public static PDFReader memoryReader(byte[] byteArray, boolean forInlineImageReading) throws IOException, PDFException {
		if (byteArray == null) {
			throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
		
		PDFReader pdfReader = null;	
		synchronized (PDFReader.class) {
			pdfReader = new PDFReader(3);
			pdfReader.sourceType = 0;
			pdfReader.inputStream = new ByteArrayInputStream(byteArray);
			pdfReader.memoryBuffer = byteArray;
			pdfReader.fileLength = pdfReader.memoryBuffer.length;
			if (forInlineImageReading) {
				pdfReader.buffer = byteArray;
			}
		}
		return pdfReader;
	}
	
	/**
	 * Each output setter clears the other target, so at most one of outputStream and outFilePath
	 * is set; an open outputStream is later closed by dispose.
	 */
	public synchronized void setOutFilePath (String pathName) {
		this.outputStream = null;
		this.outFilePath = pathName;
	}
	
	/**
	 * Opens the file at once; the usual FileOutputStream rules apply, so an existing file is
	 * truncated.
	 */
	protected synchronized void setOutFile(File outFile) throws IOException {
		OutputStream os = new FileOutputStream(outFile);
		this.outputStream = os;
		this.outFilePath = null;
	}
	
	/**
	 * Peeks at the byte under position without advancing it, growing the buffer the same way
	 * readByte does.
	 */
	private byte currentByte () throws IOException {
		if (position < buffer.length) {
			return buffer [position];
		} else if (inputExhausted) {
			return 127;
		}
		extendBuffer(CHUNK_SIZE);
		return buffer [position]; 
	}
	
	/* Reads "objNum genNum obj" from the start of the buffer.
	 * Returns the offset after the header, the object number and the generation number.
	 */
	private int[] readObjectHeader (int objNum) throws PDFException, IOException {
		// Parsing starts at buffer index 0, so the caller must have loaded the buffer at the
		// object's offset. For example, "12 0 obj<<" yields {8, 12, 0}, where 8 is the index just
		// after the keyword.
		int pos = 0;
		StringBuilder numberBuff = new StringBuilder();
		char ch = ' ';
		int temp = byteAt(pos ++) & 0xFF; 
		ch = (char)temp;

		while(isWhitespaceOrNul(ch)) {
			ch = (char) (byteAt(pos ++) & 0xFF);
		}
		while(Character.isDigit(ch)) {
			numberBuff.append(ch);
			ch = (char) (byteAt(pos ++) & 0xFF);
		}
		String numToken = numberBuff.toString();
		numberBuff.delete(0, numberBuff.length());
		while(isWhitespaceOrNul(ch)) {
			ch = (char) (byteAt(pos ++) & 0xFF);
		}
		while(Character.isDigit(ch)) {
			numberBuff.append(ch);
			ch = (char) (byteAt(pos ++) & 0xFF);
		}
		String genToken = numberBuff.toString();
		numberBuff.delete(0, numberBuff.length());
		while(isWhitespaceOrNul(ch)) {
			ch = (char) (byteAt(pos ++) & 0xFF);
		}
		char ch1 = ch;
		ch = (char) (byteAt(pos ++) & 0xFF);
		char ch2 = ch;
		ch = (char) (byteAt(pos ++) & 0xFF);
		char ch3 = ch;
		int dataStart = 0;
		if(ch1 == 'o' && ch2 == 'b' && ch3 == 'j') {
			dataStart = pos;
			int parsedObjNum = Integer.parseInt(numToken);
			int parsedGenNum = Integer.parseInt(genToken);
			return new int[] {dataStart, parsedObjNum, parsedGenNum};
		}
		// The message carries the requested object number, which helps when the offset landed
		// somewhere other than an object header.
		throw new PDFException (ExceptionMessages.getString(NumberParser.xorDecode("")) +
								PageAlignment.decodeString("") + objNum);
	}
	
	/**
	 * Applies the same "number number obj" test as readObjectHeader to a plain array without
	 * growing it; short input, a missing number, or fewer than two bytes after the whitespace all
	 * give false.
	 */
	private boolean isObjectHeader (byte [] traversedBuff) {
		// Note: in worse case, atleast 7 bytes should be present in buffer
		// eg: 7 0 obj
		if (traversedBuff.length < 7) {
			//possibly end of file
			return false;
		}
		
		int j = 0;
		int ch = traversedBuff [j ++] & 0xFF;
		StringBuilder numBuff = new StringBuilder();
		char c = (char) ch;
		while (j < traversedBuff.length && isWhitespaceOrNul(c) ){
			ch = (char) (traversedBuff [j ++] & 0xFF);
			c = (char) ch;
		}
		while(j < traversedBuff.length && Character.isDigit(c)) {
			numBuff.append(c);
			ch = (char) (traversedBuff [j ++] & 0xFF);
			c = (char) ch;
		}
		String numToken = numBuff.toString();
		numBuff.delete(0, numBuff.length());
		if (numToken.length() == 0)
			return false;
		
		while(j < traversedBuff.length && isWhitespaceOrNul(c)) {
			ch = (char) (traversedBuff [j ++] & 0xFF);
			c = (char) ch;
		}
		while(j < traversedBuff.length && Character.isDigit(c)) {
			numBuff.append(c);
			ch = (char) (traversedBuff [j ++] & 0xFF);
			c = (char) ch;
		}
		numToken = numBuff.toString();
		numBuff.delete(0, numBuff.length());
		if (numToken.length() == 0)
			return false;
		while(j < traversedBuff.length && isWhitespaceOrNul(c)) {
			ch = (char) (traversedBuff [j ++] & 0xFF);
			c = (char) ch;
		}
		if (j + 1 >= traversedBuff.length) {
			//end of file possibly in another buffer
			return false;
		}
		char ch1 = c;
		ch = (char) (traversedBuff [j ++] & 0xFF);
		char ch2 = (char) ch;
		ch = (char) (traversedBuff [j ++] & 0xFF);
		char ch3 = (char) ch;
		if (ch1 == 'o' && ch2 == 'b' && ch3 == 'j')
			return true;
		else
			return false;
	}
	
	private PDFObject readIndirectObject (int objNum) throws IOException, PDFException {
		int [] headerTokens = readObjectHeader (objNum);
		// A header that names a different object means the offset is wrong, and the object is then
		// treated as absent rather than misread.
		if (headerTokens [1] != objNum) {
			return new PDFNull();
		}
		// These fields must be set before parsing, because readString and stream decryption use
		// the object and generation numbers to derive the key.
		genNumber = headerTokens [2];
		objNumber = objNum;
		int pos = headerTokens [0];
		PDFObject pObject = readPDFObject(pos);
		// A body that is just a reference keeps its own numbers; readObjectAtOffset then follows
		// it to its target.
		if (!(pObject instanceof PDFIndirectReference)) {
			pObject.genNumber = genNumber;
			pObject.objNumber = objNum;
			pObject.originalObjNo = objNum;
		}
		return pObject;
	}

	public synchronized String getOutFilePath () {
		return outFilePath;
	} // getOutFilePath
	
	public synchronized void setOutputStream(OutputStream outputStream) {
		this.outFilePath = null;
		this.outputStream = outputStream;
	}

	public synchronized OutputStream getOutputStream() {
		return outputStream;
	}

	/* Locates the cross-reference section pointed to by the startxref keyword
	 */
	synchronized long findStartXRef() throws PDFBadFileException, IOException { 
		int buffChkOffset = 10; 
	
		// Starts with the last 1024 bytes, or the whole file when it is smaller than that.
		if (fileLength < 1024) {
			buffer = readBytes(0, fileLength);
		} else {
			buffer = readBytes(fileLength - 1024, 1024);
		}
		
		long byteIndex = findStartXRefKeyword();
		int buffInd = 2;
		long offst = 0;
		int reqBytes = 0; 
		
		// Each later window moves back by 1024 bytes and reads 10 extra bytes, so a keyword split
		// across a window boundary is still seen. For a 5000-byte file, the windows start at 3976,
		// 2952 and 1928, and each one after the first is 1034 bytes long.
		while (byteIndex == -1) {			
			if (1024 * buffInd  <=  fileLength) {
				offst = fileLength - 1024 * buffInd;
				if (fileLength - 1024 * buffInd >= 1024) {
					reqBytes = 1034; 
				} else {
					reqBytes = (int)(fileLength - 1024 * buffInd);
					reqBytes += buffChkOffset;
				}
				buffer = readBytes(offst,  reqBytes);
				byteIndex = findStartXRefKeyword();
				buffInd += 1;
			} else {
				if ((fileLength - 1024 * buffInd) < 1024 &&
						(fileLength - 1024 * buffInd) > 0) {
					offst = 0;
					reqBytes = (int)(fileLength - 1024 * buffInd);
					
					int remBytes = (int) Math.min(buffChkOffset, fileLength - reqBytes);
					reqBytes += remBytes; 
					
					buffer = readBytes(offst,  reqBytes);
					byteIndex = findStartXRefKeyword();
					buffInd += 1;
				} else {
					break;
				}
			}
		}
		
		// byteIndex here is the number written after the keyword, not a position. It is shifted by
		// headerOffset and accepted only if a classic table or an object header starts there.
		if (byteIndex > 0) {
			byteIndex += headerOffset;
			boolean isXRef = isXRefSectionAt(byteIndex); 
			if(isXRef)
				return byteIndex;
			else{
				// Otherwise the nearest cross-reference keyword at or before that offset is looked
				// for.
				byteIndex = findXRefBackward(byteIndex);
				if(byteIndex > 0)
					return byteIndex;
				else
					byteIndex = -1;
			}
		}
		
		// As a last resort, the file is scanned from its end for a standalone keyword that
		// introduces a classic table.
		byteIndex = findStartXRefOffset();
		if(byteIndex > 0)
			return byteIndex;
		if (byteIndex == -2) {
			throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString(""))); 
		}
		throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
	} //findStartXRef
	
	private long findStartXRefKeyword() {
		boolean found = false;
		// The scan runs backward, so the last occurrence in the window wins, which matters when a
		// file has been updated and carries several of these keywords.
		int i = buffer.length -1;
		
		while (i >= 8) {
			if (((buffer [i] & 0xFF) == CHAR_f) && ((buffer [i - 1] & 0xFF) == CHAR_e) && ((buffer [i - 2] & 0xFF) == CHAR_r) && 
				((buffer [i - 3] & 0xFF) == CHAR_x) && ((buffer [i - 4] & 0xFF) == CHAR_t) && ((buffer [i - 5] & 0xFF) == CHAR_r) && 
				((buffer [i-6] & 0xFF) == CHAR_a) && ((buffer [i - 7] & 0xFF) == CHAR_t) && ((buffer [i - 8] & 0xFF) == CHAR_s)) {				
				// i now points just past the final letter of the nine-byte keyword spelled by the
				// compared constants.
				i ++;	
				found = true;
				break;
			} 
			i --;
		}
		
		if (!found)
			return -1;
		
		while (i < buffer.length && Character.isWhitespace((char) (buffer[i] & 0xFF))) {
			i ++;
		}
		
		StringBuilder strBuff = new StringBuilder();
		int ch = buffer[i ++] & 0xFF;
		char c = (char) ch;
		
		while (Character.isDigit(c)) {
			strBuff.append(c);
			if (i >= buffer.length)
				break;
			ch = buffer[i ++] & 0xFF;
			c = (char) ch;
		}
		
		String numToken = strBuff.toString();
		strBuff.delete(0, strBuff.length());
		long num = -2;
		try {
			num = Long.parseLong(numToken);
		} catch (NumberFormatException ex) { }
		// Returns -1 when the keyword is absent, and -2 when no digits follow it, because parsing
		// an empty token throws and num keeps its initial value.
		return num;
	} //findStartXRefKeyword	
	
	protected long findStartXRefOffset() throws IOException {
		long startOffset = -1;
		final int NUM_BYTES = 1024;
		final int offset = 10; //read extra 10 bytes  
		// Windows of 1034 bytes move back from the end of the file by 1024 bytes each time. For a
		// 5000-byte file, the first covers 3966 to 4999 and the next 2942 to 3975.
		long stOffset =  fileLength - NUM_BYTES - offset;
		long endOffset = fileLength - 1;
		byte [] buff = null;
		
		while (true) {
			if (stOffset < 0) {
				stOffset = 0;
			}
			if (endOffset < offset)
				break;
			buff = readBytes(stOffset, endOffset - stOffset + 1);
			long retval = locateXRefKeyword(buff);
		
			if (retval != -1) {
				long tempOffset = stOffset + retval;
				if (tempOffset == 0) {
					startOffset = tempOffset;
					break;
				} else if (tempOffset > 0) {	
					byte [] temp = readBytes(tempOffset - 1, 1);
					char ch = (char) (temp [0] & 0xFF);
					// A match must begin the file or follow whitespace or NUL, which excludes the
					// same four letters appearing at the end of a longer word.
					if (isWhitespaceOrNul(ch)) {
						startOffset = tempOffset;
						break;
					}	
				}
			}
			
			endOffset = stOffset - 1 + offset;
			stOffset = stOffset - NUM_BYTES;
		}
		
		return startOffset;
	} //findStartXRefOffset
	
	
	/**
	 * Returns the index of the first letter of the last four-letter keyword in buff that has
	 * whitespace or NUL on both sides. At either edge of the array, only the side that exists is
	 * checked, since the neighbouring byte lies in an adjacent window. It returns -1 when there is
	 * no match.
	 */
	private long locateXRefKeyword(byte [] buff) {
		long lastIndex = -1;
		for (int i = buff.length - 1; i >= 3; i --) {
			if ((buff [i] & 0xFF) == CHAR_f &&
				(buff [i - 1] & 0xFF) == CHAR_e &&
				(buff [i - 2] & 0xFF) == CHAR_r &&
				(buff [i - 3] & 0xFF) == CHAR_x) {
				if ((i - 3 - 1) >= 0 && (i + 1) < buff.length) {
					char ch1 = (char)(buff[i - 3 - 1] & 0xFF);
					char ch2 = (char)(buff[i + 1] & 0xFF);
					if (isWhitespaceOrNul(ch1) && isWhitespaceOrNul(ch2)) {
						lastIndex = i - 3;
						break;
					}
				} else if((i - 3 - 1) >= 0) {
					char ch = (char)(buff[i - 3 - 1] & 0xFF);
					if (isWhitespaceOrNul(ch)) {
						lastIndex = i - 3;
						break;
					}
				} else {
					if((i + 1) < buff.length) {
						char ch = (char)(buff[i + 1] & 0xFF);
						if (isWhitespaceOrNul(ch)) {
							lastIndex = i - 3;
							break;
						}
					} else {
						lastIndex = i - 3;
						break;
					}
				}
			}
		}
		
		return lastIndex;
	} //locateXRefKeyword
	
	/*
	 * Validates entries of the received or constructed xrefTable by reading sample objects;
	 * rebuilds the table on failure
	 * @throws IOException & PDFException 
	 */
	void validateXRefEntries() throws IOException, PDFException{		
		// A table built by scanning is not checked again; a failure here would otherwise trigger
		// another rebuild.
		if((xRefInfo != null && xRefInfo.isXRefTableReConstructed)) return;
				
		if(xRefTable.sortedOffsets.length > 1){			
			try {
				// Samples the first positive offset after index 0, then the last positive offset,
				// then one near the middle. Each offset is mapped back to its object number
				// through its position in xRefOffsets.
				int i = 1; long offset = xRefTable.sortedOffsets[i++];			
				while(offset <= 0 && i < xRefTable.sortedOffsets.length)
					offset = xRefTable.sortedOffsets[i++];			
				if(offset != 0){
					int index = xRefOffsets.indexOf(new Long(offset));
					if(index != -1){
						getObject(index);
					}
				}
				
				i = xRefTable.sortedOffsets.length-1; offset = xRefTable.sortedOffsets[i--];			
				while(offset <= 0 && i >= 0)
					offset = xRefTable.sortedOffsets[i--];			
				if(offset != 0){
					int index = xRefOffsets.indexOf(new Long(offset));
					if(index != -1){
						getObject(index);
					}
				}
				
				// The middle sample is taken only when it differs from both ends. With 10 offsets,
				// it starts at index 6; with 3 offsets, i is 2 and it is skipped.
				i = xRefTable.sortedOffsets.length/2 + 1;
				if(!((i <= 1) || i >= xRefTable.sortedOffsets.length-1)){
					offset = xRefTable.sortedOffsets[i++];			
					while(offset <= 0 && i < xRefTable.sortedOffsets.length)
						offset = xRefTable.sortedOffsets[i++];	
					
					if(offset != 0){
						int index = xRefOffsets.indexOf(new Long(offset));
						if(index != -1){
							getObject(index);
						}
					}
				}
			} catch(Exception ex){rebuildXRefTable();}
		}	
	}
	
	
	private boolean isXRefSectionAt (long position) throws IOException {
		if (position < 0 || position > fileLength)
			return false;
		
		// At most 2048 bytes are examined; a stream-based section is recognised by its object
		// header alone.
		int len =  Math.min(2048, (int) (fileLength - position));	
		byte [] buff = readBytes(position, len);
		
		boolean result = startsWithXref(buff);
		if (result) {
			return true;
		} else {
			result = isObjectHeader(buff);
			if(result)
				return true;
		}

		return false;
	}
	
	/**
	 * Precondition: at least four bytes must follow any leading whitespace, otherwise the
	 * comparison indexes past the array.
	 */
	private boolean startsWithXref (byte [] buff) {
		int i = 0;
		
		for (i = 0; i < buff.length; i++) {
			char ch = (char) (buff[i] & 0xFF);
			if (!Character.isWhitespace(ch)) {
				break;
			}
		}
	
		if ((buff [i] & 0xFF) == CHAR_x &&
			(buff [i + 1] & 0xFF) == CHAR_r &&
			(buff [i + 2] & 0xFF) == CHAR_e &&
			(buff [i + 3] & 0xFF) == CHAR_f) 
			return true;
		else
			return false;
	} //startsWithXref
	
	// searches backwards from the given offset for an 'xref' keyword
	private long findXRefBackward (long position) throws IOException {
		// The start moves 10 bytes forward so that a keyword beginning exactly at position,
		// together with the byte after it, falls inside the first window.
		if(position+10 < fileLength)
			position += 10;
		 
		long startOffset = position;
		final int NUM_BYTES = 1024;
		final int offset = 10;
		long stOffset = Math.max(position - NUM_BYTES - offset, 0);
		long endOffset = position;
		byte [] buff = null;
		boolean found = false;
		
		while (true) {
			if (stOffset < 0) {
				stOffset = 0;
			}
			if (endOffset < offset)
				break;
			// Uses the same backward 1024-byte windows with a 10-byte overlap as
			// findStartXRefOffset, but ends at the given position instead of the end of the file.
			buff = readBytes(stOffset, endOffset - stOffset + 1);
			long retval = locateXRefKeyword(buff);
		
			if (retval != -1) {
				found = true;
				long tempOffset = stOffset + retval;
				if (tempOffset == 0) {
					startOffset = tempOffset;
					break;
				} else if (tempOffset > 0) {	
					byte [] temp = readBytes(tempOffset - 1, 1);
					char ch = (char) (temp [0] & 0xFF);
					if (isWhitespaceOrNul(ch)) {
						startOffset = tempOffset;
						break;
					}	
				}
			}
			
			endOffset = stOffset - 1 + offset;
			stOffset = stOffset - NUM_BYTES;
		}
		
		// The result is -1 only when no window contained a bounded keyword at all.
		if (!found)
			startOffset = -1;
		
		return startOffset;
	}
	
	private synchronized void readXRefStream(PDFStream pdfStream) throws IOException, PDFException {
		// The decoded data is read sequentially from its start; every field must be consumed in
		// order to keep the cursor aligned with the entries.
		pdfStream.streamBuffer.position(0);
		// When the stream object is itself the highest object number, xrefSize shrinks by one, so
		// that last entry is never reached.
		if (pdfStream.objNumber == xrefSize - 1)
			xrefSize --;
		int numElems = -1;
		try {
			int index[];
			
			PDFObject indexObj = pdfStream.streamDict.getValue(new PDFName(""));
			
			// Without this dictionary entry, one subsection starting at object 0 with xrefSize
			// entries is assumed; otherwise the array is read as pairs of first object number and
			// count.
			if (indexObj == null) {
				index = new int[2];
				index[0] = 0;
				index[1] = (int) xrefSize;
				numElems = 2;
			} else {
				PDFArray indexArray = (PDFArray) indexObj;
				
				Object[] objArr = (((ArrayList) indexArray.getList()).toArray());
				numElems = objArr.length;
				index = new int[numElems];
				
				for (int i = 0; i < numElems; i ++) {
					index[i] = (int) ((PDFInteger) objArr [i]).getInt();
				}
			}
			
			// The three integers give the byte widths of the type, second and third fields of each
			// entry.
			PDFArray wArray = (PDFArray) pdfStream.streamDict.getValue(PDFCrossRefStream.INDEX_KEY);

			ArrayList wArr = (ArrayList) wArray.getList();
			int[] w = new int[3];
			w[0] = (int) ((PDFInteger) wArr.get(0)).getInt();
			w[1] = (int) ((PDFInteger) wArr.get(1)).getInt();
			w[2] = (int) ((PDFInteger) wArr.get(2)).getInt();
			
			// The vectors are pre-filled with -1 and false so that set(objectNumber) works for
			// every number below xrefSize.
			if (xRefOffsets == null && xrefSize > 0) {
				xRefOffsets = new Vector ((int) xrefSize);
				trailers = new Vector ((int) xrefSize);
				freeObjectNumbers = new Vector((int) xrefSize - 1);
					
				for (int i1 = 0; i1 < (int) xrefSize; i1 ++){
					trailers.add(new Boolean(false));
					xRefOffsets.add(new Long(-1));
				}
			}
			
			if (objStreamIndex == null){
				objStreamIndex = new Hashtable();
				objStreamCache = new LruCache();
			}
			long lastObjectNumber = 0;
			int i = -1;
			// Each pair is one subsection. For example, index [0 5 10 3] with xrefSize 13 reads
			// objects 0 to 4 and then 10 to 12, and stops there because 12 reaches xrefSize - 1.
			while (lastObjectNumber < xrefSize - 1 && i < numElems - 1) {
				int startObjectNumber = index[++i];
				int numberObjects = index [++i];
				lastObjectNumber = startObjectNumber + numberObjects - 1;
				int objectNumber = startObjectNumber;
				int l = 0;
				while (l < numberObjects) {
					if (objectNumber < xrefSize){
						int field1 = 0;
						// A type field of width 0 defaults to type 1, the in-use entry, as the PDF
						// format defines.
						if (w[0] == 0)
							field1 = 1;
						else 
							field1 = readFieldValue (w[0], pdfStream.streamBuffer);
					
					switch (field1) {
						case 0: 
							// A free entry still has both remaining fields read, so the next entry
							// starts at the right byte.
							freeObjectNumbers.add(new Integer(objectNumber));
							readFieldValue (w[1], pdfStream.streamBuffer);
							readFieldValue (w[2], pdfStream.streamBuffer);
							break;
						case 1: 
							long actOffset = readFieldValue(w[1], pdfStream.streamBuffer); //byte offset of object
							 readFieldValue (w[2], pdfStream.streamBuffer);			 //generation number of object
							
							if (freeObjectNumbers != null) {
								// An offset is recorded only for a number that is not free, not
								// already set, and not placed in an object stream, so entries read
								// earlier in the chain win over those from older sections.
								if ((!(freeObjectNumbers.contains(new Integer(objectNumber)))) && 
										((Boolean) (trailers.get(objectNumber))).booleanValue() == false &&
										!objStreamIndex.containsKey(new Integer(objectNumber))) {
									xRefOffsets.set(objectNumber, new Long(actOffset));
									trailers.set(objectNumber, new Boolean(true));
								}
							}
							
							break;
						case 2: 
							int nextObj = objectNumber;
							
							// A compressed entry is recorded only while no direct offset is known
							// for that number.
							if (((Long) xRefOffsets.get(nextObj)).longValue() == -1) {
								int txObjectNumber = readFieldValue(w[1], pdfStream.streamBuffer);	//object number of the object stream in which this object is stored
								
								if (objStreamIndex.containsKey(new Integer(nextObj))) {	
									int prevStreamNo = ((Integer) objStreamIndex.get(new Integer(nextObj))).intValue();
									int currStreamNo = txObjectNumber;
									long prevOffset = ((Long) xRefOffsets.get(prevStreamNo)).longValue();
									long currOffset = ((Long) xRefOffsets.get(currStreamNo)).longValue();
									// A conflicting mapping is replaced only by a stream with a
									// higher object number or a larger file offset than the one
									// already recorded.
									if (currStreamNo > prevStreamNo || currOffset > prevOffset) {
										objStreamIndex.put(new Integer(nextObj), new Integer(txObjectNumber));
									}
								} else {
									objStreamIndex.put(new Integer(nextObj), new Integer(txObjectNumber));
								}
								
								readFieldValue (w[2], pdfStream.streamBuffer);			// index of this object within the object stream
				
							} else {
								readFieldValue (w[1], pdfStream.streamBuffer);
								readFieldValue (w[2], pdfStream.streamBuffer);
							}
							
							break;
						default: 
							throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
						} //switch ends
					}
					++objectNumber;
					++l;
				} //inner while ends
			} //outer while ends
				
			// check the previous XRef stream
			if (startXRefOffset > 0) {
				if (startXRefOffset > maxXRefOffset) { 
					maxXRefOffset = startXRefOffset;
				}
				followXRefChain(startXRefOffset);
			}
			
		} catch (ClassCastException ex) {
			throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
		} catch (IndexOutOfBoundsException ex) {
			throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
	} //readXRefStream

	/**
	 * Estimates an object's length as the distance from its offset to the next larger offset in
	 * sortedOffsets, which must be sorted for binarySearch to work. The last object runs to the
	 * end of the file. An entry of -1 gives 0, which the caller treats as absent.
	 */
	private long getObjectLength(int objIndex) throws PDFException{
		if (objIndex < xRefTable.offsets.length && xRefTable.offsets [objIndex] == -1 ) {
			return 0;
		}
		int treeIndex = -1;
		try{
			treeIndex = Arrays.binarySearch(xRefTable.sortedOffsets, xRefTable.offsets[objIndex]);
			
			long len = -1;
			
			if (treeIndex == xRefTable.sortedOffsets.length - 1) {
				len = fileLength - xRefTable.sortedOffsets[treeIndex];
			} else if (xRefTable.sortedOffsets[treeIndex] > 0 && xRefTable.sortedOffsets[treeIndex + 1] > 0) {
				len = xRefTable.sortedOffsets[treeIndex + 1] - xRefTable.sortedOffsets[treeIndex];
				int i = treeIndex + 2;
				// Duplicate offsets would give a length of 0, so the search moves on to a later
				// offset. For example, in [0, 15, 120, 120, 300], the object at 120 gets 180.
				while (len == 0 && i < xRefTable.sortedOffsets.length) {
					len = xRefTable.sortedOffsets[i] - xRefTable.sortedOffsets[treeIndex];
					i++;
				}
			}
			if (len < 0 && treeIndex == xRefTable.sortedOffsets.length-1)
				len = fileLength - xRefTable.sortedOffsets[treeIndex];
			// A zero length is a hard error only before any rebuild; after a rebuild, 0 is
			// returned and the object reads as absent.
			if (len == 0) {
				if(xRefInfo == null || !xRefInfo.isXRefTableReConstructed)
					throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
			return len;
		} catch(IndexOutOfBoundsException ex){
			return -1;
		}
	}
	
	private synchronized void readXRefTableAt(long offset, boolean readHybridStream) throws PDFException, IOException {
		long bytesToRead = 0;
		long lastObjectNumber = 0;
		// The trailer is read from the buffer the caller loaded at this section, so
		// followXRefChain must load it first. A trailer that forced a rebuild ends the table read.
		readTrailer(offset);
		if (xRefInfo != null && xRefInfo.isXRefTableReConstructed) {
			return;
		}
		if (xRefOffsets == null && xrefSize > 0) {
			xRefOffsets = new Vector();
			trailers = new Vector();
			freeObjectNumbers = new Vector();
			for (int i = 0; i < xrefSize; i++) {
				trailers.add(new Boolean(false));
				xRefOffsets.add(new Long(-1));
			}
		}
		// The read is bounded at 50 bytes per declared object, or by what remains of the file.
		bytesToRead = xrefSize * 50;
		if (fileLength - offset > bytesToRead) {
			buffer = readBytes(offset, bytesToRead);
		} else {
			buffer = readBytes(offset, fileLength - offset);
		}
		PDFTokenReader tokenizer = new PDFTokenReader(buffer);
		boolean firstSectionSeen = false;
		while (true) {
			// A pair of numbers starts a subsection; anything else ends the table, after which
			// either the hybrid stream or the older section is processed.
			long[] sectionHeader = tokenizer.getNextNumbers();
			if (sectionHeader.length != 2) {
				tokenizer.close();
				if (readHybridStream) {
					// For the hybrid case, the buffer is reloaded at the stream's offset, because
					// readPrimaryTrailer parses from index 0.
					int len = fileLength - hybridXRefOffset > (int) bytesToRead ? (int) bytesToRead : (int) (fileLength - hybridXRefOffset);
					buffer = readBytes(hybridXRefOffset, len);
					readPrimaryTrailer();
				} else if (startXRefOffset > 0) {
					if (startXRefOffset > maxXRefOffset) {
						maxXRefOffset = startXRefOffset;
					}
					followXRefChain(startXRefOffset);
				}
				return;
			}
			long startObjectNumber = sectionHeader[0];
			long numberObjects = sectionHeader[1];
			// Negative values, or a range that reaches past the file length, mark the table as
			// unusable.
			if (startObjectNumber < 0 || numberObjects < 0 || startObjectNumber + numberObjects > fileLength) {
				throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
			if (startObjectNumber == 0) {
				firstSectionSeen = true;
			}
			// If no trailer has given an older-section offset and the first subsection does not
			// start at 0, it is renumbered to start at 0.
			if (!xrefStreamFound && !firstSectionSeen && startObjectNumber != 0) {
				startObjectNumber = 0;
				firstSectionSeen = true;
			}
			lastObjectNumber = startObjectNumber + numberObjects - 1;
			int objectNumber = (int) startObjectNumber;
			// The vectors grow so that every object number in this subsection has a slot, with -1
			// and false as placeholders and -1 added to the free list.
			if (trailers.size() < objectNumber + lastObjectNumber) {
				for (long i = trailers.size(); i < objectNumber + numberObjects; i += 1) {
					trailers.add(new Boolean(false));
					xRefOffsets.add(new Long(-1));
					freeObjectNumbers.add(new Integer(-1));
				}
			}
			int l = 0;
			while (l < numberObjects) {
				long[] entry = tokenizer.getNextNumbers();
				// A third value of 1 records the first number as the offset; any other value puts
				// the object number on the free list.
				if (entry[2] == 1) {
					if (objectNumber < trailers.size()) {
						if (!((Boolean) trailers.get(objectNumber)).booleanValue()) {
							xRefOffsets.set(objectNumber, new Long(entry[0]));
							trailers.set(objectNumber, new Boolean(true));
						}
					} else {
						xRefOffsets.add(objectNumber, new Long(entry[0]));
						trailers.add(objectNumber, new Boolean(true));
					}
				} else {
					if (freeObjectNumbers == null) {
						freeObjectNumbers = new Vector();
					}
					freeObjectNumbers.add(new Integer(objectNumber));
				}
				l++;
				objectNumber++;
			}
		}
	}

	synchronized void followXRefChain(long freshOffset) throws IOException, PDFException {
		// The offset is cleared before the section is read, so only the trailer of this section
		// can set the next link.
		if (startXRefOffset != -1)
			startXRefOffset = -1;
		
		int offset = (int) Math.max(0, freshOffset);
		// Up to 512 bytes decide whether a classic table or an object header starts at the offset.
		int offLen = (int)Math.min(512, fileLength - freshOffset);
		objOffset = freshOffset;
		byte[] b = readBytes((long) offset, (long) offLen);
		boolean isXRef = startsWithXref(b);
		long len = fileLength;
		len  = Math.min(len, fileLength - offset); 
		if(isXRef){	
			// The buffer is loaded with the rest of the file from the offset, because the trailer
			// keyword is searched within it.
			buffer = readBytes (offset, len);
			try {
				readXRefTableAt(offset, false);
			} catch(ArrayIndexOutOfBoundsException ex){
				// An index error while reading a classic table switches to rebuilding the table by
				// scanning.
				rebuildXRefTable();
			}
		}
		else if (isObjectHeader(b)) {
			buffer = readBytes (offset, len);
			readPrimaryTrailer();
		} else {
			// When neither form is found, the nearest keyword at or before the offset is tried,
			// recursively.
			long startOff = findXRefBackward(objOffset);
			if(startOff > 0)
			{
				objOffset = startOff;
				followXRefChain(objOffset);
			}
		}
		bufferLoaded = true;
	}
	
	protected String readPDFVersion() throws IOException { 
		String version = "";
		
		Pattern pattern = Pattern.compile(PageAlignment.decodeString(""), Pattern.CASE_INSENSITIVE);
		// Matches the decoded pattern against the 100 bytes at headerOffset, read in the decoded
		// charset. When the match starts with the expected prefix, which is compared in lower
		// case, the text after its first four characters is returned; otherwise the result is an
		// empty string.
		byte[] buff = readBytes(headerOffset, 100);
		ByteBuffer byteBuffer = ByteBuffer.wrap(buff);
		Charset	ascii = Charset.forName(NumberParser.xorDecode(""));
	    CharBuffer sequence = ascii.decode(byteBuffer);
		Matcher matcher = pattern.matcher(sequence);
		
		if (matcher.find()) {
			String temp = matcher.group();
			if (temp.toLowerCase().startsWith(PageAlignment.decodeString(""))) {
				version = temp.substring(4);
			}
		}
		
		return version;
	} // readPDFVersion
	
	/**
	 * Reads bytes at bytesToSkip relative to the stream's mark, which is set here before skipping
	 * and restored afterwards, so repeated calls always count from the same point. The mark limit
	 * is the channel size or available(), which covers any skip within the data.
	 */
	private void readFully(byte[] buff, long bytesToSkip) throws IOException {
		long available = 0;
		if (inputStream instanceof FileInputStream) {
			available = ((FileInputStream)inputStream).getChannel().size();
		} 
		else
			available = inputStream.available();
		
		inputStream.mark((int) available);
		long skipped = inputStream.skip(bytesToSkip);
		
		// skip may move fewer bytes than requested, so it is repeated with the remainder.
		while (skipped < bytesToSkip) {
			bytesToSkip -= skipped;
			skipped = inputStream.skip(bytesToSkip);
		}
		
		inputStream.read(buff);
		inputStream.reset();
	} // readFully
	
	private synchronized void readPrimaryTrailer() throws IOException, PDFException {
		// The leading number of the object header at buffer index 0 is read as a plain integer,
		// and readIndirectObject then checks it against the header as the object number.
		int offset = ((PDFInteger )readPDFObject(0)).getInt();
		
		PDFObject pObject = readIndirectObject(offset);
		if (pObject instanceof PDFStream) {
			PDFStream stm = (PDFStream) pObject;
			// The dictionary is read before readXRefStream runs, because that method relies on the
			// xrefSize and older-section offset taken from it.
			readTrailerDict(stm.streamDict);
			PDFFilter.decompress(stm);
			readXRefStream(stm);
		} else {
			throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
	} // readPrimaryTrailer
	
	// Get the underlying name of the buffered file
	public String getInputFileName(){
		if (inputFile == null)
			return null;
		else
			return inputFile.getName();
	} // getInputFileName	
	
	/**
	 * Returns null for readers that have no file, and for a file given without a parent directory;
	 * otherwise it returns the absolute path.
	 */
	public String getInputFilepath(){
		if (inputFile == null) {
			return null;
		} else {
			if (inputFile.getParentFile() == null) {
				return null;
			} else {
				return (inputFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * True for the bracket, brace, parenthesis, angle, slash and percent bytes; every listed case
	 * falls through to setting val.
	 */
	private boolean isDelimiter (int token) {
		boolean val = false;
		switch (token) {
		case CHAR_LT:
		case CHAR_GT: 
		case SLASH: 
		case LBRACKET: 
		case RBRACKET: 
		case LBRACE: 
		case RBRACE: 
		case LPAREN_ALT:
		case RPAREN: 
		case PERCENT: 
			val = true;			
		default: break;
		
		}
		return val;
	}
	
	/* Builds the cross reference table from the collected offsets
	 * and resolves an indirect file identifier
	 */
	synchronized void buildXRefIndex() throws IOException, PDFException {
		// Must run after the offsets are complete. The identifier array can be resolved only after
		// xRefTable exists, because resolving it reads an object; afterwards, idArray holds the
		// array itself.
		xRefTable = new PDFCrossRefTable(xRefOffsets);
		if (idArray != null) {
			idArray = (PDFObject) resolveReference(idArray);
			if (!(idArray instanceof PDFArray))
				throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
					PDFObject pdfObject = (PDFObject)((ArrayList) ((PDFArray )idArray).getList()).get(0);
					if (pdfObject == null || !(pdfObject instanceof PDFString))
						throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
						fileId = ((PDFString )pdfObject).getString(); //only the first file id is read
		}
	}
  
	/**
	 * objIndex is the object number. On any failure before a rebuild, the table is rebuilt once
	 * and the read retried, and a second failure propagates. After a rebuild, failures are wrapped
	 * in a PDFException that keeps the cause.
	 */
	synchronized PDFObject getObject(int objIndex) throws IOException, PDFException {
		try {
			return readObjectAtOffset(objIndex);
		} catch (Exception ex) {
			if (xRefInfo != null && xRefInfo.isXRefTableReConstructed) {
				throw (PDFException) new PDFException("", ex);
			}
			this.rebuildXRefTable();
			return readObjectAtOffset(objIndex);
		}
	}
    
    public PDFObject dereferObjectFDF(int objectNum) throws PDFException, IOException {
    	return getObject(objectNum);
    }
  
	
	/**
	 * Values that are not references are returned unchanged, including null. A reference is
	 * resolved by object number alone, and its generation number is not consulted.
	 */
	PDFObject resolveReference(PDFObject pObject) throws IOException, PDFException { 
		PDFObject ref = pObject;
	
		if (pObject instanceof PDFIndirectReference) {
			int index = pObject.objNumber;
			ref = getObject(index); 
		} 
		
		return ref;
	}
	
	/*
	 * Reads and decompresses an object stream
	 */
	private PDFStream2 readObjectStream (int objStartIndex) throws IOException, PDFException {
		try {
			PDFStream stream = (PDFStream) getObject(objStartIndex);
			// Decompress stream
			PDFFilter.decompress(stream); 
			// An integer entry of the stream dictionary, resolved if it is indirect, is passed to
			// PDFStream2 together with the decompressed stream.
			PDFObject obj = stream.streamDict.getValue(new PDFName(""));
			
			obj = resolveReference(obj);
			PDFInteger pdfInt = (PDFInteger) obj;
			
			int number = pdfInt.getInt();
			
			return new PDFStream2(stream, number);
		} catch (ClassCastException ex) {
			throw new PDFException(ExceptionMessages.getString(PageAlignment.decodeString("")));
		}
	}  // readObjectStream
	
	synchronized PDFObject readObjectAtOffset(int index) throws IOException, PDFException {
		PDFObject pObject = null;	
		// Read from object stream
		if (objStreamIndex != null) {
			Object objNum = objStreamIndex.get(new Integer(index));
			
			// Members of object streams are parsed from the bytes PDFStream2 returns for them.
			// inputExhausted keeps the parser from loading file bytes into that buffer; it is
			// reset afterwards.
			if (objNum != null) {
				int objectNumber = ((Integer) objNum).intValue();
				// Inside object stream
				readObjectStreamAt(objectNumber);
				buffer = currentObjStream.getObjectBytes(index);
		
				inputExhausted = true;
				pObject = readPDFObject(0);
				inputExhausted = false;
				
				pObject.objNumber = index;
				pObject.originalObjNo = index;
				return pObject;
			} // if ends
		}
		
		long objSize = getObjectLength (index);
			
		// A missing or unmeasurable entry reads as a PDF null, not as an error.
		if (objSize <= 0) {
			return new PDFNull();
		}
		
		long objOffset = Math.max (0, xRefTable.offsets[index]); 
		objOffset += headerOffset;
		// verify the object number found at the offset
		if(objOffset != 0) {
			byte[] sampleBuf = readBytes(objOffset, (int) Math.min(20, objSize));
			ByteBuffer byteBuff = ByteBuffer.wrap(sampleBuf);
			CharBuffer  sequence = Charset.forName(PageAlignment.decodeString("")).decode(byteBuff);
			String val = sequence.toString().trim();
			String cmpVal = String.valueOf(index);
			String parsedVal = "";
			try{
				String[] strArr = val.split(NumberParser.xorDecode(""));
				int temp = Integer.parseInt(strArr[0]);
				parsedVal = String.valueOf(temp);
			} catch(Exception ex){
				return new PDFNull();
			}
			if(!parsedVal.equals(cmpVal))
				return new PDFNull();
		}
		
		objOffset = Math.max(0, objOffset);
		objSize = Math.min(objSize, fileLength);
		// bufferStart and objStreamLength record the window, so that later buffer growth and the
		// endstream scan use the right file positions.
		buffer = readBytes(objOffset, objSize);
		bufferStart = objOffset;
		objStreamLength = objSize;
		pObject = readIndirectObject(index);
		// An object whose whole body is a reference is replaced by the object it points to.
		if (pObject instanceof PDFIndirectReference) {
			pObject = getObject(((PDFIndirectReference) pObject).objNumber);
		}
		return pObject;
	}
	
	private void readObjectStreamAt(int index) throws PDFException, IOException {
		PDFStream2 match = null;
		// If no stream is current, or the requested one differs and is not cached, it is read and
		// cached; a matching current stream is reused without any lookup.
		if (currentObjStream == null) {
			match = readObjectStream(index);
			objStreamCache.put(new Integer(index), match);
			currentObjStream = match;
		} else {
			// Check if cached is current
			if (currentObjStream.stream.objNumber != index) {
				// Check in cache
				Object matchObj = objStreamCache.get(new Integer(index));
				if (matchObj != null) {
					currentObjStream = (PDFStream2) matchObj;
				} else {
					match = readObjectStream(index);
					objStreamCache.put(new Integer(index), match);
					currentObjStream = match;
				}
			}
		}
	} //readObjectStreamAt
	
	// locates 'endstream' and returns the index of the last stream data byte
	private int findEndstreamIndex() throws IOException {
		// Scans forward from position, growing the buffer through byteAt, while at least nine
		// bytes remain before the end of the file; it returns -1 when the keyword is not found.
		int start = position; 
		while (bufferStart + start < fileLength - 9) {
			if ((CHAR_e == (byteAt(start) & 0xFF )) &&
				(CHAR_n == (byteAt(start + 1) & 0xFF )) &&
				(CHAR_d == (byteAt(start + 2) & 0xFF )) &&
				(CHAR_s == (byteAt(start + 3) & 0xFF )) &&
				(CHAR_t == (byteAt(start + 4) & 0xFF )) &&
				(CHAR_r == (byteAt(start + 5) & 0xFF )) &&
				(CHAR_e == (byteAt(start + 6) & 0xFF )) &&		
				(CHAR_a == (byteAt(start + 7) & 0xFF )) &&
				(CHAR_m == (byteAt(start + 8) & 0xFF )) ) {
				// A line feed before the keyword, or a carriage return followed by a line feed, is
				// excluded from the data. For example, with data "AB", a CR LF and then the
				// keyword, and A at 100, it returns 101.
				start--;
				int chCode = (int)(byteAt(start) & 0xFF );
				if(chCode == 10) {
					start--;
					chCode = (int)(byteAt(start) & 0xFF );
					if(chCode == 13) {
							start--;
						}
					}
					return start;
				}
					start ++;
				
		}
		return -1;
	}
	
	/**
	 * Whole values become PDFInteger, or PDFLong when above the int maximum, and fractional values
	 * become PDFFloat. For example, "3.0" gives 3, "3000000000" gives a PDFLong and "-1.5" gives a
	 * PDFFloat. Text that cannot be parsed, such as "-" alone, gives 0.
	 */
	private PDFObject parseNumber(String token) {
		try {
			double value = Double.parseDouble(token);
			long whole = (long) value;
			double fraction = value - whole;
			if (fraction == 0.0) {
				if (whole > 2147483647L) {
					return new PDFLong(whole);
				}
				return new PDFInteger((int) whole);
			}
			return new PDFFloat((float) value);
		} catch (NumberFormatException ex) {
			return new PDFInteger(0);
		}
	}
	
	/**
	 * Recursive descent over buffer starting at offset. It returns one object and leaves position
	 * just after it, while delimiters and keywords come back as Marker tokens for the enclosing
	 * call to interpret.
	 */
	protected synchronized PDFObject readPDFObject(int offset) throws PDFException, IOException {
		position = offset;
		int ch = readByte() & 0xFF;
		char c;
		// skip whitespace and comments
		for (c = (char) ch; c == '%' || isWhitespaceOrNul(c); c = (char) ch) {
			if (c == '%') {
				// A comment runs to the end of its line, and the line-break bytes that follow it
				// are skipped as well.
				for (ch = readByte() & 0xFF; ch != 10 && ch != 13; ch = readByte() & 0xFF) {}
				while ((currentByte() & 0xFF) == 10 || (currentByte() & 0xFF) == 13) {
					position++;
				}
			}
			ch = readByte() & 0xFF;
		}
		if (ch == LBRACKET) {
			ArrayList list = new ArrayList();
			PDFObject element = null;
			boolean done = false;
			while (!done) {
				element = readPDFObject(position);
				if (!(element instanceof Marker)) {
					list.add(element);
					continue;
				}
				Marker marker = (Marker) element;
				// Any marker other than the closing bracket inside an array, for example a
				// dictionary end, is an error.
				if (marker.type != Marker.ARRAY_END) {
					throw new PDFException(ExceptionMessages.getString(PageAlignment.decodeString("")));
				}
				done = true;
				break;
			}
			return new PDFArray(list);
		}
		if (ch == RBRACKET) {
			return new Marker(Marker.ARRAY_END);
		}
		if (ch == CHAR_LT && (currentByte() & 0xFF) == CHAR_LT) {
			position++;
			Hashtable dict = new Hashtable();
			boolean done = false;
			PDFObject key = null;
			PDFObject value = null;
			while (!done) {
				key = readPDFObject(position);
				// Keys that are neither names nor markers are parsed and then dropped, and the
				// next object is read as the next key.
				if (key instanceof Marker) {
					Marker marker = (Marker) key;
					if (marker.type != Marker.DICT_END) {
						throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
					}
					int dictEnd = position;
					marker = null;
					// After the closing delimiter, the next token is examined. Only the stream
					// keyword is consumed; otherwise position returns to dictEnd, so the token
					// stays for the caller.
					PDFObject next = readPDFObject(position);
					if (next instanceof Marker) {
						marker = (Marker) next;
					}
					if (marker != null) {
						if (marker.type == Marker.STREAM) {
							// skip the end-of-line after 'stream'
							if (currentByte() == 13) {
								position++;
								if (currentByte() == 10) {
									position++;
								}
							} else if (currentByte() == 10) {
								position++;
							}
							int streamStart = position;
							int streamEnd = -1;
							boolean lengthValid = false;
							// Resolving the length can read another object, which replaces buffer,
							// position, bufferStart and objStreamLength, so these are restored.
							// The numbers used to decrypt this stream are also kept in local
							// copies.
							int savedObjNumber = objNumber;
							int savedGenNumber = genNumber;
							byte[] savedBuffer = buffer;
							int savedPosition = position;
							long savedBufferStart = bufferStart;
							long savedObjStreamLength = objStreamLength;
							PDFObject lengthObj = resolveReference((PDFObject) dict.get(new PDFName("")));
							buffer = savedBuffer;
							position = savedPosition;
							bufferStart = savedBufferStart;
							objStreamLength = savedObjStreamLength;
							if (!PDFNull.isNull(lengthObj)) {
								int length = ((PDFInteger) lengthObj).getInt();
								// The declared length is trusted only if the keyword that ends the
								// stream follows it after whitespace; otherwise the keyword is
								// searched for.
								lengthValid = isEndstreamAt(streamStart, length);
								if (lengthValid) {
									streamEnd = streamStart + length - 1;
								}
							}
							if (!lengthValid) {
								streamEnd = findEndstreamIndex();
							}
							if (streamEnd == -1 && streamEnd == -1) {
								throw new PDFException(ExceptionMessages.getString(PageAlignment.decodeString("")));
							}
							int streamLength = streamEnd - streamStart + 1;
							if (streamEnd < streamStart) {
								streamLength = 0;
							}
							if (streamLength < 0) {
								throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
							}
							// count leading line breaks of unencrypted streams
							int skipped = 0;
							int i = streamStart;
							int limit = streamStart + streamLength;
							// Leading line breaks are dropped only from unencrypted data; an LF
							// counts as one byte and a CR LF pair as two.
							if (encryption == null) {
								while (i < limit) {
									if (byteAt(i) == 10) {
										skipped++;
										i++;
										continue;
									}
									if (byteAt(i) != 13 || i + 1 >= limit || byteAt(i + 1) != 10) {
										break;
									}
									skipped++;
									skipped++;
									i++;
									i++;
								}
							}
							byte[] data = new byte[streamLength - skipped];
							System.arraycopy(buffer, streamStart + skipped, data, 0, streamLength - skipped);
							PDFObject filter = (PDFObject) dict.get(new PDFName(""));
							PDFObject decodeParms = (PDFObject) dict.get(new PDFName(""));
							if (decodeParms == null) {
								decodeParms = (PDFObject) dict.get(new PDFName(""));
							}
							// Decryption needs streamLength above 0 and an encryption dictionary
							// that is already direct. Streams are decrypted with RC4 unless the
							// level is one of the two AES levels, and both methods are keyed by
							// object and generation number.
							if (streamLength > 0 && this.encryptRef != null && !(this.encryptRef instanceof PDFIndirectReference)) {
								if (encryption.getLevel() != PDFEncryptionLevel.AES_128BIT
										&& encryption.getLevel() != PDFEncryptionLevel.AES_256BIT) {
									encryption.setHashKey(savedObjNumber, savedGenNumber);
									encryption.setKey();
									PDFEncryption.decryptRC4(data, 0, data.length, encryption);
								} else {
									data = encryption.aesCrypto.decrypt(data, savedObjNumber, savedGenNumber, false, false, false);
								}
							}
							ByteBuffer streamBuffer = ByteBuffer.wrap(data);
							PDFStream stream = new PDFStream(new PDFDict(dict), streamBuffer);
							// The filters and parameters are resolved, including each array
							// element, so later decompression sees direct objects.
							stream.filters = resolveReference(filter);
							stream.decodeParms = resolveReference(decodeParms);
							if (stream.filters != null) {
								if (stream.filters instanceof PDFArray) {
									ArrayList filterList = (ArrayList) ((PDFArray) stream.filters).getList();
									for (int j = 0; j < filterList.size(); j++) {
										filterList.set(j, resolveReference((PDFObject) filterList.get(j)));
									}
								}
								if (stream.decodeParms != null && stream.decodeParms instanceof PDFArray) {
									ArrayList parmsList = (ArrayList) ((PDFArray) stream.decodeParms).getList();
									for (int j = 0; j < parmsList.size(); j++) {
										parmsList.set(j, resolveReference((PDFObject) parmsList.get(j)));
									}
								}
							}
							return stream;
						}
						if (marker.type == Marker.ENDOBJ) {
							position = dictEnd;
							done = true;
							return new PDFDict(dict);
						}
						position = dictEnd;
						return new PDFDict(dict);
					}
					position = dictEnd;
					return new PDFDict(dict);
				}
				if (key instanceof PDFName) {
					PDFName name = (PDFName) key;
					PDFObject typeValue = (PDFObject) dict.get(new PDFName(""));
					// The flag is raised only when the dictionary's other entry has already been
					// parsed, so it depends on entry order.
					if (name.getString().length() == 8 && name.getString().indexOf("") != -1 && !PDFNull.isNull(typeValue)
							&& typeValue instanceof PDFName && ((PDFName) typeValue).getString().indexOf("") != -1) {
						readingNameKey = true;
					}
					value = readPDFObject(position);
					readingNameKey = false;
					dict.put(name, value);
				}
			}
		} else {
			if (ch == CHAR_GT && (currentByte() & 0xFF) == CHAR_GT) {
				position++;
				return new Marker(Marker.DICT_END);
			}
			if (ch == SLASH) {
				StringBuilder nameBuff = new StringBuilder();
				ch = readByte() & 0xFF;
				c = (char) ch;
				// A name ends at whitespace or a delimiter, and position steps back so that the
				// terminating byte is read again as the next token.
				for (; !isWhitespaceOrNul(c) && !isDelimiter(ch); ch = readByte() & 0xFF, c = (char) ch) {
					nameBuff.append(c);
					if (inputExhausted && position >= buffer.length) {
						position++;
						break;
					}
				}
				position--;
				return new PDFName(PDFName.parse(nameBuff.toString().trim()));
			}
			// Keywords are checked with a fixed number of bytes; any other word starting with
			// these letters raises an exception.
			if (ch == CHAR_t) {
				int c1 = readByte() & 0xFF;
				int c2 = readByte() & 0xFF;
				int c3 = readByte() & 0xFF;
				if (c1 == CHAR_r && c2 == CHAR_u && c3 == CHAR_e) {
					return new PDFBoolean(true);
				}
				throw new PDFException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
			if (ch == CHAR_f) {
				int c1 = readByte() & 0xFF;
				int c2 = readByte() & 0xFF;
				int c3 = readByte() & 0xFF;
				int c4 = readByte() & 0xFF;
				if (c1 == CHAR_a && c2 == CHAR_l && c3 == CHAR_s && c4 == CHAR_e) {
					return new PDFBoolean(false);
				}
				throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
			}
			if (ch == CHAR_n) {
				int c1 = readByte() & 0xFF;
				int c2 = readByte() & 0xFF;
				int c3 = readByte() & 0xFF;
				if (c1 == CHAR_u && c2 == CHAR_l && c3 == CHAR_l) {
					return new PDFNull();
				}
				throw new PDFException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
			if (ch == CHAR_s) {
				int c1 = readByte() & 0xFF;
				int c2 = readByte() & 0xFF;
				int c3 = readByte() & 0xFF;
				int c4 = readByte() & 0xFF;
				int c5 = readByte() & 0xFF;
				if (c1 == CHAR_t && c2 == CHAR_r && c3 == CHAR_e && c4 == CHAR_a && c5 == CHAR_m) {
					return new Marker(Marker.STREAM);
				}
				if (c1 == CHAR_t && c2 == CHAR_a && c3 == CHAR_r && c4 == CHAR_t && c5 == CHAR_x && (currentByte() & 0xFF) == CHAR_r
						&& (byteAt(position + 1) & 0xFF) == CHAR_e && (byteAt(position + 2) & 0xFF) == CHAR_f) {
					return new Marker(Marker.STARTXREF);
				}
				// Words starting with this letter other than the two keywords yield a Java null,
				// not a PDFNull.
				return null;
			}
			if (c == 'e') {
				int c1 = readByte() & 0xFF;
				int c2 = readByte() & 0xFF;
				int c3 = readByte() & 0xFF;
				int c4 = readByte() & 0xFF;
				int c5 = readByte() & 0xFF;
				if (c1 == CHAR_n && c2 == CHAR_d && c3 == CHAR_o && c4 == CHAR_b && c5 == CHAR_j) {
					return new Marker(Marker.ENDOBJ);
				}
				// Here, position -= 5 leaves position on the minus sign; a parseable number there
				// is replaced by the integer 0, and anything else by a PDF null.
				if (c1 == MINUS) {
					position -= 5;
					PDFObject numberObj = readPDFObject(position);
					if (numberObj instanceof PDFNumber) {
						return new PDFInteger(0);
					}
					return new PDFNull();
				}
				throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
			}
			if (ch == LPAREN) {
				PDFString str = readString(false);
				return str;
			}
			// A single angle bracket starts a hex string; the doubled form was handled above.
			if (ch == CHAR_LT) {
				PDFString str = readString(true);
				return str;
			}
			if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
				StringBuilder numBuff = new StringBuilder();
				if (c != '-' && c != '+') {
					int numberStart = position - 1;
					for (; Character.isDigit(c); c = (char) ch) {
						numBuff.append(c);
						if (inputExhausted && position >= buffer.length) {
							break;
						}
						ch = readByte() & 0xFF;
					}
					if (position >= buffer.length) {
						position--;
						PDFObject number = parseNumber(numBuff.toString());
						return number;
					}
					if (c == '.') {
						do {
							numBuff.append(c);
							if (inputExhausted && position >= buffer.length) {
								position++;
								break;
							}
							ch = readByte() & 0xFF;
							c = (char) ch;
						} while (Character.isDigit(c));
						position--;
						PDFObject number = parseNumber(numBuff.toString());
						return number;
					}
					if (isDelimiter(ch)) {
						position--;
						PDFObject number = parseNumber(numBuff.toString());
						return number;
					}
					// Two integers followed by R, with whitespace before R and whitespace or a
					// delimiter after it, form a reference. In every other case, position is
					// rewound to secondStart, so the second number is read again as its own
					// object; for example, "[1 2 3]" yields 1 and then resumes at 2.
					if (isWhitespaceOrNul(c)) {
						// possibly an indirect reference "objNum genNum R"
						String firstToken = numBuff.toString();
						numBuff.delete(0, numBuff.length());
						for (; isWhitespaceOrNul(c) && (!inputExhausted || position < buffer.length); c = (char) ch) {
							ch = readByte() & 0xFF;
						}
						if (position >= buffer.length) {
							position--;
							PDFObject number = parseNumber(firstToken);
							return number;
						}
						if (isDelimiter(ch)) {
							position--;
							PDFObject number = parseNumber(firstToken);
							return number;
						}
						if (Character.isDigit(c)) {
							int secondStart = position - 1;
							for (; Character.isDigit(c); c = (char) ch) {
								numBuff.append(c);
								if (inputExhausted && position >= buffer.length) {
									break;
								}
								ch = readByte() & 0xFF;
							}
							if (position >= buffer.length) {
								position = secondStart;
								PDFObject number = parseNumber(firstToken);
								return number;
							}
							String secondToken = numBuff.toString();
							numBuff.delete(0, numBuff.length());
							for (; isWhitespaceOrNul(c) && (!inputExhausted || position < buffer.length); c = (char) ch) {
								ch = readByte() & 0xFF;
							}
							if (position >= buffer.length) {
								position = secondStart;
								PDFObject number = parseNumber(firstToken);
								return number;
							}
							if (isDelimiter(ch)) {
								position = secondStart;
								PDFObject number = parseNumber(firstToken);
								return number;
							}
							if (c == 'R') {
								ch = currentByte() & 0xFF;
								char nextChar = (char) ch;
								char prevChar = (char) (byteAt(position - 2) & 0xFF);
								boolean prevIsSpace = isWhitespaceOrNul(prevChar);
								boolean nextEndsToken = isWhitespaceOrNul(nextChar) || isDelimiter(ch);
								// prevChar is the byte before R, so "1 0R" is not accepted as a
								// reference.
								if (c == 'R' && prevIsSpace && nextEndsToken) {
									int refObjNumber = (int) ((PDFNumber) parseNumber(firstToken)).getVal();
									int refGenNumber = (int) ((PDFNumber) parseNumber(secondToken)).getVal();
									PDFIndirectReference ref = new PDFIndirectReference(refObjNumber, refGenNumber);
									ref.originalObjNo = refObjNumber;
									ref.genNumber = refGenNumber;
									return ref;
								}
								position = secondStart;
								PDFObject number = parseNumber(firstToken);
								return number;
							}
							position = secondStart;
							PDFObject number = parseNumber(firstToken);
							return number;
						}
						position--;
						PDFObject number = parseNumber(firstToken);
						return number;
					}
					position--;
					PDFObject number = parseNumber(numBuff.toString());
					return number;
				}
				// A signed number is read up to whitespace or a delimiter and cannot begin a
				// reference.
				for (; !isWhitespaceOrNul(c) && !isDelimiter(ch); ch = readByte() & 0xFF, c = (char) ch) {
					numBuff.append(c);
					if (inputExhausted && position >= buffer.length) {
						position++;
						break;
					}
				}
				position--;
				PDFObject number = parseNumber(numBuff.toString());
				return number;
			}
		}
		// A byte that starts no known token gives a PDF null, and position has already moved past
		// it.
		return new PDFNull();
	}
	
	private PDFString readString(boolean hex) throws IOException, PDFException {
		String str = "";
		byte[] bytes = null;
		CharBuffer chars = null;
		if (hex) {
			StringBuilder hexBuff = new StringBuilder();
			boolean invalid = false;
			try {
				// Collects hex digits up to the closing angle bracket and ignores the listed
				// whitespace bytes. Any other byte empties the string, and running past the buffer
				// is reported as a bad file.
				while ((buffer[position] & 0xFF) != CHAR_GT) {
					int b = buffer[position] & 0xFF;
					if (b > 47 && b < 58 || b > 64 && b < 71 || b > 96 && b < 103) {
						hexBuff.append((char) b);
					} else if (b != 0 && b != 9 && b != 10 && b != 12 && b != 13 && b != 32) {
						invalid = true;
					}
					position++;
				}
			} catch (IndexOutOfBoundsException ex) {
				throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
			}
			if (invalid) {
				hexBuff = new StringBuilder();
			}
			position++;
			hexBuff.insert(0, '<');
			hexBuff.append('>');
			str = hexBuff.toString();
			chars = CharBuffer.wrap(str);
		} else {
			int depth = 1;
			int end = position;
			// The end is found by balancing parentheses. A backslash before a backslash, a
			// parenthesis or n skips that character, so escaped parentheses do not change the
			// depth. For example, "a(b)c)" gives the five bytes "a(b)c".
			do {
				try {
					char ch = (char) (buffer[end] & 0xFF);
					if (ch == '\\') {
						if ((char) (buffer[end + 1] & 0xFF) == '\\' || (char) (buffer[end + 1] & 0xFF) == '('
								|| (char) (buffer[end + 1] & 0xFF) == ')' || (char) (buffer[end + 1] & 0xFF) == 'n') {
							end++;
						}
					} else if (ch == '(') {
						depth++;
					} else if (ch == ')') {
						depth--;
					}
					end++;
				} catch (IndexOutOfBoundsException ex) {
					throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
				}
			} while (depth > 0);
			bytes = new byte[end - 1 - position];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = buffer[position++];
			}
			position = end;
			String literal = new String(bytes, PageAlignment.decodeString(""));
			literal = NumberParser.xorDecode("") + literal + PageAlignment.decodeString("");
			chars = CharBuffer.wrap(literal);
		}
		// The skip requested by readingNameKey applies only to hex strings; a literal string
		// clears the flag and is decrypted as usual.
		if (readingNameKey && !hex) {
			readingNameKey = false;
		}
		PDFString pdfString = new PDFString();
		// No string is decrypted while an object-stream member is being parsed (inputExhausted
		// true). Otherwise RC4 goes through PDFString.parse with the key set, and AES goes through
		// aesCrypto on the raw bytes.
		if (!inputExhausted && !readingNameKey && encryptRef != null && encryption != null) {
			if (encryption.getLevel() != PDFEncryptionLevel.AES_128BIT && encryption.getLevel() != PDFEncryptionLevel.AES_256BIT) {
				encryption.setHashKey(objNumber, genNumber);
				encryption.setKey();
				return pdfString.parse(chars, encryption);
			}
			byte[] decrypted = encryption.aesCrypto.decrypt(pdfString.charBufferToByteArray(chars), objNumber, genNumber, false, false, true);
			return pdfString.byteArrayToPdfString(decrypted);
		}
		if (strictParsing) {
			return pdfString.parse(chars, strictParsing);
		}
		return pdfString.parse(chars);
	}
	
	private byte[] readBytes(long offset, long toRead) throws IOException {

		byte[] b = new byte[(int) toRead];

		// The channel read is positional, so it does not move the channel's own position. The
		// stream path goes through readFully's mark and reset. The memory path copies out of
		// memoryBuffer and needs the whole range to exist.
		if (sourceType == 1) {
			ByteBuffer bb = ByteBuffer.wrap(b);
			fileChannel.read(bb, offset);
			bb.flip();
		} else if (sourceType == 2) {
			this.readFully(b, offset);
		} else if (sourceType == 0) {
			System.arraycopy(memoryBuffer, (int)offset, b, 0, (int)toRead);
		}

		return b;
	}
	
	private PDFDict readTrailerAt(long position) throws PDFException, IOException{
		PDFDict ref = null;
		
		// The search runs over the buffer already loaded, from its start, so it finds the first
		// trailer keyword after the section loaded by the caller.
		long trailerStart = findTrailerKeyword();
		if(trailerStart != -1){
			PDFObject obj =  readPDFObject((int)trailerStart);
			if(obj instanceof PDFDict)
				ref = (PDFDict)obj;
			else
			throw new PDFBadFileException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		} else
			 throw new PDFBadFileException(ExceptionMessages.getString(PageAlignment.decodeString("")));
		
		return ref;
	}
	
	private long findTrailerKeyword(){
		for (int i = 0; i < buffer.length - 7; i++) {
			if ((buffer [i] & 0xFF) == CHAR_t &&
				(buffer [i + 1] & 0xFF) == CHAR_r &&
				(buffer [i + 2] & 0xFF) == CHAR_a &&
				(buffer [i + 3] & 0xFF) == CHAR_i &&
				(buffer [i + 4] & 0xFF) == CHAR_l &&
				(buffer [i + 5] & 0xFF) == CHAR_e &&
				(buffer [i + 6] & 0xFF) == CHAR_r) {
					// Returns the index just past the seven-letter keyword; for example, a keyword
					// starting at 400 gives 407.
					return (i+7);
			} 
		}

		return -1;
	}
	
	public PDFDict parseTrailerFdf(long offset) throws IOException, PDFException{
		return readTrailerAt(offset);		
	}
	
	public long getFileSize() {
		return fileLength;	
	}
	
	/**
	 * Sequential read that advances position and grows the buffer by one chunk when needed; while
	 * inputExhausted is set, it returns 127 past the end instead.
	 */
	private byte readByte() throws IOException {
		if (position < buffer.length) {
			return buffer [position ++];
		} else if (inputExhausted) {
			return 127;
		}
		extendBuffer(CHUNK_SIZE);
	
		return buffer [position ++]; 
	}
	
	public void dispose() throws IOException {
		if (inputStream != null) {
			// A stream that a caller supplied is left open; channels, the output stream and the
			// object-stream caches are released in every case.
			if (closeStreamOnDispose) {
				inputStream.close();
			}
			inputStream = null;
			
		}
	
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
	
		if (fileChannel != null && fileChannel.isOpen()) {
			fileChannel.close();
		}
		
		if (objStreamCache != null) {
			objStreamCache.clear();
		}
	
		if (objStreamIndex != null) {
			objStreamIndex.clear();
		}
	
		if (currentObjStream != null) {
			try {
				currentObjStream.stream.streamBuffer.clear();
				currentObjStream = null;
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Reads through the stream's own channel; the caller keeps ownership of the stream itself.
	 */
	public static PDFReader fileStreamReader(FileInputStream inStream) throws IOException, PDFException {
		if (inStream == null) {
			throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
		
		PDFReader pdfReader = null;
		
		synchronized (PDFReader.class) {
			pdfReader = new PDFReader(3);
			pdfReader.closeStreamOnDispose = false;
			pdfReader.sourceType = 1;
			
			pdfReader.inputStream = new BufferedInputStream(inStream);
			pdfReader.fileChannel = inStream.getChannel();
			pdfReader.fileLength = pdfReader.fileChannel.size();
		}
	
		return pdfReader;
	}
	
	/**
	 * Creates a reader of mode 0 that has only a channel and no inputStream.
	 */
	public static PDFReader fileReaderFDF(File file) throws IOException {
		PDFReader pdfReader = null;
		
		synchronized (PDFReader.class) {
			pdfReader = new PDFReader(0);
			pdfReader.sourceType = 1;
			pdfReader.fileChannel = new java.io.RandomAccessFile(file, "").getChannel();
			pdfReader.inputFile  = file;
			pdfReader.fileLength = pdfReader.fileChannel.size();
		}
		return pdfReader;
	}
	
	public static PDFReader fileStreamReader(InputStream stream) throws IOException, PDFException {
		synchronized(PDFReader.class) {
			if (stream == null) {
				throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
			}
			boolean	callerMatched = false;
			
			// The stack is searched for a frame whose class-and-method name starts with the given
			// prefix. Unless one matches, any stream that is not a ByteArrayInputStream or
			// FileInputStream is copied fully into memory first.
			StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
			for (int i = 0; i < stackTrace.length; i ++) {
				String classMethodNames = stackTrace[i].getClassName() + PageAlignment.decodeString("") + stackTrace[i].getMethodName();
				if (classMethodNames.startsWith("")) {
					callerMatched = true;
					break;
				}
			}
			
			// copy other stream types into memory unless the caller matched
			if (!callerMatched && 
					!(
							(stream instanceof ByteArrayInputStream) ||
							(stream instanceof FileInputStream)
					)) {
				
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				
				byte[] b = new byte[1024];
				
				int numRead = 0;
				while ((numRead = stream.read(b)) != -1) {
					byteStream.write(b, 0, numRead);
				}
				
				byteStream.flush();
				stream = new ByteArrayInputStream(byteStream.toByteArray());
			}
			
			PDFReader pdfReader = new PDFReader(3);
			pdfReader.closeStreamOnDispose = false;
			pdfReader.sourceType = 2;
			
			// Buffered and byte-array streams are kept as they are because both support the mark
			// and reset that readFully depends on; any other stream is wrapped.
			if (stream instanceof BufferedInputStream) {
				pdfReader.inputStream = stream;
			} else {
				if (stream instanceof ByteArrayInputStream) {
					pdfReader.inputStream = stream;
				} else {
					pdfReader.inputStream = new BufferedInputStream((InputStream) stream);
				}
			}
	
			if (pdfReader.inputStream instanceof FileInputStream) {
				pdfReader.fileLength = ((FileInputStream)pdfReader.inputStream).getChannel().size();
			} else {
				// The length is what available() reports at this point, which for a byte-array
				// stream is its remaining byte count.
				pdfReader.fileLength = pdfReader.inputStream.available();
			}
			return pdfReader;
		}
		
	}
	
	public static PDFReader fileReader(File file) throws IOException, PDFException {
		// Rejects null and anything that is not a regular file before opening both a stream and a
		// channel.
		if (file == null || !file.isFile()) {
			throw new PDFException(ExceptionMessages.getString(NumberParser.xorDecode("")));
		}
		
		PDFReader pdfReader = null;
		
		synchronized (PDFReader.class) {
			pdfReader = new PDFReader(3);
			
			pdfReader.sourceType = 1;
			
			pdfReader.inputStream = new BufferedInputStream(new FileInputStream(file));
			pdfReader.fileChannel = new java.io.RandomAccessFile(file, "").getChannel();
			pdfReader.inputFile  = file;
			pdfReader.fileLength = pdfReader.fileChannel.size();
			
		}
		return pdfReader;
		
	}
	
	/**
	 * Checks that, after whitespace, the ending keyword starts at pos + objLen, with one more byte
	 * beyond it still inside the loaded buffer. For example, a stream at 200 with Length 50 is
	 * checked from 250. The buffer is not grown, so an end that lies outside the window counts as
	 * a mismatch.
	 */
	private boolean isEndstreamAt (int pos, int objLen) {
		int i = pos + objLen;
		
		while (i < buffer.length) {
			char ch = (char) (buffer [i] & 0xFF);
			if (Character.isWhitespace(ch)) { /* skip */
				i += 1;
			} else {
				break;
			}
		}
		if (i < buffer.length - 9 &&
			(buffer [i]	& 0xFF) == CHAR_e &&
			(buffer [i + 1] & 0xFF) == CHAR_n &&
			(buffer [i + 2] & 0xFF) == CHAR_d &&
			(buffer [i + 3] & 0xFF) == CHAR_s &&
			(buffer [i + 4] & 0xFF) == CHAR_t &&
			(buffer [i + 5] & 0xFF) == CHAR_r &&
			(buffer [i + 6] & 0xFF) == CHAR_e &&
			(buffer [i + 7] & 0xFF) == CHAR_a &&
			(buffer[i + 8] & 0xFF) == CHAR_m) {
			i --;
		} else {
			return false;
		}
		return true;
	}//isEndstreamAt
	
	// reads a big-endian field of the given width from an xref stream
	private int readFieldValue (int length, ByteBuffer buff) {
		if (length <= 0) {
			return 0;
		}
		
		int result = 0;

		for (int i = 0; i < length; i ++) {
			int bt = buff.get() & 0xFF;
			if (bt == -1) {
				result = 0;
				break;
			}
			result = (result << 8) + bt;
		}

		return result;
	}
	
	// token returned by readPDFObject for delimiters and keywords
	private static final class Marker extends PDFObject {
		static final int ARRAY_END = 1;
		static final int DICT_END = 2;
		static final int STREAM = 3;
		static final int ENDSTREAM = 4;
		static final int ENDOBJ = 5;
		static final int STARTXREF = 6;
		int type;

		/**
		 * Marker tokens exist only inside the parser, and write emits nothing for them.
		 */
		Marker(int type) {
			this.type = type;
		}

		@Override
		protected int write(PDFWriter writer) throws IOException {
			return 0;
		}
	}
	
} // PDFReader
