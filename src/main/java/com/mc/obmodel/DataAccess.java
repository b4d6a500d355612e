/*
 * loadInitialData opens the session, has it track the rows of every ObjectData it delivers, logs
 * in synchronously and tracks the login rows. Every received row goes through track, which keeps
 * one object per class name and id and re-attaches newer rows to that same instance, so earlier
 * lookups see updates. query, store and findObjectWait send requests on the session and track the
 * answers. Objects reported through changed are collected between beginTransaction and commit,
 * which stores them as one batch.
 */
package com.mc.obmodel;

import com.mc.common.Log;
import com.mc.net.NetSession;
import com.mc.net.callback.INetMessageEvent;
import com.mc.netobjects.LoginRequest;
import com.mc.netobjects.LoginResponse;
import com.mc.netobjects.ObjectData;
import com.mc.netobjects.ObjectQuery;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's view of the access server's data: opens the session, tracks the objects of the rows
 * it receives, fetches missing ones, and stores changed rows.
 */
public class DataAccess {
	private final String m_host;
	private final int m_port;
	private final boolean m_ssl;
	/**
	 * Row "class" value to id to object; inner maps are LinkedHashMaps, so they list objects in
	 * first-tracked order.
	 */
	private final Map<String, Map<Integer, DataObject>> m_tracked = new ConcurrentHashMap<>();
	private NetSession m_session;
	private String m_deviceSessionName;
	private boolean m_printInitialData;
	/**
	 * 0 until loadInitialData finds a Muser among the login rows.
	 */
	private int m_muserID;
	private int m_customerID;
	/**
	 * null while no transaction is open.
	 */
	private Set<DataObject> m_transaction;

	/**
	 * The three Object parameters are not read.
	 */
	public DataAccess(String host, int port, Object unused1, Object unused2, Object unused3, boolean ssl) {
		m_host = host;
		m_port = port;
		m_ssl = ssl;
	}

	public void setDeviceSessionName(String name) {
		m_deviceSessionName = name;
	}

	public void setPrintInitialData(boolean print) {
		m_printInitialData = print;
	}

	/**
	 * Returns false when the session cannot be opened or the login gets no successful answer; in
	 * the second case the session is closed.
	 */
	public boolean loadInitialData(LoginRequest request, boolean wait) {
		try {
			m_session = new NetSession(m_host, m_port, m_ssl);
		} catch (IOException e) {
			Log.error("Cannot reach the access server at " + m_host + ":" + m_port + ": " + e.getMessage());
			return false;
		}
		// Registered before the login is sent, so ObjectData delivered from then on is tracked.
		m_session.addQueuedMessageListener(new INetMessageEvent() {
			public void netMessageCompleteEvent(NetSession session, com.mc.net.NetMessage message) {
				ObjectData data = ObjectData.factory(message);
				if (data != null) {
					track(data.getRows());
				}
			}
		});
		LoginResponse response = LoginResponse.factory(request.sendSync(m_session, 30));
		if (response == null || !response.getSuccess()) {
			Log.error("Login of " + request.getUsername() + " failed: " + (response == null ? "no answer" : response.getFailureMessage()));
			shutdown();
			return false;
		}
		// Only the first Muser and first Customer among the login rows are chosen, because each id
		// is set only while still 0.
		for (DataObject object : track(response.getRows())) {
			if (object instanceof Muser && m_muserID == 0) {
				m_muserID = object.getID();
			} else if (object instanceof Customer && m_customerID == 0) {
				m_customerID = object.getID();
			}
		}
		if (m_printInitialData) {
			// TreeMap sorts the log by class name, e.g. {Customer=1, Muser=1}.
			Map<String, Integer> counts = new TreeMap<>();
			m_tracked.forEach((name, objects) -> counts.put(name, objects.size()));
			Log.info("Initial data for session " + m_deviceSessionName + ": " + counts);
		}
		return true;
	}

