/*
 * Message asking for a device reset; it carries no fields.
 */
package com.mc.netobjects;

import com.mc.net.NetMessage;

public class ResetDeviceRequest extends NetMessage {
	private static final long serialVersionUID = 1L;
}
