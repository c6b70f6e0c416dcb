package com.brinemex.documents.dom;

import com.brinemex.core.dom.RunProperties;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.enums.FieldInstruction;
import com.brinemex.documents.enums.FieldType;
import com.brinemex.documents.word.WordConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a field code
 */
public class FieldCode {
	
	private String code;
	private String instruction;
	private FieldInstruction fieldInstruction;
	private FieldType fieldType;
	private List<String> generalFormatSwitches;
	private String dateTimeFormat;
	private List<String> switchArguments;
	private List<String> specificArguments;
	private RunProperties charFormatRunProperties;
	private HashMap<String, String> fieldSpecificSwitches;
	private String mergeFieldName;
	private boolean mergeRelatedField;
	
	/**
	 * Constructs an empty instance of {@link FieldCode}.
	 */
	
	public FieldCode(){
		mergeRelatedField = false;
		fieldSpecificSwitches = new HashMap<String, String>();
		code = "";
		instruction = "";
		generalFormatSwitches = new ArrayList<String>();
		dateTimeFormat = "";
		switchArguments = new ArrayList<String>();
		specificArguments = new ArrayList<String>();
	}

	/**
	 * Returns a deep copy of the current instance.
	 * @return A deep copy of the current instance.
	 */
	@Override
	public FieldCode clone() {
		FieldCode code = new FieldCode();
		copyInto(this, code);
		return code;
	}
	
	private void copyInto(FieldCode source, FieldCode dest){
		if(source.charFormatRunProperties != null)
			dest.charFormatRunProperties = source.charFormatRunProperties.clone();
		dest.setCode(source.code);
	}
	
	/**
	 * Sets the character format run properties of the field.
	 * @param mRunProperties The run properties to be set.
	 */
	public void setCharFormatRunProperties(RunProperties mRunProperties) {
		charFormatRunProperties = mRunProperties;
		
	}
	 /**
	  * Gets the character format run properties of the field.
	 * @return The run properties associated with the field.
	 */
	public RunProperties getCharFormatRunProperties() {
		return charFormatRunProperties;
	}
	/**
	 * Returns the text formating switches attached with a document.
	 * @return The text formating switches attached with a document.
	 */
	public List<String> getGeneralFormatSwitches() {
		return generalFormatSwitches;
	}
	/**
	 * Sets the format switches asociated with a field.
	 * @param mGeneralFormatSwitches The list of format switches to be set.
	 */
	public void setGeneralFormatSwitches(List<String> mGeneralFormatSwitches) {
		generalFormatSwitches = mGeneralFormatSwitches;
	}
	/**
	 * Returns the dateTimeFormat string
	 * @return The dateTimeFormat string.
	 */
	public String getDateTimeFormat() {
		return dateTimeFormat;
	}
	/**
	 * Sets the date time format to be associated with this field.
	 * @param mDateTimeFormat The date time format to be set.
	 */
	public void setDateTimeFormat(String mDateTimeFormat) {
		dateTimeFormat = mDateTimeFormat;
	}
	/**
	 * 
	 * @return Determines if the field is part of a mail merge document
	 */
	public boolean isMergeRelatedField() {
		return mergeRelatedField;
	}
	/**
	 * 
	 * @param mIsMergeRelatedField A boolean value to set the field to be a part of a mail merge document or not.
	 */
	public void setMergeRelatedField(boolean mIsMergeRelatedField) {
		mergeRelatedField = mIsMergeRelatedField;
	}
	/**
	 * Returns the name of the field in case it is a mail merge field.
	 * @return The name of the field in case it is a mail merge field.
	 */
	public String getMergeFieldName(){
		return mergeFieldName;
	}
	/**
	 * 
	 * @param mMergeFieldName Name to set to the mail merge field.
	 */
	public void setMergeFieldName(String mMergeFieldName){
		mergeFieldName = mMergeFieldName ;
	}
	/**
	 * 
	 * @return A map containing the field specific switches and arguments together.
	 */
	public HashMap<String, String> getFieldSpecificSwitches() {
		return fieldSpecificSwitches;
	}
	/**
	 * 
	 * @param mFieldSpecificSwitches List of field specific switches to be set.
	 */
	public void setFieldSpecificSwitches(
			HashMap<String, String> mFieldSpecificSwitches) {
		this.fieldSpecificSwitches = mFieldSpecificSwitches;
	}
	/**
	 * Returns the instruction based on the instruction string.
	 * @return The fieldInstruction.
	 */
	public FieldInstruction getFieldInstruction() {
		return fieldInstruction;
	}
	/**
	 * Returns the fieldType based on the instruction string.
	 * @return The fieldType.
	 */
	public FieldType getFieldType(){
		return fieldType;
	}
	/**
	 * Returns the instruction string.
	 * @return The instruction string.
	 */
	public String getInstruction(){
		return instruction;
	}
	/**
	 * Sets the instruction string.
	 * @param instruction The instruction string to be set.
	 */
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	/**
	 * @return The whole field code string.
	 */
	public String getCode() {
		String result = code;
		for(Map.Entry<String, String> entry : fieldSpecificSwitches.entrySet()){
			int startIndex = result.indexOf(entry.getKey());
			startIndex += entry.getKey().length() + 1;
			int substringLength = 0;
			if(result.charAt(startIndex) == '"'){
				int endIndex;
				for(endIndex = startIndex + 1; result.charAt(endIndex - 1) != '\\' && result.charAt(endIndex) == '"'; endIndex++)
					;
				substringLength = endIndex - startIndex;
			}
			
			else			
				substringLength = result.indexOf(' ', startIndex) - startIndex;
			result = result.substring(0, startIndex) + result.substring(startIndex + substringLength);
			result = result.substring(0, startIndex) + SearchElement.decodeString("") + normalizeFieldValue(entry.getValue()) + "\"" + result.substring(startIndex);
		}
		return result;
	}
	
