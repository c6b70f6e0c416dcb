package com.brinemex.documents.pdf;

import java.util.List;

/*
 * Receives the search results for a page.
 */
interface SearchListener
{
  public void onSearchElement(int ipage, boolean[] searchFound, List searchList);

}
