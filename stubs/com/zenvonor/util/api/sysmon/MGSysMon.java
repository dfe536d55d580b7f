/*
 * Replaces the system monitor client of the maker's utility library, which no registry serves:
 * only the members that this project calls. Every call goes over the network to the server
 * through MGConnection; stubs/standin/StandInServer.java is the other end.
 */
package com.zenvonor.util.api.sysmon;

import com.zenvonor.util.api.MGConnection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client of a server's system monitor. Each call opens its own connection, and the state kept
 * between calls is volatile, so the UI thread and a refresh thread may call it at once.
 */
public class MGSysMon
{
	public static final int kDefaultPort = 9878;

	// Status codes
	public static final int kStatusRunning = 0;
	public static final int kStatusStopped = 1;
	public static final int kStatusUnreachable = 3;

	// Reply codes
	public static final String kOK = "ok";
	public static final String kRefused = "refused";

	private final String mHost;
	private final int mPort;
	private final Credentials.Provider mProvider;

	private volatile Credentials mCredentials;
	private volatile boolean mPrintStackOnException = true;
	private volatile int mStatus = kStatusUnreachable;
	private volatile String mVersion = "";

	/**
	 * serverURL is a host, or host:port for another port than kDefaultPort; anything else is
	 * taken as the host.
	 */
	public MGSysMon(String serverURL, Credentials.Provider provider)
	{
		int colon = serverURL.lastIndexOf(':');
		if (colon > 0 && serverURL.indexOf(':') == colon && serverURL.substring(colon + 1).matches("[0-9]+"))
		{
			mHost = serverURL.substring(0, colon);
			mPort = Integer.parseInt(serverURL.substring(colon + 1));
		}
		else
		{
			mHost = serverURL;
			mPort = kDefaultPort;
		}
		mProvider = provider;
	}

	public void setPrintStackOnException(boolean print)
	{
		mPrintStackOnException = print;
	}

	/**
	 * The validated credentials; while there are none the provider is asked once. Null when it
	 * validated none.
	 */
	public Credentials ensureCredentials()
	{
		if (mCredentials == null)
		{
			mProvider.provide(this);
		}
		return mCredentials;
	}

	/**
	 * True, and the credentials kept, when the server takes them; false when it refuses them.
	 * Throws IOException when the server cannot be reached.
	 */
	public boolean validateCredentials(Credentials credentials) throws IOException
	{
		byte[][] reply = send(credentials, "validate");
		if (!isOK(reply))
		{
			return false;
		}
		mCredentials = credentials;
		return true;
	}

	/**
	 * Reads the service's status and the server's version; the status is kStatusUnreachable
	 * when the server cannot be reached.
	 */
	public void updateStats()
	{
		try
		{
			byte[][] reply = call("stats");
			mVersion = text(reply[2]);
			mStatus = Integer.parseInt(text(reply[1]));
		}
		catch (UncheckedIOException e)
		{
			mStatus = kStatusUnreachable;
			throw e;
		}
	}

	/**
	 * The status that updateStats read last.
	 */
	public int getStatus()
	{
		return mStatus;
	}

	/**
	 * The version that updateStats read last.
	 */
	public String getVersion()
	{
		return mVersion;
	}

	/**
	 * The licence status: empty only for a valid licence.
	 */
	public String checkLicense()
	{
		return text(call("license")[1]);
	}

	/**
	 * Empty on success, else the reason the server refused the licence.
	 */
	public String installLicense(byte[] license)
	{
		return text(call("install", license)[1]);
	}

	/**
	 * 1 stops the service, 0 starts it.
	 */
	public void controlService(int control)
	{
		call("control", bytes(Integer.toString(control)));
	}

	/**
	 * The text of the script errors log when scriptErrors is set, else of the system log.
	 */
	public String getLogFile(boolean scriptErrors, String name)
	{
		return text(call("log", bytes(Boolean.toString(scriptErrors)))[1]);
	}

	public void clearLogFile(boolean scriptErrors, String name)
	{
		call("clearlog", bytes(Boolean.toString(scriptErrors)));
	}

	/**
	 * The elements of the server's shared (global) and local properties, as the flags choose. A
	 * null mask gives all; else it is a comma-separated list of regular expressions, and a key is
	 * given when one of them is found in it.
	 */
	public Enumeration getProperties(boolean global, boolean local, String mask)
	{
		byte[][] reply = call("getprops", bytes(Boolean.toString(global)), bytes(Boolean.toString(local)),
			bytes(mask == null ? "" : mask));
		Vector<MGPropertyElement> elements = new Vector<MGPropertyElement>();
		for (int i = 1; i + 1 < reply.length; i += 2)
		{
			MGPropertyElement element = new MGPropertyElement(text(reply[i]), text(reply[i + 1]));
			element.mExisting = true;
			elements.add(element);
		}
		return elements.elements();
	}

	/**
	 * Makes the text the new content of the shared or the local properties: key lines, each
	 * followed by its value line, with blank and # comment lines between the pairs.
	 */
	public void setProperties(String text, boolean global, boolean local)
	{
		call("setprops", bytes(text), bytes(Boolean.toString(global)), bytes(Boolean.toString(local)));
	}

	/**
	 * Changes the server's account, and this client's credentials with it.
	 */
	public void setCredentials(String username, String password)
	{
		call("account", bytes(username), bytes(password));
		mCredentials = new Credentials(username, password);
	}

	// A request with the kept credentials. A refusal throws SecurityException and a server that
	// cannot be reached UncheckedIOException.
	private byte[][] call(String command, byte[]... args)
	{
		Credentials credentials = mCredentials;
		if (credentials == null)
		{
			throw new SecurityException("Not logged on to " + mHost);
		}
		RuntimeException failure;
		try
		{
			byte[][] reply = send(credentials, command, args);
			if (isOK(reply))
			{
				return reply;
			}
			failure = new SecurityException("The server refused the request: " + text(reply[1]));
		}
		catch (IOException e)
		{
			failure = new UncheckedIOException(e.getMessage(), e);
		}
		if (mPrintStackOnException)
		{
			failure.printStackTrace();
		}
		throw failure;
	}

	// One request on a connection of its own: the command, the credentials, then the arguments.
	private byte[][] send(Credentials credentials, String command, byte[]... args) throws IOException
	{
		byte[][] request = new byte[args.length + 3][];
		request[0] = bytes(command);
		request[1] = bytes(credentials.mUsername);
		request[2] = bytes(credentials.mPassword);
		System.arraycopy(args, 0, request, 3, args.length);
		MGConnection con;
		try
		{
			con = new MGConnection(mHost, mPort);
		}
		catch (IOException e)
		{
			throw new IOException("Could not reach " + mHost + ":" + mPort + " (" + e.getMessage() + ")", e);
		}
		try
		{
			return con.call(request);
		}
		finally
		{
			con.close();
		}
	}

	private static boolean isOK(byte[][] reply)
	{
		return reply.length > 0 && kOK.equals(text(reply[0]));
	}

	static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String text(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}
}
