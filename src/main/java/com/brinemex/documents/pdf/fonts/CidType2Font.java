/*
 * Turns a TrueType font into a PDF Type0 font with a CIDFontType2 descendant and tracks the glyphs
 * that text uses. updateGlyphList(String) maps each character to a glyph code through the TrueType
 * reader, records the code, width and Unicode value in glyphMap, and returns the hex-encoded
 * codes. getData writes the font. If a ToUnicode stream and a descendant dictionary were stored
 * with updateGlyphList(PDFStream, PDFDict), getData first parses them back with the CMap parser to
 * restore glyph entries. getDescendantDict then sorts the glyphs into the glyphs array, which
 * prepareWidths and getToUnicodeCMAP read, so both depend on it having run first.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.pdf.PDF;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFNull;
import com.brinemex.documents.pdf.PDFRect;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.pdf.PDFString;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 * This class represents the Type2 CID font.
 *
 */

final class CidType2Font extends TrueTypeFont {
    
    /**
     * Maps a PDFInteger glyph code to an int[] of glyph code, width and Unicode value.
     * updateGlyphList(String) and getData fill it, and the whole table goes to the reader when the
     * font stream is built.
     */
    private Hashtable glyphMap = new Hashtable();
    /**
     * Snapshot of glyphMap's values sorted by glyph code, rebuilt by setEmptySubsetPrefix. Glyphs
     * added to glyphMap later do not appear here until that method runs again.
     */
    private Object[] glyphs;
    /**
     * Set by updateGlyphList(PDFStream, PDFDict). getData parses it back only when descendantDict
     * is also set.
     */
    private PDFStream toUnicodeStream;
    private PDFDict descendantDict;
    /**
     * Substitute character codes that updateGlyphList(String) tries in order when a character has
     * no metrics of its own.
     */
    static final int[] EMPTY_INTS = {};
    
    /**
     * Each constructor passes its arguments unchanged to the matching TrueTypeFont constructor and
     * only then sets type to 4, so the superclass cannot overwrite it.
     */
    CidType2Font (String filename, int offSet, int length) throws IOException, PDFException {
        
        super (filename, offSet, length);
        this.type = 4;
    }
    
    CidType2Font (String fileName, int offset, int length, int lastBuiltinFontVersion) throws IOException, PDFException {
        
        super (fileName, offset, length, lastBuiltinFontVersion);
        this.type = 4;
    }
    
    CidType2Font (String filename, int offSet, int length, byte maxEmbedLevel, long collectionID, boolean useSystemFont)
    throws IOException, PDFException {
        
        super (filename, offSet, length, maxEmbedLevel, collectionID, useSystemFont);
        this.type = 4;
    }
    
    CidType2Font (String fileName, int offset, int length, int lastBuiltinFontVersion, byte maxEmbedLevel, long collectionID, boolean useSystemFont)
    throws IOException, PDFException {
        
        super (fileName, offset, length, lastBuiltinFontVersion, maxEmbedLevel, collectionID, useSystemFont);
        this.type = 4;
    }
    
    CidType2Font (String fileName, int offset, int length, long collectionID) throws IOException, PDFException {
        
        super (fileName, offset, length, collectionID);
        this.type = 4;
    }
    
    CidType2Font (String fileName, int offset, int length, int lastBuiltinFontVersion, byte maxEmbedLevel, boolean useSystemFont)
    throws IOException, PDFException {
        
        super (fileName, offset, length, lastBuiltinFontVersion, maxEmbedLevel, useSystemFont);
        this.type = 4;
    }
    
    CidType2Font (String fileName, int offset, int length, byte maxEmbedLevel, boolean useSystemFont)
    throws IOException, PDFException {
        
        super (fileName, offset, length, maxEmbedLevel, useSystemFont);
        this.type = 4;
    }
    
