package com.mc.classic.script.editor.dos.model.resources;

import com.mc.classic.script.panel.commands.element.HelperWaitImage;
import com.mc.obmodel.ResourceInstance;

/** An image resource: a reference image and how to wait for it. */
public class ImageResource extends Resource {
	private final HelperWaitImage m_helperWaitImage;

	public ImageResource(ResourceInstance resourceInstance) {
		super(resourceInstance);
		m_helperWaitImage = new HelperWaitImage(resourceInstance);
	}

	public HelperWaitImage getAlwaysHelperWaitImage() {
		return m_helperWaitImage;
	}
}
