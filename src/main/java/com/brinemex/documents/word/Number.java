package com.brinemex.documents.word;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.enums.NumDefType;
import com.brinemex.documents.enums.NumType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents the numbering details of a document item e.g. paragraph.
 * <p>An instance of this object i.e. a Number is identified by its numberId. Initially, the
 * dependentId of the Number is -1 and numberingLevels is an empty map.
 * <p>A Number may have a linked style and may refer to another Number through its dependent ID.
 */
public class Number
{

  public int getNumberId()
  {
    return numberId;
  }

  public NumberLevel getNumberingLevel(int levelNumber)
  {
    if (numberingLevels.containsKey(levelNumber))
    {
      return numberingLevels.get(levelNumber);
    }
    else
    {
      return null;
    }
  }

  public void setDependentID(int value)
  {
    dependentId = value;
  }

  public HashMap<Integer, NumberLevel> getNumberingLevels()
  {
    return numberingLevels;
  }

  public int getDependentID()
  {
    return dependentId;
  }

  public void setLinkedStyle(WordStyle value)
  {
    linkedStyle = value;
  }

  public void setNumberType(NumType value)
  {
    numberType = value;
  }

  public WordStyle getLinkedStyle()
  {
    return linkedStyle;
  }

  HashMap<Integer, NumberLevel> numberingLevels = new HashMap<Integer, NumberLevel>();
  private int numberId = -1;
  private int dependentId = -1;
  private NumDefType numberDefinitionType;
  private NumType numberType;
  private WordStyle linkedStyle = null;

  /**
   * Creates and initializes an instance of Number
   * @param numId numId of the number definition
   */
  public Number(int numId)
  {
    numberId = numId;
  }

  /**
   * Removes the number format of this number for the specified level.
   * @param levelNumber Level number for format that needs to be removed.
   * @return instance of the removed number format.
   */
  public NumberLevel removeNumberLevel(int levelNumber)
  {
    if (numberingLevels.containsKey(levelNumber))
    {
      NumberLevel removed = numberingLevels.get(levelNumber);
      numberingLevels.remove(levelNumber);
      return removed;
    }
    return null;
  }
  
  /**
   * Creates a copy of the selected Number object. The number levels are shared with the copy.
   * @param docMediator document mediator instance.
   * @return cloned Number object.
   */
  public Number clone(WordDocumentMediator docMediator)
  {
    Number copy = new Number(getNumberId());
    copy.setDependentID(getDependentID());
    if (linkedStyle != null)
    {
      copy.setLinkedStyle((WordStyle) docMediator.getWordStyles().getItem(this.linkedStyle.getStyleID()));
    }
    copy.setNumberDefinitionType(numberDefinitionType);
    copy.numberingLevels.clear();
    Iterator<java.util.Map.Entry<Integer, NumberLevel>> it = numberingLevels.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<Integer, NumberLevel> pair = (Map.Entry<Integer, NumberLevel>)it.next();
      copy.numberingLevels.put((Integer)pair.getKey(), (NumberLevel)pair.getValue());
    }
    copy.setNumberType(this.numberType);

    return copy;
  }

  /**
   * Adds the specified number format for the specified level.
   * @param levelNumber level number.
   * @param numberLevel number format of the level.
   * @throws DocumentStudioException
   */
  public void addNumberingLevel(int levelNumber, NumberLevel numberLevel) throws DocumentStudioException
  {
    try
    {
      numberingLevels.put(levelNumber, numberLevel);
    }
    catch (IllegalArgumentException ex)
    {
      throw new DocumentStudioException(ThemeFont.decodeText(""), 
          ex);
    }
  }

  /**
   * Sets the Number definition type.
   * @param value Number definition type.
   * @see NumDefType
   */
  public void setNumberDefinitionType(NumDefType value) {
    numberDefinitionType = value;
  }

  /**
   * Returns the Number type.
   * @see NumType
   */
  public NumType getNumberType() {
    return numberType;
  }

  /**
   * Returns the Number definition type.
   * @return Number definition type.
   */
  public NumDefType getNumberDefinitionType() {
    return numberDefinitionType;
  }
}
