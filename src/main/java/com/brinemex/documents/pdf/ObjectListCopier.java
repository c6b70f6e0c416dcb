package com.brinemex.documents.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to clone List of Objects.
 * Has a method copyObjects(List) which copies all the PDFObject objects in the List as new objects.
 * It will simply add the other Java Objects to the new list.
 */
class ObjectListCopier
{
  List copyObjects(List objectsList)
  {
    List newObjectList = null;
    if(objectsList != null)
    {
      newObjectList = new ArrayList();
      int objectCount = objectsList.size();
      Object obj;
      for(int i = 0; i < objectCount; i++)
      {
        obj = objectsList.get(i);
        if(obj instanceof PDFObject)
          newObjectList.add(((PDFObject)obj).clone());
        else
          newObjectList.add(obj);
      }
    }
    return newObjectList;
  }
}
