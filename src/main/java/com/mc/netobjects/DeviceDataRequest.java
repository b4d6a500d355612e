package com.mc.netobjects;

import com.mc.net.NetMessage;

/** Asks the access server for every device row; answered by ObjectData, then DeviceDataComplete. */
public class DeviceDataRequest extends NetMessage {
	private static final long serialVersionUID = 1L;
}
