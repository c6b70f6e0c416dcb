/*
 * Keeps document styles in the inherited Styles collection and adds typed indexes for paragraph,
 * character, numbering and table styles, one default style per StyleType, a name-to-ID lookup and
 * document-wide default paragraph and run properties. add, update and remove change the inherited
 * map first and then mirror the change into the typed map chosen by the style's type and into
 * defaultStyles. The indexes therefore stay in step only with changes made through these methods.
 * The constructor binds a StylePropertyUpdater to this instance, and clone binds a new one to the
 * copy.
 */
package com.brinemex.documents.word;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.StyleType;
import com.brinemex.documents.dom.Styles;

import java.util.HashMap;
import java.util.Iterator;

public class WordStyles extends Styles {

	/**
	 * Typed indexes keyed by style ID; add puts a WordStyle in at most one of them, and a style
	 * with a null type stays only in the inherited map.
	 */
	private HashMap<String, WordStyle> paragraphStyles = new HashMap<>();
	private HashMap<String, WordStyle> charStyles = new HashMap<>();
	private HashMap<String, WordStyle> numStyles;
	private HashMap<String, WordStyle> tableStyles;
	/**
	 * At most one style per StyleType; a later default of a type replaces the earlier one, and a
	 * default with a null type sits under the null key, which HashMap allows.
	 */
	private HashMap<StyleType, WordStyle> defaultStyles;
	/**
	 * The first ID registered for a name is kept, so adding H1 and then H2 under one name leaves
	 * the name mapped to H1; remove and clearAllStyles leave this map as it is.
	 */
	private HashMap<String, String> styleNameToIDMapper;
	private ParagraphProperties docDefaultParagraphProperty;
	private RunProperties docDefaultRunProperty;
	private StylePropertyUpdater stylesPropertyUpdater;

	public HashMap<StyleType, WordStyle> getDefaultStyles() {
		return defaultStyles;
	}

	public void setDefaultStyles(HashMap<StyleType, WordStyle> defaultStyles) {
		this.defaultStyles = defaultStyles;
	}

	public RunProperties getDocDefaultRunProperty() {
		return docDefaultRunProperty;
	}

	public void setDocDefaultRunProperty(RunProperties docDefaultRunProp) {
		this.docDefaultRunProperty = docDefaultRunProp;
	}

	/*
	 * null entries shouldn't be added. Silently return if null entry is being
	 * added.
	 */
	@Override
	public void add(Style style) throws DocumentStudioException {
		if (style == null)
			return;
		// super.add runs first, so if it throws, no index below is touched for this style.
		super.add(style);
		if (style.getStyleName() != null && !style.getStyleName().isEmpty() && !styleNameToIDMapper.containsKey(style.getStyleName()))
			styleNameToIDMapper.put(style.getStyleName(), style.getStyleID());
		if (style instanceof WordStyle) {
			WordStyle wordStyle = (WordStyle) style;
			// Only WordStyle instances are indexed; other Style objects live only in the inherited
			// map.
			if (wordStyle.getStyleType() != null) switch (wordStyle.getStyleType()) {
			case PARAGRAPH:
				paragraphStyles.put(wordStyle.getStyleID(), wordStyle);
				break;

			case CHARACTER:
				charStyles.put(wordStyle.getStyleID(), wordStyle);
				break;

			case NUMBERING:
				numStyles.put(wordStyle.getStyleID(), wordStyle);
				break;
			case TABLE:
				tableStyles.put(wordStyle.getStyleID(), wordStyle);
			}

			if (wordStyle.isDefaultStyle()) {
				if (this.defaultStyles.containsKey(wordStyle.getStyleType()))
					this.defaultStyles.remove(wordStyle.getStyleType());
				this.defaultStyles.put(wordStyle.getStyleType(), wordStyle);
			}
		}
	}

	@Override
	public Style getItem(String StyleID) {
		// Search order is paragraph, character, numbering, table, then the inherited map; the
		// first hit wins and null means no map holds the ID.
		if (paragraphStyles.containsKey(StyleID))
			return paragraphStyles.get(StyleID);
		else if (charStyles.containsKey(StyleID))
			return charStyles.get(StyleID);
		else if (numStyles.containsKey(StyleID))
			return numStyles.get(StyleID);
		else if (tableStyles.containsKey(StyleID))
			return tableStyles.get(StyleID);
		else if (styles.containsKey(StyleID)) {
			return styles.get(StyleID);
		}
		return null;
	}

	@Override
	public Styles clone() {
		// Each style goes through add, which rebuilds the clone's typed maps, defaults and name
		// lookup; a style whose add throws is skipped after its stack trace prints.
		WordStyles clone = new WordStyles();
		for (Iterator<Style> it = this.iterator(); it.hasNext();) {
			Style stl = it.next();
			try {
				clone.add(stl);
			} catch (DocumentStudioException e) {
				e.printStackTrace();
			}
		}
		// These setters store copies of the original's maps and an updater for the clone, replacing
		// the maps filled by the loop. The name-to-ID
		// map stays the clone's own.
		clone.setCharStyles(new HashMap<>(getCharStyles()));
		clone.setDefaultStyles(new HashMap<>(defaultStyles));
		clone.setDocDefaultParagraphProperty(getDocDefaultParagraphProperty());
		clone.setDocDefaultRunProperty(getDocDefaultRunProperty());
		clone.setNumStyles(new HashMap<>(getNumStyles()));
		clone.setParagraphStyles(new HashMap<>(getParagraphStyles()));
		clone.setStylesPropertyUpdater(new StylePropertyUpdater(clone));
		clone.setTableStyles(new HashMap<>(getTableStyles()));
		return clone;
	}

