package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An annotation of a PDF page: its rectangle, texts, flags, colour and border, and its PDF
 * annotation dictionary. Subclasses add the entries of their annotation subtype.
 * <p>
 * Coordinates are in points, measured from the top-left corner of the page.
 */
public class PDFAnnot implements Cloneable {

	/** Type codes returned by {@link #getType()}; they are bit flags so they can be ORed in filters. */
	public static final int FILE_ATTACHMENT = 1;
	public static final int TEXT = 2;
	public static final int INK = 4;
	public static final int POPUP = 8;
	public static final int LINK = 1024;
	public static final int SQUARE = 4096;
	public static final int CIRCLE = 8192;
	public static final int OTHER = 0x10000;

	/** Keys read into properties of the annotation; they are not kept as extra entries. */
	static HashMap reservedKeys = new HashMap();

	static {
		reservedKeys.put("Type", PDFNull.DUMMY);
		reservedKeys.put("Subtype", PDFNull.DUMMY);
		reservedKeys.put("Rect", PDFNull.DUMMY);
		reservedKeys.put("Contents", PDFNull.DUMMY);
		reservedKeys.put("T", PDFNull.DUMMY);
		reservedKeys.put("Subj", PDFNull.DUMMY);
		reservedKeys.put("NM", PDFNull.DUMMY);
		reservedKeys.put("F", PDFNull.DUMMY);
		reservedKeys.put("C", PDFNull.DUMMY);
		reservedKeys.put("BS", PDFNull.DUMMY);
		reservedKeys.put("P", PDFNull.DUMMY);
		reservedKeys.put("AP", PDFNull.DUMMY);
	}

	PDFDict annotDict;
	int annotType = OTHER;
	PDFRect rect;
	boolean written;
	boolean deleted;
	HashMap extraEntries;

	String title;
	String contents;
	String subject;
	String annotName;
	int flags;
	Color color;
	int borderStyle;
	double borderWidth = 1;
	int[] dashPattern;

	/** The page that holds this annotation. */
	PDFPageContent page;
	/** The reference of the annotation in the page's Annots array, for an annotation read from a file. */
	PDFObject sourceRef;

	PDFAnnot() {
	}

	PDFAnnot(PDFRect r, Color c) throws IOException, PDFException {
		this(r, null, null, null, 0, c);
	}

	PDFAnnot(PDFRect r, int aFlags) throws IOException, PDFException {
		this(r, null, null, null, aFlags, null);
	}

	PDFAnnot(PDFRect r, int aFlags, Color c) throws IOException, PDFException {
		this(r, null, null, null, aFlags, c);
	}

	PDFAnnot(PDFRect r, String title, String contents, String subject) throws IOException, PDFException {
		this(r, title, contents, subject, 0, null);
	}

	PDFAnnot(PDFRect r, String title, String contents, String subject, int aFlags)
			throws IOException, PDFException {
		this(r, title, contents, subject, aFlags, null);
	}

	PDFAnnot(PDFRect r, String title, String contents, String subject, Color c)
			throws IOException, PDFException {
		this(r, title, contents, subject, 0, c);
	}

	PDFAnnot(PDFRect r, String title, String contents, String subject, int aFlags, Color c)
			throws IOException, PDFException {
		if (r == null)
			throw new PDFException("Annotation rectangle is null");
		this.rect = r;
		this.title = title;
		this.contents = contents;
		this.subject = subject;
		this.flags = aFlags;
		this.color = c;
	}

	/**
	 * Returns the type code of this annotation ({@link #LINK}, {@link #INK} ...).
	 */
	public synchronized int getType() {
		return annotType;
	}

	public synchronized PDFRect getRect() {
		return rect;
	}

	public synchronized void setRect(PDFRect rect) {
		this.rect = rect;
	}

	public synchronized void setRect(double x, double y, double width, double height) {
		this.rect = new PDFRect(x, y, width, height);
	}

	public synchronized void setRect(Rectangle rect) {
		this.rect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
	}

	public synchronized void setRect(double x, double y, double width, double height, MeasurementUnit mu) {
		this.rect = new PDFRect(CoreUtils.convertToPoints(mu, x), CoreUtils.convertToPoints(mu, y),
				CoreUtils.convertToPoints(mu, width), CoreUtils.convertToPoints(mu, height));
	}

