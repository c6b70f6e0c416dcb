/*
 * Plain enum of five constants, CLOSED through LOADING, with no members.
 */
package com.brinemex.documents.enums;

public enum EngineStatus {
    CLOSED,
    CREATED,
    ERROR,
    LOADED,
    LOADING
}
