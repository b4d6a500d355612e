package com.mc.netobjects;

import com.mc.net.NetMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Rows of objects: the answer to an ObjectQuery, or rows the client stores (answered with the stored rows). */
public class ObjectData extends NetMessage {
	private static final long serialVersionUID = 1L;
	private final ArrayList<HashMap<String,String>> m_rows;

	public ObjectData(List<HashMap<String,String>> rows) {
		m_rows = new ArrayList<>(rows);
	}

	public static ObjectData factory(NetMessage message) {
		return message instanceof ObjectData ? (ObjectData)message : null;
	}

	public List<HashMap<String,String>> getRows() {
		return m_rows;
	}
}
