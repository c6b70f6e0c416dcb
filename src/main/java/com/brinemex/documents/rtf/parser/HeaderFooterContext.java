/*
 * Parses a header or footer group as formatted content. When the group that created it closes, it
 * hands the element to the main document parser to finish, with the empty paragraph and table.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.dom.HeaderFooterElement;

public class HeaderFooterContext extends FormattingContext {
	private HeaderFooterElement headerFooter = null;
	private boolean ownsSection = false;

	protected HeaderFooterContext(RTFParser rtfParser,
			HeaderFooterElement headerFooter) {
		super(rtfParser);
		this.headerFooter = headerFooter;
		this.ownsSection = true;
	}

	private HeaderFooterContext(HeaderFooterContext self) {
		super(self);
		this.headerFooter = self.headerFooter;
	}

	@Override
	public void processGroupEnd(ContextStack stack) {
		super.processGroupEnd(stack);
		// Copies for nested groups leave ownsSection false, so finalizeSection runs once.
		if (ownsSection) {
			rtfMainDocumentParser.finalizeSection(headerFooter,
					getEmptyParagraph(), getEmptyTable());
		}
	}

	@Override
	public void processGroupStart(ContextStack stack) {
		stack.push(new HeaderFooterContext(this));
	}
}
