package com.brinemex.xtremefontengine;

abstract class CFFHandler$11 extends SidNameTable {}
