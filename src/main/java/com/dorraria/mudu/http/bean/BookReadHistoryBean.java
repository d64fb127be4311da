/*
 * A row of the local ReadHistory table stored through xUtils, recording per user and book the last
 * read position and chapter count.
 */
package com.dorraria.mudu.http.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ReadHistory")
public class BookReadHistoryBean {

	@Column(isId = true, name = "id")
	public int id;

	@Column(name = "userId")
	public String userId;

	@Column(name = "bookId")
	public String bookId;

	@Column(name = "bookName")
	public String bookName;

	@Column(name = "lastPosition")
	public int lastPosition;

	@Column(name = "chapterCount")
	public int chapterCount;

}
