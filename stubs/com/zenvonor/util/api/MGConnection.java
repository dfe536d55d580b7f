/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls.
 */
package com.zenvonor.util.api;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection to a server.
 */
public class MGConnection
{
	private Socket mSocket;

	/**
	 * Throws IOException when nothing listens at host:port.
	 */
	public MGConnection(String host, int port) throws IOException
	{
		mSocket = new Socket(host, port);
	}

	public void close() throws IOException
	{
		mSocket.close();
	}
}
