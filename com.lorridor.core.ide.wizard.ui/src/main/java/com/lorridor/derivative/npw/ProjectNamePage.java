package com.lorridor.derivative.npw;

/**
 * Helpers of the project name page.
 */
public class ProjectNamePage {

	/**
	 * Puts value where the first occurrence of param (a variable's "${name}" text) stands.
	 * The value is taken literally; a string without param comes back unchanged.
	 */
	public static String replaceVariableWithValue(String string, String param, String value) {
		int start = string.indexOf(param);
		if (start == -1)
			return string;
		return string.substring(0, start) + value + string.substring(start + param.length());
	}
}
