package com.mc.classic.script.editor.dos.model.resources;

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
		return intField("holdTime");
	}

	public int getDelayTime() {
		return intField("delayTime");
	}
}
