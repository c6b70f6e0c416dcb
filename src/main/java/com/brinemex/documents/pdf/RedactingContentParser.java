/*
 * Tokenizes a page's content streams and copies them into replacement streams, so that the segment
 * running from a string, hex or array operand through the operator that uses it can be dropped or
 * swapped for other bytes. readToken records where such an operand opens (tokenStart). It records
 * where the segment ends (segmentStart) when it reads one of a fixed set of operator codes.
 * removeCurrentText and replaceCurrentTextWithRedactedBytes copy the bytes from copyFrom up to
 * tokenStart into redactedOutput and then move copyFrom past the segment. loadContentStream
 * flushes the current buffer through writeContentStreamTillEnd before loading the next stream, and
 * each flush becomes a new PDFStream in the page's rContentList. An operand whose operator falls
 * in the next stream is held in pendingBytes and joined to the front of that next buffer.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.pdf.filters.PDFFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Overrides readToken and loadContentStream of ContentStreamParser; every offset field below
 * indexes the inherited buffer of the stream currently loaded.
 */
class RedactingContentParser extends ContentStreamParser {

    /**
     * Created only once something has been removed or replaced, or when writeContentStreamTillEnd
     * needs it; null tells writeContentStreamTillEnd that the current buffer has had no removals
     * since the last flush.
     */
    ByteArrayOutputStream redactedOutput;
    /**
     * Set only by the page constructor; while null, writeContentStreamTillEnd builds no
     * replacement streams.
     */
    private PDFPage page;
    private PDF document;

    // Start of the content that has not been copied yet
    int copyFrom = 0;
    /**
     * A value of 0 means no operand is open; the value is the offset of the operand's opening '(',
     * '<' or '['.
     */
    int tokenStart = 0; // Start position of the current token
    /**
     * Offset just past the operator that closes the segment; 0 means that operator has not been
     * read yet.
     */
    int segmentStart;
    /**
     * Bytes from tokenStart to the end of the previous buffer, kept when that buffer ended before
     * the operand's operator was read.
     */
    byte[] pendingBytes = null;
    /**
     * Set when pendingBytes was joined to the front of buffer, so the flush writes out the whole
     * joined buffer even if nothing was removed.
     */
    private boolean streamModified; // Tracks if stream was modified

    /**
     * Drops the segment from tokenStart to segmentStart by writing only the bytes before it. It
     * needs copyFrom <= tokenStart, because a negative length makes the stream's write throw. For
     * example, copyFrom 0, tokenStart 10 and segmentStart 25 write bytes 0 to 9, and the next copy
     * starts at 25.
     */
    protected void removeCurrentText() {
        if (redactedOutput == null) {
            redactedOutput = new ByteArrayOutputStream();
        }

        // Write everything before the current text token
        redactedOutput.write(buffer, copyFrom, tokenStart - copyFrom);

        // Next copy position starts from segmentStart
        copyFrom = segmentStart;

        // Reset state for next ops
        tokenStart = 0;
        segmentStart = 0;
    }

    /**
     * No page is kept here, so page and document stay null and flushing never builds replacement
     * streams.
     */
    public RedactingContentParser(byte[] buffer, ContentStreamProcessor exportDevice)
            throws IOException, PDFException {
        super(buffer, exportDevice);
        segmentStart = 0;
        redactedOutput = null;
    }

