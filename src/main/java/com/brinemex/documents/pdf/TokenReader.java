/*
 * Splits a byte buffer, read whole from a stream, into PDF-style tokens: bare words, brackets, hex
 * strings, literal strings and whole dictionaries, each returned as one string. readToken is the
 * entry point. It dispatches on the first significant character to the private readers, which all
 * consume bytes through nextChar and peekChar over the shared position. Each call moves the
 * previous token into previousToken, and once a token matches a decoded marker, comment skipping
 * switches on for every later call.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.olessroot.DirectoryEntry;
import com.brinemex.documents.word.parser.NumberParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class TokenReader
{
   public static final char NUL = (char) 0;
   public static final char CR = (char) 13;
   public static final char LF = (char) 10;
   public static final char SP = (char) 32;
   public static final char TAB = (char) 9;

   /**
    * Whole input held in memory; null when the constructor received a null stream, which makes
    * every read report end of data.
    */
   private byte[] data;
   /**
    * Index of the next unread byte; readers advance it, and readToken steps it back by one to push
    * back a delimiter.
    */
   private int position;
   /**
    * Stays false until readToken sees the marker token, so earlier "%%" text is kept as token
    * content.
    */
   private boolean commentsEnabled;
   private String currentToken;
   private String previousToken;

   public TokenReader(InputStream in) throws IOException
   {
      if(in == null)
         return;
      
      BufferedInputStream bin = new BufferedInputStream(in);
      data = bin.readAllBytes();
   }

   private void readDictionary(StringBuffer tokenString)
   {
      // The dictionary text is wrapped in the strings produced by PDFPageElement.decodeString, one
      // before the body and one after.
      tokenString.append(PDFPageElement.decodeString(""));
      char nextChar = nextChar();
      // Stops at end of data or at a ">" followed by another ">"; a single ">" is kept as content.
      while(nextChar != (char)0xFFFF && (nextChar != '>' ||  peekChar() != '>'))
      {
         if(nextChar == '<' && peekChar() == '<')
         {
            nextChar();
            readDictionary(tokenString);
         }
         
         // A whitespace run is collapsed: its first character is appended below and the rest are
         // skipped.
         if(isWhiteSpace(nextChar))
         {
            skipWhitespace();
         }
         tokenString.append(nextChar);
         nextChar = nextChar();
      }
      // Consumes the second ">" of the closing pair, which the loop condition only peeked at.
      nextChar();
      tokenString.append(PDFPageElement.decodeString(""));
   }
   
   private boolean isWhiteSpace(char ch)
   {
      switch(ch)
      {
         case NUL:
         case LF:
         case TAB:
         case CR:
         case SP:
            return true;
         default:
            return false;
      }
   }
   
   public String getPreviousToken()
   {
      return previousToken;
   }
   
   private void readHexString(StringBuffer tokenString)
   {
      tokenString.append('<');
      char nextChar = nextChar();
      // A missing ">" still yields a closed token, because end of data also ends the loop.
      while(nextChar != '>' && nextChar != (char)0xFFFF)
      {
         // Whitespace inside the hex digits is dropped rather than collapsed, so "<4 1>" becomes
         // "<41>".
         if(isWhiteSpace(nextChar))
         {
            skipWhitespace();
         }
         else
            tokenString.append(nextChar);
         nextChar = nextChar();
      }
      tokenString.append('>');
   }

   private void skipLineComment()
   {
      char nextChar = nextChar();
      while(nextChar != LF && nextChar != CR && nextChar != (char)0xFFFF)
      {
         nextChar = nextChar();
      }
      // Also swallows the line break and any following whitespace, so the next token starts
      // cleanly.
      skipWhitespace();
   }
   
   public String readToken() throws IOException
   {
      previousToken = currentToken;
      StringBuffer tokenString = new StringBuffer();
      char nextChar = nextChar();
      while (nextChar != (char)0xFFFF)
      {
         if(isWhiteSpace(nextChar))
         {
            skipWhitespace();
            if (tokenString.length() > 0)
               break;
         }
         else if(nextChar == '%' && peekChar() == '%' && commentsEnabled)
         {
            skipLineComment();
         }
         else if (nextChar == '[')
         {
            if (tokenString.length() > 0)
            {
               // A delimiter that ends a bare word is pushed back, so it starts the next call; for
               // example "abc[" returns "abc" and then "[".
               position--;
               break;
            }
            tokenString.append('[');
            break;
         }
         else if (nextChar == ']')
         {
            if (tokenString.length() > 0)
            {
               position--;
               break;
            }
            tokenString.append(']');
            break;
         }
         else if (nextChar == '<')
         {
            if (tokenString.length() > 0)
            {
               position--;
               break;
            }
            else if (peekChar() == '<')
            { //Read Dictionary
               nextChar();
               readDictionary(tokenString);
               break;
            }
            else
            { //Read hex string
               readHexString(tokenString);
               break;
            }
         }
         else if(nextChar == '(')
         {
            if(tokenString.length() > 0)
            {
               position--;
               break;
            }
            else
            {//Read literal string
               readLiteralString(tokenString);
               break;
            }
         }
         else if(nextChar == (char)0xFFFF)
            break;
         else
         {
            tokenString.append(nextChar);
         }
         nextChar = nextChar();
      }
      currentToken = tokenString.toString().trim();

      // Once this token appears, later "%%" runs are skipped as line comments for the rest of the
      // input.
      if(currentToken.equals(PDFPageElement.decodeString("")))
      {
         commentsEnabled = true;
      }
      
      return currentToken;
         
   }

   private void skipWhitespace()
   {
      while(isWhiteSpace(peekChar()))
         nextChar();
   }

   /**
    * Bytes are masked to 0..255, so the 0xFFFF end marker can never collide with real data.
    */
   private char nextChar()
   {
      int value;
      
      if (data == null || position >= data.length)
         return (char)0xFFFF;
      
      if(position < data.length)
      {
         value = (data[position] & 0xFF);
         position++;
      }
      else
         return (char)0xFFFF;
      
      return (char)value;
   }

   /**
    * Same as nextChar but leaves position unchanged, giving one byte of lookahead.
    */
   private char peekChar()
   {

      int value;
      
      if (data == null || position >= data.length)
         return (char)0xFFFF;
      
      if(position < data.length)
      {
         value = (data[position] & 0xFF);
      }
      else
         return (char)0xFFFF;
      
      return (char)value;
   }
   
   private void readLiteralString(StringBuffer tokenString)
   {
      tokenString.append('(');
      char nextChar = nextChar();
      while(nextChar != ')' && nextChar != (char)0xFFFF)
      {
         // Nested parentheses recurse, so "(a(b)c)" is kept whole instead of ending at the first
         // ")".
         if(nextChar == '(')
            readLiteralString(tokenString);
         else if(isWhiteSpace(nextChar))
            skipWhitespace();
         else
            tokenString.append(nextChar);
         nextChar = nextChar();
      }
      tokenString.append(')');
   }
}
