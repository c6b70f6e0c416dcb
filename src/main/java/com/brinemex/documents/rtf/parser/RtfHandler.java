/*
 * Receives parse events for the handler that is current on a ContextStack. The group and command
 * methods get the stack so a handler can push another handler for a subgroup. Only the two
 * command-carrying methods may throw DocumentStudioException.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.rtfparserkit.rtf.Command;

interface RtfHandler {
	
	void processGroupStart(ContextStack contextStack);

	void processGroupStart(ContextStack contextStack, Command command,
			int param, boolean hasParam, boolean isRoot) throws DocumentStudioException;
	
	void processString(String string); 
	
	void processCommand(ContextStack contextStack, Command command,
			int param, boolean hasParam, boolean isRoot) throws DocumentStudioException;
	
	void processCharacterBytes(byte[] data);

	void processBinaryBytes(byte[] data);
	
	void processGroupEnd(ContextStack contextStack);
}
