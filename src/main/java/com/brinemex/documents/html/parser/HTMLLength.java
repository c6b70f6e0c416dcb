package com.brinemex.documents.html.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.pdf.PDFRect;

/**
 * Length values used in styles
 */
public class HTMLLength {

	/** <b><i>auto</i></b> keyword */
	private boolean auto = false;
	/** A value that represents a percentage */
	private boolean percent;
	/** A relative unit (<b><i>em, ex, px</i></b>) */
	private boolean relativeUnit;
	/** An absolute unit (<b><i>px, mm, cm, in, pt, pc</i></b>) */
	private boolean absoluteUnit;
	
	/** When this object represents a percent value, the int value of the unit */
	private int percentValue;
	
	/** 
	 * When this object does not represent a percent value, the float value of the unit.
	 * If this object represents an <b><i>auto</i></b> value or a percent value then this will be {@code 0}. */
	private float unitValue;
	
	/** 
	 * Relative unit name string, or {@code null}. 
	 */
	private String relativeUnit2;

	/** 
	 * When this represents an absolute unit value but not an auto or percent value then this contains the {@link MeasurementUnit}. Otherwise, this will be {@code null}. */
	private MeasurementUnit absoluteUnitType;
	
	/** When this represents an absolute unit value but not an auto or percent value then this contains the equivalent value expressed in points. Otherwise, this will be {@code 0}. */
	private float unitValueInPoints;
	
	public float getUnitValueInPoints() {
		return unitValueInPoints;
	}

	/**
	 * Get the int value of the percent
	 * @return int - percent value
	 */
	public int getPercentValue() {
		return percentValue;
	}

	public static HTMLLength parse(String value) {
		HTMLLength len = new HTMLLength();
		value = value.trim();
		if (value.equalsIgnoreCase("auto"))
			len.auto = true;
		else if (value.endsWith(PageLoadedEvent.decodeString(""))) {
			len.percent = true;
			value = value.substring(0, value.length() - 1);
			try {
				len.percentValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return null;
			}
		} else {
			MeasurementUnit type = null;
			if (value.endsWith(PDFRect.unscramble("")))
				type = MeasurementUnit.INCHES;
			else if (value.endsWith(""))
				type = MeasurementUnit.CENTIMETERS;
			else if (value.endsWith(PageLoadedEvent.decodeString("")))
				type = MeasurementUnit.MILLIMETERS;
			else if (value.endsWith(PDFRect.unscramble("")))
				type = MeasurementUnit.POINTS;
			else if (value.endsWith(PageLoadedEvent.decodeString("")))
				type = MeasurementUnit.PICAS;
			else if (value.endsWith(PDFRect.unscramble(""))) {
				type = MeasurementUnit.PIXELS;
			}
			if (type != null) {
				len.absoluteUnit = true;
				len.absoluteUnitType = type;
				value = value.substring(0, value.length() - 2);
			}
			if (type == null) {// no absolute unit suffix
				try {
					len.unitValue = Float.parseFloat(value);
					return null;
				} catch (NumberFormatException e) {
					return null;
				}
			} else {
				try {
					len.unitValue = Float.parseFloat(value);
					len.unitValueInPoints = (float) CoreUtils.convertToPoints(type, len.unitValue);
				} catch (NumberFormatException e) {
					return null;
				}
			}

		}
		return len;
	}
	
	/** 
	 * When this object does not represent a percent value, the float value of the unit.
	 * If this object represents an <b><i>auto</i></b> value or a percent value then this will return {@code 0}. */
	public float getUnitValue() {
		return unitValue;
	}

	/**
	 * Returns {@link MeasurementUnit}. If this object represents an <b><i>auto</i></b> value, a percent value, or is not an
	 * absolute unit then this will be {@code null}. 
	 * @return MeasurementUnit - measurement unit
	 */
	public MeasurementUnit getAbsoluteUnit() {
		return absoluteUnitType;
	}

	/**
	 * Decodes an obfuscated string by XOR-ing its characters, from the last one backwards,
	 * with two alternating keys.
	 */
	public static String decryptString(String str) {
		int spareKey = 1 << 3 ^ (2 ^ 5);
		int length = str.length();
		char[] decoded = new char[length];
		int alternateKey = 5 << 4 ^ (2 << 2 ^ 3);
		int index;
		int pos = index = length - 1;
		int lastKey = (3 ^ 5) << 4 ^ (3 << 2 ^ 1);
		for (; pos >= 0; pos = index) {
			int current = index;
			char ch = str.charAt(current);
			index--;
			decoded[current] = (char) (ch ^ lastKey);
			if (index < 0)
				break;
			int next = index;
			char c = (char) (str.charAt(next) ^ alternateKey);
			index--;
			decoded[next] = c;
		}
		return new String(decoded);
	}

	/**
	 * Returns the relative unit name string, or {@code null}. 
	 * @return String - relative unit
	 */	
	public String getRelativeUnit() {
		return relativeUnit2;
	}

	/**
	 * Whether this object represents an absolute unit value, without an auto value.
	 * @return boolean - whether HTMLLength object represents an absolute unit
	 */
	public boolean isAbsoluteUnit() {
		return absoluteUnit;
	}
	
	/** Default Constructor */
	public HTMLLength() {
		percent = false;
		relativeUnit = false;
		absoluteUnit = false;
		percentValue = 0;
		unitValue = 0f;
		unitValueInPoints = 0f;
		relativeUnit2 = null;
		absoluteUnitType = null;
	}

	/**
	 * Whether this object represents a relative unit value, without an auto value.
	 * @return boolean - whether HTMLLength object represents a relative unit
	 */
	public boolean isRelativeUnit() {
		return relativeUnit;
	}

	/**
	 * Whether this object represents an auto value.
	 * @return boolean - whether HTMLLength object represents an auto value
	 */
	public boolean isAuto() {
		return auto;
	}

	/**
	 * Whether this object represents a percent value, without an auto value.
	 * @return boolean - whether HTMLLength object represents a percent
	 */
	public boolean isPercent() {
		return percent;
	}
}