    CidType2Font (String fileName, int offset, int length, int lastBuiltinFontVersion, long collectionID)
    throws IOException, PDFException {
        
        super (fileName, offset, length, lastBuiltinFontVersion, collectionID);
        this.type = 4;
    }
    
    /**
     * <p>
     * Method to create a clone of the object.
     * </p>
     * @return Clone object of this object.
     */
    @Override
    public Object clone () {
        
        CidType2Font newObj = (CidType2Font) super.clone();
        // Gives the copy its own table, so glyphs recorded on the copy do not appear in this
        // object. Hashtable.clone is shallow, so the int[] entries themselves are still shared.
        newObj.glyphMap = (Hashtable)this.glyphMap.clone();
        return newObj;
    }
    
    /**
     * Method to parse an Adobe CMAP formatted range mapping line and adds the entries to the specified map.
     */
    private void parseSingleMapping (String line, HashMap ht) throws PDFException {
        
        try {
            
            StringTokenizer st = new StringTokenizer (line);
            int from = 0, to = 0, val = 0;
            String token = st.nextToken();
            
            // A token with the marker has its first and last characters stripped and is read as
            // hex. Any other token is read as decimal; the same rule is used for the second token
            // and the single value.
            if (token.startsWith (PageAlignment.decodeString(""))) {
                token = token.substring (1, token.length() - 1);
                from = Integer.parseInt (token, 16);
            }
            else
                from = Integer.parseInt (token);

            token = st.nextToken();

            if (token.startsWith (PDFRect.unscramble(""))) {
                token = token.substring (1, token.length() - 1);
                to = Integer.parseInt (token, 16);
            }
            else
                to = Integer.parseInt (token);

            String sVal = st.nextToken();

            ArrayList al = null;
            // The tokens after this one are collected until one passes the closing check. Each
            // becomes an Integer, or an int[] when it is a hex token longer than four digits.
            if (sVal.startsWith ("")) {
                sVal = st.nextToken();
                al = new ArrayList();
                int count = 0, i;
                while (!sVal.startsWith ("")) {
                    if (sVal.startsWith (PageAlignment.decodeString(""))) {
                        sVal = sVal.substring (1, sVal.length() - 1);
                        if (sVal.length() > 4){
                            // Longer hex values hold several code points, split into four-digit
                            // groups. For example, eight digits give an int[] of two values.
                            ArrayList tmpList = splitIntoQuads (sVal);
                            int[] tmpVal = new int[tmpList.size()];
                            for (i = 0; i < tmpList.size (); i++) {
                                String hexVal = (String) tmpList.get (i);
                                tmpVal[i] = Integer.parseInt (hexVal, 16);
                            }
                            al.add (tmpVal);
                        }
                        else {
                            count = Integer.parseInt (sVal, 16);
                            al.add (new Integer (count));
                        }
                    }
                    else {
                        count = Integer.parseInt (sVal);
                        al.add (new Integer (count));
                    }
                    sVal = st.nextToken();
                }
            }
            else
                token = sVal;

            if (al == null) {
                if (token.startsWith (PDFRect.unscramble(""))) {
                    token = token.substring (1, token.length() - 1);
                    val = Integer.parseInt (token, 16);
                }
                else
                    val = Integer.parseInt (token);

                if (from == to)
                    ht.put (new Integer (from), new Integer (val));
                else {
                    // For example, from 0x20, to 0x22 and value 0x41 give 0x20→0x41, 0x21→0x42 and
                    // 0x22→0x43. If to is below from, nothing is added.
                    int i = val, count = from;
                    while (count <= to) {
                        ht.put (new Integer (count), new Integer (i));
                        ++count;
                        ++i;
                    }
                }
            }
            else {
                // Element i of the list goes to code from + i, so the list length, not to, decides
                // how many codes are filled.
                int count = from, i = 0;
                while (i < al.size()) {
                    ht.put (new Integer (count), al.get (i));
                    ++i;
                    ++count;
                }
            }
        }
        catch (Exception e) {
            // Any failure, such as a missing token or a bad number, becomes a PDFException.
            // Entries already put into ht stay there.
            throw new PDFException (ExceptionMessages.getString (PageAlignment.decodeString("")));
        }
    }
    
