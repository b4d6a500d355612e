package com.mc.obmodel;

/** The monitor schedule of a scriptset. */
public class ScriptMonitor extends DataObject {
	private static final long serialVersionUID = 1L;
}
