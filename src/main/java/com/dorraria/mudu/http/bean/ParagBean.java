/*
 * Holds a paragraph's srcPar and tarPar values with its text.
 */
package com.dorraria.mudu.http.bean;

public class ParagBean {
	public String srcPar;
	public String tarPar;
	public String text;
}
