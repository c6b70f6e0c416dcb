package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.io._Flushable;
import net.sf.retrotranslator.runtime.java.lang._Double;
import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.math._BigDecimal;

class Type1CIDKeyedFont implements IType1CIDKeyed {

    private boolean unitsCached;
    long dataOffset = 0;
    private FontReader reader;

    List<CFFFontData> fonts;

    private FontType fontType;

    List<String> strings = new java.util.ArrayList<String>();

    private int unitsPerEm;

    ArrayList<String> glyphNames;

    Type1CIDKeyedFont() {
        glyphNames = new java.util.ArrayList<String>();
    }

    /**
     * Gets total number of glyphs available in this font.
     *
     * @return number of glyphs available in this font
     */
    public int getNumberOfGlyphs() {
        return ((fonts.get(0).getCharStringsDict()).size());
    }

    /**
     * Checks whether the glyph for the specified character code is available in this font.
     *
     * @param charCode character code of the glyph
     * @param encoding encoding type
     * @return true if specified glyph is available, false otherwise
     */
    public boolean isGlyphAvailable(int charCode, EncodingType encoding) {
        Map<String, byte[]> dict = fonts.get(0).getCharStringsDict();
        EncodingTable encTable = fonts.get(0).getEncoding();
        int sid = encTable.getSID(charCode);

        SidNameTable charset = fonts.get(0).getCharset();
        String name = charset.getName(sid);

        if (dict.containsKey(name)) {
            return true;
        }
        return false;
    }

    /**
     * Returns glyph name for the given glyph id.
     *
     * @param glyphId the ID for which name is needed
     * @throws IOException
     */
    public String getGlyphName(int glyphId) throws IOException {
        String strGlyphName = null;
        Map<String, byte[]> dict = fonts.get(0).getCharStringsDict();
        SidNameTable charset = fonts.get(0).getCharset();
        String name = charset.getName(glyphId);
        if (dict.containsKey(name)) {
            return name;
        }
        return strGlyphName;
    }

    /**
     * Returns a map of glyphID and name.
     *
     * @return Map<Integer, String> where Integer is for the glyph id and String
     * is the glyph name
     * @throws IOException
     */
    public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
        Map<String, byte[]> dict = fonts.get(0).getCharStringsDict();
        SidNameTable charset = fonts.get(0).getCharset();
        TreeMap<Integer, String> mapGlyphIDAndNames = new TreeMap<Integer, String>();

        Set<String> dictKeys = dict.keySet();
        Iterator<String> itDictKeys = dictKeys.iterator();
        while (itDictKeys.hasNext()) {
            String name = itDictKeys.next();
            int intIndex = charset.getSID(name);
            mapGlyphIDAndNames.put(_Integer.valueOf(intIndex), name);
        }

