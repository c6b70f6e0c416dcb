/*
 * Acts as a producer. It walks the main document's items, adds each one to the current section and
 * to the shared element list, and moves on to the next section after a paragraph that holds a
 * section break. Before each item it waits on fillEvent. When it ends it marks itself finished and
 * signals useEvent. setSections with a non-empty list must be called first, otherwise
 * currentSection is null.
 */
package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.ManualResetEvent;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Section;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.OfficeDocumentParser;

import java.util.ArrayList;
import java.util.Iterator;

public class ElementExtractor 
{
	/**
	 * A value of -1 turns off the count test in the loop's exit check.
	 */
	private int bufferCount ;
	private boolean finished ;
	private boolean stop ;
	private int count ;
	private MainDocumentParser mainDocumentParser;
	private ArrayList<Section>  sections = new ArrayList<Section>();
	private Section currentSection = null;
	private int sectionIndex = 0;
	
	private ArrayList<DocItem> 		elements = new ArrayList<DocItem>();
	private ManualResetEvent fillEvent;
	private ManualResetEvent useEvent;
	private final Object countLock = new Object();
	private final Object stopLock = new Object();
	private OfficeDocumentParser parser;

	/**
	 * Ends when the iterator runs out, on interruption, or when isStop() is true after an item has
	 * been added.
	 */
	public void populateElements()
    {
    	try {
    		Iterator<DocItem> iterator = mainDocumentParser.iterator();
            DocItem element;
    		while (iterator.hasNext())
            {   
                element = iterator.next();
    			// The item is taken from the iterator before the wait, so a paused fill already
    			// holds the next item.
    			fillEvent.waitOne();
                currentSection.add(element);
                if (element instanceof Paragraph)
                {
                	Paragraph para = (Paragraph) element;
                	// The breaking paragraph stays in the section it closes. Once the sections run
                	// out, later items go into the last section.
                	if (para.isContainsSection())
                	{
                		sectionIndex++;
                		if (sections.size() > sectionIndex)
                		{
                			currentSection = sections.get(sectionIndex);
                		}
                	}
                }
                elements.add(element);
                // Goes through setCount so that the write takes countLock.
                setCount(getCount() + 1);
                if ((isStop() || bufferCount != -1 && count >= bufferCount) && isStop())
                {
                	setFinished(true);
                    break;
                }
            }
		} 
    	catch (InterruptedException e) 
    	{
    		//do nothing
		}
    	finally
    	{
    		// Runs in every case, including interruption, so a consumer blocked on useEvent always
    		// wakes.
    		setFinished(true);
 		   useEvent.set();
    	}
    }
    
    public boolean isFinished() {
		return finished;
	}
	
	public void setElements(ArrayList<DocItem> elements) {
		this.elements = elements;
	}
	
	public void setFillEvent(ManualResetEvent fillEvent) {
		this.fillEvent = fillEvent;
	}
	
	public void setBufferCount(int bufferCount) {
		this.bufferCount = bufferCount;
	}
	
	public int getCount() {
		return count;
	}
	
	public ManualResetEvent getFillEvent() {
		return fillEvent;
	}
	
	public int getBufferCount() {
		return bufferCount;
	}
	
	public ArrayList<DocItem> getElements() 
    {
		return elements;
	}
	
	/**
	 * An empty list leaves currentSection and sectionIndex as they were.
	 */
	public void setSections(ArrayList<Section> value) {
		this.sections = value;
		if (sections.size() > 0)
		{
			sectionIndex = 0;
			currentSection = sections.get(0);
		}
	}

	public void setStop(boolean stop) {
		synchronized (stopLock)
        {
            this.stop = stop;
        }
	}

	public ArrayList<Section> getSections() {
		return sections;
	}
	
	public boolean isStop() {
		return stop;
	}
	
	public void setUseEvent(ManualResetEvent useEvent) {
		this.useEvent = useEvent;
	}
	
	public ManualResetEvent getUseEvent() {
		return useEvent;
	}

	public void setCount(int count) {
		synchronized (countLock)
        {
            this.count = count;
        }
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
    /**
     * mainDocumentParser stays null when parser is null. fillEvent starts signalled so the first
     * fill does not block, and useEvent starts unsignalled.
     */
    public ElementExtractor(OfficeDocumentParser parser)
    {
    	bufferCount	 	= 100;
    	finished		= false;
    	stop			= false;
    	sections		= new ArrayList<Section>();
    	currentSection  = null;
    	sectionIndex	= 0;
    	this.parser = parser;
    	if (this.parser != null)
    	{
    		this.mainDocumentParser = this.parser.getMainDocumentParser();
    	}
    	fillEvent = new ManualResetEvent(true);
        useEvent = new ManualResetEvent(false);
        fillEvent.set();
        useEvent.reset();
    }
	
}