    /**
     * Method to parse CMAP loaded into the specified stream.
     * Mappings in the CMAP are added to the specified map.
     */
    private void parseCMap (InputStream inputStrm, HashMap ht) throws PDFException {

        // A null stream adds nothing and leaves ht as it was.
        if (inputStrm == null)
            return;

        // InputStreamReader decodes with the platform default charset.
        BufferedReader br = new BufferedReader (new InputStreamReader (inputStrm));

        try {
            String line = br.readLine();
            StringTokenizer st = null;
            int count = 0, i;

            while (line != null) {
                if (!line.startsWith (PDFRect.unscramble(""))) {
                    if (line.indexOf (PageAlignment.decodeString("")) != -1 || line.indexOf (PDFRect.unscramble("")) != -1 || line.indexOf (PageAlignment.decodeString("")) != -1) {
                        st = new StringTokenizer (line);
                        // The first token of a section opening line is the number of entry lines
                        // that follow.
                        count = Integer.parseInt (st.nextToken());
                        i = 0;
                        while (i < count) {
                            line = br.readLine();
                            if (line == null)
                                throw new PDFException (ExceptionMessages.getString (PDFRect.unscramble("")));
                            // Lines with this marker are skipped. Incrementing count together with
                            // i means they do not use up the declared number of entries.
                            if (!line.startsWith (PageAlignment.decodeString(""))) {
                                int commentIndex = line.indexOf (PDFRect.unscramble(""));
                                if (commentIndex != -1)
                                    line = line.substring (0, commentIndex);
                                // Range lines need three tokens, so the brackets are spaced out
                                // first when the tokens run together.
                                line = spaceBrackets (line, 3);
                                parseSingleMapping (line, ht);
                            }
                            else
                                ++count;
                            ++i;
                        }
                    }
                    else if (line.indexOf (PageAlignment.decodeString("")) != -1 || line.indexOf (PDFRect.unscramble("")) != -1 || line.indexOf (PageAlignment.decodeString("")) != -1)  {
                        st = new StringTokenizer (line);
                        count = Integer.parseInt (st.nextToken());
                        i = 0;
                        while (i < count) {
                            line = br.readLine();
                            if (line == null)
                                throw new PDFException (ExceptionMessages.getString (PDFRect.unscramble("")));
                            if (!line.startsWith (PageAlignment.decodeString(""))) {
                                int commentIndex = line.indexOf (PDFRect.unscramble(""));
                                if (commentIndex != -1)
                                    line = line.substring (0, commentIndex);
                                line = spaceBrackets (line, 2);
                                parseCidLine (line, ht);
                            }
                            else
                                ++count;
                            ++i;
                        }    
                    }
                    else if (line.indexOf (PageAlignment.decodeString("")) != -1) {
                    }
                } // Resource additions
                else if (line.indexOf (PDFRect.unscramble("")) != -1 && line.indexOf (PageAlignment.decodeString("")) != -1 ) {
                    StringTokenizer tok = new StringTokenizer (line);
                    if (tok.countTokens() == 3) {
                        tok.nextToken();
                        tok.nextToken();
                        String tmp = tok.nextToken();
                        if (tmp.startsWith (PDFRect.unscramble("")))
                            tmp = tmp.substring (1, tmp.length() - 1);
                        loadCMapResource (tmp, ht);
                    }
                }
                
                line = br.readLine();
            }
        }
        catch (Exception e) {
            // Any failure, including a nested resource that cannot be loaded, empties ht. After an
            // exception the caller never sees a partly filled map.
            ht.clear();
            throw new PDFException (ExceptionMessages.getString (PageAlignment.decodeString("")));
        }
    }
    
