// Stand-in for the access server that the client logs in to, not the real server: it serves the
// rows of a data file, user sessions, scripts, results, and the phones of its ensembles (Phone).
package stubs;

import com.mc.common.Config;
import com.mc.common.crypto.Crypto;
import com.mc.net.NetMessage;
import com.mc.netobjects.ApplicationData;
import com.mc.netobjects.BrewDownloadFileResponse;
import com.mc.netobjects.BrewOperationRequest;
import com.mc.netobjects.BrewOperationResponse;
import com.mc.netobjects.DeleteBrewApplication;
import com.mc.netobjects.DeviceCommand;
import com.mc.netobjects.DeviceCommandResponse;
import com.mc.netobjects.DeviceDataComplete;
import com.mc.netobjects.DeviceDataRequest;
import com.mc.netobjects.DownloadBrewFile;
import com.mc.netobjects.LoggedInUsersRequest;
import com.mc.netobjects.LoggedInUsersResponse;
import com.mc.netobjects.LoginRequest;
import com.mc.netobjects.LoginResponse;
import com.mc.netobjects.ObjectData;
import com.mc.netobjects.ObjectQuery;
import com.mc.netobjects.OpenScriptRequest;
import com.mc.netobjects.OpenScriptResponse;
import com.mc.netobjects.ResetDeviceRequest;
import com.mc.netobjects.ResetDeviceResponse;
import com.mc.netobjects.TestScriptLoginConflict;
import com.mc.netobjects.UploadBrewApplication;
import com.mc.netobjects.UploadScheduleResult;
import com.mc.netobjects.UploadScheduleResultResponse;
import com.mc.netobjects.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessServer {
	private final Map<String, HashMap<String, String>> m_rows = new ConcurrentHashMap<>();
	private final Map<Integer, Phone> m_phones = new ConcurrentHashMap<>();
	private final List<Session> m_sessions = new CopyOnWriteArrayList<>();
	private final ServerSocket m_server;
	private final File m_dataDir;
	private volatile boolean m_licensed;

	/** One client connection and, after its login, the user it belongs to. */
	private class Session {
		final Socket m_socket;
		final ObjectOutputStream m_out;
		volatile HashMap<String, String> m_user;
		volatile boolean m_testScript;

		Session(Socket socket) throws IOException {
			m_socket = socket;
			m_out = new ObjectOutputStream(socket.getOutputStream());
			m_out.flush();
		}

		synchronized void send(NetMessage message) {
			try {
				m_out.writeObject(message);
				m_out.reset();
				m_out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void reply(NetMessage request, NetMessage answer) {
			answer.setReplyToID(request.getMessageID());
			answer.setMcd(request.getMcd());
			send(answer);
		}

		void close() {
			if (m_sessions.remove(this)) {
				m_phones.values().forEach(phone -> phone.release(this));
			}
			try {
				m_socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public AccessServer(String dataFile, int port) throws IOException {
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(dataFile)) {
			data.load(in);
		}
		for (String key : data.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			HashMap<String, String> row = m_rows.computeIfAbsent(parts[0] + "." + parts[1], k -> new HashMap<>());
			row.put("class", parts[0]);
			row.put("id", parts[1]);
			row.put(parts[2], data.getProperty(key));
		}
		m_dataDir = new File(dataFile).getAbsoluteFile().getParentFile();
		m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "access-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return m_server.getLocalPort();
	}

	/** The device licence; only a test's own code switches it on. */
	public void setLicensed(boolean licensed) {
		m_licensed = licensed;
	}

	private void accept() {
		while (!m_server.isClosed()) {
			try {
				Session session = new Session(m_server.accept());
				m_sessions.add(session);
				Thread reader = new Thread(() -> serve(session), "access-session");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Session session) {
		try (ObjectInputStream in = new ObjectInputStream(session.m_socket.getInputStream())) {
			while (true) {
				NetMessage message = (NetMessage)in.readObject();
				if (message instanceof LoginRequest) {
					login(session, (LoginRequest)message);
				} else if (session.m_user == null) {
					break;
				} else {
					try {
						handle(session, message);
					} catch (RuntimeException e) {
						System.err.println("Cannot serve " + message.getClass().getSimpleName() + ": " + e);
						session.reply(message, answer(message, false, "Access server error: " + e, null));
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// the client went away
		} finally {
			session.close();
		}
	}

	private void login(Session session, LoginRequest request) {
		LoginResponse response = new LoginResponse();
		HashMap<String, String> user = user(request.getUsername());
		if (user == null || !encrypt(user.get("password")).equals(request.getPassword())) {
			response.setFailureMessage("Invalid user name or password for [" + request.getUsername() + "]");
			session.reply(request, response);
			return;
		}
		if (request.getTestScriptLogin() && request.getOverrideExistingSession()) {
			TestScriptLoginConflict conflict = new TestScriptLoginConflict();
			conflict.setHostname(request.getHostname());
			for (Session other : m_sessions) {
				if (other.m_user == user && other.m_testScript) {
					other.send(conflict);
				}
			}
		}
		session.m_user = user;
		session.m_testScript = request.getTestScriptLogin();
		String customerID = user.get("customerID");
		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		rows.add(user);
		rows.add(m_rows.get("Customer." + customerID));
		rows.addAll(find("Project", "customerID", customerID));
		if (!request.getDontLoadDevices()) {
			rows.addAll(deviceRows());
		}
		response.setSuccess(true);
		response.setRows(copies(rows));
		System.out.println("Login of " + request.getUsername() + " from " + request.getHostname() + " (" + request.getTestSessionName() + ")"
				+ (session.m_testScript ? " as test script" : " interactive"));
		session.reply(request, response);
	}

	private void handle(Session session, NetMessage message) {
		if (message instanceof ObjectQuery) {
			ObjectQuery query = (ObjectQuery)message;
			List<HashMap<String, String>> rows = find(query.getClassName(), query.getField(), query.getValue());
			session.reply(message, new ObjectData(copies(rows)));
		} else if (message instanceof ObjectData) {
			List<HashMap<String, String>> stored = new ArrayList<>();
			for (HashMap<String, String> row : ((ObjectData)message).getRows()) {
				stored.add(store(row));
			}
			session.reply(message, new ObjectData(copies(stored)));
		} else if (message instanceof DeviceDataRequest) {
			session.reply(message, new ObjectData(copies(deviceRows())));
			session.reply(message, new DeviceDataComplete());
		} else if (message instanceof LoggedInUsersRequest) {
			List<UserInfo> users = new ArrayList<>();
			for (Session other : m_sessions) {
				if (!other.m_testScript && other.m_user != null
						&& other.m_user.get("customerID").equals(Integer.toString(((LoggedInUsersRequest)message).getCustomerID()))) {
					UserInfo info = new UserInfo();
					info.setUserID(Integer.parseInt(other.m_user.get("id")));
					info.setEmail(other.m_user.get("email"));
					users.add(info);
				}
			}
			LoggedInUsersResponse response = new LoggedInUsersResponse();
			response.setUserInfo(users.toArray(new UserInfo[0]));
			session.reply(message, response);
		} else if (message instanceof OpenScriptRequest) {
			session.reply(message, openScript((OpenScriptRequest)message));
		} else if (message instanceof UploadScheduleResult) {
			UploadScheduleResult run = (UploadScheduleResult)message;
			HashMap<String, String> schedule = store(row("ScheduleResult", "scriptID", run.getScriptID(), "name", run.getScriptName(),
					"success", run.getSuccess(), "message", run.getResultMessage()));
			HashMap<String, String> result = store(row("TestResult", "scheduleResultID", schedule.get("id"), "name", run.getScriptName(),
					"success", run.getSuccess(), "steps", run.getResultMessage()));
			UploadScheduleResultResponse response = new UploadScheduleResultResponse();
			response.setScheduleResultID(Integer.parseInt(schedule.get("id")));
			response.setResultID(Integer.parseInt(result.get("id")));
			session.reply(message, response);
		} else {
			device(session, message);
		}
	}

	private OpenScriptResponse openScript(OpenScriptRequest request) {
		OpenScriptResponse response = new OpenScriptResponse();
		HashMap<String, String> user = user(request.getUsername());
		HashMap<String, String> scriptset = m_rows.get("Scriptset." + request.getScriptsetID());
		HashMap<String, String> project = scriptset == null ? null : m_rows.get("Project." + scriptset.get("projectID"));
		if (user == null || project == null || !project.get("customerID").equals(user.get("customerID"))) {
			response.setFailureMessage("Scriptset " + request.getScriptsetID() + " not found for user [" + request.getUsername() + "]");
		} else if (m_sessions.stream().noneMatch(s -> s.m_user == user && !s.m_testScript)) {
			response.setFailureMessage("User [" + request.getUsername() + "] has no interactive session");
		} else {
			System.out.println("Opening scriptset " + request.getScriptsetID() + " in the session of " + request.getUsername());
			response.setSuccess(true);
		}
		return response;
	}

	private void device(Session session, NetMessage message) {
		Phone phone = phone(message.getMcd());
		String user = session.m_user.get("email");
		int userID = Integer.parseInt(session.m_user.get("id"));
		String failure = null;
		Object result = null;
		try {
			if (phone == null) {
				throw new Phone.PhoneException("No device with MCD " + message.getMcd());
			} else if (message instanceof DeviceCommand) {
				DeviceCommand command = (DeviceCommand)message;
				result = phone.command(session, user, userID, m_licensed, command.getCommand(), command.getArgs());
			} else if (message instanceof DownloadBrewFile) {
				ApplicationData data = new ApplicationData();
				data.setDataBuffer(phone.downloadApp(session, ((DownloadBrewFile)message).getFileName()));
				result = data;
			} else if (message instanceof UploadBrewApplication) {
				UploadBrewApplication upload = (UploadBrewApplication)message;
				phone.uploadApp(session, upload.getApplicationName(), upload.getApplicationData().getDataBuffer());
			} else if (message instanceof DeleteBrewApplication) {
				phone.deleteApp(session, ((DeleteBrewApplication)message).getApplicationName());
			} else if (message instanceof BrewOperationRequest) {
				String operation = ((BrewOperationRequest)message).getOperationName();
				if ("ListApplications".equals(operation)) {
					result = phone.listApps(session);
				} else if ("ViewStatistics".equals(operation)) {
					result = phone.statistics(session);
				} else {
					throw new Phone.PhoneException("Unknown BREW operation " + operation);
				}
			} else if (message instanceof ResetDeviceRequest) {
				phone.reset(session);
			} else {
				throw new Phone.PhoneException("Unknown message " + message.getClass().getSimpleName());
			}
		} catch (Phone.PhoneException e) {
			failure = e.getMessage();
		}
		session.reply(message, answer(message, failure == null, failure, result));
	}

	private static NetMessage answer(NetMessage request, boolean success, String failure, Object result) {
		if (request instanceof DownloadBrewFile) {
			BrewDownloadFileResponse response = new BrewDownloadFileResponse();
			response.setSuccess(success);
			response.setFailureMessage(failure);
			response.setApplicationData((ApplicationData)result);
			return response;
		} else if (request instanceof UploadBrewApplication || request instanceof DeleteBrewApplication || request instanceof BrewOperationRequest) {
			BrewOperationResponse response = new BrewOperationResponse();
			response.setSuccess(success);
			response.setFailureMessage(success && result != null ? (String)result : failure);
			return response;
		} else if (request instanceof ResetDeviceRequest) {
			ResetDeviceResponse response = new ResetDeviceResponse();
			response.setSuccess(success);
			response.setFailureMessage(failure);
			return response;
		}
		DeviceCommandResponse response = new DeviceCommandResponse();
		response.setSuccess(success);
		response.setFailureMessage(failure);
		response.setResult(result);
		return response;
	}

	private synchronized Phone phone(int mcd) {
		Phone phone = m_phones.get(mcd);
		if (phone == null) {
			HashMap<String, String> device = find("Device", "jumperPosition", Integer.toString(mcd)).stream().findFirst().orElse(null);
			if (device != null) {
				phone = new Phone(device, m_rows.get("DeviceType." + device.get("deviceTypeID")), m_rows, m_dataDir, (target, id, command, args) -> {
					DeviceCommand event = new DeviceCommand(command, args);
					event.setMcd(id);
					((Session)target).send(event);
				});
				m_phones.put(mcd, phone);
			}
		}
		return phone;
	}

	private HashMap<String, String> user(String email) {
		return find("Muser", "email", email).stream().findFirst().orElse(null);
	}

	private List<HashMap<String, String>> deviceRows() {
		List<HashMap<String, String>> rows = new ArrayList<>(find("Device", null, null));
		rows.addAll(find("DeviceType", null, null));
		rows.addAll(find("Ensemble", null, null));
		return rows;
	}

	/** Rows of the class (any class when null) whose field holds the value (every row when the field is null). */
	private synchronized List<HashMap<String, String>> find(String className, String field, String value) {
		List<HashMap<String, String>> found = new ArrayList<>();
		for (HashMap<String, String> row : m_rows.values()) {
			if ((className == null || className.equals(row.get("class"))) && (field == null || String.valueOf(value).equals(row.get(field)))) {
				found.add(row);
			}
		}
		found.sort((a, b) -> Integer.parseInt(a.get("id")) - Integer.parseInt(b.get("id")));
		return found;
	}

	private synchronized HashMap<String, String> store(HashMap<String, String> row) {
		String className = row.get("class");
		HashMap<String, String> stored = new HashMap<>(row);
		if (stored.get("id") == null || "0".equals(stored.get("id"))) {
			int id = find(className, null, null).stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1;
			stored.put("id", Integer.toString(id));
		}
		HashMap<String, String> old = m_rows.get(className + "." + stored.get("id"));
		if (old != null) {
			old.putAll(stored);
			stored = old;
		} else {
			m_rows.put(className + "." + stored.get("id"), stored);
		}
		if (className.endsWith("Result")) {
			System.out.println("Stored " + className + " " + stored.get("id") + ": " + stored);
		}
		return stored;
	}

	private static HashMap<String, String> row(String className, Object... fields) {
		HashMap<String, String> row = new HashMap<>();
		row.put("class", className);
		for (int i = 0; i < fields.length; i += 2) {
			row.put((String)fields[i], String.valueOf(fields[i + 1]));
		}
		return row;
	}

	/** Copies of the rows to send: no password ever leaves the server. */
	private synchronized ArrayList<HashMap<String, String>> copies(List<HashMap<String, String>> rows) {
		ArrayList<HashMap<String, String>> copies = new ArrayList<>();
		for (HashMap<String, String> row : rows) {
			HashMap<String, String> copy = new HashMap<>(row);
			copy.remove("password");
			copies.add(copy);
		}
		return copies;
	}

	private static String encrypt(String password) {
		try {
			return Crypto.encryptString(password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		String dataFile = args.length > 0 ? args[0] : "stubs/access-data.properties";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : Config.get("access.port", 0);
		AccessServer server = new AccessServer(dataFile, port);
		System.out.println("Access server stand-in (not the real server) serving " + dataFile + " on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
