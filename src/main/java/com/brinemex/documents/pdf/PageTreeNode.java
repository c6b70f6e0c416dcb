package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class represents an intermediate node (of type Pages) in the PDF page
 * tree. Its children are linked through the Kids entry and the node is linked
 * to its parent through the Parent entry.
 *
 */
class PageTreeNode extends PDFPageBase
{
  /**
   * This object represents the "Count" name in a document
   */
  private static final PDFName countName = new PDFName( 
			  "Count" );	
  /**
   * This object represents the "Kids" name in a document
   */
  private static final PDFName kidsName = new PDFName( 
			  "Kids" );	
  /**
   * This object represents the "Pages" name in a page
   */
  private static final PDFName pagesName = new PDFName("Pages"); 

  PageTreeNode( PDFDict docDict )
  {
    super( docDict );   

    childList = new ArrayList();    
    dict.getMap().put( TYPE, pagesName );
  }

  /**
   * This method writes this pageTreeNode to the document.
   * @param document the document being written
   * @throws IOException on I/O errors
   * @throws PDFException on PDF errors
   */
  @Override
  protected void write(PDFStdDocument document) throws IOException, PDFException
  {
    int size =  PDFPageContent.inheritableKeys.size();
    for( int i=0;  i<size; i++ )
    {
      PDFName key = (PDFName)PDFPageContent.inheritableKeys.get( i );
      dict.map.remove( key );
    }

    ArrayList  l = new ArrayList();

    for( int i = 0; i < childList.size(); i++ )
    {
      PDFPageBase kid = (PDFPageBase)childList.get( i );
      if( ! kid.deleted )
      {
        l.add( new PDFIndirectReference( kid.getDict().getObjectNumber(),0 ) );
      }
    }
    dict.getMap().put( kidsName, new PDFArray( l ) );
    dict.getMap().put( countName, new PDFInteger( PageTree.count(this) ) );

    if( parent != null )
    {
      PDFDict pageDict = parent.getDict();
      int objNum = pageDict.getObjectNumber();
      dict.getMap().put( PARENT, 
			 new PDFIndirectReference( objNum, 0 ) );
    }

    int objNum = dict.getObjectNumber();
    document.offset[objNum] = document.bytesWritten;
    document.bytesWritten += document.writer.writeIndirectObject( dict );
  }

  PageTreeNode()
  {
    childList = new ArrayList();    
    dict.getMap().put( TYPE, pagesName );
  }
  
}
