package com.mc.netobjects;

import com.mc.net.NetMessage;

/** Asks for the rows (of one class, or of any when the class name is null) whose field holds the value. */
public class ObjectQuery extends NetMessage {
	private static final long serialVersionUID = 1L;
	private final String m_className;
	private final String m_field;
	private final String m_value;

	public ObjectQuery(String className, String field, String value) {
		m_className = className;
		m_field = field;
		m_value = value;
	}

	public String getClassName() {
		return m_className;
	}

	public String getField() {
		return m_field;
	}

	public String getValue() {
		return m_value;
	}
}