    /**
     * Method to parse a single CID mapping line and add the entry to the specified map.
     */
    private void parseCidLine (String line, HashMap ht) throws PDFException {
        
        try {
            
            StringTokenizer st = new StringTokenizer (line);
            int from = 0, to = 0, count = 0, i;
            String token = st.nextToken();
            
            if (token.startsWith (PageAlignment.decodeString(""))) {
                token = token.substring (1, token.length() - 1);
                from = Integer.parseInt (token, 16);
            }
            else
                from = Integer.parseInt (token);

            token = st.nextToken();
            if (token.startsWith (PDFRect.unscramble(""))) {
                token = token.substring (1, token.length() - 1);
                if (token.length() > 4) {
                    ArrayList tmpList = splitIntoQuads (token);
                    int[] tmpVal = new int[tmpList.size()];
                    for (i = 0; i < tmpList.size (); i++) {
                        String hexVal = (String) tmpList.get (i);
                        tmpVal[i] = Integer.parseInt (hexVal, 16);
                    }
                    ht.put (new Integer (from), tmpVal);
                }
                else {
                    to = Integer.parseInt (token, 16);
                    ht.put (new Integer (from), new Integer (to));
                }
            }
            else {
                
                to = Integer.parseInt (token);
                ht.put (new Integer (from), new Integer (to));
            }
        }
        catch (Exception e) {
            throw new PDFException (ExceptionMessages.getString (PageAlignment.decodeString("")));
        }
    }

    
    /**
     * Hex digits of a glyph code with a prefix chosen by their count. Codes of one to three digits
     * get a length-specific prefix, and four or more digits are returned unchanged.
     */
    private String formatHexCode (int code) {
        
        String hexVal = Integer.toHexString (code);
        switch (hexVal.length()) {
            case 0: {
                hexVal = "";
                break;
            }
            case 1: {
                hexVal = PDFRect.unscramble("") + hexVal;
                break;
            }
            case 2: {
                hexVal = PageAlignment.decodeString("") + hexVal;
                break;
            }
            case 3: {
                hexVal = "" + hexVal;
                break;
            }
        }
        return hexVal;
        
    }
    
    /**
     * Method to collect the glyph entries and sort them by glyph code.
     */
    private void setEmptySubsetPrefix () {
        
        glyphs = glyphMap.values().toArray();
        Arrays.sort (glyphs, new Comparator() {
            public int compare (Object o1, Object o2) {
                // Element 0 is the glyph code. Explicit comparisons avoid the overflow that
                // subtracting two ints could cause.
                int val1 = (((int[]) o1)[0]);
                int val2 = (((int[]) o2)[0]);
                return val1 < val2 ? -1 : (val1 == val2 ? 0 : 1);
            }
        });
    }
    
    /**
     * <p>
     * Returns the dictionary of the descendant CIDFont.
     * </p>
     * @return A PDFDict of the Descendant Font.
     */
    public synchronized PDFDict getDescendantDict () {

        setEmptySubsetPrefix();
        
        HashMap descendantFontDict = new HashMap();
        descendantFontDict.put (new PDFName ("Type"), new PDFName ("Font"));
        descendantFontDict.put (new PDFName ("Subtype"), new PDFName ("CIDFontType2"));
        descendantFontDict.put (new PDFName ("BaseFont"), new PDFName (getBaseFontName()));
        descendantFontDict.put (new PDFName (""), new PDFName (PDFRect.unscramble("")));
        HashMap sysInfo = new HashMap();
        
        sysInfo.put (new PDFName (PageAlignment.decodeString("")), PDFInteger.DUMMY);
        sysInfo.put (new PDFName (PDFRect.unscramble("")), new PDFString (PageAlignment.decodeString("")));
        sysInfo.put (new PDFName (PDFRect.unscramble("")), new PDFString (PageAlignment.decodeString("")));
        
        descendantFontDict.put (new PDFName ("CIDSystemInfo"), new PDFDict (sysInfo));
        descendantFontDict.put (new PDFName (""), new PDFInteger (1000));
        // Must follow setEmptySubsetPrefix, since prepareWidths walks the freshly sorted glyphs.
        ArrayList wArray = prepareWidths();
        if (wArray.size() != 0){
            PDFArray pw = new PDFArray (wArray);
            descendantFontDict.put (new PDFName (""), pw);
        }
        
        return new PDFDict (descendantFontDict);
    }
    