    /**
     * Returns the next token and records the offsets of string, hex and array operands for the
     * redaction methods. It also splits operators that are run together with the following text.
     */
    @Override
    public String readToken() throws IOException, PDFException {
        // additionalChars counts bytes that were consumed without a matching character in the
        // token; it is added to the rewind distance when a run-together operator is split below.
        StringBuffer token = new StringBuffer();
        char ch = skipWhiteSpaces();
        int additionalChars = 0;
        boolean tokenRead = false;

        // The loop stops at an invalid character, such as whitespace when isCharValid rejects it,
        // at the end of the buffer, or once a delimited token is complete.
        while (isCharValid(ch) && (position <= buffer.length) && tokenRead == false) {
            switch (ch) {
            case '%':
                ch = skipComments();

                continue;

            // position has already moved past '(', so the operand begins one byte back;
            // segmentStart is cleared so a later operator sets it afresh.
            case '(':
                tokenStart = position - 1;
                segmentStart = 0;

                // paraCount tracks nesting of unescaped parentheses; "(a(b)c)" counts 1, 2, 1, 0
                // and then stops.
                int paraCount = 1;
                token.append(ch);

                do {
                    ch = readChar();

                    // 65535 is treated as the end of data; a string cut off there yields an empty
                    // token.
                    if (ch == 65535) {
                        return "";
                    }

                    switch (ch) {
                    case '\n':
                    case '\r':

                        // Appends one newline for each character read, including the non-break
                        // character that ends the run, which is then re-read by stepping position
                        // back.
                        do {
                            ch = readChar();
                            token.append('\n');
                        } while (ch == '\r' || ch == '\n');

                        --position;
                        additionalChars++;

                        break;

                    case '(':
                        paraCount++;
                        token.append('(');
                        break;

                    case ')':
                        paraCount--;
                        token.append(')');
                        break;

                    // Standard backslash escapes are turned into the characters they name; each
                    // one consumes two bytes for one character.
                    case '\\':
                        ch = readChar();
                        additionalChars++;

                        switch (ch) {
                        case 'n':
                            token.append('\n');

                            break;

                        case 'r':
                            token.append('\r');

                            break;

                        case 't':
                            token.append('\t');

                            break;

                        case 'b':
                            token.append('\b');

                            break;

                        case 'f':
                            token.append('\f');

                            break;

                        case '(':
                        case ')':
                        case '\\':
                            token.append(ch);

                            break;

                        // A backslash before a line break joins the lines: the breaks are skipped
                        // and nothing is appended.
                        case '\r':
                        case '\n':

                            do {
                                ch = readChar();
                            } while (ch == '\r' || ch == '\n');

                            --position;
                            additionalChars++;

                            break;

                        // Octal number
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                            // Reads up to three octal digits, so "\101" gives 65, the character
                            // 'A'; the character after the digits is then un-read.
                            String numStr = "";

                            do {
                                numStr += ch;
                                ch = readChar();
                                additionalChars++;
                            } while ((numStr.length() < 3) && ch >= '0' && ch <= '7');

                            if (numStr.length() < 3) {
                                numStr = "" + numStr;
                            }

                            int charCode = -1;

                            try {
                                charCode = Integer.parseInt(numStr, 8);
                                numStr = String.valueOf((char) charCode);
                                token.append(numStr);
                            } catch (NumberFormatException nfe) {
                                throw new PDFException(SearchElement.decodeString("") + nfe.getMessage());
                            }

                            // Steps back over the byte that ended the digit run, and undoes its
                            // count, so that byte is read again normally.
                            --position;
                            additionalChars--;

                            break;

                        default:
                            token.append(ch);

                            break;
                        }

                        break;

                    default:
                        token.append(ch);

                        break;
                    }
                } while (paraCount > 0);

                tokenRead = true;

                break;

            // Reads up to '>' or the end of data, dropping spaces, CR, LF and NUL bytes from the
            // token.
            case '<':
                tokenStart = position - 1;
                segmentStart = 0;

                do {
                    if ((ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == 0)) {
                        ch = readChar();

                        continue;
                    }

                    token.append(ch);
                    ch = readChar();
                } while ((ch != '>') && (ch != 65535));

                token.append(ch);
                tokenRead = true;

                if (token.toString().startsWith("") || (token.toString().charAt(0) != '<')) {
                    if (token.toString().startsWith("")) {
                        ch = readChar();
                        token.append(ch);
                    }

                    // If characters were gathered before the '<', the token is not a standalone
                    // operand, so no operand is recorded.
                    if (token.toString().charAt(0) != '<') {
                        tokenStart = 0;
                    }
                }

                break;

            // tokenStart points at the '['; if text was already gathered, the '[' is un-read and
            // that text is returned first.
            case '[':
                tokenStart = position - 1;
                segmentStart = 0;

                if (token.length() > 0) {
                    --position;

                    return token.toString();
                }

                token.append(ch);

                // Array contents are gathered up to ']' or the end of data; escapes inside string
                // elements are decoded and bare line breaks inside strings are dropped.
                do {
                    ch = skipWhiteSpacesPreserveBlankSpace();

                    if (ch == '(') {
                        token.append(ch);
                        ch = readChar();

                        while (ch != ')' && ch != 65535) {
                            if (ch == '\\') {
                                ch = readChar();

                                switch (ch) {
                                case 'b':
                                    token.append('\b');

                                    break;

                                case 'f':
                                    token.append('\f');

                                    break;

                                case 'n':
                                    token.append('\n');

                                    break;

                                case 'r':
                                    token.append('\r');

                                    break;

                                case 't':
                                    token.append('\t');

                                    break;

                                case '(':
                                    token.append(SearchElement.decodeString(""));

                                    break;

                                case ')':
                                    token.append(PDFPageElement.decodeString(""));

                                    break;

                                case '\\':
                                    token.append(PDFPageElement.decodeString(""));

                                    break;

                                case '\r':
                                case '\n':
                                    break;

                                default:
                                    token.append(SearchElement.decodeString("") + ch);

                                    break;
                                }
                            } else if (ch != '\r' && ch != '\n') {
                                token.append(ch);
                            }

                            ch = readChar();
                        }

                        token.append(ch);
                    } else if (ch == '\\') {
                        ch = readChar();

                        switch (ch) {
                        case 'n':
                        case 'r':
                        case 't':
                        case 'b':
                        case '\\':
                            token.append(ch);

                            break;
                        }
                    } else if (ch != ']') {
                        token.append(ch);
                    }
                } while (ch != ']' && ch != 65535);

                token.append(ch);
                tokenRead = true;

                break;

            default:
                token.append(ch);

                break;
            }

            // After a plain character, the next byte is read. A '%' comment skips to the end of
            // the line, and a '/' after gathered text is un-read so the name starts a new token.
            if (tokenRead == false) {
                if (ch != 65535) {
                    // end of content: return what we read so far
                    if (position == buffer.length) {
                        // At the exact end of the buffer, the partial token is returned as it is.
                        break;
                    }

                    ch = readChar();

                    if (ch == '%') {
                        while ((ch != '\r') && (ch != '\n') && ch != 65535) {
                            ch = readChar();
                        }

                        ch = readChar();
                    }

                    if ((ch == '/') && (token.length() > 0)) {
                        --position;

                        break;
                    }
                }
            }
        }

        // compensating for the missing space, between two operands
        if (token.length() > 1 && Character.isLetter(token.charAt(0))) {
            // Tokens that begin with a letter are checked against the operator table; a full match
            // is returned unchanged.
            String tokenStr = token.toString();

            if (ContentOperators.getOperatorVal(tokenStr) != -1) {
                tokenStr = tokenStr;
            } else {
                String threeLetterOp = null;
                String twoLetterOp = null;
                String oneLetterOp = null;

                // Otherwise the longest known prefix of 3, 2 or 1 letters wins, and position is
                // moved back over the rest. For example, if the first three letters of a 5-letter
                // token form an operator, position moves back 2 plus additionalChars, and the last
                // two letters are read again.
                if (tokenStr.length() > 3) {
                    threeLetterOp = tokenStr.substring(0, 3);
                    twoLetterOp = tokenStr.substring(0, 2);
                    oneLetterOp = String.valueOf(tokenStr.charAt(0));

                    if (ContentOperators.getOperatorVal(threeLetterOp) != -1) {
                        position -= tokenStr.length() - 3 + additionalChars;
                        additionalChars = 0;
                        tokenStr = threeLetterOp;
                    } else if (ContentOperators.getOperatorVal(twoLetterOp) != -1) {
                        position -= tokenStr.length() - 2 + additionalChars;
                        additionalChars = 0;
                        tokenStr = twoLetterOp;
                    } else if (ContentOperators.getOperatorVal(oneLetterOp) != -1) {
                        position -= tokenStr.length() - 1 + additionalChars;
                        additionalChars = 0;
                        tokenStr = oneLetterOp;
                    }
                } else if (tokenStr.length() > 2) {
                    twoLetterOp = tokenStr.substring(0, 2);
                    oneLetterOp = String.valueOf(tokenStr.charAt(0));

                    if ((ContentOperators.getOperatorVal(twoLetterOp)) != -1) {
                        position -= tokenStr.length() - 2 + additionalChars;
                        additionalChars = 0;
                        tokenStr = twoLetterOp;
                    } else if ((ContentOperators.getOperatorVal(oneLetterOp)) != -1) {
                        position -= tokenStr.length() - 1 + additionalChars;
                        additionalChars = 0;
                        tokenStr = oneLetterOp;
                    }
                } else {
                    oneLetterOp = String.valueOf(tokenStr.charAt(0));

                    if ((ContentOperators.getOperatorVal(oneLetterOp)) != -1) {
                        position -= tokenStr.length() - 1 + additionalChars;
                        additionalChars = 0;
                        tokenStr = oneLetterOp;
                    }
                }
            }

            // These operator codes close a segment, so segmentStart is set just past them.
            int opCode = ContentOperators.getOperatorVal(tokenStr);
            if (opCode != -1) {
                switch (opCode) {
                case 9:
                case 10:
                case 22:
                case 23:
                case 24:
                case 25:
                    segmentStart = position;
                    // A tokenStart larger than segmentStart can only come from the previous
                    // buffer, which means the operand began there. Its saved bytes are put in
                    // front of this buffer and every offset is shifted by their length. For
                    // example, with 10 pending bytes and the operator ending at 5, segmentStart
                    // and position become 15 and the operand now starts at offset 0.
                    if (tokenStart > segmentStart && pendingBytes != null) {
                        // Merge pendingBytes back with buffer
                        // Create new array with combined content
                        ByteArrayOutputStream combined = new ByteArrayOutputStream();
                        combined.write(pendingBytes, 0, pendingBytes.length);
                        combined.write(buffer, 0, buffer.length);
                        combined.flush();

                        // Replace buffer with combined content
                        buffer = combined.toByteArray();
                        segmentStart += pendingBytes.length; // Adjust offsets for new content
                        position = segmentStart;
                        tokenStart = 0;
                        pendingBytes = null;
                        streamModified = true;
                    }
                    break;
                }
            }

            return tokenStr;
        }

        String tokenStr = token.toString();
        if (tokenStr.startsWith("")) {
            // A token with neither '(' nor '<' is not a string operand, so no operand is recorded.
            if (tokenStr.indexOf('(') == -1 && tokenStr.indexOf('<') == -1) {
                tokenStart = 0;
            }
        } else if (tokenStr.equals("") || tokenStr.equals("")) {
            // Same end-of-segment handling and joining of pending bytes as for the operator codes
            // above.
            segmentStart = position;
            if (tokenStart > segmentStart && pendingBytes != null) {
                // Merge pendingBytes back with buffer
                // Create new array with combined content
                ByteArrayOutputStream combined = new ByteArrayOutputStream();
                combined.write(pendingBytes, 0, pendingBytes.length);
                combined.write(buffer, 0, buffer.length);
                combined.flush();

                // Replace buffer with combined content
                buffer = combined.toByteArray();
                segmentStart += pendingBytes.length; // Adjust offsets for new content
                position = segmentStart;
                tokenStart = 0;
                pendingBytes = null;
                streamModified = true;
            }
        }
        return token.toString();
    }

