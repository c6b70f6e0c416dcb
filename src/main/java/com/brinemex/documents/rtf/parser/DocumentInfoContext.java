/*
 * Reads the RTF info group into the document's WordDocumentInfo. A subgroup opened by a known text
 * or date command records that command as pending. Its content then goes to a text or time capture
 * context, which writes into this context's buffer or RTFTime. The pending value is applied when
 * the next command subgroup starts or when this group ends. Commands met directly in the group are
 * applied at once, with their parameter as the text.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.word.WordDocumentInfo;
import com.rtfparserkit.rtf.Command;

import java.io.IOException;
import java.util.Calendar;

public class DocumentInfoContext extends ParserContext
{
	private Command pendingCommand;
	private StringBuffer textBuffer;
	RTFTime time;
	private WordDocumentInfo documentInfo = null;
	
	public DocumentInfoContext(RTFParser rtfParser)
	{
		super(rtfParser);
		pendingCommand = null;
		textBuffer = new StringBuffer();
		time = new RTFTime();
		documentInfo = (WordDocumentInfo)rtfParser.getDocumentMediator().getDocument().getDocumentInfo();
	}

	private void applyInfo(Command command, String text) 
	{
		if (command == null) return;
		
		try
		{
			switch (command) 
			{
				case title: documentInfo.setTitle(text); break;
				case subject: documentInfo.setSubject(text); break;
				case author: 
					documentInfo.setAuthor(text);
					documentInfo.setCreator(text); 
					break;
				case category: documentInfo.setCategory(text); break;
				case keywords: documentInfo.setKeywords(text); break;
				case comment: documentInfo.setComments(text); break;
				case creatim: 
					Calendar cal = Calendar.getInstance();
					cal.clear();
					// Calendar months start at zero, so an RTF month of 3 becomes 2, which
					// Calendar treats as March; clearing first leaves the time of day at midnight.
					cal.set(time.getYear(), time.getMonth() - 1, time.getDay());
					documentInfo.setCreatedDate(cal.getTime());
					break;
				case buptim:
					try
					{
						cal = Calendar.getInstance();
						cal.clear();
						cal.set(time.getYear(), time.getMonth() - 1, time.getDay());
						documentInfo.setModifiedDate(cal.getTime());
					}
					catch (PDFException pdfException)
					{
					}
					catch (InsufficientPermissionsException insufficientPermissionsException)
					{
					}
					catch (IOException ioException)
					{
					}
					break;
				case version: documentInfo.setVersion(text); break;
				default: break;
			}
		}
		catch (DocumentStudioException documentStudioException)
		{
		}
		catch (IOException ioException)
		{
		}
	}
	
	@Override
	public void processGroupEnd(ContextStack stack)
	{
		applyInfo(pendingCommand, textBuffer.toString());
		super.processGroupEnd(stack);
	}
	
	@Override
	public void processString(String string) {
	}
	
	@Override
	public void processCommand(ContextStack stack, Command command, int param,
			boolean hasParam, boolean isRoot) {
		// For example a version command with parameter 3 sets the version to "3"; commands with no
		// case in applyInfo are dropped.
		applyInfo(command, Integer.toString(param));
	}
	
	@Override
	public void processGroupStart(ContextStack contextStack) {
		contextStack.push(new DocumentInfoContext(rtfParser));
	}
	
	@Override
	public void processGroupStart(ContextStack stack,
			Command command, int param, boolean hasParam, boolean isRoot) 
	{
		// Flushes the value captured by the previous subgroup before a new command can replace the
		// pending one.
		applyInfo(pendingCommand, textBuffer.toString());
		pendingCommand = null;
		
		switch (command) 
		{
			// Text
			case title:
			case subject:
			case author:
			// manager, company, operator, doccomm and hlinkbase are captured too, but applyInfo
			// has no case for them, so their text is not stored.
			case manager:
			case company:
			case operator:
			case category:
			case keywords:
			case comment:
			case doccomm:
			case hlinkbase:
				pendingCommand = command;
				stack.push(new TextCaptureContext(rtfParser, textBuffer));
				break;
				
			// Time
			case creatim:
			// revtim and printim likewise fill the shared time without anything being stored.
			case revtim:
			case printim:
			case buptim:
				pendingCommand = command;
				stack.push(new TimeCaptureContext(rtfParser, time));
				break;
				
			default: stack.push(new IgnoredGroupContext()); break;
		}
	}
}
