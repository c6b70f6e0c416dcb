/*
 * Builds the AcroForm entry of an output catalog by merging interactive-form dictionaries from
 * several loaded PDFs, and writes itself by writing that catalog. updateReferences runs the merge
 * first and then rewrites the indirect references of every non-null value in indirectRefs.
 * mergeAcroForm handles the base dictionary (acroFormDict) and the last-loaded form info from the
 * document, and hands off to mergeAcroFormList when the document holds a queue of further PDFs.
 * Fields arrays are concatenated in source order, and font maps are combined with putAll, so a
 * later source's font with the same resource name replaces an earlier one. Whenever dictionaries
 * are actually combined rather than copied, the Perms entry is also removed from the catalog.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the catalog object: it carries the catalog's object number and delegates writing
 * to it.
 */
class AcroFormHandler extends PDFObject
{
   /**
    * Catalog whose map receives the merged AcroForm entry; write() emits this dictionary directly.
    */
   PDFDict catalog;
   /**
    * AcroForm dictionary of the base document, read through iDoc.reader; when null the merge takes
    * its simpler paths.
    */
   PDFDict acroFormDict;
   /**
    * Fields list cached by the first removeField call; later calls remove from this same list
    * object.
    */
   List fieldList;
   /**
    * Only the values matter: each non-null value gets its indirect references rewritten in
    * updateReferences, and the keys just lead to them.
    */
   HashMap indirectRefs;
   /**
    * Cache for getFieldName; null means not yet found.
    */
   String fieldName;
   /**
    * Catalog key names kept as map keys; the placeholder value is never read here, only the keys
    * carry meaning.
    */
   static HashMap RESERVED_KEYS = new HashMap();
   static
   {
      RESERVED_KEYS.put("Pages", PDFNull.DUMMY);
      RESERVED_KEYS.put("Outlines", PDFNull.DUMMY);
      RESERVED_KEYS.put("Type", PDFNull.DUMMY);
      RESERVED_KEYS.put("PageLayout", PDFNull.DUMMY);
      RESERVED_KEYS.put("PageMode", PDFNull.DUMMY);
      RESERVED_KEYS.put("AcroForm", PDFNull.DUMMY);
   }

   /**
    * Writing the catalog means the output gets whatever AcroForm and Perms entries the merge left
    * in catalog.map, so the merge has to run before this.
    */
   @Override
   protected int write(PDFWriter iFmt) throws IOException, PDFException
   {
      return catalog.write(iFmt);
   }

   /**
    * Taking the catalog's object number lets references to this handler resolve to the catalog's
    * slot.
    */
   AcroFormHandler(PDFDict iCatalog)
   {
      this.catalog = iCatalog;
      this.setObjectNumber(catalog.getObjectNumber());
      indirectRefs = new HashMap();
   }

   /**
    * Replaces the catalog used by later merges and by write(); the object number copied in the
    * constructor stays as it was.
    */
   synchronized void setCatalog(PDFDict iCatalog)
   {
      this.catalog = iCatalog;
   }

   synchronized PDFDict getCatalog()
   {
      return catalog;
   }

   /**
    * Does nothing without a base AcroForm. Otherwise the Fields array is resolved once and its
    * list cached, and List.remove drops the first entry equal to a reference built from objNum and
    * genNum.
    */
   synchronized void removeField(int objNum, int genNum, PDFStdDocument iDoc)
      throws IOException, PDFException
   {
      if (acroFormDict != null)
      {
         if (fieldList == null)
         {
            PDFName fieldsName = new PDFName("Fields");
            PDFArray fields = (PDFArray)iDoc.reader.resolveReference(
               acroFormDict.getValue(fieldsName));
            fieldList = fields.getList();
         }
         fieldList.remove(new PDFIndirectReference(objNum, genNum));
      }
   }

   /**
    * Returns the cached value when present. With no base AcroForm a fixed value is cached; with a
    * base AcroForm lacking the entry, fieldName stays null, null is returned and the next call
    * looks again.
    */
   String getFieldName(PDFStdDocument iDoc) throws IOException, PDFException
   {
      if (fieldName != null)
         return fieldName;
      if (acroFormDict != null)
      {
         PDFName name = new PDFName("");
         PDFObject nameValue = iDoc.reader.resolveReference(acroFormDict.getValue(name));
         // The resolved entry must be a PDFString, or the cast throws ClassCastException.
         if (nameValue != null)
            fieldName = ((PDFString)nameValue).getString();
      } else
         fieldName = "";

      return fieldName;
   }

