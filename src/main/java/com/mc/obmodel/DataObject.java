/*
 * Reads one row of string fields as typed values, ids and links to other objects. attach binds a
 * row and the DataAccess that supplied it, and set reports each write to that DataAccess. Links
 * follow referenceField, which names a field after the target class. getReference looks up one
 * target by id, and getChildren scans tracked objects that point back at this one.
 */
package com.mc.obmodel;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the data objects: a row of fields from the access server. A reference to another object
 * is the field <referencedClassLowerFirst>ID.
 */
public class DataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<String,String> m_row = new HashMap<>();
	/**
	 * Not serialized, so a deserialized object needs attach before getReference, getChildren or
	 * loadCollection; set skips the change report while it is null.
	 */
	private transient DataAccess m_dataAccess;

	void attach(DataAccess dataAccess, HashMap<String,String> row) {
		m_dataAccess = dataAccess;
		m_row = row;
	}

	public HashMap<String,String> getRow() {
		return m_row;
	}

	public int getID() {
		return getInt("id");
	}

	public DataAccess getDataAccess() {
		return m_dataAccess;
	}

	/** Fetches and tracks every row that refers to this object. */
	public void loadCollection() {
		m_dataAccess.query(null, referenceField(getClass()), Integer.toString(getID()));
	}

	static String referenceField(Class<?> type) {
		String name = type.getSimpleName();
		// Example: ScriptFolder gives scriptFolderID.
		return Character.toLowerCase(name.charAt(0)) + name.substring(1) + "ID";
	}

	protected String getString(String field) {
		return m_row.get(field);
	}

	protected int getInt(String field) {
		String value = m_row.get(field);
		// A missing or empty field reads as 0; any other text that is not a number throws
		// NumberFormatException.
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	protected boolean getBoolean(String field) {
		// Only "true" in any case reads true; a missing field reads false.
		return Boolean.parseBoolean(m_row.get(field));
	}

	protected void set(String field, Object value) {
		// Stored as text: 5 becomes "5", and null becomes "null".
		m_row.put(field, String.valueOf(value));
		if (m_dataAccess != null) {
			m_dataAccess.changed(this);
		}
	}

	protected <T extends DataObject> T getReference(Class<T> type) {
		int id = getInt(referenceField(type));
		// An id of 0 or less means no link and gives null; otherwise the object is looked up with
		// 10 as the wait argument.
		return id > 0 ? m_dataAccess.findObjectWait(type, id, 10) : null;
	}

	@SuppressWarnings("unchecked")
	protected <T extends DataObject> T[] getChildren(Class<T> type) {
		String field = referenceField(getClass());
		List<T> children = new ArrayList<>();
		for (T child : m_dataAccess.getTrackingObjects(type)) {
			// Example: Project 7 collects the tracked Scriptsets whose projectID is 7.
			if (child.getInt(field) == getID()) {
				children.add(child);
			}
		}
		return children.toArray((T[])Array.newInstance(type, 0));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getID();
	}
}
