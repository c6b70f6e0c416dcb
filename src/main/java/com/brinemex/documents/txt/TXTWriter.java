/*
 * Writes the text of a FlowBuilder document to an output stream in the charset chosen by the
 * encoder settings. encode first writes an optional byte order mark to the raw stream. It then
 * runs the license check, which may insert trial marker text into the document's own text items,
 * once per writer. After that it walks sections, paragraphs, runs, merge field results and nested
 * tables in order, writing text and turning breaks into characters. Which breaks produce output is
 * decided by the writer formatter held in the encoder settings. The collectTextItems overloads
 * walk the same tree to gather the items the trial marker can be inserted into.
 */
package com.brinemex.documents.txt;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.SectionType;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.MergeField;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.FileEncoding;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.word.FlowBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The TXTWriter class encodes the text supplied by a FlowBuilder object into
 * a TXT stream. Only plain text and breaks are written.
 * 
 */
public class TXTWriter {
	/**
	 * Stored only; encode writes to the stream it is given and does not open this file.
	 */
	private String fileName;
	/**
	 * Starts as a new TXTEncoderSettings, so encode and writeBreak always have settings to read.
	 */
	private TXTEncoderSettings encoderSettings;
	private FlowBuilder flowBuilder;
	/**
	 * Set once trial text has been inserted, so later checks on this writer leave the text
	 * unchanged.
	 */
	private boolean watermarked;
	/**
	 * Filled by collectTextItems and never cleared; the indexes from selectRandomIndices point
	 * into this list.
	 */
	private ArrayList<TextItem> textItems;
	/**
	 * Characters counted during collection; text items lying directly in a paragraph are added to
	 * the list but not counted here.
	 */
	private int textLength;

	public TXTWriter(FlowBuilder flowBuilder) {
		watermarked = false;
		this.flowBuilder = null;
		fileName = "";
		encoderSettings = new TXTEncoderSettings();
		textItems = new ArrayList<TextItem>();
		textLength = 0;
		this.flowBuilder = flowBuilder;
	}

	/**
	 * Gets the name of the <code>TXT</code> file to encode (ex.
	 * "E:/myDocument.txt").
	 * 
	 * @return String
	 */
	public final String getFileName() {
		return fileName;
	}

	/**
	 * Sets the name of the TXT file.
	 * 
	 * @param value
	 *            String
	 */
	public final void setFileName(String value) {
		fileName = value;
	}

	/**
	 * Sets the encoder settings for TXTWriter.
	 *
	 * @param value
	 *            EncoderSettings
	 */
	public final void setEncoderSettings(EncoderSettings value) {
		// Null values and other settings types are ignored, so the writer never ends up without
		// settings.
		if (value != null && value instanceof TXTEncoderSettings) {
			encoderSettings = (TXTEncoderSettings) value;
		}
	}

	/**
	 * Gets the encoder settings that would be used while TXTWriter encodes the
	 * TXT file.
	 * 
	 * @return EncoderSettings
	 */
	public final EncoderSettings getEncoderSettings() {
		return encoderSettings;
	}

	/**
	 * Starts the process of encoding.
	 * 
	 * @param outStream
	 *            OutputStream
	 * @throws IOException
	 */
	public final void encode(OutputStream outStream) throws IOException {

		// write byte order mark
		writeByteOrderMark(outStream);

		// The charset name comes from the FileEncoding; Charset.forName throws if the name is not
		// supported, and by then the byte order mark has already been written.
		FileEncoding fileEncoding = encoderSettings.getFileEncoding();
		String encoding = fileEncoding.getFileEncoding();
		OutputStreamWriter txtWriter = null;
		txtWriter = new OutputStreamWriter(outStream, Charset.forName(encoding));

		try {
			// The license check runs before any text is written because it can change the text
			// items that the loop below writes.
			verifyLicense();
			Section section;
			Iterator sectionDataIterator;

			List sections = flowBuilder.getSections();
			for (int i = 0; i < sections.size(); i++) {

				section = (Section) sections.get(i);

				// A page break is written only before a NEXT_PAGE section that follows another
				// section, never before the first one.
				if ((i > 0)
						&& section.getSectionType() == SectionType.NEXT_PAGE) {
					writeBreak(txtWriter, new Break(BreakType.PAGE));
				}

				sectionDataIterator = section.iterator();

				while (sectionDataIterator.hasNext()) {

					DocItem ob = (DocItem) sectionDataIterator.next();
					// Only paragraphs and tables are written; other section items are skipped.
					if (ob instanceof Paragraph) {
						writeParagraph(txtWriter, (Paragraph) ob);
					} else if (ob instanceof Table) {
						writeTable(txtWriter, (Table) ob);
					}
				}

			}

			txtWriter.flush();

		} finally {
			// Closing the OutputStreamWriter also closes the caller's output stream.
			txtWriter.close();
		}

	}

