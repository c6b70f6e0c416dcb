/*
 * Groups four integer identifiers that start at zero. toString joins them in a fixed order, with
 * strings from XFEException.decodeString placed before each value.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

class NameKey
{
  int platformId;
  int encodingId;
  int languageId;
  int nameId;
  public NameKey()
  {
  }
  public String toString()
  {
    return XFEException.decodeString("") + platformId + XFEException.decodeString("") + encodingId + XFEException.decodeString("") + languageId + XFEException.decodeString("") + nameId + "" ;
  }
}
