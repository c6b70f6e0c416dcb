/*
 * Reads the style sheet from the document's Table stream and turns each stored style into a
 * WordStyle, one per call to the iterator's next. The constructor finds the Table part and the
 * package's shared helper object. Creating an iterator seeks to the style sheet start, reads the
 * header counts and default font names into the helper, and leaves the reader at the first style
 * entry. Each entry's paragraph and run properties are decoded by handing a value to the helper,
 * then seeking back to a saved offset and skipping the block. Iterators share the single
 * BinaryReader, so one must be finished before another is created.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.StyleType;
import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.olessroot.OfficeBinaryStylesParser;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordStyle;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.parser.IWordStylesParser;

import java.util.ArrayList;
import java.util.Iterator;

class StylesParser2 extends OfficeBinaryStylesParser implements
        IWordStylesParser {
    /**
     * Supplies the WordStyles object whose document default run property the iterator replaces
     * when the header is long enough.
     */
    private WordDocumentMediator documentMediator;
    /**
     * Wraps the Table part's bytes. The iterator and both property readers move its position,
     * which is why offsets are saved and restored around each helper call.
     */
    private BinaryReader binaryReader = null;
    private DOCParser documentParser = null;
    /**
     * Shared package helper that decodes property lists and font names and holds the document's
     * ASCII, far-east and other default fonts.
     */
    private DocPropertyParser helperFunctions = null;
    private DOCPackage documentPackage = null;

    @Override
    public void constructAllDocumentStyles() {
    }

    /**
     * next() uses this variant for styles that name a base style, and the zeroing variant for
     * styles without one.
     */
    private ParagraphProperties readPlainParagraphProperties(
            long propertyOffset) {
        return readParagraphProperties(propertyOffset, false);
    }

    /**
     * parseParagraphProperties writes into a paragraph instead of returning properties, so a
     * temporary Paragraph carrying a ParagraphTag and a ParagraphInfo is built. Only its
     * properties object is returned.
     */
    private ParagraphProperties readParagraphProperties(long propertyOffset,
                                                        boolean resetValues) {
        Paragraph tempParagraph = new Paragraph();
        tempParagraph.setTag(new ParagraphTag(tempParagraph));
        ParagraphProperties tempParagraphProperties;
        tempParagraphProperties = new ParagraphProperties();
        tempParagraphProperties.setAdditionalInfo(new ParagraphInfo());
        tempParagraph.setParagraphProperties(tempParagraphProperties);
        // When resetValues is true, the seven indent and spacing values are zeroed before parsing,
        // so any the property list does not set read as zero whatever ParagraphProperties starts
        // with.
        if (resetValues) {
            tempParagraphProperties.setFirstLineIndent(0);
            tempParagraphProperties.setHanging(0);
            tempParagraphProperties.setLeftIndent(0);
            tempParagraphProperties.setLineSpacing(0);
            tempParagraphProperties.setRightIndent(0);
            tempParagraphProperties.setSpaceAfter(0);
            tempParagraphProperties.setSpaceBefore(0);
        }
        // The count read in next() includes the two bytes it skips before calling here, so two are
        // taken off. For a count of 10, 8 is passed, and next() later skips the same 8 from its
        // saved offset.
        ArrayList<SprmDescriptor> tempSPRMs = helperFunctions
                .getPrls(binaryReader, documentParser, propertyOffset - 2);
        helperFunctions.parseParagraphProperties(
                tempParagraph, tempSPRMs, binaryReader, documentParser);
        return tempParagraphProperties;
    }

    /**
     * Follows the same pattern for character formatting: the helper fills a new Run and only its
     * RunProperties are returned. Unlike the paragraph path, the value is passed unchanged.
     */
    private RunProperties readRunProperties(long propertyOffset) {
        Run tempRun = new Run();
        ArrayList<SprmDescriptor> tempSPRMs = helperFunctions
                .getPrls(binaryReader, documentParser, propertyOffset);
        helperFunctions.parseTextRunProperties(
                tempRun, tempSPRMs, binaryReader, documentParser);
        return tempRun.getRunProperties();
    }

    /**
     * Requires the package to contain a part named Table, which is cast to DOCPackagePart.
     * documentPackage is taken from the parser, not from the first argument, which goes only to
     * the superclass.
     */
    public StylesParser2(DOCPackage documentPackage,
                         DOCParser documentParser, WordDocumentMediator documentMediator) {
        super(documentPackage, documentParser, documentMediator);
        this.documentMediator = null;
        this.documentParser = documentParser;
        this.documentMediator = documentMediator;
        this.documentPackage = documentParser.getDocumentPackage();
        DOCPackagePart tableData = (DOCPackagePart) this.documentPackage
                .getPart("Table");
        binaryReader = new BinaryReader(tableData.getData());
        helperFunctions = this.documentPackage.getHelperFunctions();
    }

    /**
     * Each call returns a new iterator whose initializer seeks the shared reader back to the style
     * sheet start, so every iteration restarts at the first style.
     */
    @Override
    public Iterator<Style> iterator() {
        return new Iterator<Style>() {
            // resumeOffset records where reading continues after a helper call that may move the
            // reader.
            private long resumeOffset = 0;
            private int styleIndex = 0;
            private int styleCount = 0;
            // When baseStyleSize is above 10, each entry carries eight extra fixed bytes, which
            // next() skips.
            private int baseStyleSize = 0;
            private long propertyValue = 0;


            {
                // The header is a 2-byte length, then a 2-byte style count, a 2-byte base entry
                // size, 8 skipped bytes and the 2-byte ASCII font index, all read in this order.
                binaryReader.seek(documentPackage.getFIBBase().getFcStshf(),
                        SeekOrigin.BEGIN);
                long temp = binaryReader.getDecimalValue(2);
                styleCount = (int) binaryReader.getDecimalValue(2);
                baseStyleSize = (int) binaryReader.getDecimalValue(2);
                binaryReader.seek(8, SeekOrigin.CURRENT);
                int asciiFontCodeID = (int) binaryReader.getDecimalValue(2);
                // The position after the font index is saved before getFontName and restored after
                // it, so header reading resumes there whatever the lookup does with the shared
                // reader.
                resumeOffset = binaryReader.getOffset();
                helperFunctions.setASCIFont(helperFunctions.getFontName(
                        asciiFontCodeID, binaryReader, documentParser));
                binaryReader.seek(resumeOffset, SeekOrigin.BEGIN);
                // Only headers of at least 18 bytes get the far-east and other font indices read,
                // which bring the bytes consumed after the length to 18. The rest is skipped, so
                // for a length of 20 two more bytes are skipped, landing on the first style entry.
                if (temp >= 18) {
                    int fareastFontCodeID = (int) binaryReader
                            .getDecimalValue(2);
                    int otherFontCodeID = (int) binaryReader.getDecimalValue(2);
                    resumeOffset = binaryReader.getOffset();
                    helperFunctions.setFEFont(helperFunctions.getFontName(
                            fareastFontCodeID, binaryReader, documentParser));
                    helperFunctions.setOtherFont(helperFunctions.getFontName(
                            otherFontCodeID, binaryReader, documentParser));
                    binaryReader.seek(resumeOffset, SeekOrigin.BEGIN);
                    binaryReader.seek(temp - 18, SeekOrigin.CURRENT);
                    // The document default run property is replaced with an empty RunProperties
                    // only on this branch.
                    documentMediator.getWordStyles()
                            .setDocDefaultRunProperty(new RunProperties());
                }
            }

            @Override
            public boolean hasNext() {
                // Counts calls to next() against the header's style count, including calls that
                // return null for empty entries.
                return styleIndex < styleCount;
            }

            @Override
            public WordStyle next() {
                // The style's key is its position in the sheet, taken before styleIndex advances,
                // so the first style is "0". The next and basedOn values use the same numeric
                // keys.
                WordStyle documentStyle = new WordStyle(String.valueOf(styleIndex));
                styleIndex++;
                // A zero size marks an empty slot. Null is returned after only the 2-byte size is
                // read, so iterating callers must expect null.
                long styleSize = binaryReader.getDecimalValue(2);
                if (styleSize == 0)
                    return null;
                binaryReader.seek(2, SeekOrigin.CURRENT);
                long istddValue = binaryReader.getDecimalValue(2);
                // low 4 bits hold the style kind, the upper 12 bits the base style index
                int sti = (int) istddValue & 0x000F;
                int based_on = ((int) istddValue & 0xFFF0) >> 4;
                istddValue = binaryReader.getDecimalValue(2);
                // The next-style index comes from the upper 12 bits of the following word, and its
                // low 4 bits are dropped.
                int next = ((int) istddValue & 0xFFF0) >> 4;
                // Six fixed bytes are skipped, plus eight more when baseStyleSize exceeds 10,
                // before the name is read.
                binaryReader.seek(6, SeekOrigin.CURRENT);
                if (baseStyleSize > 10)
                    binaryReader.seek(8, SeekOrigin.CURRENT);
                int strIndex = 0;
                String styleName = "";
                // the name lies within the style entry, two bytes per character
                long maxNameLength = styleSize / 2;
                // 2-byte code units are appended until a zero unit or until the name reaches half
                // the entry size. For example, styleSize 40 allows at most 20 characters, and a
                // terminating zero, when met, is consumed.
                while (styleName.length() < maxNameLength) {
                    strIndex = (int) binaryReader.getDecimalValue(2);
                    if (strIndex == 0)
                        break;
                    styleName = styleName + (char) strIndex;
                }
                documentStyle.setStyleName(styleName);
                documentStyle.setNext(String.valueOf(next));
                // 0x0FFF in the base field means no base style, so basedOn becomes empty and the
                // default flag is left as WordStyle set it. Any other value names the base by
                // index and marks the style as not default.
                if (based_on == 0x0FFF)
                    documentStyle.setBasedOn("");
                else {
                    documentStyle.setBasedOn(String.valueOf(based_on));
                    documentStyle.setDefaultStyle(false);
                }
                // Kind 1 reads paragraph then run properties, kind 4 reads only paragraph
                // properties, kind 2 only run properties, and kind 3 skips the rest of the entry.
                // Other kinds get no properties or type.
                switch (sti) {
                    case 0x1:
                    case 0x2:
                    case 0x4:
                        if ((sti == 1) || (sti == 4)) {
                            // The 2-byte count is read and two more bytes are skipped. The offset
                            // after them is saved so the reader can be restored once the helpers
                            // parse the list.
                            propertyValue = binaryReader.getDecimalValue(2);
                            binaryReader.seek(2, SeekOrigin.CURRENT);
                            resumeOffset = binaryReader.getOffset();
                            // A style with no base is parsed with indents and spacing zeroed
                            // first, while a based style keeps whatever the parse leaves.
                            if (based_on == 0x0FFF)
                                documentStyle
                                        .setParagraphProperties(readParagraphProperties(
                                                propertyValue, true));
                            else
                                documentStyle
                                        .setParagraphProperties(readPlainParagraphProperties(propertyValue));
                            // Restoring first makes the skip relative to the saved offset. The
                            // count includes the two bytes skipped earlier, so count minus 2
                            // remain, plus one pad byte when the count is odd; for a count of 7, 6
                            // bytes are skipped.
                            binaryReader.seek(resumeOffset, SeekOrigin.BEGIN);
                            // property blocks are padded to an even length
                            if (propertyValue % 2 == 0)
                                binaryReader.seek(propertyValue - 2,
                                        SeekOrigin.CURRENT);
                            else
                                binaryReader.seek(propertyValue - 2 + 1,
                                        SeekOrigin.CURRENT);
                            if (sti == 4) {
                                documentStyle.setStyleType(StyleType.LINKED);
                            }
                        }

                        // Kinds 1 and 2 go on to a run property block: its 2-byte count is read,
                        // the properties are parsed, and the reader is restored and moved past
                        // count bytes, plus one when the count is odd.
                        if (sti != 4) {
                            propertyValue = binaryReader.getDecimalValue(2);
                            resumeOffset = binaryReader.getOffset();
                            documentStyle
                                    .setRunProperties(readRunProperties(propertyValue));
                            // A paragraph style hands the same RunProperties object to its
                            // ParagraphProperties, so a change made through either is seen by
                            // both. This depends on kind 1 having set paragraph properties above.
                            if (sti == 1) {
                                documentStyle
                                        .getParagraphProperties()
                                        .setRunProperties(
                                                documentStyle.getRunProperties());
                                documentStyle.setStyleType(StyleType.PARAGRAPH);
                            } else {
                                documentStyle.setStyleType(StyleType.CHARACTER);
                            }
                            binaryReader.seek(resumeOffset, SeekOrigin.BEGIN);
                            if (propertyValue % 2 == 0)
                                binaryReader
                                        .seek(propertyValue, SeekOrigin.CURRENT);
                            else
                                binaryReader.seek(propertyValue + 1,
                                        SeekOrigin.CURRENT);
                        }

                        break;

                    case 0x3:
                        // Table styles get no properties decoded. The reader skips the rest of the
                        // entry, counting 22 fixed bytes plus two per name character, so for
                        // styleSize 40 and a 5-character name it skips 40 - (22 + 10) = 8 bytes.
                        binaryReader.seek(styleSize - (22 + styleName.length() * 2),
                                SeekOrigin.CURRENT);
                        documentStyle.setStyleType(StyleType.TABLE);
                }
                return documentStyle;
            }

            @Override
            public void remove() {
            }

        };
    }

    @Override
    public ParagraphProperties getDocDefaultParagraphStyle() {
        return null;
    }

    @Override
    public RunProperties getDocDefaultRunStyle() {
        return null;
    }
}
