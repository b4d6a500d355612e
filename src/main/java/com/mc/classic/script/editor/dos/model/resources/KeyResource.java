package com.mc.classic.script.editor.dos.model.resources;

import com.mc.classic.script.panel.commands.element.HelperWaitText;
import com.mc.obmodel.ResourceInstance;

/** A key resource: the keys to send, their key mode, and hold and delay times in milliseconds. */
public class KeyResource extends Resource {

	public KeyResource(ResourceInstance resourceInstance) {
		super(resourceInstance);
	}

	public String getVkeyString() {
		return field("vkeyString");
	}

	public String getKeyMode() {
		return field("keyMode");
	}

	public int getHoldTime() {
		return HelperWaitText.number(field("holdTime"));
	}

	public int getDelayTime() {
		return HelperWaitText.number(field("delayTime"));
	}
}
