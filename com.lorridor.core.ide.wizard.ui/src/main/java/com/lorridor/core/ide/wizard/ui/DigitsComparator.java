/*
 * Compares strings that share the text before their last digit run by that number's value, then by
 * the non-digit suffix after it, and compares all other pairs lexicographically. For example,
 * "item9" and "item10" have the same prefix "item" and 9 < 10, so "item9" comes first.
 */
package com.lorridor.core.ide.wizard.ui;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitsComparator implements Comparator<String> {

	/**
	 * Matches the last run of digits, followed only by non-digits up to the end.
	 */
	private final static Pattern P = Pattern.compile(
			"(\\d+)(\\D*)$", 
			Pattern.CASE_INSENSITIVE);

	@Override
	public int compare (String left, String right) {
		final Object[] match1 = match(P, left);
		if (match1 == null) {
			return left.compareTo(right);
		} else {
			final Object[] match2 = match(P, right);
			if (match2 == null) {
				return left.compareTo(right);
			} else {
				if (!match1[0].equals(match2[0])) {
					return left.compareTo(right);
				} else {
					// The prefixes are equal, so the numbers decide; if they tie, the suffixes are
					// compared.
					int c = ((Integer)match1[1]).compareTo((Integer)match2[1]);
					return c != 0 ? c : ((String)match1[2]).compareTo((String)match2[2]);
				}
			}
		}
	}
   
	private Object[] match(Pattern pattern, String input) {
		final Matcher m = pattern.matcher(input);
		if (!m.find())
			return null;
		return new Object[] {input.substring(0, m.start()), Integer.valueOf(m.group(1)), m.group(2)};
	}

}
