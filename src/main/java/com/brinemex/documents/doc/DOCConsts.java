/*
 * String constants naming the streams and text parts of a binary Word document: the WordDocument,
 * Data, 0Table and 1Table streams, the summary information streams with their tag fields, and
 * labels such as MainDocument, Header, FootNote, EndNote, Annotations and TextBox.
 */
package com.brinemex.documents.doc;

public class DOCConsts
{
    public static final String MainDocument = "MainDocument";
    public static final String DocumentSummary = "DocumentSummary";
    public static final String DocumentSummary_Tag = "";
    public static final String SummaryInformation = "SummaryInformation";
    public static final String SummaryInformation_Tag = "";
    public static final String Data = "Data";
    public static final String WordDocument = "WordDocument";
    public static final String Annotations = "Annotations";
    /**
     * Java identifiers cannot begin with a digit, so these field names spell out the leading 0 and
     * 1 of the stream names.
     */
    public static final String ZeroTable = "0Table";
    public static final String OneTable = "1Table";
    public static final String EndNote = "EndNote";
    public static final String FootNote = "FootNote";
    public static final String Header = "Header";
    public static final String TextBox = "TextBox";
    public static final String HeaderTextBox = "HeaderTextBox";
    public static final String Table = "Table";

}
