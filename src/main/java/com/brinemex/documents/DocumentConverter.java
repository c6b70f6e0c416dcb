/*
 * Converts one or more input documents, given as file paths or input streams, into a chosen output
 * MIME type and returns the written file paths or in-memory output streams. Every public
 * convertToFile and convertToStream overload funnels into convertInputs. That method turns inputs,
 * passwords and page ranges into per-input lists, creates an output document for the target type,
 * and copies pages one at a time from each loaded input into it. Registered ConverterListener
 * objects are called at each stage (job, document, page, attachment, output ready, error) and can
 * cancel, skip or rename through the event objects. Output is saved per page, per input or once at
 * the end, depending on the conversion mode and the output format kind. saveDocument closes each
 * saved document, so a fresh one is created for the next output.
 */
package com.brinemex.documents;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.enums.ConversionMode;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.image.TiffImageEncoderSettings;
import com.brinemex.documents.pdf.PDF;
import com.brinemex.documents.pdf.PDFFileAttachment;
import com.brinemex.documents.txt.TXT;
import com.brinemex.documents.txt.TXTEncoderSettings;
import com.brinemex.documentstudio.Framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Provides methods for converting one or more existing documents to the specified
 * format type.
 */
public class DocumentConverter {
    /**
     * Holds a list of {@link ConverterListener} objects.
     */
    private ArrayList<ConverterListener> listeners = new ArrayList<ConverterListener>();

    /**
     * Encoder settings to be used for the conversion.
     */
    private EncoderSettings encoderSettings;

    /**
     * List of resultant output files
     */
    ArrayList<String> outputFiles;

    /**
     * List of resultant output streams
     */
    ArrayList<OutputStream> outputStreams;

    /**
     * Holds ConverterPreferences applied to this instance of Document Studio.
     *
     * @see ConverterPreferences
     */
    private ConverterPreferences preferences;

    /**
     * Lower-cased output MIME type of the conversion in progress; convertInputs assigns it once
     * the argument passes its blank check and compares it again before per-page output events are
     * fired.
     */
    String mimeType;

    /**
     * First file extension the Framework maps to the output MIME type; every generated output file
     * name ends with it.
     */
    String outputExtension;

    /**
     * Output directory of the current conversion, ending in a path separator, as resolved by
     * ensureDirectory.
     */
    String outputDirectory;

    /**
     * Set when a listener cancels during a conversion; reset at the start of each convertInputs
     * call and reported in the end job event.
     */
    private boolean cancelled;

    /**
     * Index of the input whose output is about to be saved, or -1 when the merged result of all
     * inputs is saved.
     */
    int currentInputIndex;

    /**
     * Page number whose output is about to be saved in per-page mode, -1 when a whole document is
     * saved, and 0 before the first save.
     */
    int currentPageNumber;

    /**
     * Returns list of converter listener objects registered with this instance of
     * DocumentConverter.
     *
     * @return list of converter listener objects.
     * @see #addConverterListener(ConverterListener)
     */
    public ConverterListener[] getConverterListeners() {
        // Returns a new array on each call, so callers can change it without changing which
        // listeners are registered; the copy is taken without locking the list, unlike add and
        // remove.
        if (listeners == null) {
            return null;
        }
        ConverterListener listenerArray[] = new ConverterListener[listeners.size()];
        listenerArray = listeners.toArray(listenerArray);
        return listenerArray;
    }

