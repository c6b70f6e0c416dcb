/*
 * Turns the text gathered by the inherited SearchableTextRenderer into plain text. It walks
 * linesByBaseline, a map of WordUtils blocks keyed by baseline, in key order. writeTextTo streams
 * each block to a Writer, while buildLines and getFormattedLines collect strings into a list.
 * Blocks with negative width are skipped. The formatter settings decide whether a page-break line
 * and a page-break character follow the page's text, and writeLines and getLines simply delegate.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PlainTextPageWriter extends SearchableTextRenderer {
	
	 PlainTextPageWriter(int break_type, PDF pdf, 
			 RenderErrorListener listener, Object parent)
	 throws PDFException, IOException {
		super(break_type, pdf, listener, parent);
	}
	
	void writeTextTo(Writer writer, TXTWriterFormatterSettings formatterSettings)
    throws IOException
    {
    	double
    		maxHeight = 0.0,
        	prevBaseline = 0.0,
    		newBaseline = 0.0;
    	Object key = null;
    	WordUtils textBlock = null;
    	Iterator iter = linesByBaseline.keySet().iterator();
    	while(iter.hasNext())
    	{
    		key = iter.next();	// keys will be in sorted order of baseline
    		newBaseline = ((Double) key).doubleValue();
    		textBlock  = (WordUtils) linesByBaseline.get(key);
    		if(textBlock.width < 0 )	// to ignore empty strings
    			continue;
    		// Each block is given the previous block's baseline and height. The first block sees
    		// 0.0 for both, since nothing has been written yet.
    		textBlock.writeText(writer, prevBaseline, maxHeight,formatterSettings);
    		prevBaseline = newBaseline;
    		maxHeight    = textBlock.maxHeight;	        		
    	}
    	if(formatterSettings.isPageBreaksOn())
    	{
    		// The page-break character is a code point parsed as hexadecimal from a decoded
    		// string.
    		char ch = (char) Integer.parseInt( OfficeDocumentParser.decodeString(""), 16);
    		// A separator is written before the break only if the page had text blocks.
    		if(!linesByBaseline.isEmpty())
    			writer.write(LayoutEngine.decodeString(""));
    		writer.write(ch);
    	}	
    }
	
	List getFormattedLines(TXTWriterFormatterSettings formatterSettings)
	    throws PDFException, IOException
	    {
	    	List lines = new ArrayList();
	    	WordUtils textBlock = null;
	    	// Iterates values only, so unlike writeTextTo and buildLines, no baselines or heights
	    	// are passed to the blocks.
	    	Iterator iter = linesByBaseline.values().iterator();
	    	while(iter.hasNext())
	    	{
	    		textBlock  = (WordUtils) iter.next();
	    		if(textBlock.width < 0 )	// to ignore empty strings
	    			continue;
	    		String line = textBlock.buildText(formatterSettings);
	    		lines.add(line);
	    	}
	    	if(formatterSettings.isPageBreaksOn())
	    	{
	    		char ch = (char) Integer.parseInt( OfficeDocumentParser.decodeString(""), 16);
	    		lines.add(String.valueOf(ch));
	    	}
	    	return lines;
	    }


	void writeLines(Writer writer, TXTWriterFormatterSettings txtWriterFormatterSettings)
	throws IOException
	{
		writeTextTo(writer, txtWriterFormatterSettings);
	}
	  List buildLines(TXTWriterFormatterSettings txtWriterFormatterSettings)
		throws IOException
		{
		  ArrayList<String> lines = new ArrayList<String>();
	    	
	    	double
	    	maxHeight = 0.0,
	        	prevBaseline = 0.0,
	    		newBaseline = 0.0;
	    	Object key = null;
	    	WordUtils textBlock = null;
	    	Iterator iter = linesByBaseline.keySet().iterator();
	    	while(iter.hasNext())
	    	{
	    		key = iter.next();	// keys will be in sorted order of baseline
	    		newBaseline = ((Double) key).doubleValue();
	    		textBlock  = (WordUtils) linesByBaseline.get(key);
	    		if(textBlock.width < 0 )	// to ignore empty strings
	    			continue;
	    		// Seeds the previous baseline with the first block's own, so the first block gets
	    		// a zero gap. A first baseline of 700 gives prevBaseline 700 here, where
	    		// writeTextTo would pass 0.
	    		if(prevBaseline == 0.0)
	    			prevBaseline = newBaseline;
	    		textBlock.appendText(lines, prevBaseline, maxHeight,txtWriterFormatterSettings);
	    		prevBaseline = newBaseline;
	    		maxHeight    = textBlock.maxHeight;	        		
	    	}
	    	if(txtWriterFormatterSettings.isPageBreakLinesOn())
	    	{
	    		// The leading CRLF is added only when the page had blocks, so an empty page yields
	    		// just the break line and a trailing CRLF.
	    		if(!linesByBaseline.isEmpty())
	    			lines.add("\r\n");
	    		lines.add(txtWriterFormatterSettings.getPageBreakLine());
	    		lines.add("\r\n");
	    	}
	    	if(txtWriterFormatterSettings.isPageBreaksOn())
	    	{
	    		char ch = (char) Integer.parseInt( LayoutEngine.decodeString(""), 16);
	    		lines.add(String.valueOf(ch));
	    	}	
	    	return lines;
	    

		}
	 List getLines(TXTWriterFormatterSettings txtWriterFormatterSettings)
		throws PDFException, IOException
		{
			return buildLines(txtWriterFormatterSettings);
		}
}
