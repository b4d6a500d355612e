package com.mc.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuts a piece out of extracted text by a start word and an end word or a character count.
 */
public class TextUtils {

	/**
	 * The text between the start word and the end word (each plain or a regular expression),
	 * skipping ignoreStartWord earlier occurrences of the start word and ignoreEndWord occurrences of
	 * the end word after it. No start word: from the beginning; no end word: to the end. "" when not found.
	 */
	public static String getTextFirstCase(String text, String startWord, boolean startWordRegExp, String endWord,
			boolean endWordRegExp, int ignoreStartWord, int ignoreEndWord) {
		if (text == null) {
			return "";
		}
		int start = 0;
		if (startWord != null && !startWord.isEmpty()) {
			int[] found = find(text, startWord, startWordRegExp, 0, ignoreStartWord);
			if (found == null) {
				return "";
			}
			start = found[1];
		}
		if (endWord == null || endWord.isEmpty()) {
			return text.substring(start);
		}
		int[] found = find(text, endWord, endWordRegExp, start, ignoreEndWord);
		return found == null ? "" : text.substring(start, found[0]);
	}

	/**
	 * The nChars characters after the start word (fewer at the end of the text), with the same skip
	 * rule and regular expression flag for the start word. "" when not found.
	 */
	public static String getTextThirdCase(String text, String startWord, String nChars, int ignoreStartWord, boolean regExp) {
		if (text == null) {
			return "";
		}
		int count = Integer.parseInt(nChars.trim());
		int start = 0;
		if (startWord != null && !startWord.isEmpty()) {
			int[] found = find(text, startWord, regExp, 0, ignoreStartWord);
			if (found == null) {
				return "";
			}
			start = found[1];
		}
		if (count <= 0) {
			return "";
		}
		return text.substring(start, (int)Math.min((long)start + count, text.length()));
	}

	/** {start, end} of the (skip+1)-th occurrence of word at or after from, or null. */
	private static int[] find(String text, String word, boolean regExp, int from, int skip) {
		if (regExp) {
			Matcher matcher = Pattern.compile(word).matcher(text);
			int n = 0;
			int pos = from;
			while (pos <= text.length() && matcher.find(pos)) {
				if (n++ >= skip) {
					return new int[] { matcher.start(), matcher.end() };
				}
				pos = matcher.end() > matcher.start() ? matcher.end() : matcher.end() + 1;
			}
			return null;
		}
		int n = 0;
		int index = text.indexOf(word, from);
		while (index >= 0) {
			if (n++ >= skip) {
				return new int[] { index, index + word.length() };
			}
			index = text.indexOf(word, index + word.length());
		}
		return null;
	}
}
