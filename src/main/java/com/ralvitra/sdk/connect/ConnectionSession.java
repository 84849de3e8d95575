/*
 * Holds the per-connection state for one socket channel: a byte buffer and a list of queued
 * messages that callers reach through the getters, connected and ready flags, and heartbeat and
 * activity timestamps. Callers refresh the timestamps through the setters and poll the two expiry
 * checks against the timeout. It also checks incoming sequence numbers and hands out message ids.
 */
package com.ralvitra.sdk.connect;

import com.ralvitra.sdk.protocol.Message;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class ConnectionSession
{
	private String          sessionName = "0";
	private SocketChannel   channel     = null;
	private List<Message>   callbacks   = null;
	private boolean         connected       = false;
	private long            lastPingTime    = 0;
	private long            lastActiveTime  = 0;
	private boolean         active          = true;
	private int             lastSeq         = 0;
	private int             msgId           = 0;
	private boolean         firstSeq        = true;
	/**
	 * Milliseconds, since both expiry checks compare it with differences of
	 * System.currentTimeMillis().
	 */
	private int             timeout         = 15 * 1000;
	private boolean         jsonLine;
	private ArrayList<Byte> buffer      = null;
	private boolean         ready       = false;


	public ConnectionSession(String sessionName, SocketChannel channel, boolean jsonLine)
	{
		this.buffer = new ArrayList<Byte>();
		this.callbacks = new ArrayList<Message>();
		this.buffer = new ArrayList<Byte>();
		this.channel = channel;
		this.sessionName = sessionName;
		this.jsonLine = jsonLine;
		// Both clocks start at construction, so a new session gets a full window before either
		// expiry check fires.
		this.lastActiveTime = System.currentTimeMillis();
		this.lastPingTime = System.currentTimeMillis();
		// Starts the id counter between 0 and 9999.
		msgId = (int) (Math.random() * 10000);
	}


	public SocketChannel getChannel()
	{
		return this.channel;
	}


	public ArrayList<Byte> getBuffer()
	{
		return this.buffer;
	}


	public List<Message> getCallbacks()
	{
		return this.callbacks;
	}


	public void addCallback(Message message)
	{
		// Locks on the list object itself; getCallbacks returns that same list.
		synchronized (this.callbacks)
		{
			this.callbacks.add(message);
		}
	}


	public boolean isConnected()
	{
		return connected;
	}


	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}


	public void setLastPingTime(long lastPingTime)
	{
		this.lastPingTime = lastPingTime;
	}


	public boolean isHeartbeatExpired()
	{
		// The check is strictly greater than, so with a ping at 1000 and the default timeout,
		// 16000 is not expired but 16001 is.
		if (System.currentTimeMillis() - lastPingTime > timeout)
		{
			return true;
		}
		return false;
	}


	public void setLastActiveTime(long lastActiveTime)
	{
		this.lastActiveTime = lastActiveTime;
	}


	/**
	 * A connected session gets the heartbeat timeout plus 10 s of inactivity before expiring (25 s
	 * with the default 15 s timeout); a session not yet connected expires after 10 s regardless of
	 * timeout.
	 */
	public boolean isConnectionExpired()
	{

		if (isConnected())
		{
			if (System.currentTimeMillis() - lastActiveTime > (timeout + 10 * 1000))
			{
				return true;
			}
		}
		else
		{
			if (System.currentTimeMillis() - lastActiveTime > (10 * 1000))
			{ return true; }
		}
		return false;
	}


	public boolean isServer()
	{
		// Throws NullPointerException if the session was built with a null name.
		if (sessionName.equals("server"))
		{ return true; }
		return false;
	}


	public boolean isLoginServer()
	{
		if (sessionName.equals("loginServer"))
		{ return true; }
		return false;
	}


	public String getSessionName()
	{
		return sessionName;
	}


	// The first sequence number is always accepted; after that only the next one or the one after it.
	public boolean acceptSeq(int seq)
	{
		if (firstSeq)
		{
			firstSeq = false;
			lastSeq = seq;
			return true;
		}
		else if (seq == (lastSeq + 1) || (seq == (lastSeq + 2)))
		{
			lastSeq = seq;
			return true;
		}

		return false;
	}


	public int nextMsgId()
	{
		// Ids run from 0 to 65535. From 65535 the increment gives 65536, which wraps to 0. The
		// first call returns the random start plus one.
		msgId++;
		if (msgId > 65535)
		{
			msgId = 0;
		}
		return msgId;
	}


	public void setTimeout(int timeOut)
	{
		// Also widens the connected session's inactivity limit, which is this value plus 10 s.
		this.timeout = timeOut;
	}


	public boolean isJsonLine()
	{
		return jsonLine;
	}


	public boolean isReady()
	{
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

}
