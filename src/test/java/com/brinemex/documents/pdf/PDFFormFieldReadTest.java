/*
 * Reads form fields from a page's widget annotations and checks their names, values, radio states
 * and choice items. Also checks that setting a value writes it back to the widget dictionary.
 * Dictionaries are parsed with the annotation test's helper and linked by hand into the parent and
 * kid structure of a field tree.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFFormFieldReadTest {

	@Test
	void readsTheFieldsOfThePageWidgetsAndSetsTheirValues() throws Exception {
		// T (name), V (Alice)
		PDFDict text = PDFAnnotationReadTest.dict(
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T <6E616D65> /V <416C696365> /MaxLen 20 /Rect [10 150 110 170] >>");
		// a radio button group "choice" whose second button (B) is on
		PDFDict group = PDFAnnotationReadTest.dict("<< /FT /Btn /Ff 32768 /T <63686F696365> /V /B >>");
		// Ff 32768 is the radio flag. Each button's N appearance names its on state, A or B, next
		// to Off, and AS names the state shown, so the button showing B, the group's value, is on.
		PDFDict offButton = PDFAnnotationReadTest.dict(
				"<< /Type /Annot /Subtype /Widget /AS /Off /AP << /N << /A 0 /Off 0 >> >> /Rect [10 100 20 110] >>");
		PDFDict onButton = PDFAnnotationReadTest.dict(
				"<< /Type /Annot /Subtype /Widget /AS /B /AP << /N << /B 0 /Off 0 >> >> /Rect [30 100 40 110] >>");
		List kids = new ArrayList();
		kids.add(offButton);
		kids.add(onButton);
		// Kids and Parent hold the dictionaries themselves rather than references, so building the
		// tree needs nothing resolved by the reader.
		group.getMap().put(new PDFName("Kids"), new PDFArray(kids));
		offButton.getMap().put(new PDFName("Parent"), group);
		onButton.getMap().put(new PDFName("Parent"), group);
		// the object numbers the widgets have in their file
		offButton.setObjectNumber(7);
		onButton.setObjectNumber(8);
		PDFDict link = PDFAnnotationReadTest.dict("<< /Type /Annot /Subtype /Link /Rect [0 0 5 5] >>");
		PDFPage page = PDFAnnotationReadTest.page(text, offButton, onButton, link);

		// Widgets that share a parent make one field, so the four annotations give two fields; the
		// link is not a widget and is skipped.
		List fields = PDFFormField.readFields(page);
		assertEquals(2, fields.size());
		PDFFormTextField name = (PDFFormTextField) fields.get(0);
		assertEquals("name", name.getName());
		assertEquals("Alice", name.getValue());
		assertEquals(20, name.maxLength);

		PDFFormRadioButton choice = (PDFFormRadioButton) fields.get(1);
		assertEquals("choice", choice.getName());
		assertEquals(2, choice.getChildCount());
		assertEquals(0, ((ButtonField) choice.getChildList().get(0)).getState());
		assertEquals(1, ((ButtonField) choice.getChildList().get(1)).getState());
		assertEquals(1, ((PDFFormField) choice.getChildList().get(1)).level);
		assertEquals(2, choice.getTerminalFieldMap().size());

		name.setValue("Bob");
		// setValue writes the new V straight into the widget's own dictionary.
		assertEquals("Bob", ((PDFString) text.getValue(new PDFName("V"))).getString());
		assertTrue(name.getTerminalFieldMap().containsValue(name));
	}

	@Test
	void aChoiceFieldSelectsTheItemOfTheValueItIsGiven() throws Exception {
		// combo box "color" with the items r (Red) and g (Green), g selected
		PDFDict combo = PDFAnnotationReadTest.dict("<< /Type /Annot /Subtype /Widget /FT /Ch /Ff 131072 /T <636F6C6F72>"
				+ " /Opt [[<72> <526564>] [<67> <477265656E>]] /V <67> /Rect [0 0 50 20] >>");
		// Ff 131072 is the combo flag, and each Opt entry pairs an export value with the text
		// shown.
		PDFPage page = PDFAnnotationReadTest.page(combo);

		PDFFormComboBox field = (PDFFormComboBox) PDFFormField.readFields(page).get(0);
		assertEquals(6, field.getType());
		assertEquals("Green", field.getDisplayValues().get(1));
		// V holds the export value g, the second Opt pair, so item 1 is selected; setting r moves
		// the selection to item 0.
		assertEquals(1, field.getSelectedItemIndex());

		field.setValue("r");
		assertEquals(0, field.getSelectedItemIndex());
		assertEquals("r", ((PDFString) combo.getValue(new PDFName("V"))).getString());
	}

	@Test
	void selectingNoneOrSeveralItemsOfANewChoiceFieldChangesItsValue() {
		PDFFormListBox list = new PDFFormListBox("colors");
		list.setValue("red");
		// An empty selection clears the value to an empty string; with several items the value
		// reads as the first, green.
		list.setSelectedItemValues(new ArrayList());
		assertEquals("", list.getValue());
		List several = new ArrayList();
		several.add("green");
		several.add("blue");
		list.setSelectedItemValues(several);
		assertEquals("green", list.getValue());
	}

	@Test
	void removingItemsOfAReadChoiceFieldRewritesItsOptionsWithTheSelection() throws Exception {
		// list box with the items a, b and c, c selected
		PDFDict box = PDFAnnotationReadTest.dict("<< /Type /Annot /Subtype /Widget /FT /Ch /T <6C> /Opt [<61> <62> <63>]"
				+ " /V <63> /I [2] /Rect [0 0 50 20] >>");
		PDFPage page = PDFAnnotationReadTest.page(box);
		// read as a plain choice field: the list box's own look needs fonts
		ChoiceField field = new ChoiceField(0);
		field.load(box, page);

		field.removeItems(new String[] { "a" });
		field.set(page, new PDF());
		List opt = ((PDFArray) box.getValue(new PDFName("Opt"))).getList();
		assertEquals(2, opt.size());
		assertEquals("b", ((PDFString) opt.get(0)).getString());
		assertEquals(1, ((PDFNumber) ((PDFArray) box.getValue(new PDFName("I"))).get(0)).getInt());
	}
}
