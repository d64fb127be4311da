/*
 * Holds shipping data: note, express company and ids, address, phone and contact.
 */
package com.dorraria.mudu.http.bean;

public class LinkInfo {
	
	public String note;
	
	public String express_name;
	public String expressid;
	public String logistics_id;
	
	public String address_all;
	public String telephone;
	public String contact;
}
