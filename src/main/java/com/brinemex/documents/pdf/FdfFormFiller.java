/*
 * Copies field values from an FDF file into the matching fields of a PDF form. The constructor
 * opens the FDF through a PdfDocumentReader, and every later call resolves indirect references
 * through that reader. readFieldValues follows the trailer's Root to the catalog, then to the FDF
 * dictionary and its field array. processList matches each FDF entry to a PDF field by name,
 * ignoring case, and setValue writes the value into it. When an FDF field has Kids, setValue calls
 * processList again with the form field's child list, so nested fields are matched one level at a
 * time.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.graphics.Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FdfFormFiller {
    /**
     * Assigned once in the constructor and shared by every method that has to resolve an indirect
     * reference in the FDF.
     */
    PdfDocumentReader fdfReader;

    /**
     * @param arrFDFList - contains (child) fdf fields
     * @param formList - contains (child) pdf fields
     */
    public void processList(ArrayList arrFDFList, ArrayList formList) throws PDFException, IOException{
        int count = 0;
        // A null form list returns before arrFDFList is touched, so nothing is filled.
        if(formList == null) return;

         count = arrFDFList.size();
         for (int i = 0; i < count; i++) {
            PDFObject Obj = (PDFObject)arrFDFList.get(i);
            PDFDict dict = null;
            // An entry can be an indirect reference or an inline dictionary; both end up as a
            // PDFDict.
            if(Obj instanceof PDFIndirectReference){
                dict = (PDFDict)fdfReader.dereferObjectFDF(((PDFIndirectReference)Obj).getObjectNumber());
            }
            else{
                dict = (PDFDict)Obj;
            }

            //get the corresponding name; name of this field
            Obj = (PDFObject)dict.getMap().get(new PDFName(""));
            // If the entry lacks the looked-up key, name is null and the entry is skipped.
            PDFString name = (PDFString)Obj;
            PDFFormField field = null;

            if(name != null){
                //check if this field is present in pdf field list; if present, fill value
                for (int j = 0; j < formList.size(); j++) {
                    field = (PDFFormField) formList.get(j);
                    if (field.getName().equalsIgnoreCase(name.getString())) break;
                    // Resetting field on each miss means a search with no match leaves it null and
                    // nothing is written.
                    field = null;
                }
               if (field != null) {
                    //sets the value of the field
                    setValue(dict, field);
                }
         }
    }
    }

    //to read values from the fdf and fill it into the pdf
    public void readFieldValues(PDF doc, ArrayList fieldList) throws PDFException, IOException{

        // A null field list returns before the FDF catalog is read.
        if(fieldList == null) return;

        //get the catalog of the fdf
        PDFDict tempDict = (PDFDict)readRootDict(0);

        //get the FDF dictionary from the catalog
        PDFObject Obj = (PDFObject)tempDict.getMap().get(new PDFName(Font.decodeString("")));
        PDFIndirectReference reference = null;
        // A value that is not a reference is cast straight to a dictionary.
        if(Obj instanceof PDFIndirectReference) reference = (PDFIndirectReference)Obj;

        PDFDict dict = null;
        if(reference != null)
            dict = (PDFDict)fdfReader.dereferObjectFDF(reference.getObjectNumber());
        else
            dict = (PDFDict)Obj;

        //get the fields array from FDF
        Obj = (PDFObject)dict.getMap().get(new PDFName("Fields"));
        PDFArray Fields = null;
        if(Obj instanceof PDFIndirectReference)
            Fields = (PDFArray)fdfReader.dereferObjectFDF(((PDFIndirectReference)Obj).getObjectNumber());
        else
            Fields = (PDFArray)Obj;
        // The FDF's top-level fields are matched against the caller's top-level form fields.
        ArrayList arrFDFList = (ArrayList)Fields.getList();

        //process each field
        processList(arrFDFList, fieldList);
    }

    public FdfFormFiller(File fdfFile) throws IOException, PDFException {
        // Parsing errors in the FDF file surface here, before any fill method can run.
        fdfReader = PdfDocumentReader.fileReaderFDF(fdfFile);
    }

    //func to read the catalog
    public PDFObject readRootDict(int objNo) throws IOException, PDFException {
        PDFObject obj;
        // Reads the trailer at offset 0 and follows its Root entry. Root must be an indirect
        // reference, or the cast fails.
        obj = fdfReader.parseTrailerFdf(0L);
        PDFDict dict = (PDFDict)obj;
        PDFIndirectReference object = (PDFIndirectReference)dict.getMap().get(new PDFName("Root"));
        obj = fdfReader.dereferObjectFDF(object.getObjectNumber());
        return obj;
    }

    /**
     * @param fieldDict - fdf dictionary of that field
     * @param frmfld valid pdf formfield
     */
    public void setValue(PDFDict fieldDict, PDFFormField frmfld) throws IOException, PDFException{
        PDFObject obj;

        // A field with Kids is a branch: its children are matched against the form field's child
        // list, and no value is read at this level.
        if (fieldDict.getMap().containsKey(new PDFName("Kids"))) {

            obj = (PDFObject) fieldDict.getMap().get(new PDFName("Kids"));
            PDFArray kids = null;
            if (obj instanceof PDFIndirectReference) {
                kids = (PDFArray) fdfReader.dereferObjectFDF(((PDFIndirectReference) obj).getObjectNumber());
            } else {
                kids = (PDFArray) obj;
            }

            //process these kids Fields
            processList((ArrayList) kids.getList(), (ArrayList) frmfld.getChildList());
        } else {
            // Null when the FDF field has no value, and every case then leaves the form field
            // unchanged.
            PDFObject fVObject = (PDFObject) fieldDict.getMap().get(new PDFName(""));
            // The casts show the codes used: 2 text, 3 radio button, 4 check box, 5 list box, 6
            // combo box. Any other code falls through and writes nothing.
            switch (frmfld.getType()) {

                case 2:
                    PDFString text = (PDFString) fVObject;
                    if (text != null) frmfld.setValue(text.getString());
                    break;

                case 3:
                    // The value may be a string or a name. A case-insensitive "Off" sets state 0,
                    // and anything else sets state 1, so /Yes gives 1. A non-null value of another
                    // type leaves val empty, which also gives 1.
                    String val = "";
                    if (fVObject instanceof PDFString) {
                        val = ((PDFString) fVObject).getString();
                    } else if (fVObject instanceof PDFName) {
                        val = ((PDFName) fVObject).getString();
                    }
                    PDFFormRadioButton frmrdBtn = (PDFFormRadioButton) frmfld;
                    if (fVObject != null) {
                        if (val.equalsIgnoreCase("Off")) {
                            frmrdBtn.setState(0);
                        } else {
                            frmrdBtn.setState(1);
                        }
                    }
                    break;

                case 4:
                    String strVal = "";
                    if (fVObject instanceof PDFString) {
                        strVal = ((PDFString) fVObject).getString();
                    } else if (fVObject instanceof PDFName) {
                        strVal = ((PDFName) fVObject).getString();
                    }
                    PDFFormCheckBox frmCb = (PDFFormCheckBox) frmfld;
                    if (fVObject != null) {
                        if (strVal.equalsIgnoreCase("Off")) {
                            frmCb.setState(0);
                        } else {
                            frmCb.setState(1);
                        }
                    }
                    break;

                case 5:
                    PDFFormListBox flb = (PDFFormListBox) frmfld;
                    // str is scoped to the whole switch block, so case 6 reuses it and assigns it
                    // before each read.
                    PDFString str = new PDFString("");
                    if (fVObject instanceof PDFString) {
                        str = (PDFString) fVObject;
                        flb.setValue(str.getString());
                    } else if (fVObject instanceof PDFArray) {
                        // An array value is a multiple selection, and each element must be a
                        // PDFString.
                        List lst = new ArrayList<String >();
                        int ct = ((PDFArray)fVObject).getList().size();
                        for (int cnt = 0; cnt < ct; cnt++) {
                            lst.add(((PDFString)((PDFArray) fVObject).getList().get(cnt)).getString());
                        }
                        flb.setSelectedItemValues(lst);
                    }
                    break;

                case 6:
                    PDFFormComboBox fcb = (PDFFormComboBox) frmfld;
                    if (fVObject instanceof PDFString) {
                        str = (PDFString) fVObject;
                        fcb.setValue(str.getString());
                    } else if (fVObject instanceof PDFArray) {
                        // Impl always picks the first item in the PDFArray, if
                        // any.
                        if (((PDFArray) fVObject).getList().size() >= 1) {
                            str = (PDFString) ((PDFArray) fVObject).getList().get(0);
                            fcb.setValue(str.getString());
                        }
                    }
                    break;
            }
        }
    }

}
