package com.brinemex.documents;

import com.brinemex.documents.enums.ImageSmoothingAlgorithm;
import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Image;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a util class.
 */
public class DocUtils {
	static FontManager fontLookup;

    /**
     * Get the page numbers to be processed
     * @param pageRangeSettings - A PageRangeSettings object representing the start, end and subrange modes
     * @param pageCount - Total number of pages in the Document
     * @param preserveDuplicatePageNumsAndOrder - Allow duplicate and out of order pages
     * @return Integer Vector of Page numbers to process
     */
	public static Vector<Integer> getPageNumbers(PageRangeSettings pageRangeSettings, int pageCount, boolean preserveDuplicatePageNumsAndOrder)
    {
    	Integer pageNo;
    	Vector<Integer> numbers = new Vector<Integer>();
    	Iterator<Integer> iterator;
    	
		PageRange pageRangeMode = pageRangeSettings.getPageSubRangeMode();
    	String pageRange = pageRangeSettings.getPageRange();

		if(pageRange.trim().isEmpty())
		{
			for(int i=1; i<=pageCount; ++i)
				numbers.add(i);
		}
		else
		{
			Vector<Integer> pageNumbers = getPageNumbers(pageRange, pageCount, preserveDuplicatePageNumsAndOrder);
			numbers.addAll(pageNumbers);	
		}
		
		switch(pageRangeMode)
		{
			case ODD:
				iterator = numbers.iterator();
				while(iterator.hasNext())
				{
					pageNo = iterator.next();
					if((pageNo % 2) == 0)
						iterator.remove();
				}
				break;
			case EVEN:
				iterator = numbers.iterator();
				while(iterator.hasNext())
				{
					pageNo = iterator.next();
					if((pageNo % 2) != 0)
						iterator.remove();
				}
				break;
			default:
				break;
		}

		PageOrdering pageOrdering = pageRangeSettings.getPageOrdering();
		if(pageOrdering.equals(PageOrdering.REVERSE))
		{
			Collections.reverse(numbers);
		}
		
    	return numbers;
    }

	/**
	 * Get the value of ImageSmoothingAlgorithm enumeration
	 * @param imageSmoothingAlgorithm - type of ImageSmoothingAlgorithm
	 * @return value of ImageSmoothingAlgorithm enumeration
	 */
	public static int getImageSmoothingAlgorithmValue(ImageSmoothingAlgorithm imageSmoothingAlgorithm)
	{
		if(imageSmoothingAlgorithm == ImageSmoothingAlgorithm.SCALE_AREA_AVERAGING)
		{
			return Image.SCALE_AREA_AVERAGING;
		}
		else if(imageSmoothingAlgorithm == ImageSmoothingAlgorithm.SCALE_DEFAULT)
		{
			return Image.SCALE_DEFAULT;
		}
		else if(imageSmoothingAlgorithm == ImageSmoothingAlgorithm.SCALE_FAST)
		{
			return Image.SCALE_FAST;
		}
		else if(imageSmoothingAlgorithm == ImageSmoothingAlgorithm.SCALE_REPLICATE)
		{
			return Image.SCALE_REPLICATE;
		}
		else if(imageSmoothingAlgorithm == ImageSmoothingAlgorithm.SCALE_SMOOTH)
		{
			return Image.SCALE_SMOOTH;
		}
		else
		{
			return Image.SCALE_DEFAULT;
		}
	}

	
	