	public synchronized void setRect(PDFRect rect, MeasurementUnit mu) {
		setRect(rect.x, rect.y, rect.width, rect.height, mu);
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized void setTitle(String title) {
		this.title = title;
		putText("T", title);
	}

	public synchronized String getContents() {
		return contents;
	}

	public synchronized void setContents(String contents) {
		this.contents = contents;
		putText("Contents", contents);
	}

	public synchronized String getSubject() {
		return subject;
	}

	public synchronized void setSubject(String subject) {
		this.subject = subject;
		putText("Subj", subject);
	}


	public synchronized void setAnnotName(String annotName) {
		this.annotName = annotName;
	}

	public synchronized int getFlags() {
		return flags;
	}

	public synchronized void setFlags(int flags) {
		this.flags = flags;
	}


	public synchronized void setColor(Color color) {
		this.color = color;
	}


	public synchronized void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}


	public synchronized void setBorderWidth(double borderWidth) {
		this.borderWidth = borderWidth;
	}

	public synchronized int[] getDashPattern() {
		return dashPattern;
	}

	public synchronized void setDashPattern(int[] dashPattern) {
		this.dashPattern = dashPattern;
	}

	public synchronized boolean isDeleted() {
		return deleted;
	}

	/**
	 * Removes this annotation from its page.
	 */
	public synchronized void delete() {
		if (deleted)
			return;
		deleted = true;
		if (page != null) {
			if (page.annotList != null)
				page.annotList.remove(this);
			if (sourceRef != null && page.rAnnotList != null)
				page.rAnnotList.remove(sourceRef);
		}
	}

	// a text entry of an annotation read from a file is changed in its dictionary too
	private void putText(String key, String value) {
		if (annotDict != null && sourceRef != null) {
			if (value == null)
				annotDict.getMap().remove(new PDFName(key));
			else
				annotDict.getMap().put(new PDFName(key), new PDFString(value));
		}
	}

	/**
	 * Reads a Rect array of an annotation dictionary as a rectangle measured from the top of the page.
	 */
	PDFRect readAnnotRect(PDFArray rectArray, PDFPageContent content) {
		return new PDFRect(rectArray, content.pageHeight);
	}

	/**
	 * Builds the annotation dictionary of this annotation for the given page and returns this annotation.
	 */
	PDFAnnot encode(PDFPageContent content) throws PDFException {
		if (rect == null)
			throw new PDFException("Annotation rectangle is null");
		this.page = content;
		Map map = new HashMap();
		if (extraEntries != null)
			map.putAll(extraEntries);
		map.put(new PDFName("Type"), new PDFName("Annot"));
		String subtype = subtypeName();
		if (subtype != null)
			map.put(new PDFName("Subtype"), new PDFName(subtype));
		double pageHeight = content.pageHeight;
		map.put(new PDFName("Rect"), new PDFArray(new double[] { rect.x, pageHeight - rect.y - rect.height,
				rect.x + rect.width, pageHeight - rect.y }));
		if (title != null)
			map.put(new PDFName("T"), new PDFString(title));
		if (contents != null)
			map.put(new PDFName("Contents"), new PDFString(contents));
		if (subject != null)
			map.put(new PDFName("Subj"), new PDFString(subject));
		if (annotName != null)
			map.put(new PDFName("NM"), new PDFString(annotName));
		if (flags != 0)
			map.put(new PDFName("F"), new PDFInteger(flags));
		if (color != null)
			map.put(new PDFName("C"), new PDFArray(new double[] { color.getRed() / 255.0,
					color.getGreen() / 255.0, color.getBlue() / 255.0 }));
		HashMap bs = new HashMap();
		bs.put(new PDFName("W"), new PDFFloat(borderWidth));
		String[] styles = { "S", "D", "B", "I", "U" };
		if (borderStyle > 0 && borderStyle < styles.length)
			bs.put(new PDFName("S"), new PDFName(styles[borderStyle]));
		if (dashPattern != null)
			bs.put(new PDFName("D"), new PDFArray(dashPattern));
		map.put(new PDFName("BS"), new PDFDict(bs));
		annotDict = new PDFDict(map);
		return this;
	}

	/** The Subtype name written by {@link #encode(PDFPageContent)}; null keeps the extra entries' one. */
	String subtypeName() {
		return null;
	}

