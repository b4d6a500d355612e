package stubs;

import com.mc.test.common.DeviceAPI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the access server stand-in once per test run, on a free port, and points the client's
 * settings at it; login() logs DeviceAPI in once for every test, as a test script would.
 */
public class StandIn {
	public static final String USER = "demo@acme.example";
	public static final String PASSWORD = "demo-pass";
	public static final int MCD = 247;
	private static AccessServer s_server;
	/** What the login dialog showed: its title and the user name it offered. */
	public static String s_dialogTitle;
	public static String s_dialogUser;

	public static synchronized AccessServer start() throws IOException {
		if (s_server == null) {
			s_server = new AccessServer("stubs/access-data.properties", 0);
			System.setProperty("access.ip", "127.0.0.1");
			System.setProperty("access.port", Integer.toString(s_server.getPort()));
		}
		return s_server;
	}

	/**
	 * Logs in with a blank password, answered in the login dialog, with the devices fetched and
	 * device 247 locked. The user project lives in a temporary workspace.
	 */
	public static synchronized void login() throws Exception {
		if (s_dialogTitle != null) {
			return;
		}
		start().setLicensed(true);
		Path workspace = Files.createTempDirectory("workspace");
		copyProject("calculator", workspace);
		copyProject("streaming", workspace);
		System.setProperty("workspace.dir", workspace.toString());
		System.setProperty("access.encPassword", "");
		Thread answer = new Thread(StandIn::answerDialogs);
		answer.setDaemon(true);
		answer.start();
		DeviceAPI.initialize(true, "tests", new int[] {MCD});
		answer.interrupt();
	}

	private static void copyProject(String folder, Path workspace) throws IOException {
		Path classes = new File("target/test-classes").toPath();
		Path target = workspace.resolve(folder + "/bin/classes");
		try (Stream<Path> files = Files.walk(classes.resolve("com/acme_mobile/" + folder))) {
			for (Path file : (Iterable<Path>)files::iterator) {
				Files.createDirectories(target.resolve(classes.relativize(file)).getParent());
				if (Files.isRegularFile(file)) {
					Files.copy(file, target.resolve(classes.relativize(file)));
				}
			}
		}
	}

	/** Answers the "didn't match" message, then fills in the login dialog's password and logs in. */
	private static void answerDialogs() {
		while (!Thread.currentThread().isInterrupted()) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JDialog dialog = (JDialog)window;
					SwingUtilities.invokeLater(() -> {
						JTextField user = find(dialog, JTextField.class, null);
						if (user != null && !(user instanceof JPasswordField)) {
							s_dialogTitle = dialog.getTitle();
							s_dialogUser = user.getText();
							find(dialog, JPasswordField.class, null).setText(PASSWORD);
							find(dialog, AbstractButton.class, "Log in").doClick();
						} else if (find(dialog, AbstractButton.class, "OK") != null) {
							find(dialog, AbstractButton.class, "OK").doClick();
						}
					});
				}
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton)component).getText()))) {
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container)component, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
