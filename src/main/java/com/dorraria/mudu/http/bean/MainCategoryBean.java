/*
 * A top-level category holding its child categories as CategoryBean items.
 */
package com.dorraria.mudu.http.bean;

import java.util.ArrayList;

public class MainCategoryBean {

	public String name;
	public String type;
	public ArrayList<CategoryBean> child;

}