	/**
	 * Parses the specified page range string and returns corresponding page
	 * numbers
	 * @param allowDuplicates - Whether to include duplicate page numbers. If set to false duplicate page numbers are skipped.
	 * @return A Vector of integers representing the page numbers
	 */
	 protected static Vector<Integer> getPageNumbers(String pageRangeString, int maxPagesToLoad, boolean allowDuplicates)
	{
		if ((pageRangeString == null) || (pageRangeString.equals("")))
			return (null);

		pageRangeString = pageRangeString.trim();

		Pattern p = Pattern.compile(PageLoadedEvent.decodeString(""));
		Matcher m = p.matcher(pageRangeString.subSequence(0, pageRangeString
				.length()));

		Integer startPage = null;
		Integer endPage = null;

		Vector<Integer> v = new Vector<Integer>();

		while (m.find())
		{
			// start and end page depend on which alternative of the pattern matched
			startPage = (m.group(1) != null) ? new Integer(1)
					: (m.group(3) != null) ? new Integer(Integer
							.parseInt(m.group(4)))
							: (m.group(6) != null) ? new Integer(Integer
									.parseInt(m.group(7)))
									: (m.group(8) != null) ? new Integer(Integer.parseInt(m.group(8)))
									: (m.group(9) != null) ? new Integer(1)
									: null; 
			
			endPage = (m.group(1) != null) ? new Integer(Integer
					.parseInt(m.group(2)))
					: (m.group(3) != null) ? new Integer(Integer
							.parseInt(m.group(5)))
							: (m.group(6) != null) ? new Integer(maxPagesToLoad)
									: (m.group(9) != null) ? new Integer(maxPagesToLoad): null;

			int first = (startPage != null) ? Math.abs(startPage.intValue()): 0;
			int last = (endPage != null) ? Math.abs(endPage.intValue()) : 0;

			boolean swapped = false;
			if ((last < first)&&(last!=0))
			{
				swapped = true;
				if (!allowDuplicates)
				{
					first -= last;
					last += first;
					first = last - first;
				}
			}

			// the loops run at least once so that a single page (no end page) is included
			if(!swapped || !allowDuplicates)
			{
				int i = first;
				do
				{
					if (i != 0)
					{
						Integer pageNo = new Integer(i);
						
						if (pageNo.intValue() <= maxPagesToLoad)
						{
							if (!v.contains(pageNo)) {
								v.add(pageNo);
							}
							else
							{
								if(allowDuplicates)
								{
									v.add(pageNo);
								}
							}
						}
					}
				} while (++i <= last);
	        }
	        else
	        {//duplicates allowed and range given in descending order
	        	int i = first;
	        	do
	        	{
	        		if (i != 0)
	        		{
						Integer pageNo = new Integer(i);
						
						if (pageNo.intValue() <= maxPagesToLoad) {
							v.add(pageNo);
						}
	        		}
	        	} while (--i >= last);
	        }
		}
		return (v);
	}
    
	/**
	 * Get the actual FequentlyUsed font family name. This method maps the
	 * "more commonly used" name variations of fonts to the names that the font
	 * directories and files are categorized under. This method returns an empty
	 * string if no FrequentlyUsed font matches the input familyName.
	 * 
	 * @param familyName
	 *            - More commonly used name of the font
	 * @return Corresponding font family name if found or empty string otherwise
	 */
	public static String getActualFontFamilyName(String familyName)
	{
		if (fontLookup == null)
			fontLookup = new FontManager();
		return fontLookup.getActualFontFamilyName(familyName);
	}

	/**
	 * Check whether the specified string contains any characters except white
	 * spaces.
	 * 
	 * @param str - String to check for emptiness
	 * @return False if the string contains characters other than spaces.
	 */
    public static boolean isStringEmpty(String str)
    {
    	if (str == null)
    	    return true;
    	
    	return (str.trim().equals(""));
    }
    
	/**
	 * Get the actual FequentlyUsed font family name. This method maps the
	 * "more commonly used" name variations of fonts to the names that the font
	 * directories and files are categorized under. This method returns a fallback 
	 * font family name if no FrequentlyUsed font matches the input familyName.
	 *  
	 * @param familyName Name of the required font
	 * @return fallback font family name if the required familyName does not exist.
	 */
	public static String getActualFontFamilyNameWithFallback(String familyName)
	{
		String actualFontFamilyName = null;
		if (fontLookup == null)
			fontLookup = new FontManager();
		
		actualFontFamilyName = fontLookup.getActualFontFamilyName(familyName);
		if(actualFontFamilyName.isEmpty())
			actualFontFamilyName = fontLookup.getFallbackFontFamilyName();
		
		return actualFontFamilyName;
	}

	/**
     * Given a font family name and style, return a java.awt.Font object.
     * The style values allowed are java.awt.Font.PLAIN, java.awt.Font.BOLD, 
     * java.awt.Font.ITALIC and java.awt.Font.BOLD|java.awt.Font.ITALIC. 
     * @param familyName Name of the font to be returned.
     * @param fontStyle Style of the font to return. 
     * @param fontSize Size of the font
     * @return java.awt.Font object corresponding to the name
     * @throws IOException 
     * @throws FontFormatException 
     */
	public static Font getJavaFont(String familyName, int fontStyle, float fontSize) throws FontFormatException, IOException
	{
		if (fontLookup == null)
			fontLookup = new FontManager();
		
		return fontLookup.getJavaFont(familyName, fontStyle, fontSize);
	}

	/**
	 * Given an actual file name of a java.awt.Font or a frequently used name,
	 * this method returns the actual file path under which the font is stored.
	 * 
	 * @param familyName  Font name or filename of the font to search for.
	 * @param style One of the font styles in java.awt.Font like 
	 * 					java.awt.Font.ITALIC
	 * @return File name of the closest match for the font corresponding to the 
	 * style.
	 */
	public static String getFontFilePath(String familyName, int style)
	{
		if (fontLookup == null)
			fontLookup = new FontManager();
		
		return fontLookup.getFontFilePath(familyName, style);
	}
}
