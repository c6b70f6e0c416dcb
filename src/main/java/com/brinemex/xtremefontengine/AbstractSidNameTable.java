/*
 * Abstract base of SID name tables, adding nothing to SidNameTable.
 */
package com.brinemex.xtremefontengine;

abstract class AbstractSidNameTable extends SidNameTable {}
