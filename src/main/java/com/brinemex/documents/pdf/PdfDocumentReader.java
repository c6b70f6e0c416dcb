/*
 * Reads the structure of a PDF from a file channel, a caller's input stream or a byte array, and
 * turns its bytes into the object model on demand. Setup finds the header offset and the last
 * cross-reference position. It then follows the chain of cross-reference tables and streams
 * through their previous-section links, filling parallel vectors of object offsets, in-use flags
 * and free numbers, plus an index of objects stored inside object streams. initTrailer turns those
 * offsets into the xrefTable that object lookup needs, so it must run before getObject. getObject
 * sizes an object from the gap to the next known offset, loads those bytes into currentBuffer and
 * hands them to readPDFObject, a recursive lexer that shares position, currentBuffer and the
 * current object and generation numbers with the string and stream readers for decryption. When a
 * lookup fails, getObjectWithRepair rebuilds the cross-reference data once and retries.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.pdf.filters.PDFFilter;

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

/**
 * Parsing works on one cursor (position) over one byte window (currentBuffer) whose file offset is
 * objectStartOffset. Nested reads, such as resolving a stream length through another object,
 * overwrite that window, so callers that need it afterwards save and restore it. Instances come
 * only from the static factories, which set the source type that readBytesAt dispatches on.
 */
