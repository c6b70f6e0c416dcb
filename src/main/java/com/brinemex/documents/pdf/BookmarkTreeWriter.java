/*
 * Builds and writes the PDF outline (bookmark) tree whose root is the inherited pageLayout node.
 * Merging appends another document's top-level bookmarks to this root, either directly or under a
 * new grouping node, after a merge event lets a handler choose the title and the grouping.
 * setObjectNumbers must run before writing, because writeOutlines and writeToObjectStream read the
 * object numbers of the children for the First and Last entries. Output goes out in one of two
 * ways: as indirect objects, with their byte offsets recorded in document.offset, or as entries of
 * an object stream, where objectIndex and streamOffset keep counting across every entry written.
 */
package com.brinemex.documents.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  This class is extended from PDFNodeCollection. It provides functions to write
 *  the PDF bookmark tree to the document.
 */
class BookmarkTreeWriter extends PDFNodeCollection{
    /**
     * objectIndex is the position of the next entry inside the object stream, and streamOffset is
     * the byte offset of the next entry's body within the stream data; each written entry advances
     * both.
     */
    int objectIndex, streamOffset;
    static final PDFName FIRST_KEY  = new PDFName ("First"),
                         LAST_KEY   = new PDFName ("Last" ),
                         COUNT_KEY  = new PDFName ("Count");
    static final PDFName RESERVED_NAME = new PDFName (""),
                         SPARE_NAME    = new PDFName ("");

    BookmarkTreeWriter(PDFStdDocument document){
        // The root is created only when none exists, and it starts with an empty child list rather
        // than null, so the later methods can read the list and add to it.
        if (pageLayout==null){
            pageLayout = new PDFBookmark();
            pageLayout.childList = new ArrayList<PDFPageBase>();
        }
        this.document = document;
        streamOffset = 0;
    }

    /**
     * Counts every descendant but not the node itself; for example, a root with two children, one
     * of which has three children, gives 2 + 3 = 5, which becomes the outline Count value.
     */
    static int countBookmarks (PDFPageBase node) throws PDFException{
        if (node==null) return 0;
        int count=0, k=0;
        if (node.childList!=null){
            k = node.getChildList().size();
            count += k;
        }
        for (int i=0; i<k; i++)
            count += countBookmarks(node.getChild(i));
        return count;
    }

    void setObjectNumbers(PDFPageBase node) throws IOException, PDFException{
        if (node==null) return;
        // Only the root takes its number straight from document.objectRun here; each non-null
        // descendant is handed to PDFBookmark.set(document) in preorder before its own subtree is
        // visited.
        if (node==pageLayout)
            node.dict.setObjectNumber(document.objectRun++);
        int k = 0;
        PDFPageBase child;
        if (node.childList!=null)
            k = node.getChildList().size();
        for (int i=0; i<k; i++){
            child =  node.getChild(i);
            if (child!=null){
                ((PDFBookmark)child).set(document);
                setObjectNumbers(child);
            }
        }
    }

    void mergeDocumentBookmarks (PDFStdDocument doc){
        PDFNodeCollection docTree = doc.bookmarkTree;
        List <PDFPageBase> list = docTree.getPageLayout().getChildList();
        if (list != null){
            // The grouping title is the input file name with its last extension removed, so
            // "dir/report.pdf" becomes "dir/report"; a name without a dot is used whole, and the
            // handler may change the title or the grouping choice.
            MergeGroupingEvent evt = new MergeGroupingEvent(document, doc);
            String docPath = doc.reader.getInputFileName();
            if (!PDFString.isNullOrEmpty(docPath)){
                int pos = docPath.lastIndexOf('.');
                if (pos != -1)
                    evt.setGroupingNodeTitle( docPath.substring(0, pos) );
                else
                    evt.setGroupingNodeTitle(docPath);
            }
            document.pbmh.onBookmarkMerge(evt);

            // When grouping, every top-level item of the other document becomes a child of the new
            // head node, and the head is appended to this root; otherwise setParent appends the
            // items directly to the root.
            if (evt.isGroupUnderNewNode()){
                PDFBookmark head = new PDFBookmark();
                head.setTitle(evt.getGroupingNodeTitle());
                head.setColor(evt.getGroupingNodeColor());
                head.setStyle(evt.getGroupingNodeFontStyle());
                for (PDFPageBase item: list)
                    head.addChild(item);
                pageLayout.addChild(head);
            }
            else
                setParent(doc.bookmarkTree);
        }
    }

    /**
     * Post-order: each child's subtree is written before the child itself; the root is not written
     * here, because writeOutlines writes it first.
     */
    void writeBookmarks(PDFPageBase node) throws IOException, PDFException{
        if (node==null) return;
        int k = 0;
        PDFPageBase child;
        if (node.childList!=null)
            k = node.getChildList().size();
        for (int i=0; i<k; i++){
            child = node.getChild(i);
            if (child != null){
                writeBookmarks(child);

                child.write(document);
            }
        }
    }

    /**
     * Returns -1 when the node has no child list; a non-null list is expected to hold at least one
     * entry.
     */
    static int lastChildObjectNumber (PDFPageBase node){
        List<PDFPageBase> list = node.getChildList();
        if (list!=null){
            PDFPageBase item = list.get(list.size()-1);
            if (item!=null)
                return item.getDict().getObjectNumber();
        }
        return -1;
    }

