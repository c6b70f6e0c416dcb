/*
 * Keeps the active RTF handler apart from a stack of the handlers it replaced. push saves the
 * current handler and makes the new one current, and pop restores the most recently saved one.
 * Popping with nothing saved throws IllegalStateException through fail.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

import java.util.Stack;

class ContextStack {
	private final Stack<RtfHandler> stack;
	private RtfHandler current;

	ContextStack(RtfHandler initialParser) {
		if (initialParser == null) {
			throw new IllegalArgumentException(
					StylesParser.decodeString(""));
		}

		this.stack = new Stack<>();
		this.current = initialParser;
	}

	void pop() {
		if (stack.isEmpty()) {
			fail(OOXMLPackagePartRelationship.decodeString(""));
			return;
		}

		current = stack.pop();
	}

	void push(RtfHandler newCurrent) {
		stack.push(current);
		current = newCurrent;
	}

	void fail(String message) {
		throw new IllegalStateException(message);
	}

	RtfHandler getCurrent() {
		return current;
	}
}