	/**
	 * Each row needs "class" and "id"; a non-numeric id throws NumberFormatException. "Script"
	 * becomes a new com.mc.obmodel.Script; an unknown class becomes a plain DataObject filed under
	 * that name. The result follows row order, repeats included.
	 */
	synchronized List<DataObject> track(List<HashMap<String,String>> rows) {
		List<DataObject> objects = new ArrayList<>();
		for (HashMap<String,String> row : rows) {
			Map<Integer, DataObject> table = m_tracked.computeIfAbsent(row.get("class"), k -> new LinkedHashMap<>());
			int id = Integer.parseInt(row.get("id"));
			DataObject object = table.get(id);
			if (object == null) {
				try {
					object = (DataObject)Class.forName(DataObject.class.getPackageName() + "." + row.get("class")).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					object = new DataObject();
				}
				table.put(id, object);
			}
			object.attach(this, row);
			objects.add(object);
		}
		return objects;
	}

	/** Sends the rows to the server to be stored, and tracks the stored rows (with their new ids). */
	public List<DataObject> store(List<HashMap<String,String>> rows) {
		// An answer that is not ObjectData, including none in 30 seconds, gives an empty list.
		ObjectData stored = ObjectData.factory(new ObjectData(rows).sendSync(m_session, 30));
		return stored == null ? new ArrayList<>() : track(stored.getRows());
	}

	/** Fetches and tracks the rows of the class (any class when null) whose field holds the value. */
	public List<DataObject> query(String className, String field, String value) {
		ObjectData data = ObjectData.factory(new ObjectQuery(className, field, value).sendSync(m_session, 30));
		return data == null ? new ArrayList<>() : track(data.getRows());
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T[] getTrackingObjects(Class<T> type) {
		// Keyed by simple name, so Project.class reads the "Project" table; no table gives an
		// empty array.
		Map<Integer, DataObject> table = m_tracked.getOrDefault(type.getSimpleName(), Map.of());
		return table.values().toArray((T[])Array.newInstance(type, 0));
	}

	public synchronized <T> T findObject(Class<T> type, int id) {
		return type.cast(m_tracked.getOrDefault(type.getSimpleName(), Map.of()).get(id));
	}

	/**
	 * Asks the server only when the object is not tracked, then looks again; still null if the
	 * answer lacks it.
	 */
	public <T> T findObjectWait(Class<T> type, int id, int timeoutSeconds) {
		T object = findObject(type, id);
		if (object == null && m_session != null) {
			ObjectData data = ObjectData.factory(new ObjectQuery(type.getSimpleName(), "id", Integer.toString(id)).sendSync(m_session, timeoutSeconds));
			if (data != null) {
				track(data.getRows());
				object = findObject(type, id);
			}
		}
		return object;
	}

	public boolean loadCollectionIfExists(Class<?> type, int id) {
		// Waits up to 10 seconds; false when the object cannot be found.
		Object object = findObjectWait(type, id, 10);
		if (object instanceof DataObject) {
			((DataObject)object).loadCollection();
			return true;
		}
		return false;
	}

	public Muser getMuser() {
		// Before login this looks up id 0.
		return findObject(Muser.class, m_muserID);
	}

	public Customer getCustomer() {
		return findObject(Customer.class, m_customerID);
	}

	public NetSession getDataNetwork() {
		return m_session;
	}

	public synchronized void beginTransaction(String name) {
		// The name is not kept; a new set drops changes an unfinished transaction had collected.
		m_transaction = new LinkedHashSet<>();
	}

	synchronized void changed(DataObject object) {
		if (m_transaction != null) {
			// The set keeps one entry per object however often it changes; changes made with no
			// open transaction are not collected.
			m_transaction.add(object);
		}
	}

	/** Stores the rows changed since beginTransaction; throws when the server does not store them all. */
	public void commit() {
		List<HashMap<String,String>> rows = new ArrayList<>();
		// The rows are copied and the transaction closed under the lock; the server round trip
		// runs outside it.
		synchronized (this) {
			if (m_transaction == null) {
				return;
			}
			for (DataObject object : m_transaction) {
				rows.add(object.getRow());
			}
			m_transaction = null;
		}
		// E.g. 3 rows sent and 2 stored throws; the transaction is already closed, so another
		// commit will not resend them.
		if (store(rows).size() < rows.size()) {
			throw new IllegalStateException("The access server did not store the changes");
		}
	}

	public void shutdown() {
		if (m_session != null) {
			m_session.close();
		}
	}
}
