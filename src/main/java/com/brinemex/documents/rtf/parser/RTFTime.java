/*
 * Holds a date and time as separate integer fields: year, month, day, hour, minute and second.
 * Each field starts at zero and is set and read through plain setters and getters, with no range
 * checks.
 */
package com.brinemex.documents.rtf.parser;

public class RTFTime {
	
	private int year = 0;
	private int month = 0;
	private int day;
	
	public void setSecond(int _second) {
		second = _second;
	}

	public void setYear(int _year) {
		year = _year;
	}

	public void setMonth(int _month) {
		month = _month;
	}

	public void setDay(int _day) {
		day = _day;
	}

	public RTFTime() {
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
	}
	
	public void setHour(int _hour) {
		hour = _hour;
	}

	private int hour;
	private int minute;
	private int second;
	
	public int getHour() {
		return hour;
	}
	
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	
	public void setMinute(int _minute) {
		minute = _minute;
	}


	public int getMinute() {
		return minute;
	}

	
	public int getSecond() {
		return second;
	}
	
}
