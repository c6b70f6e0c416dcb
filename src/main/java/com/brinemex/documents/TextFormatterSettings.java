/*
 * Holds text output options for line, paragraph and page breaks, a page-break line and file
 * separators. A new object has all breaks on, page-break lines off and separators on, and its
 * separator character cannot be changed.
 */
package com.brinemex.documents;

public class TextFormatterSettings {
   private boolean pageBreakLinesOn;
   /**
    * Public and final, set to character code 0x1C in the constructor; each instance holds its own
    * copy, which stays fixed afterwards.
    */
   public final char FILE_SEPARATOR_CHAR;
   private boolean fileSeparatorsOn;
   private boolean lineBreaksOn = true;
   private boolean paragraphBreaksOn = true;
   private String pageBreakLine;
   private boolean pageBreaksOn = true;

   public void setPageBreakLinesOn(boolean pageBreakLinesOn) {
      this.pageBreakLinesOn = pageBreakLinesOn;
   }
   
   public boolean isPageBreakLinesOn() {
      return pageBreakLinesOn;
   }

   public TextFormatterSettings() {
      pageBreakLinesOn = false;
      // pageBreakLinesOn starts false, so this default text is in place but switched off until
      // setPageBreakLinesOn(true).
      pageBreakLine = "-- End of Page --";
      fileSeparatorsOn = true;
      FILE_SEPARATOR_CHAR = 0x1C;
   }

   public void setPageBreaksOn(boolean pageBreaksOn) {
      this.pageBreaksOn = pageBreaksOn;
   }

   public void setParagraphBreaksOn(boolean isParaBreak) {
      this.paragraphBreaksOn = isParaBreak;
   }

   public String getPageBreakLine() {
      return pageBreakLine;
   }

   public boolean isPageBreaksOn() {
      return pageBreaksOn;
   }

   public boolean isParagraphBreaksOn() {
      return paragraphBreaksOn;
   }

   public void setPageBreakLine(String pageBreakLine) {
      this.pageBreakLine = pageBreakLine;
   }

   public boolean isFileSeparatorsOn() {
      return fileSeparatorsOn;
   }

   public boolean isLineBreaksOn() {
      return lineBreaksOn;
   }

   public void setLineBreaksOn(boolean lineBreaksOn) {
      this.lineBreaksOn = lineBreaksOn;
   }

   public void setFileSeparatorsOn(boolean fileSeparatorsOn) {
      this.fileSeparatorsOn = fileSeparatorsOn;
   }
}
