package com.brinemex.documents.pdf;

import com.brinemex.documents.olessroot.BinaryReader;

import java.io.IOException;
import java.io.InputStream;

class PdfTokenReader {		

	/**
	 * Byte value for <CODE>NUL</CODE> character
	 */
	public static final int NUL = 0;
	/**
	 * Byte value for <CODE>SP</CODE> character
	 */
	public static final int SP = 32;
	/**
	 * Byte value for <CODE>LF</CODE> character
	 */
	public static final int LF = 10;
	/**
	 * Byte value for <CODE>CR</CODE> character
	 */
	public static final int CR = 13;
	/**
	 * Byte value for <CODE>]</CODE> character
	 */					
	public static final int CLOSE_SQUARE_BRACKET = 93;
	/**
	 * Byte value for <CODE>)</CODE> character
	 */
	public static final int CLOSE_BRACKET = 41;
	/**
	 * Byte value for <CODE>></CODE> character
	 */
	public static final int CLOSE_ANGLE_BRACKET = 62;

	private InputStream source;
	//token held back to be returned by the next call
	private String pushedBack = null;
	
	/**
	 * Reads next PDF token, skipping white spaces and when encountered
	 * <CODE>%</CODE>, skipping comments; returning it's value as a string
	 * @return Next token.
	 */
	String readToken() throws IOException{		
		if (pushedBack != null) {
			String ret = pushedBack;
			pushedBack = null;
			return ret;
		}
		int c = skipWhitespace();
		if (c == -1) return null;
		char ch = (char) c;
		
		if (ch == '<') {						
			StringBuffer sb = new StringBuffer();
			sb.append(ch);
			c = readByte();
			if ((char) c == '<') {
				//this is a dictionary, return it's value as a nameless token. 
				return "";
				
			}
			do {
				if (c != SP) {
					//throw away the whitespace chars within strings.
					sb.append((char) c);
				}				
				c = readByte();				
			} while (c != CLOSE_ANGLE_BRACKET && c != -1);
			if (c == CLOSE_ANGLE_BRACKET) {
				sb.append('>');
			}
			return sb.toString();
		} else if (ch == '>') {
			StringBuffer sb = new StringBuffer();						
			do {
				sb.append((char) c);				
				c = readByte();							
			} while (c != SP && c != CR && c != LF && c != -1);
			return sb.toString();			
		} else if (ch == '(') {
			StringBuffer sb = new StringBuffer();						
			do {
				sb.append((char) c);
				c = readByte();							
			} while (c != CLOSE_BRACKET && c != -1);
			if (c == CLOSE_BRACKET) {
				sb.append(')');
			}
			return sb.toString();						
		} else if (ch == '[') {
			//this is the start of an array - return a nameless token. 
			return "";
		} else if (ch == ']') {
				return "";		
		} else if (Character.isDigit(ch)) {
			StringBuffer sb = new StringBuffer();
			do {
				sb.append((char) c);
				c = readByte();			
			} while (Character.isDigit((char) c) && c != -1);
			if(c == CLOSE_SQUARE_BRACKET){
				pushedBack ="";
			}
			return sb.toString();					
		} else if (ch == '%') {
			int chNew = readByte();
			ch = ((char) chNew);
			boolean isLaTexInfo = false;
			// Checking for a "%%IncludeResource:" comment
			if(ch == '%'){				
				if(readChar() == 'I') {
					if(readChar() == 'n') {
						if(readChar() == 'c') {
							if(readChar() == 'l') {
								if(readChar() == 'u') {
									if(readChar() == 'd') {
										if(readChar() == 'e') {
											if(readChar() == 'R') {
												if(readChar() == 'e') {
													if(readChar() == 's') {
														if(readChar() == 'o') {
															if(readChar() == 'u') {
																if(readChar() == 'r') {
																	if(readChar() == 'c') {
																		if(readChar() == 'e') {
																			if(readChar() == ':') {
																				isLaTexInfo = true;
																			}																				
																		}																			
																	}																		
																}																	
															}																
														}															
													}												
												}											
											}										
										}									
									}								
								}							
							}						
						}					
					}				
				}
			}
			if(isLaTexInfo){
			    String tempStr = BinaryReader.decodeString("");
				return tempStr;
			}else {
				//ignore comments.
				skipLine();
				return readToken();
			}
		} else {
			StringBuffer sb = new StringBuffer();
			do {
				sb.append((char) c);
				c = readByte();
			} while (c != SP && c != CR && c != LF && c != -1);
			return sb.toString();
		}
	}

	private char readChar() throws IOException {
		return (char) source.read();
	}

	private int readByte() throws IOException {
		return source.read();
	}

	private void skipLine() throws IOException {
		int c = readByte();
		while (c != CR && c != LF && c != -1) {
			c = readByte();
		}
		if (c == CR) {
			//c = LF. No check required.
			readByte();
		}
	}

	private int skipWhitespace() throws IOException {
		int c = readByte();
		while ((c == SP)||(c == CR)||(c == LF)||(c == NUL)){
			c = readByte();
		}
		return c;
	}

	PdfTokenReader(InputStream source) {
		this.source = source;
	}	
}