   /**
    * Merging first matters because it reads acroFormDict and the document's pending queue; the
    * reference rewrite then runs on every stored value against iDoc.
    */
   void updateReferences(PDFStdDocument iDoc) throws IOException, PDFException
   {
      mergeAcroForm(iDoc);
      if (!indirectRefs.isEmpty())
      {
         Iterator itr = indirectRefs.keySet().iterator();
         while (itr.hasNext())
         {
            PDFObject obj = (PDFObject)itr.next();
            PDFObject value = (PDFObject)indirectRefs.get(obj);
            if (value != null)
               iDoc.updateIndirectRefs(iDoc, value, true);
         }
      }
   }

   void mergeAcroForm(PDFStdDocument iDoc) throws IOException, PDFException
   {
      /*
       * Merges the AcroForm entries into the catalog. 'formFieldFontInfo'
       * holds the AcroForm entries of the last PDF loaded and
       * 'acroFormsToMerge' the other PDFs, if any, whose AcroForm dicts are
       * merged as well. The indirect references of 'acroFormDict' are
       * updated before it is put into the catalog.
       */
      HashMap formFieldFontInfo = iDoc.getFormFieldFontMap();
      // A pending queue sends every case to mergeAcroFormList, even those with only one source.
      if (iDoc.acroFormsToMerge != null)
         mergeAcroFormList(iDoc, formFieldFontInfo);
      else
      {
         // Three cases without a queue: no last-loaded info (only the base dictionary, if any, is
         // rewritten and installed), info but no base (the info map is wrapped as the new
         // AcroForm), or both (fields and fonts are combined below).
         if (formFieldFontInfo == null) // only one PDF with AcroForm or NONE
         {
            if (acroFormDict != null)
            {
               iDoc.updateIndirectRefs(iDoc, acroFormDict, true);
               catalog.map.put(new PDFName("AcroForm"), acroFormDict);
            }
         } else if (acroFormDict == null) // only from one PDF - take that dict
            catalog.map.put(new PDFName("AcroForm"), new PDFDict(formFieldFontInfo));
         else // we need to merge from the other PDF
         { // Create new PDFDict and merge the last PDF's AcroForm dict with
            // this
            HashMap acroFormMap = new HashMap();
            PDFArray fields = null;
            PDFName fieldsName = new PDFName("Fields");
            // Get Fields arrary from previous PDF's acroForm
            fields = (PDFArray)iDoc.reader.resolveReference(acroFormDict.getValue(fieldsName));
            iDoc.updateIndirectRefs(iDoc, fields, true);
            List fieldsArray = (fields == null ? new ArrayList() :
               fields.getList());

            // Now add the 'fields' arrary from last PDF loaded.
            List fieldsArrayCur =
               ((PDFArray)formFieldFontInfo.get(fieldsName)).getList();
            // Last-loaded fields follow the base fields, so base [a, b] and current [c] give [a,
            // b, c].
            fieldsArray.addAll(fieldsArrayCur);

            // Set the merged array
            PDFArray mergeFields = new PDFArray(fieldsArray);
            acroFormMap.put(fieldsName, mergeFields);

            // Now add the font resources from prev PDF's acroform dict
            PDFName fontName = new PDFName("");
            PDFName fontDict = new PDFName("Font");
            // The base resources may be an indirect reference, so they are resolved through the
            // reader before use.
            PDFDict resDict = (PDFDict)iDoc.reader.resolveReference
               (acroFormDict.getValue(fontName));
            Map resDictMap = null;
            Map resFontDictMap = null;
            if (resDict != null)
            {
               resDictMap = resDict.getMap();
               PDFObject fontRef = (PDFObject)resDictMap.get(fontDict);
               if (fontRef != null)
               {
                  // The font subdictionary is resolved, wrapped in a new PDFDict and put back into
                  // resDict before the rewrite, and the map is then read back from the stored
                  // dictionary so later additions land in that map.
                  resFontDictMap = ((PDFDict)iDoc.reader.resolveReference(fontRef)).map;

                  // Correct the map of base PDF
                  resDict.map.put(fontDict, new PDFDict(resFontDictMap));
                  iDoc.updateIndirectRefs(iDoc, resDict, true);

                  PDFDict tmpRes = (PDFDict)resDictMap.get(fontDict);
                  resFontDictMap = tmpRes.map;

               }
            }
            if (resFontDictMap == null)
               resFontDictMap = new HashMap();
            // Now get the font entries from formFieldFontInfo map
            PDFDict resFontDict = (PDFDict)formFieldFontInfo.get(fontName);
            Map resFontDictMapCur = resFontDict.getMap();
            resFontDict = (PDFDict)resFontDictMapCur.get(fontDict);
            Map resFontDictCur = resFontDict.map;
            // Last-loaded fonts win on name clashes: base {F1:x, F2:y} plus current {F2:z} gives
            // {F1:x, F2:z}.
            resFontDictMap.putAll(resFontDictCur);

            // Create the new resource entry now
            if (resDictMap == null)
            {
               resDictMap = new HashMap();
            }
            resDictMap.put(fontDict, new PDFDict(resFontDictMap));
            resDict = new PDFDict(resDictMap);
            acroFormMap.put(fontName, resDict);

            // Now add 'NeedAppearance' flag if any present in this PDF
            PDFObject needAppear =
               (PDFObject)formFieldFontInfo.get(new PDFName("NeedAppearances"));
            // NeedAppearances comes only from the last-loaded info; a base value is not carried
            // over on this path.
            if (needAppear != null)
               acroFormMap.put(new PDFName("NeedAppearances"), needAppear);
            // Now copy the entry from formFieldFontInfo
            acroFormMap.put(new PDFName(""),
               formFieldFontInfo.get(new PDFName("")));

            // Now add further entries from the previous PDF's acroform dict
            // if any
            PDFObject obj;
            // The next three entries come from the base dictionary, each rewritten against iDoc
            // and added only when it resolves to something.
            PDFName name = new PDFName("");
            obj = iDoc.reader.resolveReference(acroFormDict.getValue(name));
            iDoc.updateIndirectRefs(iDoc, obj, true);
            if (obj != null)
               acroFormMap.put(name, obj);

            name = new PDFName(TXTReaderFormatterSettings.decodeText(
               ""));
            obj = iDoc.reader.resolveReference(acroFormDict.getValue(name));
            iDoc.updateIndirectRefs(iDoc, obj, true);
            if (obj != null)
               acroFormMap.put(name, obj);

            name = new PDFName(DocumentEvent.decodeString(""));
            obj = iDoc.reader.resolveReference(acroFormDict.getValue(name));
            iDoc.updateIndirectRefs(iDoc, obj, true);
            if (obj != null)
               acroFormMap.put(name, obj);

            // Remove this key if present
            name = new PDFName(TXTReaderFormatterSettings.decodeText(
               ""));
            // Removing this key after all copies guarantees it is absent from the merged
            // dictionary whatever the sources held.
            acroFormMap.remove(name);

            // Add the newly created 'AcroForm' dict to catlog
            catalog.map.put(new PDFName("AcroForm"), new PDFDict(acroFormMap));

            // Now remove the'Perms' entry from the catalog entry
            catalog.map.remove(new PDFName("Perms"));
         }
      }
   }

