/*
 * Holds plain-text output options: whether line, paragraph and page breaks are written, an
 * optional page-break line and its text, file separators and their character, and tab replacement
 * with a tab width. Every value is stored and returned as given, without checks.
 */
package com.brinemex.documents;

public class TXTWriterFormatterSettings {
   private String pageBreakLine;
   private char fileSeparatorChar;
   private boolean replaceTabsWithSpace;
   private boolean fileSeparatorsOn;
   private boolean lineBreaksOn = true;
   private boolean paragraphBreaksOn = true;
   private int tabSize;
   private boolean pageBreakLinesOn;
   private boolean pageBreaksOn = true;

   public boolean isReplaceTabsWithSpace() {
      return replaceTabsWithSpace;
   }

   public boolean isLineBreaksOn() {
      return lineBreaksOn;
   }

   /**
    * The text is stored as given, null included.
    */
   public void setPageBreakLine(String pageBreakLine) {
      this.pageBreakLine = pageBreakLine;
   }

   /**
    * Any char is accepted, whatever fileSeparatorsOn is set to.
    */
   public void setFileSeparatorChar(char fileSeparatorChar) {
      this.fileSeparatorChar = fileSeparatorChar;
   }

   /**
    * Defaults: line, paragraph and page breaks on; page-break lines off, with text '-- End of Page
    * --'; file separators on with character code 0x1C; tabs kept, width 4.
    */
   public TXTWriterFormatterSettings() {
      pageBreakLinesOn = false;
      pageBreakLine = "-- End of Page --";
    fileSeparatorsOn = true;
      fileSeparatorChar = 0x1C;
      replaceTabsWithSpace = false;
      tabSize = 4;
   }

   /**
    * Any int is stored, including zero or a negative width.
    */
   public void setTabSize(int tabSize) {
      this.tabSize = tabSize;
   }

   public boolean isPageBreaksOn() {
      return pageBreaksOn;
   }

   public boolean isFileSeparatorsOn() {
      return fileSeparatorsOn;
   }

   public int getTabSize() {
      return tabSize;
   }

   public void setLineBreaksOn(boolean lineBreaksOn) {
      this.lineBreaksOn = lineBreaksOn;
   }

   public void setFileSeparatorsOn(boolean fileSeparatorsOn) {
      this.fileSeparatorsOn = fileSeparatorsOn;
   }

   public char getFileSeparatorChar() {
      return fileSeparatorChar;
   }

   public void setReplaceTabsWithSpace(boolean replaceTabs) {
      this.replaceTabsWithSpace = replaceTabs;
   }

   public void setPageBreaksOn(boolean pageBreaksOn) {
      this.pageBreaksOn = pageBreaksOn;
   }

   public boolean isPageBreakLinesOn() {
      return pageBreakLinesOn;
   }

   public String getPageBreakLine() {
      return pageBreakLine;
   }

   public boolean isParagraphBreaksOn() {
      return paragraphBreaksOn;
   }

   public void setPageBreakLinesOn(boolean pageBreakLinesOn) {
      this.pageBreakLinesOn = pageBreakLinesOn;
   }

   public void setParagraphBreaksOn(boolean isParaBreak) {
      this.paragraphBreaksOn = isParaBreak;
   }
}
