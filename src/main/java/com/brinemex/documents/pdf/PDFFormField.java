package com.brinemex.documents.pdf;

import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.pdf.fonts.PDFFont;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field of an interactive PDF form (AcroForm): its name, value, flags, widget rectangle and
 * look, and its place in the field hierarchy.
 * <p>
 * The field types returned by {@link #getType()} are: 1 button, 2 text field, 3 radio button
 * group, 4 check box, 5 list box, 6 combo box, 7 signature field, 8 radio button; 0 for a field
 * whose type is not known yet.
 */
public class PDFFormField implements Cloneable {

	/** The field was made by the program; {@link #SOURCE_DOCUMENT}: it was read from a file. */
	static final int SOURCE_PROGRAM = 1;
	static final int SOURCE_DOCUMENT = 2;

	static final int FLAG_READ_ONLY = 1;

	PDFDict dict;
	int fieldType;
	String fieldName;
	String alternateName;
	String mappingName;
	/** The field flags (Ff). */
	int fieldFlags;
	/** The annotation flags (F) of the widget: hidden, print, no view ... */
	int flags;
	String value;
	String defaultAppearance;

	PDFRect rect;
	/** The Rect array of the widget of a field read from a file. */
	PDFArray rectArray;
	int rotation;
	PDFFont font;
	boolean fontFixed;
	int sourceType = SOURCE_PROGRAM;
	Color borderColor;
	Color backgroundColor;
	double borderWidth = 1;
	int borderStyle;
	int[] dashPattern;
	int alignment;
	boolean unicodeText;

	/** The appearance of a field that has one look (text, choice, signature). */
	PDFFormCanvas appearance;
	/** The appearances shown while the widget is pressed and while the pointer is over it. */
	PDFFormCanvas downAppearance;
	PDFFormCanvas rolloverAppearance;

	PDFFormField parent;
	ArrayList kids;
	/** Depth in the field hierarchy: 0 for a field of the AcroForm Fields array. */
	int level;
	/** 0: a terminal field (with its widget), 1: a field whose kids are fields. */
	int nodeKind;
	/** For a group of buttons: the type of its buttons (3 radio, 4 check box); 0 otherwise. */
	int fieldKind;
	/** The kids put under this field by {@link #addKid(PDFFormField, PDFProDocument)}. */
	ArrayList addedFields;
	/** The page that holds the widget of this field. */
	PDFPageContent page;
	/** The form the field belongs to, for actions that act on other fields. */
	PDFFormContainer form;
	boolean deleted;

	PDFFormField() {
		this.fieldFlags = 0;
		this.kids = null;
	}

	PDFFormField(int type) {
		this();
		this.fieldType = type;
	}

	PDFFormField(int type, int flags) {
		this(type);
		this.fieldFlags = flags;
	}

	PDFFormField(int type, String name, int flags) {
		this(type, flags);
		this.fieldName = name;
	}

	PDFFormField(int type, String name, int flags, Color borderColor, Color backgroundColor) {
		this(type, name, flags);
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
	}

	PDFFormField(int type, String name, String alternateName, String mappingName, int flags) {
		this(type, name, flags);
		this.alternateName = alternateName;
		this.mappingName = mappingName;
	}

	PDFFormField(int type, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		this(type, name, alternateName, mappingName, flags);
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
	}

	PDFFormField(int type, PDFRect r, String name, int flags) {
		this(type, name, flags);
		setRect(r);
	}

	PDFFormField(int type, PDFRect r, String name, int flags, Color borderColor, Color backgroundColor) {
		this(type, name, flags, borderColor, backgroundColor);
		setRect(r);
	}

	PDFFormField(int type, PDFRect r, String name, String alternateName, String mappingName, int flags) {
		this(type, name, alternateName, mappingName, flags);
		setRect(r);
	}

	PDFFormField(int type, PDFRect r, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		this(type, name, alternateName, mappingName, flags, borderColor, backgroundColor);
		setRect(r);
	}

	/**
	 * Returns the field type (see the class comment).
	 */
	public synchronized int getType() {
		return fieldType;
	}

	/**
	 * Returns the partial name of this field.
	 */
	public synchronized String getName() {
		return fieldName == null ? "" : fieldName;
	}

	public synchronized void setName(String name) {
		this.fieldName = name;
	}




	public synchronized String getValue() {
		return value == null ? "" : value;
	}

	public synchronized void setValue(String value) {
		this.value = value;
		// a new value needs a new look
		this.appearance = null;
		if (dict != null) {
			PDFDict target = (kids == null && parent != null && parent.dict != null
					&& !dict.getMap().containsKey(new PDFName("T"))) ? parent.dict : dict;
			if (value == null)
				target.getMap().remove(new PDFName("V"));
			else
				target.getMap().put(new PDFName("V"), unicodeText ? new PDFTextString(value) : new PDFString(value));
		}
	}

	/**
	 * Returns the annotation flags of the widget of this field.
	 */
	public synchronized int getFlags() {
		return flags;
	}

	public synchronized void setFlags(int flags) {
		this.flags = flags;
		if (dict != null)
			dict.getMap().put(new PDFName("F"), new PDFInteger(flags));
	}

	public synchronized void setNormalAppearance(PDFFormCanvas appearance) {
		this.appearance = appearance;
	}

	public synchronized boolean isReadOnly() {
		return (fieldFlags & FLAG_READ_ONLY) == FLAG_READ_ONLY;
	}

	public synchronized PDFRect getRect() {
		return rect;
	}

	public synchronized void setRect(PDFRect rect) {
		this.rect = rect;
	}


	public synchronized void setFont(PDFFont font) {
		this.font = font;
		this.fontFixed = true;
	}




	public synchronized void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}



	public synchronized int[] getDashPattern() {
		return dashPattern;
	}


	public synchronized boolean isDeleted() {
		return deleted;
	}

	/**
	 * Removes this field from its parent and from its page.
	 */
	public synchronized void delete() {
		deleted = true;
		if (parent != null && parent.kids != null)
			parent.kids.remove(this);
	}

	/**
	 * Returns the kids of this field, or an empty list.
	 */
	public synchronized List getChildList() {
		return kids == null ? new ArrayList() : kids;
	}

	public synchronized int getChildCount() {
		return kids == null ? 0 : kids.size();
	}

	synchronized void addChildField(PDFFormField child) {
		if (kids == null)
			kids = new ArrayList();
		kids.add(child);
		child.parent = this;
		child.level = level + 1;
		nodeKind = 1;
	}

	/**
	 * Puts a terminal field read from a page under this field, once, and makes this field the
	 * group of its kind.
	 */
	synchronized void addKid(PDFFormField kid, PDFProDocument document) {
		if (kids == null || !kids.contains(kid))
			addChildField(kid);
		if (addedFields == null)
			addedFields = new ArrayList();
		if (!addedFields.contains(kid))
			addedFields.add(kid);
		fieldKind = (kid.fieldType == 8) ? 3 : kid.fieldType;
	}

	synchronized ArrayList getAddedFields() {
		return addedFields;
	}

	/**
	 * Returns the terminal fields of this field's subtree (or this field itself if it is one),
	 * keyed by the reference of their dictionaries.
	 */
	synchronized Map getTerminalFieldMap() {
		Map map = new java.util.LinkedHashMap();
		collectTerminalFields(map);
		return map;
	}

	private void collectTerminalFields(Map map) {
		if (kids == null || kids.isEmpty()) {
			if (dict != null) {
				PDFIndirectReference ref = new PDFIndirectReference(dict.objNumber, dict.genNumber);
				ref.originalObjNo = dict.objNumber;
				map.put(ref, this);
			}
			return;
		}
		for (int i = 0; i < kids.size(); i++)
			((PDFFormField) kids.get(i)).collectTerminalFields(map);
	}

	/**
	 * Sets the parent, level and page of the fields of this field's subtree.
	 */
	synchronized void resolveHierarchy() {
		if (kids == null)
			return;
		for (int i = 0; i < kids.size(); i++) {
			PDFFormField kid = (PDFFormField) kids.get(i);
			kid.parent = this;
			kid.level = level + 1;
			if (kid.page == null)
				kid.page = page;
			kid.resolveHierarchy();
		}
	}

	/**
	 * Reads the kids of the given field from the Kids entry of its dictionary if they are not
	 * read yet.
	 */
	static void loadChildren(PDFFormField field) throws IOException, PDFException {
		if (field.kids != null || field.dict == null || field.page == null)
			return;
		PDFReader reader = field.page.originDoc.reader;
		PDFObject kidsObj = reader.resolveReference(field.dict.getValue(new PDFName("Kids")));
		if (!(kidsObj instanceof PDFArray))
			return;
		List list = ((PDFArray) kidsObj).getList();
		for (int i = 0; i < list.size(); i++) {
			PDFObject kid = reader.resolveReference((PDFObject) list.get(i));
			if (!(kid instanceof PDFDict))
				continue;
			PDFFormField child = createField((PDFDict) kid, field.page);
			field.addChildField(child);
			child.load((PDFDict) kid, field.page);
			loadChildren(child);
		}
	}

	/**
	 * Reads the fields that have widgets among the annotations the given page was read with:
	 * the root field of each widget, once, with its whole tree of kids.
	 */
	static List readFields(PDFPageContent content) throws IOException, PDFException {
		List fields = new ArrayList();
		if (content.rAnnotList == null || content.originDoc == null || content.originDoc.reader == null)
			return fields;
		PDFReader reader = content.originDoc.reader;
		Map roots = new java.util.IdentityHashMap();
		for (int i = 0; i < content.rAnnotList.size(); i++) {
			PDFObject o = reader.resolveReference((PDFObject) content.rAnnotList.get(i));
			if (!(o instanceof PDFDict))
				continue;
			PDFDict d = (PDFDict) o;
			PDFObject sub = reader.resolveReference(d.getValue(new PDFName("Subtype")));
			if (!(sub instanceof PDFName) || !((PDFName) sub).getString().equals("Widget"))
				continue;
			for (int depth = 0; depth < 32; depth++) {
				PDFObject p = reader.resolveReference(d.getValue(new PDFName("Parent")));
				if (!(p instanceof PDFDict))
					break;
				d = (PDFDict) p;
			}
			if (roots.containsKey(d))
				continue;
			roots.put(d, d);
			PDFFormField field = createField(d, content);
			field.load(d, content);
			loadChildren(field);
			fields.add(field);
		}
		return fields;
	}

	/**
	 * Creates the field object of the kind a field dictionary gives (FT and field flags, which
	 * a field may inherit from its ancestors).
	 */
	static PDFFormField createField(PDFDict fieldDict, PDFPageContent content) throws IOException, PDFException {
		PDFReader reader = content.originDoc.reader;
		PDFObject ft = inherited(fieldDict, "FT", reader);
		PDFObject ff = inherited(fieldDict, "Ff", reader);
		int flags = (ff instanceof PDFNumber) ? ((PDFNumber) ff).getInt() : 0;
		String type = (ft instanceof PDFName) ? ((PDFName) ft).getString() : "";
		if (type.equals("Btn"))
			return ButtonField.createField(flags);
		if (type.equals("Tx"))
			return new PDFFormTextField();
		if (type.equals("Ch"))
			return ChoiceField.createField(flags);
		if (type.equals("Sig"))
			return new PDFFormSignatureField();
		return new PDFFormField();
	}

	synchronized void setParentAsNull() {
		parent = null;
	}

	/**
	 * Returns the rotation to give to the appearance of the widget: the widget's own rotation
	 * less the rotation of its page.
	 */
	int getRotationForAppearance(PDFPageContent content) {
		int pageRotation = content == null ? 0 : content.rotation;
		return ((rotation - pageRotation) % 360 + 360) % 360;
	}

	/**
	 * Reads the properties of this field from its field (and widget) dictionary.
	 */
	synchronized void load(PDFDict fieldDict, PDFPageContent content) throws IOException, PDFException {
		this.dict = fieldDict;
		// a field without a widget of its own is read through the page of an ancestor
		for (PDFFormField p = parent; content == null && p != null; p = p.parent)
			content = p.page;
		if (content == null || fieldDict == null)
			return;
		this.page = content;
		this.sourceType = SOURCE_DOCUMENT;
		PDFReader reader = content.originDoc.reader;
		Map map = fieldDict.getMap();
		PDFObject o = reader.resolveReference((PDFObject) map.get(new PDFName("T")));
		if (o instanceof PDFString)
			fieldName = ((PDFString) o).getString();
		o = reader.resolveReference((PDFObject) map.get(new PDFName("TU")));
		if (o instanceof PDFString)
			alternateName = ((PDFString) o).getString();
		o = reader.resolveReference((PDFObject) map.get(new PDFName("TM")));
		if (o instanceof PDFString)
			mappingName = ((PDFString) o).getString();
		o = inherited(fieldDict, "Ff", reader);
		if (o instanceof PDFNumber)
			fieldFlags = ((PDFNumber) o).getInt();
		o = reader.resolveReference((PDFObject) map.get(new PDFName("F")));
		if (o instanceof PDFNumber)
			flags = ((PDFNumber) o).getInt();
		o = inherited(fieldDict, "V", reader);
		if (o instanceof PDFString)
			value = ((PDFString) o).getString();
		else if (o instanceof PDFName)
			value = ((PDFName) o).getString();
		o = inherited(fieldDict, "DA", reader);
		if (o instanceof PDFString)
			defaultAppearance = ((PDFString) o).getString();
		o = inherited(fieldDict, "Q", reader);
		if (o instanceof PDFNumber)
			alignment = ((PDFNumber) o).getInt();
		o = reader.resolveReference((PDFObject) map.get(new PDFName("Rect")));
		if (o instanceof PDFArray) {
			rectArray = (PDFArray) o;
			rect = new PDFRect(rectArray, content.pageHeight);
		}
		o = reader.resolveReference((PDFObject) map.get(new PDFName("MK")));
		if (o instanceof PDFDict) {
			PDFDict mk = (PDFDict) o;
			PDFObject r = reader.resolveReference(mk.getValue(new PDFName("R")));
			if (r instanceof PDFNumber)
				rotation = ((PDFNumber) r).getInt();
			borderColor = readColor(reader.resolveReference(mk.getValue(new PDFName("BC"))));
			backgroundColor = readColor(reader.resolveReference(mk.getValue(new PDFName("BG"))));
		}
		o = reader.resolveReference((PDFObject) map.get(new PDFName("BS")));
		if (o instanceof PDFDict) {
			PDFObject w = reader.resolveReference(((PDFDict) o).getValue(new PDFName("W")));
			if (w instanceof PDFNumber)
				borderWidth = ((PDFNumber) w).getVal();
			PDFObject s = reader.resolveReference(((PDFDict) o).getValue(new PDFName("S")));
			if (s instanceof PDFName && ((PDFName) s).getString().equals("D"))
				borderStyle = 1;
		}
	}

	/**
	 * Ties this field to the document it belongs to.
	 */
	void load(PDFStdDocument document) throws IOException, PDFException {
		initFromDocument(document);
	}

	void initFromDocument(final PDFStdDocument document) {
		if (document instanceof PDFProDocument)
			form = () -> ((PDFProDocument) document).getAllFormFields();
	}

	// a field takes the inheritable entries it lacks from its ancestors
	private static PDFObject inherited(PDFDict d, String key, PDFReader reader) throws IOException, PDFException {
		PDFName name = new PDFName(key);
		PDFName parentKey = new PDFName("Parent");
		for (int depth = 0; d != null && depth < 32; depth++) {
			PDFObject o = reader.resolveReference(d.getValue(name));
			if (!PDFNull.isNull(o))
				return o;
			PDFObject p = reader.resolveReference(d.getValue(parentKey));
			d = (p instanceof PDFDict) ? (PDFDict) p : null;
		}
		return null;
	}

	private static Color readColor(PDFObject o) {
		if (!(o instanceof PDFArray))
			return null;
		List c = ((PDFArray) o).getList();
		float[] v = new float[c.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = (c.get(i) instanceof PDFNumber) ? ((PDFNumber) c.get(i)).getFloat() : 0f;
		switch (v.length) {
		case 1:
			return new Color(v[0], v[0], v[0]);
		case 3:
			return new Color(v[0], v[1], v[2]);
		case 4:
			return new Color((1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]));
		default:
			return null;
		}
	}

	private static PDFArray colorArray(Color c) {
		return new PDFArray(new double[] { c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0 });
	}

	/**
	 * Draws the appearance of this field into its appearance canvas; fields with a look of
	 * their own override it.
	 */
	void buildAppearance(PDFPageContent content, PDFRect bbox)
			throws IOException, PDFException, InsufficientPermissionsException {
	}

	/**
	 * Returns the entries of the appearance characteristics (MK) dictionary of the widget.
	 */
	Map prepareMKDict(PDFPageContent content) {
		HashMap mk = new HashMap();
		if (borderColor != null)
			mk.put(new PDFName("BC"), colorArray(borderColor));
		if (backgroundColor != null)
			mk.put(new PDFName("BG"), colorArray(backgroundColor));
		if (rotation != 0)
			mk.put(new PDFName("R"), new PDFInteger(rotation));
		return mk;
	}

	/**
	 * Puts the value of this field into its dictionary.
	 */
	void updateFieldValue(PDFPageContent content) {
		if (value != null && dict != null && !dict.getMap().containsKey(new PDFName("V")))
			dict.getMap().put(new PDFName("V"), unicodeText ? new PDFTextString(value) : new PDFString(value));
	}

	/**
	 * Prepares the dictionary of this field for writing into the given document: gives it its
	 * object number and puts the field and widget entries and the appearance into it.
	 */
	protected synchronized void set(PDFPageContent content, PDFStdDocument document)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (dict == null)
			dict = new PDFDict(new HashMap());
		if (content != null)
			this.page = content;
		Map map = dict.getMap();
		if (dict.objNumber == 0)
			dict.setObjectNumber(document.objectRun++);
		if (sourceType != SOURCE_DOCUMENT) {
			map.put(new PDFName("Type"), new PDFName("Annot"));
			map.put(new PDFName("Subtype"), new PDFName("Widget"));
			String ft = fieldTypeName();
			if (ft != null && parent == null)
				map.put(new PDFName("FT"), new PDFName(ft));
			if (fieldName != null)
				map.put(new PDFName("T"), unicodeText ? new PDFTextString(fieldName) : new PDFString(fieldName));
			if (alternateName != null)
				map.put(new PDFName("TU"), new PDFString(alternateName));
			if (mappingName != null)
				map.put(new PDFName("TM"), new PDFString(mappingName));
			if (fieldFlags != 0)
				map.put(new PDFName("Ff"), new PDFInteger(fieldFlags));
			map.put(new PDFName("F"), new PDFInteger(flags));
			if (rect != null && content != null) {
				double h = content.pageHeight;
				map.put(new PDFName("Rect"), new PDFArray(new double[] { rect.x, h - rect.y - rect.height,
						rect.x + rect.width, h - rect.y }));
			}
			if (!map.containsKey(new PDFName("MK")))
				map.put(new PDFName("MK"), new PDFDict(prepareMKDict(content)));
			if (defaultAppearance != null)
				map.put(new PDFName("DA"), new PDFString(defaultAppearance));
			updateFieldValue(content);
		}
		if (content != null && content.dict != null && content.dict.objNumber != 0)
			map.put(new PDFName("P"), new PDFIndirectReference(content.dict.objNumber, 0));
		if (parent != null && parent.dict != null && parent.dict.objNumber != 0)
			map.put(new PDFName("Parent"), new PDFIndirectReference(parent.dict.objNumber, 0));
		putAppearance(document);
		if (kids != null) {
			ArrayList refs = new ArrayList();
			for (int i = 0; i < kids.size(); i++) {
				PDFFormField kid = (PDFFormField) kids.get(i);
				if (kid.deleted)
					continue;
				if (kid.dict == null)
					kid.dict = new PDFDict(new HashMap());
				if (kid.dict.objNumber == 0)
					kid.dict.setObjectNumber(document.objectRun++);
				refs.add(new PDFIndirectReference(kid.dict.objNumber, 0));
			}
			map.put(new PDFName("Kids"), new PDFArray(refs));
		}
	}

	/**
	 * Readies the appearance of this field for the given document and puts it into the AP entry.
	 */
	void putAppearance(PDFStdDocument document) throws IOException, PDFException {
		if (appearance != null) {
			HashMap ap = new HashMap();
			putCanvas(document, ap, "N", appearance);
			putCanvas(document, ap, "D", downAppearance);
			putCanvas(document, ap, "R", rolloverAppearance);
			dict.getMap().put(new PDFName("AP"), new PDFDict(ap));
		}
	}

	private static void putCanvas(PDFStdDocument document, Map ap, String key, PDFFormCanvas canvas)
			throws IOException, PDFException {
		if (canvas != null) {
			setCanvas(document, canvas);
			ap.put(new PDFName(key), new PDFIndirectReference(canvas.getObjectNumber(), 0));
		}
	}

	// a canvas gets its number once per save: writeCanvas clears it again
	static void setCanvas(PDFStdDocument document, PDFFormCanvas canvas) throws IOException, PDFException {
		if (canvas.getObjectNumber() == 0)
			canvas.set(document);
	}

	/** The FT name of this field's type. */
	String fieldTypeName() {
		switch (fieldType) {
		case 1:
		case 3:
		case 4:
		case 8:
			return "Btn";
		case 2:
			return "Tx";
		case 5:
		case 6:
			return "Ch";
		case 7:
			return "Sig";
		default:
			return null;
		}
	}

	/**
	 * Last changes to the dictionary before the field is written.
	 */
	void prepareForWrite(PDFStdDocument document) throws IOException, PDFException {
	}

	/**
	 * Writes the dictionary of this field and its appearance into the given document.
	 */
	void write(PDFStdDocument document) throws IOException, PDFException {
		prepareForWrite(document);
		writeCanvas(document, appearance);
		writeCanvas(document, downAppearance);
		writeCanvas(document, rolloverAppearance);
		int objNum = dict.getObjectNumber();
		document.offset[objNum] = document.bytesWritten;
		document.bytesWritten += document.writer.writeIndirectObject(dict);
	}

	static void writeCanvas(PDFStdDocument document, PDFFormCanvas canvas) throws IOException, PDFException {
		if (canvas != null && canvas.getObjectNumber() != 0) {
			int n = canvas.getObjectNumber();
			document.offset[n] = document.bytesWritten;
			document.bytesWritten += document.writer.writeIndirectObject(canvas);
			canvas.setObjectNumber(0);
		}
	}

	@Override
	public Object clone() {
		try {
			PDFFormField copy = (PDFFormField) super.clone();
			if (dict != null)
				copy.dict = (PDFDict) dict.clone();
			if (rect != null)
				copy.rect = (PDFRect) rect.clone();
			if (kids != null) {
				copy.kids = new ArrayList();
				for (int i = 0; i < kids.size(); i++) {
					PDFFormField kid = (PDFFormField) ((PDFFormField) kids.get(i)).clone();
					kid.parent = copy;
					copy.kids.add(kid);
				}
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