   /**
    * Merges the base dictionary, the last-loaded info and each queued PDF's AcroForm. A single
    * queued PDF with neither other source is copied through a shallow new map and rewritten
    * against that PDF. Otherwise fields go in the order base, last-loaded, then queued PDFs in
    * list order, and fonts are combined in the same order with later names winning. At the end the
    * queue is emptied and detached, so a later mergeAcroForm call takes the non-queue path.
    */
   private void mergeAcroFormList(PDFStdDocument iDoc, HashMap formFieldFontInfo)
      throws IOException, PDFException
   {
      ArrayList acroFormList = iDoc.acroFormsToMerge;

      // AcroForm
      if (formFieldFontInfo == null && acroFormDict == null &&
         acroFormList.size() == 1)
      {
         PDF pdf = (PDF)acroFormList.get(0);
         PDFDict dict = new PDFDict(new HashMap(pdf.catalog.acroForm.map));
         // References are rewritten relative to the PDF they came from, which is passed as the
         // first argument.
         iDoc.updateIndirectRefs(pdf, dict, true);
         catalog.map.put(new PDFName("AcroForm"),dict);
      } else
      {
         HashMap acroFormMap = new HashMap();
         PDFArray fields = null;
         PDFName fieldsName = new PDFName("Fields");
         if (acroFormDict != null)
         {
            // The base Fields array is rewritten against iDoc, as queued arrays are below against
            // their own PDF.
            fields = (PDFArray)iDoc.reader.resolveReference(acroFormDict.getValue(fieldsName));
            iDoc.updateIndirectRefs(iDoc, fields, true);
         }
         List fieldsArray = (fields == null ? new ArrayList() :
                 fields.getList());
         // Last-loaded fields are appended right after the base fields.
         if (formFieldFontInfo != null)
         {
            List fieldsArrayCur =
               ((PDFArray)formFieldFontInfo.get(fieldsName)).getList();
            fieldsArray.addAll(fieldsArrayCur);
         }

         int sz = acroFormList.size();
         PDF p = null;
         for (int idx = 0; idx < sz; ++idx)
         {
            p = (PDF)acroFormList.get(idx);
            // Queued PDFs without an AcroForm add nothing to fields or fonts.
            if (p.catalog.acroForm != null)
            {
               fields = (PDFArray)p.reader.resolveReference(p.catalog.acroForm.getValue(fieldsName));
               if (fields != null)
               {
                  // making copy so that we can update and still have original
                  // data as we might turn around and use the same PDF object
                  fields = new PDFArray(fields.getList());
                  iDoc.updateIndirectRefs(p, fields, true);
                  List arrList = fields.getList();
                  fieldsArray.addAll(arrList);
               }
            }
         }
         PDFArray mergeFields = new PDFArray(fieldsArray);
         acroFormMap.put(fieldsName, mergeFields);

         // font resources
         PDFName resName = new PDFName("");
         PDFName fontName = new PDFName("Font");
         PDFDict resDict = null;
         Map resDictMap = null;
         Map resFontDictMap = null;
         if (acroFormDict != null)
         {
            // Same handling as the non-queue path: base fonts are resolved, put back inline,
            // rewritten against iDoc, then read back.
            resDict = (PDFDict)iDoc.reader.resolveReference(acroFormDict.getValue(resName));
            if (resDict != null)
            {
               resDictMap = resDict.getMap();
               PDFObject fontDictRef = (PDFObject)resDictMap.get(fontName);
               if (fontDictRef != null)
               {
                  resFontDictMap = ((PDFDict)iDoc.reader.resolveReference(fontDictRef)).map;
                  // changing base PDF's resources
                  resDict.map.put(fontName,new PDFDict(resFontDictMap));
                  iDoc.updateIndirectRefs(iDoc, resDict, true);
                  PDFDict tmpRes = (PDFDict)resDictMap.get(fontName);
                  resFontDictMap = tmpRes.map;

               }
            }
         }
         // Last-loaded fonts go over base fonts with equal names.
         if (formFieldFontInfo !=null)
         {
            resDict = (PDFDict)formFieldFontInfo.get(resName);
            Map resDictMapInfo = resDict.getMap();
            resDict = (PDFDict)resDictMapInfo.get(fontName);
            Map resFontDictMapCur = resDict.map;
            if (resFontDictMap == null)
               resFontDictMap = new HashMap();
            resFontDictMap.putAll(resFontDictMapCur);
         }
         if (resFontDictMap == null)
            resFontDictMap = new HashMap();
         PDFDict resFontCur;
         Map resDictMapCur;
         // Each queued PDF's fonts are copied into a fresh dictionary, rewritten against that PDF
         // and added last, so an F1 in the base is replaced by an F1 from any queued PDF.
         for (int idx = 0; idx < sz; ++idx)
         {
            p = (PDF)acroFormList.get(idx);
            if (p.catalog.acroForm != null)
            {
               resDict = (PDFDict)p.reader.resolveReference(p.catalog.acroForm.getValue(resName));
               if (resDict != null)
               {
                  resDictMapCur = resDict.getMap();
                  PDFObject fontDictRef = (PDFObject)resDictMapCur.get(fontName);
                  if (fontDictRef != null)
                  {
                     resFontCur = ((PDFDict)p.reader.resolveReference(fontDictRef));
                     resFontCur = new PDFDict(resFontCur.map);
                     iDoc.updateIndirectRefs(p ,resFontCur, true);
                     resFontDictMap.putAll(resFontCur.map);
                  }
               }
            }
         }
         if (resDictMap == null)
         {
            resDictMap = new HashMap();
            resDictMap.put(fontName, new PDFDict(resFontDictMap));
         } else
         {
            resDictMap.put(fontName, new PDFDict(resFontDictMap));
         }
         resDict = new PDFDict(resDictMap);
         acroFormMap.put(resName, resDict);

         //NeedAppearance
         PDFName names = new PDFName("NeedAppearances");
         PDFObject object = null;
         if (formFieldFontInfo !=null)
            object = (PDFObject)formFieldFontInfo.get(names);
         if (object == null && acroFormDict != null)
            object = (PDFObject)acroFormDict.getValue(names);
         if (object == null)
            object = ((PDF)acroFormList.get(0)).catalog.acroForm.getValue(names);
         if (object != null)
            acroFormMap.put(names, object);

         // When last-loaded info exists it alone supplies this entry, even if it lacks the key;
         // only without it is the base, then the first queued PDF, consulted.
         names = new PDFName("");
         object = null;
         if (formFieldFontInfo !=null)
            object = (PDFObject)formFieldFontInfo.get(names);
         else
         {
            if (acroFormDict != null)
               object = (PDFObject)acroFormDict.getValue(names);
            else
               object = (PDFObject)
                  ((PDF)acroFormList.get(0)).catalog.acroForm.getValue(names);
         }
         if (object != null)
            acroFormMap.put(names, object);

         // Each of the next three entries prefers the base dictionary, rewritten against iDoc, and
         // falls back to the first queued PDF, rewritten against that PDF.
         names = new PDFName("");
         object = null;
         if (acroFormDict != null)
         {
            object = iDoc.reader.resolveReference(acroFormDict.getValue(names));
            iDoc.updateIndirectRefs(iDoc, object, true);
         }
         if (object == null)
         {
            // Get it from the first PDF in the list
            p = (PDF)acroFormList.get(0);
            object = p.reader.resolveReference(p.catalog.acroForm.getValue(names));
            iDoc.updateIndirectRefs(p, object, true);
         }

         if (object != null)
            acroFormMap.put(names, object);

         names = new PDFName(DocumentEvent.decodeString(""));
         object = null;
         if (acroFormDict != null)
         {
            object = iDoc.reader.resolveReference(acroFormDict.getValue(names));
            iDoc.updateIndirectRefs(iDoc, object, true);
         }
         if (object == null)
         {
            // Get it from the first PDF in the list
            p = (PDF)acroFormList.get(0);
            object = p.reader.resolveReference(p.catalog.acroForm.getValue(names));
            iDoc.updateIndirectRefs(p, object, true);
         }
         if (object != null)
            acroFormMap.put(names, object);

         names = new PDFName(TXTReaderFormatterSettings.decodeText(""));
         object = null;
         if (acroFormDict != null)
         {
            object = iDoc.reader.resolveReference(acroFormDict.getValue(names));
            iDoc.updateIndirectRefs(iDoc, object, true);
         }
         if (object == null)
         {
            // Get it from the first PDF in the list
            p = (PDF)acroFormList.get(0);
            object = p.reader.resolveReference(p.catalog.acroForm.getValue(names));
            iDoc.updateIndirectRefs(p, object, true);
         }

         if (object != null)
            acroFormMap.put(names, object);

         // Remove this key if present
         names = new PDFName(DocumentEvent.decodeString(""));
         // Removed after the copies so it never reaches the merged dictionary.
         acroFormMap.remove(names);

         catalog.map.put(new PDFName("AcroForm"),new PDFDict(acroFormMap));
         //Perms
         catalog.map.remove(new PDFName("Perms"));
      }
      // Emptying and detaching the queue stops the same PDFs from being merged again.
      acroFormList = null;
      iDoc.acroFormsToMerge.clear();
      iDoc.acroFormsToMerge = null;

   }
}
