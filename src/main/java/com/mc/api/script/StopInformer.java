package com.mc.api.script;

/**
 * Tells a waiting script step that the user asked it to stop.
 */
public interface StopInformer {
	boolean isStopped();
}
