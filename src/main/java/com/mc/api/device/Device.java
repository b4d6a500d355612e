/*
 * Keeps one handle per MCD for the current login and turns every call into a synchronous command
 * through send, which reports a step to the script context; run adds the rule that a missing or
 * failed answer becomes a DeviceExecutionException. get finds the device among the tracked objects
 * or by a query and asks the ensemble manager for its interface. A session listener set up in the
 * constructor filters incoming commands by MCD and hands frames and audio to the listener lists.
 * The image or audio stream is started when the first listener of its kind is added and stopped
 * when the last one is removed; unlock empties both lists.
 */
package com.mc.api.device;

import com.mc.api.common.GlobalContext;
import com.mc.api.device.callback.DeviceAudioListener;
import com.mc.api.device.callback.DeviceImageListener;
import com.mc.api.device.exception.DeviceExecutionException;
import com.mc.api.device.exception.NoSuchDeviceException;
import com.mc.api.device.helper.AudioReferenceHelper;
import com.mc.api.device.helper.HardwareHelper;
import com.mc.api.device.helper.ImageDataHelper;
import com.mc.api.device.helper.ImageHelper;
import com.mc.api.device.helper.ImageReferenceHelper;
import com.mc.api.device.helper.KeyMode;
import com.mc.api.device.helper.KeysHelper;
import com.mc.api.device.helper.LockHelper;
import com.mc.api.device.helper.SMSHelper;
import com.mc.api.device.helper.TextHelper;
import com.mc.api.device.helper.UnlockHelper;
import com.mc.api.device.helper.WaitMatch;
import com.mc.api.script.Script;
import com.mc.api.script.ScriptReturnCode;
import com.mc.api.script.result.ScriptResultStep;
import com.mc.common.ImageUtil;
import com.mc.common.Log;
import com.mc.common.ensemble.DeviceIF;
import com.mc.net.NetMessage;
import com.mc.net.NetSession;
import com.mc.net.callback.INetMessageEvent;
import com.mc.netobjects.DeviceCommand;
import com.mc.netobjects.DeviceCommandResponse;
import com.mc.obmodel.DataAccess;
import com.mc.test.common.LastMatchPosition;
import com.mc.test.common.WatchMatch;
import com.mc.test.common.WatchResult;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The handle of a live device, by its MCD, for the current login. Every operation is one
 * DeviceCommand to the access server, reported as a step to the current script context; frames
 * and audio of the device arrive as events and go to its listeners.
 */
public class Device {
	/**
	 * Cache of handles by MCD; an entry is reused only while its interface's session is the
	 * current data network, otherwise get builds and stores a new one.
	 */
	private static final Map<Integer, Device> s_devices = new ConcurrentHashMap<>();
	private final int m_mcd;
	private final DeviceIF m_deviceIF;
	private final List<DeviceImageListener> m_imageListeners = new CopyOnWriteArrayList<>();
	private final List<DeviceAudioListener> m_audioListeners = new CopyOnWriteArrayList<>();
	/**
	 * Set only by lock (true when no error code came back) and by unlock; it is not read back from
	 * the device.
	 */
	private volatile boolean m_locked;

	private Device(int mcd, DeviceIF deviceIF) {
		m_mcd = mcd;
		m_deviceIF = deviceIF;
		// Each constructed handle adds its own listener to the session, which also carries
		// commands of other MCDs, hence the MCD check before delivery.
		deviceIF.getSession().addQueuedMessageListener(new INetMessageEvent() {
			public void netMessageCompleteEvent(NetSession session, NetMessage message) {
				DeviceCommand event = DeviceCommand.factory(message);
				if (event != null && event.getMcd() == m_mcd) {
					deliver(event);
				}
			}
		});
	}

	/**
	 * Synchronized so that two callers do not both build a handle for the same MCD; throws unless
	 * logged in with a data network.
	 */
	public static synchronized Device get(int mcdID) throws NoSuchDeviceException {
		Device device = s_devices.get(mcdID);
		DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
		if (dataAccess == null || dataAccess.getDataNetwork() == null) {
			throw new NoSuchDeviceException("Not logged in to the access server");
		} else if (device != null && device.m_deviceIF.getSession() == dataAccess.getDataNetwork()) {
			return device;
		}
		com.mc.obmodel.Device found = null;
		// The loop has no break, so when several tracked devices share the jumper position the
		// last one wins.
		for (com.mc.obmodel.Device candidate : dataAccess.getTrackingObjects(com.mc.obmodel.Device.class)) {
			if (candidate.getJumperPosition() == mcdID) {
				found = candidate;
			}
		}
		if (found == null) {
			// Falls back to a query only when no tracked device matched; again the last result
			// wins.
			for (Object fetched : dataAccess.query("Device", "jumperPosition", Integer.toString(mcdID))) {
				found = (com.mc.obmodel.Device)fetched;
			}
		}
		// Null when neither search found a device or the ensemble manager gives no interface for
		// it; both cases end in the same exception.
		DeviceIF deviceIF = found == null ? null : GlobalContext.getGlobalContext().getEnsembleManager().getDeviceInterface(found);
		if (deviceIF == null) {
			throw new NoSuchDeviceException("No device with MCD " + mcdID);
		}
		device = new Device(mcdID, deviceIF);
		s_devices.put(mcdID, device);
		return device;
	}

