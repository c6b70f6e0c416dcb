/*
 * Holds parsed hdmx values as plain fields set and read through accessors; nothing here checks
 * that the yPels length matches numOfGlyphs.
 */
package com.brinemex.xtremefontengine;

/**
 * Encapsulates the hdmx table data.
 * 
 */
final class HdmxTable {
	int version;
	int numOfGlyphs; 
	int[] yPels;

	public void setVersion(int version){
		this.version = version;
	}
	
	public int getVersion(){
		return version;
	}
	
	public void setNumOfGlyphs(int numOfGlyphs){
		this.numOfGlyphs = numOfGlyphs;
	}
	
	public void setyPels(int[] pels){
		this.yPels = pels;
	}
	
	public int[] getyPels(){
		return yPels;
	}
	
	public int getNumOfGlyphs(){
		return this.numOfGlyphs;
	}
}
