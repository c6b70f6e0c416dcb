package com.brinemex.xtremefontengine;

import java.util.Iterator;
import java.util.List;

class TableDirectory
{

  //instance variables
  List<Operands> entries;

  //constructor
  public TableDirectory()
  {
    this.entries = null;
  }

  /**
   * Calls itself with the same key.
   * @param valueKey
   */
  public Operands getEntry( final int valueKey )
  {
    return getEntry( valueKey );
  }

  /**
   * Finds the table entry from the TableDirectory
   * @param name
   * @return the matching entry, or null
   */
  public Operands getEntry( final String name )
  {
    return findEntry( Operator.getOperator( name ) );
  }

  /** Finds the table entry with the given tag name in entries and
   *  returns it. If not found returns null.
   */
  private Operands findEntry( final Operator tag)
  {
    final Iterator entriesEnum = entries.iterator();

    //loop on all entries to find the tag
    while ( entriesEnum.hasNext() )
    {
      final Operands entry = ( Operands ) entriesEnum.next();
      if ( entry.parent.equals(tag) )
      {
        return entry;
      }
    }

    return null;
  }

  public String toString()
  {
    return getClass().getName() + XFEException.decodeString("") + entries + "" ;
  }
}