class PdfDocumentReader
    implements Usable {
    // source types: file channel, input stream, memory
    private static final int SOURCE_FILE = 1;
    /**
     * readBytesAt tests sourceType against SOURCE_FILE, SOURCE_STREAM and SOURCE_MEMORY; the
     * constructor's -1 matches none of them, so a reader not set up by a factory returns
     * zero-filled arrays.
     */
    static final int SOURCE_CHANNEL = 1;
    static final int SOURCE_STREAM_ALT = 2;
    private static final int SOURCE_STREAM = 2;
    private static final int SOURCE_MEMORY = 0;
    /**
     * Number of bytes extendBuffer tries to append when a read runs past the end of currentBuffer;
     * the amount is capped by the bytes left in the file.
     */
    private static final int BUFFER_EXTENSION = 1000;
    private InputStream inputStream;
    File inputFile;
    private FileChannel fileChannel;
    /**
     * Window of the file that the lexer reads from; position indexes into it and objectStartOffset
     * gives its file offset for extendBuffer.
     */
    private byte[] currentBuffer;
    private int sourceType;
    /**
     * Set to false by the factories that wrap a caller's stream, so dispose drops the reference
     * without closing a stream the caller still owns.
     */
    private boolean closeInputOnDispose = true;
    /**
     * File offset of currentBuffer[0] for the object being parsed; extendBuffer reads its next
     * bytes at this offset plus the buffer length.
     */
    private long objectStartOffset;
    private long objectLength;
    /**
     * Read cursor into currentBuffer, advanced by readByte and rewound by the lexer when it has
     * read one byte too many.
     */
    private int position;
    /**
     * Number of bytes found before the header; getObject, locateStartXRef and readTrailerKeys add
     * it to offsets taken from the file so they stay correct when junk precedes the header.
     */
    private int headerOffset;
    private OutputStream outputStream;
    private String outFilePath;
    /**
     * Total bytes in the source; bounds every read and the trailer size check.
     */
    private long fileLength;
    /**
     * Stored from the constructor argument: 3 from most factories, 0 from fileReaderFDF.
     */
    int readerKind;
    /**
     * Object and generation number of the object whose body is being parsed; readStringObject and
     * the stream branch of readPDFObject pass them to the decryption code.
     */
    private int currentObjNumber;
    private int currentGenNumber;
    protected PageReadListener onPageReadHandler;
    boolean modified;
    private boolean xrefParsed;
    /**
     * Offset of the previous cross-reference section taken from the last trailer read, or -1 when
     * there is none; loadBufferAt resets it before each section so the chain stops when a trailer
     * lacks the entry.
     */
    private long prevXRefOffset;
    /**
     * Becomes true once any trailer supplies a previous-section offset; readXRefSection then stops
     * forcing the first subsection to start at object 0.
     */
    private boolean prevXRefPresent;
    /**
     * Object count from the trailer, -1 until read; readTrailerKeys rejects values below 0 or
     * above fileLength.
     */
    private long xrefSize;
    private byte[] memoryData;
    /**
     * Indexed by object number: file offset of the object, or -1 when no section has given one;
     * inUseFlags and freeObjNumbers are built alongside it.
     */
    private Vector xrefOffsets;
    private Vector freeObjNumbers;
    private Vector inUseFlags;
    /**
     * Offset read from a trailer entry plus headerOffset; readXRefSection parses a cross-reference
     * stream there when asked for a hybrid table.
     */
    private long linearizedOffset;
    /**
     * Largest previous-section offset followed so far; updated before each recursive loadBufferAt.
     */
    private long largestPrevOffset;
    /**
     * Offset handed to the latest loadBufferAt call; findXRefBefore searches back from it when no
     * table or stream starts there.
     */
    private long lastReadOffset;

    XRefTableRebuilder xrefReconstructor;
    XRefTable xrefTable;

    /**
     * Holds the document ID entry when the trailer gives it as an indirect reference; initTrailer
     * resolves it once the cross-reference table exists.
     */
    private PDFObject idArrayObject;
    /**
     * Keys looked up by readTrailerKeys; the previous-section key is read before the size key.
     */
    private static final PDFName sizeKey = new PDFName("");
    private static final PDFName prevKey = new PDFName("");
    /**
     * Catalog entry from the first trailer that has one, kept either as an indirect reference or
     * as a dictionary wrapped in AcroFormHandler.
     */
    PDFObject rootRef;
    PDFObject catalogObject;
    PDFEncryption encryption;
    PDFObject encryptObject;
    PDFObject infoObject;
    String documentId;

    /**
     * Maps an object number to the number of the object stream that holds it; filled from type 2
     * entries in readXRefStream and consulted first by getObject.
     */
    private Hashtable compressedObjIndex;
    /**
     * True while an object is parsed from object-stream bytes; readByte and the peek methods then
     * return 127 past the buffer end instead of reading more of the file, and string decryption is
     * skipped.
     */
    private volatile boolean inObjStream = false;
    /**
     * Object stream used most recently; selectObjectStream keeps it while consecutive lookups hit
     * the same stream number.
     */
    private ObjectStream currentObjStream;
    /**
     * Raised by readPDFObject for one dictionary value when the enclosing dictionary passes its
     * key checks, and tested in readStringObject to skip decryption.
     */
    private volatile boolean inEncryptDict = false;
    /**
     * Decoded ObjectStream instances keyed by object number, so repeated lookups into one object
     * stream decompress it once.
     */
    private LruCache objectCache;

    /**
     * Passed to PDFString.parse for unencrypted strings when set.
     */
    boolean inlineImageMode;

    /**
     * Byte values compared by the lexer and the keyword scanners below; the bytes are masked with
     * 0xff before comparison so values above 127 never match.
     */
    static final int CHAR_PERCENT = (int) '%';
    static final int CHAR_LT = (int) '<';
    static final int CHAR_LT_2 = '<';
    static final int CHAR_LBRACKET = (int) '[';
    static final int CHAR_RBRACKET = (int) ']';
    static final int CHAR_LPAREN = (int) '(';
    static final int CHAR_LPAREN_2 = '(';
    static final int CHAR_RPAREN = (int) ')';
    static final int CHAR_SLASH = (int) '/';
    static final int CHAR_I = (int) 'i';
    static final int CHAR_F = (int) 'f';
    static final int CHAR_X = (int) 'x';
    static final int CHAR_J = (int) 'j';
    static final int CHAR_LBRACE = (int) '{';
    static final int CHAR_RBRACE = (int) '}';

    static final int CHAR_D = (int) 'd';
    static final int CHAR_U = (int) 'u';
    static final int CHAR_L = (int) 'l';
    static final int CHAR_M = (int) 'm';
    static final int CHAR_N = (int) 'n';
    static final int CHAR_A = (int) 'a';
    static final int CHAR_B = (int) 'b';
    static final int CHAR_O = (int) 'o';
    static final int CHAR_MINUS = (int) '-';
    static final int CHAR_GT = (int) '>';
    static final int CHAR_S = (int) 's';
    static final int CHAR_E = (int) 'e';
    static final int CHAR_T = (int) 't';
    static final int CHAR_R = (int) 'r';

    /**
     * Wraps a caller's FileInputStream: random-access reads go through its channel, the file
     * length comes from the channel size, and closeInputOnDispose is false so the stream is left
     * open for the caller.
     */
    public static PdfDocumentReader fileStreamReader(FileInputStream inStream) throws IOException, PDFException {
        PdfDocumentReader reader;
        if (inStream == null) {
            throw new PDFException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        }
        synchronized (PdfDocumentReader.class) {
            reader = new PdfDocumentReader(3);
            reader.closeInputOnDispose = false;
            reader.sourceType = SOURCE_FILE;
            reader.inputStream = new BufferedInputStream(inStream);
            reader.fileChannel = inStream.getChannel();
            reader.fileLength = reader.fileChannel.size();
        }
        return reader;
    }

    /**
     * Reader over an in-memory copy of a whole document; readBytesAt copies slices straight out of
     * the array, so offsets past its end raise IndexOutOfBoundsException.
     */
    public static PdfDocumentReader memoryReader(byte[] byteArray) throws IOException, PDFException {
        PdfDocumentReader reader;
        if (byteArray == null) {
            throw new PDFException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        synchronized (PdfDocumentReader.class) {
            reader = new PdfDocumentReader(3);
            reader.sourceType = SOURCE_MEMORY;
            reader.memoryData = byteArray;
            reader.fileLength = reader.memoryData.length;
        }
        return reader;
    }

    /**
     * Same as the other memory reader but also wraps the array in a stream; with
     * onlyForInlineImages the array becomes currentBuffer directly, so readPDFObject can parse
     * from offset 0 without a prior readBytesAt.
     */
    public static PdfDocumentReader memoryReader(byte[] byteArray, boolean onlyForInlineImages)
            throws IOException, PDFException {
        PdfDocumentReader reader;
        if (byteArray == null) {
            throw new PDFException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        synchronized (PdfDocumentReader.class) {
            reader = new PdfDocumentReader(3);
            reader.sourceType = SOURCE_MEMORY;
            reader.inputStream = new ByteArrayInputStream(byteArray);
            reader.memoryData = byteArray;
            reader.fileLength = reader.memoryData.length;
            if (onlyForInlineImages) {
                reader.currentBuffer = byteArray;
            }
        }
        return reader;
    }

    /**
     * Opens the file twice: a buffered stream, later passed to XRefTableRebuilder, and a channel,
     * used by readBytesAt for positional reads. A null argument or a path that is not a regular
     * file raises PDFException before anything is opened.
     */
    public static PdfDocumentReader fileReader(File inFile) throws IOException, PDFException {
        PdfDocumentReader reader;
        if ((inFile == null) || !inFile.isFile()) {
            throw new PDFException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        synchronized (PdfDocumentReader.class) {
            reader = new PdfDocumentReader(3);
            reader.sourceType = SOURCE_FILE;
            reader.inputStream = new BufferedInputStream(new FileInputStream(inFile));
            reader.fileChannel = new RandomAccessFile(inFile, "").getChannel();
            reader.inputFile = inFile;
            reader.fileLength = reader.fileChannel.size();
        }
        return reader;
    }

    /**
     * Same as the File variant without the up-front check; a missing path surfaces as the
     * FileNotFoundException from FileInputStream.
     */
    public static PdfDocumentReader fileReader(String inFilePath) throws IOException {
        PdfDocumentReader reader;
        synchronized (PdfDocumentReader.class) {
            reader = new PdfDocumentReader(3);
            reader.sourceType = SOURCE_FILE;
            reader.inputStream = new BufferedInputStream(new FileInputStream(inFilePath));
            reader.fileChannel = new RandomAccessFile(inFilePath, "").getChannel();
            reader.inputFile = new File(inFilePath);
            reader.fileLength = reader.fileChannel.size();
        }
        return reader;
    }

    /**
     * Channel-only reader for FDF data: no input stream is opened, so inputStream stays null and
     * dispose closes just the channel.
     */
    public static PdfDocumentReader fileReaderFDF(File file) throws IOException {
        PdfDocumentReader reader;
        synchronized (PdfDocumentReader.class) {
            reader = new PdfDocumentReader(0);
            reader.sourceType = SOURCE_FILE;
            reader.fileChannel = new RandomAccessFile(file, "").getChannel();
            reader.inputFile = file;
            reader.fileLength = reader.fileChannel.size();
        }
        return reader;
    }

    /**
     * Reader for an arbitrary stream. Reads later work by mark, skip and reset in readFromStream,
     * so the stream it keeps must support mark; a BufferedInputStream or ByteArrayInputStream is
     * used as given and anything else is wrapped in a BufferedInputStream.
     */
    public static PdfDocumentReader fileStreamReader(InputStream inStream) throws IOException, PDFException {
        PdfDocumentReader reader;
        synchronized (PdfDocumentReader.class) {
            if (inStream == null) {
                throw new PDFException(
                    ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            }
            boolean isReaderDocLevelCall = false;
            // Walks the current call stack for a caller whose class and method name starts with a
            // fixed prefix; only when none matches is a non-file, non-byte-array stream copied
            // into memory first.
            StackTraceElement[] stacke = (new Throwable()).getStackTrace();
            for (int p = 0; p < stacke.length; p++) {
                String methodName = (stacke[p].getClassName()) + (PDFPatternGraphicsState.decodeString("")) + stacke[p].getMethodName();
                if (methodName.startsWith("")) {
                    isReaderDocLevelCall = true;
                    break;
                }
            }
            if (!isReaderDocLevelCall)
            if (!(inStream instanceof ByteArrayInputStream) && !(inStream instanceof FileInputStream)) {
                // copy the stream into memory
                ByteArrayOutputStream ostrm = new ByteArrayOutputStream();
                byte[] wBuffer = new byte[1024];
                int nBytesRead;
                // Copies in 1024-byte chunks until read reports end of stream; the resulting
                // ByteArrayInputStream has a known size, so available below returns the whole
                // length.
                while ((nBytesRead = inStream.read(wBuffer)) != -1) {
                    ostrm.write(wBuffer, 0, nBytesRead);
                }
                ostrm.flush();
                ByteArrayInputStream istrm = new ByteArrayInputStream(ostrm.toByteArray());
                inStream = istrm;
            }
            reader = new PdfDocumentReader(3);
            reader.closeInputOnDispose = false;
            reader.sourceType = SOURCE_STREAM;
            if (inStream instanceof BufferedInputStream) {
                reader.inputStream = inStream;
            } else if (inStream instanceof ByteArrayInputStream) {
                reader.inputStream = inStream;
            } else {
                reader.inputStream = new BufferedInputStream(inStream);
            }
            // The length comes from the channel for a file stream and otherwise from available,
            // which readFromStream also uses as its mark limit.
            if (reader.inputStream instanceof FileInputStream) {
                reader.fileLength =
                        ((FileInputStream) reader.inputStream).getChannel().size();

            } else {
                reader.fileLength = reader.inputStream.available();
            }
            return reader;
        }
    }

    /**
     * Object lookup for FDF readers, with the same single rebuild-and-retry as
     * getObjectWithRepair.
     */
    public PDFObject dereferObjectFDF(int objNo) throws PDFException, IOException {
        return getObjectWithRepair(objNo);
    }

    /**
     * Puts every offset and cache into its unset state: -1 for offsets and sizes, null for trailer
     * objects, a fresh object-stream cache; the factories then fill in the source.
     */
    protected PdfDocumentReader(int kind) {
        memoryData = null;
        sourceType = -1;
        inObjStream = false;
        inEncryptDict = false;
        modified = false;
        objectStartOffset = -1;
        inputFile = null;
        headerOffset = 0;
        fileChannel = null;
        catalogObject = null;
        encryptObject = null;
        infoObject = null;
        xrefSize = -1;
        prevXRefOffset = -1;
        linearizedOffset = -1;
        largestPrevOffset = 0;
        readerKind = kind;
        documentId = null;
        xrefOffsets = null;
        freeObjNumbers = null;
        xrefTable = null;
        objectCache = new LruCache();
    }

    /**
     * Builds xrefTable from the offsets gathered so far, then resolves a document ID held as an
     * indirect reference; resolving goes through getObjectWithRepair, which is why the table is
     * built first. The ID array's first element must be a string, otherwise the file is rejected;
     * rebuildXRefTable also calls this after it refills xrefOffsets.
     */
    synchronized void initTrailer() throws IOException, PDFException {
        xrefTable = new XRefTable(xrefOffsets);
        if (idArrayObject != null) {
            idArrayObject = resolveObject(idArrayObject);
            if(!(idArrayObject instanceof PDFArray))
                throw new PDFBadFileException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));

            PDFObject obj = (PDFObject)((PDFArray) idArrayObject).getList().get(0);
            if (obj != null && obj instanceof PDFString) {
                documentId = ((PDFString)obj).getString();
            } else {
                throw new PDFBadFileException(ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            }
        }
    }

    /**
     * readTrailerDict finds the trailer keyword by scanning currentBuffer from its start, so the
     * caller must already have loaded the bytes that contain the trailer.
     */
    public PDFDict parseTrailerFdf(long trailerDictOffset) throws IOException, PDFException {
        PDFDict trailerDict = null;
        trailerDict = readTrailerDict(trailerDictOffset);

        return trailerDict;
    }

    /**
     * Called with position just after the opening '<' or '('. For a hex string it keeps hex
     * digits, skips white space and NUL, and if any other byte appears the whole content becomes
     * empty, giving "<>". For a literal it copies the raw bytes up to the matching ')'. The text
     * is then either decrypted with the current object and generation numbers or parsed as is.
     */
    private PDFString readStringObject(boolean inHexForm) throws IOException, PDFException {
        String string = "";
        byte[] data = null;
        CharBuffer charBuff = null;

        if (inHexForm) {
            StringBuilder hexFormStr = new StringBuilder();
            boolean invalidChars = false;
            try {
                // Running off the end of the buffer before '>' raises IndexOutOfBoundsException,
                // which becomes a bad-file error below.
                while ((currentBuffer[position] & 0xff) != CHAR_GT) {
                    int curByte = (currentBuffer[position] & 0xff);
                    if (curByte > 47 && curByte < 58 ||
                            (curByte > 64 && curByte < 71) ||
                            (curByte > 96 && curByte < 103)) {
                        hexFormStr.append((char) curByte);
                    } else if (curByte == 0 || curByte == 9 || curByte == 10 || curByte == 12 ||
                            curByte == 13 || curByte == 32) {
                        //ignore white space
                    } else {
                        invalidChars = true;
                    }

                    position++;
                }
            }
            catch (IndexOutOfBoundsException outex) {
                throw new PDFBadFileException(ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            }
            if (invalidChars) {
                hexFormStr = new StringBuilder();
            }
            // Steps past the closing '>' so the lexer resumes after the string.
            position++;
            hexFormStr.insert(0, '<');
            hexFormStr.append('>');
            string = hexFormStr.toString();

            charBuff = CharBuffer.wrap(string);
        } else { /*In the case of string literal*/
            // Balances nested parentheses. For "(a(b)c)" with position on 'a', the count goes 1,
            // 2, 1, 0 and the loop stops with offset six bytes on, so data below is 6 - 1 = 5
            // bytes, "a(b)c".
            int openParCount = 1;
            int offset = position;
            do {
                try {
                    char aChar = (char) (currentBuffer[offset] & 0xff);
                    // A backslash followed by a backslash, a parenthesis or 'n' skips that next
                    // byte so an escaped parenthesis does not change the count; after any other
                    // byte only the backslash itself is passed.
                    if (aChar == '\\') { //check for escaped characters
                        if (((char) (currentBuffer[offset + 1] & 0xff) == '\\')
                                ||
                                ((char) (currentBuffer[offset + 1] & 0xff) == '(')
                                ||
                                ((char) (currentBuffer[offset + 1] & 0xff) == ')')
                                ||
                                ((char) (currentBuffer[offset + 1] & 0xff) == 'n')) {
                            offset++; /*skip the escaped character*/
                        }
                    } else if (aChar == CHAR_LPAREN_2) {
                        openParCount++;
                    } else if (aChar == CHAR_RPAREN) {
                        openParCount--;
                    }
                    offset++;
                } catch (IndexOutOfBoundsException ex) {
                    throw new PDFBadFileException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
                }
            } while (openParCount > 0);

            // The subtraction of 1 leaves out the closing ')', and position is then moved past it.
            data = new byte[offset - 1 - position];
            for (int i = 0; i < data.length; i++) {
                data[i] = currentBuffer[position++];
            }
            position = offset;

            string = new String(data, ConditionalTableStyle.decodeString(""));
            string = PDFPatternGraphicsState.decodeString("") + string + ConditionalTableStyle.decodeString("");
            charBuff = CharBuffer.wrap(string);
        }

        // For a literal string the flag is cleared before the decryption test below, so only a hex
        // string read while the flag is set skips decryption.
        if (inEncryptDict && !inHexForm) { //do not decrypt values under encrypt dict
            inEncryptDict = false;
        }
        PDFString pdfStr = new PDFString();
        // Decryption runs only outside object streams and outside the flagged dictionary value,
        // and only once both an encryption entry and a PDFEncryption are present. AES levels
        // decrypt the string bytes directly; other levels first derive the per-object key from
        // currentObjNumber and currentGenNumber.
        if (!this.inObjStream && !inEncryptDict && encryptObject != null && encryption != null) {
            if ((encryption.getLevel() == PDFEncryptionLevel.AES_128BIT ||
                    encryption.getLevel() == PDFEncryptionLevel.AES_256BIT)) {
                byte[] encBytes = encryption.aesCrypto.decrypt(pdfStr.charBufferToByteArray(charBuff),
                                                               currentObjNumber, currentGenNumber, false, false, true);
                return pdfStr.byteArrayToPdfString(encBytes);
            } else {
                encryption.setHashKey(currentObjNumber, currentGenNumber);
                encryption.setKey();
                return pdfStr.parse(charBuff, encryption);
            }
        } else {
            if (inlineImageMode) {
                return pdfStr.parse(charBuff, inlineImageMode);
            } else {
                return pdfStr.parse(charBuff);
            }
        }
    }

    /**
     * Recursive-descent lexer: starting at startOffset it skips white space and comments, then
     * dispatches on the first byte and returns one object, leaving position just after it. Closing
     * brackets and the keywords stream, endobj and startxref come back as PDFMarker tokens that
     * the array and dictionary branches use as terminators. A byte that starts no known token
     * yields PDFNull after consuming it.
     */
    protected synchronized PDFObject readPDFObject(int startOffset) throws PDFException, IOException {
        position = startOffset;
        int b;

        b = (readByte()) & 0xff;
        char c = (char) b;

        // A comment runs to the first CR or LF; the whole run of following line-end bytes is
        // consumed too before looking at the next byte.
        while (c == CHAR_PERCENT || isWhitespaceOrNull(c)) { // comment or WS
            if (c == CHAR_PERCENT) {
                b = readByte() & 0xff;
                while ((b == 10 || b == 13) == false) {
                    b = readByte() & 0xff;
                }
                while ((peekByte() & 0xff) == 10 || (peekByte() & 0xff) == 13) {
                    position++;
                }
            }
            b = readByte() & 0xff;
            c = (char) b;
        } // end comment or WS

        // Elements are read until the ARRAY_END marker; nested arrays and dictionaries recurse
        // through the same method. Any other marker, such as '>>' or a keyword, inside an array
        // raises PDFException.
        if (b == CHAR_LBRACKET) { //[
            ArrayList arrayList = new ArrayList();
            PDFObject pdfObj = null;
            PdfDocumentReader recursiveReader = this;
            do {
                pdfObj = recursiveReader.readPDFObject(position);
                if (pdfObj instanceof PDFMarker) {//]
                    PDFMarker marker = (PDFMarker) pdfObj;
                    if (marker.kind == PDFMarker.ARRAY_END)//]
                        return new PDFArray(arrayList);
                    else
                        throw new PDFException(ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
                } else
                    arrayList.add(pdfObj);
            } while (true);
        } else if (b == CHAR_RBRACKET) { //]
            return new PDFMarker(PDFMarker.ARRAY_END);
        } else if (b == CHAR_LT && (peekByte() & 0xff) == CHAR_LT) { //<<
            position++;
            Hashtable pdfDictTable = new Hashtable();
            PDFObject pdfObj = null;
            PDFObject pdfObj2 = null;
            PdfDocumentReader recursiveReader = this;
            do {
                pdfObj = recursiveReader.readPDFObject(position);
                if (pdfObj instanceof PDFMarker) {//>>
                    PDFMarker marker = (PDFMarker) pdfObj;
                    if (marker.kind != PDFMarker.DICT_END)//>>
                        throw new PDFException(
                            ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
                    //look ahead to stream keyword
                    int dictEndOffset = position;
                    // Looks one token past '>>' to tell a stream from a plain dictionary; for
                    // anything but the stream keyword position is rewound to dictEndOffset so the
                    // caller sees the following bytes again.
                    marker = null;
                    PDFObject pdfObjStream = readPDFObject(position);
                    if (pdfObjStream instanceof PDFMarker) {//stream
                        marker = (PDFMarker) pdfObjStream;
                    }
                    if (marker != null) {
                        if (marker.kind == PDFMarker.STREAM) { //stream
                            // The stream keyword's line end is CRLF, LF or a lone CR; all three
                            // are consumed so streamStart is the first data byte.
                            if (peekByte() == 13) { //CR
                                position++;
                                if (peekByte() == 10) {//check for LF
                                    position++;
                                }
                            } else if (peekByte() == 10) {
                                position++;
                            }
                            int streamStart = position;
                            int streamEnd = -1;
                            PDFObject refObj = null;
                            int len = -1;
                            boolean checkEnd = false;
                            // Resolving the length may load another object through getObject,
                            // which replaces currentBuffer, position, objectStartOffset and
                            // objectLength; they are restored right after. The object and
                            // generation numbers are not restored, so the saved copies are what
                            // the decryption below uses.
                            int storeObjNumber = currentObjNumber;
                            int storeGenNumber = currentGenNumber;
                            byte[] storeCurrentBuffer = currentBuffer;
                            int storePosition = position;
                            long storeStartOffset = objectStartOffset;
                            long storeObjLength = objectLength;
                            //the length entry may be an indirect reference
                            refObj = resolveObject((PDFObject) pdfDictTable.get(new PDFName("")));

                            currentBuffer = storeCurrentBuffer;
                            position = storePosition;
                            objectStartOffset = storeStartOffset;
                            objectLength = storeObjLength;

                            // When a length is present it is trusted only if endstream follows it
                            // after white space; for start 100 and length 50, streamEnd becomes
                            // 149.
                            if (!PDFNull.isNull(refObj)) {
                                len = ((PDFInteger) refObj).getInt();
                                checkEnd = checkEndstream(streamStart, len);
                                if (checkEnd)
                                    streamEnd = streamStart + len - 1;
                            }
                            // Without a usable length the data is taken to run up to the next
                            // endstream keyword.
                            if (!checkEnd) {
                                streamEnd = findEndstream();
                            }
                            if ((streamEnd == -1) && (streamEnd == -1)) {
                                throw new PDFException(
                                    ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
                            }

                            // Back to a count: end 149 and start 100 give 50 bytes. An end before
                            // the start, as for an empty stream whose endstream follows directly,
                            // gives zero.
                            len = streamEnd - streamStart + 1;
                            if (streamEnd < streamStart) {
                                len = 0;
                            }
                            if (len < 0) {
                                throw new PDFException(
                                    ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
                            }

                            // skip leading line ends of unencrypted stream data
                            int skipEOL = 0;
                            int offset = streamStart;
                            int maxCount = streamStart + len;
                            if (this.encryption == null) {
                                while (offset < maxCount) {
                                    if (peekByteAt(offset) == 10) {
                                        skipEOL++;
                                        offset++;
                                        continue;
                                    }
                                    if (peekByteAt(offset) != 13 || offset + 1 >= maxCount || peekByteAt(offset + 1) != 10) {
                                        break;
                                    }
                                    skipEOL++;
                                    skipEOL++;
                                    offset++;
                                    offset++;
                                }
                            }
                            byte[] streamData = new byte[len - skipEOL];
                            System.arraycopy(currentBuffer, streamStart + skipEOL, streamData, 0, len - skipEOL);
                            // Two filter-related entries are fetched; when the first parameters
                            // key is absent a second key is tried.
                            PDFObject filterObj = (PDFObject) pdfDictTable.get(new PDFName(""));
                            PDFObject parmsObj = (PDFObject) pdfDictTable.get(new PDFName(""));
                            if (parmsObj == null) {
                                parmsObj = (PDFObject) pdfDictTable.get(new PDFName(""));
                            }

                            // Stream data is decrypted only when it is non-empty and the
                            // encryption entry was given directly rather than as an indirect
                            // reference, using the object and generation numbers captured before
                            // the length lookup.
                            if (len > 0 && encryptObject != null && !(encryptObject instanceof PDFIndirectReference)) {
                                if ((encryption.getLevel() == PDFEncryptionLevel.AES_128BIT ||
                                        encryption.getLevel() == PDFEncryptionLevel.AES_256BIT)) {
                                    streamData = encryption.aesCrypto.decrypt(streamData,
                                                                              storeObjNumber, storeGenNumber, false, false, false);
                                }
                                else {
                                    encryption.setHashKey(storeObjNumber, storeGenNumber);
                                    encryption.setKey();
                                    PDFEncryption.decryptRC4(streamData, 0,
                                            streamData.length, encryption);
                                }
                            }
                            // The filter and parameter entries are resolved, and inside arrays
                            // each element is replaced by its resolved object, so PDFFilter works
                            // on direct objects; parameter arrays are resolved only when filters
                            // are present.
                            ByteBuffer streamDataBuffer = ByteBuffer.wrap(streamData);
                            PDFStream pdfStream = new PDFStream(new PDFDict(pdfDictTable), streamDataBuffer);
                            pdfStream.filters = resolveObject(filterObj);
                            pdfStream.decodeParms = resolveObject(parmsObj);
                            if (pdfStream.filters != null) {
                                if (pdfStream.filters instanceof PDFArray) {
                                    ArrayList filtersList = (ArrayList) ((PDFArray) pdfStream.filters).getList();
                                    for (int fInt = 0; fInt < filtersList.size(); fInt++) {
                                        filtersList.set(fInt, resolveObject((PDFObject) filtersList.get(fInt)));
                                    }
                                }
                                if (pdfStream.decodeParms != null && pdfStream.decodeParms instanceof PDFArray) {
                                    ArrayList filtersList = (ArrayList) ((PDFArray) pdfStream.decodeParms).getList();
                                    for (int fInt = 0; fInt < filtersList.size(); fInt++) {
                                        filtersList.set(fInt, resolveObject((PDFObject) filtersList.get(fInt)));
                                    }
                                }
                            }
                            return pdfStream;
                        } else if (marker.kind == PDFMarker.END_OBJ) { //endobj
                            position = dictEndOffset;
                            return new PDFDict(pdfDictTable);
                        } else { //something else
                            position = dictEndOffset;
                            return new PDFDict(pdfDictTable);
                        }
                    } else {  //something else
                        position = dictEndOffset;
                        return new PDFDict(pdfDictTable);
                    }
                } else if (pdfObj instanceof PDFName) { //name
                    PDFName name = (PDFName) pdfObj;
                    // The flag is raised for the next value only when this key and an entry
                    // already in the table pass fixed text checks; it is cleared as soon as that
                    // value has been read.
                    Object obj = pdfDictTable.get(new PDFName(""));
                    if (name.getString().length() == 8 && name.getString().indexOf("") != -1 &&
                            !PDFNull.isNull(obj) && obj instanceof PDFName &&
                            ((PDFName) obj).getString().indexOf("") != -1) {
                        inEncryptDict = true;
                    }
                    pdfObj2 = recursiveReader.readPDFObject(position);
                    inEncryptDict = false;
                    pdfDictTable.put(name, pdfObj2);
                }
            } while (true);
        } else if (b == CHAR_GT && (peekByte() & 0xff) == CHAR_GT) { //>>
            position++;
            return new PDFMarker(PDFMarker.DICT_END);
        } else if (b == CHAR_SLASH) { //name /
            StringBuilder nameBuff = new StringBuilder();

            b = readByte() & 0xff;
            c = (char) b;
            PdfDocumentReader recursiveReader = this;
            while (isWhitespaceOrNull(c) == false && isDelimiter(b) == false) {
                nameBuff.append(c);
                if (this.inObjStream && (position >= currentBuffer.length)) {
                    position++;
                    break;
                }
                b = recursiveReader.readByte() & 0xff;
                c = (char) b;
            }
            position--;
            return new PDFName(PDFName.parse(nameBuff.toString().trim()));
        } else if (b == CHAR_T) { //char t
            int b2 = readByte() & 0xff;  /*char r*/
            int b3 = readByte() & 0xff;  /*char u*/

            int b4 = readByte() & 0xff;  /*char e*/

            if (b2 == 114 && b3 == 117 && b4 == 101) {
                return new BooleanObject(true);
            }
            throw new PDFException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        } else if (b == CHAR_F) { //char f
            int b2 = readByte() & 0xff;  /*char a*/
            int b3 = readByte() & 0xff;  /*char l*/

            int b4 = readByte() & 0xff;  /*char s*/
            int b5 = readByte() & 0xff;  /*char e*/

            if (b2 == 97 && b3 == 108 && b4 == 115 && b5 == 101) {
                return new BooleanObject(false);
            }
            throw new PDFException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        } else if (b == CHAR_N) { //char n
            int b2 = readByte() & 0xff;  /*char u*/
            int b3 = readByte() & 0xff;  /*char l*/

            int b4 = readByte() & 0xff;  /*char l*/

            if (b2 == 117 && b3 == 108 && b4 == 108) {
                return new PDFNull();
            }
            throw new PDFException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        } else if (b == CHAR_S) { //char s
            int b2 = readByte() & 0xff;  /*char t*/
            int b3 = readByte() & 0xff;  /*char r*/

            int b4 = readByte() & 0xff;  /*char e*/
            int b5 = readByte() & 0xff;  /*char a*/
            int b6 = readByte() & 0xff;  /*char m*/

            if (b2 == 116 && b3 == 114 && b4 == 101 && b5 == 97 && b6 == 109) {
                //the caller reads the stream data
                return new PDFMarker(PDFMarker.STREAM);
            } else if (b2 == 116 && b3 == 97 && b4 == 114 && b5 == 116 && b6 == 120 &&
                    (peekByte() & 0xff) == CHAR_R && (peekByteAt(position + 1) & 0xff) == CHAR_E &&
                    (peekByteAt(position + 2) & 0xff) == 102) {
                return new PDFMarker(PDFMarker.START_XREF);
            }
            return null;
        } else if (b == CHAR_E) { //char e
            int b2 = readByte() & 0xff;  /*char n*/
            int b3 = readByte() & 0xff;  /*char d*/
            int b4 = readByte() & 0xff;  /*char o*/
            int b5 = readByte() & 0xff;  /*char b*/
            int b6 = readByte() & 0xff;  /*char j*/

            if (b2 == 110 && b3 == 100 && b4 == 111 && b5 == 98 && b6 == 106) {
                return new PDFMarker(PDFMarker.END_OBJ);
            } else if (b2 == 45) { //-
                position -= 5;
                PDFObject pdfObj = readPDFObject(position);
                if (pdfObj instanceof PDFNumber)
                    return new PDFInteger(0);
                else
                    return new PDFNull();
            } else {
                throw new PDFException(
                    ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
            }

        } else if (b == CHAR_LPAREN) { // string literal
            PDFString pdfStr = readStringObject(false);
            return pdfStr;
        } else if (b == CHAR_LT) { // hex string
            PDFString pdfStr = readStringObject(true);
            return pdfStr;
        } else if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') { // digit or sign
            StringBuilder numBuff = new StringBuilder();
            if (c != '-' && c != '+') { //read the number, then check for an indirect reference
                numBuff = new StringBuilder();
                int numberStart = position - 1;

                while (Character.isDigit(c)) {
                    numBuff.append(c);
                    if (this.inObjStream && (position >= currentBuffer.length)) {
                        break;
                    }
                    b = readByte() & 0xff;
                    c = (char) b;
                }
                // Reaching the end of the available bytes ends the number here; position is
                // stepped back by one as in the other exits.
                if (position >= currentBuffer.length) { //if we moved beyond the buffer
                    position--;
                    PDFObject pdfNum = parseNumber(numBuff.toString());
                    return pdfNum;
                }
                // A '.' turns the token into a decimal; a leading '.', as in ".5", also arrives
                // here because the digit loop reads nothing.
                if (c == '.') {
                    while (true) {
                        numBuff.append(c);
                        if (this.inObjStream && (position >= currentBuffer.length)) {
                            position++;
                            break;
                        }
                        b = readByte() & 0xff;
                        c = (char) b;
                        if (!Character.isDigit(c)) {
                            break;
                        }
                    }
                    position--;
                    PDFObject pdfNum = parseNumber(numBuff.toString());
                    return pdfNum;
                } else if (isDelimiter(b)) {
                    position--;
                    PDFObject pdfNum = parseNumber(numBuff.toString());
                    return pdfNum;
                } else if (isWhitespaceOrNull(c)) { /*Check for IR*/
                    String number = numBuff.toString();
                    numBuff = new StringBuilder();
                    while ((isWhitespaceOrNull(c)) && (!this.inObjStream || (position < currentBuffer.length))) {
                        b = readByte() & 0xff;
                        c = (char) b;
                    }
                    if (position >= currentBuffer.length) { //if we moved beyond the buffer
                        position--;
                        PDFObject pdfNum = parseNumber(number);
                        return pdfNum;
                    }
                    if (isDelimiter(b)) {
                        position--;
                        PDFObject pdfNum = parseNumber(number);
                        return pdfNum;
                    }
                    if (Character.isDigit(c)) {
                        numberStart = position - 1;
                        while (Character.isDigit(c)) {
                            numBuff.append(c);
                            if (this.inObjStream && (position >= currentBuffer.length)) {
                                break;
                            }
                            b = readByte() & 0xff;
                            c = (char) b;
                        }
                        if (position >= currentBuffer.length) { //if we moved beyond the buffer
                            position = numberStart;
                            PDFObject pdfNum = parseNumber(number);
                            return pdfNum;
                        }
                        String gen = numBuff.toString();
                        numBuff = new StringBuilder();

                        while ((isWhitespaceOrNull(c)) && (!this.inObjStream || (position < currentBuffer.length))) {
                            b = readByte() & 0xff;
                            c = (char) b;
                        }
                        if (position >= currentBuffer.length) { //if we moved beyond the buffer
                            position = numberStart;
                            PDFObject pdfNum = parseNumber(number);
                            return pdfNum;
                        }
                        if (isDelimiter(b)) {
                            position = numberStart;
                            PDFObject pdfNum = parseNumber(number);
                            return pdfNum;
                        }
                        // 'R' counts as a reference only with white space before it and white
                        // space or a delimiter after it, so a name or word starting with R is not
                        // mistaken for one.
                        if (c == 'R') {
                            b = peekByte() & 0xff;
                            char nextChar = (char) (b);
                            char prevChar = (char) (peekByteAt(position - 2) & 0xff);
                            boolean checkWhiteSpace = false;
                            boolean checkWhiteSpace2 = false;
                            checkWhiteSpace = isWhitespaceOrNull(prevChar);
                            checkWhiteSpace2 = isWhitespaceOrNull(nextChar) || isDelimiter(b);
                            if (c == 'R' && checkWhiteSpace && checkWhiteSpace2) {
                                // Numbers are parsed as double and cast to int, so an object or
                                // generation number beyond the int range does not survive this
                                // step.
                                int intNumber = (int) ((PDFNumber) parseNumber(number)).getVal();
                                int intGen = (int) ((PDFNumber) parseNumber(gen)).getVal();
                                PDFIndirectReference ir = new PDFIndirectReference(intNumber, intGen);
                                ir.originalObjNo = intNumber;
                                ir.genNumber = intGen;
                                return ir;
                            } else {
                                position = numberStart;
                                PDFObject pdfNum = parseNumber(number);
                                return pdfNum;
                            }

                        } else {
                            position = numberStart;
                            PDFObject pdfNum = parseNumber(number);
                            return pdfNum;
                        }
                    } else { //if next char is not a digit, then return pdf number
                        position--;
                        PDFObject pdfNum = parseNumber(number);
                        return pdfNum;
                    }
                } else { //a char other than white space, then return pdf number
                    position--;
                    PDFObject pdfNum = parseNumber(numBuff.toString());
                    return pdfNum;
                }
            } else { //if starts with '-' || '+', return number
                numBuff = new StringBuilder();
                while (isWhitespaceOrNull(c) == false && isDelimiter(b) == false) {
                    numBuff.append(c);
                    if (this.inObjStream && (position >= currentBuffer.length)) {
                        position++;
                        break;
                    }
                    b = readByte() & 0xff;
                    c = (char) b;
                }
                position--;
                PDFObject pdfNum = parseNumber(numBuff.toString());
                return pdfNum;
            }
        }

        return new PDFNull();
    }

    /**
     * Expects currentBuffer to start at "num gen obj". When the header's number matches the
     * requested one, the generation and number become the current ones used for decryption, the
     * body is parsed from after "obj", and the result is stamped with both numbers; a mismatch
     * yields PDFNull. A body that is itself a reference is returned unstamped for getObject to
     * follow.
     */
    private PDFObject readIndirectObject(int indRefNumber) throws IOException, PDFException {
        int[] objHdr = parseObjectHeader(indRefNumber);
        if (objHdr[1] == indRefNumber) {
            currentGenNumber = objHdr[2];
            currentObjNumber = indRefNumber;
            int offset = objHdr[0];
            PDFObject pdfObj = readPDFObject(offset);
            if (!(pdfObj instanceof PDFIndirectReference)) {
                pdfObj.genNumber = currentGenNumber;
                pdfObj.objNumber = indRefNumber;
                pdfObj.originalObjNo = indRefNumber;
            }
            return pdfObj;
        }
        return new PDFNull();
    }

    /**
     * Gives a failed lookup one second chance: the cross-reference data is rebuilt and the lookup
     * repeated. Once a rebuild has already happened the failure is wrapped in PDFException
     * instead, so repeated failures cannot trigger repeated rebuilds.
     */
    synchronized PDFObject getObjectWithRepair(int refNumber) throws IOException, PDFException {
        try {
            return getObject(refNumber);
        } catch (Exception ex) {
            if (xrefReconstructor != null && xrefReconstructor.isXRefTableReConstructed) {
                throw new PDFException("", ex);
            }
            rebuildXRefTable();
            return getObject(refNumber);
        }
    }

    /**
     * Objects listed in compressedObjIndex are parsed from their object stream's bytes. Others are
     * located through xrefTable: the size is the gap to the next known offset, the first bytes at
     * the offset must begin with the requested number, and then the whole object is loaded into
     * currentBuffer and parsed. Unknown, empty or mismatched entries give PDFNull rather than an
     * error.
     */
    synchronized PDFObject getObject(int refNumber) throws IOException, PDFException { //indirect reference
        PDFObject pdfObj = null;
        if (compressedObjIndex != null) {
            Object objStrIndex = compressedObjIndex.get(new Integer(refNumber));
            if (objStrIndex != null) {
                //find the object stream containing this object
                this.selectObjectStream(((Integer) objStrIndex).intValue());
                this.currentBuffer = currentObjStream.getObjectBytes(refNumber);

                // Parsing with the flag set keeps reads inside the object-stream bytes, which have
                // no file offset, and skips string decryption.
                this.inObjStream = true;
                pdfObj = this.readPDFObject(0);
                this.inObjStream = false;
                pdfObj.objNumber = refNumber;
                pdfObj.originalObjNo = refNumber;
                return pdfObj;
            }
        }
        // With sorted offsets 0, 15, 120 and 400 and a file of 1000 bytes, an object at 120 is 280
        // bytes long and one at 400 runs the remaining 600 bytes to the end.
        long objSize = computeObjectSize(refNumber);
        if (objSize <= 0) {
            return new PDFNull();
        }
        long offset = Math.max(0, xrefTable.offsets[refNumber]);
        offset += headerOffset;
        // Compares the first whitespace-separated token of up to 20 bytes with the requested
        // number, so a stale offset that points at a different object gives PDFNull instead of the
        // wrong object.
        if (offset != 0) {
            // check that the object number at the offset is the requested one
            byte[] usedBytes = readBytesAt(offset, (int) Math.min(20, objSize));
            ByteBuffer byteBuffer = ByteBuffer.wrap(usedBytes);
            CharBuffer charBuffer = Charset.forName(PDFPatternGraphicsState.decodeString("")).decode(byteBuffer);
            String usedBytesStr = charBuffer.toString().trim();
            String expectedObjNum = String.valueOf(refNumber);
            String actualObjNum = "";
            try {
                String[] strParts = usedBytesStr.split(ConditionalTableStyle.decodeString(""));
                int intActualObjNo = Integer.parseInt(strParts[0]);
                actualObjNum = String.valueOf(intActualObjNo);
            } catch (Exception ex) {
                return new PDFNull();
            }
            if (!actualObjNum.equals(expectedObjNum)) {
                return new PDFNull();
            }
        }

        offset = Math.max(0, offset);
        // Capping at the file length keeps a bad offset gap from allocating more than the file
        // holds.
        objSize = Math.min(objSize, this.fileLength);
        currentBuffer = readBytesAt(offset, objSize);
        objectStartOffset = offset;
        objectLength = objSize;
        pdfObj = readIndirectObject(refNumber);
        // An object whose whole body is a reference is followed to the referenced object, with the
        // same repair-and-retry.
        if (pdfObj instanceof PDFIndirectReference) {
            pdfObj = getObjectWithRepair(((PDFIndirectReference) pdfObj).objNumber);
        }
        return pdfObj;

    }

    /**
     * Keeps the current object stream when the number matches, else takes it from the cache, else
     * loads and caches it; getObject then asks it for the requested object's bytes.
     */
    private void selectObjectStream(int objectNumber) throws IOException, PDFException {
        if (currentObjStream == null) {
            ObjectStream newStream = loadObjectStream(objectNumber);
            objectCache.put(new Integer(objectNumber), newStream);
            currentObjStream = newStream;
        } else {
            if (currentObjStream.stream.objNumber != objectNumber) {
                Object wrkObjStream = objectCache.get(new Integer(objectNumber));
                if (wrkObjStream != null) {
                    currentObjStream = (ObjectStream) wrkObjStream;
                } else {
                    ObjectStream newStream = loadObjectStream(objectNumber);
                    objectCache.put(new Integer(objectNumber), newStream);
                    currentObjStream = newStream;
                }
            }
        }
    }

    /**
     * Fetches the stream, decompresses its data and reads an integer entry from its dictionary for
     * the ObjectStream; a wrong object type anywhere here surfaces as PDFException rather than
     * ClassCastException.
     */
    private ObjectStream loadObjectStream(int objectNumber) throws IOException, PDFException {
        try {
            PDFStream pdfStream = (PDFStream) getObjectWithRepair(objectNumber);
            PDFFilter.decompress(pdfStream);
            PDFObject pdfObj = pdfStream.streamDict.getValue(new PDFName(""));
            pdfObj = resolveObject(pdfObj);

            ObjectStream objectStream = new ObjectStream(pdfStream, ((PDFInteger) pdfObj).getInt());
            return objectStream;
        } catch (ClassCastException clsEx) {
            throw new PDFException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        }
    }

    /**
     * Direct objects pass through; a reference is replaced by the object it names, with the same
     * single rebuild-and-retry as getObjectWithRepair.
     */
    PDFObject resolveObject(PDFObject indRef) throws IOException, PDFException {
        PDFObject pdfObj = indRef;
        if (indRef instanceof PDFIndirectReference) {
            int refNumber = indRef.objNumber;
            pdfObj = getObjectWithRepair(refNumber);
        }
        return pdfObj;
    }

    /**
     * The output stream and the output path are kept mutually exclusive: each setter clears the
     * other.
     */
    protected synchronized void setOutFile(File outFile) throws IOException {
        OutputStream fileOut = new FileOutputStream(outFile);
        outputStream = fileOut;
        outFilePath = null;
    }

    public synchronized void setOutFilePath(String outFilePath) {
        outputStream = null;
        this.outFilePath = outFilePath;
    }

    public synchronized void setOutputStream(OutputStream outputStream) {
        outFilePath = null;
        this.outputStream = outputStream;
    }

    public synchronized OutputStream getOutputStream() {
        return outputStream;
    }

    public synchronized String getOutFilePath() {
        return outFilePath;
    }

    /**
     * Returns null for a File without a parent, such as new File("a.pdf"), and otherwise the
     * absolute path.
     */
    public String getInputFilepath() {
        if (inputFile == null) {
            return null;
        }
        if (inputFile.getParentFile() == null) {
            return null;
        }
        return inputFile.getAbsolutePath();
    }

    public String getInputFileName() {
        if (inputFile == null) {
            return null;
        }
        return inputFile.getName();
    }

    public long getFileSize() {
        return fileLength;
    }

    /**
     * The input stream is closed only when this reader opened it, while the output stream and the
     * channel are closed regardless. The object-stream cache and index are emptied, so the reader
     * is not meant for further lookups afterwards.
     */
    public void dispose() throws IOException {
        if (inputStream != null) {
            if (closeInputOnDispose) {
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
        if (objectCache != null) {
            objectCache.clear();
        }
        if (compressedObjIndex != null) {
            compressedObjIndex.clear();
        }
        if (currentObjStream != null) {
            try {
                currentObjStream.stream.streamBuffer.clear();
                currentObjStream = null;
            } catch (Exception ex) {}
        }
    }

    /**
     * Finds where the last cross-reference section starts. It reads the file's last 1024 bytes for
     * the number after startxref and, failing that, steps backwards in 1024-byte windows extended
     * by 10 bytes so a keyword split by a window edge is still seen. The number, plus
     * headerOffset, must point at "xref" or an object header; otherwise a nearby "xref" is
     * searched, and last a search for "xref" from the end of the file. A number that could not be
     * parsed (-2) and no result at all raise different bad-file errors.
     */
    synchronized long locateStartXRef() throws PDFBadFileException, IOException {
        long sxOffset = -1;
        if (this.fileLength < 1024) {
            currentBuffer = readBytesAt(0, this.fileLength);
        } else {
            currentBuffer = readBytesAt(this.fileLength - 1024, 1024); //read last 1024 bytes
        }
        //search startxref
        sxOffset = readStartXRefValue();
        int count = 2;
        long start = 0;
        int length = 0;
        while (sxOffset == -1) {
            if (1024 * count <= this.fileLength) {
                // For a 5000-byte file the first window covers 3976 to 4999; the next starts at
                // 2952 and reads 1034 bytes up to 3985, overlapping the previous window by 10
                // bytes.
                start = this.fileLength - 1024 * count;
                if (this.fileLength - 1024 * count >= 1024) {
                    length = 1024 + 10; //1024 + length of startxref
                    currentBuffer = readBytesAt(start, length);
                    sxOffset = readStartXRefValue();
                    count++;
                } else {
                    length = (int) (this.fileLength - 1024 * count);
                    length = length + 10;
                    currentBuffer = readBytesAt(start, length);
                    sxOffset = readStartXRefValue();
                    count++;
                }
            } else {
                if (this.fileLength - 1024 * count < 1024 && this.fileLength - 1024 * count > 0) {
                    start = 0;
                    length = (int) (this.fileLength - 1024 * count);
                    length = length + (int)Math.min(10, this.fileLength - length);
                    currentBuffer = readBytesAt(start, length);
                    sxOffset = readStartXRefValue();
                    count++;
                }
                else
                    break;
            }
        }
        // A startxref value of 0 counts as not found here, like -1.
        if (sxOffset > 0) {
            sxOffset += headerOffset;
            boolean xrefFound = isXRefAt(sxOffset);
            if (xrefFound) {
                return sxOffset;
            } else { //xref is not at offset
                //find nearby xref
                sxOffset = findXRefBefore(sxOffset);
                if (sxOffset > 0) {
                    return sxOffset;
                } else { //no nearby xref found
                    sxOffset = -1;
                }
            }
        }
        //search start xref
        sxOffset = findStartXRefOffset();
        if (sxOffset > 0) {
            return sxOffset;
        } else if (sxOffset == -2) { //invalid xref
            throw new PDFBadFileException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        } else { //if -1
            throw new PDFBadFileException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
    }

    /**
     * Spot-checks the table after loading by reading the objects at the lowest, highest and a
     * middle offset in sortedOffsets, starting from index 1 and skipping non-positive entries. The
     * object number is recovered by a value match in xrefOffsets (the index of the first entry
     * equal to that offset). Any failure triggers a rebuild; nothing is checked once a rebuild has
     * already happened.
     */
    void probeXRefEnds() throws IOException, PDFException {
        // read objects at the start, end and middle of the xref table to verify it
        if(xrefReconstructor != null && xrefReconstructor.isXRefTableReConstructed)
            return;
        if(xrefTable.sortedOffsets.length > 1) {
            try {
                int i = 1;
                long definedXRefEnt = xrefTable.sortedOffsets[i++];
                while ((definedXRefEnt <= 0) && i < xrefTable.sortedOffsets.length) {
                    definedXRefEnt = xrefTable.sortedOffsets[i++];
                }
                if (definedXRefEnt != 0) {
                    int trailOffset = xrefOffsets.indexOf(Long.valueOf(definedXRefEnt));
                    if (trailOffset != -1) {
                        getObjectWithRepair(trailOffset);
                    }
                }

                i = xrefTable.sortedOffsets.length - 1;
                definedXRefEnt = xrefTable.sortedOffsets[i--];
                while ((definedXRefEnt <= 0) && i >= 0) {
                    definedXRefEnt = xrefTable.sortedOffsets[i--];
                }
                if (definedXRefEnt != 0) {
                    int trailOffset = xrefOffsets.indexOf(Long.valueOf(definedXRefEnt));
                    if (trailOffset != -1) {
                        getObjectWithRepair(trailOffset);
                    }
                }

                // With ten sorted offsets the middle index is 6, which lies strictly inside 1 to
                // 9, so a third object is read; tables of three or fewer entries skip this probe.
                int middle = (xrefTable.sortedOffsets.length / 2) + 1;
                if (middle > 1 && middle < xrefTable.sortedOffsets.length - 1) {
                    i = middle;
                    definedXRefEnt = xrefTable.sortedOffsets[i];
                    i++;
                    while ((definedXRefEnt <= 0) && i < xrefTable.sortedOffsets.length) {
                        definedXRefEnt = xrefTable.sortedOffsets[i++];
                    }
                    if (definedXRefEnt != 0) {
                        int trailOffset = xrefOffsets.indexOf(Long.valueOf(definedXRefEnt));
                        if (trailOffset != -1) {
                            getObjectWithRepair(trailOffset);
                        }
                    }
                }
            }catch (Exception ex) {
                rebuildXRefTable();
            }
        }
    }

    private synchronized void loadTrailerAt(long trailerOffset) throws IOException, PDFException {
        PDFDict trailerDict = readTrailerDict(trailerOffset);
        readTrailerKeys(trailerDict);
    }

    /**
     * Reads one classic cross-reference table at sectionStartOffset. The trailer is parsed first
     * so xrefSize and the previous-section offset are known, then subsection headers and their
     * entries are read into the shared vectors. At the end it either reads the hybrid stream at
     * linearizedOffset or recurses into the previous section through loadBufferAt.
     */
    private synchronized void readXRefSection(long sectionStartOffset, boolean isHybridRefTable) throws PDFException, IOException {
        long secLengthEstimate = 0;
        long maxId = 0;

        loadTrailerAt(sectionStartOffset);
        if(xrefReconstructor != null && xrefReconstructor.isXRefTableReConstructed)
            return;
        // The vectors are sized to the trailer's object count on first use, with offsets -1 and
        // flags false, so later sections can set entries by index.
        if (xrefOffsets == null && this.xrefSize > 0) {
            xrefOffsets = new Vector();
            inUseFlags = new Vector();
            freeObjNumbers = new Vector();
            for (int i = 0; i < this.xrefSize; i++) {
                inUseFlags.add(new Boolean(false));
                xrefOffsets.add(new Long(-1));
            }
        }
        //expect around 50 characters per entry line
        secLengthEstimate = this.xrefSize * 50;
        if (fileLength - sectionStartOffset > secLengthEstimate) {
            currentBuffer = readBytesAt(sectionStartOffset, secLengthEstimate);
        } else {
            currentBuffer = readBytesAt(sectionStartOffset, fileLength - sectionStartOffset);
        }
        PdfDocumentTokenReader tokenReader = new PdfDocumentTokenReader(currentBuffer);
        boolean freeNumFound = false;
        while (true) {
            long[] entry = tokenReader.getNextNumbers();
            // The token reader gives two numbers for a subsection header and three for an entry,
            // so any other count ends the table.
            if (entry.length != 2) { // found no more subsection header
                tokenReader.close();
                if (isHybridRefTable) {
                    int hybridLength = fileLength - linearizedOffset > (int) secLengthEstimate ?
                            (int) secLengthEstimate : (int) (fileLength - linearizedOffset);
                    currentBuffer = readBytesAt(linearizedOffset, hybridLength);
                    loadXRefStream();
                } else if (prevXRefOffset > 0) {
                    if (prevXRefOffset > largestPrevOffset) {
                        largestPrevOffset = prevXRefOffset;
                    }
                    loadBufferAt(prevXRefOffset);
                }
                return;
            }

            long objNumber = entry[0];
            long objsCount = entry[1];
            if (objNumber == 0) {
                freeNumFound = true;
            }
            // without a previous section the first subsection must start at object 0
            if (!prevXRefPresent && !freeNumFound && objNumber != 0) {
                objNumber = 0;
                freeNumFound = true;
            }
            // A header "10 3" covers objects 10, 11 and 12. When the vectors are shorter, they
            // grow with unset entries up to object 12, so indexing below stays in range.
            maxId = objNumber + objsCount - 1;
            int curObjNo = (int) objNumber;
            if (inUseFlags.size() < curObjNo + maxId) {
                for (long i = inUseFlags.size(); i < curObjNo + objsCount; i++) {
                    inUseFlags.add(new Boolean(false));
                    xrefOffsets.add(new Long(-1));
                    freeObjNumbers.add(new Integer(-1));
                }
            }
            int i = 0;
            while (i < objsCount) {
                entry = tokenReader.getNextNumbers();
                // A third value of 1 marks an in-use entry. An entry already marked in use is left
                // as it is, so the section read first keeps its offsets over those reached later
                // through the previous-section chain.
                if (entry[2] == 1) { // in-use entry
                    if (curObjNo < inUseFlags.size()) {
                        if (!(Boolean) inUseFlags.get(curObjNo)) {
                            xrefOffsets.set(curObjNo, new Long(entry[0]));
                            inUseFlags.set(curObjNo, new Boolean(true));
                        }
                    } else {
                        xrefOffsets.add(curObjNo, new Long(entry[0]));
                        inUseFlags.add(curObjNo, new Boolean(true));
                    }
                } else { // free entry
                    if (freeObjNumbers == null) {
                        freeObjNumbers = new Vector();
                    }
                    freeObjNumbers.add(new Integer(curObjNo));
                }
                i++;
                curObjNo++;
            }
        }
    }

    /**
     * Delimiters end names and numbers; white space is tested separately by isWhitespaceOrNull.
     */
    private boolean isDelimiter(int b) {
        switch (b) {
            case CHAR_PERCENT:
                return true; //'%'
            case CHAR_LPAREN:
                return true; //'('
            case CHAR_RPAREN:
                return true; //')'
            case CHAR_SLASH:
                return true; //'/'
            case CHAR_LT:
                return true; //'<'
            case CHAR_GT:
                return true; //'>'
            case CHAR_LBRACKET:
                return true; //'['
            case CHAR_RBRACKET:
                return true; //']'
            case CHAR_LBRACE:
                return true; //'{'
            case CHAR_RBRACE:
                return true; //'}'
            default:
                return false;
        }
    }

    /**
     * Reads a cross-reference stream's binary entries. Each entry is three big-endian fields whose
     * byte widths come from an array in the stream dictionary, grouped by start and count pairs
     * from an index array, or [0, xrefSize] when that array is absent. Type 0 records a free
     * number, type 1 a file offset, type 2 the number of the object stream that holds the object.
     * Structural errors in the dictionary become PDFBadFileException, and afterwards the previous
     * section, if any, is loaded recursively.
     */
    private synchronized void readXRefStream(PDFStream xrefStream) throws IOException, PDFException {
        xrefStream.streamBuffer.position(0);
        // When the stream's own number is the last one covered by the size, the size is lowered by
        // one, so entries at that number are not recorded.
        if(xrefStream.objNumber == xrefSize - 1)
            this.xrefSize = this.xrefSize - 1;

        int indLen = -1;
        try {
            //subsection indices
            PDFObject pdfIndex = xrefStream.streamDict.getValue(new PDFName(""));
            int[] index;
            if (pdfIndex == null) {
                index = new int[]{0, (int) xrefSize};
                indLen = 2;
            }
            else {
                Object[] indsRaw = ((ArrayList) ((PDFArray) pdfIndex).getList()).toArray();
                indLen = indsRaw.length;
                index = new int[indLen];
                for (int i = 0; i < indLen; i++) {
                    index[i] = ((PDFInteger) indsRaw[i]).getInt();
                }
            }

            //entry field sizes in bytes
            ArrayList widthList = ((ArrayList) ((PDFArray) xrefStream.streamDict.getValue(XRefStream.blankKey)).
                    getList());
            int[] wids = {((PDFInteger) widthList.get(0)).getInt(), ((PDFInteger) widthList.get(1)).getInt(),
                    ((PDFInteger) widthList.get(2)).getInt()};

            if (xrefOffsets == null && this.xrefSize > 0) {
                xrefOffsets = new Vector((int) this.xrefSize);
                inUseFlags = new Vector((int) this.xrefSize);
                freeObjNumbers = new Vector((int) this.xrefSize - 1);

                for (int i = 0; i < (int) this.xrefSize; i++) {
                    inUseFlags.add(new Boolean(false));
                    xrefOffsets.add(new Long(-1));
                }
            }
            // The compressed-object index and a fresh object-stream cache are created together by
            // the first stream section, and later sections add to them.
            if (compressedObjIndex == null) {
                compressedObjIndex = new Hashtable();
                objectCache = new LruCache();
            }

            long maxIdx = 0;
            int k = -1;
            // Pairs are processed until one reaches object xrefSize - 1 or the pairs run out. For
            // an index of [0 5 10 3] with a size of 20, objects 0 to 4 and 10 to 12 are read.
            while (maxIdx < xrefSize - 1 && k < indLen - 1) { //there can be more than one index set
                k++;
                int objNumber = index[k];
                k++;
                int objsCount = index[k];
                maxIdx = objNumber + objsCount - 1;
                int curIdx = objNumber;
                int i = 0;
                while (i < objsCount) {
                    if (curIdx < xrefSize) {
                        int type = 0;
                        // A zero-width type field means every entry is type 1. With widths [1 2
                        // 1], the bytes 01 00 7B 00 are type 1, offset 123, generation 0.
                        if (wids[0] == 0) {
                            type = 1;
                        } else {
                            type = readFieldValue(wids[0], xrefStream.streamBuffer);
                        }
                        switch (type) {
                            case 0: {
                                freeObjNumbers.add(new Integer(curIdx));
                                readFieldValue(wids[1], xrefStream.streamBuffer);
                                readFieldValue(wids[2], xrefStream.streamBuffer);
                                break;
                            }
                            case 1: {
                                long vl1 = readFieldValue(wids[1], xrefStream.streamBuffer);
                                readFieldValue(wids[2], xrefStream.streamBuffer);
                                // An offset is kept only for an object not already listed as free,
                                // not already in use and not already compressed, so the newest
                                // section read wins.
                                if (freeObjNumbers != null && !freeObjNumbers.contains(new Integer(curIdx)) &&
                                        !(Boolean) inUseFlags.get(curIdx) &&
                                        !compressedObjIndex.containsKey(new Integer(curIdx))) {
                                    xrefOffsets.set(curIdx, new Long(vl1));
                                    inUseFlags.set(curIdx, new Boolean(true));
                                }
                                break;
                            }
                            case 2: {
                                // A compressed entry is recorded only while no offset is known for
                                // the object. When two object streams claim the same object, the
                                // later assignment replaces the earlier one if its stream number
                                // is higher or that stream sits at a later offset.
                                if (((Long) xrefOffsets.get(curIdx)).longValue() == -1) {
                                    int n1 = readFieldValue(wids[1], xrefStream.streamBuffer);
                                    if (compressedObjIndex.containsKey(new Integer(curIdx))) {
                                        int oldVal = (Integer) compressedObjIndex.get(new Integer(curIdx));
                                        int newVal = n1;
                                        long oldValOffset = (Long) xrefOffsets.get(oldVal);
                                        long newValOffset = (Long) xrefOffsets.get(newVal);
                                        if (newVal > oldVal || newValOffset > oldValOffset) {
                                            //replace by later object stream
                                            compressedObjIndex.put(new Integer(curIdx), new Integer(n1));
                                        }
                                    } else {
                                        compressedObjIndex.put(new Integer(curIdx), new Integer(n1));
                                    }
                                    readFieldValue(wids[2], xrefStream.streamBuffer);
                                    break;
                                }
                                //found in previous xref stream
                                readFieldValue(wids[1], xrefStream.streamBuffer);
                                readFieldValue(wids[2], xrefStream.streamBuffer);
                                break;
                            }
                            default:
                                throw new PDFBadFileException(
                                    ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
                        }
                    }
                    i++;
                    curIdx++;
                }
            }
            //recursively load the previous xref section
            if (prevXRefOffset > 0) {
                if (prevXRefOffset > largestPrevOffset) {
                    largestPrevOffset = prevXRefOffset;
                }
                loadBufferAt(prevXRefOffset);
            }
            return;
        } catch (ClassCastException cse) {
            throw new PDFBadFileException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        } catch (IndexOutOfBoundsException indEx){
            throw new PDFBadFileException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
        }
    }

    /**
     * Combines length bytes big-endian; widths 0 give 0. With width 2, the bytes 01 2C give 1 *
     * 256 + 44 = 300.
     */
    private int readFieldValue(int length, ByteBuffer buffer) {
        int result = 0;
        if (length <= 0) {
            return 0;
        }
        for (int i = 0; i < length; i++) {
            int val = buffer.get();
            val = val & 0xff;
            if (val == -1) {
                result = 0;
                break;
            }
            result = (result << 8) + val;
        }
        return result;
    }

    /**
     * Runs at most once per reader. The rebuilder, given this reader's input stream, refills
     * xrefOffsets, and initTrailer then rebuilds xrefTable from it; any failure is reported as a
     * single PDFException.
     */
    void rebuildXRefTable() throws PDFException, IOException {
        if (xrefReconstructor == null) {
            xrefReconstructor = new XRefTableRebuilder(this.inputStream);
        }
        if(!xrefReconstructor.isXRefTableReConstructed) {
            try {
                if(xrefOffsets == null) {
                    xrefOffsets = new Vector();
                    inUseFlags = new Vector();
                    freeObjNumbers = new Vector();
                }
                xrefOffsets.clear();
                xrefReconstructor.constructXRefTable(xrefOffsets, new Vector());
                this.initTrailer();
            } catch (Exception ex){
                throw new PDFException(
                        ExceptionMessages.getString(
                                PDFPatternGraphicsState.decodeString("")));
            }
        }
    }

    /**
     * Parses the dictionary after the first trailer keyword in currentBuffer; a missing keyword or
     * a non-dictionary after it is a bad file.
     */
    private PDFDict readTrailerDict(long trailerOffset) throws PDFException, IOException {
        PDFDict trailerDict = null;
        long trailerKeywordOffset = findTrailerKeyword();
        PDFObject pdfObj = null;
        if (trailerKeywordOffset != -1) {
            pdfObj = readPDFObject((int) trailerKeywordOffset);
            if (pdfObj instanceof PDFDict) {
                trailerDict = (PDFDict) pdfObj;
            } else {
                throw new PDFBadFileException(
                    ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            }
        } else {
            throw new PDFBadFileException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        return trailerDict;
    }

    /**
     * Copies trailer entries into reader state. The catalog, encryption, info and ID entries are
     * taken only from the first trailer that has them, which is the newest one since sections are
     * read from the end backwards. The previous-section offset and the linearized offset are
     * updated from every trailer and both get headerOffset added.
     */
    private synchronized void readTrailerKeys(PDFDict trailerDict) throws IOException, PDFException {
        PDFObject pdfObj = null;
        pdfObj = trailerDict.getValue(prevKey); //Prev check before Size
        if (pdfObj != null) {
            if (pdfObj instanceof PDFInteger) {
                prevXRefOffset = ((PDFInteger) pdfObj).getLong();
                prevXRefOffset += headerOffset;
            }else if(pdfObj instanceof PDFLong) {
                prevXRefOffset = ((PDFLong) pdfObj).getLong();
                prevXRefOffset += headerOffset;
            }
            else {
                throw new PDFBadFileException(
                    ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
            }
            // A previous-section offset at or beyond the end of the file cannot be followed, so
            // the chain is dropped and the table rebuilt instead, unless it was rebuilt already.
            if (prevXRefOffset >= this.fileLength && (xrefReconstructor == null || !xrefReconstructor.isXRefTableReConstructed)) {
                prevXRefOffset = -1;
                rebuildXRefTable();
            }
        }
        if(prevXRefOffset > -1)
            prevXRefPresent = true;
        pdfObj = trailerDict.getValue(sizeKey); //Size
        if (pdfObj != null) {
            if (pdfObj instanceof PDFLong || pdfObj instanceof PDFInteger) {
                if(pdfObj instanceof PDFInteger)
                    xrefSize = ((PDFInteger) pdfObj).getLong();
                else
                    xrefSize = ((PDFLong) pdfObj).getLong();
                // every object listed in the xref needs at least one byte of the file
                if (xrefSize < 0 || xrefSize > this.fileLength) {
                    xrefSize = -1;
                    throw new PDFBadFileException(
                        ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
                }
            } else {
                throw new PDFBadFileException(
                    ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            }
        } else {
            xrefSize = -1;
        }
        if (this.catalogObject == null) {
            pdfObj = trailerDict.getValue(new PDFName(""));
            if (pdfObj != null) {
                if (pdfObj instanceof PDFIndirectReference) {
                    catalogObject = (PDFIndirectReference) pdfObj;
                    rootRef = catalogObject;
                } else if (pdfObj instanceof PDFDict) {
                    catalogObject = new AcroFormHandler((PDFDict) pdfObj);
                    rootRef = catalogObject;
                } else {
                    throw new PDFBadFileException(
                        ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
                }
            }
        }
        if (encryptObject == null) {
            pdfObj = trailerDict.getValue(new PDFName(""));
            if (!PDFNull.isNull(pdfObj)) {
                if (pdfObj instanceof PDFDict) {
                    encryptObject = (PDFDict) pdfObj;
                } else if (pdfObj instanceof PDFIndirectReference) {
                    encryptObject = (PDFIndirectReference) pdfObj;
                } else {
                    throw new PDFBadFileException(
                        ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
                }
            }
        }
        if (infoObject == null) {
            pdfObj = trailerDict.getValue(new PDFName(""));
            if (pdfObj != null) {
                if (pdfObj instanceof PDFDict) {
                    infoObject = (PDFDict) pdfObj;
                } else if (pdfObj instanceof PDFIndirectReference) {
                    infoObject = (PDFIndirectReference) pdfObj;
                } else {
                    throw new PDFBadFileException(
                        ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
                }
            }
        }
        if (documentId == null) {
            pdfObj = trailerDict.getValue(new PDFName(""));
            if (pdfObj != null) {
                // Only the first element of the ID array is kept as documentId, and it must be a
                // string.
                if (pdfObj instanceof PDFArray) {
                    PDFObject obj = (PDFObject) ((PDFArray) pdfObj).getList().get(0);
                    if (obj != null && obj instanceof PDFString) {
                        documentId = ((PDFString) obj).getString();
                    } else {
                        throw new PDFBadFileException(
                            ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
                    }
                } else if (pdfObj instanceof PDFIndirectReference) {
                    idArrayObject = (PDFIndirectReference) pdfObj;
                } else {
                    throw new PDFBadFileException(
                        ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
                }
            }
        }
        pdfObj = trailerDict.getValue(new PDFName(""));
        if (pdfObj != null) {
            if (pdfObj instanceof PDFInteger) {
                linearizedOffset = ((PDFInteger) pdfObj).getLong();
                linearizedOffset += headerOffset;
            }
            else if(pdfObj instanceof PDFLong) {
                linearizedOffset = ((PDFLong) pdfObj).getLong();
                linearizedOffset += headerOffset;
            }
            else {
                throw new PDFBadFileException(
                    ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            }
        }
    }


    /**
     * Returns the index just past the keyword: for a buffer starting "xx trailer<<" it returns 10.
     * The loop stops seven bytes before the end, so a keyword ending exactly at the buffer end is
     * not found.
     */
    private long findTrailerKeyword() {
        for (int k = 0; k < currentBuffer.length - 7; k++) {
            if ((currentBuffer[k] & 0xff) == CHAR_T &&
                    (currentBuffer[k + 1] & 0xff) == CHAR_R &&
                    (currentBuffer[k + 2] & 0xff) == CHAR_A &&
                    (currentBuffer[k + 3] & 0xff) == CHAR_I &&
                    (currentBuffer[k + 4] & 0xff) == CHAR_L &&
                    (currentBuffer[k + 5] & 0xff) == CHAR_E &&
                    (currentBuffer[k + 6] & 0xff) == CHAR_R) {
                return k + 7;
            }
        }
        return -1;
    }

    /**
     * Searches backwards from ten bytes past offset, in 1024-byte windows overlapping by ten
     * bytes, for an "xref" keyword preceded by white space, and returns its absolute offset. The
     * search stops once the window end falls below ten.
     */
    private long findXRefBefore(long offset) throws IOException {
        long xrefOffset = offset;
        if(offset+10 <fileLength)
            offset = offset + 10;
        xrefOffset = offset;
        int fetchLen = 1024;
        int xrefLen = 10;
        byte[] readBuffer = null;
        long start = Math.max((offset - fetchLen - xrefLen), 0);
        long end = offset;
        boolean found = false;
        while (true) {
            if (start < 0) {
                start = 0;
            }
            if (end < xrefLen) { //no more xref search possible
                break;
            }
            readBuffer = readBytesAt(start, end - start + 1);
            long localXrefOffset = lastStartXRefIn(readBuffer);
            if (localXrefOffset != -1) {
                found = true;
                long candidate = start + localXrefOffset;
                if (candidate == 0) {
                    xrefOffset = candidate;
                    break;
                } else if (candidate > 0) {
                    byte[] prevReadBuffer = readBytesAt(candidate - 1, 1);
                    int bt = (int) (prevReadBuffer[0] & 0xff);
                    char c = (char) bt;
                    if (isWhitespaceOrNull(c)) {
                        xrefOffset = candidate;
                        break;
                    }
                }
            }

            end = start - 1 + xrefLen;
            start = start - fetchLen;
        }
        if(!found)
            xrefOffset = -1;
        return xrefOffset;
    }


    /**
     * Like findXRefBefore but starting from the end of the file; a hit is kept only when the byte
     * before it is white space or it sits at offset 0, and -1 means nothing was found.
     */
    protected long findStartXRefOffset() throws IOException {
        long xrefOffset = -1;
        int fetchLen = 1024;
        int xrefLen = 10;
        byte[] readBuffer = null;
        long start = fileLength - fetchLen - xrefLen;
        long end = fileLength - 1;
        while (true) {
            if (start < 0) {
                start = 0;
            }
            if (end < xrefLen) { //no more xref search possible
                break;
            }
            readBuffer = readBytesAt(start, end - start + 1);
            long localXrefOffset = lastStartXRefIn(readBuffer);
            if (localXrefOffset != -1) {
                xrefOffset = start + localXrefOffset;
                if (xrefOffset == 0) {
                    break;
                } else if (xrefOffset > 0) {
                    byte[] prevReadBuffer = readBytesAt(xrefOffset - 1, 1);
                    int bt = (int) (prevReadBuffer[0] & 0xff);
                    char c = (char) bt;
                    if (isWhitespaceOrNull(c)) {
                        break;
                    }
                }
            }

            xrefOffset = -1;
            end = start - 1 + xrefLen;
            start = start - fetchLen;
        }
        return xrefOffset;
    }

    /**
     * Applies a case-insensitive pattern to the first 100 bytes after the header; when the match
     * starts with a fixed prefix, the text after its first four characters is returned, otherwise
     * an empty string.
     */
    protected String readPDFVersion() throws IOException {
        String version = "";
        Pattern pattern = null;
        pattern = Pattern.compile(ConditionalTableStyle.decodeString(""), Pattern.CASE_INSENSITIVE);
        byte[] readBuffer = readBytesAt(headerOffset, 100);
        ByteBuffer byteBuffer = ByteBuffer.wrap(readBuffer);
        CharBuffer charBuffer = Charset.forName(PDFPatternGraphicsState.decodeString("")).decode(byteBuffer);
        Matcher matcher = pattern.matcher(charBuffer);
        if (matcher.find()) {
            String group = matcher.group();
            if (group.toLowerCase().startsWith(ConditionalTableStyle.decodeString(""))) {
                version = group.substring(4);
            }
        }
        return version;
    }

    /**
     * NUL is treated like white space because the lexer and scanners use this test to separate
     * tokens.
     */
    private boolean isWhitespaceOrNull(char c) {
        if (Character.isWhitespace(c) || (int) c == 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks at most at the first 2048 bytes: leading white space is skipped, then the scan stops
     * at the first "%PDF" and that index becomes headerOffset. For a file beginning with two
     * spaces and a newline before the header, headerOffset is 3. An empty file leaves it at 0.
     */
    void findHeaderOffset() throws IOException {
        byte[] readBuffer = null;

        if (this.fileLength == 0) { //no file
            return;
        }
        readBuffer = readBytesAt(0, Math.min(2048, this.fileLength));
        int i = 0;
        int b, c;
        while (i < readBuffer.length) { //skip leading white space
            b = readBuffer[i] & 0xff;

            c = (char) b;
            if (!isWhitespaceOrNull((char) c)) {
                break;
            }
            i++;
        }

        while (i < readBuffer.length) { //search the %PDF header
            if (i + 3 < readBuffer.length && (readBuffer[i] & 0xff) == CHAR_PERCENT &&
                    (readBuffer[i + 1] & 0xff) == 80 &&
                    (readBuffer[i + 2] & 0xff) == 68 &&
                    (readBuffer[i + 3] & 0xff) == 70) {
                break;
            }
            i++;

        }

        headerOffset = i;
    }

    /**
     * Accepts "num gen obj" with optional white space, such as "12 0 obj"; buffers shorter than
     * seven bytes, missing numbers or anything other than "obj" are rejected.
     */
    private boolean isObjectHeader(byte[] readBuffer) {
        int i = 0;
        int b, c;
        if (readBuffer.length < 7) {
            return false;
        }
        b = readBuffer[i++] & 0xff;
        StringBuilder buff = new StringBuilder();
        c = (char) b;
        while (i < readBuffer.length && isWhitespaceOrNull((char) c)) {
            b = readBuffer[i++] & 0xff;
            c = (char) b;
        }
        while (i < readBuffer.length && Character.isDigit(c)) {
            buff.append((char) c);
            b = readBuffer[i++] & 0xff;
            c = (char) b;
        }
        String num1 = buff.toString();
        buff.delete(0, buff.length());
        if (num1.length() == 0) {
            return false;
        }
        while (i < readBuffer.length && isWhitespaceOrNull((char) c)) {
            b = readBuffer[i++] & 0xff;
            c = (char) b;
        }
        while (i < readBuffer.length && Character.isDigit(c)) {
            buff.append((char) c);
            b = readBuffer[i++] & 0xff;
            c = (char) b;
        }
        String num2 = buff.toString();
        buff.delete(0, buff.length());
        if (num2.length() == 0) {
            return false;
        }
        while (i < readBuffer.length && isWhitespaceOrNull((char) c)) {
            b = readBuffer[i++] & 0xff;
            c = (char) b;
        }
        if (i + 1 >= readBuffer.length) {
            return false;
        }
        char o = (char) c;
        b = readBuffer[i++] & 0xff;
        c = (char) b;
        char b2 = (char) c;
        b = readBuffer[i++] & 0xff;
        c = (char) b;
        char j = (char) c;
        if (o == CHAR_O && b2 == CHAR_B && j == CHAR_J) {
            return true;
        }
        return false;
    }

    /**
     * Leading white space is skipped before the four bytes are compared.
     */
    private boolean startsWithXref(byte[] readBuffer) {
        int i = 0;
        while (i < readBuffer.length && Character.isWhitespace((char) (readBuffer[i] & 0xff))) {
            i++;
        }
        if ((readBuffer[i] & 0xff) != CHAR_X || (readBuffer[i + 1] & 0xff) != CHAR_R ||
                (readBuffer[i + 2] & 0xff) != CHAR_E || (readBuffer[i + 3] & 0xff) != CHAR_F) {
            return false;
        }
        return true;
    }

    /**
     * Scans from the end for "xref" and returns the index of its 'x'. The byte on each side must
     * be white space or NUL where the buffer has one, which keeps the "xref" inside "startxref"
     * from matching.
     */
    private long lastStartXRefIn(byte[] buffer) {
        long index = -1;
        for (int i = buffer.length - 1; i >= 3; i--) {
            if ((buffer[i] & 0xff) == CHAR_F &&
                    (buffer[i - 1] & 0xff) == CHAR_E &&
                    (buffer[i - 2] & 0xff) == CHAR_R &&
                    (buffer[i - 3] & 0xff) == CHAR_X) {
                // 'xref' must be delimited by white space
                if (i - 4 >= 0 && i + 1 < buffer.length) {
                    char c1 = (char) (buffer[i - 4] & 0xff);
                    char c2 = (char) (buffer[i + 1] & 0xff);
                    if (isWhitespaceOrNull(c1) && isWhitespaceOrNull(c2)) {
                        index = i - 3;
                        return index;
                    }
                } else if (i - 4 >= 0) {
                    char c1 = (char) (buffer[i - 4] & 0xff);
                    if (isWhitespaceOrNull(c1)) {
                        index = i - 3;
                        return index;
                    }
                } else if (i + 1 < buffer.length) {
                    char c2 = (char) (buffer[i + 1] & 0xff);
                    if (isWhitespaceOrNull(c2)) {
                        index = i - 3;
                        return index;
                    }
                } else {
                    index = i - 3;
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Finds the last "startxref" in currentBuffer, skips white space and reads the digits after
     * it: "startxref\n4521\n%%EOF" gives 4521. It returns -1 when the keyword is absent and -2
     * when no digits follow, because an empty string does not parse.
     */
    private long readStartXRefValue() {
        int i;
        StringBuilder numStrBuilder;
        long startXRef = -1;

        int b, c;
        i = currentBuffer.length - 1;
        boolean found = false;
        while (i >= 8) {
            if ((currentBuffer[i] & 0xff) == CHAR_F &&
                    (currentBuffer[i - 1] & 0xff) == CHAR_E &&
                    (currentBuffer[i - 2] & 0xff) == CHAR_R &&
                    (currentBuffer[i - 3] & 0xff) == CHAR_X &&
                    (currentBuffer[i - 4] & 0xff) == CHAR_T &&
                    (currentBuffer[i - 5] & 0xff) == CHAR_R &&
                    (currentBuffer[i - 6] & 0xff) == CHAR_A &&
                    (currentBuffer[i - 7] & 0xff) == CHAR_T &&
                    (currentBuffer[i - 8] & 0xff) == CHAR_S) {
                found = true;
                i = i + 1;
                break;
            }
            i--;
        }
        if (!found)
            return -1;
        while (i < currentBuffer.length && Character.isWhitespace((char) (currentBuffer[i] & 0xff))) {
            i++;
        }
        numStrBuilder = new StringBuilder();
        b = currentBuffer[i++] & 0xff;
        c = (char) b;
        while (Character.isDigit((char) c)) {
            numStrBuilder.append((char) c);
            if (i >= currentBuffer.length)
                break;
            b = currentBuffer[i++] & 0xff;
            c = (char) b;
        }
        String startXRefStr = numStrBuilder.toString();
        numStrBuilder.delete(0, numStrBuilder.length());
        try {
            startXRef = Long.parseLong(startXRefStr);
        } catch (NumberFormatException nfex) {
            startXRef = -2;
        }
        return startXRef;
    }

    /**
     * Accepts either a table keyword or an object header, the latter being how a cross-reference
     * stream begins.
     */
    private boolean isXRefAt(long offset) throws IOException {
        if (offset < 0 || offset > fileLength) {
            return false;
        }
        byte[] readBuffer = readBytesAt(offset, Math.min(2048, (int) (fileLength - offset)));
        boolean result = startsWithXref(readBuffer);
        if (result) {
            return true;
        } else {
            result = isObjectHeader(readBuffer);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Past the end of the buffer, object-stream parsing gets 127 as a filler while the loops end
     * on their own length checks. Otherwise up to BUFFER_EXTENSION more bytes are appended from
     * the file; at end of file nothing is added and the array access throws
     * IndexOutOfBoundsException.
     */
    private byte readByte() throws IOException {
        if (position < currentBuffer.length) {
            return currentBuffer[position++];
        } else if (this.inObjStream) {
            return 127;
        } else {
            extendBuffer(BUFFER_EXTENSION);
            return currentBuffer[position++];
        }
    }

    private byte peekByte() throws IOException {
        if (position < currentBuffer.length) {
            return currentBuffer[position];
        }
        else if (this.inObjStream) {
            return 127;
        } else {
            extendBuffer(BUFFER_EXTENSION);
            return currentBuffer[position];
        }
    }

    /**
     * A target more than one extension past the buffer end still throws, since only one extension
     * is attempted.
     */
    private byte peekByteAt(int target) throws IOException {
        if (target < currentBuffer.length) {
            return currentBuffer[target];
        }
        else if (this.inObjStream) {
            return 127;
        } else {
            extendBuffer(BUFFER_EXTENSION);
            return currentBuffer[target];
        }
    }

    /**
     * The next bytes are read from objectStartOffset plus the current length: an object at 5000
     * with a 280-byte buffer grows from 5280 by up to 1000 bytes, capped at the file end.
     */
    private void extendBuffer(int byHowmuch) throws IOException {
        int extLen;
        long offset = this.objectStartOffset + this.currentBuffer.length;
        extLen = (int) Math.min(byHowmuch, this.fileLength - offset);
        byte[] newBuff = readBytesAt(offset, extLen);
        if (newBuff.length > 0) {
            byte[] extBuffer = new byte[this.currentBuffer.length + newBuff.length];
            System.arraycopy(this.currentBuffer, 0, extBuffer, 0, this.currentBuffer.length);
            System.arraycopy(newBuff, 0, extBuffer, this.currentBuffer.length, newBuff.length);
            currentBuffer = extBuffer;
        }
    }

    /**
     * Scans forward from position, extending the buffer as needed, and returns the index of the
     * last data byte. For "AB\r\nendstream" the LF and CR before the keyword are dropped and the
     * index of 'B' is returned; -1 means the keyword was not found before the last nine bytes of
     * the file.
     */
    private int findEndstream() throws IOException {
        int k = position;
        while ((objectStartOffset + k) < (this.fileLength - 9)) {
            if ((peekByteAt(k) & 0xff) == CHAR_E &&
                    (peekByteAt(k + 1) & 0xff) == CHAR_N &&
                    (peekByteAt(k + 2) & 0xff) == CHAR_D &&
                    (peekByteAt(k + 3) & 0xff) == CHAR_S &&
                    (peekByteAt(k + 4) & 0xff) == CHAR_T &&
                    (peekByteAt(k + 5) & 0xff) == CHAR_R &&
                    (peekByteAt(k + 6) & 0xff) == CHAR_E &&
                    (peekByteAt(k + 7) & 0xff) == CHAR_A &&
                    (peekByteAt(k + 8) & 0xff) == CHAR_M) {
                int endstreamIndex = k;
                endstreamIndex--;
                if ((peekByteAt(endstreamIndex) & 0xff) == 10) {
                    endstreamIndex--;
                    if ((peekByteAt(endstreamIndex) & 0xff) == 13) {
                        endstreamIndex--;
                    }
                }
                return endstreamIndex;
            }
            k = k + 1;
        }
        return -1;
    }

    // parses an object header "num gen obj" at the start of the current buffer
    private int[] parseObjectHeader(int refNumber) throws PDFException, IOException {
        // Returns the offset just after "obj", the object number and the generation number; reads
        // go through peekByteAt, so the buffer may be extended. A header that does not end in
        // "obj" raises PDFException naming the requested number.
        int b, c;
        int offset = 0;
        b = peekByteAt(offset++) & 0xff;
        StringBuilder buff = new StringBuilder();
        c = (char) b;
        while (isWhitespaceOrNull((char) c)) {
            b = peekByteAt(offset++) & 0xff;
            c = (char) b;
        }
        while (Character.isDigit((char) c)) { // read number 1
            buff.append((char) c);
            b = peekByteAt(offset++) & 0xff;
            c = (char) b;
        }
        String num1 = buff.toString();
        buff.delete(0, buff.length());
        while (isWhitespaceOrNull((char) c)) {
            b = peekByteAt(offset++) & 0xff;
            c = (char) b;
        }
        while (Character.isDigit((char) c)) {
            buff.append((char) c);
            b = peekByteAt(offset++) & 0xff;
            c = (char) b;
        }
        String num2 = buff.toString();
        buff.delete(0, buff.length());
        while (isWhitespaceOrNull((char) c)) {
            b = peekByteAt(offset++) & 0xff;
            c = (char) b;
        }
        int start;
        int objNumber;
        int genNumber;
        char o = (char) c;
        b = peekByteAt(offset++) & 0xff;
        c = (char) b;
        char b2 = (char) c;
        b = peekByteAt(offset++) & 0xff;
        c = (char) b;
        char j = (char) c;
        start = 0;
        if (o == CHAR_O && b2 == CHAR_B &&
                j == CHAR_J) {
            start = offset;
            objNumber = Integer.parseInt(num1);
            genNumber = Integer.parseInt(num2);
        } else { //if invalid reference
            throw new PDFException(
                ExceptionMessages.getString(ConditionalTableStyle.decodeString("")) +
                    PDFPatternGraphicsState.decodeString("") + refNumber);
        }
        return new int[]{start, objNumber, genNumber};
    }

    /**
     * Parses through double: integral values become PDFInteger, or PDFLong above
     * Integer.MAX_VALUE; others become PDFFloat. So "2.0" gives integer 2, "3000000000" a long,
     * "1.5" a float, and text that does not parse gives integer 0.
     */
    private PDFObject parseNumber(String numStr) {
        try {
            double numVal = Double.parseDouble(numStr);
            long intVal = (long) (numVal);
            double tempVal = numVal - intVal;
            if (tempVal == 0) {
                if (intVal > Integer.MAX_VALUE)
                    return new PDFLong(intVal);
                else
                    return new PDFInteger((int) intVal);
            } else {
                return new PDFFloat((float) numVal);
            }
        } catch (NumberFormatException nfex) {
            return new PDFInteger(0);
        }
    }

    /**
     * Checks only the bytes already in currentBuffer: after the expected data and any white space,
     * the full endstream keyword must fit before the last nine bytes, otherwise the caller falls
     * back to scanning.
     */
    private boolean checkEndstream(int startOffset, int expLen) {
        int offset = startOffset + expLen;
        while (offset < currentBuffer.length && Character.isWhitespace((char) (currentBuffer[offset] & 0xff))) {
            offset++;
        }
        if (offset < (currentBuffer.length - 9) &&
                (currentBuffer[offset] & 0xff) == CHAR_E &&
                (currentBuffer[offset + 1] & 0xff) == CHAR_N &&
                (currentBuffer[offset + 2] & 0xff) == CHAR_D &&
                (currentBuffer[offset + 3] & 0xff) == CHAR_S &&
                (currentBuffer[offset + 4] & 0xff) == CHAR_T &&
                (currentBuffer[offset + 5] & 0xff) == CHAR_R &&
                (currentBuffer[offset + 6] & 0xff) == CHAR_E &&
                (currentBuffer[offset + 7] & 0xff) == CHAR_A &&
                (currentBuffer[offset + 8] & 0xff) == CHAR_M) {
            offset--;
            return true;
        }
        return false;
    }

    /**
     * Size is the distance from the object's offset to the next larger one in sortedOffsets, or to
     * the end of the file for the last one. With sorted offsets 15, 120, 120 and 400, an object at
     * 120 may land on either duplicate, and zero gaps are skipped until 400, giving 280. An offset
     * of -1 gives 0 and a non-positive neighbour gives -1, both of which getObject treats as not
     * found; an object number outside the table also gives -1.
     */
    private long computeObjectSize(int objectNumber) throws PDFException {
        long result = -1;
        if (objectNumber < xrefTable.offsets.length && xrefTable.offsets[objectNumber] == -1)
            return 0; //0 means not found
        int idx = -1;
        try {
            // the size is the distance to the next object offset
            idx = Arrays.binarySearch(xrefTable.sortedOffsets, xrefTable.offsets[objectNumber]);
            result = -1;

            if (idx == xrefTable.sortedOffsets.length - 1) { // last object extends to the end of file
                result = fileLength - xrefTable.sortedOffsets[idx];
            } else if (xrefTable.sortedOffsets[idx] > 0 && xrefTable.sortedOffsets[idx + 1] > 0) {
                result = xrefTable.sortedOffsets[idx + 1] - xrefTable.sortedOffsets[idx];
                int nx = idx + 2;
                while (result == 0 && nx < xrefTable.sortedOffsets.length) {
                    result = xrefTable.sortedOffsets[nx] - xrefTable.sortedOffsets[idx];
                    nx++;
                }
            }
            if (result < 0 && idx == xrefTable.sortedOffsets.length - 1) { //if last object
                result = fileLength - xrefTable.sortedOffsets[idx];
            }
            // an empty object means the xref table needs to be repaired
            if (result == 0 && (xrefReconstructor == null ||
                    !xrefReconstructor.isXRefTableReConstructed)) {
                throw new PDFBadFileException(
                        ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
            }
        } catch (IndexOutOfBoundsException idxEx) {
            return -1;
        }
        return result;
    }

    /**
     * Decides from up to 512 bytes what starts at offset: a table, an object header for a
     * cross-reference stream, or neither, in which case a nearby "xref" is searched and loading
     * restarts there. For the first two, the rest of the file from offset is loaded before
     * parsing. The previous-section offset is reset first so the recursion ends unless the section
     * just read supplies a new one.
     */
    synchronized void loadBufferAt(long offset) throws IOException, PDFException {
        if (prevXRefOffset != -1)
            prevXRefOffset = -1;
        int len = (int) Math.max(0, offset);
        int length = (int) Math.min(512, fileLength - offset);
        lastReadOffset = offset;
        byte[] buffer = readBytesAt((long) len, (long) length);
        boolean xrefFound = startsWithXref(buffer);
        long eLen = fileLength;
        eLen = Math.min(eLen, (fileLength - len));
        if (xrefFound) {
            // xref table
            currentBuffer = readBytesAt(len, eLen);
            // An index error while reading a table triggers a rebuild instead of propagating.
            try {
                readXRefSection(len, false);
            } catch (ArrayIndexOutOfBoundsException arrEx) {
                rebuildXRefTable();
            }
        } else {
            boolean isObjHeader = isObjectHeader(buffer);
            if (isObjHeader) {
                // xref stream
                currentBuffer = readBytesAt(len, eLen);
                loadXRefStream();
            }
            else {
                long abOff = findXRefBefore(lastReadOffset);
                if (abOff > 0) { // xref at nearby offset
                    this.lastReadOffset = abOff;
                    loadBufferAt(lastReadOffset);
                }
            }
        }
        xrefParsed = true;
    }

    /**
     * Expects currentBuffer to start at the stream's object header: the first number names the
     * object, which is parsed and must be a stream. Its dictionary is read as a trailer before the
     * data is decompressed and decoded.
     */
    private synchronized void loadXRefStream() throws IOException, PDFException {
        int objNumber = ((PDFInteger) readPDFObject(0)).getInt();
        PDFObject xrefStreamObj = readIndirectObject(objNumber);
        if (xrefStreamObj instanceof PDFStream) {
            PDFStream xrefStream = (PDFStream) xrefStreamObj;
            readTrailerKeys(xrefStream.streamDict);
            PDFFilter.decompress(xrefStream);
            readXRefStream(xrefStream);
        } else {
            throw new PDFBadFileException(
                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
    }

    /**
     * Fills a new array of objSize bytes from whichever source the factory chose: a positional
     * channel read, a mark-skip-reset pass over the stream, or a copy from memory.
     */
    private byte[] readBytesAt(long offset, long objSize) throws IOException {
        byte[] byteRead = new byte[(int) objSize];
        if (sourceType == SOURCE_FILE) {
            ByteBuffer buffer = ByteBuffer.wrap(byteRead);
            fileChannel.read(buffer, offset);
            buffer.flip();
        } else if (sourceType == SOURCE_STREAM) {
            readFromStream(byteRead, offset);
        } else if (sourceType == SOURCE_MEMORY) {
            System.arraycopy(memoryData, (int) offset, byteRead, 0, (int) objSize);
        }
        return byteRead;
    }

    /**
     * Marks the stream, skips to offset, reads and resets, so each call counts offset from the
     * same marked point. Skip can move fewer bytes than asked, so the loop repeats with the
     * remainder; the mark limit is the stream's size or available count, which must cover the
     * bytes skipped and read.
     */
    private void readFromStream(byte[] buffer, long offset) throws IOException {
        long markLimit = 0;
        if (inputStream instanceof FileInputStream) {
            markLimit = ((FileInputStream) inputStream).getChannel().size();
        } else {
            markLimit = inputStream.available();
        }
        inputStream.mark((int) markLimit);
        long skipped = inputStream.skip(offset);
        while (skipped < offset) {
            offset -= skipped;
            skipped = inputStream.skip(offset);
        }
        inputStream.read(buffer);
        inputStream.reset();
    }

    // keyword and delimiter tokens returned by readPDFObject
    private static class PDFMarker extends PDFObject {
        static final int ARRAY_END = 1;
        static final int DICT_END = 2;
        static final int STREAM = 3;
        static final int END_STREAM = 4;
        static final int END_OBJ = 5;
        static final int START_XREF = 6;
        int kind;

        PDFMarker(int kind) {
            this.kind = kind;
        }

        @Override
        protected int write(PDFWriter formatter) throws IOException {
            return 0;
        }
    }
}
