package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.List;

import net.sf.retrotranslator.runtime.java.io._Flushable;
import net.sf.retrotranslator.runtime.java.io._Writer;

/**
 * Stores operand values.
 */

class Operands
{   
	Operator parent;

	/* The value store */
	List<Number> values = new ArrayList<Number>();  

	IntArrayKey context ;

	/**
	 * @return  the value at the given index
	 */
	public Number getNumber(int index)
	{
		return (Number) values.get(index);
	}

	/**
	 * @return  all stored values
	 */
	public List<Number> getArray()
	{
		return values;
	}

	/**
	 * @see java.lang.Object#toString()
	 */

	public String toString() 
	{
		return this.getClass().getName() + XFEException.decodeString("") + values + XFEException.decodeString("") + parent  + "";
	}

	/**
	 * Reads the value at the given index as a boolean; only the integers 0 and 1 are accepted.
	 */

	public Boolean getBoolean(int index)
	{
		Number num = getNumber(index);
		if ( num instanceof Integer)
		{
			switch( ((Integer)num).intValue() )
			{
			case 0 : return Boolean.FALSE;
			case 1 : return Boolean.TRUE;
			}
		}    	
		throw new IllegalArgumentException();
	}

	/**
	 * Used to set an internal operands.
	 */

	Operands()
	{
		parent = null;
		context = null;
	}

	public Integer getSID(int index)
	{
		Number num = getNumber(index);
		if ( num instanceof Integer)
			return (Integer)num;
		throw new IllegalArgumentException();        
	}

	public List<Number> getDelta()
	{
		return values;
	}


}