    /**
     * Keeps the page and its owning document so that flushed streams can replace entries in
     * page.rContentList and take new object numbers from document.objectRun.
     */
    public RedactingContentParser(PDFPage page, ContentStreamProcessor exportDevice) throws IOException, PDFException {
        super(page, exportDevice);
        segmentStart = 0;
        redactedOutput = null;
        this.page = page;
        this.document = (PDF) page.originDoc;
    }

    /**
     * Works like removeCurrentText, but writes the given bytes in place of the segment. The
     * replacement therefore also stands in for the operator that ended the segment.
     */
    protected void replaceCurrentTextWithRedactedBytes(byte[] bytes) {
        if (redactedOutput == null) {
            redactedOutput = new ByteArrayOutputStream();
        }
        // Write everything before the current text token
        redactedOutput.write(buffer, copyFrom, tokenStart - copyFrom);
        // Write the replacement bytes
        redactedOutput.write(bytes, 0, bytes.length);

        // Next copy position starts from segmentStart
        copyFrom = segmentStart;

        // Reset state for next ops
        tokenStart = 0;
        segmentStart = 0;
    }

    /**
     * Flushes the current buffer before switching to another stream; when no stream is left,
     * buffer becomes null, which ends parsing.
     */
    @Override
    protected void loadContentStream() throws IOException, PDFException {
        if (streams == null || streams.size() == 0 || streams.size() <= contentIndex) {
            writeContentStreamTillEnd();
            buffer = null;

            return;
        }
        writeContentStreamTillEnd();
        Object objStream = streams.get(contentIndex);

        if (objStream instanceof PDFStream) {
            PDFStream stream = (PDFStream) streams.get(contentIndex);

            if (stream != null) {
                while (contentIndex < streams.size()) {
                    // decodedCount counts the streams already handled, so decompression is
                    // attempted only for a stream past that count.
                    if (contentIndex >= decodedCount) {
                        try {
                            PDFFilter.decompress(stream);
                            decodedCount++;

                            // A stream that is empty after decoding is skipped; if it was the last
                            // one, buffer becomes null.
                            if (stream.streamBuffer.limit() == 0) {
                                contentIndex++;

                                if (contentIndex < streams.size()) {
                                    stream = (PDFStream) streams.get(contentIndex);
                                } else {
                                    buffer = null;

                                    return;
                                }
                            } else {
                                break;
                            }
                        } catch (PDFBadFileException e) {
                            // A stream that fails to decode is reported through exportDevice and
                            // skipped; both counters advance so the same stream is not retried.
                            exportDevice.sendRenderError(e);
                            // here increment the variable to avoid infinite loop for error occurrence
                            contentIndex++;
                            decodedCount++;
                            if (contentIndex < streams.size()) {
                                stream = (PDFStream) streams.get(contentIndex);
                                continue;
                            } else {
                                buffer = null;
                                return;
                            }
                        }
                    }
                }

                // Copies the whole decoded data into a new array; the position is reset first
                // because get reads from the current position.
                buffer = new byte[stream.streamBuffer.limit()];
                stream.streamBuffer.position(0);
                stream.streamBuffer.get(buffer, 0, stream.streamBuffer.limit());
            }
        } else if (objStream instanceof byte[]) {
            // Raw byte arrays in the list are used as they are, with no decoding.
            buffer = (byte[]) streams.get(contentIndex);
        }

        // After this, contentIndex points one past the loaded stream, so writeContentStreamTillEnd
        // uses contentIndex - 1 for the stream it flushes.
        contentIndex++;
        position = 0;
    }

