/*
 * Relays low-level document events to a ConverterListener as converter events that also carry the
 * converter's current input index, page number and job info. It reads and writes fields of the
 * DocumentConverter it was built with: currentInputIndex and currentPageNumber are read at each
 * event, and every output file name and stream handed out is appended to the converter's
 * outputFiles and outputStreams lists, which are created on first use. The listener is optional;
 * when it is null, names and streams are still resolved and recorded.
 */
package com.brinemex.documents;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.pdf.PDFTextState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

class ConverterEventBridge extends DocumentListenerAdapter {

   /**
    * May be null; every callback checks it before use, so a missing listener only skips
    * notification and never skips the bookkeeping on the converter.
    */
   private ConverterListener converterListener;
   private ConverterJobInfoEvent converterJobInfo;
   private DocumentConverter converter;

   public ConverterEventBridge(DocumentConverter converter,
      ConverterListener converterListener,
      ConverterJobInfoEvent converterJobInfo) {
      this.converter = converter;
      this.converterListener = converterListener;
      this.converterJobInfo = converterJobInfo;
   }

   @Override
   public void beginDigitizePage(BeginDigitizePageEvent event) {
      // The adapter's own handling runs before the converter listener is told about the page.
      super.beginDigitizePage(event);
      ConverterBeginDigitizePageEvent converterEvent = 
         new ConverterBeginDigitizePageEvent(converter, event.getSourcePage(),
            converter.currentInputIndex);
      
      if (converterListener != null)
         converterListener.beginDigitizePage(converterEvent);
   }

   @Override
   public void endDigitizePage(EndDigitizePageEvent event) 
      throws DocumentStudioException {
      super.endDigitizePage(event);
      ConverterEndDigitizePageEvent converterEvent = 
         new ConverterEndDigitizePageEvent(converter, event.getSourcePage(),
            converter.currentInputIndex, event.getDigitizedPage());
      
      if (converterListener != null)
         converterListener.endDigitizePage(converterEvent);
   }

   @Override
   public void needFileName(NeedFileNameEvent event) {
      ConverterNeedFileNameEvent converterEvent = 
         new ConverterNeedFileNameEvent(converter, converterJobInfo,
            event.getFileName(), event.getFileMIMEType(),
            converter.currentInputIndex, converter.currentPageNumber);
      
      if (converterListener != null)
         converterListener.needFileName(converterEvent);
      
      // The listener may have replaced the name; whatever it left becomes the event's name before
      // the extension is rebuilt.
      event.setFileName(converterEvent.getFileName());
      
      // A non-empty name keeps its directory part and base name but loses its old extension in
      // favour of the converter's outputExtension; an empty name is left alone, yet is still
      // recorded below.
      if (!event.getFileName().isEmpty()) {
         String path = CoreUtils.splitFilePath(event.getFileName())[0];
         String fileName =
            CoreUtils.getBaseFileNameWithoutExtension(event.getFileName());
         
         // Only a non-empty directory gets the platform separator, so a bare file name is not
         // given a leading separator.
         if (!path.isEmpty())
            path += File.separatorChar;
         event.setFileName(path + fileName + PDFTextState.decode("") +
            converter.outputExtension);
      }
      
      if (converter.outputFiles == null)
         converter.outputFiles = new ArrayList<String>();

      converter.outputFiles.add(event.getFileName());
   }

   @Override
   public void needOutputStream(NeedOutputStreamEvent event) {
      ConverterNeedOutputStreamEvent converterEvent = 
         new ConverterNeedOutputStreamEvent(converter, converterJobInfo,
            event.getOutputStream(), event.getFileMIMEType(),
            converter.currentInputIndex, converter.currentPageNumber);
      
      if (converterListener != null)
         converterListener.needOutputStream(converterEvent);
      
      // When the listener supplies no stream, output goes to an in-memory ByteArrayOutputStream,
      // which the caller can read back from converter.outputStreams.
      if (converterEvent.getOutputStream() == null)
         converterEvent.setOutputStream(new ByteArrayOutputStream());
      event.setOutputStream(converterEvent.getOutputStream());
      
      if (converter.outputStreams == null)
         converter.outputStreams = new ArrayList<>();
      
      converter.outputStreams.add(event.getOutputStream());
   }

}
