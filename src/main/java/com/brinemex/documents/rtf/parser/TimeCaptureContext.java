/*
 * Fills a caller-supplied RTFTime from a time group: yr, mo, dy, hr, min and sec store their
 * parameters unchanged. Other commands and all text are ignored, and nested groups are skipped.
 */
package com.brinemex.documents.rtf.parser;

import com.rtfparserkit.rtf.Command;

public class TimeCaptureContext extends ParserContext implements RtfHandler
{
	private RTFTime time;

	public TimeCaptureContext(RTFParser rtfParser, RTFTime _rtfTime)
	{
		super(rtfParser);
		time = _rtfTime;
	}

	public void processCommand(ContextStack contextStack, Command command,
			int parameter, boolean parameterPresent, boolean optional)
	{
		// No range check is made, and a component whose command is absent keeps whatever value the
		// RTFTime already had.
		switch (command)
		{
		case yr:
			time.setYear(parameter);
			break;
		case mo:
			time.setMonth(parameter);
			break;
		case dy:
			time.setDay(parameter);
			break;
		case hr:
			time.setHour(parameter);
			break;
		case min:
			time.setMinute(parameter);
			break;
		case sec:
			time.setSecond(parameter);
			break;
		}
	}

	@Override
	public void processGroupStart(ContextStack stack, Command command, int parameter,
			boolean parameterPresent, boolean optional)
	{
		stack.push(new IgnoredGroupContext());
	}

	@Override
	public void processGroupStart(ContextStack stack)
	{
		stack.push(new IgnoredGroupContext());
	}

	@Override
	public void processString(String string)
	{
	}

}
