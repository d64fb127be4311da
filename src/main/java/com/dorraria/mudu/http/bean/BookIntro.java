/*
 * Plain holder for a book's id, title, author and type.
 */
package com.dorraria.mudu.http.bean;

public class BookIntro {
	
	public String bookId;

	public String title;

	public String author;

	public String type;

}