	/** The handles of every tracked device. */
	public static Device[] getAll() {
		List<Device> devices = new ArrayList<>();
		DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
		if (dataAccess != null) {
			for (com.mc.obmodel.Device device : dataAccess.getTrackingObjects(com.mc.obmodel.Device.class)) {
				// A device whose handle cannot be made is logged and skipped, so the array may be
				// shorter than the tracked list.
				try {
					devices.add(get(device.getJumperPosition()));
				} catch (NoSuchDeviceException e) {
					Log.error(e);
				}
			}
		}
		return devices.toArray(new Device[0]);
	}

	public int getID() {
		return m_mcd;
	}

	public boolean isLocked() {
		return m_locked;
	}

	public int getComPort() {
		// A row without comPort gives "0" and so 0; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(m_deviceIF.getDevice().getRow().getOrDefault("comPort", "0"));
	}

	/** Sends one command and reports it as a step; returns the answer, successful or not (null on time-out). */
	private DeviceCommandResponse send(String description, long waitMillis, String command, Object... args) {
		// The time-out is in whole seconds: waitMillis / 1000 + 30, so a wait of 45000 ms gives 75
		// s and a plain command (0) gives 30 s, leaving the device's own wait inside the client's.
		DeviceCommandResponse response = DeviceCommandResponse.factory(new DeviceCommand(command, args).sendSync(m_deviceIF, (int)(waitMillis / 1000) + 30));
		boolean success = response != null && response.getSuccess();
		// The step is reported before the caller sees the answer; a time-out counts as FAILURE.
		Script.reportStep(this, new ScriptResultStep(description, success ? ScriptReturnCode.SUCCESS : ScriptReturnCode.FAILURE));
		return response;
	}

	private Object run(String description, long waitMillis, String command, Object... args) throws DeviceExecutionException {
		DeviceCommandResponse response = send(description, waitMillis, command, args);
		if (response == null) {
			throw new DeviceExecutionException(description + ": no answer from device " + m_mcd);
		} else if (!response.getSuccess()) {
			throw new DeviceExecutionException(description + ": " + response.getFailureMessage());
		}
		return response.getResult();
	}

	public DeviceStatus getDeviceStatus() {
		// Uses send rather than run, so a failed or missing answer never throws but yields an
		// all-false status carrying the failure text.
		DeviceCommandResponse response = send("Status", 0, "status");
		if (response == null || !response.getSuccess()) {
			return new DeviceStatus(false, false, false, "", 0, 0, response == null ? "No answer" : response.getFailureMessage(), null);
		}
		@SuppressWarnings("unchecked")
		Map<String, String> status = (Map<String, String>)response.getResult();
		// A missing boolean key parses as false, but a missing ownerID or queue makes
		// Integer.parseInt throw NumberFormatException.
		return new DeviceStatus(Boolean.parseBoolean(status.get("online")), Boolean.parseBoolean(status.get("cleaning")),
				Boolean.parseBoolean(status.get("available")), status.get("owner"), Integer.parseInt(status.get("ownerID")),
				Integer.parseInt(status.get("queue")), status.get("message"), null);
	}

	public DeviceStatus lock(LockHelper helper) {
		DeviceCommandResponse response = send("Lock", 0, "lock", helper.getLockType().name());
		DeviceStatus.DeviceErrorCode errorCode = null;
		// A time-out and a failure message that names no DeviceErrorCode constant both end as
		// DEVICE_NOT_LOCKED; a message that names a constant is used as that code.
		if (response == null) {
			errorCode = DeviceStatus.DeviceErrorCode.DEVICE_NOT_LOCKED;
		} else if (!response.getSuccess()) {
			try {
				errorCode = DeviceStatus.DeviceErrorCode.valueOf(response.getFailureMessage());
			} catch (IllegalArgumentException e) {
				errorCode = DeviceStatus.DeviceErrorCode.DEVICE_NOT_LOCKED;
			}
		}
		m_locked = errorCode == null;
		return new DeviceStatus(true, false, false, "", 0, 0, errorCode == null ? "Locked" : errorCode.name(), errorCode);
	}

	public void unlock() {
		unlock(new UnlockHelper());
	}

