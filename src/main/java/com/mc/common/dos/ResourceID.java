package com.mc.common.dos;

/** The kinds of classic resources; the name is the value of a ResourceBundle's field type. */
public enum ResourceID {
	KEY, IMAGE, TEXT, MACRO, VARIABLE
}
