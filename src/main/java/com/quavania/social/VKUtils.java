package com.quavania.social;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VKUtils {
	/**
	 * The first group of the first match of regex in text, or null when none matches.
	 */
	public static String extractPattern(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}
}
