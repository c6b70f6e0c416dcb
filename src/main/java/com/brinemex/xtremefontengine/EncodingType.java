/*
 * Defines a closed set of 48 encoding constants with enum-like behaviour built on the
 * retrotranslator runtime's Enum_ base, each holding a name and an ordinal from 0 to 47. Class
 * initialization creates every constant, then gathers them in declaration order into a private
 * array that values() hands out as a copy. valueOf resolves a name through Enum_.valueOf against
 * this class, whose Class object it fetches once and keeps in a static field. compareTo forwards
 * to the base class, so ordering between constants comes from Enum_.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Float;

public final class EncodingType extends Enum_ {

    // Cached component class used for name lookup in valueOf
    static Class enumClass;

    /**
     * Ordinals are written by hand and must stay unique and contiguous, each equal to the
     * constant's index in the constants array below. The Unicode-named constants take 0 to 4, and
     * their names come from XFEException.decodeString.
     */
    public final static EncodingType Unicode_1_0 = new EncodingType(
            XFEException.decodeString(""), 0);

    public final static EncodingType Unicode_1_1 = new EncodingType(
            XFEException.decodeString(""), 1);

    public final static EncodingType Unicode_ISO_10646_1993 = new EncodingType(
            XFEException.decodeString(""), 2);

    public final static EncodingType Unicode_2_0_BMPonly = new EncodingType(
            XFEException.decodeString(""), 3);

    public final static EncodingType Unicode_2_0_Full = new EncodingType(
            XFEException.decodeString(""), 4);

    /**
     * Macintosh-named constants take ordinals 5 through 36.
     */
    public final static EncodingType Macintosh_Roman = new EncodingType(
            XFEException.decodeString(""), 5);

    public final static EncodingType Macintosh_Japanese = new EncodingType(
            XFEException.decodeString(""), 6);

    public final static EncodingType Macintosh_Chinese_Traditional = new EncodingType(
            XFEException.decodeString(""), 7);

    public final static EncodingType Macintosh_Korean = new EncodingType(
            XFEException.decodeString(""), 8);

    public final static EncodingType Macintosh_Arabic = new EncodingType(
            XFEException.decodeString(""), 9);

    public final static EncodingType Macintosh_Hebrew = new EncodingType(
            XFEException.decodeString(""), 10);

    public final static EncodingType Macintosh_Greek = new EncodingType(
            XFEException.decodeString(""), 11);

    public final static EncodingType Macintosh_Russian = new EncodingType(
            XFEException.decodeString(""), 12);

    public final static EncodingType Macintosh_RSymbol = new EncodingType(
            XFEException.decodeString(""), 13);

    public final static EncodingType Macintosh_Devanagari = new EncodingType(
            XFEException.decodeString(""), 14);

    public final static EncodingType Macintosh_Gurmukhi = new EncodingType(
            XFEException.decodeString(""), 15);

    public final static EncodingType Macintosh_Gujarati = new EncodingType(
            XFEException.decodeString(""), 16);

    public final static EncodingType Macintosh_Oriya = new EncodingType(
            XFEException.decodeString(""), 17);

    public final static EncodingType Macintosh_Bengali = new EncodingType(
            XFEException.decodeString(""), 18);

    public final static EncodingType Macintosh_Tamil = new EncodingType(
            XFEException.decodeString(""), 19);

    public final static EncodingType Macintosh_Telugu = new EncodingType(
            XFEException.decodeString(""), 20);

    public final static EncodingType Macintosh_Kannada = new EncodingType(
            XFEException.decodeString(""), 21);

    public final static EncodingType Macintosh_Malayalam = new EncodingType(
            XFEException.decodeString(""), 22);

    public final static EncodingType Macintosh_Sinhalese = new EncodingType(
            XFEException.decodeString(""), 23);

    public final static EncodingType Macintosh_Burmese = new EncodingType(
            XFEException.decodeString(""), 24);

    public final static EncodingType Macintosh_Khmer = new EncodingType(
            XFEException.decodeString(""), 25);

    public final static EncodingType Macintosh_Thai = new EncodingType(
            XFEException.decodeString(""), 26);

    public final static EncodingType Macintosh_Laotian = new EncodingType(
            XFEException.decodeString(""), 27);

    public final static EncodingType Macintosh_Georgian = new EncodingType(
            XFEException.decodeString(""), 28);

    public final static EncodingType Macintosh_Armenian = new EncodingType(
            XFEException.decodeString(""), 29);

    public final static EncodingType Macintosh_Chinese_Simplified = new EncodingType(
            XFEException.decodeString(""), 30);

    public final static EncodingType Macintosh_Tibetan = new EncodingType(
            XFEException.decodeString(""), 31);

    public final static EncodingType Macintosh_Mongolian = new EncodingType(
            XFEException.decodeString(""), 32);

    public final static EncodingType Macintosh_Geez = new EncodingType(
            XFEException.decodeString(""), 33);

    public final static EncodingType Macintosh_Slavic = new EncodingType(
            XFEException.decodeString(""), 34);

    public final static EncodingType Macintosh_Vietnamese = new EncodingType(
            XFEException.decodeString(""), 35);

    public final static EncodingType Macintosh_Sindhi = new EncodingType(
            XFEException.decodeString(""), 36);

    /**
     * Microsoft-named constants take ordinals 37 through 44.
     */
    public final static EncodingType Microsoft_Symbol = new EncodingType(
            XFEException.decodeString(""), 37);

    public final static EncodingType Microsoft_Unicode_BMPonly = new EncodingType(
            XFEException.decodeString(""), 38);

    public final static EncodingType Microsoft_ShiftJIS = new EncodingType(
            XFEException.decodeString(""), 39);

    public final static EncodingType Microsoft_PRC = new EncodingType(
            XFEException.decodeString(""), 40);

    public final static EncodingType Microsoft_Big5 = new EncodingType(
            XFEException.decodeString(""), 41);

    public final static EncodingType Microsoft_Wansung = new EncodingType(
            XFEException.decodeString(""), 42);

    public final static EncodingType Microsoft_Johab = new EncodingType(
            XFEException.decodeString(""), 43);

    public final static EncodingType Microsoft_Unicode_Full = new EncodingType(
            XFEException.decodeString(""), 44);

    /**
     * Standard and Expert take 45 and 46.
     */
    public final static EncodingType Standard = new EncodingType(XFEException
            .decodeString(""), 45);

    public final static EncodingType Expert = new EncodingType(XFEException
            .decodeString(""), 46);

    /**
     * Last ordinal, 47, and the only constant whose name is a literal rather than a decodeString
     * result.
     */
    public final static EncodingType None = new EncodingType("", 47);

    /**
     * Private, so the 48 fields above are the only instances that can exist. The name and ordinal
     * are handed unchanged to Enum_.
     */
    private EncodingType(String str, int a) {
        super(str, a);
    }

    /**
     * Must be declared after every constant field, because static initializers run in textual
     * order and an earlier declaration would fill the array with nulls. Index equals ordinal, for
     * example constants[37] is Microsoft_Symbol and constants[47] is None.
     */
    private static final EncodingType[] constants = { Unicode_1_0, Unicode_1_1,
            Unicode_ISO_10646_1993, Unicode_2_0_BMPonly, Unicode_2_0_Full,
            Macintosh_Roman, Macintosh_Japanese, Macintosh_Chinese_Traditional,
            Macintosh_Korean, Macintosh_Arabic, Macintosh_Hebrew,
            Macintosh_Greek, Macintosh_Russian, Macintosh_RSymbol,
            Macintosh_Devanagari, Macintosh_Gurmukhi, Macintosh_Gujarati,
            Macintosh_Oriya, Macintosh_Bengali, Macintosh_Tamil,
            Macintosh_Telugu, Macintosh_Kannada, Macintosh_Malayalam,
            Macintosh_Sinhalese, Macintosh_Burmese, Macintosh_Khmer,
            Macintosh_Thai, Macintosh_Laotian, Macintosh_Georgian,
            Macintosh_Armenian, Macintosh_Chinese_Simplified,
            Macintosh_Tibetan, Macintosh_Mongolian, Macintosh_Geez,
            Macintosh_Slavic, Macintosh_Vietnamese, Macintosh_Sindhi,
            Microsoft_Symbol, Microsoft_Unicode_BMPonly, Microsoft_ShiftJIS,
            Microsoft_PRC, Microsoft_Big5, Microsoft_Wansung, Microsoft_Johab,
            Microsoft_Unicode_Full, Standard, Expert, None };

    /**
     * Accepts Object to fit the untyped comparison signature. The cast throws ClassCastException
     * for an argument that is not an Enum_ before the base class compares anything.
     */
    public int compareTo(Object o) {
        return super.compareTo((Enum_) o);
    }

    public static EncodingType valueOf(String name) {
        // Reading the field once into a local keeps the null check and the later use on the same
        // value. Two threads racing here may both compute the class, but both store the same Class
        // object.
        Class c = enumClass;
        if (c == null) {
            // The component type of an EncodingType[] is EncodingType's own Class, so this obtains
            // it without a class literal.
            c = new EncodingType[0].getClass().getComponentType();
            enumClass = c;
        }
        // The base lookup matches the given name among this class's constants, and the cast
        // narrows the Enum_ result back to EncodingType.
        return (EncodingType) Enum_.valueOf(c, name);
    }

    /**
     * Array clone returns a fresh array on each call, in ordinal order, so callers that reorder or
     * overwrite entries never disturb the shared constants array. The elements are still the same
     * constant instances.
     */
    public static EncodingType[] values() throws CloneNotSupportedException {
        return (EncodingType[]) constants.clone();
    }
}
