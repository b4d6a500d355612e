/*
 * Subclasses supply one check. waitFor calls it on the helper's device until it returns true, the
 * stop informer reports a stop, or the time-out passes. Finding the state and timing out each
 * report one step to the current script context; a stop reports none. A check throwing anything
 * other than an interrupt or device exception is rethrown as DeviceExecutionException with the
 * original as cause.
 */
package com.mc.api.state;

import com.mc.api.device.Device;
import com.mc.api.device.exception.DeviceExecutionException;
import com.mc.api.script.Script;
import com.mc.api.script.ScriptReturnCode;
import com.mc.api.script.StopInformer;
import com.mc.api.script.exception.AsynchronousUserException;
import com.mc.api.script.result.ScriptResultStep;
import com.mc.api.state.exception.StateNotFoundException;
import com.mc.api.state.helper.StateHelper;

/**
 * Base of a user state: one check on the device, polled until it holds or the time-out passes.
 */
public abstract class State {
	private static final long POLL_MILLIS = 250;

	protected abstract boolean check(Device device) throws Exception;

	public void waitFor(StateHelper helper, StopInformer stopInformer) throws InterruptedException,
			AsynchronousUserException, DeviceExecutionException, StateNotFoundException {
		String name = getClass().getSimpleName();
		// A time-out of zero or less still runs the check once before failing.
		long deadline = System.currentTimeMillis() + helper.getTimeout();
		while (true) {
			if (stopInformer != null && stopInformer.isStopped()) {
				throw new AsynchronousUserException("Stopped while waiting for state " + name);
			}
			if (checkOnce(helper.getDevice())) {
				Script.reportStep(helper.getDevice(), new ScriptResultStep("State " + name + " found", ScriptReturnCode.SUCCESS));
				return;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				Script.reportStep(helper.getDevice(), new ScriptResultStep("State " + name + " not found", ScriptReturnCode.FAILURE));
				throw new StateNotFoundException("State " + name + " not reached within " + helper.getTimeout() + " ms");
			}
			// Sleeping min(250, left) ends the last wait at the deadline: with 100 ms left it
			// sleeps 100, not 250.
			Thread.sleep(Math.min(POLL_MILLIS, left));
		}
	}

	private boolean checkOnce(Device device) throws InterruptedException, DeviceExecutionException {
		try {
			return check(device);
		} catch (InterruptedException | DeviceExecutionException e) {
			throw e;
		} catch (Exception e) {
			DeviceExecutionException failure = new DeviceExecutionException("Check of state " + getClass().getSimpleName() + " failed: " + e);
			failure.initCause(e);
			throw failure;
		}
	}
}
