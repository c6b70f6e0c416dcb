package com.brinemex.documents;

/**
 * Specifies methods to be implemented by objects that wish to receive
 * notification of Converter events.
 * 
 * @event_level Advanced
 * 
 */
public interface ConverterListener {
	/**
	 * This method is called wherever an error occurs during a Converter job.
	 * Through {@link ConverterEvent#setCancel(boolean)} event, you can cancel further processing of the job.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void error(ConverterErrorEvent errorEvent) {
	 * 	errorEvent.setCancel(true); // Cancel further processing of job
	 * }
	 * </pre>
	 * 
	 * To retrieve an error message, use {@link ConverterErrorEvent#getErrorMessage()}
	 * 
	 * <pre>
	 * &#064;Override
	 * public void error(ConverterErrorEvent errorEvent) {
	 * 	String errMsg = errorEvent.getErrorMessage(); // Retrieve error message
	 * 	// Display error message 
	 * }
	 * </pre>
	 * 
	 * @param errorEvent the error event
	 */
	void error(ConverterErrorEvent errorEvent);
	
	/**
	 * Called during the job when a new input document is to be converted 
	 * by the Converter. 
	 * 
	 * Through {@link ConverterBeginInputDocumentEvent#setSkipDocument(boolean)} event, 
	 * you can skip conversion of current input document.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void beginDocument(ConverterBeginInputDocumentEvent evt) {
	 * 	if (evt.getInputDocumentInfo().getInputIndex() == 0 &&
	 * 	              !evt.getInputDocumentInfo().getFileName().equals(outputPDFFilePathStr))
	 * 		evt.setSkipDocument(true); // Skip conversion of current input document
	 * }
	 * </pre>
	 * 
	 * To retrieve details of the current input document, use 
	 * <code>ConverterInputDocumentInfo</code> object {@link ConverterBeginInputDocumentEvent#getInputDocumentInfo()}
	 * 
	 * <pre>
	 * &#064;Override
	 * public void beginDocument(ConverterBeginInputDocumentEvent evt) {
	 * 	// Display input file name of the current document
	 * }
	 * </pre> 
	 * @param beginInputDocumentEvent the begin input document event
	 */
	void beginDocument(ConverterBeginInputDocumentEvent beginInputDocumentEvent);

	/**
	 * Called after an input document has been completely converted
	 * by the Converter.
	 * 
	 * To retrieve details of the current input document, use 
	 * <code>ConverterInputDocumentInfo</code> object {@link ConverterEndInputDocumentEvent#getInputDocumentInfo()}
	 * 
	 * <pre>
	 * &#064;Override
	 * public void endDocument(ConverterEndInputDocumentEvent evt) {
	 * 	// Display input file name of the current document
	 * }
	 * </pre>
	 * 
	 * To retrieve the page count of the current input document, use {@link ConverterEndInputDocumentEvent#getOutputPageCount()}
	 * 
	 * <pre>
	 * &#064;Override
	 * public void endDocument(ConverterEndInputDocumentEvent evt) {
	 * 	// Display page count for current input document
	 * }
	 * </pre>
	 * @param endInputDocumentEvent the end input document event
	 */
	void endDocument(ConverterEndInputDocumentEvent endInputDocumentEvent);
	
	/**
	 * Called before a page in an input document is to be converted
	 * by the Converter.
	 * 
	 * Through {@link ConverterBeginInputPageEvent#setSkipPage(boolean)} event,
	 * you can skip the conversion of the current page.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void beginPage(ConverterBeginInputPageEvent evt) {
	 * 	if (!(evt.getInputPageNumber() >= pageRange.getStartPageNumber() && evt.getInputPageNumber() <= pageRange.getEndPageNumber()))
	 * 		evt.setSkipPage(true); // Skip current page
	 * }
	 * </pre>
	 * 
	 * Through {@link ConverterBeginInputPageEvent#setSkipCurrentAndRemainingPages(boolean)} event,
	 * you can skip conversion of the remaining pages in the current input document.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void beginPage(ConverterBeginInputPageEvent evt) {
	 * 	evt.setSkipCurrentAndRemainingPages(true);
	 *  // If set to true, remaining pages of current input document are skipped.
	 *  // setSkipPage(true) is not needed.
	 * }
	 * </pre>
	 * 
	 * To retrieve details of the current input document, use 
	 * <code>ConverterInputDocumentInfo</code> object {@link ConverterBeginInputPageEvent#getInputDocumentInfo()}
	 * 
	 * 
	 * To retrieve details of the current page in the current document, use
	 * {@link ConverterBeginInputPageEvent#getInputPageNumber()}
	 * @param beginInputPageEvent the begin input page event
	 */
	void beginPage(ConverterBeginInputPageEvent beginInputPageEvent);
	