    /**
     * Method to create a PDFStream out of the contents of embedded font.
     */
    public PDFStream createStream (byte embedLimitation) throws IOException, PDFException {
        
        // An embed limitation of 0 means nothing is embedded. Otherwise the reader builds the
        // stream from the glyphs recorded in glyphMap.
        if (embedLimitation == 0)
            return null;
        else
         return ttfReader.createStream (embedLimitation, glyphMap);
    }

    /**
     * <p>
     * Returns a ToUnicode stream for the font.
     * </p>
     * @return A PDFStream of the ToUnicode map.
     */
    public synchronized PDFStream getToUnicodeCMAP() {
        
        if (glyphs.length == 0)
            return null;
        
        // The header carries the lowest and highest glyph code, which are first and last because
        // glyphs is sorted.
        StringBuffer cmap = new StringBuffer (PDFRect.unscramble("") + toHexPadded (((int[]) glyphs[0])[0]) +
                    toHexPadded (((int[]) glyphs[glyphs.length - 1])[0]) + PageAlignment.decodeString("") + PDFRect.unscramble(""));
            int len = 0;
            for (int i = 0; i < glyphs.length; ++i) {
                if (len == 0) {
                    if (i != 0)
                        cmap.append (PageAlignment.decodeString(""));
                    // Entries are grouped in blocks of at most 100, each opened by its count and,
                    // after the first, preceded by the closing of the previous block. For example,
                    // 250 glyphs give blocks of 100, 100 and 50.
                    len = Math.min (100, glyphs.length - i);
                    cmap.append (len).append(PDFRect.unscramble(""));
                }
                --len;
                int[] currentVal = (int[]) glyphs[i];
                String unicodeVal = toHexPadded (currentVal[0]);

                // Each entry writes the glyph code twice, as a one-code range, followed by its
                // Unicode value from element 2.
                cmap.append (unicodeVal).append (unicodeVal)
                .append (toHexPadded (currentVal[2])).append(PageAlignment.decodeString(""));
            }
        
            cmap.append (PDFRect.unscramble(""));
            
            // getBytes without a charset uses the platform default.
            byte []results = cmap.toString().getBytes();
        
        return new PDFStream (new PDFDict (new HashMap()), ByteBuffer.wrap (results));
    }
    
    /**
     * Takes 5 − n characters from the decoded prefix before the n hex digits, so a two-digit value
     * takes three prefix characters. Numbers must fit in five hex digits, or the end index turns
     * negative and substring throws.
     */
    private static String toHexPadded (int number) {
        
        String hex = Integer.toHexString (number);
        return PageAlignment.decodeString("").substring (0, 5 - hex.length()) + hex + PDFRect.unscramble("");
    }
    