    /**
     * Writes out the current buffer as a replacement stream, or does nothing when there was no
     * removal, no open operand and no joined buffer, so the original stream stays in place.
     */
    protected void writeContentStreamTillEnd() throws IOException {
        if (redactedOutput == null) {
            // An operand was opened but its operator was not reached before the buffer ended. For
            // example, with a 100-byte buffer and tokenStart 90, bytes 0 to 89 are written and the
            // last 10 bytes go to pendingBytes.
            if (tokenStart > 0 && segmentStart == 0) {
                // Buffer the start of current operand to combine with next content
                redactedOutput = new ByteArrayOutputStream();
                redactedOutput.write(buffer, 0, tokenStart);
                redactedOutput.flush();

                // Store remaining bytes for combining with next content stream
                pendingBytes = new byte[buffer.length - tokenStart];
                System.arraycopy(buffer, tokenStart, pendingBytes, 0, pendingBytes.length);

                // Create PDFStream regardless of pending bytes
                if (page != null) {
                    // The new stream has an empty dictionary and replaces the flushed stream's
                    // entry; objectRun is then incremented so the next stream gets a different
                    // number.
                    ByteBuffer newByteBuf = ByteBuffer.wrap(redactedOutput.toByteArray());
                    PDFStream newStream = new PDFStream(new PDFDict(new HashMap<>()), newByteBuf);
                    newStream.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, newStream);
                    redactedOutput.close();
                    redactedOutput = null;
                }
            } else if (streamModified) {
                // Stream modified; write updated buffer
                redactedOutput = new ByteArrayOutputStream();
                // The joined buffer is written in full, since its front bytes came from the
                // previous stream.
                redactedOutput.write(buffer, 0, buffer.length);
                redactedOutput.flush();
                // Create new PDFStream with modified buffer
                if (page != null) {
                    ByteBuffer newByteBuf = ByteBuffer.wrap(redactedOutput.toByteArray());
                    PDFStream newStream = new PDFStream(new PDFDict(new HashMap<>()), newByteBuf);
                    newStream.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, newStream);
                    redactedOutput.close();
                    redactedOutput = null;
                }
                // Reset everything at end
                copyFrom = 0;
                tokenStart = 0;
                segmentStart = 0;
                streamModified = false;
            }
        } else {

            // Same split as above, but copying starts at copyFrom so earlier removals stay out.
            // tokenStart is left as it is so readToken can detect the operand that crosses into
            // the next buffer.
            if (tokenStart > 0 && segmentStart == 0) {
                // Buffer the start of current operand to combine with next content
                redactedOutput.write(buffer, copyFrom, tokenStart - copyFrom);
                redactedOutput.flush();
                // Store remaining bytes for combining with next content stream
                pendingBytes = new byte[buffer.length - tokenStart];
                System.arraycopy(buffer, tokenStart, pendingBytes, 0, pendingBytes.length);

                // Create PDFStream regardless of pending bytes
                if (page != null) {
                    ByteBuffer newByteBuf = ByteBuffer.wrap(redactedOutput.toByteArray());
                    PDFStream newStream = new PDFStream(new PDFDict(new HashMap<>()), newByteBuf);
                    newStream.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, newStream);
                    redactedOutput.close();
                    redactedOutput = null;
                }
                // Reset the copy position
                copyFrom = 0;
            } else {
                // Otherwise the rest of the buffer after the last removal is written, and every
                // offset is reset for the next stream.
                redactedOutput.write(buffer, copyFrom, buffer.length - copyFrom);
                redactedOutput.flush();
                // Create PDFStream regardless of pending bytes
                if (page != null) {
                    ByteBuffer newByteBuf = ByteBuffer.wrap(redactedOutput.toByteArray());
                    PDFStream newStream = new PDFStream(new PDFDict(new HashMap<>()), newByteBuf);
                    newStream.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, newStream);
                    redactedOutput.close();
                    redactedOutput = null;
                }
                // Reset everything at end
                copyFrom = 0;
                tokenStart = 0;
                segmentStart = 0;
            }
        }
    }
}
