/*
 * One tag with name, color, image and term id and name.
 */
package com.dorraria.mudu.http.bean;

public class TypeTag {
	public String name;
	public String color;
	public String img_src;
	public String term_id;
	public String term_name;
}
