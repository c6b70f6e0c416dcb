/*
 * Turns the operator callbacks of a PDF page's content stream into a sequence of renderable
 * elements for a viewer. Each element goes either onto a shared SyncQueue or, while a tiling
 * pattern cell is being recorded, into the list on top of patternObjectsListStack. run and
 * startProcessing drive a ContentStreamProcessor2 over the page with this renderer as its callback
 * target; the overridden operator methods let the superclass update graphics and text state and
 * then emit matrix, text, shape, clip, image and state elements. Appearance streams, form
 * XObjects, Type 3 glyph procedures and pattern cells run through fresh processors that call back
 * into this same renderer, so they share its matrix, resource stacks and pattern stacks. endOfPage
 * adds form fields and annotations according to the rendering settings and then queues an
 * end-of-page marker; errors caught there and in pattern rendering go to the PageContext handler.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so page rendering can be started on another thread through run; the output
 * order is the order of the emitObject calls, and endOfPage closes it with a marker put directly
 * on the queue.
 */
class PageViewerRenderer extends ContentStreamRenderer implements Runnable {

	/**
	 * Receives every error passed to sendRenderError together with renderErrorSender; when this is
	 * null, such errors are dropped without notice.
	 */
	PageContext renderErrorHandler;

	/**
	 * Passed back unchanged as the first argument of onRenderError, so the handler can tell which
	 * source reported the error.
	 */
	Object renderErrorSender;

	/**
	 * Destination of every element emitted while patternObjectsListStack is empty, and of the
	 * end-of-page marker, which endOfPage puts here directly.
	 */
	private SyncQueue viewerObjectBuffer;

	/**
	 * The constructor sets this to false; with false, the annotation and field filters skip
	 * entries carrying NO_VIEW_FLAG and do not require PRINT_FLAG.
	 */
	private boolean printMode;

	/**
	 * Processor built over the whole page in the constructor; startProcessing runs it and
	 * refreshFormRenderer asks it to stop. Nested streams use their own short-lived processors
	 * instead.
	 */
	ContentStreamProcessor2 formRenderer;

	/**
	 * Single-bit masks tested with & against integer flag values. PRINT_FLAG, HIDDEN_FLAG and
	 * NO_VIEW_FLAG filter annotations and fields; the button masks decide a button field's kind.
	 * For example, flags 36 contain both PRINT_FLAG (4) and NO_VIEW_FLAG (32).
	 */
	static final int PRINT_FLAG = 4, HIDDEN_FLAG = 2, NO_VIEW_FLAG = 32,
			INVISIBLE_FLAG = 1, RADIO_FLAG = 32768,
			RADIOS_IN_UNISON_FLAG = 33554432, NO_TOGGLE_TO_OFF_FLAG = 16384,
			PUSHBUTTON_FLAG = 65536;

	private AffineTransform FTRmMatrix_backup, transformForTm_backup,
			lastCM_GState_backup, lastCM_GState_After_BT_backup,
			lastTd_GState_backup, transformAfterType3Text;

	/**
	 * Runs the fixed start stream, then the visible non-widget annotations, then the fixed end
	 * stream, so annotation output is bracketed by whatever those two streams emit.
	 */
	private void renderAnnotations() throws IOException,
			PDFException {
		createAndAddDefaultContentStreamStart();
		processNonWidgetAnnotations();
		createAndAddDefaultContentStreamEnd();
	}

	/**
	 * A new ContentStreamProcessor2 with this renderer as callback parses the bytes, so every
	 * operator in them comes back through the overrides here and emits under the current matrix,
	 * resource stacks and pattern destination. Parsing exceptions propagate to the caller.
	 */
	private void runContentStream(byte[] contentBytes)
			throws IOException, PDFException {
		ContentStreamProcessor2 processor = new ContentStreamProcessor2(this,
				contentBytes);
		processor.processContentStream();
	}

	@Override
	public void moveToStartOfNextLine() {
		super.moveToStartOfNextLine();
		// The superclass has already moved this.matrix to the next line. A clone is queued because
		// this.matrix is later changed in place by concatenate, which would otherwise alter the
		// queued operation too.
		emitObject(new SetMatrixOp(
				(AffineTransform) this.matrix.clone()));
	}

	/**
	 * Builds an AffineTransform from a six-number PDF Matrix array, or the identity when the array
	 * is null. At least six PDFNumber entries must be present, or the get calls and casts throw.
	 */
	private AffineTransform parseMatrix(PDFArray matrixArray) {
		if (matrixArray == null)
			return new AffineTransform();

		double m00 = ((PDFNumber) matrixArray.getList().get(0)).getVal();
		double m01 = ((PDFNumber) matrixArray.getList().get(1)).getVal();
		double m02 = ((PDFNumber) matrixArray.getList().get(2)).getVal();
		double m03 = ((PDFNumber) matrixArray.getList().get(3)).getVal();
		double m04 = ((PDFNumber) matrixArray.getList().get(4)).getVal();
		double m05 = ((PDFNumber) matrixArray.getList().get(5)).getVal();
		// Array elements go to the constructor parameters m00, m10, m01, m11, m02, m12 in the
		// order 0, 2, 1, 3, 4, 5, so [1 2 3 4 5 6] yields x' = 1x + 2y + 5 and y' = 3x + 4y + 6.
		AffineTransform transform = new AffineTransform(m00, m02, m01, m03, m04,
				m05);
		return transform;
	}

	/**
	 * Reads the page's Annots entry, resolving an indirect reference through getObject, and hands
	 * a non-empty array to processFormFieldsList, which keeps only Widget annotations. An absent,
	 * non-array or empty entry renders nothing.
	 */
	private synchronized void processWidgetAnnotations()
			throws IOException, PDFException {
		PDFDict pageDict = page.dict;
		PDFObject annotsObject = getObject(pageDict.getValue(new PDFName(
				"Annots")));
		if (annotsObject == null || !(annotsObject instanceof PDFArray))
			return;
		List annotList = ((PDFArray) annotsObject).getList();
		if (annotList.size() == 0)
			return;
		processFormFieldsList(annotList);
		return;
	}

	@Override
	public void fillStrokePathUsingNonZeroWindingRule() {
		super.fillStrokePathUsingNonZeroWindingRule();
		// For a pattern fill, the tiles are emitted before the shape element itself.
		// renderPatternCell does nothing unless a pattern cell is set and colorPatternFill is on.
		renderPatternCell();
		emitObject(currPdfViewerShape);
	}

	/**
	 * Normalises a four-number rectangle whose corners may come in any order into its lower-left
	 * corner plus non-negative width and height; [100 50 20 80] gives x 20, y 50, width 80, height
	 * 30. Fewer than four numbers or non-number entries throw.
	 */
	private Rectangle2D toRectangle(PDFArray rectArray) {
		double x1 = ((PDFNumber) rectArray.getList().get(0)).getVal();
		double y1 = ((PDFNumber) rectArray.getList().get(1)).getVal();
		double x2 = ((PDFNumber) rectArray.getList().get(2)).getVal();
		double y2 = ((PDFNumber) rectArray.getList().get(3)).getVal();

		double minX = Math.min(x1, x2);
		double minY = Math.min(y1, y2);
		double width = Math.abs(Math.max(x1, x2) - Math.min(x1, x2));
		double height = Math.abs(Math.max(y1, y2) - Math.min(y1, y2));
		return new Rectangle2D.Double(minX, minY, width, height);
	}

	@Override
	public void updateTextHorizontalScale(float textHorizontalScale) {
		super.updateTextHorizontalScale(textHorizontalScale);

		// Only the x axis is scaled, by TzHorizontalScale as left by the superclass call; y stays
		// 1.
		emitObject(new SetHorizontalScaleOp(AffineTransform
				.getScaleInstance(TzHorizontalScale, 1)));
	}

	/**
	 * Adds the page's form fields and annotations after the main content. Both are on by default,
	 * and the override choice comes from the document, unless the settings are
	 * PDFRenderingSettings, whose three switches then win. Form fields are handled before
	 * annotations, so their elements are emitted first.
	 */
	@Override
	public void endOfPage() {
		try {
			boolean formFieldsOn = true;
			boolean annotationsOn = true;
			boolean overrideAppearances = pdfDocument
					.isOverrideFieldAppearanceStreams();
			RenderingSettings settings = pdfDocument.getPreferences()
					.getRenderingSettings();
			if (settings instanceof PDFRenderingSettings) {
				PDFRenderingSettings pdfSettings = (PDFRenderingSettings) settings;
				formFieldsOn = pdfSettings.isFormFieldsRenderingOn();
				annotationsOn = pdfSettings.isAnnotationsRenderingOn();
				overrideAppearances = pdfSettings.isOverrideFieldAppearancesOn();
				// Written back because computePageBox reads the override choice from the document,
				// not from this local.
				pdfDocument
						.setOverrideFieldAppearanceStreams(overrideAppearances);
			}
			if (formFieldsOn) {
				computePageBox();
			}
			if (annotationsOn) {
				renderAnnotations();
			}
		} catch (Exception e) {
			// Any failure, checked or not, is reported to the handler instead of being thrown, and
			// the rest of the form and annotation step is skipped.
			sendRenderError(e);
		}
		// Placed outside the try so the end marker is queued even after an error. It goes straight
		// to the queue rather than through emitObject, so an open pattern list cannot capture it.
		viewerObjectBuffer.put(new SyncQueue.PdfEndOfViewerObjects());
	}

	/**
	 * Text showing operator.
	 */
	@Override
	public void showText(String text, String operator)
			throws PDFException, IOException {
		// Without a current font, nothing is drawn and the text position does not change, not even
		// by the line move of the ' operator.
		if (pdfViewerFont == null) {
			return;
		}

		String originalText = text;

		// For the ' operator, the line move happens first; it also sets FTRmMatrix to the new line
		// start used just below.
		if (operator.equals("'"))
			processTransformation_SingleQuote();

		// Glyphs are placed from FTRmMatrix, which carries the advance left by earlier show calls.
		// The current matrix is saved here so it can be put back afterwards.
		AffineTransform savedMatrix = (AffineTransform) this.matrix.clone();

		this.matrix = (AffineTransform) FTRmMatrix
				.clone();

		emitObject(new SetMatrixOp((AffineTransform) this.matrix
				.clone()));

		// get actual text for the shown text
		text = getActualtext(originalText);

		// fontSubtype 3 takes the Type 3 path, which runs each glyph's own content stream.
		// adjustSpacing ends false only when the operator is non-empty and both TcCharSpace and
		// wordSpace are zero; an empty operator or any non-zero spacing makes it true.
		if (pdfViewerFont.fontSubtype == 3) {
			boolean adjustSpacing = false;
			if (!operator.equals("") && TcCharSpace == 0 && wordSpace == 0) {
				if (operator.equals("") || operator.equals("'")) {
					adjustSpacing = false;
				}
			} else {
				adjustSpacing = true;
			}
			renderType3Text(text, operator, adjustSpacing);
		} else {
			renderTextWithCharSpace(text, operator);

			// The matrix advanced by the glyphs becomes the new FTRmMatrix, so the next show
			// continues after this text. The saved matrix is then restored and re-sent, so
			// this.matrix again holds its value from before the show.
			FTRmMatrix = (AffineTransform) this.matrix.clone();
			this.matrix = (AffineTransform) savedMatrix.clone();
			emitObject(new SetMatrixOp((AffineTransform) this.matrix
					.clone()));
		}
	}

