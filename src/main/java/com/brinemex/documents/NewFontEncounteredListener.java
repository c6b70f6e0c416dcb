/*
 * Callback interface whose single method receives a NewFontEncounteredEvent.
 */
package com.brinemex.documents;

public interface NewFontEncounteredListener {
	public void newFontEncountered(NewFontEncounteredEvent event);
}