	private String normalizeFieldValue(String mValue){
		String result = mValue;
		result = result.replace(PageLayout.decodeString(""), SearchElement.decodeString(""));
		result = result.replace("\"", PageLayout.decodeString(""));
		return result;
	}
	/**
	 * Sets the fieldCode for the field.
	 * @param mCode The string to be set as the field code.
	 */
	public void setCode(String mCode)
	{	
		try{
			if(code != mCode)
			{
				reset();
				int i = 1;
				ArrayList<String> temp = new ArrayList<String>(Arrays.asList(mCode.split(PageLayout.decodeString(""))));
				for(i = 0; i < temp.size(); i++){
					if(temp.get(i).isEmpty()){
						temp.remove(i);
						i--;
					}else if(temp.get(i).contains(SearchElement.decodeString(""))){
						temp.set(i, temp.get(i).replace(PageLayout.decodeString(""), SearchElement.decodeString("")));
					}
				}
				
				if(temp.get(0) != null){
					instruction = temp.get(0);
					instruction = instruction.toUpperCase();
					fieldType = classifyFieldType(instruction);
					fieldInstruction = parseInstruction(instruction);
					if(fieldType == FieldType.DOC_INFO && temp.size() > 2){
						fieldType = classifyFieldType(temp.get(1).toUpperCase());
					}
					i = 1;
					if(instruction.compareTo("MERGEFIELD") == 0){
						mergeRelatedField = true;
						mergeFieldName = temp.get(1);
						i = 2;
					}
					int mergeFieldFormatIndex = temp.size() - 1;
					if("MERGEFORMAT".compareTo(temp.get(mergeFieldFormatIndex)) == 0){
						mergeFieldFormatIndex--;
						if(temp.get(mergeFieldFormatIndex).equals(PageLayout.decodeString(""))){
							mergeFieldFormatIndex--;
						}						
					}
					else if("CHARFORMAT".compareTo(temp.get(mergeFieldFormatIndex)) == 0){
						mergeFieldFormatIndex--;
						if(temp.get(mergeFieldFormatIndex).equals(SearchElement.decodeString("")))
							mergeFieldFormatIndex--;
					}
					for(i = i; i < mergeFieldFormatIndex; i++){
						if(temp.get(i).matches(PageLayout.decodeString(""))){
							String key = temp.get(i);
							if(!temp.get(i + 1).matches(SearchElement.decodeString(""))){
								i++;
								String value = "";
								if(temp.get(i).charAt(0) == '"' && temp.get(i).charAt(temp.get(i).length() - 1) == '"'){
									value = temp.get(i).substring(1, temp.get(i).length() - 1);
								}else if(temp.get(i).charAt(0) == '"'){
									value = temp.get(i).substring(1);
									i++;
									while(i <= mergeFieldFormatIndex && temp.get(i).charAt(temp.get(i).length() - 1) != '"'){
										value += temp.get(i);
										i++;
									}
									value += temp.get(i).substring(0 , temp.get(i).length() - 1);
								}else{
									value = temp.get(i);
								}
								fieldSpecificSwitches.put(key, stripSwitchMarkers(value));
							}
						}
						if(temp.get(i).equals(PageLayout.decodeString(""))){
							i++;
							while (i <= mergeFieldFormatIndex && 
									!(temp.get(i).equals(SearchElement.decodeString("")) ||
									 temp.get(i).equals(PageLayout.decodeString("")))) 
							{
								int quoteLocation;
								quoteLocation = temp.get(i).indexOf("\"");
								if(quoteLocation != -1){
									String lastQuote = temp.get(i).substring(quoteLocation + 1);
									if(lastQuote.contains("\"")){
										//these are both the values contained in the same word.
										dateTimeFormat +=  temp.get(i).substring(quoteLocation + 1, quoteLocation + 1 + lastQuote.indexOf("\"")) + SearchElement.decodeString("");
										i++;
									}else{
										dateTimeFormat +=  temp.get(i).substring(quoteLocation + 1) + PageLayout.decodeString("");								
										i++;
									}
									while(i < mergeFieldFormatIndex && !temp.get(i).contains("\"")){
										dateTimeFormat += temp.get(i) + SearchElement.decodeString("");
										i++;
									}
									if(i <= mergeFieldFormatIndex){
										dateTimeFormat += temp.get(i).substring(0, temp.get(i).indexOf("\""));
									}
								}
								if(i <= mergeFieldFormatIndex)
									switchArguments.add(temp.get(i++));
							}
							dateTimeFormat = dateTimeFormat.replace(PageLayout.decodeString(""), SearchElement.decodeString(""));
							i--;
						}
						if(temp.get(i).equals(PageLayout.decodeString(""))){
							i++;
							while(i <= mergeFieldFormatIndex && !(temp.get(i).equals(SearchElement.decodeString("")) || temp.get(i).equals(PageLayout.decodeString("")))){
								generalFormatSwitches.add(temp.get(i));
								i++;
							}
							i--;
						}
						if(temp.get(i).equals(SearchElement.decodeString(""))){
							i++;
							while(i <= mergeFieldFormatIndex && !(temp.get(i).equals(PageLayout.decodeString("")) || temp.get(i).equals(SearchElement.decodeString("")))){
								specificArguments.add(temp.get(i));
								i++;
							}
							i--;
						}
					}
					
					
				}
				code = mCode;				
			}
			
		}catch (Exception e) {
			code = mCode;
		}		
		
	}
	