	/**
	 * Draws one appearance stream of an annotation or field, fitted into its Rect. The stream is
	 * decompressed, its Resources are pushed, and its content is run wrapped in q, a rectangle
	 * prefix, a matrix prefix and Q. Nothing is drawn when the stream, Rect or BBox is absent.
	 */
	protected synchronized void processAppearanceByName(PDFDict annotDict,
			PDFName appearanceName) throws IOException,
			PDFException {
		PDFStream appearanceStream = getAppearanceStreamByName(annotDict,
				appearanceName);

		if (appearanceStream == null) {
			return;
		}

		// Decompression happens in place before the buffer is read, so the bytes copied below are
		// the decoded content.
		PDFFilter.decompress(appearanceStream);
		PDFDict streamDictionary = appearanceStream.getDictionary();
		PDFObject resources = streamDictionary.getValue(new PDFName(
				"Resources"));
		// Pushed so that resource names in the appearance content resolve against its own
		// Resources; popped again after the content has run.
		if (!PDFNull.isNull(resources)) {
			pushToMiscResourceStack(resources);
		}
		ByteBuffer buffer = appearanceStream.getBuffer();

		byte[] contentBytes;
		// Copies limit bytes starting at the buffer's current position, which assumes that
		// position is zero; the read leaves the position at the limit.
		contentBytes = new byte[buffer.limit()];
		buffer.get(contentBytes, 0, buffer.limit());

		PDFArray rectArray = getArrayByName(annotDict, new PDFName("Rect"));
		if (rectArray == null)
			return;
		Rectangle2D rect = toRectangle(rectArray);

		PDFArray bboxArray = getArrayByName(streamDictionary, new PDFName(
				"BBox"));
		if (bboxArray == null)
			return;
		Rectangle2D bbox = toRectangle(bboxArray);

		PDFArray matrixArray = getArrayByName(streamDictionary, new PDFName(
				"Matrix"));

		// A null Matrix gives the identity, so only the BBox-to-Rect fit applies.
		AffineTransform streamMatrix = parseMatrix(matrixArray);

		// The Rect numbers appear in the order x, y, width, height, joined by strings from
		// decodeString.
		String rectText = String.valueOf(rect.getX())
				+ SearchElement.decodeString("")
				+ String.valueOf(rect.getY())
				+ MainDocumentParser.decodeString("")
				+ String.valueOf(rect.getWidth())
				+ SearchElement.decodeString("")
				+ String.valueOf(rect.getHeight())
				+ MainDocumentParser.decodeString("");

		// transform that maps the transformed bbox onto the annotation rect
		AffineTransform bboxTransform = computeBBoxTransform(
				streamMatrix, bbox, rect); // src is computed from bbox &
		// Matrix, dst is rect
		double[] matrixValues = new double[6];
		// getMatrix fills {m00, m10, m01, m11, m02, m12}. The text below writes indices 0, 2, 1,
		// 3, 4, 5, the same element order parseMatrix reads, so a Matrix array keeps its element
		// positions when no fitting is needed.
		bboxTransform.getMatrix(matrixValues);
		String matrixText = String.valueOf(matrixValues[0])
				+ SearchElement.decodeString("")
				+ String.valueOf(matrixValues[2])
				+ MainDocumentParser.decodeString("")
				+ String.valueOf(matrixValues[1])
				+ SearchElement.decodeString("")
				+ String.valueOf(matrixValues[3])
				+ MainDocumentParser.decodeString("")
				+ String.valueOf(matrixValues[4])
				+ SearchElement.decodeString("")
				+ String.valueOf(matrixValues[5])
				+ MainDocumentParser.decodeString("");

		// The q and Q bytes bracket everything, so graphics state changed by the prefixes or by
		// the appearance content is undone before later page output.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(113); // 'q'
		out.write(32); // white space
		// getBytes with a charset name throws UnsupportedEncodingException, an IOException, for an
		// unknown name, and that exception propagates out of this method.
		out.write(rectText.getBytes(SearchElement
				.decodeString("")));
		out.write(32);
		out.write(matrixText.getBytes(MainDocumentParser
				.decodeString("")));
		out.write(32);
		out.write(contentBytes);
		out.write(32);
		out.write((81)); // 'Q'
		out.flush();
		runContentStream(out.toByteArray());

		// Popped only when pushed above, which keeps the resource stack balanced across the nested
		// run.
		if (!PDFNull.isNull(resources)) {
			popFromMiscResourceStack();
		}
	}

	/**
	 * Single exit point for rendered elements. While setGraphicsPattern or renderPatternCell has a
	 * list open on patternObjectsListStack, elements are appended to the top list and become that
	 * pattern's recorded content; otherwise they go to the viewer queue in emission order.
	 */
	private void emitObject(RenderableElement element) {
		if (!patternObjectsListStack.isEmpty()) {
			((ArrayList) patternObjectsListStack.peek()).add(element);
		} else {
			viewerObjectBuffer.put(element);
		}

	}

	/**
	 * TD operator.
	 */
	@Override
	public void updateTextPositionAndSetLeading(float xCoord, float yCoord) {
		super.updateTextPositionAndSetLeading(xCoord, yCoord);

		// Sends the matrix after the superclass has applied the move and leading of TD. It is a
		// clone because this.matrix is later changed in place.
		emitObject(new SetMatrixOp((AffineTransform) this.matrix
				.clone()));

	}

	@Override
	public void fillStrokePathUsingEvenOddRule() {
		super.fillStrokePathUsingEvenOddRule();
		// Same ordering as the non-zero variant: pattern tiles first, then the shape.
		renderPatternCell();
		emitObject(currPdfViewerShape);
	}

	/**
	 * Resolves an appearance stream through getObject at each step. The appearance dictionary is
	 * read from the annotation. When appearanceName's string equals the literal tested in the
	 * first branch, the entry is read straight from that dictionary; any other name is looked up
	 * inside a nested dictionary read from it. A null or wrongly typed value at any step yields
	 * null.
	 */
	protected PDFStream getAppearanceStreamByName(PDFDict annotDict,
			PDFName appearanceName) throws IOException, PDFException {
		PDFObject appearanceDict = getObject(annotDict.getValue(new PDFName("")));
		PDFObject appearanceObject = null;
		if (appearanceDict == null || !(appearanceDict instanceof PDFDict)) {
			return null;
		} else {
			if (appearanceName.getString().equals("")) {
				appearanceObject = getObject(((PDFDict) appearanceDict)
						.getValue(appearanceName));
			} else {
				PDFObject stateDict = getObject(((PDFDict) appearanceDict)
						.getValue(new PDFName("")));

				if (stateDict == null || !(stateDict instanceof PDFDict)) {
					return null;
				} else {
					appearanceObject = getObject(((PDFDict) stateDict)
							.getValue(appearanceName));
				}
			}
			if (appearanceObject == null
					|| !(appearanceObject instanceof PDFStream)) {
				return null;
			} else {
				return (PDFStream) appearanceObject;
			}
		}
	}

