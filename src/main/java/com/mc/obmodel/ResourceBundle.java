package com.mc.obmodel;

/** A named resource (key, image, text, macro or variable) of a library, with one instance per device type. */
public class ResourceBundle extends DataObject {
	private static final long serialVersionUID = 1L;
}
