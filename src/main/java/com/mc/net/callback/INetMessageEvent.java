/*
 * A callback that receives a finished net message together with its session.
 */
package com.mc.net.callback;

import com.mc.net.NetMessage;
import com.mc.net.NetSession;

public interface INetMessageEvent {
	void netMessageCompleteEvent(NetSession netSession, NetMessage newMessage);
}
