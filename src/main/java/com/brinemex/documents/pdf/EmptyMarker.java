/*
 * Declares a package-private class with no state and only an empty constructor.
 */
package com.brinemex.documents.pdf;

class EmptyMarker {
	EmptyMarker() {
	};
}
