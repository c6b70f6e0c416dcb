/*
 * Empty package-private class with no fields, constructors or methods.
 */
package com.brinemex.documents;

class PlaceholderType {
}