	/**
	 * Runs before the OutputStreamWriter exists, so the mark bytes come first and are written raw
	 * rather than encoded.
	 */
	private final void writeByteOrderMark(OutputStream stream) throws IOException {
		// If ByteOrder=mark is true then write BOM specific to encoder
		if (encoderSettings != null && encoderSettings.isByteOrderMarkOn()) {
			FileEncoding fEncding = encoderSettings.getFileEncoding();
			byte[] markChars = fEncding.getByteOrderMarkChars();
			stream.write(markChars);
		}
	}

	private final void writeParagraph(OutputStreamWriter txtWriter, Paragraph p)
			throws IOException {

		DocItem docItem = null;

		Iterator paraItemIterator = p.iterator();
		while (paraItemIterator.hasNext()) {
			docItem = (DocItem) paraItemIterator.next();
			if (docItem instanceof Run) {
				Run paraItemRun = (Run) docItem;
				Iterator runIterator = paraItemRun.iterator();
				while (runIterator.hasNext())// DocItem items in run
				{
					DocItem runItem = (DocItem) runIterator.next();
					if (runItem instanceof TextItem) {
						writeTextItem(txtWriter, (TextItem) runItem);
					} else if (runItem instanceof Break) {
						writeBreak(txtWriter, (Break) runItem);
					}
				}
			} else if (docItem instanceof TextItem) {
				writeTextItem(txtWriter, (TextItem) docItem);
			} else if (docItem instanceof MergeField) {

				MergeField mf = (MergeField) docItem;
				// Each merge field result entry is cast to Run, so a result must contain only
				// runs.
				Iterator resultIterator = mf.getResult().iterator();

				while (resultIterator.hasNext()) {
					Run run = (Run) resultIterator.next();
					Iterator runIterator = run.iterator();
					while (runIterator.hasNext())// DocItem items in run
					{
						DocItem runItem = (DocItem) runIterator.next();
						if (runItem instanceof TextItem) {
							writeTextItem(txtWriter, (TextItem) runItem);
						} else if (runItem instanceof Break) {
							writeBreak(txtWriter, (Break) runItem);
						}
					}
				}
			} else if (docItem instanceof Break) {
				// Breaks placed directly in the paragraph are written the same way as breaks
				// inside runs.
				writeBreak(txtWriter, (Break) (docItem instanceof Break ? docItem
						: null));
			}

		}
		// Every paragraph ends with a paragraph break, which writes text only when paragraph
		// breaks are on.
		writeBreak(txtWriter, new Break(BreakType.PARAGRAPH));
	}

	/**
	 * Cells are written one after another with no separator; only the paragraph breaks of their
	 * content split them.
	 */
	private final void writeTable(OutputStreamWriter txtWriter, Table table)
			throws IOException {
		Iterator rowIterator = table.getRows().iterator();
		while (rowIterator.hasNext()) {
			TableRow row = (TableRow) rowIterator.next();
			Iterator cellIterator = row.getCells().iterator();
			while (cellIterator.hasNext()) {
				TableCell cell = (TableCell) cellIterator.next();
				Iterator cellItemIterator = cell.getDocItems().iterator();
				while (cellItemIterator.hasNext()) {
					DocItem cellItem = (DocItem) cellItemIterator.next();
					if (cellItem instanceof Paragraph) {
						writeParagraph(txtWriter, (Paragraph) cellItem);
					} else if (cellItem instanceof Table) {
						// Nested tables recurse, so their text is flattened in document order.
						writeTable(txtWriter, (Table) cellItem);
					}
				}
			}
		}
	}

	private final void writeTextItem(OutputStreamWriter txtWriter,
			TextItem textItem) throws IOException {
		txtWriter.write(textItem.getText());
	}

