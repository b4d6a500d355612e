package com.mc.common.resource;

/**
 * For example, variable count of project 12 is "project.12.count".
 */
public class Messages {
	/** Prefix of a project variable's name in script results: project.<id>.<name> */
	public static final String MSG_COMPONENT_PROJECT = "project.";
}
