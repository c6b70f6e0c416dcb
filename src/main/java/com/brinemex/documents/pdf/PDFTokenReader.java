/*
 * Reads lines and cross-reference style number tuples from an in-memory byte array. Both reading
 * methods advance one shared cursor, so calls can be interleaved and each continues where the
 * previous one stopped. close drops the array, and no read may follow it. Bytes are taken as
 * unsigned values and turned into chars one to one.
 */
package com.brinemex.documents.pdf;

class PDFTokenReader {
    private byte[] data;
    private int position = 0;

    public String readLine() {
        StringBuilder sb = new StringBuilder();
        int ch = 0;
        boolean isLineFound = false;

        while (position < data.length) {
            ch = data[position++] & 0xff;
            if (ch == '\n' || ch == '\r') {

                // Swallows the whole run of CR and LF bytes, so "a\r\n\r\nb" yields "a" and then
                // "b" with no empty line between.
                while (position < data.length && ((data[position] & 0xff) == '\n' || (data[position] & 0xff) == '\r')) {
                    position++;
                }
                isLineFound = true;
                break;
            }
            sb.append((char) ch);
        }
        // When the data ends before any CR or LF, the result is null even if characters were read,
        // and those bytes stay consumed.
        return (isLineFound ? sb.toString() : null);
    }

    public void close() {
        data = null;
    }

    private boolean isPdfWhitespace(char ch) {
        boolean result = true;
        if (!Character.isWhitespace(ch) && ch != 0) {
            result = false;
        }

        return result;
    }

    public long[] getNextNumbers() {
        int ch = data[position++] & 0xff;

        // Skips whitespace, NUL bytes, and whole lines that start with '%' or 'x'.
        while (ch == '%' || ch == 'x' || isPdfWhitespace((char) ch)) {
            if (ch == '%' || ch == 'x') {
                ch = data[position++] & 0xff;
                // skip till end of line
                while (ch != '\n' && ch != '\r') {
                    ch = data[position++] & 0xff;
                }

                // skip the complete new line characters
                while (position < data.length && ((data[position] & 0xff) == '\n' || (data[position] & 0xff) == '\r')) {
                    position++;
                }
            }
            ch = data[position++] & 0xff;
        }

        if (Character.isDigit((char) ch)) {
            StringBuilder sb = new StringBuilder();
            String objectNumberStr;
            String genNumberStr;

            while (Character.isDigit((char) ch)) {
                sb.append((char) ch);
                ch = data[position++] & 0xff;
            }
            objectNumberStr = sb.toString();

            sb.delete(0, sb.length());
            while (isPdfWhitespace((char) ch)) {
                ch = data[position++] & 0xff;
            }

            while (Character.isDigit((char) ch)) {
                sb.append((char) ch);
                ch = data[position++] & 0xff;
            }
            // If no digits follow the first number, this string is empty and Long.parseLong below
            // throws NumberFormatException.
            genNumberStr = sb.toString();

            sb.delete(0, sb.length());
            while (isPdfWhitespace((char) ch)) {
                ch = data[position++] & 0xff;
            }

            // For example, "17 0 n" gives [17, 0, 1] and "17 0 f" gives [17, 0, 0].
            if (ch == 'n' || ch == 'f') {
                long[] result = new long[3];
                result[0] = Long.parseLong(objectNumberStr);
                result[1] = Long.parseLong(genNumberStr);
                result[2] = ch == 'n' ? 1 : 0;
                return result;
            } else {
                // Steps back so the byte that ended the second number is read again next; "12 0
                // obj" gives [12, 0] and leaves the cursor on 'o'.
                position--;
                long[] result = new long[2];
                result[0] = Long.parseLong(objectNumberStr);
                result[1] = Long.parseLong(genNumberStr);
                return result;
            }
        }

        // A first token that is not a digit yields an empty array, with that byte already
        // consumed.
        return new long[0];
    }

    public PDFTokenReader(byte[] tokenData) {
        data = tokenData;
    }
}
