package com.brinemex.documents;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;
import java.util.List;

/**
 * ConverterJobInfoEvent instance stores the Converter job's details such as
 * input/output details and job status.
 * This class is a subclass of {@link EventObject}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterJobInfoEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private List<String> inputFilePathList;
    private List<InputStream> inputStreamList;
	private boolean streamInput;
    private List<String> outputFilePathList;
    private List<OutputStream> outputStreamList;
	private boolean streamOutput;
    private String outputMIMEType;

    /**
	 * 
	 * @return number of input files / input streams for current job
	 */
    public int getInputDocumentCount() {
    	if (streamInput)
    		return inputStreamList.size();
    	else
    		return inputFilePathList.size();
    }
    
    /**
     * 
     * @return number of output files / output streams to receive the results of
     *             current job
     */
    public int getOutputDocumentCount() {
    	if (streamOutput)
    		return outputStreamList.size();
    	else
    		return outputFilePathList.size();
    }    
    
    /**
     * 
     * @return list of output file paths
     */
    public List<String> getOutputFilePathList() {
        return outputFilePathList;
    }
    
    /**
     * 
     * @param source Object that fired the event
     * @param inputFilePathList List of path of input files
     * @param outputFilePathList List of paths of output files
     */
    public ConverterJobInfoEvent(Object source, List<String> inputFilePathList, 
                                List<InputStream> inputStreamList,
                                boolean isStreamInput,
                                List<String> outputFilePathList, 
                                List<OutputStream> outputStreamList,
                                boolean isStreamOutput,
                                String outputMIMEType) {
        super(source);
        this.inputFilePathList = inputFilePathList; 
        this.inputStreamList = inputStreamList;
        this.streamInput = isStreamInput;
        this.outputFilePathList = outputFilePathList;
        this.outputStreamList = outputStreamList;
        this.streamOutput = isStreamOutput;
        this.outputMIMEType = outputMIMEType;
    }

    /**
	 * @return true if converter output is stream or else false
	 */
	public boolean isStreamOutput() {
		return streamOutput;
	}
	
	/**
     * 
     * @return list of path of input files
     */
    public List<String> getInputFilePathList() {
        return inputFilePathList;
    }
    
	/**
	 * Returns input steams added to the converter
	 * @return list of input steams
	 */
	public List<InputStream> getInputStreamList() {
		return inputStreamList;
	}

	/**
	 * Returns the MIME type of the output document to which the main output of the Converter is desired.
	 * @return MIME type of the output document
	 */
	public String getOutputMIMEType() {
		return outputMIMEType;
	}

    /**
     * 
     * @return List of output streams
     */
    public List<OutputStream> getOutputStreamList() {
        return outputStreamList;
    }

    /**
     * @return boolean value true if converter input is stream or else false
     */
    public boolean isStreamInput() {
        return streamInput;
    }

}
