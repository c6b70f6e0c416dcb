package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang._String;
import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

public class FontPropertyInfo
{
	/** Name of the Font property **/
	public String propertyName;
	/** Type of the Font property **/
	public Class<?> propertyType;
	/** Value of the Font property **/
	public Object propertyValue;
	/** Description of the Font property **/
	public String propertyDescription;

	/**
	 * Gets the value of the propertyValue.
	 * @return value of the propertyValue
	 */
	public Object getPropertyValue()
	{
		return propertyValue;
	}

	/**
	 * Sets the value of the propertyName.
	 * @param propertyName value of the propertyName to be set
	 */
	void setPropertyName( String propertyName )
	{
		this.propertyName = propertyName;
	}

	/**
	 * Gets the value of the propertyName.
	 * @return value of the propertyName
	 */
	public String getPropertyName()
	{
		return this.propertyName;
	}

	/**
	 * Sets the value of the propertyDescription.
	 * @param propertyDescription value of the propertyDescription to be set
	 */
	void setPropertyDescription( String propertyDescription )
	{
		this.propertyDescription = propertyDescription;
	}

	/**
	 * Sets the name, type, value and description of a font property.
	 * @param name The name of this font property.
	 * @param type The type of this font property.
	 * @param value The value of this font property.
	 * @param description The description of this font property.
	 */
	public FontPropertyInfo( String name, Class<?> type, Object value, String description )
	{
		this.propertyName = name;
		this.propertyType = type;
		this.propertyValue = value;
		this.propertyDescription = description;
	}

	/**
	 * Gets the value of the propertyType.
	 * @return value of the propertyType
	 */
	public Class<?> getPropertyType()
	{
		return this.propertyType;
	}

	/**
	 * Sets the value of the propertyType.
	 * @param propertyType value of the propertyType to be set
	 */
	void setPropertyType( Class<?> propertyType )
	{
		this.propertyType = propertyType;
	}

	/** Gets the value of the propertyDescription. 
	 * @return the value of the propertyDescription
	 * */
	public String getPropertyDescription()
	{
		return this.propertyDescription;
	}

	/**
	 * Returns the property name, type, value and description.
	 * @return The property name, type, value and description.
	 */
	public String toString()
	{
		return XFEException.decodeString("") + propertyName + XFEException.decodeString("") + propertyType + XFEException.decodeString("") +
				propertyValue + XFEException.decodeString("") + propertyDescription;
	}

	/**
	 * Sets the value of the propertyValue.
	 * @param propertyValue value of the propertyValue to be set
	 */
	void setPropertyValue( Object propertyValue )
	{
		this.propertyValue = propertyValue;
	}
}
