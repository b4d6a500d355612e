/*
 * Checks how TextUtils cuts one sample text by start and end words or by a character count, and
 * how NameUtils turns names into class names and action or state paths. A StandIn login runs once
 * before the tests.
 */
package com.mc.api.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

public class TextAndPathRulesTest {
	private static final String TEXT = "id 1; id 2; total 30 EUR; total 40 EUR";

	@BeforeClass
	public static void logIn() throws Exception {
		StandIn.login();
	}

	@Test
	public void startAndEndWordsSkipEarlierOccurrences() {
		// The skip counts choose the occurrence: a start skip of 1 takes the second "id", and an
		// end skip of 0 takes the first "total" after it.
		assertEquals(" 2; ", TextUtils.getTextFirstCase(TEXT, "id", false, "total", false, 1, 0));
		assertEquals(" 2; total 30 EUR; ", TextUtils.getTextFirstCase(TEXT, "id", false, "total", false, 1, 1));
		assertEquals(" 30 ", TextUtils.getTextFirstCase(TEXT, "total", false, "E[A-Z]+", true, 0, 0));
		// Without an end word the rest of the text is returned, so the second "total 40" match
		// leaves " EUR".
		assertEquals(" EUR", TextUtils.getTextFirstCase(TEXT, "total \\d+", true, null, false, 1, 0));
		assertEquals("", TextUtils.getTextFirstCase(TEXT, "sum", false, "EUR", false, 0, 0));
		// Asking to skip five of the two "id" occurrences gives "", just as a missing start word
		// does.
		assertEquals("", TextUtils.getTextFirstCase(TEXT, "id", false, "EUR", false, 5, 0));
	}

	@Test
	public void aCharacterCountStopsAtTheEndOfTheText() {
		assertEquals(" 40", TextUtils.getTextThirdCase(TEXT, "total", "3", 1, false));
		// "\d0" matches "30" and then "40". Only 4 characters follow the second match, so the
		// count of 9 stops at the end of the text.
		assertEquals(" EUR", TextUtils.getTextThirdCase(TEXT, "\\d0", "9", 1, true));
		assertEquals("", TextUtils.getTextThirdCase(TEXT, "sum", "3", 0, false));
	}

	@Test
	public void pathsOfActionsAndStates() {
		assertEquals("Acme_Mobile", NameUtils.toClassName("Acme Mobile"));
		// The leading digit and the hyphen both become underscores.
		assertEquals("_nd_try", NameUtils.toClassName("2nd-try"));
		assertEquals("com/acme_mobile/calculator/actions/Add/Add", NameUtils.findFullPath("Calculator", "actions/Add"));
		assertEquals("com/acme_mobile/my_project/states/Main_Menu/Main_Menu", NameUtils.findFullPath("My Project", "states\\Main Menu"));
	}
}