	/**
	 * Emits one glyph element and one translation for each character of a non-Type 3 string. Each
	 * step advances this.matrix by the glyph width plus TJ adjustment, Tc, Tw and Tz scaling, and
	 * the advances are totalled in textWidth. fontType 5 advances along y and every other type
	 * along x; isRotatedText negates the fontSize factor.
	 */
	protected void renderTextWithCharSpace(String text, String operator)
			throws PDFException, IOException {

		char ch;

		int charCode = 0, index;

		float tjWidth = 0.0F;
		float charWidth = 0.0F;
		float displacement_x = 0.0F;

		String displayText;

		float wordSp = 0.0F, charSp = 0.0F;
		String textValue = text;
		int flagsValue = ((ViewerSimpleFont) pdfViewerFont).flags;
		wordSp = wordSpace;
		charSp = TcCharSpace;

		// After a cm inside a text object, the previous show's advance, still held in textWidth,
		// is applied once before this text starts, and the flag is cleared. The ' operator skips
		// this step because its line move has already reset the matrix from lastTd_GState.
		if (is_cm_after_BT && (!operator.equals("'"))) {
			if (pdfViewerFont.fontType == 5) {
				AffineTransform translateVertical = AffineTransform
						.getTranslateInstance(0, this.textWidth);
				this.matrix.concatenate(translateVertical);
				emitObject(new TransformOperation(
						(AffineTransform) translateVertical.clone()));
			} else {
				AffineTransform translate = AffineTransform.getTranslateInstance(
						this.textWidth, 0);
				this.matrix.concatenate(translate);
				emitObject(new TransformOperation(
						(AffineTransform) translate.clone()));
			}
			is_cm_after_BT = false;
		}

		// From here on, textWidth counts only this call's advance.
		this.textWidth = 0.0F;

		// TJWidthArray[0] is the adjustment before the first character, in thousandths of the font
		// size, and positive values move backwards; -250 at fontSize 12 gives displacement_x 3.0.
		tjWidth = TJWidthArray[0];

		if (isRotatedText) {
			displacement_x = ((-tjWidth) / 1000F) * -fontSize;
		} else {
			displacement_x = ((-tjWidth) / 1000F) * fontSize;
		}

		if (pdfViewerFont.fontType == 5) {
			AffineTransform translateVertical = AffineTransform
					.getTranslateInstance(0, displacement_x);
			this.matrix.concatenate(translateVertical);
			emitObject(new TransformOperation(
					(AffineTransform) translateVertical.clone()));
		} else {
			AffineTransform translate = AffineTransform.getTranslateInstance(
					displacement_x, 0);
			this.matrix.concatenate(translate);
			emitObject(new TransformOperation(
					(AffineTransform) translate.clone()));
		}

		// An empty string still applies the leading adjustment above but emits no glyphs.
		if (text.equals(""))
			return;

		for (int i = 0; i < textValue.length(); i++) {

			charWidth = 0.0F;

			tjWidth = 0.0F;

			displayText = String.valueOf(textValue.charAt(i));

			ch = String.valueOf(textValue.charAt(i)).charAt(0);

			if (textValue.charAt(i) == '\uffff') {
				if (textValue.length() < TJWidthArray.length) {
					tjWidth = TJWidthArray[i + 1];
				}

				if (isRotatedText) {
					displacement_x = ((charWidth - tjWidth) / 1000F)
							* (-fontSize);
				} else {
					displacement_x = ((charWidth - tjWidth) / 1000F)
							* (fontSize);
				}

				if (TzHorizontalScale != 0) {
					displacement_x *= TzHorizontalScale;
				}

				if (pdfViewerFont.fontType == 5) {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(0, displacement_x);
					this.matrix.concatenate(translate);
					emitObject(new TransformOperation(
							(AffineTransform) translate.clone()));
				} else {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(displacement_x, 0);

					this.matrix.concatenate(translate);
					emitObject(new TransformOperation(
							(AffineTransform) translate.clone()));
				}

				this.textWidth += displacement_x;
				continue;
			}

			// In render mode 3, a character is neither drawn nor advanced; in every other mode the
			// width lookup below runs.
			if (textRenderMode != 3) {
				if (textValue.length() < TJWidthArray.length) {
					tjWidth = TJWidthArray[i + 1];
				}

				charCode = ch;

				// fontSubtype 4 uses the character value as a direct index into widths. A
				// Float.MIN_VALUE entry, an index past the array, or a null widths array all fall
				// back to defaultWidth.
				if (pdfViewerFont.fontSubtype == 4) {
					index = textValue.charAt(i);
					if ((pdfViewerFont.widths != null)
							&& (index >= 0)
							&& (index < pdfViewerFont.widths.length)) {
						charWidth = pdfViewerFont.widths[index];
						if (charWidth == Float.MIN_VALUE) {
							charWidth = pdfViewerFont.defaultWidth;
						}
					} else {
						charWidth = pdfViewerFont.defaultWidth;
					}
				} else if (pdfViewerFont.fontSubtype == 1
						&& (!pdfViewerFont.isProcessed())
						&& (!(pdfViewerFont.pdfFontName
								.equalsIgnoreCase(SearchElement.decodeString("")) || pdfViewerFont.pdfFontName
								.equalsIgnoreCase("Symbol")))
						&& (((ViewerSimpleFont) pdfViewerFont).flags == 32)
						&& (pdfViewerFont.widths.length == 315)) {

					// try finding width for non - embedded case
					float wdth = ((NonEmbeddedFont) pdfViewerFont)
							.getWidthForForNonEmbChar(textValue
									.charAt(i));

					// In this non-embedded subtype-1 case, a result of -1 means no width was found
					// and the widths array is used instead; any other result is taken as the
					// width.
					if (wdth == -1F) {
						if (charCode < 0) {
							charCode = 129 - Math.abs(charCode) + 127;
						}

						if (charCode >= flagsValue) {
							index = charCode - flagsValue;
						} else {
							index = flagsValue - charCode;
						}

						if ((pdfViewerFont.widths != null)
								&& (index < pdfViewerFont.widths.length)) {
							charWidth = pdfViewerFont.widths[index];
						} else {
							charWidth = ((ViewerSimpleFont) pdfViewerFont).descriptorFlags;
						}
					} else {
						charWidth = wdth;
					}
				} else {

					if (charCode < 0) {
						charCode = 129 - Math.abs(charCode) + 127;
					}

					// The font's flags value serves as the base code, and the index is the
					// distance between the character code and it, so flags 32 and 'A' (65) give
					// index 33. An index at or past the widths length, or a null widths array,
					// uses descriptorFlags as the width.
					if (charCode >= flagsValue) {
						index = charCode - flagsValue;
					} else {
						index = flagsValue - charCode;
					}

					if ((pdfViewerFont.widths != null) && (index < pdfViewerFont.widths.length)) {
						charWidth = pdfViewerFont.widths[index];
					} else {
						charWidth = ((ViewerSimpleFont) pdfViewerFont).descriptorFlags;
					}
				}

				// Advance in text-space units is (width - tj) / 1000 * fontSize + Tc. With width
				// 500, tj 0, fontSize 10 and Tc 1 this gives 6. Tw is added next for the matching
				// character, and then Tz multiplies the whole value unless Tz is 0.
				if (isRotatedText)
					displacement_x = ((charWidth - tjWidth) / 1000F)
							* (-fontSize) + charSp;
				else
					displacement_x = ((charWidth - tjWidth) / 1000F)
							* (fontSize) + charSp;

				// Word spacing is added only when the character equals the string returned by
				// decodeString here.
				if (((String.valueOf(displayText).equals(MainDocumentParser
						.decodeString("")))))
					displacement_x += wordSp;

				if (TzHorizontalScale != 0) {
					displacement_x *= TzHorizontalScale;
				}

				// jFont is emitted as text and fontProcessorFont as a glyph outline; with neither,
				// the character still advances but no glyph is emitted.
				if (jFont != null) {
					drawBaseLine(displayText, this.pdfBrush);
				} else if (fontProcessorFont != null) {
					drawBaseLineUsingFontProcessorFont(displayText, this.pdfBrush,
							displacement_x);
				}

				// The same translation is applied to this.matrix and emitted, which keeps the
				// tracked matrix and the emitted one in step.
				if (pdfViewerFont.fontType == 5) {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(0, displacement_x);
					this.matrix.concatenate(translate);
					emitObject(new TransformOperation(
							(AffineTransform) translate.clone()));
				} else {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(displacement_x, 0);
					this.matrix.concatenate(translate);
					emitObject(new TransformOperation(
							(AffineTransform) translate.clone()));
				}

				this.textWidth += displacement_x;

			}
		}

	}

	/**
	 * Performs the line move of the ' operator. It starts from lastTd_GState, the start of the
	 * current line, when one is known, otherwise from this.matrix, and translates by (0,
	 * textLead). The result becomes both the new line start and FTRmMatrix, so showText begins the
	 * text there.
	 */
	protected void processTransformation_SingleQuote() {
		float tx = 0F;
		float ty = this.textLead;
		AffineTransform translation = AffineTransform.getTranslateInstance(
				tx, ty);
		if (lastTd_GState != null) {
			this.matrix = (AffineTransform) lastTd_GState
					.clone();
		}

		this.matrix.concatenate(translation);

		lastTd_GState = (AffineTransform) this.matrix
				.clone();

		FTRmMatrix = (AffineTransform) this.matrix.clone();

		emitObject(new SetMatrixOp((AffineTransform) this.matrix
				.clone()));

	}

	/**
	 * Fits the BBox, as mapped by the stream matrix, onto the annotation rectangle. fitTransform
	 * moves the mapped bounds to the origin, scales them to the rectangle's size and moves them to
	 * its corner; the result concatenates it after matrix. With an identity matrix, BBox 0 0 100
	 * 50 and a 50 by 25 rectangle at 200,300, the scale is 0.5 and (100, 50) lands on (250, 325).
	 */
	private AffineTransform computeBBoxTransform(AffineTransform matrix,
			Rectangle2D bbox, Rectangle2D rect) {
		Rectangle2D transformedBounds = matrix.createTransformedShape(bbox)
				.getBounds2D();

		// fitTransform maps the transformed bbox bounds onto rect
		AffineTransform fitTransform = new AffineTransform();
		fitTransform.translate(rect.getMinX(), rect.getMinY());
		// A mapped BBox of zero width or height makes a scale factor infinite or NaN.
		fitTransform.scale(rect.getWidth() / transformedBounds.getWidth(), rect
				.getHeight()
				/ transformedBounds.getHeight());
		fitTransform.translate(-transformedBounds.getMinX(),
				-transformedBounds.getMinY());

		AffineTransform result = new AffineTransform(matrix);
		result.concatenate(fitTransform);

		return result;
	}

	/**
	 * Returns the transform expressed in a y-mirrored space, S·T·S with S = scale(1, -1). m10, m01
	 * and the y translation change sign, while m00, m11 and the x translation stay. translate(5,
	 * 7) becomes translate(5, -7), and a pure scale is unchanged.
	 */
	private AffineTransform flipYMatrix(AffineTransform transform) {
		double[] values = new double[6];

		transform.getMatrix(values);

		values[0] = values[0]; // m00
		values[1] = -values[1]; // m10
		values[2] = -values[2]; // m01
		values[3] = values[3]; // m11
		values[4] = values[4]; // m02
		values[5] = -values[5]; // m12

		AffineTransform flipped = new AffineTransform(values);

		return flipped;
	}

	/**
	 * Emits the string as one TextElement with clones of brush and pen, so later state changes do
	 * not reach it, and an offset of (0, -textRise). For rotated text, this.matrix is turned 180
	 * degrees (scale -1, -1) while the element is emitted and is restored and re-sent afterwards.
	 */
	protected void drawBaseLine(String displayText, PDFBrush pdfBrush)
			throws PDFException {
		float baseRise = 0;
		AffineTransform savedMatrix = null;
		if (isRotatedText) {
			savedMatrix = (AffineTransform) this.matrix.clone();
			this.matrix.scale(-1, -1);
			emitObject(new SetMatrixOp((AffineTransform) this.matrix
					.clone()));
		}

		baseRise += textRise;

		PDFBrush clonedBrush = (PDFBrush) pdfBrush.clone();

		// Reapplied before cloning so the pen copy carries the current dash pattern.
		if (dashPattern != null) {
			setDashPattern(dashPattern, dashPhase);
		}
		PDFPen clonedPen = (PDFPen) pdfPen.clone();

		String encoded = "";
		encoded = pdfViewerFont.getEncodedTextForNonEmbFont(displayText);
		String fontText = new String(encoded);

		// For a family name starting with the decoded prefix or with Symbol, codes above 255 first
		// become 151, and then each code is moved into the 0xF000 private-use range; 'A' (0x41)
		// becomes 0xF041.
		if (pdfViewerFont.javaFontFamilyName
				.startsWith(SearchElement.decodeString(""))
				|| pdfViewerFont.javaFontFamilyName.startsWith("Symbol")) {
			StringBuffer sb = new StringBuffer();
			char ch;
			for (int k = 0; k < fontText.length(); k++) {
				ch = fontText.charAt(k);

				if (ch > 255) {
					ch = 151;
				}
				char mapped = (char) (ch | 0xf000);
				sb.append(mapped);
			}
			fontText = sb.toString();
		}

		String baseFont = pdfViewerFont.baseFontName;
		int style = ((ViewerSimpleFont) pdfViewerFont).missingWidth;
		int fontKind = pdfViewerFont.fontSubtype;

		TextElement element = new TextElement(fontText, baseFont, fontKind,
				style, fontSize, clonedBrush, clonedPen, new Point2D.Float(0,
						-baseRise), textRenderMode);

		emitObject(element);

		if (isRotatedText) {
			this.matrix = (AffineTransform) savedMatrix
					.clone();
			emitObject(new SetMatrixOp((AffineTransform) this.matrix
					.clone()));
		}
	}

	/**
	 * Clipping path operator.
	 */
	@Override
	public void clipPath() {
		// A path with no segments has no current point; in that case neither the superclass nor
		// the emitter is called.
		if (this.generalPath.getCurrentPoint() == null) {
			return;
		}
		super.clipPath();
		// currPdfViewerClip may still be null after the superclass call; only an actual clip is
		// emitted.
		if (currPdfViewerClip != null) {
			emitObject(currPdfViewerClip);
		}
	}

	/**
	 * ET operator.
	 */
	@Override
	public void endText() {

		super.endText();

		// Sends the matrix as the superclass left it after ending the text object.
		emitObject(new SetMatrixOp((AffineTransform) this.matrix
				.clone()));
	}

	@Override
	public void fillPathUsingEvenOddRule() {
		super.fillPathUsingEvenOddRule();
		renderPatternCell();
		emitObject(currPdfViewerShape);
	}

	@Override
	public void sendRenderError(Throwable renderError) {
		if (renderErrorHandler != null) {
			renderErrorHandler.onRenderError(renderErrorSender, renderError);
		}
	}

