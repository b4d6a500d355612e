/*
 * Creates a new State from a slash-separated class path through NameUtils.newInstance; a null path
 * and any loading, casting or linkage failure become StateNotFoundException.
 */
package com.mc.api.state;

import com.mc.api.state.exception.StateNotFoundException;
import com.mc.api.util.NameUtils;

/**
 * Loads user states by their slash-separated class path.
 */
public class StateDetector {

	public static State get(String slashPath) throws StateNotFoundException {
		if (slashPath == null) {
			throw new StateNotFoundException("No state path");
		}
		try {
			return NameUtils.newInstance(slashPath, State.class);
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			StateNotFoundException notFound = new StateNotFoundException("Cannot load state " + slashPath + ": " + e);
			// Keeps the original failure as the cause, since the constructor takes only a message.
			notFound.initCause(e);
			throw notFound;
		}
	}
}
