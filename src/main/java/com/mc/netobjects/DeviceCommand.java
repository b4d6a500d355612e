package com.mc.netobjects;

import com.mc.net.NetMessage;

/**
 * One operation on a device (client to access server), or a frame or audio event of a device
 * (access server to client); the arguments are plain values, arrays and PNG bytes.
 */
public class DeviceCommand extends NetMessage {
	private static final long serialVersionUID = 1L;
	private final String m_command;
	private final Object[] m_args;

	public DeviceCommand(String command, Object... args) {
		m_command = command;
		m_args = args;
	}

	public static DeviceCommand factory(NetMessage message) {
		return message instanceof DeviceCommand ? (DeviceCommand)message : null;
	}

	public String getCommand() {
		return m_command;
	}

	public Object[] getArgs() {
		return m_args;
	}
}
