/*
 * Holds one device's text-extraction settings: the start and end markers, how much of each to
 * skip, how many characters to include, and the variable to save the result into. Each marker is
 * given either as a word, with a flag for whether that word is a regular expression, or as a
 * parameter name. Setting one form nulls the other. resetToDefault clears everything back to null,
 * zero and false.
 */
package com.mc.test.common;

/**
 * An ExtractTextHelper instance encapsulates all the data related to the
 * text helper on a device.
 */
public class ExtractTextHelper {
	// extract text helper specific fields
	protected String m_startWord;
	protected String m_startWordParameter;

	protected String m_endWord;
	protected String m_endWordParameter;
	
	protected int m_skipStartWord;
	protected int m_skipEndWord;
	protected int m_nIncludeChars;
	protected String m_saveVariable;
	
	protected boolean isStartWordRegExp;

	protected boolean isEndWordRegExp;

	/**
	 * Clears any start parameter, so only the word form stays set.
	 */
	public void setStartWord(String startWord, boolean isRegExp) {
		m_startWord = startWord;
		m_startWordParameter = null;
		isStartWordRegExp = isRegExp;
	}
	
	public boolean isStartWordRegExp() {
		return isStartWordRegExp;
	}
	
	public boolean isEndWordRegExp() {
		return isEndWordRegExp;
	}
	
	public String getStartWord() {
		return m_startWord;
	}

	/**
	 * Clears the start word but leaves isStartWordRegExp as it was.
	 */
	public void setStartWordParameter(String startWordParameter) {
		m_startWordParameter = startWordParameter;
		m_startWord = null;
	}
	
	public String getStartWordParameter() {
		return m_startWordParameter;
	}

	/**
	 * Clears any end parameter, so only the word form stays set.
	 */
	public void setEndWord(String endWord, boolean isRegExp) {
		m_endWord = endWord;
		m_endWordParameter = null;
		isEndWordRegExp = isRegExp;
	}
	
	public String getEndWord() {
		return m_endWord;
	}

	/**
	 * Clears the end word but leaves isEndWordRegExp as it was.
	 */
	public void setEndWordParameter(String endWordParameter) {
		m_endWordParameter = endWordParameter;
		m_endWord = null;
	}

	public String getEndWordParameter() {
		return m_endWordParameter;
	}

	public void setIgnoreStartWord(int skipStartWord) {
		m_skipStartWord = skipStartWord;
	}
	
	public int getIgnoreStartWord() {
		return m_skipStartWord;
	}

	public void setIgnoreEndWord(int skipEndWord) {
		m_skipEndWord = skipEndWord;
	}
	
	public int getIgnoreEndWord() {
		return m_skipEndWord;
	}

	/**
	 * Also nulls m_endWord; an end parameter set earlier is kept.
	 */
	public void setIncludeCharacters(int number) {
		m_nIncludeChars = number;
		m_endWord = null;
	}
	
	public int getIncludeCharacters() {
		return m_nIncludeChars;
	}
	
	public void setSaveVariable(String saveVariable) {
		m_saveVariable = saveVariable;
	}
	
	public String getVariable() {
		return m_saveVariable;
	}
	
	public void resetToDefault() {
		m_startWord = null;
		m_startWordParameter = null;
			
		m_endWord = null;
		m_endWordParameter = null;
		
		m_skipStartWord = 0;
		m_skipEndWord = 0;
		m_nIncludeChars = 0;
		m_saveVariable = null;
		isStartWordRegExp = false;
		isEndWordRegExp = false;
	}
}
