/*
 * Parses CMap text into HashMaps that map Integer codes to Integer values or to int[] code groups.
 * The two buffer methods copy a ByteBuffer to bytes and call parseCMapStream. parseCMapStream
 * tokenizes the input and hands counted blocks to parseCMapEntry or parseCodeSpan. Referenced
 * resources go through loadCMapResource, which feeds the same maps back into parseCMapStream.
 * Every insert keeps an existing key, so the first mapping seen for a code wins. When ctl is set,
 * codes written with two or fewer hex digits go to a separate control map.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

class CMapParser {
    
    /**
     * Prefix joined to every resource name in loadCMapResource; it is static, so all parsers share
     * it.
     */
    static String basePath = "";
    
    // Splits a hex string into groups of four digits
    private ArrayList splitHexGroups( String s )
    {
    	ArrayList list = new ArrayList();
    	
    	int i, j;
    	String result = "";
    	
    	i = 0;
    	j = 4;
    	result = "";
    	
    	do {
    		result = s.substring( i, j );
    		list.add( result );
    		i = i + 4;
    		j = j + 4;
    	} while ( i < s.length() && j <= s.length() );
    	
    	// Reached only when the length is not a multiple of four; the padding loop runs four minus
    	// the tail length times.
    	if ( i < s.length() )
    	{
    		result = s.substring( i );
    		if ( result.length() < 4 )
    		{
    			int l = 4 - result.length();
    			for (int k=0; k<l; k++)
    				result = result + "";
    		}
    		list.add( result );
    	}
    	
    	return list;

    }
    
    /**
     * A null stream returns without touching the maps. Any tokenizer IOException clears cmap and
     * is rethrown as PDFException. The loop ends on an empty token or on the end marker tested in
     * its condition.
     */
    private synchronized void parseCMapStream( InputStream stream, HashMap cmap, HashMap controlCmap, boolean ctl ) throws PDFException {
        
        if ( stream == null )
            return;
        
        PDFTokenizer cmapTokenizer = null;
        String token = "";
        int count = 0;
        try {
        	cmapTokenizer = new PDFTokenizer( stream );
        } catch (IOException e) {
        	cmap.clear();
            throw new PDFException( ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), e);
        }

        try {
        	token = cmapTokenizer.readToken();
        } catch (IOException e) {
        	cmap.clear();
        	throw new PDFException( ExceptionMessages.getString(OutParameters.decodeString("")), e);
        }
        
        while ( !token.equals("") && !token.equals(PDFCCITT4DecodeFilter.decodeString("")) )
        {
        	// A token with this prefix and marker is followed by a keyword and then a name; that
        	// name is loaded recursively into the same maps with the same flag.
        	if ( token.startsWith( OutParameters.decodeString("") ) )
        	{
        		if ( token.indexOf( OutParameters.decodeString("") ) != -1 )
        		{
        			try 
    	    		{
        				token = cmapTokenizer.readToken();
    	     		} 
    	    		catch (IOException e) 
    	    		{
        			   cmap.clear();
    	               throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")),e);
    	    		}
    	    		
    	    		
        			if ( token.equals( OutParameters.decodeString("") ) )
    				{
    	        		String token2 = "";
    	    			try 
    	    			{
    	    				token2 = cmapTokenizer.readToken();
    	    			} 
    	    			catch (IOException e) 
    	    			{
    	    				cmap.clear();
    	    				throw new PDFException( ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), e );
    	    			}
    	        		
    	    			
    	    			// Strips one delimiter character from each end of the name.
    	    			if ( token2.startsWith( OutParameters.decodeString("") ) )
    	    				token2 = token2.substring( 1, token2.length() - 1 );
    	    		   	   
    	    			loadCMapResource( token2, cmap, controlCmap, ctl );
    				}
        		}
        	}
        	else if ( token.indexOf( PDFCCITT4DecodeFilter.decodeString("") ) != -1 ||   		
     	    		  token.indexOf( OutParameters.decodeString("") ) != -1 ||
     	    		  token.indexOf( PDFCCITT4DecodeFilter.decodeString("") ) != -1 )
        	{
        		// The block size is the token just before the marker; a count of 3 runs
        		// parseCMapEntry three times. A non-numeric count throws NumberFormatException,
        		// which is not wrapped here.
        		count = Integer.parseInt( cmapTokenizer.getPreviousToken() );
        		for (int i = 0; i < count; i++)
     	       	{
     	        	try 
     	    		{
     	        		parseCMapEntry( cmapTokenizer, cmap, controlCmap, ctl );
      	        	} 
     	    		catch (IOException e) 
     	    		{
     	    			cmap.clear();
     	            	throw new PDFException( ExceptionMessages.getString( OutParameters.decodeString("") ), e );
     	    		}
     	        }
     	    }
         	else if ( token.indexOf( PDFCCITT4DecodeFilter.decodeString("") ) != -1 ||   		
      	    		  token.indexOf( OutParameters.decodeString("") ) != -1 ||
      	    		  token.indexOf( PDFCCITT4DecodeFilter.decodeString("") ) != -1 )
         	{
         		// Counts records the same way as above, but each record goes through
         		// parseCodeSpan.
         		count = Integer.parseInt( cmapTokenizer.getPreviousToken() );
         		for (int i = 0; i < count; i++)
      	       	{
      	        	try 
      	    		{
      	        		parseCodeSpan( cmapTokenizer, cmap, controlCmap, ctl );
       	        	} 
      	    		catch (IOException e) 
      	    		{
      	    			cmap.clear();
      	            	throw new PDFException( ExceptionMessages.getString( OutParameters.decodeString("") ), e );
      	    		}
      	        }
         	}
        	
        	try 
        	{
            	token = cmapTokenizer.readToken();
			} 
        	catch (IOException e) 
        	{
        		cmap.clear();
            	throw new PDFException( ExceptionMessages.getString( PDFCCITT4DecodeFilter.decodeString("") ), e );
			}
         
        }  
  
    }

    synchronized void parseCMapBuffer( ByteBuffer buffer, HashMap cmap ) throws PDFException {
        
        byte[] bufferArray = null;
        
        // The backing array is used directly only when it is writable; otherwise the bytes are
        // copied one by one. Both paths cover the full capacity, not only the span from position
        // to limit.
        if ( buffer.hasArray() && !buffer.isReadOnly() )
            bufferArray = buffer.array();
        else {
            bufferArray = new byte[buffer.capacity()];
            for ( int i=0; i<buffer.capacity(); i++ )
                bufferArray[ i ] = buffer.get(i);
        }
        
        ByteArrayInputStream bis = new ByteArrayInputStream( bufferArray );
       
        // Because ctl is false, the null control map is never read or written.
        parseCMapStream( bis, cmap, null, false );
  
    }
    
    /**
     * Reads a start code and one target; only the start code becomes a key, and no range is
     * expanded. A start written with two or fewer hex digits marks a control code.
     */
    private void parseCodeSpan( PDFTokenizer cmapTokenizer, HashMap cmap, HashMap controlCmap, boolean ctl ) throws IOException {
    	int j = 0;
    	
    	boolean isControlCode = false;
    	
    	String token = "";
    	String endRange = "";
    	String additionalString = "";
    	
    	int startRange = 0;

    	token = cmapTokenizer.readToken();  
    	if ( token.startsWith( OutParameters.decodeString("") ) ) {
    		token = token.substring( 1, token.length() - 1 );
    		if (token.trim().length() <= 2 )
    			isControlCode = true;
    		startRange = Integer.parseInt( token, 16 );
    	} else {
    		startRange = Integer.parseInt( token );
    	}
    	
    	endRange = cmapTokenizer.readToken(); 
    	Integer key = new Integer( startRange );
    	
    	if ( endRange.startsWith( PDFCCITT4DecodeFilter.decodeString("") ) ){
    		endRange = endRange.substring( 1, endRange.length() - 1 );
    		
    		// Targets longer than four hex digits become an int[] of four-digit groups. Example:
    		// start 0041 with target 00660069 (hex) maps 0x41 to {0x66, 0x69}; a target of 0066
    		// maps 0x41 to 0x66.
    		if ( endRange.length() > 4 ) {
    			
    			ArrayList list = splitHexGroups( endRange );
    			
        		int[] vector2 = new int[list.size()];
        		j = 0;
				while (j < list.size()) {
						additionalString = (String) list.get(j);
						vector2[j] = Integer.parseInt( additionalString, 16 );
    					j++;
    			}
				
    			if ( ctl && isControlCode ) {
    				if ( !controlCmap.containsKey( key ) ) {
								controlCmap.put(key, vector2);
						}
				} else {
    				if ( !cmap.containsKey( key ) ) {
								cmap.put(key, vector2);
						}
				}
    			
    			
    		} else {
		    	int endRange1 = Integer.parseInt( endRange, 16 );
		    	Integer value = new Integer( endRange1 );
		    	if ( ctl && isControlCode ) {
					if ( !controlCmap.containsKey( key ) ) {
						controlCmap.put(key, value);
					}
    			} else {
					if ( !cmap.containsKey( key ) ) {
						cmap.put(key, value);
					}
				}
    		}
    	} else {
    		// Undelimited tokens are parsed as decimal.
    		int endRange1 = Integer.parseInt( endRange );
	    	Integer value = new Integer( endRange1 );
	    	if ( ctl && isControlCode ) {
				if ( !controlCmap.containsKey( key ) ) {
					controlCmap.put(key, value);
				}
			} else {
				if ( !cmap.containsKey( key ) ) {
					cmap.put(key, value);
				}
			}
    	}
    	
    }
    
    /**
     * Hex text of length 2 or 4 is kept. Length 1 gets a prefix, and length 3 gets filler prefixed
     * four minus length times; longer text passes unchanged. The result is upper-cased, so 255
     * gives "FF".
     */
    protected String getHexNum( int a ){
    	String b = Integer.toHexString( a );
    	if ( b.length() != 2 && b.length() != 4 ) {
    		if ( b.length() < 2 ) {
    			b = "" + b;
    		} else if ( b.length() < 4 ) {
				int l = b.length();
				String string = "";
				for (int k=0; k<4-l; k++)
					string = string + "";
				b = string + b;
    		}
    	}
    	return b.toUpperCase();
    }
    
    /**
     * Applies the same padding as getHexNum to each char code and joins the results; "AB" gives
     * "4142".
     */
    protected String convertCIDStringToHex( String a ) {
    	String b = "";
    	StringBuilder l = new StringBuilder();
    	for (int i = 0; i < a.length(); i++) {
			b = Integer.toHexString( a.charAt( i ) );
			if ( b.length() != 2 && b.length() != 4 ) {
	    		if ( b.length() < 2 ) {
	    			b = "" + b;
	    		} else if ( b.length() < 4 ) {
					int k = b.length();
					String s = "";
					for (int j=0; j<4-k; j++)
						s = s + "";
					b = s + b;
	    		}
	    	}
			l.append( b.toUpperCase() );
		}
    	return l.toString();
    }
    
    /**
     * Copies the buffer the same way as parseCMapBuffer, but control codes reach controlCmap when
     * ctl is true.
     */
    synchronized void parseCMapBufferWithFallback( ByteBuffer buffer, HashMap cmap, HashMap controlCmap, boolean ctl ) throws PDFException {
        
        byte[] bufferArray = null;
        
        if ( buffer.hasArray() && !buffer.isReadOnly() )
            bufferArray = buffer.array();
        else {
            bufferArray = new byte[buffer.capacity()];
            for ( int i=0; i<buffer.capacity(); i++ )
                bufferArray[ i ] = buffer.get(i);
        }
        ByteArrayInputStream bis = new ByteArrayInputStream( bufferArray );
       
        parseCMapStream( bis, cmap, controlCmap, ctl );
  
    }    
    
    
    /**
     * Reads a start code, an end code and a target. A single target maps start through end onto
     * consecutive values: start 0x20, end 0x22 and value 0x41 give 0x20→0x41, 0x21→0x42 and
     * 0x22→0x43. A hex start or end token with two or fewer digits marks a control code.
     */
    private void parseCMapEntry( PDFTokenizer cmapTokenizer, HashMap cmap, HashMap controlCmap, boolean ctl ) throws PDFException, IOException {
        
    	int j;
    	
    	boolean isControlCode = false;
    	
    	String token;
    	String additionalString;
    	
    	int startChar ;
    	int endChar ;
    	int currentValue;
    	
    	startChar = 0 ;
    	endChar = 0 ;
    	
    	additionalString = "";
    	
    	token = cmapTokenizer.readToken();
    	
    	if ( token.startsWith( OutParameters.decodeString("") ) ) {
    		token = token.substring( 1, token.length() - 1 );
    		if (token.trim().length() <= 2 )
    			isControlCode = true;
    		startChar = Integer.parseInt( token, 16 );
    	} else {
    		startChar = Integer.parseInt( token );
    	}
    	
    	token = cmapTokenizer.readToken();
    	
    	if ( token.startsWith( PDFCCITT4DecodeFilter.decodeString("") ) ) {
    		token = token.substring( 1, token.length() - 1 );
    		if (token.trim().length() <= 2 )
    			isControlCode = true;
    		endChar = Integer.parseInt( token, 16 );
    	} else {
    		endChar = Integer.parseInt( token );
    	}
    	
    	token = cmapTokenizer.readToken();
    	
    	String currentValueStr = null;
    	ArrayList vector = null;
    	// A third token matching this literal opens a list. The tokens after it are read one by
    	// one until a token matches the literal in the inner check.
    	if ( token.equals("") ) {
    		String cHex = "";
    		vector = new ArrayList();
    		do {
    			cHex = cmapTokenizer.readToken();
    			if ( cHex.equals("") ) {
					break;
    			}
    			if ( cHex.startsWith( OutParameters.decodeString("") ) ) {
    				cHex = cHex.substring( 1, cHex.length() - 1 );
	    			// Items longer than four hex digits are stored as int[] groups and others as
	    			// Integer, so one map can hold both value types.
	    			if ( cHex.length() > 4 ) {
	        			
	        			ArrayList list = splitHexGroups( cHex );
	        			
	            		int[] vector2 = new int[list.size()];
	            		j = 0;
    					while (j < list.size()) {
    						additionalString = (String) list.get( j );
    						vector2[ j ] = Integer.parseInt( additionalString, 16 );
    						j++;
    					}
        				vector.add( vector2 );
        			} else {
        				currentValue = Integer.parseInt( cHex, 16 );
        				vector.add( new Integer( currentValue ) );
        			}
    			} else {
    				currentValue = Integer.parseInt( cHex );
    				vector.add( new Integer( currentValue ) );
    			}
        	} while ( !cHex.equals("") );
    	} else {
    		currentValueStr = token;
    	}
    	
    	
    	
    	if ( vector == null ) {
	    	
	    	if ( currentValueStr.startsWith( PDFCCITT4DecodeFilter.decodeString("") ) ){
	    		currentValueStr = currentValueStr.substring( 1, currentValueStr.length() - 1 );
	    		currentValue = Integer.parseInt( currentValueStr, 16 );
	    	} else {
	    		currentValue = Integer.parseInt( currentValueStr );
	    	}
	    	
	    	// Equal start and end store one key; otherwise existingValue rises by one for each
	    	// code.
	    	if ( startChar == endChar ) {
		    	Integer key = new Integer( startChar );
		    	Integer value = new Integer( currentValue );
		    	if ( ctl && isControlCode ) {
					if ( !controlCmap.containsKey( key ) ) {
							controlCmap.put( key, value );
						}
	    		} else {
					if ( !cmap.containsKey( key ) ) {
							cmap.put( key, value );
						}
				}
		    } else {
		    	int existingValue = currentValue;
	    		Integer key;
	    		Integer value;
		    	if ( ctl && isControlCode ) {
		    		for (int i = startChar; i <= endChar; i++) {
				    	key = new Integer( i );
				    	value = new Integer( existingValue );
						if ( !controlCmap.containsKey( key ) ) {
							controlCmap.put( key, value );
						}
						existingValue++;
					}
	    		} else {
	    			for (int i = startChar; i <= endChar; i++) {
				    	key = new Integer( i );
				    	value = new Integer( existingValue );
						if ( !cmap.containsKey( key ) ) {
							cmap.put( key, value );
						}
						existingValue++;
					}
				}
	    	}
    	} else {
    	    // Consecutive codes from start take the list items in order, and the end code is
    	    // ignored; start 0x10 with three items maps 0x10, 0x11 and 0x12.
    	    int i = startChar;
    	    int k = 0;
    	    Integer key;
    	    if ( ctl && isControlCode ) {
		    	while (k < vector.size()) {
		    		key = new Integer( i );
		    		if ( !controlCmap.containsKey( key ) ) {
			    		controlCmap.put( key, vector.get( k ) );
		    		}
		    		k++;
		    		i++;
		    	}
    		} else {
    			while (k < vector.size()) {
		    		key = new Integer( i );
		    		if ( !cmap.containsKey( key ) ) {
			    		cmap.put( key, vector.get( k ) );
		    		}
		    		k++;
		    		i++;
		    	}
			}
    		
    	}

    }

    /**
     * Looks the resource up through the class loader of FontEncodingBase; a missing resource
     * throws a PDFException that names it. The stream is closed on success and on failure. On
     * failure the original throwable is rethrown, unless closing fails, in which case the close
     * error is thrown instead.
     */
    synchronized void loadCMapResource( String resourceName, HashMap map, HashMap mapCtl, boolean ctl ) throws PDFException {
        
        InputStream is = null;
        
        try {
            String resourceFile = basePath + resourceName;
            ClassLoader loader = FontEncodingBase.class.getClassLoader();
            is = loader.getResourceAsStream( resourceFile );
            
            if ( is == null ) {
                throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")) + PDFCCITT4DecodeFilter.decodeString("") + resourceName);
            }
            
            this.parseCMapStream( is, map, mapCtl, ctl );
            
        } catch (Throwable t) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), e);
                }
            }
            throw t;
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")), e);
            }
        }

    }
    
}
