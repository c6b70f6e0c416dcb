package com.brinemex.documents.word;

import java.util.HashMap;

/// This class wraps around prevNumberId, prevNumberLevel and numberState
/// to maintain a state of the list elements currently being processed.
public class NumberStateManager {

  private int prevNumberId;

  public int getPrevNumberId() {
    return this.prevNumberId;
  }

  public void setPrevNumberId(int value) {
    this.prevNumberId = value;
  }

  private int prevNumberLevel;

  public int getPrevNumberLevel() {
    return this.prevNumberLevel;
  }

  public void setPrevNumberLevel(int value) {
    this.prevNumberLevel = value;
  }

  private HashMap<String, LevelInfo> numberState = new HashMap<String, LevelInfo>();

  public HashMap<String, LevelInfo> getNumberState() {
    return this.numberState;
  }

  public void setNumberState(HashMap<String, LevelInfo> value) {
    this.numberState = value;
  }

  /**
   * Sets the current value of an existing level; does nothing if the level
   * is not tracked yet.
   */
  public void updateLevelCurrentVal(int prevNumberId, int prevNumberLevel, int newCurrentVal) {
    LevelInfo levelInfo = null;
    String uniqueKey = String.valueOf(prevNumberId) + String.valueOf(prevNumberLevel);

    if (numberState.containsKey(uniqueKey)) {
      levelInfo = (LevelInfo)numberState.get(uniqueKey);
      levelInfo.setCurrentVal(newCurrentVal);
    }
  }

  public int getLevelStartVal(int prevNumberId, int previousLevel) {
    LevelInfo levelInfo = null;
    String uniqueKey = String.valueOf(prevNumberId) + String.valueOf(previousLevel);

    if (numberState.containsKey(uniqueKey)) {
      levelInfo = (LevelInfo)numberState.get(uniqueKey);
      return levelInfo.getStartVal();
    }

    return -1;
  }

  public boolean levelAlreadyExists(int numID, int levelNum) {
    String lookupKey = String.valueOf(numID) + String.valueOf(levelNum);
    return numberState.containsKey(lookupKey);
  }

  public void resetNumberStates() {
    numberState.clear();
  }

  public int getLevelCurrentVal(int prevNumberId, int previousLevel) {
    LevelInfo levelInfo = null;
    String uniqueKey = String.valueOf(prevNumberId) + String.valueOf(previousLevel);

    if (numberState.containsKey(uniqueKey)) {
      levelInfo = (LevelInfo)numberState.get(uniqueKey);
      return levelInfo.getCurrentVal();
    }

    return -1;
  }

  /**
   * Checks if the key-val pair passed in parameters
   * already exists in the list; if so, updates its current value, if not, adds the key-val pair.
   * @param numID number id of the list
   * @param levelNum  level number of the list to which pair applies
   * @param levelStart  start value of the level
   * @param levelCurrent  current index value of the level
   */
  public void updateLevelCurrentVal(int numID, int levelNum, int levelStart, int levelCurrent) {
    LevelInfo levelInfo = null;
    String lookupKey = Integer.toString(numID) + Integer.toString(levelNum);
    if (numberState.containsKey(lookupKey)) {
      levelInfo = (LevelInfo)numberState.get(lookupKey);
      levelInfo.setCurrentVal(levelCurrent);
    }
    else {
      levelInfo = new LevelInfo(levelStart);
      levelInfo.setCurrentVal(levelCurrent);
      numberState.put(lookupKey, levelInfo);
    }
  }
}
