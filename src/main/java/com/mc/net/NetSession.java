/*
 * Keeps one object-stream connection to the access server and matches replies to requests.
 * sendSync registers a SynchronousQueue under the message id before sending; the reader thread
 * removes the queue for each incoming message's reply-to id and hands the message over, and
 * anything unclaimed goes through a single dispatcher thread to every listener in turn. The
 * connected flag is shared by all three: the reader ending, a failed send and close each clear it,
 * and waiting sendSync calls then give up.
 */
package com.mc.net;

import com.mc.common.Log;
import com.mc.net.callback.INetMessageEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One TCP connection to the access server with Java object streams. A reader thread hands each
 * reply to the sendSync waiting for it; every other message goes, in order, to the queued listeners.
 */
public class NetSession {
	private final Socket m_socket;
	private final ObjectOutputStream m_out;
	private final Map<Integer, SynchronousQueue<NetMessage>> m_waiting = new ConcurrentHashMap<>();
	private final List<INetMessageEvent> m_listeners = new CopyOnWriteArrayList<>();
	private final ExecutorService m_dispatcher = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "net-dispatch");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean m_connected = true;

	public NetSession(String host, int port, boolean ssl) throws IOException {
		m_socket = ssl ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
		ObjectInputStream in;
		try {
			if (ssl) {
				// the server's certificate must name the host that was asked for
				SSLParameters parameters = ((SSLSocket)m_socket).getSSLParameters();
				parameters.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket)m_socket).setSSLParameters(parameters);
			}
			// The output stream is created and flushed before the input stream so its header
			// reaches the server, because the ObjectInputStream constructor blocks until it reads
			// the peer's header.
			m_out = new ObjectOutputStream(m_socket.getOutputStream());
			m_out.flush();
			in = new ObjectInputStream(m_socket.getInputStream());
		} catch (IOException e) {
			m_socket.close();
			throw e;
		}
		Thread reader = new Thread(() -> read(in), "net-reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void read(ObjectInputStream in) {
		try {
			while (true) {
				NetMessage message = (NetMessage)in.readObject();
				SynchronousQueue<NetMessage> waiter = m_waiting.remove(message.getReplyToID());
				// The offer waits up to one second for the polling sendSync; if that caller has
				// already given up, the reply goes to the listeners instead.
				if (waiter == null || !waiter.offer(message, 1, TimeUnit.SECONDS)) {
					m_dispatcher.execute(() -> {
						for (INetMessageEvent listener : m_listeners) {
							listener.netMessageCompleteEvent(this, message);
						}
					});
				}
			}
		} catch (Exception e) {
			if (m_connected) {
				Log.info("Connection to the access server ended: " + e);
			}
		} finally {
			m_connected = false;
		}
	}

	public synchronized void send(NetMessage message) {
		try {
			m_out.writeObject(message);
			// reset drops the stream's memory of written objects, so a message changed and sent
			// again is written anew rather than as a back-reference.
			m_out.reset();
			m_out.flush();
		} catch (IOException e) {
			Log.error(e);
			m_connected = false;
		}
	}

	public NetMessage sendSync(NetMessage message, int timeoutSeconds) {
		SynchronousQueue<NetMessage> waiter = new SynchronousQueue<>();
		m_waiting.put(message.getMessageID(), waiter);
		send(message);
		try {
			NetMessage reply = null;
			// Polling in one-second slices lets the wait end early once the connection drops; a
			// null result means time-out, disconnection or interruption.
			for (int waited = 0; reply == null && m_connected && waited < timeoutSeconds; waited++) {
				reply = waiter.poll(1, TimeUnit.SECONDS);
			}
			return reply;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			m_waiting.remove(message.getMessageID());
		}
	}

	public void addQueuedMessageListener(INetMessageEvent listener) {
		m_listeners.add(listener);
	}

	public boolean getIsConnected() {
		return m_connected;
	}

	public void close() {
		m_connected = false;
		m_dispatcher.shutdown();
		try {
			m_socket.close();
		} catch (IOException e) {
			Log.error(e);
		}
	}
}
