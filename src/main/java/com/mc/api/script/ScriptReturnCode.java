/*
 * ScriptReturn counts ERROR as neither success nor fail.
 */
package com.mc.api.script;

public enum ScriptReturnCode {
	SUCCESS, FAILURE, ERROR
}
