/*
 * One progress step: name, content, updater, finish date and finished flag.
 */
package com.dorraria.mudu.http.bean;

public class MuProgressDetailBean {

	public String finishDate;

	public String content;

	public int finished;

	public String updateUser;

	public String name;

}
