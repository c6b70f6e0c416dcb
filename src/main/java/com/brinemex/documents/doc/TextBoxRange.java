package com.brinemex.documents.doc;

/** 
 * For internal use only.
 * <strong>DO NOT USE</strong> any of the methods defined
 * in this class.
 *
 */
class TextBoxRange {
  /**
   * Holds one text box's character-position range plus either a reusable ReuseRange or a non-reusable
   * TextBoxRange. Nothing ties the reusable flag to which of the two is set, and both start null.
   */
  private ReuseRange fTXBXSReusable = null;
  private TextBoxRange fTXBXNonReusable = null;
  private long cpEnd;
  private boolean reusable;
  private long lid;
  private long cpStart;
  
  public final void setCPEnd(long value) {
    cpEnd = value;
  }
  
  public final long getCPEnd() {
    return cpEnd;
  }
  
  public final long getCPStart() {
    return cpStart;
  }
  
  public final TextBoxRange getFTXBXNonReusable() {
    return fTXBXNonReusable;
  }
  
  public final void setFTXBXNonReusable(TextBoxRange value) {
    fTXBXNonReusable = value;
  }
  
  /**
   * cpStart and cpEnd both start at 0 until the setters are called.
   */
  TextBoxRange() {
    reusable = false;
    lid = 0L;
    cpStart = 0L;
    cpEnd = 0L;
  }
  
  public final void setFTXBXSReusable(ReuseRange value) {
    fTXBXSReusable = value;
  }
  
  public final ReuseRange getFTXBXSReusable() {
    return fTXBXSReusable;
  }
  
  public final long getLid() {
    return lid;
  }
  
  public final void setCPStart(long value) {
    cpStart = value;
  }
  
  public final void setLid(long value) {
    lid = value;
  }
  
  public final void setReusable(boolean value) {
    reusable = value;
  }
  
  public final boolean getReusable() {
    return reusable;
  }  
}
