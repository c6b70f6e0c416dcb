/*
 * A mutable point with double coordinates, built from raw values, from another PDFPoint, or from
 * an AWT Point2D. The getters and setters synchronize on the instance. The copy constructor and
 * clone read the fields directly.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.ConditionalTableStyle;

import java.awt.geom.Point2D;

public class PDFPoint {
	protected double x, y;

	public PDFPoint (double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Builds a fresh point through the constructor instead of Object.clone, so it never throws the
	 * declared exception.
	 */
	public Object clone() throws CloneNotSupportedException {
		PDFPoint clonePoint = null;
		clonePoint = new PDFPoint(x, y);

		return clonePoint;
	}

	public PDFPoint(PDFPoint point2D) {
		this.x = point2D.x;
		this.y = point2D.y;
	}

	synchronized public void setY(double y) {   
		this.y = y;
	}

	/**
	 * Copies the coordinates once, so later changes to the Point2D do not affect this point.
	 */
	public PDFPoint(Point2D point2D) {
		this.x = point2D.getX();
		this.y = point2D.getY();
	}

	synchronized public double getY() {
		return y;
	}

	synchronized public double getX() {
		return x;
	}

	synchronized public void setX(double x) {
		this.x = x;
	}

	public String toString() {
		// Joins x and y with strings returned by two decodeString helpers.
		return ConditionalTableStyle.decodeString("") + x + decodeString("") + y;
	}

	public static String decodeString(String t) {
        int k = (3 ^ 5) << 4 ^ (2 ^ 5), l, m = t.length();
        char[] ca = new char[m];
        int key1 = 2 ^ 5;
        int key2 = (2 ^ 5) << 3 ^ 5;
        // Same backward alternating XOR as in the other helpers, starting with key2 on the last
        // character.
        for (l = m - 1;  l >= 0;) 
        {
                ca[l] = (char) (t.charAt(l) ^ key2); --l;
                if (l < 0) break;
                ca[l] = (char) (t.charAt(l) ^ key1); --l;
        }
        return new String(ca);
	}

}
