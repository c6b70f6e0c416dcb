/*
 * Declares an empty package-private class with no members.
 */
package com.brinemex.documents;

class DocumentPlaceholder {
}
