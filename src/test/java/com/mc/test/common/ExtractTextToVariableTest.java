/*
 * Sets start and end words or a character count through ExtractTextHelperAPI and checks what
 * DeviceAPI.ExtractTextToVariable cuts from the screen of StandIn.MCD.
 */
package com.mc.test.common;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import stubs.OnDevice;
import stubs.StandIn;

/** ExtractTextToVariable cuts the screen text "Menu\nMessages\nCalculator" of device 247. */
public class ExtractTextToVariableTest extends OnDevice {
	private static final int MCD = StandIn.MCD;

	@Before
	public void reset() {
		// Without this reset, one test's words, counts and save variable would carry into the next
		// test.
		ExtractTextHelperAPI.resetToDefault(MCD);
	}

	@Test
	public void betweenStartAndEndWords() {
		ExtractTextHelperAPI.setStartWord(MCD, "Menu\n", false);
		ExtractTextHelperAPI.setEndWord(MCD, "\nCalc", false);
		assertEquals("Messages", DeviceAPI.ExtractTextToVariable(MCD));
	}

	@Test
	public void aCharacterCountAfterARegularExpression() {
		// The pattern matches "Messages" but not "Menu", which has no s, and the 5 characters
		// after the match are "\nCalc".
		ExtractTextHelperAPI.setStartWord(MCD, "M[a-z]+s", true);
		ExtractTextHelperAPI.setIncludeCharacters(MCD, 5);
		assertEquals("\nCalc", DeviceAPI.ExtractTextToVariable(MCD));
	}

	@Test
	public void wordsFromParametersAndTheResultSavedToAVariable() {
		VariableHelperAPI.setActionParameter("from", "Messages\n");
		// The start word is read from the action parameter "from", and the result is also stored
		// in the variable "found".
		ExtractTextHelperAPI.setStartWordParameter(MCD, "from");
		ExtractTextHelperAPI.setEndWord(MCD, "or", false);
		ExtractTextHelperAPI.setSaveVariable(MCD, "found");
		assertEquals("Calculat", DeviceAPI.ExtractTextToVariable(MCD));
		assertEquals("Calculat", VariableHelperAPI.getVariableMap().get("found"));
	}
}