	private String stripSwitchMarkers(String mValue) {
		String result = mValue;
		String[] escapes = {PageLayout.decodeString(""), SearchElement.decodeString(""), PageLayout.decodeString(""), SearchElement.decodeString(""), PageLayout.decodeString(""), SearchElement.decodeString("")};
		for(String s : escapes)
			result = result.replace(s, "");
		return result;
	}
	
	private FieldInstruction parseInstruction(String instruction){
		if("PAGE".compareTo(instruction) == 0)
			return FieldInstruction.PAGE;
		else if("NUMPAGES".compareTo(instruction) == 0)
			return FieldInstruction.NUM_PAGES;
		else return FieldInstruction.NONE;
	}
	private FieldType classifyFieldType(String instruction){
		if(WordConstants.DateTimeFields.contains(instruction))
			return FieldType.DATE_TIME;
		else if("DOCPROPERTY".contains(instruction))
			return FieldType.DOC_INFO;
		else if("Author".toUpperCase().contains(instruction))
			return FieldType.AUTHOR;
		else if("Subject".toUpperCase().contains(instruction))
			return FieldType.SUBJECT;
		else if("Keywords".toUpperCase().contains(instruction))
			return FieldType.KEYWORDS;
		else if("Title".toUpperCase().contains(instruction))
			return FieldType.TITLE;
		else return FieldType.NOT_DEFINED;
	}
	
	private void reset(){
		instruction = "";
		fieldType = FieldType.NOT_DEFINED;
		mergeRelatedField = false;
		mergeFieldName = "";
		generalFormatSwitches.clear();
		dateTimeFormat = "";
		switchArguments.clear();
		specificArguments.clear();
	}
	
}
