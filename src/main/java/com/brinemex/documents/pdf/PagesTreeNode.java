/*
 * Represents a Pages node of the page tree and writes its dictionary as an indirect object. Both
 * constructors start an empty child list and tag the dictionary with the Pages type. write removes
 * the inheritable page keys and sets Kids to generation-0 references of the children not marked
 * deleted. It also sets Count from PageTree.count, adds a Parent reference when there is a parent,
 * and then writes the object.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;

class PagesTreeNode extends PDFPageBase {

		private static final PDFName
			countKey = new PDFName("Count"),
			pagesType = new PDFName("Pages"),
			kidsKey = new PDFName("Kids");
	
		PagesTreeNode(PDFDict dict) {
			super(dict);
			this.childList = new ArrayList();
			this.dict.getMap().put(TYPE, pagesType);
		}

		PagesTreeNode() {
			this.childList = new ArrayList();
			this.dict.getMap().put(TYPE, pagesType);
		}
		
		@Override
		protected void write(PDFStdDocument document) throws java.io.IOException, PDFException {
			
			// Inheritable keys are dropped from this node before it is written.
			int len = PDFPageContent.inheritableKeys.size();
			for(int i=0;i<len;++i) {
				PDFName name = (PDFName) PDFPageContent.inheritableKeys.get(i);
				this.dict.map.remove(name);
			}
			
			ArrayList kidsArrayList = new ArrayList();
			PDFPageBase temp = null;
			for(int i=0;i<this.childList.size();++i) {
				temp = (PDFPageBase)this.childList.get(i);
				if(temp.deleted)
					continue;
				kidsArrayList.add(new PDFIndirectReference(temp.getDict().getObjectNumber(), 0));
			}
			
			this.dict.getMap().put(kidsKey, new PDFArray(kidsArrayList));
			this.dict.getMap().put(countKey, new PDFInteger(PageTree.count(this)));

			if(this.parent != null) {
				PDFDict parent = (PDFDict) this.parent.getDict();
				int parentObjectNumber = parent.getObjectNumber();
				this.dict.getMap().put(PARENT, new PDFIndirectReference(parentObjectNumber, 0));
			}
			
			int objectNumber =  this.dict.getObjectNumber();
			// The offset is recorded before writing so that it points at this object's first byte,
			// and bytesWritten then advances by the written length. Each child and the parent must
			// already have object numbers.
			document.offset[objectNumber] = document.bytesWritten;
			document.bytesWritten += document.writer.writeIndirectObject(this.dict);
		}
	
	}
