package com.mc.api.state;

import com.mc.api.state.exception.StateNotFoundException;

/**
 * Loads user states by their slash-separated class path.
 */
public class StateDetector {

	public static State get(String slashPath) throws StateNotFoundException {
		if (slashPath == null) {
			throw new StateNotFoundException("No state path");
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = StateDetector.class.getClassLoader();
		}
		try {
			Class<? extends State> stateClass = Class.forName(slashPath.replace('/', '.'), true, loader).asSubclass(State.class);
			return stateClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			StateNotFoundException notFound = new StateNotFoundException("Cannot load state " + slashPath + ": " + e);
			notFound.initCause(e);
			throw notFound;
		}
	}
}