	public HashMap<String, WordStyle> getCharStyles() {
		return charStyles;
	}

	public StylePropertyUpdater getStylesPropertyUpdater() {
		return stylesPropertyUpdater;
	}

	public WordStyles() {
		numStyles = new HashMap<String, WordStyle>();
		tableStyles = new HashMap<>();
		defaultStyles = new HashMap<>();
		styleNameToIDMapper = new HashMap<>();
		docDefaultParagraphProperty = null;
		docDefaultRunProperty = null;
		this.stylesPropertyUpdater = null;
		this.stylesPropertyUpdater = new StylePropertyUpdater(this);
	}

	@Override
	public void update(String styleID, Style style) {
		// Entries are filed under the styleID argument, not the style's own ID, so update with A
		// for a style whose ID is B files it under A.
		super.update(styleID, style);
		if (style instanceof WordStyle) {
			WordStyle wordStyle = (WordStyle) style;
			if (wordStyle.getStyleType() != null) switch (wordStyle.getStyleType()) {
			case PARAGRAPH:
				paragraphStyles.remove(styleID);
				paragraphStyles.put(styleID, wordStyle);
				break;

			case CHARACTER:
				charStyles.remove(styleID);
				charStyles.put(styleID, wordStyle);
				break;

			case NUMBERING:
				numStyles.remove(styleID);
				numStyles.put(styleID, wordStyle);
				break;
			case TABLE:
				tableStyles.remove(styleID);
				tableStyles.put(styleID, wordStyle);
			}
			// default styles
			if (wordStyle.isDefaultStyle()) {
				this.defaultStyles.remove(wordStyle.getStyleType());
				this.defaultStyles.put(wordStyle.getStyleType(), wordStyle);
			}
		}
	}

	public boolean styleExists(String styleID) {
		// Checks the inherited map, then the paragraph, character and numbering maps; tableStyles
		// is not consulted.
		if (styles.containsKey(styleID))
			return true;
		else if (paragraphStyles.containsKey(styleID))
			return true;
		else if (charStyles.containsKey(styleID))
			return true;
		else if (numStyles.containsKey(styleID))
			return true;
		return false;
	}

	public HashMap<String, String> getStyleNameToIDMapper() {
		return styleNameToIDMapper;
	}

	public void clearAllStyles() {
		// The name lookup, document default properties and updater survive this call.
		this.styles.clear();
		this.paragraphStyles.clear();
		this.charStyles.clear();
		this.numStyles.clear();
		this.tableStyles.clear();
		this.defaultStyles.clear();
	}

	/**
	 * Each setter stores the given map itself, so later add, update and remove calls also change
	 * the caller's map.
	 */
	public void setParagraphStyles(HashMap<String, WordStyle> paragraphStyles) {
		this.paragraphStyles = paragraphStyles;
	}

	public HashMap<String, WordStyle> getParagraphStyles() {
		return paragraphStyles;
	}

	public HashMap<String, WordStyle> getNumStyles() {
		return numStyles;
	}

	public HashMap<String, WordStyle> getTableStyles() {
		return tableStyles;
	}

	public void setNumStyles(HashMap<String, WordStyle> numStyles) {
		this.numStyles = numStyles;
	}

	public void setStylesPropertyUpdater(StylePropertyUpdater stylesPropertyUpdater) {
		this.stylesPropertyUpdater = stylesPropertyUpdater;
	}

	public void setTableStyles(HashMap<String, WordStyle> tableStyles) {
		this.tableStyles = tableStyles;
	}

	@Override
	public Style remove(String styleID) {
		// Only the inherited map decides what is removed: an ID held only by a typed map returns
		// null and changes nothing, otherwise the typed entry goes by the style's own ID.
		Style removed = styles.get(styleID);
		styles.remove(styleID);
		if (removed instanceof WordStyle) {
			WordStyle wordStyle = (WordStyle) removed;
			if (wordStyle.getStyleType() != null) switch (wordStyle.getStyleType()) {
			case PARAGRAPH:
				paragraphStyles.remove(wordStyle.getStyleID());
				break;

			case CHARACTER:
				charStyles.remove(wordStyle.getStyleID());
				break;

			case NUMBERING:
				numStyles.remove(wordStyle.getStyleID());
				break;
			case TABLE:
				tableStyles.remove(wordStyle.getStyleID());
			}
			// default styles
			if (wordStyle.isDefaultStyle()) {
				// The two-argument remove drops the entry only while it maps to an equal style, so
				// removing a default already replaced by a newer one keeps the newer one.
				this.defaultStyles.remove(wordStyle.getStyleType(), wordStyle);
			}
		}
		return removed;
	}

	public void setCharStyles(HashMap<String, WordStyle> charStyles) {
		this.charStyles = charStyles;
	}

	public ParagraphProperties getDocDefaultParagraphProperty() {
		return docDefaultParagraphProperty;
	}

	public void setDocDefaultParagraphProperty(ParagraphProperties docDefaultParagraphProp) {
		this.docDefaultParagraphProperty = docDefaultParagraphProp;
	}

}
