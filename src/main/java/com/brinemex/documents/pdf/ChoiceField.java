/*
 * Keeps the items of a list box or combo box as two parallel lists, export values and display
 * texts, plus the indices of the selected and default items. load fills the lists from the Opt
 * array, then maps V and DV to indices by export value; set writes Opt back and the selected
 * indices under I. The selection setters rebuild selectedIndices from export values and keep the
 * field's value in step. An index is only valid while exportItems and displayItems keep the same
 * length and order.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A choice field (list box or combo box): its items, given by export value and display text,
 * and the items selected.
 */
public class ChoiceField extends PDFFormField {

	/**
	 * The combo bit alone picks the kind: choiceType gives type 6 and createField a combo box when
	 * it is set, type 5 and a list box otherwise.
	 */
	static final int FLAG_COMBO = 0x20000;
	static final int FLAG_MULTI_SELECT = 0x200000;

	/** Export values and display texts of the items, in the same order. */
	ArrayList exportItems = new ArrayList();
	ArrayList displayItems = new ArrayList();
	/**
	 * Indices into both item lists; getSelectedItemValues maps them back to export values, so each
	 * must stay below the lists' size.
	 */
	ArrayList selectedIndices = new ArrayList();
	ArrayList defaultSelectedIndices = new ArrayList();
	int topIndex;
	int displayMode;
	boolean autoAdjustTextHeight;

	ChoiceField(int flags) {
		super(choiceType(flags), flags);
	}

	ChoiceField(String name, int flags) {
		super(choiceType(flags), name, flags);
	}

	ChoiceField(String name, int flags, Color borderColor, Color backgroundColor) {
		super(choiceType(flags), name, flags, borderColor, backgroundColor);
	}

	ChoiceField(String name, String alternateName, String mappingName, int flags) {
		super(choiceType(flags), name, alternateName, mappingName, flags);
	}

