/*
 * Reads text lines and groups of numbers from a byte array through one cursor, pos, that readLine
 * and getNextNumbers both advance. Calls can be interleaved, and each one picks up where the last
 * stopped. Each byte is taken as a single char from 0 to 255, and close drops the array.
 */
package com.brinemex.documents.pdf;

class PdfDocumentTokenReader {

	private int pos = 0;
	private byte[] data;

	public String readLine() {
		StringBuilder str = new StringBuilder();
		int b = 0;

		while (pos < data.length) {
			b = data[pos++] & 0xFF;
			// A run of CR and LF bytes ends the line and is consumed whole, so CRLF or blank lines
			// never produce an empty line on the next call.
			if (b == '\n' || b == '\r') {
				while (pos < data.length && ((data[pos] & 0xFF) == '\n' || (data[pos] & 0xFF) == '\r')) {
					++pos;
				}
				return str.toString();
			} else {
				str.append((char) b);
			}
		}
		// no line terminator before the end of the data
		return null;
	}

	public void close() {
    data = null;
	}

    public PdfDocumentTokenReader(byte[] data) {
        this.data = data;
    }

    private boolean isWhitespace(char character) {
        return Character.isWhitespace(character) || character == 0;
    }

    public long[] getNextNumbers() {
        int b = data[pos++] & 0xFF;
        char ch = (char) b;

        // A '%' or 'x' starts a line that is skipped through its terminators, while whitespace and
        // NUL bytes are skipped one at a time.
        while (ch == '%' || ch == 'x' || isWhitespace(ch)) {
            if (ch == '%' || ch == 'x') {
            	b = data[pos++] & 0xFF;
                while (b != '\n' && b != '\r') {b = data[pos++] & 0xFF;}

                while (pos < data.length && ((data[pos] & 0xFF) == '\n' || (data[pos] & 0xFF) == '\r')) {
                	++pos;
                }
            }

            b = data[pos++] & 0xFF;
            ch = (char) b;
        }

        long[] returnNumbers = new long[0];
        if (Character.isDigit(ch)) {
            StringBuilder numBuffer = new StringBuilder();

            while (Character.isDigit(ch)) {
                numBuffer.append(ch);
                b = data[pos++] & 0xFF;
                ch = (char) b;
            }

            String firstNumber = numBuffer.toString();
            numBuffer.delete(0, numBuffer.length());

            while (isWhitespace(ch)) {
            	b = data[pos++] & 0xFF;
                ch = (char) b;
            }

            while (Character.isDigit(ch)) {
                numBuffer.append(ch);
            	b = data[pos++] & 0xFF;
                ch = (char) b;
            }

            String secondNumber = numBuffer.toString();
            numBuffer.delete(0, numBuffer.length());

            while (isWhitespace(ch)) {
            	b = data[pos++] & 0xFF;
                ch = (char) b;
            }
            // After two digit runs, an 'n' gives a third value of 1 and an 'f' gives 0, so "17 0
            // n" returns {17, 0, 1}. Otherwise the byte just read is stepped back for the next
            // call, so "17 0 obj" returns {17, 0}.
            if (ch == 'n' || ch == 'f') {

                returnNumbers = new long[3];
                returnNumbers[0] = Long.parseLong(firstNumber);
                returnNumbers[1] = Long.parseLong(secondNumber);
                returnNumbers[2] = (ch == 'n') ? 1 : 0; 
            } else {
                --pos;
                returnNumbers = new long[2];
                returnNumbers[0] = Long.parseLong(firstNumber);
                returnNumbers[1] = Long.parseLong(secondNumber);
            }
        }
        return returnNumbers;
    }
}
