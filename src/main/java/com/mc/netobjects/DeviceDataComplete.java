package com.mc.netobjects;

import com.mc.net.NetMessage;

/** Sent by the access server after the device rows of a DeviceDataRequest. */
public class DeviceDataComplete extends NetMessage {
	private static final long serialVersionUID = 1L;

	public static DeviceDataComplete factory(NetMessage message) {
		return message instanceof DeviceDataComplete ? (DeviceDataComplete)message : null;
	}
}
