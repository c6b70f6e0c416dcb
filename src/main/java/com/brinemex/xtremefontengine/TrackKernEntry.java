/*
 * Plain holder for one track-kerning entry: minimum and maximum kern and point size as doubles, a
 * degree, an integer value, and an optional list of further entries. Every field is public and can
 * be read directly or through a matching getter or setter, none of which checks or converts its
 * value.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class TrackKernEntry
{
	public double MinKern;
	public double MaxKern;
	public double MinPtsize;
	public double MaxPtsize;
	public double Degree;
	public int ValueOfTrackKern;
	/**
	 * Stays null until setTrackKern is called. The setter keeps the caller's list reference rather
	 * than a copy, so later changes to that list show through getTrackKern.
	 */
	public LinkedList<TrackKernEntry> TrackKern;
	
	public double getDegree()
    {
		return Degree;
	}

	public void setValueOfTrackKern(int ValueOfTrackKern)
	{
		this.ValueOfTrackKern=ValueOfTrackKern;		
	}
	public void setMinKern(double MinKern)
	{
		this.MinKern=MinKern;		
	}
	public void setMaxPtsize(double MaxPtsize)
	{
		this.MaxPtsize=MaxPtsize;		
	}
	public double getMinPtsize()
    {
		return MinPtsize;
	}
	public void setDegree(double Degree)
	{
		this.Degree=Degree;		
	}
	public double getMaxKern()
    {
		return MaxKern;
	}
	public LinkedList<TrackKernEntry> getTrackKern()
    {
		return TrackKern;
	}
	public double getMinKern()
    {
		return MinKern;
	}
	public double getMaxPtsize()
    {
		return MaxPtsize;
	}
	public void setMaxKern(double MaxKern)
	{
		this.MaxKern=MaxKern;		
	}
	public int getValueOfTrackKern()
    {
		return ValueOfTrackKern;
	}
	public void setMinPtsize(double MinPtsize)
	{
		this.MinPtsize=MinPtsize;		
	}

	public void setTrackKern(LinkedList<TrackKernEntry> TrackKern)
	{
		this.TrackKern=TrackKern;
	}
	
}
