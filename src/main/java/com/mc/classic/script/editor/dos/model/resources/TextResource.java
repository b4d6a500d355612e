package com.mc.classic.script.editor.dos.model.resources;

import com.mc.classic.script.panel.commands.element.HelperWaitText;
import com.mc.obmodel.ResourceInstance;

/** A text resource: a text and the colours to find it by. */
public class TextResource extends Resource {
	private final HelperWaitText m_helperWaitText;

	public TextResource(ResourceInstance resourceInstance) {
		super(resourceInstance);
		m_helperWaitText = new HelperWaitText(resourceInstance);
	}

	public HelperWaitText getAlwaysHelperWaitText() {
		return m_helperWaitText;
	}
}
