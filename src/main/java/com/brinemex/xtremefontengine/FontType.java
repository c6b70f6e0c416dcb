package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang._String;

/**<p>
 * Represents the supported font file formats.
 * </p>
 * <p>
 * Available fonts types are TrueType, TrueTypeCollection, Type1, CFF, OTF.
 * Instances of this class have no public constructors.
 * </p>
 */
public final class FontType extends net.sf.retrotranslator.runtime.java.lang.Enum_
{
	static Class enumClass;
	/** Indicates a true type font. **/
	public static final FontType TrueType = new FontType( "TrueType", 0 );
	/** Indicates a true type collection font. **/
	public static final FontType TrueTypeCollection = new FontType( XFEException.decodeString(""), 1 );
	/** Indicates a type 1 font. **/
	public static final FontType Type1 = new FontType( "Type1", 2 );
	/** Indicates a CFF (Compact Font Format) font. **/
	public static final FontType CFF = new FontType( "", 3 );
	/** Indicates an open type font. **/
	public static final FontType OTF = new FontType( XFEException.decodeString(""), 4 );
	private static final FontType[] constantValues;
	static
	{
		constantValues = new FontType[] {
			TrueType, TrueTypeCollection, Type1, CFF, OTF
		};
	}

	public int compareTo(Object o) {
		return super.compareTo((net.sf.retrotranslator.runtime.java.lang.Enum_) o);
	}

	public static FontType valueOf( String name )
	{
		Class componentType = enumClass;
		if ( componentType == null )
		{
			componentType = ( new FontType[] {} ).getClass().getComponentType();
			enumClass = componentType;
		}
		return ( FontType ) net.sf.retrotranslator.runtime.java.lang.Enum_.valueOf( componentType, name );
	}

	private FontType( String s, int index )
	{
		super( s, index );
	}	

	public static FontType[] values() throws CloneNotSupportedException
	{
		return ( FontType[] ) constantValues.clone();
	}
}
