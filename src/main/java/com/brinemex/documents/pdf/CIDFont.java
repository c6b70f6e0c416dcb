/*
 * Decodes the strings drawn with a CID-keyed PDF font into Unicode text, and maps CIDs to glyph
 * IDs. Setters supply the registry, ordering, CMap name or data, embedding flag and CID-to-GID
 * table. The code-to-Unicode maps are built lazily through CMapParser, by ensureUnicodeMapLoaded
 * or ensureMappingsLoaded. Both loaders return early once their maps exist, so the setters must
 * run before the first text call. Each text method then picks a decoder by which maps turned out
 * non-empty: decodeCIDTextDirect reads fixed two-byte codes, decodeCIDTextWithMaps tries one-byte
 * then two-byte lookups, and mapTextThroughMap replaces characters one by one.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;
import com.brinemex.documents.word.ThemeFont;

import java.awt.Font;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

class CIDFont extends AbstractPdfFont
{

    /**
     * The three CID font kinds a caller can pass as cidFontType; nothing in this class branches on
     * them.
     */
    static final int CID_FONT_TYPE_1 = 1;
    static final int CID_FONT_TYPE_2 = 2;
    static final int CID_FONT_TYPE_3 = 3;
    int cidFontType; 
    private int writingMode;
    /**
     * Stays 0 until setCodeLength is called; no decoder here reads it, because they derive the
     * code width from the maps instead.
     */
    private int codeLength = 0;
    /**
     * Gates most of the loading branches in ensureUnicodeMapLoaded: without it, only a ToUnicode
     * stream is loaded.
     */
    private boolean embedded = false;
    private String cMapString;
    /**
     * When true, the CMap is taken from cMapSource and cMapBuffer instead of the named resource in
     * cMapString.
     */
    private boolean usesCMapData;
    private String registry = "";
    private String ordering = "";
    private ByteBuffer cMapBuffer;
    private ByteBuffer cidToGidMap;
    /**
     * Only a String, which is loaded as a named CMap resource, or a ByteBuffer, which is parsed as
     * CMap data, is used; any other type is ignored by both loaders.
     */
    private Object cMapSource;
    /**
     * Filled by the CMap loaders, keyed by Integer one-byte codes. A value is either an Integer
     * holding one character or an int[] holding several.
     */
    private HashMap oneByteMappings;
    /**
     * Same value shapes as oneByteMappings, but keyed by two-byte codes; for example, the hex
     * digits 0041 give the key 0x41.
     */
    private HashMap twoByteMappings;
    /**
     * Built from a resource whose name joins the registry and the ordering. It is used for
     * non-embedded text when a ToUnicode map is absent.
     */
    private HashMap nonEmbeddedMap;
    
    String getOrdering()
    {
        return ordering;
    }

    
    void setRegistry(String newRegistry)
    {
        registry = newRegistry;
    }

    
    
    void setOrdering(String newOrdering)
    {
        ordering = newOrdering;
    }

    
   
    void setCIDToGIDMap(ByteBuffer gidMap)
    {
        cidToGidMap = gidMap;
    }

    
    void setEmbedded(boolean isEmb)
    {
        embedded = isEmb;
    }

   
    boolean isEmbedded()
    {
        return embedded;
    }

    
    void setCodeLength(int length)
    {
        codeLength = length;
    }

    
    int getCodeLength()
    {
        return codeLength;
    }

    
    void setUsesCMapData(boolean usesCMapData)
    {
        this.usesCMapData = usesCMapData;
    }

    
    void setCMapBuffer(ByteBuffer b)
    {
        cMapBuffer = b;
    }

    
    void setCMapString(String mapName)
    {
        cMapString = mapName;
    }

    
    void setCMapSource(Object src)
    {
        cMapSource = src;
    }

    
    String getRegistry()
    {
        return registry;
    }

    @Override
    protected String getEncodedTextForNonEmbFont(String text) throws PDFException
    {
        ensureUnicodeMapLoaded();
        if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty())
            return mapTextThroughMap(charCodeToUnicodeMap, text);
        else if (twoByteMappings != null && !twoByteMappings.isEmpty() && nonEmbeddedMap != null)
            return mapTextThroughMap(nonEmbeddedMap, text);
        else
            return text;
    }

    
    /**
     * With a CID-to-GID table, a non-null map is enough to choose map decoding, even when it is
     * empty. Without one, a map must hold entries; otherwise the codes are read as raw two-byte
     * values.
     */
    protected String getCIDTextForEmbFont(String text, boolean cidHexString, HashMap charCodeMap) throws PDFException
    {
        ensureMappingsLoaded();
        if (cidToGidMap != null)
        {
            if (twoByteMappings != null || oneByteMappings != null)
                return decodeCIDTextWithMaps(text, cidHexString, charCodeMap);
            else
                return decodeCIDTextDirect(text, cidHexString, charCodeMap);
        }
        else if ((twoByteMappings != null && twoByteMappings.size() > 0) || (oneByteMappings != null && oneByteMappings.size() > 0))
            return decodeCIDTextWithMaps(text, cidHexString, charCodeMap); 
        else
            return decodeCIDTextDirect(text, cidHexString, charCodeMap);
    }

    
    /**
     * When a ToUnicode map exists, the codes are only split into raw values here and that map is
     * not consulted; a caller can later run the results through it.
     */
    protected String getCIDTextForNonEmbFont(String text, boolean cidHexString, HashMap charCodeMap) throws PDFException
    {
        ensureUnicodeMapLoaded();
        if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty())
            return decodeCIDTextDirect(text, cidHexString, charCodeMap);
        else if (twoByteMappings != null && twoByteMappings.size() != 0 || oneByteMappings != null && oneByteMappings.size() > 0)
            return decodeCIDTextWithMaps(text, cidHexString, charCodeMap);
        else
            return decodeCIDTextDirect(text, cidHexString, charCodeMap);
    }
    
    @Override
    protected void dispose() throws IOException
    {
        if(twoByteMappings != null) twoByteMappings.clear();
        if(oneByteMappings != null)oneByteMappings.clear();
        if(nonEmbeddedMap != null)nonEmbeddedMap.clear();
        if(charCodeToUnicodeMap != null)charCodeToUnicodeMap.clear();
        super.dispose();
    }

    /**
     * Order of sources: a ToUnicode stream, then a predefined resource named from registry and
     * ordering for font types 4 and 5, then CMap data, then a named CMap. It is synchronized, so
     * concurrent first calls build the maps only once.
     */
    private synchronized void ensureUnicodeMapLoaded() throws PDFException
    {

        // Skips loading when a ToUnicode map exists, or when two-byte mappings exist and either
        // the registry-ordering map is built or the font is not embedded.
        if(charCodeToUnicodeMap != null || (twoByteMappings != null && twoByteMappings.size()> 0 && (nonEmbeddedMap != null || !embedded)))
            return;
        CMapParser parser = new CMapParser();
        if (ToUnicodeStream != null)
        {
            if (charCodeToUnicodeMap == null)
                charCodeToUnicodeMap = new HashMap();
            parser.parseCMapBuffer(ToUnicodeStream, charCodeToUnicodeMap);
        }
        else 
        {
            if((fontType == 4 || fontType == 5) && embedded)
            {
                if (charCodeToUnicodeMap == null)
                    charCodeToUnicodeMap = new HashMap();
                // For font types 4 and 5, the resource name is registry and ordering joined with
                // decoded pieces. A name with a particular decoded prefix is replaced by a fixed
                // decoded name.
                String tempMapName = registry + ThemeFont.decodeText("") + ordering
                        + OOXMLPackagePartRelationship.decodeString("") + ThemeFont.decodeText(""); 
                if(tempMapName.toLowerCase().startsWith(OOXMLPackagePartRelationship.decodeString("")))
                    tempMapName = ThemeFont.decodeText("");
                parser.loadCMapResource(tempMapName, charCodeToUnicodeMap,null, false);
            }
            else if (usesCMapData && embedded)
            {
                // Both maps are recreated here, so any entries loaded earlier are discarded before
                // the source and the buffer are parsed into them.
                twoByteMappings = new HashMap();
                oneByteMappings = new HashMap();
                if(cMapSource != null)
                {
                    if(cMapSource instanceof String)
                    {
                        String mapName = (String)cMapSource; 
                        parser.loadCMapResource(mapName, twoByteMappings, oneByteMappings,true);
                    }
                    else if(cMapSource instanceof ByteBuffer)
                    {
                        ByteBuffer buffer = (ByteBuffer)cMapSource;  
                        parser.parseCMapBufferWithFallback(buffer, twoByteMappings, oneByteMappings,true);
                    }
                }
                // cMapBuffer is parsed after cMapSource and into the same maps, so both contribute
                // entries.
                if (cMapBuffer != null)
                    parser.parseCMapBufferWithFallback(cMapBuffer, twoByteMappings, oneByteMappings,true);
                if (nonEmbeddedMap == null)
                {
                    nonEmbeddedMap = new HashMap();
                }
                // Also loads the registry-ordering resource, so that getEncodedTextForNonEmbFont
                // has a Unicode fallback for these codes.
                String tempMapName = registry + OOXMLPackagePartRelationship.decodeString("") + ordering
                        + ThemeFont.decodeText("") + OOXMLPackagePartRelationship.decodeString(""); 
                parser.loadCMapResource(tempMapName, nonEmbeddedMap, null, false);
            }
            else if (cMapString != null && !cMapString.toLowerCase().startsWith(ThemeFont.decodeText("")))
            {
                if (embedded)
                {
                    if (twoByteMappings == null)
                    {
                        twoByteMappings = new HashMap();
                        oneByteMappings = new HashMap();
                    }
                    parser.loadCMapResource(cMapString, twoByteMappings, oneByteMappings,true);
                    if (nonEmbeddedMap == null)
                    {
                        nonEmbeddedMap = new HashMap();
                    }
                    String tempMapName = registry + OOXMLPackagePartRelationship.decodeString("") + ordering
                            + ThemeFont.decodeText("") + OOXMLPackagePartRelationship.decodeString(""); 
                    parser.loadCMapResource(tempMapName, nonEmbeddedMap, null, false);
                }
            }
        }
        // When no ToUnicode entries were found and any of the other three maps is missing or
        // empty, all of the maps are emptied but left non-null. A later call then returns early at
        // the first check only if a map that check tests is non-null.
        if (    (charCodeToUnicodeMap == null || charCodeToUnicodeMap.isEmpty()) &&
                (twoByteMappings == null || twoByteMappings.isEmpty() ||
                oneByteMappings == null || oneByteMappings.size()==0 ||
                nonEmbeddedMap == null || nonEmbeddedMap.isEmpty()) )
        {
            if(charCodeToUnicodeMap != null) charCodeToUnicodeMap.clear();
            if(twoByteMappings != null) twoByteMappings.clear();
            if(oneByteMappings != null) oneByteMappings.clear();
            if(nonEmbeddedMap != null) nonEmbeddedMap.clear();
        }
    }

    /**
     * Loads the one-byte and two-byte code maps, but not the Unicode maps, for font types other
     * than 4 and 5. A non-null map of either kind means the loading already ran.
     */
    private synchronized void ensureMappingsLoaded() throws PDFException
    {
        if(twoByteMappings != null || oneByteMappings != null)
            return ;
        if ( fontType != 4 && fontType != 5)
        {            
            CMapParser parser = new CMapParser();
            // CMap data has priority over the CMap name; when neither applies, the maps stay null
            // and the callers fall back to decodeCIDTextDirect.
            if (usesCMapData)
            {
                twoByteMappings = new HashMap();
                oneByteMappings = new HashMap();
                if(cMapSource != null)
                {
                    if(cMapSource instanceof String)
                    {
                        String mapName = (String)cMapSource; 
                        parser.loadCMapResource(mapName, twoByteMappings, oneByteMappings,true);
                    }
                    else if(cMapSource instanceof ByteBuffer)
                    {
                        ByteBuffer buffer = (ByteBuffer)cMapSource;  
                        parser.parseCMapBufferWithFallback(buffer, twoByteMappings, oneByteMappings,true);
                    }
                }
                if(cMapBuffer != null)
                    parser.parseCMapBufferWithFallback(cMapBuffer, twoByteMappings, oneByteMappings, true);
            }
            else if (cMapString != null && !cMapString.toLowerCase().startsWith(OOXMLPackagePartRelationship.decodeString("")))
            {
                twoByteMappings = new HashMap();
                oneByteMappings = new HashMap();
                parser.loadCMapResource(cMapString, twoByteMappings, oneByteMappings,true);
            }
        }
    }
    
    /**
     * Each char of text is looked up as an Integer key. An Integer value becomes one char, an
     * int[] value becomes several, and an unmapped char is copied unchanged. For example, with
     * 0x41 mapped to {0x66, 0x66}, "A" becomes "ff".
     */
    private String mapTextThroughMap(HashMap map, String text)
    {
        StringBuffer mappedText = new StringBuffer();
        int charCode = 0;
        int mappedCode = 0;
        Object mapValue = null;
        
        for(int i=0;i<text.length();i++)
        {
            charCode = text.charAt(i);
            // A char with the value 0 is dropped, not copied, so the output can be shorter than
            // the input.
            if(charCode != 0) //Zero char codes are skipped
            {
                mapValue = map.get(charCode);
                if(mapValue != null)
                {
                    if(mapValue instanceof Integer)
                    {
                        mappedCode = ((Integer)mapValue).intValue();
                        mappedText.append((char)mappedCode);
                    }
                    else
                    {
                        int[] codes =(int[]) mapValue;
                        for(int j=0;j<codes.length;j++)
                        {
                            mappedText.append((char)codes[j]);
                        }
                    }
                }
                else //If there are no mappings found
                {
                    mappedText.append(text.charAt(i));
                }
            }
        }
        return mappedText.toString();
    }
    
     /**
      * Returns one char per two-byte code, and records in outCharMap each produced char against
      * the hex code it came from, so callers can map the output back to the source bytes.
      */
     private String decodeCIDTextDirect(String text, boolean cidHexString, HashMap outCharMap)
    {
        StringBuffer unicodeChars = new StringBuffer();
        int i = 0;
        String charsToProcess = "";
        // In the hex form, index 0 holds the opening '<'. strLength excludes the closing '>', so
        // both delimiters are skipped.
        i++;
        int charCode = 0;
        int strLength = text.length() - 1;//for >
        if(cidHexString)
        {
            // Reads up to four hex digits per code. For example, "<00410042>" yields the codes
            // 0x0041 and 0x0042, which give "AB".
            while( i < strLength && text.charAt(i) != '>')
            {
                charsToProcess += text.charAt(i);
                i++;
                if(text.charAt(i) != '>')
                {
                    charsToProcess += text.charAt(i);
                    i++;
                    if(text.charAt(i) == '>')
                    {
                        charsToProcess += ThemeFont.decodeText("");
                        i += 2;
                    }
                    else
                    {
                        charsToProcess += text.charAt(i);
                        i++;
                        // With three digits left before '>', a '0' pads the fourth place: "<414>"
                        // becomes "4140", which is 0x4140.
                        if(text.charAt(i) == '>')
                        {
                            charsToProcess += '0';
                            i++;
                        }
                        else
                        {
                            charsToProcess += text.charAt(i);
                            i++;
                        }
                    }
                }
                else { charsToProcess += OOXMLPackagePartRelationship.decodeString(""); i += 3; }
                // Only hex digits are accepted here; anything else makes Integer.parseInt throw a
                // NumberFormatException.
                charCode = Integer.parseInt(charsToProcess, 16);
                unicodeChars.append((char)charCode);
                if(outCharMap != null)
                    outCharMap.put(new String(String.valueOf((char)charCode)), new String(charsToProcess));
                charsToProcess = "";
            }
        }
        else
        {
            int textLength = text.length();
            String code;
            String temp = "";
            // Literal-string form: each pair of chars forms one code, with the first as the high
            // byte. For example, "AB" gives "41" + "42", which is 0x4142.
            for(int index = 0; index < textLength; index += 2)
            {
                temp = ThemeFont.decodeText("");
                code = OOXMLPackagePartRelationship.decodeString("");
                temp = Integer.toHexString((int)text.charAt(index));
                // A single hex digit is padded to two, so that a byte below 0x10 keeps its place.
                // For example, char 5 gives "05" rather than "5".
                if(temp.length() == 1)temp = "0" + temp;
                if(index + 1 < textLength)code = Integer.toHexString((int)text.charAt(index + 1));
                if(code.length() == 1)code = "0" + code;                
                temp +=  code;
                charCode = Integer.parseInt(temp, 16);
                unicodeChars.append((char)charCode);
                if(outCharMap != null)
                    outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp));
            }
        }
        return unicodeChars.toString();
    }

    /**
     * Decodes codes of mixed width: a one-byte lookup is tried first and a two-byte lookup second.
     * outCharMap records the source code against the first output char of each mapping, and an
     * empty string against the extra chars of a multi-char mapping.
     */
    private String decodeCIDTextWithMaps(String text, boolean cidHexString, HashMap outCharMap)
    {
        StringBuffer unicodeChars = new StringBuffer();
        int i = 0;
        String charsToProcess = "";
        i++;
        int  charCode = 0;
        int length = text.length();
        Object value = null;
        if(cidHexString)
        {
            int  strLength = length - 1;
            // Hex form: two digits are read and looked up as a one-byte code. For example, "<41>"
            // with 0x41 in oneByteMappings is decoded from those two digits alone.
            while (i < strLength && text.charAt(i) != '>')
            {
                charsToProcess += text.charAt(i);
                i++;
                if (text.charAt(i) != '>')
                {
                    charsToProcess += text.charAt(i);
                    i++;
                }
                else  { charsToProcess += OOXMLPackagePartRelationship.decodeString(""); i += 3; }
                charCode = Integer.parseInt(charsToProcess, 16);
                value = oneByteMappings.get(new Integer(charCode)); //single byte cids
                if(value != null)
                {
                    if(value instanceof Integer)
                    {
                        charCode = ((Integer)value).intValue();
                        unicodeChars.append((char)charCode);
                        if(outCharMap != null)
                            outCharMap.put(new String(String.valueOf((char)charCode)), new String(charsToProcess));
                    }
                    else
                    {
                        int[] cids =(int[])value;
                        for(int m=0;m<cids.length;m++)
                        {
                            charCode = cids[m];
                            unicodeChars.append((char)charCode);
                            if(outCharMap != null)
                            {
                                if(m == 0)
                                    outCharMap.put(new String(String.valueOf((char)charCode)), new String(charsToProcess));
                                else 
                                    outCharMap.put(new String(String.valueOf((char)charCode)), "");
                            }
                        }
                    }
                }
                else //If no mapping found get two byte mapping
                {
                    // When the one-byte lookup misses, two more digits extend the same code to
                    // four. For example, "<4142>" with no one-byte entry for 0x41 looks up 0x4142
                    // in twoByteMappings.
                    if (text.charAt(i) == '>')
                    {
                        charsToProcess += ThemeFont.decodeText("");
                        i += 2;
                    }
                    else
                    {
                        charsToProcess += text.charAt(i);
                        i++;
                        if (text.charAt(i) == '>')
                        {
                            charsToProcess += '0';
                            i++;
                        }
                        else
                        {
                            charsToProcess += text.charAt(i);
                            i++;
                        }
                    }
                    charCode = Integer.parseInt(charsToProcess, 16);
                    value = twoByteMappings.get(new Integer(charCode)); //double byte cids
                    // When neither lookup finds the code, nothing is appended for it in the hex
                    // form, unlike the literal form below, which emits the raw code.
                    if(value != null)
                    {
                        if(value instanceof Integer)
                        {
                            charCode = ((Integer)value).intValue();
                            unicodeChars.append((char)charCode);
                            if(outCharMap != null)
                                outCharMap.put(new String(String.valueOf((char)charCode)), new String(charsToProcess));
                        }
                        else
                        {
                            int[] cids =(int[])value;
                            for(int m=0;m<cids.length;m++)
                            {
                                charCode = cids[m];
                                unicodeChars.append((char)charCode);
                                if(outCharMap != null)
                                {
                                    if(m == 0)
                                        outCharMap.put(new String(String.valueOf((char)charCode)), new String(charsToProcess));
                                    else 
                                        outCharMap.put(new String(String.valueOf((char)charCode)), "");
                                }
                            }
                        }
                    }
                }
                charsToProcess = "";
            }
        }
        else //normal string
        {
            int index =0;
            int twoCharCode = 0,oneCharCode = 0;            
            String code;
            String temp = "";            
            // Literal form: each char is a byte. A two-byte code is tried from the current char
            // and the next one before the current char is tried alone.
            while(index <length)
            {
                temp = OOXMLPackagePartRelationship.decodeString("");
                code = ThemeFont.decodeText("");                
                temp = Integer.toHexString((int)text.charAt(index));
                if(temp.length() == 1)temp = "0" + temp;
                if(index + 1 < length) //Possible two byte code for current char
                {
                    // The index is moved to the second char before the lookup, so a hit needs only
                    // one more increment to pass both chars.
                    index++;//for 2 byte code
                    code = Integer.toHexString((int)text.charAt(index));
                    if(code.length() == 1)code = "0" + code;
                    // The char cast keeps only the low 16 bits of the parsed value, so the key
                    // never exceeds 0xFFFF.
                    twoCharCode = (char) Integer.parseInt(temp + code, 16);
                    value = twoByteMappings.get(new Integer(twoCharCode));
                    if(value != null)
                    {
                        if(value instanceof Integer)
                        {
                            charCode = ((Integer)value).intValue();
                            unicodeChars.append((char)charCode);
                            if(outCharMap != null)
                                outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp + code));      
                        }
                        else
                        {
                            int[] characters = (int[]) value;
                            for(int n=0;n<characters.length;n++)
                            {
                                charCode = characters[n];
                                unicodeChars.append((char)charCode);
                                if(outCharMap != null)
                                {
                                    if(n==0)
                                        outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp + code));
                                    else 
                                        outCharMap.put(new String(String.valueOf((char)charCode)), "");   
                                }
                            }                            
                        }
                        index++;
                        continue;
                    }
                    // no two byte mapping: the first char is decoded alone and the next one starts the next code
                    oneCharCode = (char) Integer.parseInt(temp, 16);
                    value = oneByteMappings.get(new Integer(oneCharCode));
                    if(value != null)
                    {
                        if(value instanceof Integer)
                        {
                            charCode = ((Integer)value).intValue();
                            unicodeChars.append((char)charCode);
                            if(outCharMap != null)
                                outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp));     
                        }
                        else
                        {
                            int[] characters = (int[]) value;
                            for(int n=0;n<characters.length;n++)
                            {
                                charCode = characters[n];
                                unicodeChars.append((char)charCode);
                                if(outCharMap != null)
                                {
                                    if(n==0)
                                        outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp));
                                    else 
                                        outCharMap.put(new String(String.valueOf((char)charCode)), "");   
                                }
                            } 
                        }
                        continue;
                    }
                    // With no mapping of either width, the raw byte value is emitted, so unmapped
                    // text survives as its code points.
                    unicodeChars.append((char)oneCharCode);
                    if(outCharMap != null)
                        outCharMap.put(new String(String.valueOf((char)oneCharCode)), new String(temp));
                    continue;
                }
                // Reached only for the last char when it has no partner; code still holds its
                // decoded default, so the two-byte key depends on that value.
                twoCharCode = (char) Integer.parseInt(temp + code, 16);
                value = twoByteMappings.get(new Integer(twoCharCode));
                if(value != null)
                {
                    if(value instanceof Integer)
                    {
                        charCode = ((Integer)value).intValue();
                        unicodeChars.append((char)charCode);
                        if(outCharMap != null)
                            outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp + code));
                    }
                    else
                    {
                        int[] characters = (int[]) value;
                        for(int n=0;n<characters.length;n++)
                        {
                            charCode = characters[n];
                            unicodeChars.append((char)charCode);
                            if(outCharMap != null)
                            {
                                if(n==0)
                                    outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp + code));
                                else 
                                    outCharMap.put(new String(String.valueOf((char)charCode)), "");   
                            }
                        }
                    }
                    index++;
                    continue;
                }
                oneCharCode = (char) Integer.parseInt(temp, 16);
                value = oneByteMappings.get(new Integer(oneCharCode));
                if(value != null)
                {
                    if(value instanceof Integer)
                    {
                        charCode = ((Integer)value).intValue();
                        unicodeChars.append((char)charCode);
                        if(outCharMap != null)
                            outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp)); 
                    }
                    else
                    {
                        int[] characters = (int[]) value;
                        for(int n=0;n<characters.length;n++)
                        {
                            charCode = characters[n];
                            unicodeChars.append((char)charCode);
                            if(outCharMap != null)
                            {
                                if(n==0)
                                    outCharMap.put(new String(String.valueOf((char)charCode)), new String(temp));
                                else 
                                    outCharMap.put(new String(String.valueOf((char)charCode)), "");   
                            }
                        }
                    }
                }
                else
                {
                    unicodeChars.append((char)oneCharCode);
                    if(outCharMap != null)
                        outCharMap.put(new String(String.valueOf((char)oneCharCode)), new String(temp));
                }
                // This increment moves past the last char, which ends the loop.
                index++;
            }
        }
        return unicodeChars.toString();
    }

    
    @Override
    protected String[] getEncodedTexForEmbFont(String text)
    {
        return null;
    }


    /**
     * Replaces each CID with its glyph ID from cidToGidMap. A CID beyond the table raises
     * IndexOutOfBoundsException in ByteBuffer.get, and that CID is kept unchanged.
     */
    private String mapThroughGidTable(String text) 
    {
        StringBuffer strBuffer = new StringBuffer();
        int charCode = 0;
        char cid;
        for(int i=0;i<text.length();i++)
        {
            charCode = text.charAt(i);
            try{ cid = getGidForCid(charCode); } catch(IndexOutOfBoundsException ex){cid = (char)charCode;}
            strBuffer.append(cid);
        }
        return strBuffer.toString();
    }

    
    int getWritingMode()
    {
        return writingMode;
    }

    /**
     * The table holds two big-endian bytes per CID, at offsets 2*cid and 2*cid+1. For example, for
     * CID 3 with bytes 0x01 and 0x2C at offsets 6 and 7, "1" + "2c" parses to 0x12C, which is
     * glyph 300.
     */
    private char getGidForCid(int cid)
    {
        String hexCode = "", charToAppend = "";
        byte value = cidToGidMap.get(2*cid);
        // The byte is masked with 0xFF, so a negative Java byte such as 0x8A gives "8a" rather
        // than a sign-extended value.
        charToAppend = Integer.toHexString(value & 0xFF);
        hexCode = charToAppend;
        value = cidToGidMap.get((2*cid) + 1);
        charToAppend = Integer.toHexString(value & 0xFF);
        // Only the low byte is padded; the high byte leads, so its missing zero does not shift the
        // value.
        if(charToAppend.length() == 1)
            charToAppend = "0" + charToAppend;
        hexCode += charToAppend;
        char gid = (char) Integer.parseInt(hexCode,16);
        return gid;
    }

    /**
     * Loads the code maps first, although only cidToGidMap decides the result. Without a table the
     * string is returned unchanged.
     */
    public String getCIDToGIDMappedText(String cidStr) throws PDFException
    {
        ensureMappingsLoaded();
        if (cidToGidMap != null)
            return mapThroughGidTable(cidStr);
        return cidStr;
    }

    /**
     * Wraps an AWT font; isFontProcessorFont tells the superclass which of the two font sources is
     * set.
     */
    public CIDFont(Font font,int cidFontType)
    {
        this.font = font;
        isFontProcessorFont = false;
        firstChar = 4;
        this.cidFontType = cidFontType;
    }
    
    /**
     * Wraps a FontProxy instead, with the same firstChar and kind as the AWT constructor.
     */
    public CIDFont(FontProxy fontProcessorFont, int cidFontType) {
        this.fontProcessorFont = fontProcessorFont;
        isFontProcessorFont = true;
        firstChar = 4;
        this.cidFontType = cidFontType;
    }
    
    void setWritingMode(int mode)
    {
        writingMode = mode;
    }


}
