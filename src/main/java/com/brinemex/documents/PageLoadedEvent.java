/*
 * Pairs a page number with an IPage, read back through getters. The package-private no-argument
 * constructor leaves the number at 0 and the page null.
 */
package com.brinemex.documents;

import com.brinemex.core.dom.IPage;

public class PageLoadedEvent
{

	int     pageNum;
	IPage   page = null;


	public IPage getPage()
	{
		return page;
	}
	
	PageLoadedEvent(){}
			
	public PageLoadedEvent(int pageNum, IPage page)
	{
		this.pageNum = pageNum;
		this.page = page;
	}

	public int getPageNum()
	{
		return pageNum;
	}
	
	
	// XORs the characters from the end backwards, alternating between two keys
	public static String decodeString( String org ) {
		int seed = 2 << 3 ^ 5;
		int length = org.length();
		char[] dec = new char[length];
		int alternateKey = (2 ^ 5) << 3 ^ 3;
		int i;
		int next = i = length - 1;
		int tailKey = (2 ^ 5) << 4 ^ 5 << 1;
		// Characters are decoded in pairs from the end. For length 2, index 1 takes tailKey and
		// index 0 takes alternateKey, after which the loop test ends the loop.
		for( ; next >= 0; next = i ) {
			int tailPos = i;
			char ch = org.charAt(tailPos);
			i--;
			dec[tailPos] = (char) (ch ^ tailKey);
			if( i < 0 ) {
				break;
			}
			int alternatePos = i;
			char decoded = (char) (org.charAt(alternatePos) ^ alternateKey);
			i--;
			dec[alternatePos] = decoded;
		}
		return new String(dec);
	}

}
