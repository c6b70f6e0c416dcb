package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class CompositeGlyph{
	public LinkedList<CharDelta> PCC;
	public int ValueOfComposite;
	public String Name;
	public int Number;
	/**
	 * @return the pCC
	 */
	public LinkedList<CharDelta> getPCC() {
		return PCC;
	}
	public int getValueOfComposite() {
		return ValueOfComposite;
	}
	/**
	 * @param valueOfComposite the valueOfComposite to set
	 */
	public void setValueOfComposite(int valueOfComposite) {
		ValueOfComposite = valueOfComposite;
	}
	/**
	 * @param pCC the pCC to set
	 */
	public void setPCC(LinkedList<CharDelta> pCC) {
		PCC = pCC;
	}

	public CompositeGlyph(){
		PCC=new LinkedList<CharDelta>();
	}
	}