	public void unlock(UnlockHelper helper) {
		// The lists are emptied without stop-stream commands; the next addImageListener or
		// addAudioListener sees an empty list and starts its stream again.
		m_imageListeners.clear();
		m_audioListeners.clear();
		DeviceCommandResponse response = send("Unlock", 0, "unlock", helper.isDisconnectFromEnsemble(), helper.isUnlockSimcard());
		if (response == null || !response.getSuccess()) {
			Log.error("Unlock of device " + m_mcd + " failed: " + (response == null ? "no answer" : response.getFailureMessage()));
		}
		// Cleared even when the unlock command failed; the failure is only logged.
		m_locked = false;
	}

	public String extractText(TextHelper helper) throws DeviceExecutionException {
		return (String)run("ExtractText", 0, "extractText", helper.getKind(), helper.getColor().getRGB(), helper.getThreshold());
	}

	public void sendKeys(String vkeyString, KeyMode mode, KeysHelper helper) throws DeviceExecutionException {
		// A null mode is sent as null.
		run("SendKeys " + vkeyString, 0, "keys", vkeyString, mode == null ? null : mode.name(), helper.getHoldTime(), helper.getDelayTime());
	}

	public void sendTouchClick(Point location) throws DeviceExecutionException {
		sendTouchClick(location, new KeysHelper());
	}

	public void sendTouchClick(Point location, KeysHelper helper) throws DeviceExecutionException {
		run("Touch " + location.x + "," + location.y, 0, "touch", location.x, location.y, helper.getHoldTime(), helper.getDelayTime());
	}

	public RenderedImage getCurrentImage() throws DeviceExecutionException {
		return decode((byte[])run("Snapshot", 0, "image"));
	}

	public HardwareHelper getHardwareState(HardwareHelper.HardwareCommand command) {
		// A failed query gives state false, told apart from a real off only by the log entry.
		DeviceCommandResponse response = send("Get " + command, 0, "getHardware", command.name());
		if (response == null || !response.getSuccess()) {
			Log.error("Hardware state " + command + " of device " + m_mcd + " unknown");
			return new HardwareHelper(command, false);
		}
		return new HardwareHelper(command, (Boolean)response.getResult());
	}

	public void setHardwareState(HardwareHelper.HardwareCommand command, boolean on) throws DeviceExecutionException {
		// The trailing 0 and null fill the buffer and orientation slots, so setHardware always
		// gets four values after the command name.
		run("Set " + command + " " + on, 0, "setHardware", command.name(), on, 0, null);
	}

	public void setHardwareState(HardwareHelper helper) throws DeviceExecutionException {
		// The audio and orientation helpers have no command, so they must be handled before the
		// fallback, which calls name() on the command.
		if (helper instanceof HardwareHelper.AudioHardwareHelper) {
			run("Set audio", 0, "setHardware", "AUDIO", helper.getState(), ((HardwareHelper.AudioHardwareHelper)helper).getBufferMilliseconds(), null);
		} else if (helper instanceof HardwareHelper.OrientationHelper) {
			HardwareHelper.OrientationHelper orientation = (HardwareHelper.OrientationHelper)helper;
			run("Set orientation " + orientation.getSendString(), 0, "setHardware", "ORIENTATION", helper.getState(), orientation.getOrientation(), orientation.getSendString());
		} else {
			setHardwareState(helper.getCommand(), helper.getState());
		}
	}

	public WaitMatch waitImage(ImageHelper helper, long timeoutMillis) throws DeviceExecutionException {
		Object[] image = image(helper);
		// The six image values are followed by the time-out, which the device waits for and which
		// send also adds to the client's wait.
		return match((int[])run("WaitImage", timeoutMillis, "waitImage", image[0], image[1], image[2], image[3], image[4], image[5], timeoutMillis));
	}

	public WaitMatch waitText(String text, long timeoutMillis, TextHelper helper) throws DeviceExecutionException {
		return match((int[])run("WaitText " + text, timeoutMillis, "waitText", text, timeoutMillis, helper.getKind(), helper.getColor().getRGB(), helper.getThreshold()));
	}

	public int addImageWatch(ImageHelper helper) throws DeviceExecutionException {
		// The Object[] from image is passed as the varargs array itself, so the command gets the
		// same six values as waitImage, not one nested array.
		return (Integer)run("AddImageWatch", 0, "addImageWatch", image(helper));
	}

	public int addTextWatch(String text, TextHelper helper) throws DeviceExecutionException {
		return (Integer)run("AddTextWatch " + text, 0, "addTextWatch", text, helper.getKind(), helper.getColor().getRGB(), helper.getThreshold());
	}

