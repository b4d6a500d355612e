/*
 * Wraps a resource instance as a variable resource and adds nothing to the base class.
 */
package com.mc.classic.script.editor.dos.model.resources;

import com.mc.obmodel.ResourceInstance;

/** A variable resource. */
public class VariableResource extends Resource {

	public VariableResource(ResourceInstance resourceInstance) {
		super(resourceInstance);
	}
}
