/*
 * Holds text layout settings: horizontal and vertical alignment plus flags for vertical direction,
 * right-to-left direction, no wrapping and no clipping. Clone makes a new instance and fills it
 * through Assign, which reads each setting from the source by its getter and writes it to the
 * destination by its setter.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.VAlignment;

class TextFormatting {
	private HAlignment horizontalAlignment;
	private VAlignment verticalAlignment;
	private boolean directionVertical;
	private boolean directionRTL;
	private boolean noWrap;
	private boolean noClip;

	public void setDirectionVertical(boolean directionVertical) {
		this.directionVertical = directionVertical;
	}

	/**
	 * The four flags start false, while both alignments stay null until a setter is called.
	 */
	TextFormatting() {
		noWrap = false;
		noClip = false;
		directionVertical = false;
		directionRTL = false;
	}

	public boolean isDirectionVertical() {
		return directionVertical;
	}

	public TextFormatting Clone() {
		TextFormatting copy = new TextFormatting();
		Assign(this, copy);
		return copy;
	}

	public void setvAlignment(VAlignment vAlignment) {
		this.verticalAlignment = vAlignment;
	}

	public void setDirectionRTL(boolean bidi) {
		this.directionRTL = bidi;
	}

	public boolean isDirectionRTL() {
		return directionRTL;
	}

	/**
	 * Copies all six settings from source to dest and never touches the instance it is called on,
	 * so any new field must be added here too or Clone will drop it.
	 */
	public void Assign(TextFormatting source, TextFormatting dest) {
		dest.setDirectionRTL(source.isDirectionRTL());
		dest.setDirectionVertical(source.isDirectionVertical());
		dest.sethAlignment(source.gethAlignment());
		dest.setNoClip(source.isNoClip());
		dest.setNoWrap(source.isNoWrap());
		dest.setvAlignment(source.getvAlignment());
	}

	public void sethAlignment(HAlignment hAlignment) {
		this.horizontalAlignment = hAlignment;
	}

	public void setNoWrap(boolean noWrap) {
		this.noWrap = noWrap;
	}

	public HAlignment gethAlignment() {
		return this.horizontalAlignment;
	}

	public void setNoClip(boolean noClip) {
		this.noClip = noClip;
	}

	public boolean isNoWrap() {
		return noWrap;
	}

	public VAlignment getvAlignment() {
		return this.verticalAlignment;
	}

	public boolean isNoClip() {
		return noClip;
	}

}
