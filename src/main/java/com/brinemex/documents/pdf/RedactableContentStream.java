/*
 * Parses a page's content streams token by token while rebuilding them, so string operands can be
 * removed or replaced. When readToken meets a literal, hex or array operand it records textStart,
 * and when one of a set of operators follows it sets textEnd. replaceCurrentTextWithRedactedBytes
 * and removeCurrentText then copy untouched bytes from writeStart into replacedText. Before each
 * stream is loaded, writeContentStreamTillEnd writes the rest of the current buffer and, given a
 * page, stores the rebuilt stream in the page content list. An operand cut by a stream boundary is
 * carried as pendingBytes into the next buffer.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.pdf.filters.PDFFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

class RedactableContentStream extends ContentStreamParser
{

    /**
     * Offset in buffer up to which bytes have already been copied into replacedText.
     */
    int writeStart = 0;
    /**
     * Offset of the opening delimiter of the latest string or array operand; zero means none is
     * open.
     */
    int textStart = 0;
    /**
     * Position just after the operator that ends the open operand, or zero while that operator has
     * not been read.
     */
    int textEnd = 0;


    private PDFPage page;
    private PDF document;

    /**
     * Tail of the previous buffer, from an operand that had not been closed when that buffer
     * ended, waiting to be joined to the next buffer.
     */
    byte[] pendingBytes = null;
    ByteArrayOutputStream replacedText = null;

    /**
     * Set when pendingBytes has been merged into buffer, so the whole merged buffer is written out
     * at the next stream switch even without other edits.
     */
    private boolean modified;

    @Override
    protected void loadContentStream() throws java.io.IOException, PDFException {
        //check for the stream availability first
        if (streams == null || streams.size() == 0 || streams.size() <=  contentIndex)
        {
            // Flushes the finished buffer even when no stream remains, so edits in the last stream
            // are stored too.
            writeContentStreamTillEnd();
            // With every stream used up, no buffer is left to parse.
            buffer = null;
            return;
        }
        writeContentStreamTillEnd();

        Object streamObj = streams.get(contentIndex);
        if(streamObj instanceof PDFStream){
            PDFStream cStream = (PDFStream)streams.get(contentIndex);
            if(cStream != null){
                while(contentIndex < streams.size()){
                    // Streams at indexes below decodedCount have already been decompressed and are
                    // not decompressed again.
                    if(contentIndex >= decodedCount){
                        try{
                            PDFFilter.decompress(cStream);
                            decodedCount++;
                            // Stops at the first stream that decompresses to at least one byte;
                            // empty streams are stepped over.
                            if(cStream.streamBuffer.limit() != 0){
                                break;
                            }
                            contentIndex++;
                            if(contentIndex < streams.size()){
                                cStream = (PDFStream)streams.get(contentIndex);
                                continue;
                            }
                            buffer = null;
                            return;
                        }
                        catch (PDFBadFileException ex) {
                            // A stream that fails to decompress is reported to the handler and
                            // skipped, still counted as decoded so it is not tried again.
                            exportDevice.sendRenderError(ex);
                            contentIndex++;
                            decodedCount++;
                            if(contentIndex < streams.size()){
                                cStream = (PDFStream)streams.get(contentIndex);
                                continue;
                            }
                            buffer = null;
                            return;
                        }
                    }
                }
                // Copies the decompressed bytes from position 0 up to the buffer limit into a
                // plain array for byte-wise parsing.
                buffer = new byte[cStream.streamBuffer.limit()];
                cStream.streamBuffer.position(0);
                cStream.streamBuffer.get(buffer, 0, cStream.streamBuffer.limit());
            }
        }
        else if(streamObj instanceof byte[]) {
            // A content entry that is already a byte array is parsed as it stands.
            buffer = (byte[])streamObj;
        }
        // contentIndex now points one past the loaded stream, which is why
        // writeContentStreamTillEnd replaces the entry at contentIndex - 1.
        contentIndex++;
        position = 0;
    }

    /**
     * Copies the untouched bytes before the operand, then the new bytes, and skips the old
     * operand. With writeStart 0, textStart 40 and textEnd 55, bytes 0 to 39 are copied, then
     * newBytes, and the next copy starts at offset 55.
     */
    protected void replaceCurrentTextWithRedactedBytes(byte[] newBytes) {
        if (replacedText == null) {
            replacedText = new ByteArrayOutputStream();
        }
        replacedText.write(buffer, writeStart, textStart - writeStart);
        replacedText.write(newBytes, 0, newBytes.length);
        writeStart = textEnd;
        textStart = 0;
        textEnd = 0;
    }

    @Override
    public String readToken() throws java.io.IOException, PDFException {
        StringBuffer token = new StringBuffer();
        boolean isTokenDone = false;
        // counter tallies raw characters taken by escapes and line breaks, and is added when
        // position is moved back after splitting an operator from a longer token.
        char ch = skipWhiteSpaces();
        int counter = 0;
        // Reading stops at an invalid character, once position passes the end of buffer, or when a
        // string or array token is complete.
        while(isCharValid(ch) && position <= buffer.length && !isTokenDone){
            switch(ch){
                case '%':// skip comment lines
                    ch = skipComments();
                continue;
                // position is already past the opening parenthesis, so textStart is set to
                // position - 1 to point at it; depth counts nested parentheses.
                case '(':
                {
                    // literal string: track nested parentheses and decode escapes
                    textStart = position - 1;
                    textEnd = 0;
                    token.append(ch);
                    int depth = 1;
                    do {
                        ch = readChar();
                        // readChar returns Character.MAX_VALUE at the end of the buffer; an
                        // unterminated literal yields an empty token.
                        if (ch == Character.MAX_VALUE) {
                            return "";
                        }
                        switch (ch) {
                            case '\n':
                            case '\r':
                                // A run of line breaks is consumed, then position steps back one
                                // so the first non-break character is read again by the loop.
                                do {
                                    ch = readChar();
                                    token.append('\n');
                                } while (ch == '\r' || ch == '\n');
                                position--;
                                counter++;
                                break;
                            case '(':
                                depth++;
                                token.append('(');
                                break;
                            case ')':
                                depth--;
                                token.append(')');
                                break;
                            case '\\':
                                ch = readChar();
                                counter++;
                                // Each continue here jumps to the depth test of the do-while, so
                                // escaped parentheses never change the nesting depth.
                                switch (ch) {
                                    case '\n':
                                    case '\r':
                                        // escaped line break is skipped
                                        do {
                                            ch = readChar();
                                        } while (ch == '\r' || ch == '\n');
                                        position--;
                                        counter++;
                                        continue;
                                    case '(':
                                        token.append('(');
                                        continue;
                                    case ')':
                                        token.append(')');
                                        continue;
                                    case '0':
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    {
                                        // octal character code of up to three digits
                                        String digits = "";
                                        // Takes at most three octal digits; the loop reads one
                                        // character beyond them, which position-- later hands
                                        // back. For the escape 101 this parses to 65, giving 'A'.
                                        do {
                                            digits = digits + ch;
                                            ch = readChar();
                                            counter++;
                                        } while (digits.length() < 3 && ch >= '0' && ch <= '7');
                                        if (digits.length() < 3) {
                                            digits = "" + digits;
                                        }
                                        try {
                                            int code = Integer.parseInt(digits, 8);
                                            String decoded = String.valueOf((char) code);
                                            token.append(decoded);
                                        } catch (NumberFormatException ex) {
                                            throw new PDFException(LoadDocumentCallable.decodeText("")
                                                    + ex.getMessage());
                                        }
                                        // Steps back over the character read after the last digit
                                        // so it is parsed again.
                                        position--;
                                        counter--;
                                        continue;
                                    }
                                    case '\\':
                                        token.append('\\');
                                        continue;
                                    case 'b':
                                        token.append('\b');
                                        continue;
                                    case 'f':
                                        token.append('\f');
                                        continue;
                                    case 'n':
                                        token.append('\n');
                                        continue;
                                    case 'r':
                                        token.append('\r');
                                        continue;
                                    case 't':
                                        token.append('\t');
                                        continue;
                                    default:
                                        token.append(ch);
                                        continue;
                                }
                            default:
                                token.append(ch);
                                break;
                        }
                    } while (depth > 0);
                    isTokenDone = true;
                }
                break;
                // Hex string: characters up to the closing '>' are kept, minus spaces, line breaks
                // and NUL, and textStart marks the opening '<'.
                case '<':
                    //hex string
                    textStart = position - 1;
                    textEnd = 0;
                    while (ch != '>' && ch != Character.MAX_VALUE){
                        if(ch != ' ' && ch !='\r' && ch !='\n' && ch !='\0'){
                            token.append(ch);
                        }
                        ch = readChar();
                    } // Character.MAX_VALUE == EOF
                    token.append(ch);
                    isTokenDone = true;

                    if (!token.toString().startsWith("") &&
                        token.toString().charAt(0) == '<')
                    {
                        // nothing more to do for this token
                    } else {

                        if (token.toString().startsWith("")) {
                            ch = readChar();
                            token.append(ch);
                        }

                        if (token.toString().charAt(0) != '<')
                        {
                            textStart = 0;
                        }
                    }
                break;
                // Array operand, usually text with spacing numbers; textStart marks the '['.
                case '[':
                    textStart = position - 1;
                    textEnd = 0;
                    // A '[' that follows characters already gathered ends that token; position
                    // steps back so the bracket starts the next call.
                    if(token.length() > 0){
                        position--;
                        return token.toString();
                    }
                    token.append(ch);
                    while (ch != ']' && ch != Character.MAX_VALUE) {
                        ch = skipWhiteSpacesPreserveBlankSpace();
                        // Strings inside the array are copied up to their closing parenthesis with
                        // escapes turned into characters and raw line breaks dropped.
                        if (ch=='(') { // decode escapes within the text
                            token.append(ch);
                            ch = readChar();
                            while (ch!=')' && ch != Character.MAX_VALUE){
                                if (ch =='\\' ) {
                                    ch = readChar();
                                    switch (ch){
                                        case '(':
                                            token.append(LoadDocumentCallable.decodeText(""));
                                                break;
                                        case ')':
                                            token.append(com.brinemex.documents.pdf.PDFTextState.decode(""));
                                                break;
                                        case '\\':
                                                token.append(com.brinemex.documents.pdf.PDFTextState.decode(""));
                                                break;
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
                                        default:
                                            // backslash followed by any other character
                                            if(ch !='\r' && ch !='\n'){
                                                token.append(LoadDocumentCallable.decodeText("") + ch);
                                            }
                                            break;
                                    }
                                } else {
                                    if(ch !='\r' && ch !='\n'){
                                        token.append(ch);
                                    }
                                }
                                ch = readChar();
                            }
                            token.append(ch);
                            continue;
                        }
                        else if (ch=='\\') {
                            // A backslash outside a string keeps only the letter after it for the
                            // escapes listed, and drops other characters.
                            ch = readChar();
                            switch (ch){
                                case '\\':
                                    token.append(ch);
                                break;
                                case 'b':
                                    token.append(ch);
                                break;
                                case 'n':
                                    token.append(ch);
                                break;
                                case 'r':
                                    token.append(ch);
                                break;
                                case 't':
                                    token.append(ch);
                                break;
                            }
                            continue;
                        }
                        else if(ch !=']'){
                            token.append(ch);
                        }
                    }
                    token.append(ch);
                    isTokenDone = true;
                break;
                default:
                    token.append(ch);
                    break;
            }

            // Reads on for tokens that are not yet complete, such as operators, numbers and names.
            if(!isTokenDone && ch != Character.MAX_VALUE){
                // Stops at the end of buffer instead of reading past it.
                if(position == buffer.length){
                    break;
                }
                ch = readChar();

                //skip all comment lines
                if(ch == '%'){
                    while(ch != '\r' && ch != '\n' && ch != Character.MAX_VALUE){
                        ch = readChar();
                    }
                    ch = readChar();
                }

                // A '/' after gathered characters starts a name, so it is handed back and the
                // current token ends.
                if(ch=='/' && token.length()>0){
                   position--;
                   break;
                }
            }
        }//while ends
        String op = null;
        String op3 = null;
        String op2 = null;
        String op1 = null;
        // A multi-character token starting with a letter is treated as an operator, possibly run
        // together with following text.
        if(token.length() > 1 && Character.isLetter(token.charAt(0))){
            op = token.toString();
            if(ContentStreamOperators.getOperatorVal(op) != -1){
                // the whole token is an operator
            }
            else{
                // split off the longest known operator prefix and step back over the rest
                if(op.length()>3)
                {
                    op3= op.substring(0, 3);
                    op2= op.substring(0, 2);
                    op1 = String.valueOf(op.charAt(0));

                    if(ContentStreamOperators.getOperatorVal(op3) != -1){
                        int opLen = op.length();

                        position -= opLen - 3 + counter;
                        counter = 0;
                        op = op3;
                    }
                    else if(ContentStreamOperators.getOperatorVal(op2) != -1){
                        int opLen = op.length();

                        position -= opLen - 2+ counter;
                        counter = 0;
                        op = op2;
                    }
                    else if(ContentStreamOperators.getOperatorVal(op1) != -1){
                        int opLen = op.length();

                        position -= opLen - 1+ counter;
                        counter = 0;
                        op = op1;
                    }
                }
                else if(op.length()>2)
                {
                    op2= op.substring(0, 2);
                    op1 = String.valueOf(op.charAt(0));

                    if(ContentStreamOperators.getOperatorVal(op2) != -1){
                        int opLen = op.length();

                        position -= opLen - 2+ counter;
                        counter = 0;
                        op = op2;
                    }
                    else if(ContentStreamOperators.getOperatorVal(op1) != -1){
                        int opLen = op.length();

                        position -= opLen - 1+ counter;
                        counter = 0;
                        op = op1;
                    }
                }
                else
                { // size == 2
                    op1 = String.valueOf(op.charAt(0));
                    if(ContentStreamOperators.getOperatorVal(op1) != -1){
                        int opLen = op.length();

                        position -= opLen - 1+ counter;
                        counter = 0;
                        op = op1;
                    }
                }
            }


            // For the operator values listed below, the operator closes the pending operand, and
            // textEnd records the position after it.
            int opVal = ContentStreamOperators.getOperatorVal(op);
            if(opVal != -1){
                switch (opVal){
                    case 9:
                    case 10:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        textEnd = position;
                        // textStart larger than textEnd means the operand began in the previous
                        // buffer and was carried as pendingBytes. The tail is put in front of
                        // buffer, and textEnd and position shift by its length. With 12 pending
                        // bytes and textEnd 5, both become 17.
                        if ((textStart > textEnd) && pendingBytes != null) {
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            os.write(pendingBytes, 0, pendingBytes.length);
                            os.write(buffer, 0, buffer.length);
                            os.flush();
                            buffer = os.toByteArray();
                            textEnd += pendingBytes.length;
                            position = textEnd;
                            // The carried operand now begins at offset 0 of the merged buffer.
                            textStart = 0;
                            pendingBytes = null;
                            modified = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            return op;
        }
        else{
            String str = token.toString();
            if (str.startsWith("")) {
                if (str.indexOf('(')==-1 && str.indexOf('<')==-1) {
                    textStart=0;
                }
            } else {
                if (str.equals("") ||
                    str.equals(""))
                {
                    // Repeats the merge of pendingBytes done for operator tokens above.
                    textEnd = position;
                    if ((textStart > textEnd) && pendingBytes != null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        os.write(pendingBytes, 0, pendingBytes.length);
                        os.write(buffer, 0, buffer.length);
                        os.flush();
                        buffer = os.toByteArray();
                        textEnd += pendingBytes.length;
                        position = textEnd;
                        textStart = 0;
                        pendingBytes = null;
                        modified = true;
                    }
                }
            }
            return token.toString();
        }
    }

    /**
     * Built from raw bytes with no page, so rebuilt streams are kept in replacedText rather than
     * stored anywhere.
     */
    public RedactableContentStream(byte[] contentBytes, ContentStreamHandler exportDevice) throws IOException, PDFException {
        super(contentBytes, exportDevice);
    }

    /**
     * Writes out what remains of the current buffer before the next stream is loaded. An operand
     * still open at the end, with textStart set and textEnd zero, is cut out and kept as
     * pendingBytes for the next buffer.
     */
    protected void writeContentStreamTillEnd() throws IOException {
        if (replacedText == null) {
            // No edits in this buffer, but an operand is split across the boundary, so only the
            // bytes before it form the rebuilt stream.
            if (textStart > 0 && textEnd == 0) {
                replacedText = new ByteArrayOutputStream();
                replacedText.write(buffer, 0, textStart);
                replacedText.flush();
                pendingBytes = new byte[buffer.length - textStart];
                System.arraycopy(buffer, textStart, pendingBytes, 0, pendingBytes.length);
                if (page != null) {
                    ByteBuffer bb = ByteBuffer.wrap(replacedText.toByteArray());
                    PDFDict pdfDict = new PDFDict(new HashMap<>());
                    PDFStream pdfStm = new PDFStream(pdfDict, bb);
                    // Each rebuilt stream takes the next object number from the document counter.
                    pdfStm.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, pdfStm);
                    replacedText.close();
                    replacedText = null;
                }
            } else if (modified) {
                replacedText = new ByteArrayOutputStream();
                replacedText.write(buffer, 0, buffer.length);
                replacedText.flush();
                if (page != null) {
                    ByteBuffer bb = ByteBuffer.wrap(replacedText.toByteArray());
                    PDFDict pdfDict = new PDFDict(new HashMap<>());
                    PDFStream pdfStm = new PDFStream(pdfDict, bb);
                    pdfStm.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, pdfStm);
                    replacedText.close();
                    replacedText = null;
                }
                writeStart = 0;
                textStart = 0;
                textEnd = 0;
                modified = false;
            }
        } else {
            // Edits were made and an operand is still open: bytes from writeStart to textStart
            // finish this stream and the rest is carried over.
            if (textStart > 0 && textEnd == 0) {
                replacedText.write(buffer, writeStart, textStart - writeStart);
                replacedText.flush();
                pendingBytes = new byte[buffer.length - textStart];
                System.arraycopy(buffer, textStart, pendingBytes, 0, pendingBytes.length);
                if (page != null) {
                    ByteBuffer bb = ByteBuffer.wrap(replacedText.toByteArray());
                    PDFDict pdfDict = new PDFDict(new HashMap<>());
                    PDFStream pdfStm = new PDFStream(pdfDict, bb);
                    pdfStm.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, pdfStm);
                    replacedText.close();
                    replacedText = null;
                }
                writeStart = 0;
            } else {
                // Edits were made and nothing is pending, so the remaining bytes from writeStart
                // to the end complete the rebuilt stream.
                replacedText.write(buffer, writeStart, buffer.length - writeStart);
                replacedText.flush();
                if (page != null) {
                    ByteBuffer bb = ByteBuffer.wrap(replacedText.toByteArray());
                    PDFDict pdfDict = new PDFDict(new HashMap<>());
                    PDFStream pdfStm = new PDFStream(pdfDict, bb);
                    pdfStm.setObjectNumber(document.objectRun++);
                    page.rContentList.set(contentIndex - 1, pdfStm);
                    replacedText.close();
                    replacedText = null;
                }
                writeStart = 0;
                textStart = 0;
                textEnd = 0;
            }
        }
    }


    /**
     * Keeps the page so rebuilt streams can replace entries in its content list, and its origin
     * document for the object counter.
     */
    public RedactableContentStream(PDFPage page, ContentStreamHandler exportDevice) throws IOException, PDFException {
        super(page, exportDevice);
        this.page = page;
        this.document = (PDF)page.originDoc;
    }

    /**
     * Like replaceCurrentTextWithRedactedBytes but writes nothing in place of the operand. With
     * writeStart 0, textStart 40 and textEnd 55, bytes 0 to 39 are kept and copying resumes at 55.
     */
    protected void removeCurrentText() {
        if (replacedText == null) {
            replacedText = new ByteArrayOutputStream();
        }
        replacedText.write(buffer, writeStart, textStart - writeStart);
        writeStart = textEnd;
        textStart = 0;
        textEnd = 0;
    }
}
