package com.brinemex.documents.word;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.documents.enums.NumFmt;

/**
 * This class represents the bullet/numbering format for various levels within a
 * number. This class holds properties like level number (i.e. nesting level
 * within a number), bullet/number format (i.e. type of number/bullet which
 * needs to be displayed at this level), paragraph properties (for list related
 * paragraph indentation) and run properties (this directly influences font
 * appearance of the number levels, if the level number is rendered in the
 * paragraphs as text).
 */
public class NumberLevel {

  private String styleId;
  private ParagraphProperties paragraphProperties;
  private int levelValue;
  private RunProperties runProperties;
  private NumFmt numberFormat = NumFmt.BULLET;
  private int startValue = 1;
  private HAlignment hAlignment;
  private String levelPlaceHolder = "{0}";
  private String levelText = "";

  public NumberLevel() {
    this.paragraphProperties = new ParagraphProperties();
    this.runProperties = this.paragraphProperties.getRunProperties();
  }

  public final void setHAlignment(HAlignment value) {
    hAlignment = value;
  }

  /**
   * Returns the horizontal alignment of the bullet/number at this level
   *
   * @see HAlignment
   */
  public final HAlignment getHAlignment() {
    return hAlignment;
  }

  public int getStartValue() {
    return startValue;
  }

  public final void setNumberFormat(NumFmt value) {
    numberFormat = value;
  }

  public final String getLevelPlaceHolder() {
    return levelPlaceHolder;
  }

  public final void setRunProperties(RunProperties value) {
    runProperties = value;
  }

  public void setStartValue(int value) {
    startValue = value;
  }

  /**
   * Returns the number format at this level i.e. type of number/bullet which
   * needs to be displayed at this level
   *
   * @see NumFmt
   */
  public final NumFmt getNumberFormat() {
    return numberFormat;
  }

  public final String getStyleID() {
    return styleId;
  }

  public final void setStyleID(String value) {
    styleId = value;
  }

  public void setLevelValue(int levelValue) {
    this.levelValue = levelValue;
  }

  public final ParagraphProperties getParagraphProperties() {
    return paragraphProperties;
  }

  public final void setParagraphProperties(ParagraphProperties value) {
    paragraphProperties = value;
  }

  public int getLevelValue() {
    return levelValue;
  }

  @Override
  public final NumberLevel clone() {
    NumberLevel level = new NumberLevel();
    if (paragraphProperties != null) {
      level.setParagraphProperties(paragraphProperties.clone());
    }
    if (runProperties != null) {
      level.setRunProperties(runProperties.clone());
    }
    level.setNumberFormat(this.numberFormat);
    level.setLevelValue(this.levelValue);
    level.setLevelText(this.levelText);
    level.setHAlignment(this.hAlignment);
    level.setLevelPlaceHolder(this.levelPlaceHolder);
    level.setStartValue(this.startValue);
    level.setStyleID(this.styleId);
    return level;
  }

  public final void setLevelPlaceHolder(String levelPlaceHolder) {
    this.levelPlaceHolder = levelPlaceHolder;
  }

  public final RunProperties getRunProperties() {
    return runProperties;
  }

  public final void setLevelText(String value) {
    levelText = value;
  }

  /**
   * Returns the text which needs to be displayed as the number/bullet at this
   * level .
   */
  public final String getLevelText() {
    return levelText;
  }
}