	ChoiceField(String name, String alternateName, String mappingName, int flags, Color borderColor,
			Color backgroundColor) {
		super(choiceType(flags), name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	ChoiceField(PDFRect r, String name, int flags) {
		super(choiceType(flags), r, name, flags);
	}

	ChoiceField(PDFRect r, String name, int flags, Color borderColor, Color backgroundColor) {
		super(choiceType(flags), r, name, flags, borderColor, backgroundColor);
	}

	ChoiceField(PDFRect r, String name, String alternateName, String mappingName, int flags) {
		super(choiceType(flags), r, name, alternateName, mappingName, flags);
	}

	ChoiceField(PDFRect r, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		super(choiceType(flags), r, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	// 6: combo box, 5: list box
	private static int choiceType(int flags) {
		return (flags & FLAG_COMBO) == FLAG_COMBO ? 6 : 5;
	}

	/**
	 * Creates the choice field of the kind the field flags give.
	 */
	static ChoiceField createField(int flags) {
		if ((flags & FLAG_COMBO) == FLAG_COMBO)
			return new PDFFormComboBox();
		return new PDFFormListBox();
	}

	public synchronized boolean isAutoAdjustTextHeight() {
		return autoAdjustTextHeight;
	}

	/**
	 * Returns the display texts of the items.
	 */
	public synchronized List getDisplayValues() {
		// The field's own list is returned, so a caller's changes reach the field.
		return displayItems;
	}

	public synchronized ArrayList getSelectedItemIndices() {
		return selectedIndices;
	}

	/**
	 * Returns the index of the first selected item, or -1.
	 */
	public synchronized int getSelectedItemIndex() {
		// With several items selected, this is the one listed first, not the lowest index.
		return selectedIndices.isEmpty() ? -1 : ((Integer) selectedIndices.get(0)).intValue();
	}

	public synchronized List getSelectedItemValues() {
		ArrayList values = new ArrayList();
		for (int i = 0; i < selectedIndices.size(); i++)
			values.add(exportItems.get(((Integer) selectedIndices.get(i)).intValue()));
		return values;
	}

	public synchronized ArrayList getDefaultSelectedItemIndices() {
		return defaultSelectedIndices;
	}

	public synchronized List getDefaultSelectedItemValues() {
		ArrayList values = new ArrayList();
		for (int i = 0; i < defaultSelectedIndices.size(); i++)
			values.add(exportItems.get(((Integer) defaultSelectedIndices.get(i)).intValue()));
		return values;
	}

	/**
	 * Removes the items with the given export values.
	 */
	public synchronized void removeItems(String[] items) {
		// The selected values are read before any item goes, because removal shifts the indices;
		// they are then selected again by value. Example: items a, b, c with c selected at 2;
		// removing a leaves b, c, and c is selected again at index 1.
		List selected = getSelectedItemValues();
		for (int i = 0; i < items.length; i++) {
			int idx = exportItems.indexOf(items[i]);
			if (idx >= 0) {
				exportItems.remove(idx);
				displayItems.remove(idx);
			}
		}
		selected.removeAll(java.util.Arrays.asList(items));
		setSelectedItemValues(selected);
	}

	/**
	 * Selects the items with the given export values.
	 */
	public synchronized void setSelectedItemValues(List values) {
		// A new list replaces the old one; values that match no item are skipped, as are repeats.
		selectedIndices = new ArrayList();
		for (int i = 0; i < values.size(); i++) {
			int idx = exportItems.indexOf(values.get(i));
			if (idx >= 0 && !selectedIndices.contains(Integer.valueOf(idx)))
				selectedIndices.add(Integer.valueOf(idx));
		}
		// A single value goes through the base setter; otherwise V becomes an array of the
		// strings, value keeps the first or "" for none, and the cached appearance is dropped.
		if (values.size() == 1)
			super.setValue((String) values.get(0));
		else {
			if (dict != null) {
				ArrayList strings = new ArrayList();
				for (int i = 0; i < values.size(); i++)
					strings.add(new PDFString((String) values.get(i)));
				dict.getMap().put(new PDFName("V"), new PDFArray(strings));
			}
			this.value = values.isEmpty() ? "" : (String) values.get(0);
			this.appearance = null;
		}
	}

	/**
	 * Sets the value: the export value of the item to select, or any text for an editable combo box.
	 */
	@Override
	public synchronized void setValue(String value) {
		selectedIndices = new ArrayList();
		// The export value is looked up first, then the display text; a value matching neither
		// selects nothing but is still stored, as an editable combo box allows.
		int idx = exportItems.indexOf(value);
		if (idx < 0)
			idx = displayItems.indexOf(value);
		if (idx >= 0)
			selectedIndices.add(Integer.valueOf(idx));
		super.setValue(value);
	}

	@Override
	public synchronized String getValue() {
		return super.getValue();
	}

	@Override
	synchronized void load(PDFDict fieldDict, PDFPageContent content) throws IOException, PDFException {
		super.load(fieldDict, content);
		PDFReader reader = content.originDoc.reader;
		PDFObject opt = reader.resolveReference(fieldDict.getValue(new PDFName("Opt")));
		if (opt instanceof PDFArray) {
			List list = ((PDFArray) opt).getList();
			for (int i = 0; i < list.size(); i++) {
				PDFObject o = reader.resolveReference((PDFObject) list.get(i));
				// An Opt entry is either an [export, display] pair or a single string or name used
				// as both.
				if (o instanceof PDFArray && ((PDFArray) o).size() >= 2) {
					exportItems.add(text(reader.resolveReference(((PDFArray) o).get(0))));
					displayItems.add(text(reader.resolveReference(((PDFArray) o).get(1))));
				} else {
					exportItems.add(text(o));
					displayItems.add(text(o));
				}
			}
		}
		PDFObject v = reader.resolveReference(fieldDict.getValue(new PDFName("V")));
		// This must come after Opt is read, since indicesOf finds values in exportItems.
		selectedIndices = indicesOf(v, reader);
		defaultSelectedIndices = indicesOf(reader.resolveReference(fieldDict.getValue(new PDFName("DV"))), reader);
		PDFObject ti = reader.resolveReference(fieldDict.getValue(new PDFName("TI")));
		if (ti instanceof PDFNumber)
			topIndex = ((PDFNumber) ti).getInt();
	}

	/**
	 * V or DV may be one string or name or an array of them; values matching no item are left out,
	 * so a missing entry gives an empty list.
	 */
	private ArrayList indicesOf(PDFObject v, PDFReader reader) throws IOException, PDFException {
		ArrayList indices = new ArrayList();
		List values = new ArrayList();
		if (v instanceof PDFArray) {
			List list = ((PDFArray) v).getList();
			for (int i = 0; i < list.size(); i++)
				values.add(text(reader.resolveReference((PDFObject) list.get(i))));
		} else if (v != null)
			values.add(text(v));
		for (int i = 0; i < values.size(); i++) {
			int idx = exportItems.indexOf(values.get(i));
			if (idx >= 0)
				indices.add(Integer.valueOf(idx));
		}
		return indices;
	}

	/**
	 * Anything but a string or name reads as "", which then matches only an item whose text is
	 * empty.
	 */
	private static String text(PDFObject o) {
		if (o instanceof PDFString)
			return ((PDFString) o).getString();
		if (o instanceof PDFName)
			return ((PDFName) o).getString();
		return "";
	}

	@Override
	protected synchronized void set(PDFPageContent content, PDFStdDocument document)
			throws IOException, PDFException, com.brinemex.documents.InsufficientPermissionsException {
		super.set(content, document);
		// Opt is also written when the dictionary already had one, so removing every item leaves
		// an empty Opt array.
		if (!exportItems.isEmpty() || dict.getMap().containsKey(new PDFName("Opt"))) {
			ArrayList opt = new ArrayList();
			for (int i = 0; i < exportItems.size(); i++) {
				// A pair is written only when the display text differs from the export value;
				// otherwise the single string stands for both, as load reads it.
				if (exportItems.get(i).equals(displayItems.get(i)))
					opt.add(new PDFString((String) exportItems.get(i)));
				else {
					ArrayList pair = new ArrayList();
					pair.add(new PDFString((String) exportItems.get(i)));
					pair.add(new PDFString((String) displayItems.get(i)));
					opt.add(new PDFArray(pair));
				}
			}
			dict.getMap().put(new PDFName("Opt"), new PDFArray(opt));
		}
		if (!selectedIndices.isEmpty())
			dict.getMap().put(new PDFName("I"), new PDFArray(toInts(selectedIndices)));
	}

	private static int[] toInts(List list) {
		int[] ints = new int[list.size()];
		for (int i = 0; i < ints.length; i++)
			ints[i] = ((Integer) list.get(i)).intValue();
		return ints;
	}

	@Override
	public Object clone() {
		// The lists are copied so that item and selection changes on the copy leave this field's
		// lists alone.
		ChoiceField copy = (ChoiceField) super.clone();
		copy.exportItems = (ArrayList) exportItems.clone();
		copy.displayItems = (ArrayList) displayItems.clone();
		copy.selectedIndices = (ArrayList) selectedIndices.clone();
		copy.defaultSelectedIndices = (ArrayList) defaultSelectedIndices.clone();
		return copy;
	}
}
