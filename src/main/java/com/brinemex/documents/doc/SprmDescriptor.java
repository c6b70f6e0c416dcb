/*
 * A plain holder for one sprm's decoded fields (fspec, sgc, spra, operand size, ispmd) and its
 * offset. The constructor sets every field to zero or false, and final getters and setters read
 * and write them with no checks or conversions, so any value a caller passes is stored as given.
 */
package com.brinemex.documents.doc;

/** 
 * For internal use only.
 * <strong>DO NOT USE</strong> any of the methods defined
 * in this class.
 *
 */
class SprmDescriptor {
  
  private boolean fspec;
  private int sgc;
  private int spra;
  private int operandSize;
  private int ispmd;
  private long offset;
  
  public final void setSpra(int value) {
    spra = value;
  }
  
  public final int getSgc() {
    return sgc;
  }
  
  public final void setOperandSize(int value) {
    operandSize = value;
  }
  
  public final void setOffset(long value) {
    offset = value;
  }
  
  public final int getIspmd() {
    return ispmd;
  }
  
  public final long getOffset() {
    return offset;
  }
  
  public final boolean getFspec() {
    return fspec;
  }
  
  public final void setIspmd(int value) {
    ispmd = value;
  }
  
  public final void setSgc(int value) {
    sgc = value;
  }
  
  SprmDescriptor() {
    ispmd = 0;
    fspec = false;
    sgc = 0;
    spra = 0;
    operandSize = 0;
    offset = 0L;
  }
  
  public final void setFspec(boolean value) {
    fspec = value;
  }
  
  public final int getOperandSize() {
    return operandSize;
  }
  
  public final int getSpra() {
    return spra;
  }  
}
