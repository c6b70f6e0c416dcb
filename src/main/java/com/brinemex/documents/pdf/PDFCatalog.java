/*
 * Wraps the document catalog dictionary and, before it is written, rebuilds its AcroForm entry.
 * The new entry combines this document's own form (acroForm), the form fields added through
 * doc.getFormFieldFontMap() and the forms of other PDFs queued in doc.acroFormsToMerge.
 * flushReferences must run before write: it calls updateAcroForm and then passes every pendingRefs
 * value through doc.updateIndirectRefs. Objects copied from another PDF go to
 * doc.updateIndirectRefs together with the PDF they came from. write itself only writes dict.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PDFCatalog extends PDFObject {
	
	PDFDict dict;
	
	List fields;
	PDFDict acroForm;
	String text;
	
	/**
	 * Works as a set of catalog key names: only the keys matter, because every value is the same
	 * PDFNull.DUMMY.
	 */
	static HashMap reservedKeys;
	
	static {
		reservedKeys = new HashMap();
		reservedKeys.put("Pages", PDFNull.DUMMY);
		reservedKeys.put("Outlines", PDFNull.DUMMY);
		reservedKeys.put("Type", PDFNull.DUMMY);
		reservedKeys.put("PageLayout", PDFNull.DUMMY);
		reservedKeys.put("PageMode", PDFNull.DUMMY);		
		reservedKeys.put("AcroForm", PDFNull.DUMMY);		
	}
	
	/**
	 * Entries whose values are non-null are passed to doc.updateIndirectRefs by flushReferences,
	 * after the AcroForm has been rebuilt.
	 */
	HashMap pendingRefs;
	PDFDict outlines;
	
	synchronized PDFDict getDict() {
		return dict;
	}
	
	/**
	 * Requires doc.acroFormsToMerge to be non-null. Whichever path runs, the method clears and
	 * nulls that list at the end, so a later updateAcroForm call takes one of the non-merging
	 * branches.
	 */
	private void mergeAcroForm(final PDFStdDocument doc, final HashMap formFieldFontMap) throws IOException, PDFException {		
		ArrayList acroFormsToMerge = doc.acroFormsToMerge;
		if (formFieldFontMap == null && this.acroForm == null && acroFormsToMerge.size() == 1) {
			//simple case where there is only one acroForm to be merged and no form fields are added to this pdf. 
			PDF f = (PDF)acroFormsToMerge.get(0);			
			// Copies the map into a new PDFDict, so the dictionary that updateIndirectRefs changes
			// is the copy and not the merged PDF's catalog object.
			PDFDict acroFormDict = new PDFDict(new HashMap(f.catalog.acroForm.map));
			doc.updateIndirectRefs(f, acroFormDict, true);
			dict.map.put(new PDFName("AcroForm"), acroFormDict);
		}
		else {
			//this is the case where there are multiple pdfs having acroforms or 
			//new form fields are added and have to be merged with the original acroforms.
			HashMap acroFormDict = new HashMap();
			PDFName key = new PDFName("Fields");
			PDFArray acrFile = null;
			if (this.acroForm != null) {
				acrFile = (PDFArray)doc.reader.resolveReference(this.acroForm.getValue(key));
				doc.updateIndirectRefs(doc, acrFile, true);
			}
			// Builds Fields in a fixed order: this document's fields, then the newly added fields,
			// then each queued PDF's fields in list order. Duplicates are not removed.
			List fields = (acrFile == null) ? new ArrayList() : acrFile.getList();
			if (formFieldFontMap != null) {
				fields.addAll(((PDFArray)formFieldFontMap.get(key)).getList());
			}
			int l = acroFormsToMerge.size();
			PDF f = null;
			for (int i = 0; i < l; i++) {
				f = (PDF)acroFormsToMerge.get(i);
				if(f.catalog.acroForm != null) {
					acrFile = (PDFArray)f.reader.resolveReference(f.catalog.acroForm.getValue(key));
					if (acrFile != null) {					
						// A new PDFArray is made before the references are updated, so the source
						// PDF's resolved array is not the object passed in.
						acrFile = new PDFArray(acrFile.getList());
						doc.updateIndirectRefs(f, acrFile, true);
						fields.addAll(acrFile.getList());
					}	
				}
			}
			acroFormDict.put(key, new PDFArray(fields));
			key = new PDFName("");
			PDFName fontKey = new PDFName("Font");
			PDFObject resDict = null, fontDict = null;
			Map resourcesMap = null, fontMap = null;
			if (this.acroForm != null) {
				resDict = (PDFDict)doc.reader.resolveReference(this.acroForm.getValue(key));
				if (resDict != null) {
					resourcesMap = ((PDFDict)resDict).getMap();
					fontDict = (PDFObject)resourcesMap.get(fontKey);
					if (fontDict != null) {	
						// The resolved font dictionary is wrapped in a new PDFDict and stored back
						// into the resources before the references are updated. fontMap is then
						// read again from resourcesMap so that it holds the updated entries.
						fontMap = ((PDFDict)doc.reader.resolveReference(fontDict)).map;
						((PDFDict)resDict).map.put(fontKey, new PDFDict(fontMap));
						doc.updateIndirectRefs(doc, (PDFDict)resDict, true);
						fontMap = ((PDFDict)resourcesMap.get(fontKey)).map;
					}
				}
			}
			if (formFieldFontMap != null) {
				Map fieldResourcesMap = ((PDFDict)formFieldFontMap.get(key)).getMap();
				Map fieldFontMap = ((PDFDict)fieldResourcesMap.get(fontKey)).map;
				if (fontMap == null) {
					fontMap = new HashMap();
				}
				// Font names from added fields overwrite names already taken from this document's
				// own form.
				fontMap.putAll(fieldFontMap);
			}
			
			if (fontMap == null) {
				fontMap = new HashMap();
			}
			PDFDict finalDict = null;
			//get all fonts from resources of acroforms. 
			for (int i = 0; i < l; i++) {
				f = (PDF)acroFormsToMerge.get(i);
				if(f.catalog.acroForm != null) {					
					resDict = (PDFDict)f.reader.resolveReference(f.catalog.acroForm.getValue(key));
					if (resDict != null) {
						Map mergedResourcesMap = ((PDFDict)resDict).getMap();
						fontDict = (PDFObject)mergedResourcesMap.get(fontKey);
						if (fontDict != null) {	
							finalDict = (PDFDict)f.reader.resolveReference(fontDict);
							PDFDict dict = new PDFDict(((PDFDict)finalDict).map);							
							doc.updateIndirectRefs(f, dict, true);
							// putAll runs in list order, so a font name that several queued PDFs
							// share ends up mapped to the entry of the last one.
							fontMap.putAll(dict.map);
						}
					}
				}
			}
			finalDict = new PDFDict(fontMap);
			// Both branches store the merged fonts; the first one also creates the resources map
			// when this document had none.
			if (resourcesMap == null) {
				resourcesMap = new HashMap();
				resourcesMap.put(fontKey, finalDict);
			}
			else {
				resourcesMap.put(fontKey, finalDict);
			}
			acroFormDict.put(key, new PDFDict(resourcesMap));			
			key = new PDFName("NeedAppearances");
			PDFObject obj = null;
			// NeedAppearances precedence: the added fields, then this document's form, then the
			// first queued PDF. Each later source is consulted only when the earlier one yields
			// null.
			if (formFieldFontMap != null) {
				obj = (PDFObject)formFieldFontMap.get(key);
			}
			if (obj == null && this.acroForm != null) {
				obj = this.acroForm.getValue(key);
			}
			if (obj == null) {
				obj = ((PDF)acroFormsToMerge.get(0)).catalog.acroForm.getValue(key);
			}
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName("");
			obj = null;
			// This key does not fall through: if formFieldFontMap exists but lacks the key, this
			// document's form and the queued PDFs are never consulted.
			if (formFieldFontMap != null) {
				obj = (PDFObject)formFieldFontMap.get(key);
			}
			else if (this.acroForm != null) {
				obj = this.acroForm.getValue(key);
			}
			else {
				obj = ((PDF)acroFormsToMerge.get(0)).catalog.acroForm.getValue(key);
			}
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName("");
			obj = null;
			// For this and the next two keys, this document's resolved value wins, and the first
			// queued PDF is used only when that value is null.
			if (this.acroForm != null) {	
				obj = doc.reader.resolveReference(this.acroForm.getValue(key));
				doc.updateIndirectRefs(doc, obj, true);	
			}
			if (obj == null) {
				f = (PDF)acroFormsToMerge.get(0);
				obj = f.reader.resolveReference(f.catalog.acroForm.getValue(key));
				doc.updateIndirectRefs(f, obj, true);	
			}
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName(PDFCCITT4DecodeFilter.decodeString(""));
			obj = null;
			if (this.acroForm != null) {	
				obj = doc.reader.resolveReference(this.acroForm.getValue(key));
				doc.updateIndirectRefs(doc, obj, true);	
			}
			if (obj == null) {
				f = (PDF)acroFormsToMerge.get(0);
				obj = f.reader.resolveReference(f.catalog.acroForm.getValue(key));
				doc.updateIndirectRefs(f, obj, true);	
			}
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName(FontStyle.decodeString(""));
			obj = null;
			if (this.acroForm != null) {	
				obj = doc.reader.resolveReference(this.acroForm.getValue(key));
				doc.updateIndirectRefs(doc, obj, true);	
			}
			if (obj == null) {
				f = (PDF)acroFormsToMerge.get(0);
				obj = f.reader.resolveReference(f.catalog.acroForm.getValue(key));
				doc.updateIndirectRefs(f, obj, true);	
			}
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName(PDFCCITT4DecodeFilter.decodeString(""));
			// This entry is dropped from the rebuilt dictionary even if one of the steps above
			// copied it in.
			acroFormDict.remove(key);
			//write the new acroform dictionary.
			dict.map.put(new PDFName("AcroForm"), new PDFDict(acroFormDict));
			key = new PDFName("Perms");
			// Whenever the form is rebuilt on this path, the catalog's Perms entry is removed; the
			// single-form shortcut above leaves it in place.
			dict.map.remove(key);
		}		
		acroFormsToMerge = null;
		doc.acroFormsToMerge.clear();
		doc.acroFormsToMerge = null;		
	}
	
	String getTextValue(final PDFStdDocument doc) throws IOException, PDFException {
		// A resolved value is cached. When acroForm exists but the entry does not resolve, null is
		// returned and the lookup is repeated on the next call.
		if (text != null) {
			return text;
		}
		if (this.acroForm != null) {
			PDFName key = new PDFName("");
			PDFObject obj = doc.reader.resolveReference(this.acroForm.getValue(key));
			if (obj != null) {
				// The cast assumes the resolved entry is a PDFString; any other type throws
				// ClassCastException.
				text = ((PDFString)obj).getString();
			}				
		}
		else {
			text = "";
		}
		return text;
	}
	
	PDFCatalog(final PDFDict dict) {
		this.dict = dict;
		// The catalog takes its object number from the wrapped dictionary, so writing it keeps
		// that dictionary's identity.
		setObjectNumber(this.dict.getObjectNumber());
		pendingRefs = new HashMap();
	}

	/**
	 * Chooses among four cases. With forms queued, it merges them. With no added fields, it keeps
	 * the existing form after updating its references. With no existing form, the added-field map
	 * becomes the AcroForm. Otherwise it combines the existing form with the added fields without
	 * any queued PDFs.
	 */
	void updateAcroForm(final PDFStdDocument doc) throws IOException, PDFException {
		HashMap formFieldFontMap = doc.getFormFieldFontMap();
		if (doc.acroFormsToMerge != null) {
			mergeAcroForm(doc, formFieldFontMap);			
		}		
		else if (formFieldFontMap == null) {
			if (this.acroForm != null) {
				doc.updateIndirectRefs(doc, this.acroForm, true);
				dict.map.put(new PDFName("AcroForm"), this.acroForm);
			}
		}
		else if (this.acroForm == null) {
			dict.map.put(new PDFName("AcroForm"), new PDFDict(formFieldFontMap));
		}
		else {
			HashMap acroFormDict = new HashMap();
			PDFName key = new PDFName("Fields");
			PDFArray acrFile = (PDFArray)doc.reader.resolveReference(this.acroForm.getValue(key));
			doc.updateIndirectRefs(doc, acrFile, true);
			List fields = (acrFile == null) ? new ArrayList() : acrFile.getList();
			// The added fields follow the existing ones. The added-field map must contain a Fields
			// array, or this line throws.
			fields.addAll(((PDFArray)formFieldFontMap.get(key)).getList());
			acroFormDict.put(key, new PDFArray(fields));			
			key = new PDFName("");
			PDFName fontKey = new PDFName("Font");
			PDFDict resDict = (PDFDict)doc.reader.resolveReference(this.acroForm.getValue(key));
			Map resourcesMap = null;
			PDFObject fontDict = null;
			Map fontMap = null;
			if (resDict != null) {
				resourcesMap = ((PDFDict)resDict).getMap();
				fontDict = (PDFObject)resourcesMap.get(fontKey);
				if (fontDict != null) {	
					fontMap = ((PDFDict)doc.reader.resolveReference(fontDict)).map;
					((PDFDict)resDict).map.put(fontKey, new PDFDict(fontMap));
					doc.updateIndirectRefs(doc, (PDFDict)resDict, true);
					fontMap = ((PDFDict)resourcesMap.get(fontKey)).map;
				}
			}			
			if (fontMap == null) {
				fontMap = new HashMap();
			}
			// The added-field map must hold a resources dictionary with a Font entry. Its fonts
			// overwrite existing fonts of the same name.
			fontMap.putAll(((PDFDict)((PDFDict)formFieldFontMap.get(key)).getMap().get(fontKey)).map);
			if (resourcesMap == null) {
				resourcesMap = new HashMap();
			}
			resourcesMap.put(fontKey, new PDFDict(fontMap));
			acroFormDict.put(key, new PDFDict(resourcesMap));			
			key = new PDFName("NeedAppearances");
			PDFObject obj = (PDFObject)formFieldFontMap.get(key);
			if (obj != null) {				
				acroFormDict.put(key, obj);
			}
			key = new PDFName("");
			obj = (PDFObject)formFieldFontMap.get(key);
			acroFormDict.put(key, obj);
			key = new PDFName("");
			obj = doc.reader.resolveReference(this.acroForm.getValue(key));
			doc.updateIndirectRefs(doc, obj, true);	
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName(FontStyle.decodeString(""));
			obj = doc.reader.resolveReference(this.acroForm.getValue(key));
			doc.updateIndirectRefs(doc, obj, true);	
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName(PDFCCITT4DecodeFilter.decodeString(""));
			obj = doc.reader.resolveReference(this.acroForm.getValue(key));
			doc.updateIndirectRefs(doc, obj, true);	
			if (obj != null) {
				acroFormDict.put(key, obj);
			}
			key = new PDFName(FontStyle.decodeString(""));
			acroFormDict.remove(key);			
			dict.map.put(new PDFName("AcroForm"), new PDFDict(acroFormDict));
			key = new PDFName("Perms");
			dict.map.remove(key);			
		}
	}
	
	synchronized void removeField(final int objectNumber, final int generationNumber, final PDFStdDocument doc) throws IOException, PDFException {
		if(this.acroForm != null) {	
			// The Fields list is resolved once and cached in fields, so repeated removals all act
			// on the same list.
			if (fields == null) {
				PDFName key = new PDFName("Fields");
				PDFObject obj = doc.reader.resolveReference(this.acroForm.getValue(key));
				fields = ((PDFArray)obj).getList();
			}
			// Removes the first entry equal to a new reference with these numbers. Nothing happens
			// when no entry matches or when the document has no AcroForm.
			fields.remove(new PDFIndirectReference(objectNumber, generationNumber));
		}
	}
	
	void flushReferences(final PDFStdDocument doc) throws IOException, PDFException {
		// The AcroForm is rebuilt first, and pending references are updated only after that.
		updateAcroForm(doc);
		if (!pendingRefs.isEmpty()) {			
			Iterator it = pendingRefs.keySet().iterator();
			while (it.hasNext()) {
				PDFObject key = (PDFObject)it.next();
				PDFObject obj = (PDFObject)pendingRefs.get(key);
				if (obj != null) {
					doc.updateIndirectRefs(doc, obj, true);	
				}				
			}			
		}		
	}
	
	synchronized void setDict(PDFDict dict) {
		this.dict = dict;
	}
	
	@Override
	protected int write(PDFWriter out) throws IOException, PDFException {
		return dict.write(out);
	}
}
