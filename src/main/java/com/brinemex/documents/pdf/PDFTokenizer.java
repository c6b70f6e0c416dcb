/*
 * Reads a whole input stream into memory and splits it into tokens, one per readToken call. Runs
 * of ordinary characters end at white space, while '[' and ']' stand alone and '(' and '<' start
 * literal strings, hex strings or dictionaries, each returned whole. A delimiter met after
 * characters have been collected is pushed back for the next call. After a particular token has
 * been returned, lines that start with "%%" are skipped, and the token before the latest one stays
 * available through getPreviousToken.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.PageLayoutPropertyEditor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class PDFTokenizer
{
    public static final char NUL = 0x00;
    public static final char TAB = 0x09;
    public static final char CR = 0x0D;
    public static final char LF = 0x0A;
    public static final char SP = 0x20;

    /**
     * The whole input; null when the stream given was null, so every read then yields "".
     */
    private byte[] data;
    private int position;
    private String currentToken;
    private String previousToken;

    // Set once a particular token has been read; afterwards "%%" lines are skipped
    private boolean keywordSeen;

    public PDFTokenizer(InputStream inputStream) throws IOException
    {
        if (inputStream == null)
        {
            return;
        }

        BufferedInputStream stream = new BufferedInputStream(inputStream);
        this.data = stream.readAllBytes();
    }

    /**
     * Returns the next byte as a character from 0 to 255 and advances, or (char)-1 at the end of
     * the data.
     */
    private char nextChar()
    {
        char ch;

        if (data == null || position >= data.length)
        {
            return (char)-1;
        }

        if (position < data.length)
        {
            int b = (int)data[position];
            ch = (char)(b & 0xFF);
            position++;
            return ch;
        }

        return (char)-1;
    }

    private void skipWhitespace()
    {
        while (isWhitespace(peekChar()))
        {
            nextChar();
        }
    }

    /**
     * Same as nextChar, but does not advance position.
     */
    private char peekChar()
    {
        char ch;

        if (data == null || position >= data.length)
        {
            return (char)-1;
        }

        if (position < data.length)
        {
            int b = (int)data[position];
            ch = (char)(b & 0xFF);
            return ch;
        }

        return (char)-1;
    }

    /**
     * Returns the next token, trimmed: "  12 0 obj" gives "12", "0" and "obj" over three calls. At
     * the end of the data it returns "".
     */
    public String readToken() throws IOException
    {
        previousToken = currentToken;

        StringBuffer sb = new StringBuffer();

        char ch = nextChar();
        while (ch != (char)-1)
        {
            if (isWhitespace(ch))
            {
                skipWhitespace();

                if(sb.length() > 0)
                {
                    break;
                }
            }
            else if (ch == '%' && peekChar() == '%' && keywordSeen == true)
            {
                skipLine();
            }
            else if (ch == '[')
            {
                if (sb.length() > 0)
                {
                    position--;
                    break;
                }
                else
                {
                    sb.append('[');
                    break;
                }
            }
            else if (ch == ']')
            {
                if (sb.length() > 0)
                {
                    position--;
                    break;
                }
                else
                {
                    sb.append(']');
                    break;
                }
            }
            else if (ch == '<')
            {
                if (sb.length() > 0)
                {
                    position--;
                    break;
                }
                else
                {
                    // If dictionary ("<<") read dictionary otherwise hex data
                    if (peekChar() == '<')
                    {
                        nextChar();
                        readDictionary(sb); 
                        break;
                    }
                    else
                    {
                        readHexString(sb);
                        break;
                    }
                }
            }
            else if (ch == '(')
            {
                if (sb.length() > 0)
                {
                    position--;
                    break;
                }
                readLiteralString(sb);
                break;
            }
            else if (ch == (char)-1)
            {
                // No more data
                break;
            }
            else
            {
                sb.append(ch);
            }
            ch = nextChar();

        }   // End while

        currentToken = sb.toString().trim();

        // Sets the flag that turns on skipping of "%%" lines.
        if (currentToken.equals(PDFPatternGraphicsState.decodeString("")))
        {
            keywordSeen = true;
        }
        return currentToken;
    }

    private boolean isWhitespace(char ch)
    {
        switch (ch)
        {
            case SP:
            case LF:
            case CR:
            case TAB:
            case NUL:
                return true;
        }
        
        return false;
    }

    /**
     * Wraps the dictionary body in decoded opening and closing text and copies characters until a
     * '>' that is followed by another '>'. A run of white space becomes its first character, and a
     * nested "<<" is read by recursion.
     */
    private void readDictionary(StringBuffer sb)
    {
        char ch;
        
        sb.append(PageLayoutPropertyEditor.decodeString(""));

        ch = nextChar();
        while (ch != (char)-1)
        {
            // A lone '>' is copied like any other character.
            if (ch == '>')
            {
                if (peekChar() == '>')
                {
                    break;
                }
            }
            else if (ch == '<')
            {
                if (peekChar() == '<')
                {
                    nextChar();
                    readDictionary(sb);
                }
            }

            if (isWhitespace(ch))
            {
                skipWhitespace();
            }
            
            sb.append(ch);
            
            ch = nextChar();
        }

        // Consumes the second '>' of the closing pair.
        nextChar();
        sb.append(PDFPatternGraphicsState.decodeString(""));
    }

    /**
     * Copies up to the closing ')', reading nested parentheses by recursion and dropping white
     * space entirely, so "(a b)" becomes "(ab)".
     */
    private void readLiteralString(StringBuffer sb)
    {
        char ch;

        sb.append('(');

        ch = nextChar();
        while (ch != ')' && ch != (char)-1)
        {
            if (ch == '(')
            {
                readLiteralString(sb);
            }
            else if (isWhitespace(ch))
            {
                skipWhitespace();
            }
            else
            {
                sb.append(ch);
            }

            ch = nextChar();
        }

        sb.append(')');
    }

    public String getPreviousToken()
    {
        return previousToken;
    }

    /**
     * Discards the rest of the line and any white space after it.
     */
    private void skipLine()
    {
        char ch = nextChar();
        while (ch != LF && ch != CR && ch != (char)-1)
        {
            ch = nextChar();
        }
        skipWhitespace();
    }

    /**
     * Copies the digits with white space removed, so "<4 8>" becomes "<48>"; the closing '>' is
     * added even if the data ends first.
     */
    private void readHexString(StringBuffer sb)
    {
        char ch;

        sb.append('<');

        ch = nextChar();
        while (ch != '>' && ch != (char)-1)
        {
            if (isWhitespace(ch))
            {
                skipWhitespace();
            }
            else
            {
                sb.append(ch);
            }
            ch = nextChar();
        }
        sb.append('>');
    }
}