    /**
     * Shared engine behind every public conversion method; it returns outputStreams when
     * convertToStream is true and outputFiles otherwise, typed as Object so callers cast.
     * inputDocPassword is normalized into one password per input. outputDirectory gets a separator
     * appended and is created if absent. outputFileName drives the base name of every generated
     * file. Listener cancellations end the work early but still fire the end job event and return
     * whatever was written so far; errors no listener handles surface as ConverterException.
     */
    Object convertInputs(Object inputs, String outputMIMEType, String outputDirectory,
            String outputFileName, EncoderSettings encoderSettings, ConversionMode conversionMode,
            Object inputDocPassword, Object inputPageRangeSettings, boolean convertToStream)
            throws FormatNotSupportedException, ConverterException, DocumentStudioException {

        // Reset on every call because the same converter instance can run several conversions and
        // this flag feeds the end job event.
        cancelled = false;
        boolean bMergeDocuments, bConvertDocument;
        boolean bAttachRestAsOriginal;
        // Merging is the default; only CONVERT_TO_SEPARATE_FILES turns it off here, and the two
        // attach modes are remapped further down.
        bMergeDocuments = true;
        String baseFileName = outputFileName;
        String fstFileName = null;
        boolean bEachPageAsSeparateFile = false;

        if (conversionMode == ConversionMode.CONVERT_TO_SEPARATE_FILES) {
            bMergeDocuments = false;
        }

        // Caller-supplied settings win; otherwise the preferences supply settings for the
        // requested MIME type. The stored value is what createDocument later offers to the new
        // output document.
        if (encoderSettings != null) {
            this.encoderSettings = encoderSettings;
        } else {
            this.encoderSettings = getPreferences().getEncoderSettings(outputMIMEType);
        }
        // After this call inputs is a non-empty List of String paths or InputStreams, because
        // normalizeInputs wraps single values and throws for anything else.
        inputs = normalizeInputs(inputs);

        // Since inputs is already a List here, the count comes from the List branch; a single
        // path, for example, has become a one-element list and gives a count of 1.
        int nInputCount = 0;
        if (inputs instanceof String || inputs instanceof InputStream) {
            nInputCount = 1;
        } else if (inputs instanceof List) {
            List list = (List) inputs;
            nInputCount = list.size();
        }

        // The password argument is normalized here into a list holding at least one entry per
        // input, padded with nulls; entry i is read as the password when input i is loaded.
        ArrayList<String> outputFileNames = normalizeOutputNames(inputDocPassword,
                nInputCount);
        // One PageRangeSettings per input, so pageRanges.get(i) is valid for every index of the
        // input loop.
        ArrayList<PageRangeSettings> pageRanges= normalizePageRanges(inputPageRangeSettings, nInputCount);

        // lists for output files and streams
        if (convertToStream) {
            // Only the list matching the output kind is replaced; the other keeps whatever an
            // earlier call left in it, which is why createJobInfo and saveDocument pick the list
            // by convertToStream.
            outputStreams = new ArrayList<OutputStream>();
        } else {
            outputFiles = new ArrayList<String>();
        }

        // add path separator and make sure the directory exists
        String directory = outputDirectory
                + File.separatorChar;
        // The separator is appended before ensureDirectory so file names can be built below by
        // plain concatenation; in stream mode the directory argument is an empty string, so only
        // the separator is passed in.
        outputDirectory = ensureDirectory(directory);

        // initialize mimetype and extensions
        if (outputMIMEType != null && !outputMIMEType.trim().isEmpty()) {
            outputMIMEType = outputMIMEType.toLowerCase();
        } else {
            throw new DocumentStudioException(ExceptionMessages
             .getString(TableRowProperties.decryptString("")));
        }
        mimeType = outputMIMEType;
        this.outputDirectory = outputDirectory;

        // Built after outputFiles or outputStreams was replaced, so the job info holds the same
        // list object that saveDocument fills during this run.
        ConverterJobInfoEvent jobInfo = createJobInfo(inputs,
                convertToStream, mimeType);

        // Fire File conversion begin event
        ConverterBeginJobEvent gcbe = new ConverterBeginJobEvent(this, jobInfo);
        // Listeners run in registration order; null entries are skipped, and the first listener
        // that sets cancel keeps the remaining ones from being called.
        for (ConverterListener listener: listeners) {
            if (listener == null) {
                continue;
            }
            listener.beginJob(gcbe);
            if (gcbe.isCancel()) {
                break;
            }
        }
        // A cancelled begin event skips all conversion work, including creating the output
        // document, and goes straight to the end job event with cancelled set and an empty result
        // list.
        if (gcbe.isCancel()) {
            cancelled = true;
        } else {
            IDocument document = null;
            // Create document for output format
            document = createDocument(jobInfo, outputMIMEType, convertToStream);
            if (document == null) {
                throw new FormatNotSupportedException(ExceptionMessages
                        .getString(DocumentEvent.decodeString("")));
            }
            // Get extension
            outputExtension = Framework
                    .getFileExtensionsForMIMEType(outputMIMEType)[0];

            // Collects inputs loaded from file paths so the finally block can close any not
            // already closed during the loop; stream inputs are not added.
            ArrayList<IDocument> inputDocs = new ArrayList<IDocument>();

            try {
                // Formats that hold one page per file force one output per page.
                if (document.getFormatKind() == FormatKind.WYSIWYG_SINGLE_PAGE) {
                    bEachPageAsSeparateFile = true;
                }

                // Only the caller-supplied settings are inspected, not those taken from
                // preferences; when they are TIFF settings, the multi-page flag decides per-page
                // output in either direction and overrides the format kind result above.
                if (encoderSettings instanceof TiffImageEncoderSettings) {
                    TiffImageEncoderSettings imageEncoderSettings =
                            (TiffImageEncoderSettings) encoderSettings;
                    bEachPageAsSeparateFile = !imageEncoderSettings.isMultiPage();
                }
                boolean hasMimeType = !outputMIMEType.equalsIgnoreCase("");
                if (hasMimeType){
                    // When hasMimeType holds, both attach modes are rewritten into a plain
                    // conversion mode: per-page formats become separate files and others one
                    // merged file. bConvertDocument and bAttachRestAsOriginal below are computed
                    // from the rewritten mode.
                    if (conversionMode == ConversionMode.CONVERT_FIRST_FILE_AND_ATTACH_REST_AS_ORIGINAL
                            || conversionMode == ConversionMode.CREATE_NEW_FILE_AND_ATTACH_ALL_AS_ORIGINAL
                            ){
                        if (bEachPageAsSeparateFile) {
                            bMergeDocuments = false;
                            conversionMode = ConversionMode.CONVERT_TO_SEPARATE_FILES;
                        } else {
                            bMergeDocuments = true;
                            conversionMode = ConversionMode.CONVERT_TO_SINGLE_FILE;
                        }
                    }
                }

                // One manager is shared by every input load of this call.
                DocumentManager documentManager = new DocumentManager();
                // Loop through documents and convert each page

                int nInputIndex = 0;
                // Counts inputs that yielded no output pages: empty page ranges, skipped
                // documents, and documents or failures while k is still 0. Subtracting it from the
                // input index gives the running output number; with inputs 0, 1, 2 and input 1
                // empty, input 2 gets 2 - 1 = 1 and is named with 2.
                int nInputDocCount = 0;
                // Pages written into the current output document. It is reset per input when
                // outputs are not merged and accumulates across inputs otherwise. It numbers
                // per-page file names as k + 1 and feeds the page totals of page and document
                // events. A value above 0 is what triggers the final merged save.
                int k = 0;

                // Computed just before each save as nInputIndex - nInputDocCount.
                int nOutputCount;

                // In the attach modes inputs are added as attachments instead of being converted
                bConvertDocument = conversionMode != ConversionMode.CONVERT_FIRST_FILE_AND_ATTACH_REST_AS_ORIGINAL
                        && conversionMode != ConversionMode.CREATE_NEW_FILE_AND_ATTACH_ALL_AS_ORIGINAL;
                bAttachRestAsOriginal = conversionMode == ConversionMode.CONVERT_FIRST_FILE_AND_ATTACH_REST_AS_ORIGINAL;

                // Labelled so the attachment copying nested inside the page section can leave the
                // whole input loop on cancel.
                inputLoop:
                for (int i = 0; i < nInputCount; i++) {

                    // Kept apart from i so error events report the real index even after a cancel
                    // path has overwritten i with nInputCount + 1.
                    nInputIndex = i;

                    // Attachment branch: in the attach modes each input is attached as an original
                    // file instead of being converted. The exception is the first input in the
                    // attach-rest mode, which goes through normal conversion. The document MIME
                    // comparison below decides whether attaching applies; when it does not, the
                    // input is skipped.
                    if (!bConvertDocument && !(bAttachRestAsOriginal && i == 0)) {
                        if (!document.getMIMEType().equalsIgnoreCase("")) {
                            continue;
                        }

                        try {
                            // The output document is treated as a PDF here; if it is not one, the
                            // ClassCastException lands in the catch below and is reported as an
                            // error event for this input.
                            PDF pdfDocument = (PDF) document;
                            int nAttachmentCount = pdfDocument.getAttachmentsCount();

                            String attachmentFileName = "";
                            InputStream inputStream = null;
                            PDFFileAttachment pdfFileAttachment = null;

                            // The first list element decides whether every entry is handled as a
                            // path or as a stream.
                            if (inputs instanceof String || (inputs instanceof List && ((List) inputs).get(0) instanceof String)) {
                                attachmentFileName = (String) ((List) inputs).get(i);
                                // Path inputs become attachments built from the file path, with
                                // the compression flag set to false.
                                pdfFileAttachment = new PDFFileAttachment(attachmentFileName, false);
                            } else {
                                inputStream = (InputStream) ((List) inputs).get(i);
                                // readBytes rewinds a mark-capable stream after reading, so
                                // detectExtension can still inspect the content from the start;
                                // for other streams it reads from wherever readBytes stopped.
                                byte[] attachmentBytes = readBytes(inputStream);
                                String sExtension = detectExtension(inputStream);
                                // Stream inputs have no name, so one is generated from a prefix
                                // produced by DocumentEvent.decodeString, the existing attachment
                                // count plus one and the detected extension; with two attachments
                                // already present the number is 3.
                                attachmentFileName = DocumentEvent.decodeString("") + String.valueOf(nAttachmentCount + 1) + sExtension;
                                pdfFileAttachment = new PDFFileAttachment(attachmentFileName, attachmentBytes, false);
                            }

                            // Tells listeners whether the attachment came from a stream; stream
                            // content has already been read fully into memory above.
                            boolean bHasStream = (inputStream != null) ? true : false;
                            boolean bIsVolatile = false;

                            // Fire add attachment event
                            AddAttachmentEvent gcee = new AddAttachmentEvent(this, jobInfo,
                                    attachmentFileName, inputStream, bHasStream,
                                    bIsVolatile, pdfFileAttachment.getAttachmentDescription(),
                                    pdfFileAttachment.getFileModifiedDate());
                            // Listeners may replace the file name, description and modified date
                            // on the event; the first one that cancels or skips ends the round.
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.addAttachment(gcee);
                                if (gcee.isCancel() || gcee.isSkipAttachment()) {
                                    break;
                                }
                            }
                            // Cancel ends the whole input loop; skip moves on to the next input
                            // without attaching anything.
                            if (gcee.isCancel()) {
                                cancelled = true;
                                pdfFileAttachment = null;
                                break;
                            }
                            if (gcee.isSkipAttachment()) {
                                pdfFileAttachment = null;
                                continue;
                            }

                            // Values are read back from the event so listener edits take effect on
                            // the stored attachment.
                            pdfFileAttachment.setFileName(gcee
                                    .getAttachmentFileName());
                            pdfFileAttachment
                                    .setAttachmentDescription(gcee
                                            .getAttachmentDescription());
                            pdfFileAttachment.setFileModifiedDate(gcee
                                    .getAttachmentFileModifiedDate());

                            pdfDocument.addAttachment(pdfFileAttachment);
                            // Setting k to 1 after a successful attachment makes the merged save
                            // at the end run even when no page was ever converted.
                            if (k == 0) {
                                k = 1;
                            }
                        } catch (Exception attachEx) {
                            // Fire error event
                            boolean skipped = false;
                            // skipped turns true as soon as one non-null listener has received the
                            // error, and the error then counts as handled. A listener can instead
                            // ask for a rethrow, which throws ConverterException at once from
                            // inside the loop. It can also cancel, which stops the remaining
                            // listeners and then the input loop.
                            ConverterErrorEvent gcer = new ConverterErrorEvent(this,
                                    jobInfo, attachEx.getMessage(), nInputIndex, attachEx);
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.error(gcer);
                                skipped = true;
                                if (gcer.isRethrowError()) {
                                    throw new ConverterException(
                                            ExceptionMessages
                                                    .getString(TableRowProperties.decryptString("")),
                                            attachEx, jobInfo, nInputIndex);
                                }
                                if (gcer.isCancel()) {
                                    break;
                                }
                            }
                            if (gcer.isCancel()) {
                                cancelled = true;
                                break;
                            }
                            // A handled error moves on to the next input; with no listener to
                            // receive it, the error is wrapped in a ConverterException carrying
                            // the job info and input index.
                            if (skipped) {
                                continue;
                            }
                            // Throw converter exception if no error listener
                            throw new ConverterException(ExceptionMessages
                                    .getString(DocumentEvent.decodeString("")), attachEx, jobInfo, i);
                        }
                    } else {

                        // Separate outputs restart page counting for every input, while merged
                        // output keeps counting across inputs.
                        if (!bMergeDocuments) {
                            k = 0;
                        }

                        // Both stay null until loading succeeds, so the catch below can run with
                        // them still null.
                        IDocument inputDoc = null;
                        LoadDocumentFutureTask loadlDocumentFutureTask = null;

                        try {

                            ConverterInputDocumentInfoEvent inputDocInfo = null;
                            // Entry i of the normalized password list; it is null when the caller
                            // gave fewer passwords than inputs.
                            String password = outputFileNames.get(i);
                           if (inputs instanceof String || (inputs instanceof List && ((List) inputs).get(0) instanceof String)) {
                                String sDocument = (String) ((List) inputs).get(i);
                                // The info event carries the input index and its page range; the
                                // page count is set on it from the loaded document right after
                                // loading.
                                inputDocInfo = createInputDocumentInfo(sDocument, -1, i, pageRanges.get(i));
                                loadlDocumentFutureTask = loadDocument(jobInfo, inputDocInfo,
                                        documentManager, sDocument, password, i);
                                inputDoc = loadlDocumentFutureTask.getDocument();
                                inputDocInfo.setPageCount(inputDoc.getCurrentPageCount().getPageCount());
                                // Only path-loaded documents are tracked for cleanup in the
                                // finally block.
                                inputDocs.add(inputDoc);

                            } else {
                                InputStream stream = (InputStream) ((List) inputs).get(i);
                                inputDocInfo = createInputDocumentInfo(stream, -1, i, pageRanges.get(i));
                                loadlDocumentFutureTask = loadDocument(jobInfo, inputDocInfo,
                                        documentManager, stream, password, i);
                                inputDoc = loadlDocumentFutureTask.getDocument();
                                inputDocInfo.setPageCount(inputDoc.getCurrentPageCount().getPageCount());

                            }

                            int pageRangeSettingsIndex = i;
                            // The iterator walks the page numbers selected by this input's page
                            // range. An input with no selected pages is counted as producing no
                            // output and skipped before any document event is fired.
                            PageNumberIterator pageIterator = new PageNumberIterator(inputDoc, loadlDocumentFutureTask, pageRanges.get(pageRangeSettingsIndex));
                            if (!pageIterator.hasNext()) {
                                nInputDocCount++;
                                continue;
                            }

                            // File name for each document file
                            baseFileName = outputFileName;
                            // Base name priority: the caller's outputFileName when not blank, else
                            // the input document's own file name, else the name produced by
                            // DocumentEvent.decodeString.
                            if (baseFileName.trim().isEmpty()) {
                                if (inputDoc.getFileName() != null
                                        && !inputDoc.getFileName().isEmpty()) {
                                    baseFileName = inputDoc.getFileName();
                                } else {
                                    baseFileName = DocumentEvent.decodeString("");
                                }
                            }
                            baseFileName = CoreUtils.getBaseFileNameWithoutExtension(baseFileName);

                            // Fire begin input document event
                            ConverterBeginInputDocumentEvent bide = new ConverterBeginInputDocumentEvent(
                                    this, jobInfo, inputDocInfo);
                            // Begin document listeners can cancel the job or skip this input; the
                            // first one that does either stops the rest.
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.beginDocument(bide);
                                if (bide.isCancel() || bide.isSkipDocument()) {
                                    break;
                                }
                            }
                            if (bide.isCancel()) {
                                cancelled = true;
                                break;
                            }

                            // A skipped document counts as producing no output, but it is still
                            // closed and still receives the end document event below.
                            if (bide.isSkipDocument()) {
                                nInputDocCount++;
                            } else {
                                // Loop thru' each page, convert and attach
                                int nDocumentIterator = 0;
                                int nPageNumber;
                                // Each pass handles one page number; numbers are 1-based, as
                                // getPage is called with nPageNumber - 1.
                                while (pageIterator.hasNext()) {
                                    Integer nextPageNumber = pageIterator.next();
                                    // Null entries from the iterator are ignored.
                                    if (nextPageNumber == null) {
                                        continue;
                                    }
                                    nPageNumber = nextPageNumber;

                                    IPage page = null;
                                    try {
                                        // Page numbers past the end of the document are dropped
                                        // silently; any other page failure propagates to the catch
                                        // for this input.
                                        page = inputDoc.getPage(nPageNumber - 1);
                                    } catch (DocumentStudioException pie) {
                                        if (pie instanceof PageIndexOutOfBoundsException) {
                                            // Skip page numbers outside the document
                                            continue;
                                        } else {
                                            throw pie;
                                        }
                                    }

                                    // Fire begin page event
                                    ConverterBeginInputPageEvent bpe = new ConverterBeginInputPageEvent(
                                            this, jobInfo, inputDocInfo,
                                            nPageNumber, page);
                                    // Begin page listeners can cancel, skip this page, or skip
                                    // this and all remaining pages of the input.
                                    for (ConverterListener listener : listeners) {
                                        if (listener == null) {
                                            continue;
                                        }
                                        listener.beginPage(bpe);
                                        if (bpe.isCancel()
                                                || bpe.isSkipCurrentAndRemainingPages()
                                                || bpe.isSkipPage()) {
                                            break;
                                        }
                                    }
                                    // Cancel sets i past the input count and leaves only the page
                                    // loop. The code after the page loop still runs for this input
                                    // (separate save, closing, end document event) before the for
                                    // loop stops. Skipping the remaining pages just leaves the
                                    // page loop.
                                    if (bpe.isCancel()) {
                                        cancelled = true;
                                        i = nInputCount + 1;
                                        break;
                                    } else if (bpe
                                            .isSkipCurrentAndRemainingPages()) {
                                        break;
                                    }

                                    boolean isConverted = false;
                                    // A skipped page is not copied; it still receives an end page
                                    // event further down with the unchanged page total.
                                    if (bpe.isSkipPage()) {
                                        // Do nothing
                                    } else {
                                        // Copy page from input document
                                        if (document == null) {
                                            document = createDocument(jobInfo, outputMIMEType, convertToStream);
                                        }

                                        // A one-page range built from the current number, e.g. "5"
                                        // for page 5, so copyFrom receives only that page.
                                        PageRangeSettings tempPageRangeSettings = new PageRangeSettings();
                                        tempPageRangeSettings.setPageRange(String.valueOf(nPageNumber));

                                        document.copyFrom(inputDoc,tempPageRangeSettings,this.preferences.getDigitizerSettings());
                                        isConverted = true;

                                        // Fire end page event
                                       int nTotalPages = k + 1;
                                        // End page listeners can cancel the job or stop the
                                        // remaining pages of this input; cancel breaks the page
                                        // loop the same way as the begin page event.
                                        ConverterEndInputPageEvent alternateEpe = this.createEndInputPageEvent(this, jobInfo, inputDocInfo, nPageNumber, nTotalPages);


                                        for (ConverterListener listener : listeners) {
                                            if (listener == null) {
                                                continue;
                                            }
                                            listener.endPage(alternateEpe);
                                            if (alternateEpe.isCancel()
                                                    || alternateEpe
                                                            .isSkipRemainingPages()) {
                                                break;
                                            }
                                        }
                                        if (alternateEpe.isCancel()) {
                                            cancelled = true;
                                            i = nInputCount + 1;
                                            break;
                                        } else if (alternateEpe
                                                .isSkipRemainingPages()) {
                                            break;
                                        }

                                        // Guarded by a MIME comparison; when it passes, the last
                                        // page of the output document is handed to output page
                                        // ready listeners as the copied page, and they can again
                                        // cancel or skip the rest of the input.
                                        if (!mimeType.equalsIgnoreCase("")) {
                                            IPage outputPage = document.getPage(document
                                                    .getCurrentPageCount().getPageCount() - 1);

                                            // Fire output page ready event
                                            ConverterOutputPageReadyEvent alternateOpr = new ConverterOutputPageReadyEvent(
                                                    this, jobInfo, inputDocInfo,
                                                    nPageNumber, outputPage,
                                                    nTotalPages);
                                            for (ConverterListener listener : listeners) {
                                                if (listener == null) {
                                                    continue;
                                                }
                                                listener.outputPageReady(alternateOpr);
                                                if (alternateOpr.isCancel()
                                                        || alternateOpr
                                                                .isSkipRemainingPages()) {
                                                    break;
                                                }
                                            }
                                            if (alternateOpr.isCancel()) {
                                                cancelled = true;
                                                i = nInputCount + 1;
                                                break;
                                            } else if (alternateOpr
                                                    .isSkipRemainingPages()) {
                                                break;
                                            }
                                        }

                                        // Document info is copied only while k is 0, that is from
                                        // the input supplying the first page of the current
                                        // output; in merged mode that is only the first
                                        // contributing input. fstFileName keeps that input's base
                                        // name for the merged file name.
                                        if (k == 0) {
                                            document.getDocumentInfo().setAuthor(
                                                    inputDoc.getDocumentInfo()
                                                            .getAuthor());
                                            document.getDocumentInfo().setComments(
                                                    inputDoc.getDocumentInfo()
                                                            .getComments());
                                            document.getDocumentInfo().setCreator(
                                                    inputDoc.getDocumentInfo()
                                                            .getCreator());
                                            document.getDocumentInfo().setKeywords(
                                                    inputDoc.getDocumentInfo()
                                                            .getKeywords());
                                            document.getDocumentInfo().setSubject(
                                                    inputDoc.getDocumentInfo()
                                                            .getSubject());
                                            document.getDocumentInfo().setTitle(
                                                    inputDoc.getDocumentInfo()
                                                            .getTitle());
                                            fstFileName = baseFileName; // Save first file name
                                        }

                                        // Per-page output: each converted page is saved at once,
                                        // and the null returned by saveDocument makes the next
                                        // page start a new document.
                                        if (bEachPageAsSeparateFile) {
                                            // Running number of inputs that produced output before
                                            // this one; input index 3 with one empty input before
                                            // it gives 2, written into names as 3.
                                            nOutputCount = nInputIndex - nInputDocCount;
                                            currentInputIndex = i;
                                            currentPageNumber = nPageNumber;
                                            // In stream mode saveDocument receives no name and
                                            // creates a new in-memory stream instead.
                                            if (convertToStream) {
                                                document = saveDocument(
                                                        jobInfo, document, null, i,
                                                        nPageNumber);
                                            } else {
                                                String outputFileNameRefined = "";
                                                // Three naming forms, all ending in outputExtension.
                                                // Merged runs number pages across all inputs with k
                                                // + 1. Several separate inputs combine the output
                                                // number and the page number. A single input uses
                                                // only the page number, so its second page is
                                                // numbered 2.
                                                if (bMergeDocuments) {
                                                    outputFileNameRefined = outputDirectory
                                                            + baseFileName
                                                            + TableRowProperties.decryptString("")
                                                            + String.valueOf(k + 1)
                                                            + DocumentEvent.decodeString("")
                                                            + outputExtension;
                                                } else if (nInputCount > 1) {
                                                    outputFileNameRefined = outputDirectory
                                                            + baseFileName
                                                            + TableRowProperties.decryptString("")
                                                            + String.valueOf(nOutputCount + 1)
                                                            + DocumentEvent.decodeString("")
                                                            + String.valueOf(k + 1)
                                                            + TableRowProperties.decryptString("") + outputExtension;
                                                } else {
                                                    outputFileNameRefined = outputDirectory
                                                            + baseFileName
                                                            + DocumentEvent.decodeString("")
                                                            + String.valueOf(k + 1)
                                                            + TableRowProperties.decryptString("") + outputExtension;
                                                }
                                                document = saveDocument(
                                                        jobInfo, document,
                                                        outputFileNameRefined, i,
                                                        nPageNumber);
                                            }
                                        }

                                        // k advances only for converted pages, so skipped pages
                                        // leave no gap in file numbering.
                                        k++;
                                        nDocumentIterator++;
                                    }

                                    // Pages that were not copied still receive an end page event;
                                    // their total is k because no page was added.
                                    if (!isConverted) {
                                        // Fire end page event
                                        int nTotalPages = k;
                                        ConverterEndInputPageEvent epe = this.createEndInputPageEvent(
                                                this, jobInfo, inputDocInfo,
                                                nPageNumber, nTotalPages);
                                        for (ConverterListener listener : listeners) {
                                            if (listener == null) {
                                                continue;
                                            }
                                            listener.endPage(epe);
                                            if (epe.isCancel()
                                                    || epe.isSkipRemainingPages()) {
                                                break;
                                            }
                                        }

                                        if (epe.isCancel()) {
                                            cancelled = true;
                                            i = nInputCount + 1;
                                            break;
                                        } else if (epe.isSkipRemainingPages()) {
                                            break;
                                        }
                                    }

                                }

                                // Post-processing runs only when this input contributed at least
                                // one page; in per-page mode the document is already null after
                                // the last save, so neither branch applies there.
                                if (nDocumentIterator > 0) {
                                    if (document instanceof TXT) {
                                        // Insert file separator from settings to separate documents
                                        TXT documentTXT =
                                                (TXT) document;
                                        // When the TXT writer has file separators on, its
                                        // separator char is appended as one line so the next
                                        // input's text follows it; the char is narrowed to one
                                        // byte and decoded with the platform default charset.
                                        if (documentTXT.getEncoderSettings() instanceof TXTEncoderSettings) {
                                            TXTEncoderSettings txtEncoderSettings =
                                                    (TXTEncoderSettings) documentTXT.getEncoderSettings();
                                            if (txtEncoderSettings.getWriterFormatter()
                                                    .isFileSeparatorsOn()) {
                                                documentTXT.addLine(new
                                                        String(new byte[]{(byte)
                                                                txtEncoderSettings.getWriterFormatter()
                                                                .getFileSeparatorChar()}));
                                            }
                                        }
                                    } else if (document instanceof PDF && inputDoc instanceof PDF) {
                                        // Copy attachments
                                        PDF pdfOuputDoc = (PDF) document;
                                        // Copies each attachment of a PDF input into the PDF
                                        // output, so converted output keeps them; each copy goes
                                        // through the add attachment event like attached inputs
                                        // do.
                                        PDF pdfInputDoc = (PDF) inputDoc;
                                        String sName = "";
                                        String sDescription = "";
                                        // Copied attachments are reported to listeners with both
                                        // the stream and volatile flags set to true, whereas
                                        // attached inputs report volatile as false.
                                        boolean bHasStream = true;
                                        boolean bIsVolatile = true;
                                        boolean bCompressed = false;
                                        Date attachmentFileModifiedDate = null;
                                        InputStream attachmentStream = null;
                                        PDFFileAttachment pdfFileAttachment = null;
                                        PDFFileAttachment pdfFileAttachment_original = null;
                                        // Starting from the output's current count keeps generated
                                        // names increasing across inputs in merged output.
                                        int nAttachmentCount = pdfOuputDoc.getAttachmentsCount();
                                        List attachments = pdfInputDoc.getAttachments();
                                        byte[] bytes;
                                        // Each attachment has its own try, so when a listener
                                        // handles one failure the remaining attachments are still
                                        // copied.
                                        for (int iAttachment = 0; iAttachment < attachments.size(); iAttachment++) {
                                            try {
                                                pdfFileAttachment_original = (PDFFileAttachment) attachments.get(iAttachment);
                                                sName = pdfFileAttachment_original.getFileName();
                                                sDescription = pdfFileAttachment_original.getAttachmentDescription();
                                                attachmentFileModifiedDate = pdfFileAttachment_original.getFileModifiedDate();
                                                // The bytes are wrapped in a new stream so
                                                // detectExtension and listeners read a copy rather
                                                // than the input attachment.
                                                bytes = pdfFileAttachment_original.getStream();
                                                attachmentStream = new ByteArrayInputStream(bytes);

                                                // Unnamed attachments get a generated name from the
                                                // running count plus one and the detected extension.
                                                if (sName.trim().equals("")) {
                                                    String sExtension = detectExtension(attachmentStream);
                                                    sName = DocumentEvent.decodeString("") + String.valueOf(nAttachmentCount + 1) + sExtension;
                                                }

                                                pdfFileAttachment = new PDFFileAttachment(sName, bytes, bCompressed);
                                                // The original description and modified date are
                                                // carried over and offered to listeners, who can
                                                // change them.
                                                pdfFileAttachment.setAttachmentDescription(sDescription);
                                                pdfFileAttachment.setFileModifiedDate(attachmentFileModifiedDate);

                                                // Fire add attachment event
                                                AddAttachmentEvent gcee = new AddAttachmentEvent(this, jobInfo,
                                                        sName, attachmentStream, bHasStream,
                                                        bIsVolatile, pdfFileAttachment.getAttachmentDescription(),
                                                        pdfFileAttachment.getFileModifiedDate());

                                                for (ConverterListener listener : listeners) {
                                                    if (listener == null) {
                                                        continue;
                                                    }
                                                    listener.addAttachment(gcee);
                                                    if (gcee.isCancel() || gcee.isSkipAttachment()) {
                                                        break;
                                                    }
                                                }
                                                // Cancel here leaves the whole input loop through
                                                // the label, so this input is not saved, closed or
                                                // reported with an end document event.
                                                if (gcee.isCancel()) {
                                                    cancelled = true;
                                                    pdfFileAttachment = null;
                                                    break inputLoop;
                                                }
                                                // Skip drops only this attachment; the loop
                                                // continues with the next one.
                                                if (gcee.isSkipAttachment()) {
                                                    pdfFileAttachment = null;
                                                    continue;
                                                }

                                                pdfFileAttachment.setFileName(gcee
                                                        .getAttachmentFileName());
                                                pdfFileAttachment
                                                        .setAttachmentDescription(gcee
                                                                .getAttachmentDescription());
                                                pdfFileAttachment.setFileModifiedDate(gcee
                                                        .getAttachmentFileModifiedDate());

                                                pdfOuputDoc.addAttachment(pdfFileAttachment);
                                                // Counts only attachments actually added, so later
                                                // generated names continue the sequence.
                                                nAttachmentCount++;
                                            } catch (Exception docEx) {
                                                // Fire error event
                                                boolean skipped = false;
                                                // Same handling as the other error events, except
                                                // that a handled error simply continues with the
                                                // next attachment. A ConverterException thrown here
                                                // is raised inside this input's try block, so the
                                                // catch for the whole input receives it and reports
                                                // it to listeners again.
                                                ConverterErrorEvent gcer = new ConverterErrorEvent(
                                                        this, jobInfo, docEx.getMessage(), nInputIndex, docEx);
                                                for (ConverterListener listener : listeners) {
                                                    if (listener == null) {
                                                        continue;
                                                    }
                                                    listener.error(gcer);
                                                    skipped = true;
                                                    if (gcer.isRethrowError()) {
                                                        throw new ConverterException(
                                                                ExceptionMessages
                                                                        .getString(TableRowProperties.decryptString("")),
                                                                docEx, jobInfo, nInputIndex);
                                                    }
                                                    if (gcer.isCancel()) {
                                                        break;
                                                    }
                                                }

                                                if (gcer.isCancel()) {
                                                    cancelled = true;
                                                    break inputLoop;
                                                }
                                                if (!skipped) {
                                                    // Throw converter exception if no error listener available
                                                    throw new ConverterException(ExceptionMessages
                                                            .getString(DocumentEvent.decodeString("")), docEx, jobInfo, i);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Separate files option: save the output of this document
                                if (!bMergeDocuments && document != null) {
                                    // Separate-file output saves this input's document once after
                                    // its pages; in per-page mode document is null here, so
                                    // nothing is saved a second time. It runs whenever a document
                                    // exists, even if this input added no pages to it.
                                    nOutputCount = nInputIndex - nInputDocCount;
                                    currentInputIndex = i;
                                    currentPageNumber = -1;
                                    if (convertToStream) {
                                        document = saveDocument(jobInfo, document, null, i, -1);
                                    } else {
                                        // With several inputs the output number nOutputCount + 1
                                        // is appended, so the first input that produced output
                                        // gets 1; a lone input uses only the base name and the
                                        // extension.
                                        String outputFileNameRefined = "";
                                        if (bMergeDocuments) {
                                            outputFileNameRefined = outputDirectory
                                                    + baseFileName
                                                    + TableRowProperties.decryptString("")
                                                    + String.valueOf(k + 1)
                                                    + DocumentEvent.decodeString("") + outputExtension;
                                        } else if (nInputCount > 1) {
                                            outputFileNameRefined = outputDirectory
                                                    + baseFileName
                                                    + TableRowProperties.decryptString("")
                                                    + String.valueOf(nOutputCount + 1)
                                                    + DocumentEvent.decodeString("") + outputExtension;
                                        } else {
                                            outputFileNameRefined = outputDirectory
                                                    + baseFileName
                                                    + TableRowProperties.decryptString("") + outputExtension;
                                        }
                                        document = saveDocument(jobInfo, document,
                                                outputFileNameRefined, i, -1);
                                    }
                                }

                                // Count documents that produced no output pages
                                if (k == 0) {
                                    // An input that added no pages to the current output counts as
                                    // empty; in merged mode k is cumulative, so this holds only
                                    // while nothing has been written yet.
                                    nInputDocCount++;
                                }
                            }

                            // The input document is closed here when its MIME type passes the
                            // comparison, and removed from inputDocs so the finally block does not
                            // close it again.
                            if (!inputDoc.getMIMEType().equalsIgnoreCase("")) {
                                inputDoc.closeDocument();
                                inputDocs.remove(inputDoc);
                            }
                            // Fire end document event
                            ConverterEndInputDocumentEvent gcde = new ConverterEndInputDocumentEvent(
                                    this, jobInfo, inputDocInfo, k);
                            // The end document event reports k, the page total of the current
                            // output; a cancel ends the input loop.
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.endDocument(gcde);
                                if (gcde.isCancel()) {
                                    break;
                                }
                            }
                            if (gcde.isCancel()) {
                                cancelled = true;
                                break;
                            }
                        } catch (Exception fileEx) {
                            // Counted only when no page has been written into the current output,
                            // the same rule as after a normal pass; this catch also receives
                            // failures from page copying and saving.
                            if (k == 0) { // Count skipped and errored documents
                                nInputDocCount++;
                            }

                            // Fire error event
                            boolean skipped = false;
                            ConverterErrorEvent gcer = new ConverterErrorEvent(this,
                                    jobInfo, fileEx.getMessage(), nInputIndex, fileEx);
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.error(gcer);
                                // At least one listener receiving the error marks it handled;
                                // rethrow and cancel requests behave as in the other error paths.
                                skipped = true;
                                if (gcer.isRethrowError()) {
                                    throw new ConverterException(
                                            ExceptionMessages
                                                    .getString(DocumentEvent.decodeString("")),
                                            fileEx, jobInfo, nInputIndex);
                                }
                                if (gcer.isCancel()) {
                                    break;
                                }
                            }
                            if (gcer.isCancel()) {
                                cancelled = true;
                                break;
                            }
                            // A handled error moves on to the next input; a failing path-loaded
                            // input stays in inputDocs and is closed in the finally block.
                            if (skipped) {
                                continue;
                            }
                            // Throw converter exception if no error listener
                            throw new ConverterException(ExceptionMessages
                                    .getString(TableRowProperties.decryptString("")), fileEx, jobInfo, i);
                        }
                    }
                }

                // Single File Option: Save
                if (bMergeDocuments && document != null && k > 0) {
                    // Merged output is saved once after all inputs, only when a document is still
                    // open and at least one page or attachment was added; both progress fields are
                    // -1 because the save belongs to no single input or page.
                    currentInputIndex = -1;
                    currentPageNumber = -1;
                    if (convertToStream) {
                        // Save failures go to the error listeners. In stream mode the stream joins
                        // the result list before saving, so a handled failure leaves it listed. A
                        // cancel here only stops the remaining listeners and does not set
                        // cancelled.
                        try {
                            document = saveDocument(jobInfo, document, null, -1, -1);
                        } catch (Exception fileEx) {
                            // Fire error event
                            boolean skipped = false;
                            ConverterErrorEvent gcer = new ConverterErrorEvent(this,
                                    jobInfo, fileEx.getMessage(), currentInputIndex, fileEx);
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.error(gcer);
                                skipped = true;
                                if (gcer.isRethrowError()) {
                                    throw new ConverterException(
                                            ExceptionMessages
                                                    .getString(TableRowProperties.decryptString("")),
                                            fileEx, jobInfo, currentInputIndex);
                                }
                                if (gcer.isCancel()) {
                                    break;
                                }
                            }
                            if (!skipped) {
                                // Throw converter exception if no error listener available
                                throw new ConverterException(ExceptionMessages
                                        .getString(DocumentEvent.decodeString("")), fileEx, jobInfo,
                                        currentInputIndex);
                            }
                        }
                    } else {
                        // Get output file name for single file option
                        if (CoreUtils.isEmptyString(outputFileName)
                                && !CoreUtils.isEmptyString(fstFileName)) {
                            // Without a caller-given name, the merged file takes the base name of
                            // the input that supplied its first page rather than the last input's
                            // name, which baseFileName holds after the loop.
                            baseFileName = fstFileName; // Get kept aside file name
                        }
                        // Merged file name: directory, base name, the part from
                        // TableRowProperties.decryptString and the extension, with no number.
                        String outputFileNameRefined = outputDirectory + baseFileName
                                + TableRowProperties.decryptString("") + outputExtension;
                        try {
                            // In file mode the path is recorded only after a successful save, so a
                            // handled failure leaves it out of the result.
                            document = saveDocument(jobInfo, document, outputFileNameRefined, -1, -1);
                        } catch (Exception fileEx) {
                            // Fire error event
                            boolean skipped = false;
                            ConverterErrorEvent gcer = new ConverterErrorEvent(this,
                                    jobInfo, fileEx.getMessage(), currentInputIndex, fileEx);
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.error(gcer);
                                skipped = true;
                                if (gcer.isRethrowError()) {
                                    throw new ConverterException(
                                            ExceptionMessages
                                                    .getString(DocumentEvent.decodeString("")),
                                            fileEx, jobInfo, currentInputIndex);
                                }
                                if (gcer.isCancel()) {
                                    break;
                                }
                            }
                            if (!skipped) {
                                // Throw converter exception if no error listener available
                                throw new ConverterException(ExceptionMessages
                                        .getString(TableRowProperties.decryptString("")), fileEx, jobInfo,
                                        currentInputIndex);
                            }
                        }
                    }
                }
            } finally {
                // Clean existing resources
                if (!inputDocs.isEmpty()) {
                    // Closes path-loaded inputs not closed during the loop, e.g. after an error or
                    // an empty page range. This runs even while an exception is propagating, and
                    // an exception thrown here replaces that one.
                    for (int i = 0; i < inputDocs.size(); i++) {
                        IDocument docToBeClosed = inputDocs.get(i);
                        // Only IOException from closing is routed to listeners; the error event
                        // reports the position in inputDocs rather than the input index.
                        try {
                            docToBeClosed.closeDocument();
                        } catch (IOException ex) {
                            // Fire error event
                            boolean skipped = false;
                            ConverterErrorEvent gcer = new ConverterErrorEvent(this,
                                    jobInfo, ex.getMessage(), i, ex);
                            for (ConverterListener listener : listeners) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.error(gcer);
                                skipped = true;
                                if (gcer.isRethrowError()) {
                                    throw new ConverterException(
                                            ExceptionMessages
                                                    .getString(DocumentEvent.decodeString("")), ex,
                                            jobInfo, currentInputIndex);
                                }
                                if (gcer.isCancel()) {
                                    break;
                                }
                            }
                            if (!skipped) {
                                throw new ConverterException(ExceptionMessages
                                        .getString(TableRowProperties.decryptString("")), ex, jobInfo, currentInputIndex);
                            }
                        }
                    }
                }
            }

        }

        // Fire conversion end event
        ConverterEndJobEvent gcee = new ConverterEndJobEvent(this, jobInfo, cancelled);
        // Each non-null listener receives the end job event with no way to stop the rest; it fires
        // after cancellations too, but not when an exception leaves the method.
        for (ConverterListener listener: listeners) {
            if (listener == null) {
                continue;
            }
            listener.endJob(gcee);
        }

        // The returned list is the field itself, so the caller shares it with the job info that
        // listeners saw.
        if (convertToStream) {
            return outputStreams;
        }
        return outputFiles;
    }

    /**
     * Returns the directory as an absolute path with a trailing separator when it already exists.
     * Otherwise it calls mkdirs and returns the argument unchanged, even if mkdirs returned false.
     * An exception from mkdirs, such as a SecurityException, yields an empty string.
     */
    private String ensureDirectory(String directory) {

        File dir = new File(directory);

        if (dir.exists() && dir.isDirectory()) {
            return dir.getAbsolutePath() + File.separatorChar;
        } else {
            try {
                dir.mkdirs();
            } catch (Exception ex) {
                directory = "";
            }
        }

        return directory;
    }

    /**
     * Builds the job description shared by all events of a run. The first element decides whether
     * the inputs are reported as file names or as streams, and only the output list matching the
     * mode is included. inputDocIsStream is passed as false in both branches.
     */
    private ConverterJobInfoEvent createJobInfo(Object inputs,
            boolean convertToStream, String outputMIMEType) {
        List inputDocFileNames = null;
        boolean inputDocIsStream = false;
        boolean inputDocIsInputStream = false;
        List inputs2 = null;

        if (inputs instanceof List) {
            List inputList = (ArrayList) inputs;
            if (inputList.get(0) instanceof String) {
                inputDocFileNames = inputList;
                inputDocIsInputStream = false;
            } else if (inputList.get(0) instanceof InputStream) {
                inputs2 = inputList;
                inputDocIsInputStream = true;
            }
        }

        if (convertToStream) {
            return new ConverterJobInfoEvent(this, inputDocFileNames, inputs2,
                    inputDocIsInputStream, null, outputStreams, inputDocIsStream,
                    outputMIMEType);
        } else {
            return new ConverterJobInfoEvent(this, inputDocFileNames, inputs2,
                    inputDocIsInputStream, outputFiles, null, inputDocIsStream,
                    outputMIMEType);
        }
    }

    /**
     * Converts the specified {@code input} to the format type represented by
     * {@code outputMIMEType}.
     *
     * @param input
     *            an Object containing one of the following: File or Stream name
     *            of document to be converted; List of File or Stream names of
     *            documents to be converted.
     * @param outputMIMEType
     *            MIME type that defines the format for conversion.
     * @param outputDir
     *            Directory name for converted documents.
     * @param baseFileName
     *            base file name for converted document.
     * @param encoderSettings
     *            EncoderSettings object to use for this conversion.
     * @param mergeAfterConvert
     *            flag indicating whether to automatically merge the converted
     *            outputs to a single file.
     * @param inputDocPassword
     *            A String, or a List containing String(s) that specify
     *            password(s) for the given input(s).
     * @param inputDocPageRangeSettings
     *            A
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object, or a String, or a List containing a
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object or a String object(s) , that optionally specify the
     *            page range  for the input.
     * @return List containing zero or more file name(s)/path(s) which
     *         identify converted output documents.
     * @throws FormatNotSupportedException
     *             Indicates that the MIME type of the output format is not
     *             supported.
     * @throws ConverterException
     *             Wraps an exception that occurred during the conversion when a
     *             {@link ConverterErrorEvent} occurs and it is not
     *             handled.
     * @throws DocumentStudioException
     *             Indicates an exception condition that occurred within
     *             DocumentStudio.
     */
    public List<String> convertToFile(Object input, String outputMIMEType,
            String outputDir, String baseFileName, EncoderSettings encoderSettings,
            boolean mergeAfterConvert, Object inputDocPassword,Object inputDocPageRangeSettings)
            throws FormatNotSupportedException, ConverterException,
            DocumentStudioException {

            // true merges all outputs into one file; false writes one file per input, or per page
            // for per-page formats.
            ConversionMode conversionmode;
            if (mergeAfterConvert) {
                conversionmode = ConversionMode.CONVERT_TO_SINGLE_FILE;
            } else {
                conversionmode = ConversionMode.CONVERT_TO_SEPARATE_FILES;
            }

            // Returns the outputFiles list that saveDocument filled during this call.
            boolean convertToStream = false;
            List<String> fileNames = ((List<String>)convertInputs(input,
                            outputMIMEType, outputDir, baseFileName,
                            encoderSettings, conversionmode, inputDocPassword, inputDocPageRangeSettings, convertToStream));

        return fileNames;
    }

    /**
     * Converts the specified {@code input} to the format type represented by
     * {@code outputMIMEType}.
     *
     * @param input
     *            An Object containing one of the following: File or Stream name
     *            of document to be converted; List of File or Stream name(s) of
     *            document(s) to be converted.
     * @param outputMIMEType
     *            MIME type that defines the format of the output streams.
     * @param encoderSettings
     *            EncoderSettings object to be used for this conversion.
     * @param mergeAfterConvert
     *            flag indicating whether to automatically merge the converted
     *            outputs to a single output.
     * @param inputDocPassword
     *            A String, or a List containing String(s) that specify
     *            password(s) for the given input(s).
     * @param inputDocPageRangeSettings
     *            A
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object, or a String, or a List containing a
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object or a String object(s) , that optionally specify the
     *            page range  for the input.
     * @return a List containing zero or more output streams.
     * @throws FormatNotSupportedException
     *             Indicates that the MIME type of the output format is not
     *             supported.
     * @throws ConverterException
     *             Wraps an exception that occurred during the conversion when a
     *             {@link ConverterErrorEvent} occurs and it is not
     *             handled.
     * @throws DocumentStudioException
     *             Indicates an exception condition that occurred within
     *             DocumentStudio.
     */
    public List<OutputStream> convertToStream(Object input, String outputMIMEType,
            EncoderSettings encoderSettings, boolean mergeAfterConvert,
            Object inputDocPassword,Object inputDocPageRangeSettings) throws FormatNotSupportedException, ConverterException,
            DocumentStudioException {

        // Same boolean mapping as convertToFile; streams need no directory or base name, so both
        // are passed as empty strings.
        ConversionMode conversion;

        if (mergeAfterConvert) {
            conversion = ConversionMode.CONVERT_TO_SINGLE_FILE;
        } else {
            conversion = ConversionMode.CONVERT_TO_SEPARATE_FILES;
        }

        boolean convertToStream = true;
        String baseFileName = "";
        String outputDirectory = "";

        return ((List<OutputStream>) convertInputs(input, outputMIMEType,
                outputDirectory, baseFileName, encoderSettings,
                conversion, inputDocPassword, inputDocPageRangeSettings, convertToStream));
    }

    /**
     * Returns the ConverterPreferences object of this converter.
     *
     * @return the {@link ConverterPreferences ConverterPreferences} object
     *         associated with the DocumentConverter.
     */
    public ConverterPreferences getPreferences() {
        // Returns the live preferences object, so changes made through it apply to later
        // conversions; convertInputs, createDocument and loadDocument read it at run time.
        return preferences;
    }

    // creates document for the given MIME type
    private IDocument createDocument(ConverterJobInfoEvent jobInfo,
            String docMIMEType, boolean convertToStream)
            throws DocumentStudioException {
        // Create document
        IDocument document = null;
        // The engine class registered for the MIME type is instantiated reflectively through its
        // no-argument constructor; any failure, including a missing registration, ends in
        // FormatNotSupportedException.
        try {
            @SuppressWarnings("unchecked")
            Class docEngine = Framework.getDocumentEngineForMIMEType(docMIMEType);
            if (docEngine != null) {
                document = (IDocument) docEngine.newInstance();
            }
        } catch (Exception ex) {
            document = null;
        }

        if (document == null) {
            throw new FormatNotSupportedException(ExceptionMessages
                    .getString(DocumentEvent.decodeString("")));
        }

        // Password and rendering settings from the converter preferences are applied to each new
        // output document.
        document.getPreferences().applyPasswordSettings(
                this.getPreferences().getPasswordSettings());
        document.getPreferences().setRenderingSettings(getPreferences().getRenderingSettings());

        // Set encoder settings
        if (Arrays.toString(this.encoderSettings.getSupportedMIMETypes())
                .indexOf(docMIMEType) != -1) {
            try {
                document.setEncoderSettings(this.encoderSettings);
            } catch (DocumentStudioException ese) {
                document.setEncoderSettings(EncoderSettings.get(docMIMEType));
            }
        } else {
            document.setEncoderSettings(EncoderSettings.get(docMIMEType));
        }

        // Add listeners
        for (int i = 0; i < listeners.size(); i++) {
            // One bridge per listener forwards the document's own events to that listener with
            // this job's info; listeners added after this point are not bridged to this document.
            ConverterEventBridge converterEventBridge = new ConverterEventBridge(
                    this, listeners.get(i), jobInfo);
            document.addDocumentListener(converterEventBridge);
        }

        return document;
    }

    /**
     * Converts the specified {@code input} to the format type represented by
     * {@code outputMIMEType}.
     *
     * @param input
     *            an Object containing one of the following: File or Stream name
     *            of document to be converted; List of File or Stream names of
     *            documents to be converted.
     * @param outputMIMEType
     *            MIME type that defines the format for conversion.
     * @param encoderSettings
     *            EncoderSettings object to use for this conversion.
     * @param conversionMode {@link ConversionMode}
     * @param inputDocPassword
     *            A String, or a List containing String(s) that specify
     *            password(s) for the given input(s).
     * @param inputDocPageRangeSettings
     *            A SINGLE {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object, or a String, or a List containing a
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object or a String object(s) , that optionally specify the
     *            page range  for the input.
     * @return a List containing zero or more document streams.
     * @throws FormatNotSupportedException
     *             Indicates that the MIME type of the output format is not
     *             supported.
     * @throws ConverterException
     *             Wraps an exception that occurred during the conversion when a
     *             {@link ConverterErrorEvent} occurs and it is not
     *             handled.
     * @throws DocumentStudioException
     *             Indicates an exception condition that occurred within
     *             DocumentStudio.
     */
    public List<OutputStream> convertToStream(Object input, String outputMIMEType,
            EncoderSettings encoderSettings, ConversionMode conversionMode,
            Object inputDocPassword,Object inputDocPageRangeSettings)
            throws FormatNotSupportedException, ConverterException,
            DocumentStudioException {

        // Delegates with an explicit mode, so the attach modes are reachable here, unlike through
        // the boolean overload.
        boolean convertToStream = true;
        String baseFileName = "";
        String outputDirectory = "";

        return ((List<OutputStream>) convertInputs(input, outputMIMEType,
                                outputDirectory, baseFileName, encoderSettings,
                            conversionMode, inputDocPassword, inputDocPageRangeSettings,
                                convertToStream));
    }

    /**
     * Wraps a single path or stream in a new one-element ArrayList. A non-empty List is passed
     * through unchanged when its first element is a String or InputStream, and later elements are
     * not checked. The List is cast to ArrayList, so other List implementations fail with
     * ClassCastException. Empty lists, null and any other type raise DocumentStudioException.
     */
    private Object normalizeInputs(Object inputs) throws DocumentStudioException {

        Object inputs2 = null;

        if (inputs instanceof String) {
            inputs2 = new ArrayList();
            ((List) inputs2).add((String) inputs);
        } else if (inputs instanceof InputStream) {
            inputs2 = new ArrayList();
            ((List) inputs2).add((InputStream) inputs);
        } else if (inputs instanceof List && !((List) inputs).isEmpty()) {
            ArrayList arrInput = (ArrayList) inputs;
            if (arrInput.get(0) instanceof String) {
                inputs2 = inputs;
            } else if (arrInput.get(0) instanceof InputStream) {
                inputs2 = inputs;
            } else {
                throw new DocumentStudioException(ExceptionMessages
                        .getString(DocumentEvent.decodeString("")));
            }
        } else {
            throw new DocumentStudioException(ExceptionMessages
                    .getString(TableRowProperties.decryptString("")));
        }

        return inputs2;
    }

    /**
     * Registers an object that implements the
     * {@link ConverterListener ConverterListener}
     * interface to be fired when various events occur during the conversion
     * process.
     *
     * @param converterListener
     *            A ConverterListener object to fire with various events
     *            occurring during this conversion.
     */
    public void addConverterListener(ConverterListener converterListener) {
        // Null listeners are ignored; duplicates are accepted and are then called once per
        // registration.
        if (converterListener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(converterListener);
        }
    }

    /**
     * Removes the specified {@link ConverterListener ConverterListener}.
     *
     * @param converterListener
     *            listener to be removed.
     * @return Removed {@link ConverterListener
     *         ConverterListener},
     *         null if absent.
     */
    public ConverterListener removeConverterListener(ConverterListener converterListener) {
        // Removes only the first equal registration and returns that listener, or null when it was
        // not registered.
        synchronized (listeners) {
            boolean result = listeners.remove(converterListener);
            if (result) {
                return converterListener;
            }
            return null;
        }
    }

    /**
     * Asks a new DocumentManager to identify the stream's content and returns the first extension
     * for the detected MIME type, prefixed with the part from TableRowProperties.decryptString.
     * Any failure or unknown type yields an empty string, so detection problems do not stop
     * attachment naming.
     */
    private String detectExtension(InputStream inputStream) {
        try {
            DocumentManager docmgr = new DocumentManager();
            FileInfo fileInfo = docmgr.getFileInfo(inputStream, "");
            String[] exts = Framework.getFileExtensionsForMIMEType(fileInfo.getMIMEType());
            if (exts != null && exts.length > 0) {
                return TableRowProperties.decryptString("") + exts[0];
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Converts a document to a specified file
     *
     * @param inputFileName
     *            File name of document to be converted
     * @param outputFileName
     *            output file name for conversion
     * @throws FormatNotSupportedException
     *             Indicates that the MIME type of the output format is not
     *             supported.
     * @throws ConverterException
     *             Wraps an exception that occurred during the conversion when a
     *             {@link ConverterErrorEvent} occurs and it is not
     *             handled.
     * @throws DocumentStudioException
     *             Indicates an exception condition that occurred within
     *             DocumentStudio.
     */
    public void convertToFile(String inputFileName, String outputFileName)
            throws FormatNotSupportedException, ConverterException,
            DocumentStudioException {
        // Passes a blank password and a default page range; the null encoder settings make
        // convertInputs fall back to the preferences for the output type.
        String inputDocPassword = "";
        PageRangeSettings pageRangeSettings = new PageRangeSettings();
        convertToFile(inputFileName, outputFileName, null, inputDocPassword, pageRangeSettings);
    }

    /**
     * Reads the whole stream and rewinds it when marks are supported, so later readers see the
     * same data; a stream without mark support is left at its end.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        // Ensure a known state
        if (inputStream.markSupported())
            inputStream.mark(Integer.MAX_VALUE);

        // Read the data, all of it, not only what is available at once
        byte[] bytes = inputStream.readAllBytes();

        // Reset to a known state
        if (inputStream.markSupported())
            inputStream.reset();

        return bytes;
    }

    /**
     * Converts the specified input to the format type represented by
     * {@code outputMIMEType}.
     *
     * @param input
     *            An Object containing one of the following: File or Stream name
     *            of document to be converted; List of File or Stream name(s) of
     *            document(s) to be converted.
     * @param outputMIMEType
     *            MIME type that defines the format for conversion.
     * @param outputDir
     *            Directory name for converted documents.
     * @param baseFileName
     *            base file name for converted document.
     * @param encoderSettings
     *            EncoderSettings object that specifies settings to use for the
     *            encoder corresponding to this type of document e.g.,
     *            PDFEncoderSettings object for PDF
     * @param conversionMode {@link ConversionMode}
     * @param inputDocPassword
     *            A String, or a List containing String(s) that specify
     *            password(s) for the given input(s).
     * @param inputDocPageRangeSettings
     *            A SINGLE
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object, or a String, or a List containing a
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object or a String object(s), that optionally specify the
     *            page range for the input.
     * @return List containing zero or more file name(s)/path(s) which
     *         identify converted output documents.
     * @throws FormatNotSupportedException
     *             Indicates that the MIME type of the output format is not
     *             supported.
     * @throws ConverterException
     *             Wraps an exception that occurred during the conversion when a
     *             {@link ConverterErrorEvent} occurs and it is not
     *             handled.
     * @throws DocumentStudioException
     *             Indicates an exception condition that occurred within
     *             DocumentStudio.
     */
    public List<String> convertToFile(Object input, String outputMIMEType,
            String outputDir, String baseFileName,
            EncoderSettings encoderSettings, ConversionMode conversionMode,
            Object inputDocPassword,Object inputDocPageRangeSettings)
            throws FormatNotSupportedException, ConverterException,
            DocumentStudioException {
        boolean convertToStream = false;
        List<String> fileNames = ((List<String>)convertInputs(input,
                        outputMIMEType, outputDir, baseFileName,
                        encoderSettings, conversionMode, inputDocPassword,
                        inputDocPageRangeSettings, convertToStream));

        return fileNames;
    }

    /**
     * Fires the output ready event for one saved file path or stream; each non-null listener is
     * called and no cancel flag is checked.
     */
    private void fireOutputReady(ConverterJobInfoEvent jobInfo,
            boolean convertToStream, Object outputFileOrStream,
            int nInputIndex, int nPageNumber) {
        ConverterOutputReadyEvent gcore = null;
        if (convertToStream) {
            gcore = new ConverterOutputReadyEvent(this, jobInfo,
                    (OutputStream) outputFileOrStream, "", true, nInputIndex, nPageNumber);
        } else {
            gcore = new ConverterOutputReadyEvent(this, jobInfo, null,
                    (String) outputFileOrStream, false, nInputIndex, nPageNumber);
        }
        for (ConverterListener listener: listeners) {
            if (listener == null) {
                continue;
            }
            listener.outputReady(gcore);
        }
    }

    /**
     * Turns the password argument into a list with at least one entry per input. null gives all
     * nulls. A single String applies only to the first input, e.g. "pw" with three inputs gives
     * ["pw", null, null]. A String list is padded with nulls in place, which changes the caller's
     * list. Any other value, including an empty list, raises DocumentStudioException.
     */
    private ArrayList<String> normalizeOutputNames(Object o,
            int nInputCount) throws DocumentStudioException {
        ArrayList<String> outputNames = null;

        if (o == null) {
            outputNames = new ArrayList<String>();
            for (int nIndex = 0; nIndex < nInputCount; nIndex++) {
                outputNames.add(null);
            }
        } else if (o instanceof String) {
            outputNames = new ArrayList<String>();
            outputNames.add((String) o);
            if (outputNames.size()<nInputCount){
                int nDiff = nInputCount - outputNames.size();
                for (int nIndex = 0; nIndex < nDiff; nIndex++) {
                    outputNames.add(null);
                }
            }
        } else if (o instanceof List && !((List) o).isEmpty()) {
            ArrayList arrInput = (ArrayList) o;
            if (arrInput.get(0) instanceof String) {
                outputNames = (ArrayList) o;
                if (outputNames.size()<nInputCount){
                    int nDiff = nInputCount - outputNames.size();
                    for (int nIndex = 0; nIndex < nDiff; nIndex++) {
                        outputNames.add(null);
                    }
                }
            } else {
                throw new DocumentStudioException(ExceptionMessages
                        .getString(DocumentEvent.decodeString("")));
            }
        } else {
            throw new DocumentStudioException(ExceptionMessages
                    .getString(TableRowProperties.decryptString("")));
        }
        return outputNames;
    }

    /**
     * Shared factory so the converted-page and skipped-page paths build end page events the same
     * way.
     */
    private ConverterEndInputPageEvent createEndInputPageEvent(Object source,
    		ConverterJobInfoEvent jobInfo,
    		ConverterInputDocumentInfoEvent inputDocInfo,
    		int nPageNumber,
    		int nTotalPages) {
    	ConverterEndInputPageEvent currentPageEvent = new ConverterEndInputPageEvent(source, jobInfo,
    			inputDocInfo, nPageNumber, nTotalPages);
    	return currentPageEvent;
    }

    /**
     * Builds the input info event from a path, or from a stream cast for anything else; the two
     * ints and the page range are passed through unchanged.
     */
    private ConverterInputDocumentInfoEvent createInputDocumentInfo(
            Object inputs, int i, int k, PageRangeSettings pageRangeSettings) {
        if (inputs instanceof String) {
            return new ConverterInputDocumentInfoEvent(this, (String) inputs,
                 i, k, pageRangeSettings);
        } else {
            return new ConverterInputDocumentInfoEvent(this, (InputStream) inputs,
                 i, k, pageRangeSettings);
        }
    }

    /**
     * Used to check whether path only is given for the dir location
     **/
    private boolean isDirectoryPath(String path) {
        // Trims and lower-cases before matching; a blank path counts as a directory, as does a
        // path equal to the string from DocumentEvent.decodeString or ending with the one from
        // TableRowProperties.decryptString.
        path = path.trim().toLowerCase();
        boolean isDir = false;
        if (path.isEmpty()) {
            isDir = true;
        } else if (path.equals(DocumentEvent.decodeString(""))
                || path.endsWith(TableRowProperties.decryptString(""))) {
            isDir = true;
        }
        return isDir;
    }

    /**
     * Produces one PageRangeSettings per input. A single String range is copied into a new object
     * for every input, so "1-3" with three inputs gives three objects each holding "1-3". A list
     * of Strings covers only its own positions, and the rest get defaults. A single settings
     * object serves the first input and is copied for the rest. A settings list is padded in
     * place, and other values raise DocumentStudioException.
     */
    private ArrayList<PageRangeSettings> normalizePageRanges(Object inputPageRangeSettings,
            int nInputCount) throws DocumentStudioException {
        ArrayList<PageRangeSettings> pageRangeSettingsList = null;

        if (inputPageRangeSettings == null) {
            pageRangeSettingsList = new ArrayList<PageRangeSettings>();
            for (int nIndex = 0; nIndex < nInputCount; nIndex++) {
                //create a new PageRangeSettings and add it to a new list
                PageRangeSettings tempPageRange = new PageRangeSettings();
                pageRangeSettingsList.add(tempPageRange);
            }
        } else if (inputPageRangeSettings instanceof String) {
            pageRangeSettingsList = new ArrayList<PageRangeSettings>();

            //create a new PageRangeSettings and add it to a new list
            PageRangeSettings tempPageRange = new PageRangeSettings();
            tempPageRange.setPageRange((String) inputPageRangeSettings);
            pageRangeSettingsList.add(tempPageRange);
            if (pageRangeSettingsList.size() < nInputCount) {
                int nDiff = nInputCount - pageRangeSettingsList.size();
                for (int nIndex = 0; nIndex < nDiff; nIndex++) {
                    // same page range for the remaining inputs
                    PageRangeSettings tempPageRange2 = new PageRangeSettings();
                    tempPageRange2.setPageRange((String) inputPageRangeSettings);
                    pageRangeSettingsList.add(tempPageRange2);
                }
            }
        } else if (inputPageRangeSettings instanceof PageRangeSettings) {
            pageRangeSettingsList = new ArrayList<PageRangeSettings>();
            PageRangeSettings pageRangeSettings = null;
            // The caller's object itself goes to input 0; the others get copies of its range,
            // sub-range mode and ordering, so changing one does not reach the others.
            pageRangeSettings = (PageRangeSettings) inputPageRangeSettings;
            pageRangeSettingsList.add(pageRangeSettings);
            if (pageRangeSettingsList.size()<nInputCount){
                int nDiff = nInputCount-pageRangeSettingsList.size();
                PageRangeSettings secondaryPageRangeSettingsList = null;
                for (int nIndex = 0; nIndex < nDiff; nIndex++) {
                    // copy of the given settings for the remaining inputs
                    secondaryPageRangeSettingsList = new PageRangeSettings();
                    secondaryPageRangeSettingsList.setPageRange(pageRangeSettings.getPageRange());
                    secondaryPageRangeSettingsList.setPageSubRangeMode(pageRangeSettings.getPageSubRangeMode());
                    secondaryPageRangeSettingsList.setPageOrdering(pageRangeSettings.getPageOrdering());
                    pageRangeSettingsList.add(secondaryPageRangeSettingsList);
                }
            }
        } else if (inputPageRangeSettings instanceof List && !((List) inputPageRangeSettings).isEmpty()) {
            ArrayList inputPageRangeSettingsList = (ArrayList) inputPageRangeSettings;
            if (inputPageRangeSettingsList.get(0) instanceof String) {
                pageRangeSettingsList = new ArrayList<PageRangeSettings>();
                ArrayList<String> stringRangeList = (ArrayList) inputPageRangeSettings;
                for (int iCount = 0; iCount<stringRangeList.size(); iCount++) {
                    //create a new PageRangeSettings and add it to a new list
                    PageRangeSettings tempPageRange = new PageRangeSettings();
                    tempPageRange.setPageRange(stringRangeList.get(iCount));
                    pageRangeSettingsList.add(tempPageRange);
                }
                if (pageRangeSettingsList.size() < nInputCount) {
                    int nDiff = nInputCount - pageRangeSettingsList.size();
                    for (int nIndex = 0; nIndex < nDiff; nIndex++) {
                        // default page range for the remaining inputs
                        PageRangeSettings tempPageRange = new PageRangeSettings();
                        pageRangeSettingsList.add(tempPageRange);
                    }
                }
            } else if (inputPageRangeSettingsList.get(0) instanceof PageRangeSettings) {
                // The caller's list is reused and padded in place with default settings, so it
                // grows to the input count.
                pageRangeSettingsList = (ArrayList) inputPageRangeSettings;
                if (pageRangeSettingsList.size()<nInputCount){
                    int nDiff = nInputCount-pageRangeSettingsList.size();
                    for (int nIndex = 0; nIndex < nDiff; nIndex++) {
                        // default page range for the remaining inputs
                        PageRangeSettings tempPageRange = new PageRangeSettings();
                        pageRangeSettingsList.add(tempPageRange);
                    }
                }
            } else {
                throw new DocumentStudioException(ExceptionMessages
                        .getString(DocumentEvent.decodeString("")));
            }
        } else { //this should handle an invalid PageRangeSettings object
            throw new DocumentStudioException(ExceptionMessages
                    .getString(TableRowProperties.decryptString("")));
        }
        return pageRangeSettingsList;
    }

    public DocumentConverter() {
        // The listener list comes from its field initializer; the constructor sets the progress
        // fields and a fresh preferences object, so each converter starts with its own
        // preferences.
        currentInputIndex = 0;
        currentPageNumber = 0;
        preferences = new ConverterPreferences();
    }

    /**
     * Loads one input through the shared DocumentManager with one password bridge per listener, so
     * password requests during loading reach the converter listeners together with the job and
     * input info. After loading, the converter's password and rendering settings are applied to
     * the loaded document, as they are for output documents.
     */
    private LoadDocumentFutureTask loadDocument(ConverterJobInfoEvent jobInfo,
            ConverterInputDocumentInfoEvent inputDocInfo,
            DocumentManager documentManager,
            Object inputParameterForLoadDocument,
            String password,
            int nInputDocIndex)
            throws FormatNotSupportedException, IncorrectPasswordException,
            DocumentStudioException, IOException {

        // Load input document
        IDocument inputDoc = null;
        LoadDocumentFutureTask loadlDocumentFutureTask = null;
        // Add password listeners
        ArrayList<DocumentListener> docEventBridges = new ArrayList();
        for (int j = 0; j < listeners.size(); j++) {
            ConverterPasswordBridge converterPasswordBridge = new ConverterPasswordBridge(
                    this, listeners.get(j), Operation.LOAD_DOCUMENT, jobInfo, inputDocInfo);
            docEventBridges.add(converterPasswordBridge);
        }

        // The two branches differ only in which load overload the input's type selects.
        if (inputParameterForLoadDocument instanceof String) {

            loadlDocumentFutureTask = documentManager.loadDocumentAsync((String) inputParameterForLoadDocument, password,
                    docEventBridges);
            inputDoc = loadlDocumentFutureTask.getDocument();
            inputDoc.getPreferences().applyPasswordSettings(this.getPreferences()
                    .getPasswordSettings());
            inputDoc.getPreferences().setRenderingSettings(this.getPreferences().getRenderingSettings());
        } else {
            loadlDocumentFutureTask = documentManager.loadDocumentAsync((InputStream) inputParameterForLoadDocument, password,
                    docEventBridges);
            inputDoc = loadlDocumentFutureTask.getDocument();
            inputDoc.getPreferences().applyPasswordSettings(this.getPreferences()
                    .getPasswordSettings());
            inputDoc.getPreferences().setRenderingSettings(this.getPreferences().getRenderingSettings());

        }
        return loadlDocumentFutureTask;
    }

    /**
     * Saves to the given path, split into directory and name parts, or to a new
     * ByteArrayOutputStream when no path is given. It records the result in outputFiles or
     * outputStreams and fires the output ready event. It then closes the document and returns
     * null, which callers assign back so the next output starts from a freshly created document.
     */
    private IDocument saveDocument(ConverterJobInfoEvent jobInfo,
            IDocument document, Object outputFileNameOrOutputOutputStream, int nInputIndex,
            int nPageNumber)
            throws IOException, DocumentStudioException {


        if (outputFileNameOrOutputOutputStream != null) {

            String arr[] = CoreUtils.splitFilePath((String) outputFileNameOrOutputOutputStream);
            document.save(arr[0], arr[1]);

            // Recorded only after save returns, so a failed save does not add the path.
            outputFiles.add((String) outputFileNameOrOutputOutputStream);

            fireOutputReady(jobInfo, false,
                    outputFiles.get(outputFiles.size() - 1), nInputIndex, nPageNumber);

        } else {
            // Added to the result list before saving, so the stream stays listed even if save
            // throws.
            OutputStream os = new ByteArrayOutputStream();
            outputStreams.add(os);

            document.save(os);
            fireOutputReady(jobInfo, true, outputStreams
                    .get(outputStreams.size() - 1), nInputIndex, nPageNumber);

        }

        document.closeDocument();
        document = null;
        return document;
    }

    /**
     * Converts a document to a specified file
     *
     * @param inputFileName
     *            File name of document to be converted
     * @param outputFileName
     *            output file name for conversion
     * @param encoderSettings {@link EncoderSettings}
     * @param inputDocPassword
     *            A String that specifies the password for the input document.
     * @param inputDocPageRangeSettings
     *            A SINGLE
     *            {@link com.brinemex.documents.PageRangeSettings PageRangeSettings}
     *            object, that optionally specify the  page range for the
     *            input.
     * @throws FormatNotSupportedException
     *             Indicates that the MIME type of the output format is not
     *             supported.
     * @throws ConverterException
     *             Wraps an exception that occurred during the conversion when a
     *             {@link ConverterErrorEvent} occurs and it is not
     *             handled.
     * @throws DocumentStudioException
     *             Indicates an exception condition that occurred within
     *             DocumentStudio.
     */
    public void convertToFile(String inputFileName, String outputFileName,
            EncoderSettings encoderSettings, String inputDocPassword,
            PageRangeSettings inputDocPageRangeSettings)
            throws FormatNotSupportedException, ConverterException,
            DocumentStudioException {
        // A single output path is required. Its directory, name and extension are split apart, and
        // the MIME type is the first one registered for that extension.
        if (outputFileName == null || outputFileName.trim().isEmpty()) {
            throw new DocumentStudioException(ExceptionMessages
                            .getString(DocumentEvent.decodeString("")));
        }
        String sFileNameParts[] = CoreUtils.splitFilePath(outputFileName);
        String outputDirectory = sFileNameParts[0];
        String outputFileNameRefined = sFileNameParts[1];
        String sExtension = sFileNameParts[2];
        String outputMIMEType = Framework.getMIMETypesForFileExtension(sExtension)[0];

        ConversionMode conversionsmode;
        // Always single-file mode, since exactly one output path was given.
        conversionsmode = ConversionMode.CONVERT_TO_SINGLE_FILE;

        convertToFile(inputFileName, outputMIMEType,
                outputDirectory, outputFileNameRefined, encoderSettings, conversionsmode,
                inputDocPassword, inputDocPageRangeSettings);
    }
}
