/*
 * Holds a sponsor's id, nickname and logo for a book.
 */
package com.dorraria.mudu.http.bean;

public class Sponsor {

	public String sponsorId;

	public String sponsorNickname;

	public String sponsorLogo;

}
