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
    return XFEException.decodeString("") + platformId + FormatterClosedException_.h("") + encodingId + XFEException.decodeString("") + languageId + FormatterClosedException_.h("") + nameId + "" ;
  }
}