	public WatchResult waitEvent(int[] watchIDs, long timeoutMillis) throws DeviceExecutionException {
		// found[0] is the matched watch id, or 0 when none matched before the time-out; match
		// records the position and the result holds one WatchMatch with that id.
		int[] found = (int[])run("WaitEvent", timeoutMillis, "waitEvent", watchIDs, timeoutMillis);
		match(found);
		return new WatchResult(new WatchMatch[] {new WatchMatch(found[0], found[0] != 0)});
	}

	/** A match answer {matched or watch id, x, y}; a match is recorded as the last found position. */
	private WaitMatch match(int[] found) {
		// For {3, 120, 40} the match is true and (120, 40) becomes the last match position of this
		// MCD; for {0, 0, 0} nothing is stored.
		boolean matched = found[0] != 0;
		Point location = new Point(found[1], found[2]);
		if (matched) {
			LastMatchPosition.set(m_mcd, location);
		}
		return new WaitMatch(matched, location);
	}

	/** The image arguments of a helper: PNG (or null), image header id, region, fixed, colour and pixel thresholds. */
	private static Object[] image(ImageHelper helper) {
		// Only an ImageDataHelper sends pixels and only an ImageReferenceHelper sends a header id;
		// the other slot stays null or 0.
		byte[] png = helper instanceof ImageDataHelper ? ImageUtil.toPngArray(((ImageDataHelper)helper).getImage()) : null;
		int headerID = helper instanceof ImageReferenceHelper ? ((ImageReferenceHelper)helper).getImageHeaderID() : 0;
		Rectangle region = helper.getRegion();
		// The region is flattened to {x, y, width, height}, (0, 0, 0, 0) by default; the colour
		// threshold comes before the pixel threshold.
		return new Object[] {png, headerID, new int[] {region.x, region.y, region.width, region.height}, helper.isFixed(),
				helper.getColorThreshold(), helper.getPixelThreshold()};
	}

	/**
	 * Synchronized with removal so the empty check and the start or stop command stay in step;
	 * when starting fails, run throws and the listener is not added.
	 */
	public synchronized void addImageListener(DeviceImageListener listener) throws DeviceExecutionException {
		if (m_imageListeners.isEmpty()) {
			run("Start image stream", 0, "stream", "image", true);
		}
		m_imageListeners.add(listener);
	}

	public synchronized void removeImageListener(DeviceImageListener listener) {
		if (m_imageListeners.remove(listener) && m_imageListeners.isEmpty()) {
			// Stopping uses send, so a failure to stop does not throw; the listener is already
			// gone.
			send("Stop image stream", 0, "stream", "image", false);
		}
	}

	public synchronized void addAudioListener(DeviceAudioListener listener) throws DeviceExecutionException {
		if (m_audioListeners.isEmpty()) {
			run("Start audio stream", 0, "stream", "audio", true);
		}
		m_audioListeners.add(listener);
	}

	public synchronized void removeAudioListener(DeviceAudioListener listener) {
		if (m_audioListeners.remove(listener) && m_audioListeners.isEmpty()) {
			send("Stop audio stream", 0, "stream", "audio", false);
		}
	}

	public void playAudio(AudioReferenceHelper helper) throws DeviceExecutionException {
		run("PlayAudio " + helper.getAudioHeaderID(), 0, "playAudio", helper.getAudioHeaderID(), helper.getFormat());
	}

	public void sendSMS(SMSHelper helper) throws DeviceExecutionException {
		run("SendSMS", 0, "sms", helper.getMessageText(), helper.getApplicationID());
	}

	/**
	 * Runs on the session's listener thread; a frame carries PNG bytes and a frame index, and
	 * secondaryDisplay is always false here.
	 */
	private void deliver(DeviceCommand event) {
		try {
			if ("frame".equals(event.getCommand())) {
				BufferedImage image = decode((byte[])event.getArgs()[0]);
				for (DeviceImageListener listener : m_imageListeners) {
					listener.eventImageData(this, image, (Integer)event.getArgs()[1], false);
				}
			} else if ("audio".equals(event.getCommand())) {
				for (DeviceAudioListener listener : m_audioListeners) {
					listener.eventAudioData(this, (byte[])event.getArgs()[0]);
				}
			}
		} catch (Exception e) {
			// Errors from decoding or from a listener are logged, so one bad event neither reaches
			// the session nor stops later events.
			Log.error(e);
		}
	}

	private static BufferedImage decode(byte[] png) throws DeviceExecutionException {
		try {
			// ImageIO.read returns null when no reader knows the bytes, so the result can be null
			// without an exception.
			return ImageIO.read(new ByteArrayInputStream(png));
		} catch (IOException e) {
			throw new DeviceExecutionException("Unreadable image: " + e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Reads the name from the device interface on each call.
		return "Device " + m_mcd + " (" + m_deviceIF.getDevice().getName() + ")";
	}
}
