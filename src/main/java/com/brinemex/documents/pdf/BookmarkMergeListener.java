/*
 * Declares one callback through which implementers receive a DocumentMergeEvent.
 */
package com.brinemex.documents.pdf;

interface BookmarkMergeListener
{
    void onBookmarkMerge(DocumentMergeEvent evt);
}
