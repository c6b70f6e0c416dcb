/*
 * Forwards password requests to a ConverterListener through one ConverterNeedPasswordEvent built
 * at construction and reused for every request. Each call copies the password, permission flag,
 * retry flag and attempt count into it, lets the listener edit them, then copies the password and
 * both flags back.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.Operation;

class ConverterPasswordBridge extends DocumentListenerAdapter {
   private ConverterListener converterListener;

   private ConverterNeedPasswordEvent needPasswordEvent;

   public ConverterPasswordBridge(DocumentConverter converter,
      ConverterListener converterListener, Operation operation,
      ConverterJobInfoEvent converterJobInfo,
      ConverterInputDocumentInfoEvent converterDocumentInfo) {
      this.converterListener = converterListener;
      needPasswordEvent = 
         new ConverterNeedPasswordEvent(converter, operation, converterJobInfo,
            converterDocumentInfo);
   }

   @Override
   public void needPassword(NeedPasswordEvent event) {
      // With no listener the request returns at once and the event is left exactly as it came in.
      if (converterListener == null)
         return;

      needPasswordEvent.setPassword(event.getPassword());
      needPasswordEvent.setForceFullPermission(event.isForceFullPermission());
      needPasswordEvent.setCallAgainIfUnsuccessful(event
         .isCallAgainIfUnsuccessful());
      // attemptCount is copied in only; any change the listener makes to it is not carried back.
      needPasswordEvent.attemptCount = event.attemptCount;
      converterListener.needPassword(needPasswordEvent);
      event.setPassword(needPasswordEvent.getPassword());
      event.setForceFullPermission(needPasswordEvent.isForceFullPermission());
      event.setCallAgainIfUnsuccessful(needPasswordEvent
         .isCallAgainIfUnsuccessful());
   }
}
