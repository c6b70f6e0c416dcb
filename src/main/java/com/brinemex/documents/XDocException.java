package com.brinemex.documents;

/**
 * Top level Exception class for reporting errors from Document Studio APIs 
 */
public class XDocException extends Exception{

   private static final long serialVersionUID = 1L;

   public XDocException(String message) {
      super(message);
   }

   public XDocException(String message, Throwable cause) {
      super(message, cause);
   }

   public XDocException() {
   
   }
   
}
