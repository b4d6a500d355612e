package com.mc.classic.script.editor.dos.model.resources;

import com.mc.obmodel.ResourceInstance;

/** A macro resource: its instance names the scriptset it runs. */
public class MacroResource extends Resource {

	public MacroResource(ResourceInstance resourceInstance) {
		super(resourceInstance);
	}
}
