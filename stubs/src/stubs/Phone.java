// Stand-in for the phones of the access server's ensembles, not a real device:
// a screen of text lines, a lock, hardware states, watches, streams and BREW storage, all computed.
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntFunction;
import javax.imageio.ImageIO;

public class Phone {
	/** events pushed to a session: command is "frame" (args byte[] png, Integer index) or "audio" (args byte[] pcm) */
	public interface Sink {
		void send(Object session, int mcd, String command, Object... args);
	}

	public static class PhoneException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public PhoneException(String message) {
			super(message);
		}
	}

	static final int LEFT = 4;
	static final int TOP = 4;
	static final int LINE_H = 16;
	static final int POLL_MS = 100;
	static final int FRAME_MS = 200;
	static final int AUDIO_CHUNK = 1600;
	static final long BREW_CAPACITY = 4L * 1024 * 1024;
	static final String[] HARDWARE = {"FLIP", "CHARGER", "BATTERY", "DATA_CABLE", "CAMERA_LIGHT", "BACKLIGHT", "AUDIO", "ORIENTATION"};
	static final Font s_font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	static FontMetrics s_metrics;

	private final HashMap<String, String> m_deviceRow;
	private final Map<String, HashMap<String, String>> m_rows;
	private final File m_dataDir;
	private final Sink m_sink;
	private final int m_mcd;
	private final int m_width;
	private final int m_height;
	private final boolean m_online;
	private final boolean m_cleaning;

	private Object m_owner;
	private String m_ownerName = "";
	private int m_ownerID;
	private final LinkedHashSet<Object> m_waiting = new LinkedHashSet<>();

	private final List<String> m_lines = new ArrayList<>();
	private BufferedImage m_screen;
	private int[] m_pixels;

	private final Map<String, Boolean> m_hwState = new LinkedHashMap<>();

	private final Map<Integer, Watch> m_watches = new LinkedHashMap<>();
	private int m_nextWatch = 1;

	private boolean m_imageStream;
	private boolean m_audioStream;
	private int m_streamGen;
	private int m_frameIndex;

	private final TreeMap<String, byte[]> m_brew = new TreeMap<>();

	/** a stored watch: text (m_text != null) or image (m_ref != null) */
	static class Watch {
		String m_text, m_kind;
		int m_rgb;
		int m_threshold;
		int[] m_ref;
		int m_refW, m_refH;
		int[] m_region;
		boolean m_fixed;
		int m_colorThreshold, m_pixelThreshold;
	}

	public Phone(HashMap<String, String> deviceRow, HashMap<String, String> typeRow, Map<String, HashMap<String, String>> rows, File dataDir, Sink sink) {
		m_deviceRow = deviceRow;
		m_rows = rows;
		m_dataDir = dataDir;
		m_sink = sink;
		m_mcd = Integer.parseInt(deviceRow.get("jumperPosition"));
		m_width = Integer.parseInt(typeRow.get("screenWidth"));
		m_height = Integer.parseInt(typeRow.get("screenHeight"));
		m_online = !"false".equalsIgnoreCase(deviceRow.get("online"));
		m_cleaning = "true".equalsIgnoreCase(deviceRow.get("cleaning"));
		resetState();
	}

	// ---- commands

	public Object command(Object session, String ownerName, int ownerID, boolean licensed, String name, Object[] args) {
		if (args == null) {
			args = new Object[0];
		}
		switch (name) {
		case "lock":
			lock(session, ownerName, ownerID, licensed);
			return null;
		case "status":
			return status();
		case "unlock":
			unlock(session);
			return null;
		default:
			break;
		}
		checkOwner(session);
		try {
			return run(session, name, args);
		} catch (ClassCastException e) {
			throw new PhoneException("Bad arguments for " + name + ": " + e.getMessage());
		}
	}

	private Object run(Object session, String name, Object[] args) {
		switch (name) {
		case "keys":
			keys(str(args, 0));
			return null;
		case "touch":
			touch(num(args, 1, -1));
			return null;
		case "image":
			return png();
		case "extractText":
			return extractText(str(args, 0), num(args, 1, 0), num(args, 2, 0));
		case "waitText": {
			Watch w = textWatch(str(args, 0), str(args, 2), num(args, 3, 0), num(args, 4, 0));
			return waitFor(w, lng(args, 1));
		}
		case "waitImage":
			return waitFor(imageWatch(args), lng(args, 6));
		case "addImageWatch":
			return addWatch(imageWatch(args));
		case "addTextWatch":
			return addWatch(textWatch(str(args, 0), str(args, 1), num(args, 2, 0), num(args, 3, 0)));
		case "waitEvent":
			return waitEvent((int[]) arg(args, 0), lng(args, 1));
		case "setHardware":
			setHardware(str(args, 0), arg(args, 1));
			return null;
		case "getHardware":
			return getHardware(str(args, 0));
		case "stream":
			stream(session, str(args, 0), Boolean.TRUE.equals(arg(args, 1)));
			return null;
		case "playAudio":
			playAudio(session, num(args, 0, 0));
			return null;
		case "sms":
			sms(str(args, 0), num(args, 1, 0));
			return null;
		default:
			throw new PhoneException("Unknown device command " + name);
		}
	}

	private synchronized void lock(Object session, String ownerName, int ownerID, boolean licensed) {
		if (!licensed) {
			throw new PhoneException("LICENSE_CHECK_FAILURE");
		}
		if (!m_online) {
			throw new PhoneException("DEVICE_OFFLINE");
		}
		if (m_cleaning) {
			throw new PhoneException("DEVICE_IN_USE");
		}
		if (m_owner != null && m_owner != session) {
			m_waiting.add(session);
			throw new PhoneException("DEVICE_IN_USE");
		}
		m_waiting.remove(session);
		m_owner = session;
		m_ownerName = ownerName == null ? "" : ownerName;
		m_ownerID = ownerID;
	}

	private synchronized void unlock(Object session) {
		if (m_owner != session) {
			if (m_waiting.remove(session)) {
				return; // a waiting session gives up
			}
			checkOwner(session);
		}
		freeLock();
	}

	private void freeLock() {
		m_owner = null;
		m_ownerName = "";
		m_ownerID = 0;
		m_imageStream = false;
		m_audioStream = false;
		m_streamGen++;
	}

	private synchronized HashMap<String, String> status() {
		HashMap<String, String> s = new HashMap<>();
		s.put("online", String.valueOf(m_online));
		s.put("cleaning", String.valueOf(m_cleaning));
		s.put("available", String.valueOf(m_online && !m_cleaning && m_owner == null));
		s.put("owner", m_owner == null ? "" : m_ownerName);
		s.put("ownerID", String.valueOf(m_owner == null ? 0 : m_ownerID));
		s.put("queue", String.valueOf(m_waiting.size()));
		s.put("message", !m_online ? "Offline" : m_cleaning ? "Being cleaned" : m_owner == null ? "Available" : "In use by " + m_ownerName);
		return s;
	}

	private synchronized void checkOwner(Object session) {
		if (session == null || m_owner != session) {
			throw new PhoneException("Device " + m_mcd + " is not locked by this session");
		}
	}

	// ---- screen

	private synchronized void keys(String keys) {
		if (keys == null) {
			keys = "";
		}
		if (m_lines.isEmpty()) {
			m_lines.add(keys);
		} else {
			m_lines.set(m_lines.size() - 1, m_lines.get(m_lines.size() - 1) + keys);
		}
		changed();
	}

	private synchronized void touch(int y) {
		for (int i = 0; i < m_lines.size(); i++) {
			int top = TOP + i * LINE_H;
			if (y >= top && y < top + LINE_H) {
				String line = m_lines.get(i);
				m_lines.clear();
				m_lines.add(line);
				m_lines.add("");
				changed();
				return;
			}
		}
	}

	private synchronized void sms(String text, int applicationID) {
		if (text == null) {
			HashMap<String, String> row = m_rows.get("Application." + applicationID);
			if (row == null || row.get("text") == null) {
				throw new PhoneException("No SMS text for application " + applicationID);
			}
			text = row.get("text");
		}
		m_lines.add("SMS: " + text);
		changed();
	}

	private void changed() {
		m_screen = null;
		m_pixels = null;
	}

	private static synchronized FontMetrics metrics() {
		if (s_metrics == null) {
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			hints(g);
			s_metrics = g.getFontMetrics(s_font);
			g.dispose();
		}
		return s_metrics;
	}

	private static void hints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setFont(s_font);
	}

	private synchronized BufferedImage screen() {
		if (m_screen == null) {
			BufferedImage img = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			hints(g);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, m_width, m_height);
			g.setColor(Color.BLACK);
			int ascent = metrics().getAscent();
			for (int i = 0; i < m_lines.size(); i++) {
				g.drawString(m_lines.get(i), LEFT, TOP + i * LINE_H + ascent);
			}
			g.dispose();
			m_screen = img;
			m_pixels = img.getRGB(0, 0, m_width, m_height, null, 0, m_width);
		}
		return m_screen;
	}

	private synchronized int[] pixels() {
		screen();
		return m_pixels;
	}

	private byte[] png() {
		BufferedImage img = screen(); // never changed once drawn
		return toPng(img);
	}

	static byte[] toPng(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new PhoneException("Cannot encode the screen: " + e.getMessage());
		}
	}

	// ---- text

	private static boolean colourOK(String kind, int rgb, int threshold) {
		int ref;
		if ("foreground".equals(kind)) {
			ref = 0x000000;
		} else if ("background".equals(kind)) {
			ref = 0xffffff;
		} else {
			return true;
		}
		int t = Math.abs(threshold);
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs(((rgb >> shift) & 0xff) - ((ref >> shift) & 0xff)) > t) {
				return false;
			}
		}
		return true;
	}

	private synchronized String extractText(String kind, int rgb, int threshold) {
		if (!colourOK(kind, rgb, threshold)) {
			return "";
		}
		return String.join("\n", m_lines);
	}

	/** int[]{x,y} of the centre of the text's drawn box, or null */
	private synchronized int[] findText(Watch w) {
		if (w.m_text == null || !colourOK(w.m_kind, w.m_rgb, w.m_threshold)) {
			return null;
		}
		FontMetrics fm = metrics();
		for (int i = 0; i < m_lines.size(); i++) {
			String line = m_lines.get(i);
			int at = line.indexOf(w.m_text);
			if (at >= 0) {
				int x0 = LEFT + fm.stringWidth(line.substring(0, at));
				int wd = fm.stringWidth(w.m_text);
				return new int[] {x0 + wd / 2, TOP + i * LINE_H + LINE_H / 2};
			}
		}
		return null;
	}

	private Watch textWatch(String text, String kind, int rgb, int threshold) {
		if (text == null) {
			throw new PhoneException("No text given");
		}
		Watch w = new Watch();
		w.m_text = text;
		w.m_kind = kind;
		w.m_rgb = rgb;
		w.m_threshold = threshold;
		return w;
	}

	// ---- images

	/** args: png, imageHeaderID, region, fixed, colorThreshold, pixelThreshold[, timeout] */
	private Watch imageWatch(Object[] args) {
		byte[] png = (byte[]) arg(args, 0);
		BufferedImage ref;
		try {
			if (png != null) {
				ref = ImageIO.read(new ByteArrayInputStream(png));
			} else {
				int id = num(args, 1, 0);
				HashMap<String, String> row = m_rows.get("ImageHeader." + id);
				if (row == null || row.get("file") == null) {
					throw new PhoneException("No image header " + id);
				}
				ref = ImageIO.read(new File(m_dataDir, row.get("file")));
			}
		} catch (IOException e) {
			throw new PhoneException("Cannot read the reference image: " + e.getMessage());
		}
		if (ref == null) {
			throw new PhoneException("The reference image is not a readable image");
		}
		Watch w = new Watch();
		w.m_refW = ref.getWidth();
		w.m_refH = ref.getHeight();
		w.m_ref = ref.getRGB(0, 0, w.m_refW, w.m_refH, null, 0, w.m_refW);
		w.m_region = (int[]) arg(args, 2);
		w.m_fixed = Boolean.TRUE.equals(arg(args, 3));
		w.m_colorThreshold = Math.abs(num(args, 4, 0));
		w.m_pixelThreshold = Math.abs(num(args, 5, 0));
		return w;
	}

	/** the region selects a part of the reference (empty: all of it); fixed puts it where it stood in the reference */
	private int[] findImage(Watch w) {
		int[] scr = pixels();
		int px = 0, py = 0, pw = w.m_refW, ph = w.m_refH;
		int[] r = w.m_region;
		if (r != null && r.length >= 4 && r[2] > 0 && r[3] > 0) {
			px = Math.max(0, r[0]);
			py = Math.max(0, r[1]);
			pw = Math.min(r[0] + r[2], w.m_refW) - px;
			ph = Math.min(r[1] + r[3], w.m_refH) - py;
		}
		if (pw <= 0 || ph <= 0) {
			return null;
		}
		int minX = 0, minY = 0, maxX = m_width - pw, maxY = m_height - ph;
		if (w.m_fixed) {
			minX = px;
			minY = py;
			maxX = Math.min(maxX, px);
			maxY = Math.min(maxY, py);
		}
		long allowed = (long) pw * ph * w.m_pixelThreshold / 100;
		int[] part = {px, py, pw, ph};
		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++) {
				if (matchAt(scr, w, x, y, part, allowed)) {
					return new int[] {x + pw / 2, y + ph / 2};
				}
			}
		}
		return null;
	}

	/** whether the part p (x, y, width, height) of the reference stands on the screen at x, y */
	private boolean matchAt(int[] scr, Watch w, int x, int y, int[] p, long allowed) {
		long bad = 0;
		int t = w.m_colorThreshold;
		for (int j = 0; j < p[3]; j++) {
			int s = (y + j) * m_width + x, q = (p[1] + j) * w.m_refW + p[0];
			for (int i = 0; i < p[2]; i++) {
				int a = scr[s + i], b = w.m_ref[q + i];
				if (Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) > t || Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff)) > t
						|| Math.abs((a & 0xff) - (b & 0xff)) > t) {
					if (++bad > allowed) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// ---- waits and watches

	private int[] find(Watch w) {
		return w.m_text != null ? findText(w) : findImage(w);
	}

	private int[] waitFor(Watch w, long timeoutMs) {
		return poll(new int[] {1}, id -> w, timeoutMs);
	}

	/** polls the watches of the ids until one is found: {id, x, y}, or {0, -1, -1} when the time is up */
	private int[] poll(int[] ids, IntFunction<Watch> watches, long timeoutMs) {
		long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
		while (true) {
			for (int id : ids) {
				Watch w = watches.apply(id);
				int[] at = w == null ? null : find(w);
				if (at != null) {
					return new int[] {id, at[0], at[1]};
				}
			}
			if (!pause(end)) {
				return new int[] {0, -1, -1};
			}
		}
	}

	/** sleeps until the next poll; false when the time is up */
	private static boolean pause(long end) {
		long left = end - System.currentTimeMillis();
		if (left <= 0) {
			return false;
		}
		try {
			Thread.sleep(Math.min(POLL_MS, left));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}

	private synchronized Integer addWatch(Watch w) {
		int id = m_nextWatch++;
		m_watches.put(id, w);
		return id;
	}

	private int[] waitEvent(int[] ids, long timeoutMs) {
		if (ids == null || ids.length == 0) {
			throw new PhoneException("No watch IDs given");
		}
		return poll(ids, id -> {
			synchronized (this) {
				return m_watches.get(id);
			}
		}, timeoutMs);
	}

	// ---- hardware

	private static String hwName(String name) {
		for (String h : HARDWARE) {
			if (h.equalsIgnoreCase(name)) {
				return h;
			}
		}
		throw new PhoneException("Unknown hardware " + name);
	}

	private synchronized void setHardware(String name, Object on) {
		String h = hwName(name);
		m_hwState.put(h, Boolean.TRUE.equals(on));
	}

	private synchronized Boolean getHardware(String name) {
		return m_hwState.get(hwName(name));
	}

	private void resetState() {
		m_lines.clear();
		String screen = m_deviceRow.get("screen");
		if (screen != null && !screen.isEmpty()) {
			for (String line : screen.split("\\|", -1)) {
				m_lines.add(line);
			}
		}
		changed();
		m_hwState.clear();
		for (String h : HARDWARE) {
			m_hwState.put(h, h.equals("BATTERY") || h.equals("BACKLIGHT"));
		}
		m_watches.clear();
	}

	// ---- streams

	private void stream(Object session, String kind, boolean on) {
		if ("audio".equals(kind)) {
			synchronized (this) {
				m_audioStream = on;
			}
			return;
		}
		if (!"image".equals(kind)) {
			throw new PhoneException("Unknown stream " + kind);
		}
		int gen;
		synchronized (this) {
			if (on == m_imageStream) {
				return;
			}
			m_imageStream = on;
			gen = ++m_streamGen;
			if (!on) {
				return;
			}
		}
		Thread t = new Thread(() -> pushFrames(session, gen), "phone-" + m_mcd + "-frames");
		t.setDaemon(true);
		t.start();
	}

	private void pushFrames(Object session, int gen) {
		while (true) {
			int index;
			synchronized (this) {
				if (gen != m_streamGen || !m_imageStream || m_owner != session) {
					return;
				}
				index = m_frameIndex++;
			}
			try {
				m_sink.send(session, m_mcd, "frame", png(), index);
			} catch (RuntimeException e) {
				System.err.println("Phone " + m_mcd + ": frame not sent: " + e);
			}
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void playAudio(Object session, int audioHeaderID) {
		HashMap<String, String> row = m_rows.get("AudioHeader." + audioHeaderID);
		if (row == null || row.get("data") == null) {
			throw new PhoneException("No audio header " + audioHeaderID);
		}
		byte[] pcm;
		try {
			pcm = Base64.getMimeDecoder().decode(row.get("data"));
		} catch (IllegalArgumentException e) {
			throw new PhoneException("Audio header " + audioHeaderID + " holds no Base64 data");
		}
		for (int off = 0; off < pcm.length; off += AUDIO_CHUNK) {
			synchronized (this) {
				if (!m_audioStream || m_owner != session) {
					return;
				}
			}
			byte[] chunk = new byte[Math.min(AUDIO_CHUNK, pcm.length - off)];
			System.arraycopy(pcm, off, chunk, 0, chunk.length);
			m_sink.send(session, m_mcd, "audio", (Object) chunk);
		}
	}

	// ---- BREW, reset, release

	public synchronized void uploadApp(Object session, String name, byte[] zip) {
		checkOwner(session);
		if (name == null || zip == null) {
			throw new PhoneException("No application name or data");
		}
		byte[] old = m_brew.get(name);
		if (usedBytes() - (old == null ? 0 : old.length) + zip.length > BREW_CAPACITY) {
			throw new PhoneException("Not enough memory on device " + m_mcd + " for " + name);
		}
		m_brew.put(name, zip.clone());
	}

	public synchronized byte[] downloadApp(Object session, String name) {
		checkOwner(session);
		byte[] zip = m_brew.get(name);
		if (zip == null) {
			throw new PhoneException("No application " + name + " on device " + m_mcd);
		}
		return zip.clone();
	}

	public synchronized void deleteApp(Object session, String name) {
		checkOwner(session);
		if (m_brew.remove(name) == null) {
			throw new PhoneException("No application " + name + " on device " + m_mcd);
		}
	}

	public synchronized String listApps(Object session) {
		checkOwner(session);
		return String.join("\n", m_brew.keySet());
	}

	public synchronized String statistics(Object session) {
		checkOwner(session);
		long used = usedBytes();
		return "Applications: " + m_brew.size() + "\nUsed bytes: " + used + "\nFree bytes: " + (BREW_CAPACITY - used);
	}

	private long usedBytes() {
		long used = 0;
		for (byte[] zip : m_brew.values()) {
			used += zip.length;
		}
		return used;
	}

	public synchronized void reset(Object session) {
		checkOwner(session);
		resetState();
	}

	public synchronized void release(Object session) {
		m_waiting.remove(session);
		if (m_owner == session) {
			freeLock();
		}
	}

	// ---- argument helpers

	private static Object arg(Object[] args, int i) {
		return i < args.length ? args[i] : null;
	}

	private static String str(Object[] args, int i) {
		Object o = arg(args, i);
		return o == null ? null : o.toString();
	}

	private static int num(Object[] args, int i, int def) {
		Object o = arg(args, i);
		return o instanceof Number ? ((Number) o).intValue() : def;
	}

	private static long lng(Object[] args, int i) {
		Object o = arg(args, i);
		return o instanceof Number ? ((Number) o).longValue() : 0;
	}
}
