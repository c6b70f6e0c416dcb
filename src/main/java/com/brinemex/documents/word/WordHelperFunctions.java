package com.brinemex.documents.word;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.WordColumn;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.CheckBoxField;
import com.brinemex.documents.dom.DateField;
import com.brinemex.documents.dom.DropDownListField;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.FieldCode;
import com.brinemex.documents.dom.MergeField;
import com.brinemex.documents.dom.MergeRecField;
import com.brinemex.documents.dom.MergeSeqField;
import com.brinemex.documents.dom.NumPagesField;
import com.brinemex.documents.dom.PageField;
import com.brinemex.documents.dom.TextInputField;
import com.brinemex.documents.enums.FontCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class WordHelperFunctions {

    private static HashMap<String, String> fallbackFonts = new HashMap<String, String>();
    private static HashMap<String, String> fontNameCache = new HashMap<String,String>();
    static {

    	fallbackFonts.put(OutParameters.decodeString(""), "Arial");	
    }
    public static void setEqualColumnWidths(Section section) {

        int columns = section.getColumnsCount();
        float width = section.getPageWidth() - section.getPageMargin().getLeft() - section.getPageMargin().getRight();
        float space = section.getSpaceBetweenColumns();

        width -= space * (columns - 1);
        width /= columns; 

        for (int i = 0; i < columns; i++) {

            WordColumn column = (WordColumn) section.getColumns().get(i);
            column.setWidth(width);

            if (i == columns - 1)
                column.setSpace(0);
            else
                column.setSpace(space);
        }
    }
    private static String resolveFontName(String fontName) {
        String resolvedFontName = "";
        if (fontNameCache.containsKey(fontName)) {
            resolvedFontName = fontNameCache.get(fontName);  
        }
        else {
            resolvedFontName = DocUtils.getActualFontFamilyName(fontName);
            if (resolvedFontName.isEmpty() && fallbackFonts.containsKey(fontName.toLowerCase())) {
            	resolvedFontName = fallbackFonts.get(fontName.toLowerCase());
            }
            fontNameCache.put(fontName, resolvedFontName);
        }

        return resolvedFontName;
    }

    public static FontCategory getFontCategoryForCharacter(char ch) {
        if (
            ('\u0000' <= ch && ch <= '\u007F') ||
            ('\u0080' <= ch && ch <= '\u00F6') ||
            ('\u00D8' <= ch && ch <= '\u00F6') ||
            ('\u00F8' <= ch && ch <= '\u058F') ||
            ('\u10A0' <= ch && ch <= '\u10FF') ||
            ('\u1200' <= ch && ch <= '\u137F') ||
            ('\u13A0' <= ch && ch <= '\u177F') ||
            ('\u1D00' <= ch && ch <= '\u1D7F') ||
            ('\u1E00' <= ch && ch <= '\u1FFF') ||
            ('\u2000' <= ch && ch <= '\u200B') ||
            ('\u2010' <= ch && ch <= '\u2017') ||
            ('\u201F' <= ch && ch <= '\u2029') ||
            ('\u2030' <= ch && ch <= '\u2046') ||
            ('\u204A' <= ch && ch <= '\u245F') ||
            ('\u27C0' <= ch && ch <= '\u2bff') ||
            ('\uD835' <= ch && ch <= '\uD835') ||
            ('\uFB00' <= ch && ch <= '\uFB17') ||
            ('\uFE50' <= ch && ch <= '\uFE6F') ||
            ('\uF000' <= ch && ch <= '\uF0FF')
        ) {
            return FontCategory.LATIN;
        } else if (
            ('\u3099' <= ch && ch <= '\u309A') ||
            ('\u2018' <= ch && ch <= '\u201E')
        ) {
            return FontCategory.EAST_ASIA;
        } else if (
            ('\u0590' <= ch && ch <= '\u074F') ||
            ('\u0780' <= ch && ch <= '\u07BF') ||
            ('\u0900' <= ch && ch <= '\u109F') ||
            ('\u1780' <= ch && ch <= '\u18AF') ||
            ('\u200C' <= ch && ch <= '\u200F') ||
            ('\u202A' <= ch && ch <= '\u202F') ||
            ('\uFB1D' <= ch && ch <= '\uFB4F') ||
            ('\u3099' <= ch && ch <= '\u309A')
        ) {
            return FontCategory.COMPLEX_SCRIPT;
        } else  /* Default for CJK */{
            return FontCategory.EAST_ASIA;
        }

    }

    private static String firstNonEmpty(String[] names ) {
         String empty = "";
       for ( int i = 0 ; i < names.length ; i++) {
          empty = names[ i];
           if ( ! empty.isEmpty()) {
                break;
           }
       }
       return empty;
    }

    public static String getAppropriateFont(String text, String ascii, String ansi, String complexScript, String eastAsia, String fallBackFontName) {
        ascii = resolveFontName(ascii);
        ansi = resolveFontName(ansi);
        complexScript = resolveFontName(complexScript);
        eastAsia = resolveFontName(eastAsia);  
        
        FontCategory fontCategory = FontCategory.LATIN;

        if (text.length() > 0) {
            fontCategory = getFontCategoryForCharacter(text.charAt(0));
        }

        String fontName = "";
        switch (fontCategory) {
            case LATIN: {
        	fontName = firstNonEmpty(new String[] {ascii, ansi, complexScript, eastAsia, fallBackFontName});
        	break;
            }
            case COMPLEX_SCRIPT:  { 
        	fontName = firstNonEmpty(new String[] {complexScript, eastAsia, ascii, ansi, fallBackFontName});
        	break;
            }
            case EAST_ASIA: {
        	fontName = firstNonEmpty(new String[] {eastAsia, complexScript, ascii, ansi, fallBackFontName});
        	break;
            }
        }

        return fontName;
    }
    public static void copyPageItems(FlowBuilder targetParagaph, FlowBuilder sourceParagraph, int pageIndex) {
		
	
	int pageNumber = pageIndex + 1;
	Section targetSection = null;
	boolean isFirstItemInPage = true;
	boolean stopPageRead = false;
	
	 for(Section sourceSection : sourceParagraph.getSections())
	 {
	     isFirstItemInPage = true;
	     for(DocItem item : sourceSection)
	     {
		  int itemPageNumber = item.getPageNumber();
		  if(itemPageNumber == pageNumber)
		     {
			  if(isFirstItemInPage)
			     {
				  targetSection = sourceSection.shallowClone();
				  targetParagaph.getSections().add(targetSection);
				  isFirstItemInPage = false;
			     }	  
			  targetSection.add(item);
	
		     }
		if(itemPageNumber > pageNumber)
		{
		   stopPageRead = true;
		   break;
		}
	     }
	     if(stopPageRead)
	     {
		 break;
	     }
	}
	
    }

    public static int countOccurance(String Tabval, char tabc) {
	int tabcount = 0;
	for(int i = 0; i < Tabval.length(); i++)
	{
	    if(Tabval.charAt(i) == tabc)
	    {
		tabcount++;
	    }
	}
	return tabcount;
    }

    public static final Field getField(IDocument Document, FieldCode fieldCode, ArrayList<Run> result) {
       return getField(Document, fieldCode, result,false) ;
    }
    public static final Field getField(IDocument Document, FieldCode fieldCode, ArrayList<Run> result, boolean isFormField) {
        if(isFormField)
        {
           if("FORMCHECKBOX".equals(fieldCode.getInstruction()))
           {
               CheckBoxField checkBoxField = new CheckBoxField(Document);
               checkBoxField.setFieldCode(fieldCode);
               checkBoxField.setResult(result);

               return checkBoxField;
           }
           else if("FORMDROPDOWN".equals(fieldCode.getInstruction()))
           {
               DropDownListField dropDownField = new DropDownListField(Document);
               dropDownField.setFieldCode(fieldCode);
               dropDownField.setResult(result);
               return dropDownField;
           }
           else if("FORMTEXT".equals(fieldCode.getInstruction()))
           {
               TextInputField textInputField = new TextInputField(Document);
               textInputField.setFieldCode(fieldCode);
               textInputField.setResult(result);
               return textInputField;
           }
        }
        
        if (fieldCode.getInstruction().equals("MERGEFIELD")) {
            MergeField mergeField = new MergeField(Document);
            mergeField.setFieldCode(fieldCode);
            mergeField.setResult(result);
            return mergeField;
        } else if (fieldCode.getInstruction().equals("DATE")) {
            DateField dateField = new DateField(Document);
            dateField.setFieldCode(fieldCode);
            dateField.setResult(result);
            return dateField;
        } else if (fieldCode.getInstruction().equals("MERGEREC")) {
            MergeRecField mergeRecField = new MergeRecField(Document);
            mergeRecField.setFieldCode(fieldCode);
            mergeRecField.setResult(result);
            return mergeRecField;
        } else if (fieldCode.getInstruction().equals("MERGESEQ")) {
            MergeSeqField mergeSeqField = new MergeSeqField(Document);
            mergeSeqField.setFieldCode(fieldCode);
            mergeSeqField.setResult(result);
            return mergeSeqField;
        } else if (fieldCode.getInstruction().equals("PAGE")) {
            PageField pageField = new PageField(Document);
            pageField.setFieldCode(fieldCode);
            pageField.setResult(result);
            return pageField;
        } else if (fieldCode.getInstruction().equals("NUMPAGES")) {
            NumPagesField numPagesField = new NumPagesField(Document);
            numPagesField.setFieldCode(fieldCode);
            numPagesField.setResult(result);
            return numPagesField;
        }

        Field field = new Field(Document);
        field.setFieldCode(fieldCode);
        field.setResult(result);
        return field;
    }
}
