package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

/**
 * Stores kerning table header.
 */

final class KernTableHeader
{
	/** Creates an empty kerning table header.
	 */

	public KernTableHeader()
	{
	}

	/**Gets the binary search range.
	 */

	public int getSearchRange() 
	{
		return searchRange;
	}

	/**Sets the binary search range.
	 * @param searchRange	Binary search range value
	 */

	public void setSearchRange(int searchRange) 
	{
		this.searchRange = searchRange;
	}

	/**Gets the kerning pair values.
	 */

	public List<KernPair> getKernPairValues() 
	{
		return kernPairValues;
	}

	/**Sets the kerning pair values.
	 */

	public void setKernPairValues(List<KernPair> kernPairValues) 
	{
		this.kernPairValues = kernPairValues;
	}

	/**Gets the search shift range.
	 */

	public int getRangeShift() 
	{
		return rangeShift;
	}

	/**Sets the search shift range.
	 * @param rangeShift 
	 */

	public void setRangeShift(int rangeShift) 
	{
		this.rangeShift = rangeShift;
	}

	/**Gets the entry selector.
	 */

	public int getEntrySelector() 
	{
		return entrySelector;
	}

	/**Sets the entry selector.
	 * @param entrySelector 
	 */

	public void setEntrySelector(int entrySelector) 
	{
		this.entrySelector = entrySelector;
	}

	/**Gets the number of kerning pairs.
	 */

	public int getNumOfKerningPairs() 
	{
		return numOfKerningPairs;
	}

	/**Sets the number of kerning pairs.
	 * @param numOfKerningPairs    the number of kern pairs.
	 */

	public void setNumOfKerningPairs(int numOfKerningPairs) 
	{
		this.numOfKerningPairs = numOfKerningPairs;
	}

	// binary search range of the kerning pairs.
	int searchRange;

	// numOfKerningPairs has the number of kerning pairs.
	int numOfKerningPairs;

	// storage of Kern pair values.
	List<KernPair> kernPairValues = new LinkedList<KernPair>();;

	// helps in seraching the Kerning pair object 
	int rangeShift;

	// entry selector used in searching the kerning pairs.
	int entrySelector;


}