    /**
     * Method to split the given String into 4 character (code point) blocks.
     */
    private static ArrayList splitIntoQuads (String str) {
        
        ArrayList codePointList = new ArrayList();
        int start = 0, end = 4;
        String s = "";
        // For example, a ten-character string gives two full groups, with start at 8 when the loop
        // stops, and its two leftover characters are handled below.
        do {
            s = str.substring( start, end );
            codePointList.add ( s );
            start += 4;
            end   += 4;
        } while (start < str.length() && end <= str.length());
        
        // The leftover characters form a last group, with the padding string appended once for
        // each missing character.
        if (start < str.length()) {
            s = str.substring (start);
            if (s.length() < 4) {
                int tail = (4 - s.length());
                for (int i = 0; i < tail; ++i)
                    s += "";
            }
            codePointList.add (s);
        }
        
        return codePointList;
    }

    
    /**
     * Method to space out the bracktes in the given string,
     * so that it can be tokenized without any problem.
     */
    private static String spaceBrackets (String str, int count) {

        StringTokenizer st = new StringTokenizer (str);

	if (st.countTokens() == count)
		return str;

        StringBuffer sb = new StringBuffer();
        int startIndex = 0, index = str.indexOf ('<');

        while (index != -1) {
            if (index != 0) {
                sb.append (str.substring (startIndex, index));
                sb.append (PDFRect.unscramble(""));
                startIndex = index;
            }
            index = str.indexOf ('<', index + 1);
        }

        sb.append (str.substring (startIndex));

        String spaceSepStr = sb.toString();

        // StringBuffer.delete caps the end at the current length, so passing capacity empties the
        // buffer for the second pass.
        sb.delete (0, sb.capacity());

        startIndex = 0;
        index = spaceSepStr.indexOf ('>');
        while (index != -1) {
            // A '>' at the very end gets no separator after it. The loop stops there because
            // nothing follows.
            if (index == (spaceSepStr.length() - 1)) {
                sb.append (spaceSepStr.substring (startIndex));
                startIndex = index + 1;
                break;
            }
            sb.append (spaceSepStr.substring (startIndex, index + 1));
            sb.append (PageAlignment.decodeString(""));
            startIndex = index + 1;
            index = spaceSepStr.indexOf ('>', index + 1);
        }

        if (startIndex < spaceSepStr.length())
            sb.append (spaceSepStr.substring (startIndex));

        return sb.toString();
    }
    
    /**
     * Method to prepare an ArrayList of width values of all the modified characters from the Font.
     * @return An ArrayList of width values as Integers prefixed by the first character code.
     */
    public ArrayList prepareWidths () {
        
        ArrayList wArray = new ArrayList();
        ArrayList cArray = new ArrayList();
        int prevCode = -1, currentCode = -1;
        PDFInteger tmpInt;
        int[] charWidth = null;
        
        for (int i = 0; i < glyphs.length; ++i) {
            if (!PDFNull.isNull (glyphs[i])) {
                charWidth = (int[]) glyphs[i];
            if (charWidth[1] != 1000) {
                currentCode = charWidth[0];
                // A code one above the last kept code extends the open run. Any other code closes
                // the run and starts a new one. For example, codes 3 (500), 4 (600) and 9 (700)
                // give [3 [500 600] 9 [700]]. A width-1000 glyph between two codes leaves prevCode
                // unchanged, so it splits the run.
                if (currentCode == (prevCode + 1)) {
                    cArray.add (tmpInt = new PDFInteger (charWidth[1]));
                }
                else {
                    if (cArray.size() != 0) {
                        PDFArray pArray = new PDFArray (cArray);
                        wArray.add (pArray);
                        cArray = new ArrayList();
                    }
                    wArray.add (tmpInt = new PDFInteger (currentCode));
                    cArray.add (tmpInt = new PDFInteger (charWidth[1]));
                }
                prevCode = currentCode;
            }
        }
        }
         
        if (cArray.size() != 0) {
            PDFArray pArray = new PDFArray (cArray);
            wArray.add (pArray);
        }
        return wArray;
    }
    