	/**
	 * Called after a page in an input document has been converted by the Converter.
	 * 
	 * Through {@link ConverterEndInputPageEvent#setSkipRemainingPages(boolean)} event,
	 * you can skip converting the remaining pages in the current input document.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void endPage(ConverterEndInputPageEvent evt) {
	 * 	evt.setSkipRemainingPages(true);
	 * }
	 * </pre>
	 * 
	 * To retrieve details of the input document, use <code>ConverterInputDocumentInfo</code>
	 * 
	 * <pre>
	 * &#064;Override
	 * public void endPage(ConverterEndInputPageEvent evt) {
	 * 	// Display input file name of the input document to which the current page belongs
	 * }
	 * </pre> 
	 * 
	 * To retrieve details of the current page in the current document, use
	 * {@link ConverterEndInputPageEvent#getInputPageNumber()} 
	 * 
	 * 
	 * @param endInputPageEvent the end input page event
	 */
	void endPage(ConverterEndInputPageEvent endInputPageEvent);
	
	/**
	 * Called before the output stream is to be written to a file in the Converter.
	 * 
	 * Through {@link ConverterNeedFileNameEvent#setFileName(String)}, you can set
	 * the desired name of the output file.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void needFileName(ConverterNeedFileNameEvent evt) {
	 * 	evt.setFileName("output/test.pdf");
	 * }
	 * </pre>
	 * 
	 * To retrieve the index of the current input document, use 
	 * {@link ConverterNeedFileNameEvent#getInputDocumentIndex()}
	 * 
	 * To retrieve details of the current page in the current input document, use
	 * {@link ConverterNeedFileNameEvent#getInputPageNumber()}
	 * 
	 * For an output stream, use {@link #needOutputStream(ConverterNeedOutputStreamEvent)}
	 * 
	 * @param needFileNameEvent the need file name event
	 */
	void needFileName(ConverterNeedFileNameEvent needFileNameEvent);
	
	/**
	 * Called before the output stream is to be written to a stream in the Converter.
	 *     
	 * Through {@link ConverterNeedOutputStreamEvent#setOutputStream(java.io.OutputStream)} event, 
	 * you can set the desired stream to write the output document.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void needOutputStream(ConverterNeedOutputStreamEvent arg0) {
	 * 	OutputStream outputStream = new ByteArrayOutputStream();
	 * 	arg0.setOutputStream(outputStream);
	 * }
	 * </pre> 
	 * 
	 * To retrieve the index of the current input document, use 
	 * {@link ConverterNeedOutputStreamEvent#getInputDocumentIndex()}
	 * 
	 * To retrieve details of the current page in the current input document, use
	 * {@link ConverterNeedOutputStreamEvent#getInputPageNumber()}
	 * 
	 * For a file output, use {@link #needFileName(ConverterNeedFileNameEvent)}
	 * 
	 * @param needOutputStreamEvent the need output stream event
	 */
    void needOutputStream(ConverterNeedOutputStreamEvent needOutputStreamEvent);

	/**
	 * Called before the first input document in the list of input files is to be converted.
	 * During the processing of job:
	 * 
	 * Through {@link ConverterEvent#setCancel(boolean)} event, you can cancel further processing of the job.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void beginJob(ConverterBeginJobEvent beginJobEvent) {
	 * 	// During the processing of job, you want to cancel it 
	 * 	beginJobEvent.setCancel(true);
	 * }
	 * </pre>
	 * 
	 * To retrieve details of the input documents, use 
	 *  
	 * <code>ConverterJobInfoEvent</code> object
	 * 
	 * <pre>
	 * public void beginJob(ConverterBeginJobEvent beginJobEvent) {
	 * 	// Get file path of the first input document.
	 * 	String firstInputPath = beginJobEvent.getJobInfo().getInputFilePathList().get(0);
	 * }
	 * </pre> 
	 * 
	 * @param beginJobEvent the begin job event
	 */
	void beginJob(ConverterBeginJobEvent beginJobEvent);
	
