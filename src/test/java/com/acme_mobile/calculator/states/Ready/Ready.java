package com.acme_mobile.calculator.states.Ready;

import com.mc.api.device.Device;
import com.mc.api.device.helper.TextForegroundHelper;
import com.mc.api.state.State;

import java.awt.Color;

/** A user state: the calculator entry is on the screen. */
public class Ready extends State {
	@Override
	protected boolean check(Device device) throws Exception {
		// A substring test, so any extracted text that contains Calculator passes, not only that
		// exact line.
		return device.extractText(new TextForegroundHelper(Color.BLACK, 0)).contains("Calculator");
	}
}