        return mapGlyphIDAndNames;
    }


    /**
     * Get outline/path for a specific glyphId.
     *
     * @param glyphId      for which outline is needed
     * @param fontSize     for which outline is needed
     * @param dpi          for which outline is needed
     * @param encodingType type of encoding to be used for getting shape
     * @throws IOException, XFEException
     */
    public GeneralPath getOutlineForGlyphID(int glyphId, float fontSize, int dpi, EncodingType encodingType)
            throws IOException, XFEException {
        SidNameTable charset = fonts.get(0).getCharset();
        String name = charset.getName(glyphId);

        return getOutlineForGlyphName(name, fontSize, dpi, encodingType);
    }

    /**
     * Get outline/path for a specific character code.
     *
     * @param charCode      for which outline is needed
     * @param fontSize      for which outline is needed
     * @param dpi           for which outline is needed
     * @param encodingLocal type of encoding to be used for getting shape
     * @throws IOException, XFEException
     */
    public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int dpi, EncodingType encodingLocal)
            throws IOException, XFEException {

        EncodingTable encTable = fonts.get(0).getEncoding();
        int sid = encTable.getSID(charCode);
        SidNameTable charset = fonts.get(0).getCharset();
        String name = charset.getName(sid);

        return getOutlineForGlyphName(name, fontSize, dpi, encodingLocal);
    }

    /**
     * Get GlyphID for the glyph name provided.
     *
     * @param glyphName the name of the glyph for which glyphID is needed
     * @throws IOException
     */
    public int getGlyphID(String glyphName) throws IOException {
        Map<String, byte[]> dict = fonts.get(0).getCharStringsDict();

        SidNameTable charset = fonts.get(0).getCharset();
        int sid = charset.getSID(glyphName);

        if (dict.containsKey(glyphName)) {
            return sid;
        }
        return -1;
    }

    public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String character)
            throws IOException, XFEException {
        Map<String, byte[]> dict = fonts.get(0).getCharStringsDict();
        CffCharStringParser builder = new CffCharStringParser();
        int val = builder.getTwoArrLists(arrListCoordinates, arrListCommands, character, dict, null, true,
                null, fonts.get(0).getLocalSubrs(), fonts.get(0).getGlobalSubrs());
        return val;
    }


    /**
     * Get outline/path for a specific glyphName
     *
     * @param glyphName        for which outline is needed
     * @param fontSize         for which outline is needed
     * @param dpi              for which outline is needed
     * @param encodingTypeForTT type of encoding to be used for getting shape
     * @throws IOException, XFEException
     */
    public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int dpi, EncodingType encodingTypeForTT)
            throws IOException, XFEException {
        if (XtremeFontEngine.isEnabled() && fonts.get(0).getSubstitutedGlyphNames().contains(glyphName)) {

            // Substituted glyphs are drawn with a replacement text outline
            String replacementText = XFEException.decodeString("");
            Font replacementFont = new Font(XFEException.decodeString(""), Font.PLAIN,
                    (int) fontSize);
            AffineTransform aff = AffineTransform.getScaleInstance(0.5, 0.30);
            replacementFont = replacementFont.deriveFont(aff);

            TextLayout tx = new TextLayout(replacementText, replacementFont, new FontRenderContext(new AffineTransform(), true, true));

            GeneralPath gp = (GeneralPath) tx.getOutline(null);
            gp = (GeneralPath) gp.createTransformedShape(AffineTransform.getRotateInstance(Math.toRadians(270)));

            return gp;
        } else {

            CffCharStringParser builder = new CffCharStringParser();

            ArrayList<Float> arrListCoordinates = new ArrayList<Float>();
            ArrayList<String> arrListCommands = new ArrayList<String>();
            getTwoArrLists(arrListCoordinates, arrListCommands, glyphName);

            fontSize = fontSize * dpi / 72;
            Double italicAngle = getItalicAngle();
            if (italicAngle != 0) {

                GeneralPath gp = builder.getGeneralPath(glyphName, fontSize,
                        arrListCoordinates, arrListCommands, getUnits_per_em());

                AffineTransform affineTr = AffineTransform.getShearInstance(Math.toRadians(italicAngle), 0);
                gp = (GeneralPath) gp.createTransformedShape(affineTr);

                return gp;
            } else {
                return builder.getGeneralPath(glyphName, fontSize, arrListCoordinates, arrListCommands, this.getUnits_per_em());
            }
        }
    }

    /**
     * Gets supported encodings.
     *
     * @return supported encoding
     */
    public List<EncodingType> getSupportedEncodings() {
        ArrayList<EncodingType> arrEnc = new ArrayList<EncodingType>();
        EncodingTable encodingTable = fonts.get(0).getEncoding();
        if (encodingTable instanceof ByteToIndexTable) {
            arrEnc.add(EncodingType.Standard);
        } else if (encodingTable instanceof MacCharsetMap) {
            arrEnc.add(EncodingType.Expert);
        }

        arrEnc.add(EncodingType.Standard);
        return arrEnc;
    }

    /**
     * Check whether input font file is supported or not
     *
     * @param input the file reference containing the font
     * @return true if the font is supported, false otherwise
     * @throws IOException
     */
    public boolean check(FontReader input) throws IOException {
        this.reader = input;

        String strHdr = "";
        String firstLine = input.readLine();
        if (firstLine.indexOf(XFEException.decodeString("")) == -1) {
            dataOffset = 0;
        } else {
            // Skip the text header lines up to the start of the font data
            while ((!strHdr.startsWith(XFEException.decodeString(""))) ||
                    (strHdr.indexOf(XFEException.decodeString("")) == -1)) {
                strHdr = input.readLine();
            }
            dataOffset = input.getFilePointer();
        }

        input.setFilePointer(dataOffset);
        int major = input.readCard8();
        int minor = input.readCard8();
        int hdrSize = input.readCard8();
        int offSize = input.readOffSize();

        if ((major == 1) && (hdrSize >= 4) && (offSize <= 4)) {
            return true;
        }

        return false;
    }

    /**
     * Reads font data from CID-keyed font files
     *
     * @param input Reference to the input file to be read
     * @return List<CFFFontData> containing the font data
     * @throws IOException
     */
    public List<CFFFontData> readCIDData(FontReader input) throws IOException {
        CFFHandler cffHandler = new CFFHandler();
        fonts = new java.util.ArrayList<CFFFontData>();
        fontType = FontType.Type1;
        cffHandler.cidKeyed = true;
        fonts = cffHandler.readCFFData(input);
        return fonts;
    }

    // getters
    public String getVersion() {
        return ((String) (fonts.get(0).getTopDict().get("")));
    }

    public String getNotice() {
        return ((String) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public String getCopyright() {
        return ((String) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public String getFullName() {
        return ((String) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public String getFamilyName() {
        return ((String) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public String getWeight() {
        return ((String) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public Double getUniqueID() {
        return ((Double) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public int[] getBBox() {
        List<Number> lstBBox = ((List<Number>) (fonts.get(0).getTopDict().get("")));
        int[] bbox = new int[lstBBox.size()];
        for (int i = 0; i < lstBBox.size(); i++) {
            Number intObj = lstBBox.get(i);
            bbox[i] = intObj.intValue();
        }
        return bbox;
    }

    public Double getUnderlinePosition() {
        return ((Double) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public Double getUnderlineThickness() {
        return ((Double) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public Double getItalicAngle() {
        return (_Double.valueOf(((Number) (fonts.get(0).getTopDict().get(""))).doubleValue()));
    }

    public Double getCharstringType() {
        return ((Double) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public Double getStrokeWidth() {
        return ((Double) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public Boolean isFixedPitch() {
        return ((Boolean) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public List<Double> getXUID() {
        return ((List<Double>) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public Double getPaintType() {
        return ((Double) (fonts.get(0).getTopDict().get("")));
    }

    public List<Double> getFontMatrix() {
        return ((List<Double>) (fonts.get(0).getTopDict().get(XFEException.decodeString(""))));
    }

    public String getFontName() {
        return ((String) (fonts.get(0).getFontname()));
    }

    public int getAscent() {
        List<Number> lstBBox = ((List<Number>) (fonts.get(0).getTopDict().get("")));
        return lstBBox.get(3).intValue();
    }

    public int getDescent() {
        List<Number> lstBBox = ((List<Number>) (fonts.get(0).getTopDict().get("")));
        return lstBBox.get(1).intValue();
    }

    /**
     * Gets Units_per_em (otherwise dimension).
     *
     * @return Units_per_em
     */
    public int getUnits_per_em() {
        if (unitsCached) {
            return unitsPerEm;
        } else {
            try {
                List<Double> fontMatrix = (List<Double>)fonts.get(0).getTopDict().get(XFEException.decodeString(""));
                float units_per_em = fontMatrix.get(3).floatValue();
                units_per_em = 1 / Float.parseFloat(_BigDecimal.toPlainString(_BigDecimal.valueOf(units_per_em)));
                units_per_em = Math.round(units_per_em);
                unitsPerEm = (int) units_per_em;
            } catch (NullPointerException e) {
                unitsPerEm = 1000;
            } catch (Exception e) {
                unitsPerEm = 1000;
            }
        }

        unitsCached = true;
        return unitsPerEm;
    }

    /**
     * Returns CharString dictionary
     *
     * @return Map<String, byte[]> CharString dictionary
     */
    public Map<String, byte[]> getCharStringsDict() {
        return ((fonts.get(0).getCharStringsDict()));
    }

    /**
     * Returns the number of properties of the font.
     *
     * @return Number of properties of font.
     * @throws XFEException
     */
    public int getPropertyCount() throws XFEException {
        Map<String, Object> objTopDict = fonts.get(0).getTopDict();
        Map<String, Object> objPrivDict = fonts.get(0).getPrivateDict();
        int returnVal = objTopDict.size() + objPrivDict.size();
        return returnVal;
    }

    /**
     * Returns the name and string values of the properties at particular index.
     *
     * @param index Index of the property whose value is needed
     * @returns Name of the property
     * @throws XFEException
     */
    public FontPropertyInfo getPropertyInfo(int index) throws XFEException {

        Map<String, Object> objTopDict = new LinkedHashMap<String, Object>();
        objTopDict.putAll(fonts.get(0).getTopDict());
        objTopDict.putAll(fonts.get(0).getPrivateDict());

        Iterator<String> it = objTopDict.keySet().iterator();
        ArrayList<String> list = new ArrayList<String>();

        while (it.hasNext()) {
            list.add(it.next());
        }


        String strName = list.get(index);
        Object value = objTopDict.get(strName);
        Class<?> type = value.getClass();

        return new FontPropertyInfo(strName, type, value, strName);
    }

    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }

        if (fontType != null) {
            fontType = null;
        }

        if (fonts != null) {
            fonts.clear();
        }

        if (strings != null) {
            strings.clear();
        }
        if (glyphNames != null) {
            glyphNames.clear();
        }
    }

}
