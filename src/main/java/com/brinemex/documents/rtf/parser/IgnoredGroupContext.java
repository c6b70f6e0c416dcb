/*
 * Swallows a group and everything inside it, discarding all data, text and commands. Each nested
 * group start pushes another instance and each group end pops one, so the context stack stays
 * balanced until the outer group closes.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

class IgnoredGroupContext implements RtfHandler
{
	@Override
	public void processGroupStart(ContextStack stack, Command command, int parameter,
			boolean parameterPresent, boolean optional)
	{
		processGroupStart(stack);
	}

	@Override
	public void processGroupStart(ContextStack stack)
	{
		stack.push(new IgnoredGroupContext());
	}
	
	@Override
	public void processCharacterBytes(byte[] data)
	{
	}

	@Override
	public void processCommand(ContextStack stack, Command command, int parameter,
			boolean parameterPresent, boolean optional)
	{
	}

	@Override
	public void processGroupEnd(ContextStack stack)
	{
		stack.pop();
	}

	@Override
	public void processString(String string)
	{
	}

	@Override
	public void processBinaryBytes(byte[] data)
	{
	}

}
