/*
 * Keeps an ordered, mutable list of document items. Subclasses and callers append to it, insert
 * into it by position, or remove from it by index.
 */
package com.brinemex.documents.word;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.documents.LoadDocumentCallable;

import java.util.ArrayList;

public class DOMBuilder
{

  public final void setDocItems(ArrayList<IDocItem> value)
  {
    // The given list is adopted as is, not copied, so later changes by the caller show up here.
    docItems = value;
  }

  public final IDocItem removeItem(int docItemIndex) throws DocumentStudioException 
  {
    // Only the upper bound is checked, so any index at or past size() goes to the exception
    // branch.
    if (docItemIndex < docItems.size())
    {
      IDocItem docItem = docItems.get(docItemIndex);
      docItems.remove(docItemIndex);
      return docItem;
    }
    else
    {
      throw new DocumentStudioException(LoadDocumentCallable.decodeText(""));
    }
  }

  private ArrayList<IDocItem> docItems = new ArrayList<IDocItem>();

  public final ArrayList<IDocItem> getDocItems()
  {
    // Returns the live list; changes made through it alter this builder's items.
    return docItems;
  }

  public final void addElement(IDocItem docItem)
  {
	  docItems.add(docItem);
  }

  public final void addElement(int docItemIndex, IDocItem docItem)
  {
	  // Uses ArrayList insertion, so later items shift right, and an index equal to size()
	  // appends.
	  docItems.add(docItemIndex, docItem);
  }
}
