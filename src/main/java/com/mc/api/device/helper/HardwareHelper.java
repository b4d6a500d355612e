package com.mc.api.device.helper;

/**
 * A hardware state of a device: a command and whether it is on.
 */
public class HardwareHelper {
	public enum HardwareCommand { FLIP, CHARGER, BATTERY, DATA_CABLE, CAMERA_LIGHT, BACKLIGHT }

	private HardwareCommand m_command;
	private boolean m_state;

	protected HardwareHelper() {
	}

	public HardwareHelper(HardwareCommand command, boolean state) {
		m_command = command;
		m_state = state;
	}

	/**
	 * @return the command, or null for the audio and orientation helpers
	 */
	public HardwareCommand getCommand() {
		return m_command;
	}

	public boolean getState() {
		return m_state;
	}

	public void setState(boolean state) {
		m_state = state;
	}

	/**
	 * Audio on or off, with the audio buffer time.
	 */
	public static class AudioHardwareHelper extends HardwareHelper {
		private int m_bufferMilliseconds;

		public AudioHardwareHelper() {
		}

		public void setAudioState(boolean on, int bufferMilliseconds) {
			setState(on);
			m_bufferMilliseconds = bufferMilliseconds;
		}

		public int getBufferMilliseconds() {
			return m_bufferMilliseconds;
		}
	}

	/**
	 * The orientation of a device with an accelerometer; the state tells whether the flip is closed.
	 */
	public static class OrientationHelper extends HardwareHelper {
		private int m_orientation;
		private String m_sendString;

		public OrientationHelper() {
		}

		/**
		 * @param netID the net id of a {@link com.mc.common.device_bridge.Orientation}
		 */
		public void setOrientation(int netID) {
			m_orientation = netID;
		}

		public int getOrientation() {
			return m_orientation;
		}

		public void setSendString(String sendString) {
			m_sendString = sendString;
		}

		public String getSendString() {
			return m_sendString;
		}
	}
}
