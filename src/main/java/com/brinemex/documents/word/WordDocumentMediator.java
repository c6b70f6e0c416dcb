/*
 * Holds the per-document state that Word reading and layout share: styles, numbering definitions
 * keyed by integer id, major and minor theme font groups, a font pool, element and section lists,
 * field collections and default measures. clone builds a new mediator for another document with
 * copies of the styles and numbering, and references to the same theme font entries. Elements and
 * sections are read and replaced under separate locks.
 */
package com.brinemex.documents.word;

import com.brinemex.core.ManualResetEvent;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Section;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.dom.DOMCollection;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.ResourceCollection;
import com.brinemex.documents.office.DocumentMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordDocumentMediator extends DocumentMediator {

	private IDocument document;
	private List<DocItem> elements;
	/**
	 * Guards only the assignment and read of the elements reference; callers receive the list
	 * itself.
	 */
	private Object elementsLock;
	private Object sectionsLock;
	private ManualResetEvent allElementsRead;
	protected HashMap<String, Font> fontPool;
	private boolean disposed;
	protected WordStyles wordStyles = null;
	/**
	 * Keyed by string; clone copies these entries by reference, so a ThemeFont changed through one
	 * mediator also changes in its clone.
	 */
	private HashMap<String, ThemeFont> majorFontGroup;
	private HashMap<String, ThemeFont> minorFontGroup;
	private boolean evenOddHeaders;
	private float defaultTabStop;
	public DOMCollection fields;
        public DOMCollection mergeFields;
	private List<Section> sections;
	private ResourceCollection resourceCollection;
	private String defaultFontName;
	private float defaultFontSize;
        /**
         * Number here is a type in this package rather than java.lang.Number, since clone calls
         * its clone with a mediator argument. Both numbering maps are non-null until a setter
         * replaces them.
         */
        private HashMap<Integer, Number> concreteNumbers;
        private HashMap<Integer, Number> abstractNumbers = new HashMap<Integer, Number>();

	public void setWordStyles(WordStyles wordStyles) {
		this.wordStyles = wordStyles;
	}

	public HashMap<String, ThemeFont> getMinorFontGroup() {
		return minorFontGroup;
	}

	public WordDocumentMediator(IDocument doc) {
            concreteNumbers = new HashMap<Integer, Number>();
            fontPool = new HashMap<String, Font>();
            majorFontGroup = new HashMap<String, ThemeFont>();
            minorFontGroup = new HashMap<String, ThemeFont>();
            defaultTabStop = 0.0f;
            elements = new ArrayList<DocItem>();
            elementsLock = new Object();
            sectionsLock = new Object();
            allElementsRead = new ManualResetEvent(false);
            sections = new ArrayList<Section>();
            resourceCollection = new ResourceCollection();
            fields = new DOMCollection(Field.class);
            mergeFields = new DOMCollection(Field.class);
            // No setter exists for the default font name or size, and both fields are private, so
            // these constructor values are the only ones this class reports.
            defaultFontName = "Arial Unicode MS";
            defaultFontSize = 10;
            document = doc;
            // A fresh style set per mediator; clone replaces it with a copy of the source's
            // styles.
            wordStyles = new WordStyles();
	}

	public WordStyles getWordStyles() {
            return wordStyles;
	}
	
	public void setConcreteNumbers(HashMap<Integer, Number> concreteNumbers) {
		this.concreteNumbers = concreteNumbers;
	}
	
	public void setDefaultTabStop(float tabStop) {
		defaultTabStop = tabStop;
	}

	public float getDefaultTabStop() {
		return defaultTabStop;
	}

	public HashMap<String, ThemeFont> getMajorFontGroup() {
		return majorFontGroup;
	}

	public void setAbstractNumbers(HashMap<Integer, Number> abstractNumbers) {
		this.abstractNumbers = abstractNumbers;
	}
	
	public void setFontPool(HashMap<String, Font> fontPool) {
		this.fontPool = fontPool;
	}

	public ManualResetEvent getAllElementsRead() {
		return allElementsRead;
	}

	public HashMap<Integer, Number> getConcreteNumbers() {
		return concreteNumbers;
	}

	public String getDefaultFontName() {
		return defaultFontName;
	}

	public void setElements(List<DocItem> value) {
		synchronized (elementsLock) {
			elements = value;
		}
	}

	public void setResourceCollection(ResourceCollection value) {
		resourceCollection = value;
	}

	public void setEvenOddHeaders(boolean value) {
		evenOddHeaders = value;
	}

	public void dispose() {
		dispose(true);
	}

	public ResourceCollection getResourceCollection() {
		return resourceCollection;
	}

	public void setAllElementsRead(ManualResetEvent value) {
		allElementsRead = value;
	}

	public List<Section> getSections() {
		synchronized (sectionsLock) {
			return sections;
		}
	}

	public void setSections(List<Section> value) {
		synchronized (sectionsLock) {
			sections = value;
		}
	}
	
	/**
	 * The new mediator's constructor creates empty maps, so the puts below fill its own maps. Each
	 * Number is cloned against the new mediator, while ThemeFont values are shared. Elements,
	 * sections, fields, the font pool, resources, tab stop and header settings are not copied, so
	 * they keep their constructor defaults.
	 */
	public WordDocumentMediator clone(IDocument newDocument) {
		WordDocumentMediator newDocHandler = new WordDocumentMediator(newDocument);
		newDocHandler.setWordStyles((WordStyles) getWordStyles().clone());
		Set<Map.Entry<Integer, Number>> set = getAbstractNumbers().entrySet();
		Iterator<Map.Entry<Integer, Number>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Number> entry = it.next();
			newDocHandler.getAbstractNumbers().put(entry.getKey(), entry.getValue().clone(newDocHandler));
		}								
		set = getConcreteNumbers().entrySet();
		it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Number> entry = it.next();
			newDocHandler.getConcreteNumbers().put(entry.getKey(), entry.getValue().clone(newDocHandler));
		}								
		Set<Map.Entry<String, ThemeFont>> set2 = getMajorFontGroup().entrySet();
		Iterator<Map.Entry<String, ThemeFont>> it2 = set2.iterator();
		while (it2.hasNext()) {
			Map.Entry<String, ThemeFont> entry = it2.next();
			newDocHandler.getMajorFontGroup().put(entry.getKey(), entry.getValue());
		}								
		set2 = getMinorFontGroup().entrySet();
		it2 = set2.iterator();
		while (it2.hasNext()) {
			Map.Entry<String, ThemeFont> entry = it2.next();
			newDocHandler.getMinorFontGroup().put(entry.getKey(), entry.getValue());
		}								
		return newDocHandler;
	}

	public HashMap<Integer, Number> getAbstractNumbers() {
		return abstractNumbers;
	}
	
	/**
	 * The disposed flag makes repeat calls return at once. With disposing true, the event
	 * reference is dropped, so getAllElementsRead returns null afterwards.
	 */
	protected void dispose(Boolean disposing) {
		if (disposed)
			return;
		if (disposing) {
			if (allElementsRead != null) {
				allElementsRead = null;
			}
		}
		disposed = true;
	}

	public void setMajorFontGroup(HashMap<String, ThemeFont> majorFontGroup) {
		this.majorFontGroup = majorFontGroup;
	}

	public void setMinorFontGroup(HashMap<String, ThemeFont> minorFontGroup) {
		this.minorFontGroup = minorFontGroup;
	}

	public List<DocItem> getElements() {
		synchronized (elementsLock) {
			return elements;
		}
	}

	public IDocument getDocument() {
		return document;
	}

	public HashMap<String, Font> getFontPool() {
		return fontPool;
	}

	public boolean isEvenOddHeaders() {
		return evenOddHeaders;
	}

	public float getDefaultFontSize() {
		return defaultFontSize;
	}
}