	/**
	 * Break types not listed below write nothing; each output string depends on the writer
	 * formatter.
	 */
	private final void writeBreak(OutputStreamWriter txtWriter,
			Break breakItem) throws IOException {
		BreakType breakType = breakItem.getBreakType();
		switch (breakType) {
		// NOTE: TAB break expands to the formatter's tab size when tab
		// replacement is on

		case TAB:

			// Without tab replacement, this decoded string is written as it stands.
			String tabText = OutParameters.decodeString("");
			if (encoderSettings.getWriterFormatter().isReplaceTabsWithSpace()) {
				int tabSize = encoderSettings.getWriterFormatter().getTabSize();
				// The new char array holds tabSize null characters; the replace call below swaps
				// occurrences of one decoded string for another to build the expanded tab.
				char[] tabSpace = new char[tabSize];

				tabText = new String(tabSpace);
				tabText = tabText.replace(Size.decodeString(""),
						OutParameters.decodeString(""));
			}
			txtWriter.write(tabText);
			break;

		case LINE:

			// A line break writes the value of a system property named by a decoded key; if that
			// property is missing, the concatenation writes the text "null".
			if (encoderSettings.getWriterFormatter().isLineBreaksOn()) {
				String lineBreak = ""
						+ System.getProperty(Size.decodeString(""));
				txtWriter.write(lineBreak);
			}
			break;
		case PAGE:
			if (encoderSettings.getWriterFormatter().isPageBreaksOn()) {

				// A page break writes the formatter's page break line followed by a system
				// property value.
				String pageBreak = String.valueOf(encoderSettings
						.getWriterFormatter().getPageBreakLine())
						+ System.getProperty(OutParameters
								.decodeString(""));
				txtWriter.write(pageBreak);

			}
			break;

		case PARAGRAPH:
			if (encoderSettings.getWriterFormatter().isParagraphBreaksOn()) {
				// A paragraph break writes a system property value in the same way as a line
				// break, but under its own setting.
				String paragraphBreak = ""
						+ System.getProperty(Size.decodeString(""));
				txtWriter.write(paragraphBreak);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Static and not final, so when verifyLicense replaces it, the change applies to every later
	 * marker from all writers in the process.
	 */
	static String activeTrialMessage = "Acme Paperworks Java Trial";
	static final String starDocsTrialMessage = "Acme Cloudpages Trial";
	static final String documentStudioTrialMessage = "Acme Paperworks Java Trial";

	/**
	 * Walks the current call stack and sets starDocsCall when a frame's class and method name
	 * start with a decoded prefix; that flag is passed to both LicenseValidator checks.
	 */
	private void verifyLicense() {
		boolean starDocsCall = false;
		StackTraceElement[] callStack = new Throwable().getStackTrace();
		// Switch the trial message when a matching caller is on the stack
		for (int i = 0; i < callStack.length; i++) {
			String fullName = callStack[i].getClassName()
					+ OutParameters.decodeString("")
					+ callStack[i].getMethodName();
			if (fullName.startsWith(Size.decodeString(""))) {
				starDocsCall = true;
				activeTrialMessage = starDocsTrialMessage;
				break;
			}
		}

		// Because of the watermarked flag, any second call of insertTrialText on this writer
		// returns at once.
		insertTrialText();

		// Insert the trial text when the license is invalid or a trial
		if (!LicenseValidator.isValid(starDocsCall)
				|| LicenseValidator.isTrial(starDocsCall)) {
			insertTrialText();
		}
	}

	/**
	 * Collects every text item, picks distinct ones at random and inserts a trial marker at a
	 * random position in each, changing the document's own text items.
	 */
	private void insertTrialText() {
		if (watermarked) {
			return;
		}
		Iterator<Section> sectionIterator = flowBuilder.getSections()
				.iterator();
		while (sectionIterator.hasNext()) {
			Section section = sectionIterator.next();
			collectTextItems(section);
		}
		List selectedIndexes = selectRandomIndices();

		Iterator indexIterator = selectedIndexes.iterator();
		Random rand = new Random();
		while (indexIterator.hasNext()) {
			int index = ((Integer) indexIterator.next()).intValue();
			TextItem textItem = (TextItem) textItems.get(index);
			String text = textItem.getText();
			// The position ranges from 0 to the length minus one, so the marker never goes at the
			// very end of the text.
			int pos = rand.nextInt(text.length());
			String trailText = createTrialMarker();
			StringBuffer modText = new StringBuffer(text);
			modText.insert(pos, trailText);
			textItem.setText(modText.toString());
		}
		watermarked = true;
	}

	/**
	 * Picks one item per 600 collected characters, at least one when there are more than five
	 * items, and no more than the item count. For example, 1500 characters over 10 items give 2
	 * indexes; 400 characters over 8 items give 1; 400 characters over 3 items give none.
	 */
	private ArrayList<Integer> selectRandomIndices() {
		ArrayList selectedIndexes = new ArrayList();
		int maxItems = textItems.size();
		int noOfChars = textLength;
		int avgTextItemLength = noOfChars / 600;
		int noOfItems = avgTextItemLength;
		if (noOfItems == 0 && maxItems > 5) {
			noOfItems = 1;
		}
		// Never ask for more distinct indexes than there are items
		if (noOfItems > maxItems) {
			noOfItems = maxItems;
		}
		if (noOfItems == 0) {
			return selectedIndexes;
		} else {
			Random rand = new Random();
			// Draws random indexes until enough distinct ones are held; the cap above keeps that
			// count reachable, so the loop ends.
			do {
				if (selectedIndexes.size() == noOfItems) {
					break;
				}
				int index = rand.nextInt(maxItems);
				if (!selectedIndexes.contains(new Integer(index))) {
					selectedIndexes.add(new Integer(index));
				}
			} while (true);
			return selectedIndexes;
		}
	}

	/**
	 * Builds the marker as a random number, then the active trial message, then a second random
	 * number, with noOfChars extra characters from nChars inserted at random places in each
	 * number.
	 */
	private String createTrialMarker() {
		Random rand = new Random();
		StringBuffer prefix = new StringBuffer((new Long(rand.nextLong()))
				.toString());
		StringBuffer postfix = new StringBuffer((new Long(rand.nextLong()))
				.toString());

		int noOfChars = 0;
		// Loops until the draw from 0 to 5 is at least 3, so noOfChars ends as 3, 4 or 5.
		while (true) {
			if (noOfChars >= 3) {
				break;
			}
			noOfChars = rand.nextInt(6);
		}
		byte nChars[] = new byte[] {};
		for (int i = 0; i < noOfChars; i++) {
			int index = rand.nextInt(prefix.length());
			int cIndex = rand.nextInt(nChars.length);
			prefix.insert(index, new String(new byte[] { nChars[cIndex] }));
		}

		for (int i = 0; i < noOfChars; i++) {
			int index = rand.nextInt(postfix.length());
			int cIndex = rand.nextInt(nChars.length);
			postfix.insert(index, new String(new byte[] { nChars[cIndex] }));
		}

		StringBuffer trailText = new StringBuffer();
		trailText.append(prefix);
		trailText.append(activeTrialMessage);
		trailText.append(postfix);
		return trailText.toString();
	}

	/**
	 * Gathers the text items of one section's paragraphs and tables in document order, adding to
	 * textItems and textLength.
	 */
	private void collectTextItems(Section section) {
		Iterator sarcasticDataIterator = section.iterator();
		while (sarcasticDataIterator.hasNext())
		{
			DocItem ob = (DocItem) sarcasticDataIterator.next();
			if (ob instanceof Paragraph) {
				collectTextItems((Paragraph) ob);
			} else if (ob instanceof Table) {
				collectTextItems((Table) ob);
			}
		}

	}

	private void collectTextItems(Table table) {
		TableRow row;
		// The for loop's update clause does the work: each row read in the body is passed to
		// collectTextItems.
		for (Iterator headerIterator = table.getRows().iterator(); headerIterator
				.hasNext(); collectTextItems(row)) {
			row = (TableRow) headerIterator.next();
		}

	}

	private void collectTextItems(TableRow row) {
		TableCell cell;
		// As with rows, the update clause passes each cell read in the body on for collection.
		for (Iterator cellIterator = row.getCells().iterator(); cellIterator
				.hasNext(); collectTextItems(cell)) {
			cell = (TableCell) cellIterator.next();
		}

	}

	private void collectTextItems(TableCell cell) {
		Iterator cellIter = cell.getDocItems().iterator();
		while (cellIter.hasNext()) {
			DocItem nestedObj = (DocItem) cellIter.next();
			if (nestedObj instanceof Paragraph) {
				collectTextItems((Paragraph) nestedObj);
			} else if (nestedObj instanceof Table) {
				collectTextItems((Table) nestedObj);
			}
		}

	}

	/**
	 * Unlike writeParagraph, this collection ignores breaks and gathers only text items.
	 */
	private void collectTextItems(Paragraph p) {
		// Iterate over paragraph to get DocItems
		Iterator paraObjIterator = p.iterator();
		while (paraObjIterator.hasNext()) {
			DocItem paraDocObj = (DocItem) paraObjIterator.next();
			// To handle Runs
			if (paraDocObj instanceof Run) {
				Run paraItemRun = (Run) paraDocObj;
				Iterator runIterator = paraItemRun.iterator(); // DocItem items
																// in run
				while (runIterator.hasNext()) {
					DocItem runItem = (DocItem) runIterator.next();
					if (runItem instanceof TextItem) {
						TextItem tItem = (TextItem) runItem;
						textItems.add(tItem);
						textLength += tItem.getText().length();
					}
				}

			}
			// To handle TextItems
			else if (paraDocObj instanceof TextItem) {
				TextItem tItem = (TextItem) paraDocObj;
				// These items join the list without adding to textLength, so they can be chosen
				// but do not raise the number of picks.
				textItems.add(tItem);
			}
			// To handle merge field
			else if (paraDocObj instanceof MergeField) {
				MergeField mf = (MergeField) paraDocObj;
				Iterator resultIterator = mf.getResult().iterator();
				while (resultIterator.hasNext()) {
					Run run = (Run) resultIterator.next();
					Iterator runIterator = run.iterator(); // DocItem items in
															// run
					while (runIterator.hasNext()) {
						DocItem runItem = (DocItem) runIterator.next();
						if (runItem instanceof TextItem) {
							TextItem tItem = (TextItem) runItem;
							textItems.add(tItem);
							textLength += tItem.getText().length();
						}
					}
				}
			}
		}
	}

}