    /**
     * Method to map the given text to glyph codes, record the glyphs used
     * and return the encoded glyph codes.
     */
    public synchronized byte[] updateGlyphList (String text) throws IOException, PDFException {
        
        int len         = text.length();
        int[] charInfo  = null;
        char[] cArray   = new char[len];
        byte[] results  = null;
        StringBuffer sb = new StringBuffer();
        int subCount    = 0;
        char s          = 0;
        int ignoreChar  = 0;
        int code;
        PDFInteger key;
        
        
        try {
            
            for (int i = 0; i < len; ++i) {
                
                s = text.charAt (i);
                
                charInfo = ttfReader.getMacOrWinCharMetrics(s);
                if (PDFNull.isNull(charInfo)) {
                    // fall back to the first substitute character that has metrics
                    for (int j = 0; j < EMPTY_INTS.length; j++) {
                        
                        ignoreChar = EMPTY_INTS[j];
                        
                        charInfo = ttfReader.getMacOrWinCharMetrics(ignoreChar);
                        if (!PDFNull.isNull(charInfo)){
                            code = charInfo[0];
                            key = new PDFInteger(code);
                            
                            // Only the first character seen for a glyph stores its Unicode value.
                            // A later character that maps to the same glyph keeps the earlier one.
                            if(!glyphMap.containsKey(key))
                                glyphMap.put(key, new int[]{code, charInfo[1], s});
                            
                            cArray[subCount++] = (char)(code);
                            
                            // The returned bytes are these hex strings joined in text order.
                            sb.append(formatHexCode(code));
                            break;
                        }
                    }
                }
                else {
                
                    code = charInfo[0];
                    key = new PDFInteger(code);
                
                    if(!glyphMap.containsKey(key))
                        glyphMap.put(key, new int[]{code, charInfo[1], s});
                    cArray[subCount++] = (char)(code);
                
                    sb.append(formatHexCode(code));
                }
            }
            
            String codes = sb.toString();
            // Encodes with the charset named by the unscramble call. An unsupported charset name
            // becomes a PDFException.
            results = codes.getBytes(PDFRect.unscramble(""));
        
        }
        catch (UnsupportedEncodingException e) {
            throw new PDFException (ExceptionMessages.getString (PageAlignment.decodeString("")));
        }
       
        return results;
    }
    
    /**
     * <p>
     * Method to dispose the object.
     * </p>
     */
    public void dispose() throws IOException {
        super.dispose();
    }
    