    void writeObjectStreamEntries (PDFPageBase node, ObjectStream stream, PDFWriter writer) throws IOException, PDFException{
        if (node==null) return;
         int k = 0;
        PDFPageBase child;
        if (node.childList!=null)
            k = node.getChildList().size();
        for (int i=0; i<k; i++){
            child = node.getChild(i);
            if (child != null){
                // For each child, the document maps its object number to this stream's number and
                // to its index in the stream; the "id offset " pair goes to the stream header,
                // while the body goes to writer, and streamOffset grows by the length that write
                // returns.
                int id = child.dict.getObjectNumber();
                document.objStreamId.put(new PDFInteger(id), new PDFInteger(stream.stream.getObjectNumber()));
                document.objStreamPos.put(new PDFInteger(id), new PDFInteger(objectIndex++));
                stream.outputBuffer.write((Integer.toString(id  ) + ' ').getBytes());
                stream.outputBuffer.write((Integer.toString(streamOffset) + ' ').getBytes());
                streamOffset += ((PDFBookmark)child).write(document, writer);

                // Unlike writeBookmarks, entries are emitted in preorder, a parent before its
                // children, and that order fixes each object's index.
                writeObjectStreamEntries(child, stream, writer);
            }
        }
    }

    static int firstChildObjectNumber (PDFPageBase node){
        List<PDFPageBase> list = node.getChildList();
        if (list!=null){
            PDFPageBase item = list.get(0);
            if (item!=null)
                return item.getDict().getObjectNumber();
        }
        return -1;
    }

    /**
     * The root is expected to have at least one child and assigned object numbers; First and Last
     * point to the first and last top-level bookmarks with generation 0.
     */
    void writeOutlines() throws IOException, PDFException{
        if (pageLayout == null) return;

        Map map = pageLayout.getDict().getMap();
        map.put(new PDFName("Type"), new PDFName("Outlines"));
        int id = pageLayout.getChild(0).dict.getObjectNumber();
        map.put(FIRST_KEY, new PDFIndirectReference(id, 0));
        id = pageLayout.getChild(pageLayout.getChildList().size()-1).dict.getObjectNumber();
        map.put(LAST_KEY, new PDFIndirectReference(id, 0));
        map.put(COUNT_KEY, new PDFInteger(countBookmarks(pageLayout)));

        id = pageLayout.getDict().getObjectNumber();
        // The root's byte offset is recorded before it is written, so the cross-reference entry
        // points at its start; bytesWritten then advances by the length the writer returns.
        document.offset[id] = document.bytesWritten;
        document.bytesWritten += document.writer.writeIndirectObject(pageLayout.dict);
        writeBookmarks(pageLayout);
    }

    void writeToObjectStream(ObjectStream stream) throws IOException, PDFException{
        if (pageLayout == null) return;

        Map map = pageLayout.getDict().getMap();
        map.put(new PDFName("Type"), new PDFName("Outlines"));
        int id = pageLayout.getChild(0).dict.getObjectNumber();
        map.put(FIRST_KEY, new PDFIndirectReference(id, 0));
        id = pageLayout.getChild(pageLayout.getChildList().size()-1).dict.getObjectNumber();
        map.put(LAST_KEY, new PDFIndirectReference(id, 0));
        map.put(COUNT_KEY, new PDFInteger(countBookmarks(pageLayout)));

        id = pageLayout.getDict().getObjectNumber();
        document.objStreamId. put(new PDFInteger(id), new PDFInteger(stream.stream.getObjectNumber()));
        document.objStreamPos.put(new PDFInteger(id), new PDFInteger(objectIndex++));
        stream.outputBuffer.write((Integer.toString(id  ) + ' ').getBytes());
        stream.outputBuffer.write((Integer.toString(streamOffset) + ' ').getBytes());
        ByteArrayOutputStream outStream = new ByteArrayOutputStream ();
        // Object bodies are collected in memory so the header pairs in outputBuffer can be
        // completed before writeStream combines them.
        PDFWriter writer = PDFWriter.memoryWriter(outStream);
        streamOffset += writer.writeObject(pageLayout.dict);
        writeObjectStreamEntries(pageLayout, stream, writer);
        // The entry count is the root plus all of its descendants.
        stream.objectCount = countBookmarks(pageLayout)+1;
        stream.writeStream(outStream);
    }

    @Override
    void setParent(PDFNodeCollection parent) {
        // Only another BookmarkTreeWriter is merged; any other collection is ignored.
        if (!(parent instanceof BookmarkTreeWriter)) return;
        List<PDFPageBase> list = parent.getPageLayout().getChildList();
        if (list!=null)
            for(PDFPageBase item: list)
                pageLayout.addChild(item);
    }

    /**
     * Expects a non-null parent whose child list contains the node; returns -1 when the node is
     * the last child.
     */
    static int nextSiblingObjectNumber (PDFPageBase node){
        PDFPageBase parent = node.getParent();
        List<PDFPageBase> list = parent.getChildList();
        int pos = list.indexOf(node);
        return (pos==list.size()-1)? -1 : list.get(pos+1).getDict().getObjectNumber();
    }

    @Override
    void insert(PDFPageBase node) throws PDFException{
    }

    static int previousSiblingObjectNumber(PDFPageBase node) {
        PDFPageBase parent = node.getParent();
        List<PDFPageBase> list = parent.getChildList();
        int pos = list.indexOf(node);
        // Returns -1 when the node is the first child; as with the next sibling, the position
        // comes from indexOf on the parent's list.
        return (pos==0)? -1 : list.get(pos-1).getDict().getObjectNumber();
    }

    @Override
    void insert(int pos, PDFPageBase node) throws PDFException{
    }

    @Override
    void delete(int pos) throws PDFException{
    }
}
