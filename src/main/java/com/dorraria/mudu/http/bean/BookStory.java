/*
 * Holds a story text with its title, author and update time.
 */
package com.dorraria.mudu.http.bean;

public class BookStory {
	
	public String title;
	public String content;
	public String author;
	public String update_time;
	
}
