package com.brinemex.documents.pdf;

import com.brinemex.documents.InsufficientPermissionsException;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A button field (check box, radio button, push button) and its states: the "on" state has the
 * name {@link #onStateName}, the "off" state is always named Off.
 */
public class ButtonField extends PDFFormField {

	/** Keys of the normal appearances of the on and off states in {@link #appearanceStates}. */
	static final Integer ON_STATE_KEY = Integer.valueOf(1);
	static final Integer OFF_STATE_KEY = Integer.valueOf(0);

	static final int FLAG_RADIO = 0x8000;
	static final int FLAG_PUSH_BUTTON = 0x10000;

	/**
	 * The appearances of the button: the canvases of its on and off states, and the N, D and R
	 * entries of the AP dictionary of a button read from a file.
	 */
	HashMap appearanceStates = new HashMap();
	/** The canvases of the on and off states shown while pressed and under the pointer. */
	HashMap downStates = new HashMap();
	HashMap rolloverStates = new HashMap();
	PDFName onStateName;
	/** 1: on, 0: off. */
	int buttonState;
	/** The appearance state (AS) read from the file. */
	String stateValue;
	ArrayList exportValues = new ArrayList();

	ButtonField(int type) {
		super(type);
	}

	ButtonField(int type, int flags) {
		super(type, flags);
	}

	ButtonField(int type, String name, int flags) {
		super(type, name, flags);
	}

	ButtonField(int type, String name, int flags, Color borderColor, Color backgroundColor) {
		super(type, name, flags, borderColor, backgroundColor);
	}

	ButtonField(int type, String name, String alternateName, String mappingName, int flags) {
		super(type, name, alternateName, mappingName, flags);
	}

	ButtonField(int type, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		super(type, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	ButtonField(int type, PDFRect r, String name, int flags) {
		super(type, r, name, flags);
	}

	ButtonField(int type, PDFRect r, String name, int flags, Color borderColor, Color backgroundColor) {
		super(type, r, name, flags, borderColor, backgroundColor);
	}

	ButtonField(int type, PDFRect r, String name, String alternateName, String mappingName, int flags) {
		super(type, r, name, alternateName, mappingName, flags);
	}

	ButtonField(int type, PDFRect r, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		super(type, r, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	/**
	 * Creates the button field of the kind the field flags give.
	 */
	static ButtonField createField(int flags) {
		if ((flags & FLAG_PUSH_BUTTON) == FLAG_PUSH_BUTTON)
			return new PDFFormPushButton();
		if ((flags & FLAG_RADIO) == FLAG_RADIO)
			return new PDFFormRadioButton();
		return new PDFFormCheckBox();
	}

	/**
	 * Returns 1 if the button is on, 0 if it is off.
	 */
	public synchronized int getState() {
		return buttonState;
	}

	/**
	 * Stores the normal appearance of a state (1: on, 0: off).
	 */
	void addNormalAppearance(PDFFormCanvas canvas, int state) {
		appearanceStates.put(state == 1 ? ON_STATE_KEY : OFF_STATE_KEY, canvas);
	}

	void addDownAppearance(PDFFormCanvas canvas, int state) {
		downStates.put(state == 1 ? ON_STATE_KEY : OFF_STATE_KEY, canvas);
	}

	void addRolloverAppearance(PDFFormCanvas canvas, int state) {
		rolloverStates.put(state == 1 ? ON_STATE_KEY : OFF_STATE_KEY, canvas);
	}

	@Override
	synchronized void load(PDFDict fieldDict, PDFPageContent content) throws IOException, PDFException {
		super.load(fieldDict, content);
		PDFReader reader = content.originDoc.reader;
		PDFObject ap = reader.resolveReference(fieldDict.getValue(new PDFName("AP")));
		if (ap instanceof PDFDict) {
			Iterator it = ((PDFDict) ap).getMap().keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				appearanceStates.put(key, ((PDFDict) ap).getMap().get(key));
			}
		}
		PDFObject as = reader.resolveReference(fieldDict.getValue(new PDFName("AS")));
		if (as instanceof PDFName) {
			stateValue = ((PDFName) as).getString();
			buttonState = stateValue.equals("Off") ? 0 : 1;
		}
		PDFObject opt = reader.resolveReference(fieldDict.getValue(new PDFName("Opt")));
		if (opt instanceof PDFArray) {
			List list = ((PDFArray) opt).getList();
			for (int i = 0; i < list.size(); i++) {
				PDFObject o = reader.resolveReference((PDFObject) list.get(i));
				if (o instanceof PDFString)
					exportValues.add(((PDFString) o).getString());
			}
		}
	}

	/**
	 * Takes the name of the on state from the appearance subdictionary stored under the given
	 * key (N, D or R): the name of its state that is not Off. Returns false if there is none.
	 */
	synchronized boolean readOnState(PDFPageContent content, PDFName key) throws IOException, PDFException {
		PDFObject o = content.originDoc.reader.resolveReference((PDFObject) appearanceStates.get(key));
		if (!(o instanceof PDFDict))
			return false;
		Iterator it = ((PDFDict) o).getMap().keySet().iterator();
		while (it.hasNext()) {
			PDFName name = (PDFName) it.next();
			if (!name.getString().equals("Off")) {
				onStateName = name;
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the state of the button into its AS entry and, for the button that is on, its value
	 * into the V entry of the field.
	 */
	void updateButton(PDFStdDocument document) {
		if (dict == null)
			dict = new PDFDict(new HashMap());
		PDFName on = onStateName != null ? onStateName : new PDFName("Yes");
		PDFName state = buttonState == 1 ? on : new PDFName("Off");
		dict.getMap().put(new PDFName("AS"), state);
		PDFDict fieldDict = (parent != null && parent.dict != null) ? parent.dict : dict;
		if (buttonState == 1 || fieldDict == dict)
			fieldDict.getMap().put(new PDFName("V"), state);
	}

	@Override
	void putAppearance(PDFStdDocument document) throws IOException, PDFException {
		if (canvasOf(appearanceStates, ON_STATE_KEY) == null && canvasOf(appearanceStates, OFF_STATE_KEY) == null) {
			super.putAppearance(document);
			return;
		}
		HashMap ap = new HashMap();
		putStates(document, ap, "N", appearanceStates);
		putStates(document, ap, "D", downStates);
		putStates(document, ap, "R", rolloverStates);
		dict.getMap().put(new PDFName("AP"), new PDFDict(ap));
	}

	// puts the subdictionary of the on and off state canvases under the given AP key
	private void putStates(PDFStdDocument document, Map ap, String key, HashMap states)
			throws IOException, PDFException {
		PDFFormCanvas on = canvasOf(states, ON_STATE_KEY);
		PDFFormCanvas off = canvasOf(states, OFF_STATE_KEY);
		if (on == null && off == null)
			return;
		HashMap sub = new HashMap();
		if (on != null) {
			setCanvas(document, on);
			sub.put(onStateName != null ? onStateName : new PDFName("Yes"),
					new PDFIndirectReference(on.getObjectNumber(), 0));
		}
		if (off != null) {
			setCanvas(document, off);
			sub.put(new PDFName("Off"), new PDFIndirectReference(off.getObjectNumber(), 0));
		}
		ap.put(new PDFName(key), new PDFDict(sub));
	}

	private static PDFFormCanvas canvasOf(HashMap states, Integer key) {
		Object o = states.get(key);
		return (o instanceof PDFFormCanvas) ? (PDFFormCanvas) o : null;
	}

	@Override
	void prepareForWrite(PDFStdDocument document) throws IOException, PDFException {
		writeButton(document);
	}

	/**
	 * Writes the state appearances of the button.
	 */
	void writeButton(PDFStdDocument document) throws IOException, PDFException {
		HashMap[] all = { appearanceStates, downStates, rolloverStates };
		for (int i = 0; i < all.length; i++) {
			writeCanvas(document, canvasOf(all[i], ON_STATE_KEY));
			writeCanvas(document, canvasOf(all[i], OFF_STATE_KEY));
		}
	}

	@Override
	public Object clone() {
		ButtonField copy = (ButtonField) super.clone();
		copy.appearanceStates = (HashMap) appearanceStates.clone();
		copy.downStates = (HashMap) downStates.clone();
		copy.rolloverStates = (HashMap) rolloverStates.clone();
		copy.exportValues = (ArrayList) exportValues.clone();
		return copy;
	}
}