    private void parseCMapBuffer (HashMap ht, ByteBuffer buffer) throws PDFException {
       
        byte[] moves = null;
        // A writable array-backed buffer hands over its backing array directly. Otherwise every
        // byte up to capacity is copied with absolute get, which leaves the buffer's position
        // untouched. Both paths read the whole capacity rather than stopping at the limit.
        if (buffer.hasArray() && !buffer.isReadOnly())
            moves = buffer.array();
        else {
            moves = new byte[buffer.capacity()];
            for(int i = 0; i < buffer.capacity(); i++)
                moves[i] = buffer.get(i);
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(moves);
        parseCMap(bais, ht);
    }
    
    /**
     * <p>
     * Stores the ToUnicode stream and the descendant font dictionary
     * used when the font data is written.
     * </p>
     */
    public synchronized void updateGlyphList(PDFStream toUniCodeStream, PDFDict descendantFontDict) {

        toUnicodeStream = toUniCodeStream;
        descendantDict = descendantFontDict;

    }
    /**
     * Method to load the CMap resource from the class path into the provided map.
     */
    
    private void loadCMapResource (String resource, HashMap ht) throws PDFException {
        
        InputStream resourceStream = null;
        
        try {
            String path = "com/brinemex/documents/pdf/cmaps/" + resource;
            resourceStream = PDF.class.getClassLoader().getResourceAsStream(path);
            
            // A missing resource fails with its name appended to the message.
            if (resourceStream == null)
                throw new PDFException(ExceptionMessages.getString (PageAlignment.decodeString(""))
                                        + PDFRect.unscramble("") + resource);
            
            parseCMap (resourceStream, ht);
        }
        catch (PDFException exp) {
            // PDFExceptions, including those from parseCMap, pass through unchanged. Only other
            // exceptions get the generic message.
            throw exp;
        }
        catch (Exception e) {
            throw new PDFException (ExceptionMessages.getString (PageAlignment.decodeString("")));
        }
        finally {
            if (resourceStream != null){
                // Errors while closing are ignored, so they cannot hide the parse result or an
                // earlier exception.
                try {
                    resourceStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Method to fill the specified map with the Type0 font entries,
     * restoring glyphs from the stored ToUnicode stream and widths first.
     */
    @Override
    public void getData (HashMap hm) throws IOException, PDFException {
        
        hm.put (new PDFName ("Subtype"), new PDFName ("Type0"));
        hm.put (new PDFName ("BaseFont"), new PDFName (getBaseFontName()));
        hm.put (new PDFName ("Encoding"), new PDFName (PDFRect.unscramble("")));
        
        if (toUnicodeStream != null && descendantDict != null) {
            HashMap unicodeMap = new HashMap();
            parseCMapBuffer (unicodeMap, toUnicodeStream.getBuffer());
            PDFArray widths = (PDFArray) descendantDict.getMap().get (new PDFName (""));
            if (widths != null) {
                int i = 0;
                while (i < widths.getList().size()) {
                    PDFInteger startCode = (PDFInteger) widths.getList().get (i);
                    int code = startCode.getInt();
                    ++i;
                    PDFArray runWidths = (PDFArray) widths.getList().get (i);
                    ++i;
                    int[] widthValues = new int[runWidths.getList().size()];
                    for (int j = 0; j < widthValues.length; j++) {
                        widthValues[j] = ((PDFInteger) runWidths.getList().get (j)).getInt();
                        PDFInteger key = new PDFInteger (code);
                        int[] glyph = (int[]) glyphMap.get (key);
                        if (glyph == null) {
                            Object unicode = unicodeMap.get (new Integer (code));
                            // The Unicode value is the first element of an int[] mapping, the
                            // Integer itself, or 0 when the ToUnicode map has no entry for the
                            // code.
                            glyphMap.put (key, new int[]{code, widthValues[j], unicode instanceof int[] ? ((int[]) unicode)[0] : unicode == null ? 0 : (Integer) unicode});
                        }
                        ++code;
                    }
                }
            }
            // the glyphs of the default width 1000 are only in the ToUnicode map
            for (Object c : unicodeMap.keySet()) {
                PDFInteger key = new PDFInteger (((Integer) c).intValue());
                Object unicode = unicodeMap.get (c);
                if (glyphMap.get (key) == null)
                    glyphMap.put (key, new int[]{key.getInt(), 1000, unicode instanceof int[] ? ((int[]) unicode)[0] : (Integer) unicode});
            }
        }
        
        // Runs after the restore, so the re-sorted glyphs include the restored entries.
        PDFDict descendantFontDict = getDescendantDict();
        if (descendantFontDict != null) {
            hm.put (new PDFName ("DescendantFonts"), descendantFontDict);
            // The font descriptor gets the base font name whether or not a stream is embedded. The
            // stream is added under the Rubicon_Embedded key only when createStream returns one.
            PDFStream fontStream = createStream (getEmbedType());
            if (fontStream != null) {
                PDFDict fontDescriptor = getFontDescriptor();
                fontDescriptor.getMap().put (new PDFName ("FontName"), new PDFName (getBaseFontName()));
                descendantFontDict.getMap().put (new PDFName ("Rubicon_Embedded"), fontStream);
                descendantFontDict.getMap().put (new PDFName ("FontDescriptor"), fontDescriptor);
            }
            else {
                PDFDict fontDescriptor = getFontDescriptor();
                fontDescriptor.getMap().put (new PDFName ("FontName"), new PDFName (getBaseFontName()));
                descendantFontDict.getMap().put (new PDFName ("FontDescriptor"), fontDescriptor);
            }
        }
        
        // Comes after getDescendantDict, which refreshed glyphs. When no glyphs are recorded,
        // ToUnicode is left out.
        PDFStream toUnicode = getToUnicodeCMAP();
        if (toUnicode != null)
            hm.put (new PDFName ("ToUnicode"), toUnicode);
    }
    
}
