package com.mc.classic.script.editor.dos.model.resources;

import com.mc.obmodel.ResourceInstance;

/** A classic resource: the values of a resource bundle for one device type. */
public abstract class Resource {
	private final ResourceInstance m_resourceInstance;

	protected Resource(ResourceInstance resourceInstance) {
		m_resourceInstance = resourceInstance;
	}

	public ResourceInstance getResourceInstance() {
		return m_resourceInstance;
	}

	/** @return the instance's field, or null */
	String field(String name) {
		return m_resourceInstance == null ? null : m_resourceInstance.getRow().get(name);
	}
}