	/**
	 * Wraps the stream in a PDFImageResource and emits a decoder chosen by its filter code: codes
	 * 0 to 5 share the default decoder, and 6 to 9 each have their own. Any other code emits
	 * nothing, so that image is skipped.
	 */
	@Override
	public void drawImageXObject(PDFStream imageStream, boolean isInline)
			throws IOException, PDFException {

		PDFImageResource imageResource = new PDFImageResource(imageStream,
				isInline, this);
		// An empty filterTypes array makes the index -1 and throws.
		int[] filterTypes = imageResource.filterTypes;
		// the decoder is chosen by the last filter of the stream
		int filterType = filterTypes[filterTypes.length - 1];

		switch (filterType) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: {
			ImageDecoder image = new DefaultImageDrawable(imageResource);
			if (image != null) {
				emitObject(image);
			}
			break;
		}

		case 6: {
			ImageDecoder image = new JpegImageDecoder(imageResource);
			if (image != null) {
				emitObject(image);
			}
			break;
		}

		case 7: {
			ImageDecoder image = new CcittImage(imageResource);
			if (image != null) {
				emitObject(image);
			}
			break;
		}

		case 8: {
			ImageDecoder image = new PdfImageDecoder(imageResource);
			if (image != null) {
				emitObject(image);
			}
			break;
		}

		case 9: {
			ImageDecoder image = new Jbig2Image(imageResource);
			if (image != null) {
				emitObject(image);
			}
			break;

		}
		}
	}

	/**
	 * Draws the field's appearance under one fixed name through processAppearanceByName; the
	 * field's value plays no part here.
	 */
	protected void processTextField(PDFDict fieldDict) throws IOException,
			PDFException {
		processAppearanceByName(fieldDict, new PDFName(""));
	}

	/**
	 * Wraps a form XObject's content for a nested run. There is always an outer q ... Q. When a
	 * Matrix array is given, an inner q, the matrix text and the body are closed by their own Q,
	 * so whatever the matrix text sets ends with the form.
	 */
	protected byte[] getFormXObjectBytesForRendering(ByteBuffer buffer,
			PDFObject matrixObject, PDFObject bboxObject) {
		String out = "";

		byte[] matrixBytes = null;

		if (matrixObject != null && matrixObject instanceof PDFArray) {

			List matrixList = ((PDFArray) matrixObject).getList();
			// Elements 4 and 5 are replaced in the list by PDFFloat values built from getFloat, so
			// the translation is written in PDFFloat's string form. Both must be PDFNumber, or the
			// cast throws.
			float e = ((PDFNumber) matrixList.get(4)).getFloat();
			float f = ((PDFNumber) matrixList.get(5)).getFloat();

			matrixList.set(4, new PDFFloat(e));
			matrixList.set(5, new PDFFloat(f));
			if (matrixList.size() > 0) {
				// Each element's string form is appended as is, followed by a string from
				// decodeString. The result is trimmed and encoded with the platform default
				// charset.
				for (Iterator iterator = matrixList.iterator(); iterator
						.hasNext();) {
					Object numberObject = iterator.next();
					out += (numberObject);
				}
				out += MainDocumentParser.decodeString("");
			}
			matrixBytes = out.trim().getBytes();
		}

		// drawing the form
		byte[] bodyBytes = new byte[buffer.limit()];
		// Same copy rule as for appearance streams: limit bytes are read from the current
		// position.
		buffer.get(bodyBytes, 0, buffer.limit());
		ByteArrayOutputStream out1 = new ByteArrayOutputStream();
		out1.write((113));
		out1.write(32);
		if (matrixBytes != null) {
			out1.write((113));
			out1.write(32);
			out1.write(matrixBytes, 0, matrixBytes.length);
			out1.write(32);
			out1.write(32);
			out1.write(bodyBytes, 0, bodyBytes.length);
			out1.write(32);
			out1.write((81));
			out1.write(32);
		} else {
			out1.write(bodyBytes, 0, bodyBytes.length);
			out1.write(32);
		}

		out1.write((81));
		out1.write(32);
		return out1.toByteArray();
	}

	protected PDFArray getArrayByName(PDFDict dict, PDFName name)
			throws IOException, PDFException {

		// Returns the value only when it resolves to a PDFArray; an absent value or any other type
		// gives null.
		PDFObject value = getObject(dict.getValue(name));
		PDFArray array;

		if (value == null || !(value instanceof PDFArray)) {
			return null;
		} else {
			array = (PDFArray) value;
		}
		return array;
	}

	/**
	 * Td operator.
	 */
	@Override
	public void updateTextPosition(float xCoord, float yCoord) {

		super.updateTextPosition(xCoord, yCoord);
		// Sends the matrix after the superclass has applied the Td move.
		emitObject(new SetMatrixOp((AffineTransform) this.matrix
				.clone()));

	}

	/**
	 * Draws each visible annotation that is not a Widget, in array order, through its appearance
	 * stream. Entries that do not resolve to a dictionary, lack Subtype, or are Widgets are
	 * skipped; widgets are left to processFormFieldsList.
	 */
	protected synchronized void processNonWidgetAnnotList(List annotList)
			throws IOException, PDFException {
		for (int i = 0; i < annotList.size(); i++) {
			PDFObject annotObject = getObject((PDFObject) annotList.get(i));

			if (annotObject instanceof PDFDict) {
				PDFDict annotDict = (PDFDict) annotObject;
				PDFName subtype = ((PDFName) getObject(annotDict
						.getValue(new PDFName("Subtype"))));

				if (subtype == null || (subtype.getString().equals("Widget")))
					continue;

				// if flags is present and it has hidden flag set
				PDFObject flagsObject = getObject(annotDict
						.getValue(new PDFName("")));
				// Absent or PDFNull flags count as 0; any other value must be a PDFInteger, or the
				// cast throws.
				int flags = 0;
				if (flagsObject == null || (flagsObject instanceof PDFNull)) {
					flags = 0;
				} else {
					flags = ((PDFInteger) flagsObject).getInt();
				}

				// Hidden entries are always skipped, NoView entries only on screen, and in print
				// mode PRINT_FLAG must be set. With printMode false, flags 36 (PRINT and NO_VIEW)
				// are skipped and flags 4 are drawn.
				if ((flags & HIDDEN_FLAG) == HIDDEN_FLAG) {
					continue;
				}

				if (((flags & NO_VIEW_FLAG) == NO_VIEW_FLAG) && !printMode)
					continue;

				if (printMode && ((flags & PRINT_FLAG) != PRINT_FLAG))
					continue;

				// The appearance is looked up once here to test for it, and again inside
				// processAppearanceByName, which draws it.
				PDFStream appearance = getAppearanceStreamByName(annotDict,
						new PDFName(""));
				if (appearance != null) {
					processAppearanceByName(annotDict, new PDFName(""));
				}

			}
		}

	}

	/**
	 * Emits a character as a glyph outline from fontProcessorFont, together with the font's
	 * ascent, descent and units-per-em. When the outline lookup asks for a fallback, it also emits
	 * a plain text element in a substitute AWT font, so both can be emitted for the same
	 * character. Rotated text gets the same 180-degree turn and restore as in drawBaseLine.
	 */
	protected void drawBaseLineUsingFontProcessorFont(String displayText,
			PDFBrush pdfBrush, float displacement_x) throws PDFException,
			IOException {
		float baseRise = 0;
		AffineTransform savedMatrix = null;
		if (isRotatedText) {
			savedMatrix = (AffineTransform) this.matrix.clone();
			this.matrix.scale(-1, -1);
			emitObject(new SetMatrixOp((AffineTransform) this.matrix
					.clone()));
		}

		baseRise += textRise;

		PDFBrush clonedBrush = (PDFBrush) pdfBrush.clone();

		if (dashPattern != null) {
			setDashPattern(dashPattern, dashPhase);
		}
		PDFPen clonedPen = (PDFPen) pdfPen.clone();

		
		// get the outline of the character & pass it to
		// TextElement rather than string displayText.

		Shape outline = null;

		// set fontSize to outlineSize :: outlineSize is decided based upon
		// the fontSize

		double outlineSize = 50.00;

		// Outlines are requested at size 50, or at fontSize when that is larger, so a 12-point
		// font asks for 50 and a 72-point font asks for 72.
		if (fontSize > 50.00f) {
			outlineSize = fontSize;
		}

		double ascent = pdfViewerFont.fontProcessorFont.getAscent();

		double descent = pdfViewerFont.fontProcessorFont.getDescent();

		double unitsPerEm = pdfViewerFont.fontProcessorFont.getUnits_per_em();

		// One-element array read back after the outline call as the switch for the fallback text.
		boolean[] fallbackFlag = new boolean[1];

		outline = getOutlineUsingFontProcessorFont(displayText, outlineSize,
				unitsPerEm, fallbackFlag);

		boolean needsFallback = fallbackFlag[0];

		if (outline != null) {
			// Tz scales the outline along x only; the cast assumes the outline is a GeneralPath.
			if (TzHorizontalScale != 1) {
				outline = ((GeneralPath) outline)
						.createTransformedShape(AffineTransform
								.getScaleInstance(TzHorizontalScale, 1));
			}
			String baseFont = pdfViewerFont.baseFontName;
			int style = ((ViewerSimpleFont) pdfViewerFont).missingWidth;
			int fontKind = pdfViewerFont.fontSubtype;

			TextElement element = new TextElement(displayText, outline,
					baseFont, fontKind, style, fontSize, ascent, descent,
					unitsPerEm, clonedBrush, clonedPen, new Point2D.Float(0,
							-baseRise), textRenderMode);
			// A vertical font shifts the glyph before drawing. With a widthMap entry for the
			// character, element 1 gives x and element 0 gives y, each divided by 1000 and
			// multiplied by fontSize, so {880, 500} at size 10 gives translate(-5, -8.8). Without
			// an entry, verticalMetrics[1] and half the advance are used; without those, half the
			// advance and fontSize.
			if (pdfViewerFont.fontType == 5) {
				AffineTransform savedTm = (AffineTransform) this.matrix.clone();
				AffineTransform translate = null;

				if (((ViewerSimpleFont) pdfViewerFont).widthMap != null) {
					float[] widtharr = (float[]) ((ViewerSimpleFont) pdfViewerFont).widthMap
							.get(new Integer(displayText.charAt(0)));
					if (widtharr != null) {

						float rotation_y = ((widtharr[0] / 1000) * fontSize);
						float translation_x = ((widtharr[1] / 1000) * fontSize);

						translate = AffineTransform.getTranslateInstance(
								-translation_x, -rotation_y);
					} else {
						if (!(pdfViewerFont.verticalMetrics == null)) {
							float rotation_y = pdfViewerFont.verticalMetrics[1];
							float translation_x = (displacement_x / 2);

							translate = AffineTransform.getTranslateInstance(
									-translation_x, -rotation_y);
						} else {
							translate = AffineTransform.getTranslateInstance(
									-(displacement_x / 2), fontSize);
						}
					}
				} else {
					translate = AffineTransform.getTranslateInstance(
							-(displacement_x / 2), fontSize);
				}

				// The shift is emitted but not applied to this.matrix, so the SetMatrixOp after
				// the element returns the output to the unshifted matrix.
				emitObject(new TransformOperation(
						(AffineTransform) translate.clone()));
				emitObject(element);
				this.matrix = (AffineTransform) savedTm.clone();
				emitObject(new SetMatrixOp((AffineTransform) this.matrix
						.clone()));
			} else
				emitObject(element);
		}
		if (needsFallback) {
			String fallbackName = getSimilarFont(fontName);
			// A null or blank similar-font name falls back to a fixed family name.
			if (fallbackName == null || fallbackName.trim().equals("")) {
				fallbackName = "Arial Unicode MS";

			}

			// The font size is truncated to int, so 10.7 becomes 10; the TextFontRun is emitted
			// ahead of the fallback text element.
			Font awtFont = new Font(fallbackName, this.fontStyle,
					(int) this.fontSize);
			emitObject(new TextFontRun(awtFont));

			String fallbackText = new String(displayText);

			// For fallback names starting with the decoded prefix, a fixed table first replaces
			// selected codes. Codes above 255 then become 151, and each code is moved into the
			// 0xF000 range, as in drawBaseLine.
			if (fallbackName.toLowerCase().startsWith(SearchElement.decodeString(""))) {
				StringBuffer sb = new StringBuffer();
				char ch;
				for (int k = 0; k < fallbackText.length(); k++) {
					ch = fallbackText.charAt(k);
					switch (ch) {
					case 56:
						ch = 79;
						break;
					case 52:
						ch = 80;
						break;
					case 110:
						ch = 162;
						break;
					case 108:
						ch = 151;
						break;
					case 118:
						ch = 228;
						break;
					case 72:
						ch = 234;
						break;
					case 117:
						ch = 174;
						break;
					case 149:
						ch = 151;
						break;

					}
					if (ch > 255) {
						ch = 151;
					}
					char mapped = (char) (ch | 0xf000);
					sb.append(mapped);
				}
				fallbackText = sb.toString();
			}
			String baseFont = pdfViewerFont.baseFontName;
			int style = ((ViewerSimpleFont) pdfViewerFont).missingWidth;
			int fontKind = pdfViewerFont.fontSubtype;

			TextElement fallbackElement = new TextElement(fallbackText,
					baseFont, fontKind, style, fontSize, clonedBrush,
					clonedPen, new Point2D.Float(0, -baseRise), textRenderMode);

			emitObject(fallbackElement);

		}

		// if text is rotated, restore the earlier matrix
		if (isRotatedText) {
			this.matrix = (AffineTransform) savedMatrix
					.clone();
			emitObject(new SetMatrixOp((AffineTransform) this.matrix
					.clone()));
		}
	}

	/**
	 * Chooses which appearance of a button field to draw. With non-zero integer flags, the kind is
	 * tested in the order pushbutton, checkbox, radio: check boxes and radios use a name read from
	 * the field, and push buttons and all other cases use a fixed name. Without such flags, the
	 * field's own name value selects the appearance, or, when that is null, the parent decides.
	 */
	protected void processButtonField(PDFDict fieldDict) throws IOException,
			PDFException {
		PDFObject flagsObject = getObject(fieldDict.getValue(new PDFName("")));
		int flags = 0;

		if (flagsObject != null && flagsObject instanceof PDFInteger
				&& ((PDFInteger) flagsObject).getInt() != 0) {
			flags = ((PDFInteger) flagsObject).getInt();

			boolean isPushButton = (flags & PUSHBUTTON_FLAG) == PUSHBUTTON_FLAG;
			// A check box has neither the pushbutton bit nor the radio bit set. Because it is
			// tested before isRadio, flags 16384 (NO_TOGGLE_TO_OFF only) take the check-box
			// branch, while 49152 (radio plus no-toggle) take the radio branch.
			boolean isCheckBox = (flags & PUSHBUTTON_FLAG) == 0
					&& (flags & RADIO_FLAG) == 0;
			boolean isRadio = ((flags & RADIO_FLAG) == RADIO_FLAG)
					|| ((flags & RADIOS_IN_UNISON_FLAG) == RADIOS_IN_UNISON_FLAG)
					|| ((flags & NO_TOGGLE_TO_OFF_FLAG) == NO_TOGGLE_TO_OFF_FLAG);

			if (isPushButton) {

				processAppearanceByName(fieldDict, new PDFName(""));

			} else if (isCheckBox) {
				PDFObject stateValue = getObject(fieldDict.getValue(new PDFName(
						"")));

				if (stateValue != null || stateValue instanceof PDFName) {
					processAppearanceByName(fieldDict, (PDFName) stateValue);
				}
			} else if (isRadio) {
				PDFObject stateValue = getObject(fieldDict.getValue(new PDFName(
						"")));

				if (stateValue != null || stateValue instanceof PDFName) {
					processAppearanceByName(fieldDict, (PDFName) stateValue);
				}
			} else {
				processAppearanceByName(fieldDict, new PDFName(""));

			}

			return;
		} else {
			PDFObject fieldValue = getObject(fieldDict.getValue(new PDFName("")));
			// Only a null value leads to the parent; any other value is cast to PDFName and used
			// as the appearance name.
			if (fieldValue == null && !(fieldValue instanceof PDFName)) {
				PDFObject parentObject = getObject(fieldDict
						.getValue(new PDFName("Parent")));
				if (parentObject != null && parentObject instanceof PDFDict) {
					PDFDict parentDict = (PDFDict) parentObject;

					flagsObject = getObject(parentDict.getValue(new PDFName("")));
					// A parent without flags passes its own name value down. A parent with flags
					// passes its state name only when the radio bit is set and the pushbutton bit
					// is not, so 32768 qualifies and 98304 does not.
					if (flagsObject == null && !(flagsObject instanceof PDFInteger)) {
						PDFObject parentValue = getObject(parentDict
								.getValue(new PDFName("")));
						if (parentValue != null && parentValue instanceof PDFName) {
							processAppearanceByName(fieldDict,
									(PDFName) parentValue);
						}
					} else {
						flags = ((PDFInteger) flagsObject).getInt();

						boolean isRadioOn = ((flags & RADIO_FLAG) == RADIO_FLAG)
								&& ((flags & PUSHBUTTON_FLAG) != PUSHBUTTON_FLAG);
						if (isRadioOn) {
							PDFObject stateName = getObject(parentDict
									.getValue(new PDFName("")));

							if (stateName != null
									&& stateName instanceof PDFName) {
								processAppearanceByName(fieldDict,
										(PDFName) stateName);
							}
						}
					}
				}
			} else {
				processAppearanceByName(fieldDict, (PDFName) fieldValue);
			}
		}
	}

	/**
	 * Encodes a fixed text from decodeString with a charset name also taken from decodeString and
	 * runs it as a content stream. Its operators reach this renderer before the annotation or
	 * field output that follows, and createAndAddDefaultContentStreamEnd runs its counterpart
	 * afterwards.
	 */
	protected void createAndAddDefaultContentStreamStart() throws IOException,
			PDFException {

		String startText = MainDocumentParser.decodeString("");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(startText.getBytes(SearchElement.decodeString("")));
		out.flush();

		runContentStream(out.toByteArray());
	}

	@Override
	public void dispose() {

	}

	void refreshFormRenderer() {
		// Only the page processor is told to stop; nested processors from runContentStream are
		// separate objects.
		formRenderer.stopProcessing();
	}

	@Override
	protected void readFontAfterGraphicsRestore(String resourceName,
			float fontSize) throws IOException, PDFException {
		super.readFontAfterGraphicsRestore(resourceName, fontSize);

		// After a restore has reinstated a font, jFont is sent again at its own size, so the
		// output follows the restored font.
		if (jFont != null) {
			float jFontSize = jFont.getSize2D();
			emitObject(new TextFontRun(jFont.deriveFont(jFontSize)));
		}
	}

	@Override
	public void startProcessing() {
		// The graphics state is initialised before anything is emitted, and the first element is
		// the initial matrix; the page's content is then processed on the calling thread.
		initGraphicsState();
		emitObject(new TransformOperation(
				(AffineTransform) matrix.clone()));
		formRenderer.processContentStream();
	}

	@Override
	public void fillPath() {
		super.fillPath();
		renderPatternCell();
		emitObject(currPdfViewerShape);
	}

	@Override
	public void strokePath(String operator) {
		// Strokes never trigger pattern tiling; only the fill variants call renderPatternCell.
		super.strokePath(operator);
		emitObject(currPdfViewerShape);
	}

	protected void processChoiceField(PDFDict fieldDict) throws IOException,
			PDFException {
		processAppearanceByName(fieldDict, new PDFName(""));
	}

	/**
	 * Draws a form XObject by running its wrapped content inside a save/restore pair. Its
	 * Resources are pushed for the duration, but only when they resolve to a dictionary.
	 */
	@Override
	public void drawFormXObject(PDFStream formXObjectStream,
			String imageResName, Map xObjMap) throws IOException, PDFException {
		PDFDict streamDict = formXObjectStream.getDictionary();

		PDFObject resources = getObject(streamDict.getValue(new PDFName(
				"Resources")));
		boolean pushedResources = false;
		if (resources != null && resources instanceof PDFDict) {
			pushedResources = true;
			pushToMiscResourceStack(resources);
		}

		decompressStream(formXObjectStream);

		ByteBuffer buffer = formXObjectStream.getBuffer();
		PDFObject matrixObject = getObject(streamDict.getValue(new PDFName(
				"Matrix")));
		PDFObject bboxObject = getObject(streamDict
				.getValue(new PDFName("BBox")));
		byte[] runcontStream = getFormXObjectBytesForRendering(buffer,
				matrixObject, bboxObject);
		if (runcontStream != null) {
			// More than one entry on patternCtmStack means a pattern cell is being recorded.
			// this.matrix is then reset to the identity, the same starting point renderPatternCell
			// gives cell content, before the form runs.
			if (patternCtmStack.size() > 1) {
				saveGraphicsState();
				this.matrix = new AffineTransform();
				runContentStream(runcontStream);
				restoreGraphicsState();
			} else {
				saveGraphicsState();
				runContentStream(runcontStream);
				restoreGraphicsState();
			}
		}

		if (pushedResources) {
			popFromMiscResourceStack();
		}
	}

	/**
	 * Draws the page's form fields from appearances generated by AcroFormAppearanceBuilder. Fields
	 * are filtered by the same hidden, NoView and print rules as annotations. Type 3 or 4 fields
	 * with no generated appearance are collected, type 3 through its Kids entries and type 4 as a
	 * reference to itself. After every generated appearance, those entries are drawn from their
	 * own streams through processFormFieldsList.
	 */
	private void buildFormFieldAppearances() throws PDFException,
			IOException {
		List fieldList = page.getFormFields();
		ArrayList kidsList = new ArrayList();
		AcroFormAppearanceBuilder builder = new AcroFormAppearanceBuilder(
				(PDF) page.originDoc);
		PDFFormField field = null;
		for (Iterator it = fieldList.iterator(); it.hasNext();) {
			field = (PDFFormField) it.next();
			int fieldFlags = field.getFlags();
			if ((fieldFlags & HIDDEN_FLAG) == HIDDEN_FLAG)
				continue;
			else if ((fieldFlags & NO_VIEW_FLAG) == NO_VIEW_FLAG && !printMode)
				continue;
			else if (printMode && ((fieldFlags & PRINT_FLAG) != PRINT_FLAG))
				continue;
			PDFStream appearance = builder.getAppearance(field, page);
			if (appearance == null
					&& (field.getType() == 4 || field
							.getType() == 3)) {
				if (field.getType() == 3) {
					// A type 3 field needs a Kids array in its dictionary; otherwise the cast or
					// getList throws.
					ArrayList kids = (ArrayList) ((PDFArray) field.dict
							.getValue(new PDFName("Kids"))).getList();
					if (kids != null && kids.size() > 0) {
						kidsList.addAll(kids);
					}
				} else {
					kidsList.add(new PDFIndirectReference(
							field.dict.originalObjNo,
							field.dict.genNumber));
				}
			} else {
				// A field of any other type with nothing generated reaches drawFormFieldAppearance
				// with null, which draws nothing.
				drawFormFieldAppearance(field, appearance);
			}

		}
		processFormFieldsList(kidsList);
	}

	/**
	 * Runs a generated appearance at the field's rectangle as q, a prefix holding the chosen
	 * origin, an optional inner q with the stream's Matrix text, the body, and the matching Q
	 * bytes. Unlike processAppearanceByName, the BBox is not fitted to the Rect; only its third
	 * and fourth numbers are read, and only their signs matter.
	 */
	private synchronized void drawFormFieldAppearance(PDFFormField field,
			PDFStream appearance) throws IOException, PDFException {
		if (appearance == null)
			return;

		PDFDict streamDict = appearance.streamDict;
		PDFObject resources = streamDict
				.getValue(new PDFName("Resources"));
		if (!PDFNull.isNull(resources)) {
			pushToMiscResourceStack(resources);
		}
		ByteBuffer buffer = appearance.getBuffer();
		byte[] bodyBytes = new byte[buffer.limit()];
		buffer.get(bodyBytes, 0, buffer.limit());
		PDFArray rectArray = field.rectArray;
		if (rectArray == null)
			return;

		PDFArray bboxArray = getArrayByName(streamDict, new PDFName("BBox"));
		if (bboxArray == null)
			return;
		float bboxWidth = ((PDFNumber) bboxArray.getList().get(2)).getFloat();
		float bboxHeight = ((PDFNumber) bboxArray.getList().get(3)).getFloat();
		PDFArray matrixArray = getArrayByName(streamDict, new PDFName("Matrix"));
		float rx1 = ((PDFNumber) rectArray.getList().get(0)).getFloat();
		float ry1 = ((PDFNumber) rectArray.getList().get(1)).getFloat();
		float rx2 = ((PDFNumber) rectArray.getList().get(2)).getFloat();
		float ry2 = ((PDFNumber) rectArray.getList().get(3)).getFloat();
		float originX = 0;
		float originY = 0;
		// A negative BBox width or height anchors the origin at the larger Rect coordinate, and a
		// non-negative one at the smaller. Rect [100 200 50 260] with BBox width 40 and height -60
		// gives origin (50, 260).
		if (bboxWidth < 0) {
			originX = Math.max(rx1, rx2);
		} else {
			originX = Math.min(rx1, rx2);
		}

		if (bboxHeight < 0) {
			originY = Math.max(ry1, ry2);
		} else {
			originY = Math.min(ry1, ry2);
		}

		String originText = MainDocumentParser.decodeString("")
				+ String.valueOf(originX) + SearchElement.decodeString("")
				+ String.valueOf(originY) + MainDocumentParser.decodeString("");

		byte[] matrixBytes = null;

		// The Matrix elements are concatenated by their string form, followed by a string from
		// decodeString, and encoded with the platform default charset.
		if (matrixArray != null && matrixArray instanceof PDFArray) {
			String matrixText = "";
			List matrixList = matrixArray.getList();
			if (matrixList.size() > 0) {
				for (Iterator iterator = matrixList.iterator(); iterator
						.hasNext();) {
					Object numberObject = iterator.next();
					matrixText += (numberObject);
				}
				matrixText += SearchElement.decodeString("");
			}
			matrixBytes = matrixText.trim().getBytes();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write((113));
		out.write(32);
		out.write(originText.getBytes());
		out.write(32);
		if (matrixBytes != null) {
			out.write((113));
			out.write(32);
			out.write(matrixBytes);
			out.write(32);
		}
		out.write(bodyBytes);
		out.write(32);
		// The inner Q is written only when the inner q was, which keeps the pairs balanced.
		if (matrixBytes != null) {
			out.write((81));
			out.write(32);
		}
		out.write((81));
		out.flush();

		runContentStream(out.toByteArray());
		if (!PDFNull.isNull(resources)) {
			popFromMiscResourceStack();
		}
	}

	/**
	 * pageNum and pdfDocument go to the superclass, and the queue, error handler and sender are
	 * kept as given. The page processor is created here but not started.
	 */
	public PageViewerRenderer(int pageNum, PDF pdfDocument,
			PageContext renderErrorHandler, Object renderErrorSender,
			SyncQueue viewerObjectBuffer)
			throws PDFException, IOException {
		super(pageNum, pdfDocument);
		this.renderErrorHandler = renderErrorHandler;
		this.renderErrorSender = renderErrorSender;
		this.viewerObjectBuffer = viewerObjectBuffer;
		printMode = false;
		formRenderer = new ContentStreamProcessor2(this, page);

	}

	/**
	 * Handles a field whose type entry is null. Its fixed-name appearance is drawn when present;
	 * otherwise the field's name value, or, without one, its parent's flags and values choose the
	 * appearance, by the same rules as the flagless part of processButtonField.
	 */
	protected void processNonTerminalField(PDFDict fieldDict)
			throws IOException, PDFException {
		PDFStream appearance = getAppearanceStreamByName(fieldDict, new PDFName(
				""));
		if (appearance != null) {
			processAppearanceByName(fieldDict, new PDFName(""));

		} else {
			PDFObject fieldValue = getObject(fieldDict.getValue(new PDFName("")));
			if (fieldValue == null && !(fieldValue instanceof PDFName)) {
				PDFObject parentObject = getObject(fieldDict
						.getValue(new PDFName("Parent")));
				if (parentObject != null && parentObject instanceof PDFDict) {
					PDFDict parentDict = (PDFDict) parentObject;

					PDFObject flagsObject = getObject(parentDict
							.getValue(new PDFName("")));
					if (flagsObject == null && !(flagsObject instanceof PDFInteger)) {
						PDFObject parentValue = getObject(parentDict
								.getValue(new PDFName("")));
						if (parentValue != null && parentValue instanceof PDFName) {
							processAppearanceByName(fieldDict,
									(PDFName) parentValue);
						}
					} else {
						int flags = ((PDFInteger) flagsObject).getInt();

						boolean isRadioOn = ((flags & RADIO_FLAG) == RADIO_FLAG)
								&& ((flags & PUSHBUTTON_FLAG) != PUSHBUTTON_FLAG);
						if (isRadioOn) {
							PDFObject stateName = getObject(parentDict
									.getValue(new PDFName("")));
							if (stateName != null
									&& stateName instanceof PDFName) {
								processAppearanceByName(fieldDict,
										(PDFName) stateName);
							}
						}
					}
				}
			} else {
				processAppearanceByName(fieldDict, (PDFName) fieldValue);
			}
		}
	}

	@Override
	public void saveGraphicsState() {
		// The save marker is emitted before the superclass pushes the state, and the opacity after
		// it with tag 0; restoreGraphicsState and updateFromExtGraphicsStateDict use tags 1 and 2.
		emitObject(new SaveGraphicsState());
		super.saveGraphicsState();
		emitObject(new OpacityState(0, caBrushValue, CAPenValue));
	}

	/**
	 * Runs a fixed trailing stream from a literal encoded with a charset name from decodeString;
	 * it is paired with createAndAddDefaultContentStreamStart around annotation and field output.
	 */
	protected void createAndAddDefaultContentStreamEnd() throws IOException,
			PDFException {
		String endText = "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(endText.getBytes(MainDocumentParser.decodeString("")));

		out.flush();

		runContentStream(out.toByteArray());
	}

	/**
	 * Draws each visible Widget annotation in list order. Entries are resolved through getObject;
	 * non-dictionaries, non-widgets and entries failing the hidden, NoView or print checks are
	 * skipped, with absent or PDFNull flags counting as 0. A null field type goes to
	 * processNonTerminalField and Btn goes to processButtonField. The names compared after Btn
	 * pick the text, choice and fixed-appearance handlers, and any other type draws nothing.
	 */
	protected synchronized void processFormFieldsList(List fieldList)
			throws IOException, PDFException {
		for (int i = 0; i < fieldList.size(); i++) {
			PDFObject fieldObject = getObject((PDFObject) fieldList.get(i));
			if (fieldObject instanceof PDFDict) {
				PDFDict fieldDict = (PDFDict) fieldObject;
				PDFName subtype = ((PDFName) getObject(fieldDict
						.getValue(new PDFName("Subtype"))));
				if (subtype == null || !(subtype.getString().equals("Widget")))
					continue;

				PDFObject flagsObject = getObject(fieldDict
						.getValue(new PDFName("")));
				int flags = 0;
				if (flagsObject == null || (flagsObject instanceof PDFNull)) {
					flags = 0;
				} else {
					flags = ((PDFInteger) flagsObject).getInt();
				}

				if ((flags & HIDDEN_FLAG) == HIDDEN_FLAG) {
					continue;
				}

				if (((flags & NO_VIEW_FLAG) == NO_VIEW_FLAG) && !printMode)
					continue;

				if (printMode && ((flags & PRINT_FLAG) != PRINT_FLAG))
					continue;

				PDFName fieldType = ((PDFName) getObject(fieldDict
						.getValue(new PDFName(""))));
				if (fieldType == null) {
					processNonTerminalField(fieldDict);

				} else if (fieldType.getString().equals("Btn")) {
					processButtonField(fieldDict);

				} else if (fieldType.getString().equals("")) {
					processTextField(fieldDict);

				} else if (fieldType.getString().equals("")) {
					processChoiceField(fieldDict);

				} else if (fieldType.getString().equals("")) {
					processAppearanceByName(fieldDict, new PDFName(""));

				}
			}
		}
	}

	@Override
	public void run() {
		// Runnable entry point; it does the same as calling startProcessing directly.
		startProcessing();
	}

	/**
	 * Same lookup as processWidgetAnnotations, but the annotations go to
	 * processNonWidgetAnnotList.
	 */
	private synchronized void processNonWidgetAnnotations() throws IOException,
			PDFException {
		PDFDict pageDict = page.dict;
		PDFObject annotsObject = getObject(pageDict.getValue(new PDFName(
				"Annots")));
		if (annotsObject == null || !(annotsObject instanceof PDFArray))
			return;
		List annotList = ((PDFArray) annotsObject).getList();
		if (annotList.size() == 0)
			return;
		processNonWidgetAnnotList(annotList);
		return;
	}

	/**
	 * Counts the whole steps needed to cover extent, rounded up, so 250 over 100 gives 3; the
	 * callers' inclusive loops then place 4 tiles, one extra because the start is snapped below
	 * the shape. A NaN or too-large result, as with a zero step, returns -1, which makes those
	 * loops run zero times.
	 */
	private static int tileCount(double extent, double step) {
		double count = Math.ceil(extent / step);
		if (Double.isNaN(count) || count >= Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	/**
	 * Fills the current shape with copies of the recorded pattern cell. It emits a save and a clip
	 * to the shape, then one saved and restored group per tile that places the
	 * PDFViewerObjectPatternContainer at its grid position, then a final restore. Any exception,
	 * such as from a non-invertible pattern matrix, is reported through sendRenderError.
	 */
	private void tilePatternCell() {
		try {
			// A nested pattern, with more than one entry on patternCtmStack, works from the
			// shape's bounds mirrored in y. Each tile is placed with the flipped pattern matrix
			// times the flipped cell offset, between store and restore pattern-matrix markers.
			if (patternCtmStack.size() > 1) {

				double x1, y1, width, height, x2, y2, xStep, yStep, startX, startY;
				int columns, rows;
				Rectangle2D bounds = currPdfViewerShape.shape.getBounds2D();
				width = bounds.getWidth();
				height = bounds.getHeight();

				x1 = bounds.getMinX();
				y1 = bounds.getMaxY();
				// Negating the top edge moves the rectangle into the y-mirrored space in which
				// flipYMatrix expresses transforms.
				y1 = -y1;

				AffineTransform patternMatrix = new AffineTransform(
						patternCell.matrix);

				AffineTransform flipMatrix = flipYMatrix(patternMatrix);

				xStep = patternCell.xStep;
				yStep = patternCell.yStep;

				// the rect in page space
				Shape shapeRect = new Rectangle2D.Double(x1, y1, width, height);
				Shape shapeLocal = new GeneralPath();

				AffineTransform inverse = patternMatrix.createInverse();

				// the rect in pattern (local) space
				shapeLocal = inverse.createTransformedShape(shapeRect);

				x1 = shapeLocal.getBounds2D().getX();
				y1 = shapeLocal.getBounds2D().getY();
				width = shapeLocal.getBounds2D().getWidth();
				height = shapeLocal.getBounds2D().getHeight();

				// Each loop also snaps its grid origin down to a multiple of the step, so x1 130
				// with xStep 50 starts at 100, and then covers tiles 0 through the count
				// inclusive.
				columns = tileCount(width, xStep);
				rows = tileCount(height, yStep);

				// startX and startY are in local/cell/pattern space
				startX = Math.floor(x1 / xStep) * xStep;
				startY = Math.floor(y1 / yStep) * yStep;

				emitObject(new SaveGraphicsState());

				emitObject(new ClipShapeOp(currPdfViewerShape.shape));

				PDFViewerObjectPatternContainer container = new PDFViewerObjectPatternContainer(
						patternGraphicsState, patternCell);

				for (int i = 0; i <= columns; i++) {
					for (int j = 0; j <= rows; j++) {

						emitObject(new SaveGraphicsState());

						x2 = i * xStep;
						y2 = j * yStep;

						AffineTransform cellTranslate = new AffineTransform();

						cellTranslate.translate(startX, startY);

						cellTranslate.translate(x2, y2);

						PDFStorePatternMatrix storeMatrix = new PDFStorePatternMatrix();
						emitObject(storeMatrix);

						AffineTransform flipCell = flipYMatrix(cellTranslate);

						AffineTransform combined = new AffineTransform(
								flipMatrix);

						combined.concatenate(flipCell);

						emitObject(new TransformOperation(combined));

						emitObject(new PDFStoreParentPatternMatrix());

						emitObject(container);

						emitObject(new PDFRestoreParentPatternMatrix());

						PDFRestorePatternMatrix restoreMatrix = new PDFRestorePatternMatrix();
						emitObject(restoreMatrix);

						emitObject(new GraphicsStateRestorer());
					}
				}
				emitObject(new GraphicsStateRestorer());

			} else {
				// The top-level case first sets the output to patternCell.transform and applies
				// the flipped shift times the flipped pattern matrix once, so each tile needs only
				// its flipped cell offset. The shape's bounds are taken in page space through
				// this.matrix, with y measured down from the crop box top, and then mapped into
				// cell space by the inverse of shift times pattern matrix.
				AffineTransform savedMatrix = (AffineTransform) this.matrix
						.clone();
				double x1, y1, width, height, x2, y2, xStep, yStep, startX, startY;
				int columns, rows;

				Rectangle2D bounds = currPdfViewerShape.shape.getBounds2D();

				width = bounds.getWidth();
				height = bounds.getHeight();

				emitObject(new SaveGraphicsState());

				emitObject(new ClipShapeOp(currPdfViewerShape.shape));

				emitObject(new SetMatrixOp((AffineTransform) patternCell.transform
						.clone()));

				AffineTransform shiftTransform = (AffineTransform) patternCell.shiftTransform
						.clone();

				AffineTransform flipShift = flipYMatrix(shiftTransform);

				AffineTransform patternMatrix = new AffineTransform(
						patternCell.matrix);

				AffineTransform flipMatrix = flipYMatrix(patternMatrix);

				AffineTransform combined = new AffineTransform(flipShift);
				combined.concatenate(flipMatrix);

				AffineTransform inverseBase = new AffineTransform(
						shiftTransform);
				inverseBase.concatenate(patternMatrix);

				emitObject(new TransformOperation(combined));

				xStep = patternCell.xStep;
				yStep = patternCell.yStep;

				x1 = bounds.getMinX();
				y1 = bounds.getMaxY();

				Shape transformedShape = savedMatrix
						.createTransformedShape(currPdfViewerShape.shape);

				x1 = transformedShape.getBounds2D().getMinX();
				y1 = transformedShape.getBounds2D().getMaxY();
				width = transformedShape.getBounds2D().getWidth();
				height = transformedShape.getBounds2D().getHeight();

				// cropBoxHeight minus maxY gives the distance from the crop box top; a height of
				// 792 and maxY of 700 give 92.
				y1 = page.cropBoxHeight - y1;

				Rectangle2D.Double cellRect = new Rectangle2D.Double(x1, y1,
						width, height);

				Shape localRect = new GeneralPath();

				AffineTransform inverse = inverseBase.createInverse();

				localRect = inverse.createTransformedShape(cellRect);

				x1 = localRect.getBounds2D().getX();
				y1 = localRect.getBounds2D().getY();
				width = localRect.getBounds2D().getWidth();
				height = localRect.getBounds2D().getHeight();

				columns = tileCount(width, xStep);
				rows = tileCount(height, yStep);

				startX = Math.floor(x1 / xStep) * xStep;
				startY = Math.floor(y1 / yStep) * yStep;

				PDFViewerObjectPatternContainer container = new PDFViewerObjectPatternContainer(
						patternGraphicsState, patternCell);

				for (int i = 0; i <= columns; i++) {
					for (int j = 0; j <= rows; j++) {
						emitObject(new SaveGraphicsState());

						x2 = i * xStep;
						y2 = j * yStep;

						AffineTransform cellTranslate = new AffineTransform();

						cellTranslate.translate(startX, startY);

						cellTranslate.translate(x2, y2);

						AffineTransform flipCell = flipYMatrix(cellTranslate);

						emitObject(new TransformOperation(flipCell));

						emitObject(new PDFStoreParentPatternMatrix());

						emitObject(container);

						emitObject(new PDFRestoreParentPatternMatrix());

						emitObject(new GraphicsStateRestorer());
					}
				}
				emitObject(new GraphicsStateRestorer());

				// Resends the matrix saved at the start, so the output matches this.matrix again
				// after the cell transforms.
				emitObject(new SetMatrixOp(savedMatrix));
			}

		} catch (Exception e) {
			sendRenderError(e);
		}

	}

	/**
	 * Outside a Type 3 glyph, the inline image bytes are parsed into a stream and drawn through
	 * drawImageXObject. Inside a glyph, decoders are looked up on the Type 3 font by character
	 * code and position within the glyph, and are stored there by character code when newly
	 * decoded, so a glyph drawn again reuses them.
	 */
	@Override
	public void drawInlineImage(byte[] inlineImageBytes) throws IOException,
			PDFException {
		if (numOfType3StreamsOccurred > 0) {

			// Counts inline images within the current glyph, and the count minus one is the cache
			// position. The count rises even when the font is not a PDFType1Font and nothing is
			// drawn.
			numOfBI_InsideType3CharStream += 1;
			if (!(pdfViewerFont instanceof PDFType1Font)) {
				return;
			}
			PDFType1Font type3Font = (PDFType1Font) pdfViewerFont;
			Object cached = type3Font.getIndexedValue(currentType3CharCode,
					numOfBI_InsideType3CharStream - 1);
			if (cached != null) {
				ImageDecoder cachedDecoder = (ImageDecoder) cached;
				if (cachedDecoder != null) {

					// An image mask is preceded by a FillColorOp carrying the current fill colour,
					// because a mask is painted in the fill colour.
					if (cachedDecoder.imageResource.isImageMask) {
						Color fillColor = new Color(this.pdfBrush.fillColor
								.getRed(), this.pdfBrush.fillColor.getGreen(),
								this.pdfBrush.fillColor.getBlue(),
								this.pdfBrush.fillColor.getAlpha());
						emitObject(new FillColorOp(fillColor));
					}

					emitObject(cachedDecoder);
				}
			} else {
				PdfDocumentReader reader = null;
				if (inlineImageBytes != null) {
					reader = PdfDocumentReader.memoryReader(inlineImageBytes,
							true);
					PDFObject readObject = reader.readPDFObject(2);
					PDFStream inlineStream = (PDFStream) readObject;
					reader.dispose();

					ImageDecoder decoded = processInlineImageStream(inlineStream);
					if (decoded != null) {
						type3Font.addIndexedValue(currentType3CharCode, decoded);

						if (decoded.imageResource.isImageMask) {
							Color fillColor = new Color(
									this.pdfBrush.fillColor.getRed(),
									this.pdfBrush.fillColor.getGreen(),
									this.pdfBrush.fillColor.getBlue(),
									this.pdfBrush.fillColor.getAlpha());
							emitObject(new FillColorOp(fillColor));
						}

						emitObject(decoded);
					}
				}
			}
		} else {
			PdfDocumentReader reader = null;
			if (inlineImageBytes != null) {
				reader = PdfDocumentReader.memoryReader(inlineImageBytes, true);
				PDFObject readObject = reader.readPDFObject(2);
				PDFStream inlineStream = (PDFStream) readObject;
				reader.dispose();
				drawImageXObject(inlineStream, true);
			}
		}
	}

	/**
	 * Records a pattern's content into a fresh list and attaches it to the pattern. The list is
	 * pushed first, so every element from the run, including the save and restore markers, goes
	 * into it. The patternCell field is stashed and cleared during the run, so fills inside the
	 * pattern content do not start tiling, and is restored afterwards.
	 */
	@Override
	public void setGraphicsPattern(PDFDict resources,
			byte[] patternStream, TilingPattern patternCell)
			throws IOException, PDFException {

		if (resources != null) {
			pushToMiscResourceStack(resources);
		}
		pushToPatternObjectsListStack(new ArrayList());
		pushToPatternCellStack(this.patternCell);
		saveGraphicsState();
		this.patternCell = null;
		if (patternStream != null)
			runContentStream(patternStream);
		this.patternCell = (TilingPattern) popFromPatternCellStack();
		restoreGraphicsState();
		ArrayList objects = (ArrayList) popFromPatternObjectsListStack();
		// setPatternObjectsList is called on the parameter, which shadows the field of the same
		// name.
		patternCell.setPatternObjectsList(objects);
		if (resources != null) {
			popFromMiscResourceStack();
		}

	}

	/**
	 * Draws text in a Type 3 font by running each character's glyph procedure under a matrix built
	 * from the font's text matrix and a fontSize scale, with the font's resources pushed. Advances
	 * are applied through updateCM, so they are emitted like any cm. Text variables and graphics
	 * state are saved before and restored after, and the total advance goes to
	 * storeTextWidthAfterType3Text.
	 */
	protected void renderType3Text(String displayText, String operator,
			boolean adjustSpacing) throws PDFException, IOException {
		if (displayText.equals("")) {
			return;
		}

		int charCode, index;

		float tjWidth = 0;
		float charWidth = 0;
		float displacement_x = 0.0F;

		float wordSp = 0, charSp = 0;

		int flagsValue = ((ViewerSimpleFont) pdfViewerFont).flags;
		PDFType1Font type3Font = (PDFType1Font) pdfViewerFont;

		double[] textMatrix = type3Font.getTextMatrix();

		// Tc and Tw take part only when showText passed adjustSpacing; otherwise both are zero.
		if (adjustSpacing) {
			wordSp = wordSpace;
			charSp = TcCharSpace;

		} else {
			wordSp = 0.0F;
			charSp = 0.0F;

		}

		this.textWidth = 0.0F;
		storeVariablesBeforeType3Operations();
		saveGraphicsState();
		// Rotated text is turned 180 degrees first, before the text matrix and size scale are
		// applied.
		if (isRotatedText) {

			updateCM(-1, 0, 0, -1, 0, 0);

		}

		updateCM((float)textMatrix[0], (float)textMatrix[1],
				(float)textMatrix[2], (float)textMatrix[3],
				(float)textMatrix[4], (float)textMatrix[5]);

		double[] fontMatrixarr = new double[6];

		fontMatrixarr[0] = fontSize;
		fontMatrixarr[1] = 0.0;
		fontMatrixarr[2] = 0.0;
		fontMatrixarr[3] = fontSize;
		fontMatrixarr[4] = 0.0;
		fontMatrixarr[5] = 0.0;

		if (type3Font.getResources() != null) {
			pushToMiscResourceStack(type3Font.getResources());
		}

		updateCM((float) fontMatrixarr[0], (float) fontMatrixarr[1],
				(float) fontMatrixarr[2], (float) fontMatrixarr[3],
				(float) fontMatrixarr[4], (float) fontMatrixarr[5]);

		// The leading TJ adjustment is divided by the font's default width rather than by 1000, so
		// -500 with default width 1000 moves 0.5 glyph units forward.
		tjWidth = TJWidthArray[0];

		if (isRotatedText) {
			displacement_x = ((-tjWidth) / type3Font.getDefaultWidth()) * -1F;
		} else {
			displacement_x = ((-tjWidth) / type3Font.getDefaultWidth()) * 1F;
		}

		if (pdfViewerFont.fontType == 5) {
			float[] fontReal = { 1F, 0F, 0F, 1F, 0F, displacement_x };
			updateCM(fontReal[0], fontReal[1], fontReal[2], fontReal[3],
					fontReal[4], fontReal[5]);
		} else {
			float[] fontReal = { 1F, 0F, 0F, 1F, displacement_x, 0F };
			updateCM(fontReal[0], fontReal[1], fontReal[2], fontReal[3],
					fontReal[4], fontReal[5]);
		}

		byte[] contentBytes = null;
		for (int i = 0; i < displayText.length(); i++) {
			tjWidth = 0.0F;

			charCode = displayText.charAt(i);
			// The current code is set before the glyph runs so that drawInlineImage can cache
			// images under it.
			setCurrentType3CharCode(charCode);
			saveGraphicsState();

			// Get the glyph
			contentBytes = type3Font.getGlyphData(charCode);
			runContentStream(contentBytes);
			restoreGraphicsState();

			// Per-character TJ adjustments apply only with adjustSpacing and when the text is
			// shorter than TJWidthArray; they read index i + 1.
			if (adjustSpacing && (displayText.length() < TJWidthArray.length)) {
				tjWidth = TJWidthArray[i + 1];
			} else {
				tjWidth = 0;
			}

			if (charCode >= flagsValue) {
				index = charCode - flagsValue;
			} else {
				index = flagsValue - charCode;
			}

			if ((pdfViewerFont.widths != null) && (index < pdfViewerFont.widths.length)) {
				charWidth = pdfViewerFont.widths[index];
			} else {
				charWidth = ((ViewerSimpleFont) pdfViewerFont).descriptorFlags;
			}

			// The advance in glyph units is charWidth minus tj over the default width, plus Tc
			// times 1000 over the default width; charWidth 0.6, tj 0, Tc 2 and default width 1000
			// give 2.6. A space adds Tw, scaled the same way. Tz then multiplies the value
			// unconditionally, so Tz 0 gives no advance.
			if (isRotatedText) {
				displacement_x = ((charWidth - tjWidth
						/ type3Font.getDefaultWidth())
						* -1F + charSp * 1000 / type3Font.getDefaultWidth());
			} else {
				displacement_x = ((charWidth - tjWidth
						/ type3Font.getDefaultWidth())
						* 1F + charSp * 1000 / type3Font.getDefaultWidth());
			}

			if (((String.valueOf(displayText.charAt(i)).equals(" ")))) {
				displacement_x += wordSp * 1000 / type3Font.getDefaultWidth();
			}

			displacement_x *= TzHorizontalScale;
			this.textWidth += displacement_x;

			float[] fontReal = { 1F, 0F, 0F, 1F, displacement_x, 0F };
			updateCM(fontReal[0], fontReal[1], fontReal[2], fontReal[3],
					fontReal[4], fontReal[5]);

		}

		
		// The total advance is passed on with the text matrix's first element. The graphics state
		// and resource pushes are then undone in reverse order, and isTd_used is set.
		storeTextWidthAfterType3Text(textWidth, type3Font.getTextMatrix()[0]);
		restoreGraphicsState();
		if (type3Font.getResources() != null) {
			popFromMiscResourceStack();
		}
		restoreVariablesAfterType3Operations();
		isTd_used = true;

	}

	@Override
	public void updateFromExtGraphicsStateDict(String extGSResName)
			throws IOException, PDFException {
		super.updateFromExtGraphicsStateDict(extGSResName);
		// Opacity is sent with tag 2 only when the ExtGState changed ca or CA.
		if (isCAPenValueChanged || iscaBrushValueChanged) {
			emitObject(new OpacityState(2, caBrushValue, CAPenValue));
		}
	}

	/**
	 * Before a fill with a colored tiling pattern, records the cell's content once and then tiles
	 * it. The recording has its own object list and resources, starts from an identity matrix, and
	 * extends patternCtmStack with the parent CTM times the pattern matrix. The pattern fields are
	 * stashed and cleared so the cell's own fills do not recurse into this pattern. Later fills
	 * reuse patternObjects and only tile.
	 */
	private void renderPatternCell() {
		if (patternCell != null && patternGraphicsState.colorPatternFill) {
			if (patternCell.patternObjects == null) {
				patternObjectsListStack.push(new ArrayList());
				miscResourceStack.push(patternCell.resources);
				try {
					saveGraphicsState();
					// patternCtmStack must hold an entry. Its top is the CTM the cell is anchored
					// to and is kept as shiftTransform, while transform takes
					// pageOriginMatrixJava.
					AffineTransform ctm = (AffineTransform) ((AffineTransform) patternCtmStack
							.peek()).clone();
					patternCell.shiftTransform = (AffineTransform) ctm.clone();
					patternCell.transform = (AffineTransform) pageOriginMatrixJava
							.clone();
					AffineTransform patternMatrix = new AffineTransform(
							patternCell.matrix);
					ctm.concatenate(patternMatrix);
					patternCtmStack.push(ctm);
					byte[] cellContent = patternCell.contentStream
							.toByteArray();
					pushToPatternCellStack(patternCell);
					pushToPatternGraphicsStateStack(patternGraphicsState);
					patternCell = null;
					patternGraphicsState = null;
					ShapeHolder savedShape = currPdfViewerShape;
					AffineTransform savedCm = (AffineTransform) matrix.clone();
					AffineTransform savedLastCm = null;
					if (lastCM_GState != null) {
						savedLastCm = (AffineTransform) lastCM_GState.clone();
					}
					matrix = new AffineTransform();
					lastCM_GState = null;
					// the cell and the state around it come back even when running its content fails
					try {
						runContentStream(cellContent);
					} finally {
						matrix = savedCm;
						lastCM_GState = savedLastCm;
						currPdfViewerShape = savedShape;
						patternCell = (TilingPattern) popFromPatternCellStack();
						patternGraphicsState = (PDFPatternGraphicsState) popFromPatternGraphicsStateStack();
						patternCtmStack.pop();
						restoreGraphicsState();
					}
				} catch (IOException e) {
					sendRenderError(e);
				} catch (PDFException e) {
					sendRenderError(e);
				}
				// Popped outside the try, so the list is removed and stored even after a reported
				// error; the resource pop is guarded by an emptiness check.
				patternCell.patternObjects = (ArrayList) patternObjectsListStack
						.pop();
				if (!miscResourceStack.empty()) {
					miscResourceStack.pop();

				}
			}
			// Tiling runs on every qualifying fill, using the recorded objects.
			tilePatternCell();
		}
	}

	/**
	 * Renders the page's form fields between the fixed start and end streams. It uses generated
	 * appearances when the document overrides field appearance streams, and otherwise the widget
	 * annotations' own appearances.
	 */
	private void computePageBox() throws IOException, PDFException {
		createAndAddDefaultContentStreamStart();
		if (pdfDocument.isOverrideFieldAppearanceStreams()) {
			buildFormFieldAppearances();
		} else {
			processWidgetAnnotations();
		}
		createAndAddDefaultContentStreamEnd();

	}

	@Override
	public void restoreGraphicsState() throws IOException, PDFException {
		// The restore marker comes before the superclass restore, and the opacity after it, with
		// tag 1, carries the restored ca and CA values.
		emitObject(new GraphicsStateRestorer());
		super.restoreGraphicsState();
		emitObject(new OpacityState(1, caBrushValue, CAPenValue));
	}

	/**
	 * Tf operator.
	 */
	@Override
	public void updateTextFont(String fontResName, float fontSize)
			throws IOException, PDFException {

		super.updateTextFont(fontResName, fontSize);

		// Only a present jFont produces a TextFontRun here.
		if (jFont != null) {
			float jFontSize = jFont.getSize2D();
			emitObject(new TextFontRun(jFont.deriveFont(jFontSize)));

		}

	}

	/**
	 * Tm operator.
	 */
	@Override
	public void updateTextMatrix(float elm11, float elm12, float elm21, float elm22, float xCoord,
			float yCoord) {

		super.updateTextMatrix(elm11, elm12, elm21, elm22, xCoord, yCoord);

		// Sends the text matrix set by Tm.
		emitObject(new SetMatrixOp((AffineTransform) this.matrix
				.clone()));
	}

	/**
	 * cm operator.
	 */
	@Override
	public void updateCM(float elmt11, float elmt12, float elmt21,
			float elmt22, float xCoord, float yCoord) {

		super.updateCM(elmt11, elmt12, elmt21, elmt22, xCoord, yCoord);

		// While a pattern list is open, the matrix is recorded as a TransformOperation, the same
		// op the tiling code uses to place tiles. Because renderPatternCell starts cell content
		// from an identity matrix, this.matrix there is relative to the cell. Otherwise the matrix
		// is set outright with SetMatrixOp.
		if (!patternObjectsListStack.isEmpty())
			emitObject(new TransformOperation(
					(AffineTransform) this.matrix.clone()));
		else
			emitObject(new SetMatrixOp((AffineTransform) this.matrix
					.clone()));

	}

}
