package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

/**
 * Top level Exception class for reporting errors from Word document APIs
 */
public class WordException extends DocumentStudioException {

   private static final long serialVersionUID = 1L;

   public WordException(String message, Throwable cause) {
      super(message, cause);
   }

   public WordException(String message) {
      super(message);
   }

   public WordException() {

   }

}
