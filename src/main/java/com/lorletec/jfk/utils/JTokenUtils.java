/*
 * Produces a random token as the string form of a new UUID.
 */
package com.lorletec.jfk.utils;

import java.util.UUID;

public final class JTokenUtils {
	/** 获取Token */
	public static final String getToken() {
		return UUID.randomUUID().toString();
	}
	
}
