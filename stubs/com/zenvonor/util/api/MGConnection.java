/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls.
 */
package com.zenvonor.util.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP connection to a server. A message is a count of fields, then each field as its length
 * and its bytes.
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

	/**
	 * Sends one request and reads its reply.
	 */
	public byte[][] call(byte[][] request) throws IOException
	{
		write(mSocket.getOutputStream(), request);
		return read(mSocket.getInputStream());
	}

	public void close() throws IOException
	{
		mSocket.close();
	}

	public static void write(OutputStream os, byte[][] fields) throws IOException
	{
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(fields.length);
		for (byte[] field : fields)
		{
			out.writeInt(field.length);
			out.write(field);
		}
		out.flush();
	}

	public static byte[][] read(InputStream is) throws IOException
	{
		DataInputStream in = new DataInputStream(is);
		byte[][] fields = new byte[in.readInt()][];
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = new byte[in.readInt()];
			in.readFully(fields[i]);
		}
		return fields;
	}
}