	/**
	 * Reads the properties of this annotation from its annotation dictionary.
	 */
	synchronized void parseAnnotation(PDFDict annotationDict, PDFPageContent content)
			throws IOException, PDFException {
		this.page = content;
		extraEntries = new HashMap();
		PDFReader reader = content.originDoc.reader;
		Iterator iterator = annotationDict.getMap().keySet().iterator();
		while (iterator.hasNext()) {
			PDFName key = (PDFName) iterator.next();
			PDFObject rawValue = (PDFObject) annotationDict.getMap().get(key);
			PDFObject value = reader.resolveReference(rawValue);
			if (PDFNull.isNull(value))
				continue;
			String name = key.getString();
			if (name.equals("T") && value instanceof PDFString)
				title = ((PDFString) value).getString();
			else if (name.equals("Contents") && value instanceof PDFString)
				contents = ((PDFString) value).getString();
			else if (name.equals("Subj") && value instanceof PDFString)
				subject = ((PDFString) value).getString();
			else if (name.equals("NM") && value instanceof PDFString)
				annotName = ((PDFString) value).getString();
			else if (name.equals("F") && value instanceof PDFNumber)
				flags = ((PDFNumber) value).getInt();
			else if (name.equals("Rect") && value instanceof PDFArray)
				rect = readAnnotRect((PDFArray) value, content);
			else if (name.equals("C") && value instanceof PDFArray && ((PDFArray) value).size() == 3) {
				List c = ((PDFArray) value).getList();
				color = new Color((float) ((PDFNumber) c.get(0)).getVal(), (float) ((PDFNumber) c.get(1)).getVal(),
						(float) ((PDFNumber) c.get(2)).getVal());
			} else if (name.equals("BS") && value instanceof PDFDict) {
				PDFObject w = reader.resolveReference(((PDFDict) value).getValue(new PDFName("W")));
				if (w instanceof PDFNumber)
					borderWidth = ((PDFNumber) w).getVal();
			} else if (!reservedKeys.containsKey(name) || name.equals("Subtype"))
				extraEntries.put(key, value.objNumber == 0 ? value : rawValue);
		}
		this.annotDict = annotationDict;
	}

	/**
	 * Gives the annotation dictionary its object number in the target document and updates the
	 * references it holds.
	 */
	protected synchronized void set(PDFStdDocument sourceDoc, PDFStdDocument targetDoc)
			throws IOException, PDFException {
		if (annotDict.objNumber == 0)
			annotDict.setObjectNumber(targetDoc.objectRun++);
		// entries kept from an annotation read from a file refer to objects of that file
		if (extraEntries != null && sourceDoc != null) {
			Iterator it = extraEntries.values().iterator();
			while (it.hasNext())
				targetDoc.updateIndirectRefs(sourceDoc, (PDFObject) it.next(), true);
		}
	}

	/**
	 * Writes the objects this annotation refers to (appearance streams ...); the page writes the
	 * annotation dictionary itself.
	 */
	void write(PDFStdDocument destDoc) throws IOException, PDFException {
		written = true;
	}

	@Override
	protected Object clone() {
		try {
			PDFAnnot copy = (PDFAnnot) super.clone();
			if (rect != null)
				copy.rect = (PDFRect) rect.clone();
			if (annotDict != null)
				copy.annotDict = (PDFDict) annotDict.clone();
			if (extraEntries != null)
				copy.extraEntries = (HashMap) extraEntries.clone();
			if (dashPattern != null)
				copy.dashPattern = dashPattern.clone();
			copy.written = false;
			copy.sourceRef = null;
			copy.page = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Creates the annotation object of an annotation dictionary of a page, by its Subtype.
	 */
	static PDFAnnot createAnnot(PDFObject ref, PDFPageContent content) throws IOException, PDFException {
		PDFObject obj = content.originDoc.reader.resolveReference(ref);
		if (!(obj instanceof PDFDict))
			return null;
		PDFDict dict = (PDFDict) obj;
		PDFObject sub = content.originDoc.reader.resolveReference(dict.getValue(new PDFName("Subtype")));
		String subtype = (sub instanceof PDFName) ? ((PDFName) sub).getString() : "";
		PDFAnnot annot;
		if (subtype.equals("Link"))
			annot = new PDFLinkAnnot();
		else if (subtype.equals("FileAttachment"))
			annot = new PDFFileAttachmentAnnot();
		else if (subtype.equals("Ink"))
			annot = new PDFInkAnnot();
		else if (subtype.equals("Square"))
			annot = new PDFSquareAnnot();
		else if (subtype.equals("Circle"))
			annot = new PDFCircleAnnot();
		else if (subtype.equals("Popup"))
			annot = new PDFPopUpAnnot();
		else
			annot = new PDFAnnot();
		// parsing may change the dictionary it reads; the annotation keeps the one of the file
		annot.parseAnnotation((PDFDict) dict.clone(), content);
		annot.annotDict = dict;
		annot.sourceRef = ref;
		return annot;
	}

	/**
	 * Creates the annotation objects of the annotations in the Annots array of a page.
	 */
	static List readAnnotations(PDFPageContent content) throws IOException, PDFException {
		List list = new ArrayList();
		if (content.rAnnotList != null) {
			for (int i = 0; i < content.rAnnotList.size(); i++) {
				PDFAnnot annot = createAnnot((PDFObject) content.rAnnotList.get(i), content);
				if (annot != null)
					list.add(annot);
			}
		}
		if (content.annotList != null)
			list.addAll(content.annotList);
		return list;
	}
}
