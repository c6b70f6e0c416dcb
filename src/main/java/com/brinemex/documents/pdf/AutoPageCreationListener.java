/*
 * Declares a callback whose single method takes a PDF and an int index and returns an Object
 * array.
 */
package com.brinemex.documents.pdf;

interface AutoPageCreationListener
{
  public Object[] onAutoPageCreation(PDF page, int index);
}
