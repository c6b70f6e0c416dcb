/*
 * Blocking first-in first-out queue: get waits until an item exists and removes the oldest, and
 * put appends one item and wakes one waiting thread. An interrupt does not end the wait.
 * PdfEndOfViewerObjects is an empty marker type.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

class SyncQueue
{
  ArrayList items = null;

  public SyncQueue()
  {
    items = new ArrayList();
  }

  private synchronized void awaitItems()
  {
    while(items.isEmpty())
    {
      try
      {
        synchronized(items)
        {
          wait();
        }
      }
      catch(InterruptedException e)
      {
      }
    }
  }

  public synchronized Object get()
  {
    awaitItems();
    return (Object) items.remove(0);
  }

  public synchronized void put(Object val)
  {
    items.add(val);
    notify();
  }

  public static class PdfEndOfViewerObjects
  {
    PdfEndOfViewerObjects(){}
  }
}
