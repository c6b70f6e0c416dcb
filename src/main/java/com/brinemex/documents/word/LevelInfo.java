package com.brinemex.documents.word;

/**
 * This class encapsulates startIndex and currentIndex of a word list element's set of levels.
 */
public class LevelInfo
{

  //Start value of the level
  private int startVal = 1;

  public final int getStartVal()
  {
    return startVal;
  }

  public final void setStartVal(int value)
  {
    startVal = value;
  }

  //Current value of the level
  private int currentVal = 1;

  public final int getCurrentVal()
  {
    return currentVal;
  }

  public final void setCurrentVal(int value)
  {
    currentVal = value;
  }

  /**
   * Creates and initializes instance of LevelInfo
   * @param startVal start sequence number of this level
   */
  public LevelInfo(int startVal)
  {
    this.startVal = startVal;
    currentVal = startVal;
  }

}
