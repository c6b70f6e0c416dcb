package com.brinemex.documents;

/** Empty placeholder class without members. */
class EmptyMarkerC {
}