	/**
	 * Called after the last input document file in the list of input files is converted and the output is closed.
	 * 
	 * To retrieve output document file path, use <code>ConverterJobInfoEvent</code> object 
	 * 
	 * <pre>
	 * &#064;Override
	 * public void endJob(ConverterEndJobEvent evt) {
	 * 	// Display output file path
	 * 	evt.getJobInfo().getOutputFilePathList().get(0);
	 * }
	 * </pre>
	 * 
	 * @param endJobEvent the end job event
	 */
	void endJob(ConverterEndJobEvent endJobEvent);
	
	/**
	 * Called before a page is digitized.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void beginDigitizePage(ConverterBeginDigitizePageEvent beginDigitizePageEvent) {
	 * 	IPage inputPage = beginDigitizePageEvent.getInputPage();
	 * }
	 * </pre>
	 * 
	 * @param beginDigitizePageEvent the begin digitize page event
	 */
	void beginDigitizePage(ConverterBeginDigitizePageEvent beginDigitizePageEvent);
	
	/**
	 * Called when a work on digitizing a page is complete.
	 * 
	 * To retrieve details of the digitized page, use {@link ConverterEndDigitizePageEvent#getDigitizedPage()}
	 * 
	 * <pre>
	 * &#064;Override
	 * public void endDigitizePage(ConverterEndDigitizePageEvent endDigitizePageEvent) {
	 * 	IDigitizedPage digitizedPage = endDigitizePageEvent.getDigitizedPage();
	 * 	// Process digitized page
	 * }
	 * </pre>
	 * 
	 * @param endDigitizePageEvent the end digitize page event
	 */
	void endDigitizePage(ConverterEndDigitizePageEvent endDigitizePageEvent);
	
	/**
	 * Called during the job when a password event has to be handled.
	 * 
	 * Through {@link ConverterNeedPasswordEvent#setPassword(String)} event, 
	 * you can set the password to be used by the Converter.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void needPassword(ConverterNeedPasswordEvent needPasswordEvent) {
	 * 	needPasswordEvent.setPassword("secret");
	 * }
	 * </pre>
	 * 
	 * To retrieve details related to the password, use
	 * <code>ConverterNeedPasswordEvent</code> instance
	 * 
	 * Through {@link ConverterNeedPasswordEvent#setCallAgainIfUnsuccessful(boolean)} event,
	 * you can set to call for password again if password is unsuccessful.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void needPassword(ConverterNeedPasswordEvent needPasswordEvent) {
	 * 	needPasswordEvent.setCallAgainIfUnsuccessful(true);
	 * }
	 * </pre>
	 * 
	 * Through {@link ConverterNeedPasswordEvent#setForceFullPermission(boolean)} event,
	 * you can set to have full permission on the output file.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void needPassword(ConverterNeedPasswordEvent needPasswordEvent) {
	 * 	needPasswordEvent.setForceFullPermission(true);
	 * }
	 * </pre>
	 * 
	 * @param needPasswordEvent the need password event
	 */
	void needPassword(ConverterNeedPasswordEvent needPasswordEvent);

	/**
	 * Called when an attachment is to be added.
	 * 
	 * <pre>
	 * &#064;Override
	 * public void addAttachment(AddAttachmentEvent addAttachmentEvent) {
	 * 	if (addAttachmentEvent.getAttachmentFileName().endsWith(".txt")) {
	 * 		// Describe text file attachments as a "NOTE"
	 * 		addAttachmentEvent.setAttachmentDescription("NOTE");
	 * 	}
	 * }
	 * </pre>
	 * 
	 * @param addAttachmentEvent the add attachment event
	 */
	void addAttachment(AddAttachmentEvent addAttachmentEvent);
	
	void outputPageReady(ConverterOutputPageReadyEvent event);
	
	/**
	 * Called when the output is ready.
	 * Through {@link ConverterOutputReadyEvent#getFileName()} event,
	 * you can get the output file name of the output file to be accessed
	 * 
	 * <pre>
	 * &#064;Override
	 * public void outputReady(ConverterOutputReadyEvent arg0) {
	 * 	// Display output file name / perform any other task on the output file
	 * 	arg0.getFileName();
	 * }
	 * </pre>
	 * 
	 * @param event the output ready event
	 */
	void outputReady(ConverterOutputReadyEvent event);
}
