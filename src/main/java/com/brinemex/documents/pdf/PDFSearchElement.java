package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.SearchScope;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class <b>PDFSearchElement</b> represents information about a string that matches the search criteria in a PDF document.
 */
public class PDFSearchElement
{
	/**	
	 * Gets the bounding Rectangles of the search string in a PDF document.
	 * @return rectangles of the search string
	 * 
	 * 
	 */
	public List<BoundingRect> getBoundingRects()
	{
		return this.boundingRects;
	}
	ArrayList<BoundingRect> boundingRects;

	/**	
	 * Gets the index of the search string in the line containing the search string.
	 * @return index of search string in the line containing the search string.
	 * 
	 * 
	 */
	public int getIndexOfMatchStringInLine() 
	{
		return this.indexOfMatchStringInLine;
	}
	int indexOfMatchStringInLine;

        /**
	 * Gets the page number where page in which a bookmark string is found or
	 * page where an annotation string is found.
	 * @return the page number
	 */
	public int getStartPageNumOfMatchString()
	{
		return startPageNumOfMatchString;
	}
	int startPageNumOfMatchString;


	/**
	 * Gets the string matching the search criteria.
	 * @return matching string
	 * 
	 */
	public String getMatchString()
	{
		return this.matchString;
	}
	String matchString;

	/**
	 * {@link com.brinemex.documents.enums.SearchScope}
	 * @return returns the document element where the search string is found.
	 * 
	 */
	public SearchScope getFoundInElementType()
	{
		return this.foundInElementType;
	}
	SearchScope foundInElementType;

	/**
	 * Gets complete line that contains the search string.
	 * @return matching searched line
	 * 
	 */
	public String getLineContainingMatchString()
	{
		return this.lineContainingMatchString;
	}
	String lineContainingMatchString;

	/**
	 * A method to get color of a character of matched string.<br/> 
	 * If no color is stored at the index, the next stored color after it is returned.<br/>
	 * a null value indicates unidentifiable color.
	 * @param indexOfSearchChar
	 * 
	 */
	Color colorAt(int indexOfSearchChar)
	{
		if(this.colors.isEmpty()){
			return null;
		}
		Color color = null;
		if(indexOfSearchChar > -1 && indexOfSearchChar < this.colors.size()){
			color = (Color) this.colors.get(indexOfSearchChar);
			if(color == null){
				for(int i = indexOfSearchChar++; i < this.colors.size(); i++ ){
					color = (Color) this.colors.get(i);
					if(color != null)
						break;
				}
			}
		}
		return color;
	}
	ArrayList colors;

	PDFSearchElement(String matchString, String lineMatchingSearchString, int matchStringIndexInLine, SearchScope foundInElementType){
		this.matchString = matchString;
		this.lineContainingMatchString = lineMatchingSearchString;
		this.indexOfMatchStringInLine = matchStringIndexInLine;
		this.foundInElementType = foundInElementType;
		this.colors = new ArrayList();
	}
	
	protected PDFSearchElement(){
	}

        void setStartPageNumOfMatchString(int startPageNumOfMatchString) {
            this.startPageNumOfMatchString = startPageNumOfMatchString;
        }

        /**
	 * Returns string representation of the PDFSearchElement's match string,
	 * search scope, line containing match string, index of match string in
	 * line and an array of bounding rectangles around the search string.
	 * @return A string representing the PDFSearchElement object.
	 * @see #getMatchString()
	 * @see #getFoundInElementType()
	 * @see #getIndexOfMatchStringInLine()
	 * @see #getLineContainingMatchString()
	 * @see #getBoundingRects()
	 */
	@Override
	public String toString()
        {
		StringBuffer sb = new StringBuffer();
		sb.append(PDFPageElement.decodeString("")+matchString);
		sb.append(SearchElement.decodeString("")+foundInElementType);
		sb.append(PDFPageElement.decodeString("")+lineContainingMatchString);
		sb.append(SearchElement.decodeString("")+indexOfMatchStringInLine);
		sb.append(PDFPageElement.decodeString("")+Arrays.toString(boundingRects.toArray()));
		sb.append(SearchElement.decodeString(""));
		return sb.toString();
	}
}
