/*
 * Stands in for the media server that the tool administers, which can't be had. It answers the
 * requests of the system monitor client in stubs/com/zenvonor/util/api/sysmon on loopback, keeps
 * its account, properties and logs in a folder, and never accepts a licence file.
 */
package standin;

import com.zenvonor.util.api.MGConnection;
import com.zenvonor.util.api.sysmon.MGSysMon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class StandInServer
{
	static final String kVersion = "1.0.0";
	static final String kLicenseStatus = "No valid license file is installed";
	static final String kLicenseRefusal = "This server accepts no license file";

	// Files in the folder
	static final String kAccountFile = "account.properties";
	static final String kSystemLog = "MediaGenerator.log";
	static final String kScriptErrorsLog = "ScriptErrors.log";
	static final String kGlobalProperties = "global.properties";
	static final String kLocalProperties = "local.properties";

	private final File mFolder;
	private final ServerSocket mServerSocket;

	// Whether the service runs: stopped at start.
	private boolean mRunning = false;

	/**
	 * Listens on loopback at port (0: a free one) and makes username and password the account.
	 */
	public StandInServer(File folder, int port, String username, String password) throws IOException
	{
		mFolder = folder;
		mFolder.mkdirs();
		for (String name : new String[] { kSystemLog, kScriptErrorsLog, kGlobalProperties, kLocalProperties })
		{
			new File(mFolder, name).createNewFile();
		}
		setAccount(username, password);
		mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return mServerSocket.getLocalPort();
	}

	/**
	 * Answers one request a connection, until close().
	 */
	public void serve()
	{
		while (!mServerSocket.isClosed())
		{
			try (Socket socket = mServerSocket.accept())
			{
				// A connection that was pending while close() ran is dropped unanswered.
				if (mServerSocket.isClosed())
				{
					return;
				}
				socket.setSoTimeout(10000);
				byte[][] request = MGConnection.read(socket.getInputStream());
				MGConnection.write(socket.getOutputStream(), answer(request));
			}
			catch (IOException e)
			{
				// A probe that only connects, or a client gone: on to the next.
			}
		}
	}

	public void close() throws IOException
	{
		mServerSocket.close();
	}

	// Answers a request: the command, the username and password, then the arguments.
	byte[][] answer(byte[][] request) throws IOException
	{
		Properties account = load(kAccountFile);
		if (request.length < 3 || !text(request[1]).equals(account.getProperty("username"))
			|| !text(request[2]).equals(account.getProperty("password")))
		{
			return reply(MGSysMon.kRefused, "Authentication failed");
		}
		String command = text(request[0]);
		switch (command)
		{
			case "validate":
				return reply(MGSysMon.kOK);
			case "stats":
				int status = mRunning ? MGSysMon.kStatusRunning : MGSysMon.kStatusStopped;
				return reply(MGSysMon.kOK, Integer.toString(status), kVersion);
			case "license":
				return reply(MGSysMon.kOK, kLicenseStatus);
			case "install":
				log("Refused a license file of " + request[3].length + " bytes");
				return reply(MGSysMon.kOK, kLicenseRefusal);
			case "control":
				// 0 starts the service, 1 stops it.
				boolean start = text(request[3]).equals("0");
				if (start != mRunning)
				{
					mRunning = start;
					log(start ? "Service started" : "Service stopped");
				}
				return reply(MGSysMon.kOK);
			case "log":
				return reply(MGSysMon.kOK, text(Files.readAllBytes(logFile(request[3]).toPath())));
			case "clearlog":
				Files.write(logFile(request[3]).toPath(), new byte[0]);
				return reply(MGSysMon.kOK);
			case "getprops":
				return getProperties(text(request[3]), text(request[4]), text(request[5]));
			case "setprops":
				for (File file : propertiesFiles(text(request[4]), text(request[5])))
				{
					Files.write(file.toPath(), request[3]);
				}
				return reply(MGSysMon.kOK);
			case "account":
				setAccount(text(request[3]), text(request[4]));
				return reply(MGSysMon.kOK);
			default:
				return reply(MGSysMon.kRefused, "Unknown request " + command);
		}
	}

	// The pairs of the chosen properties files whose keys one of the mask's expressions is found
	// in; an empty mask gives all.
	private byte[][] getProperties(String global, String local, String mask) throws IOException
	{
		List<Pattern> patterns = new ArrayList<Pattern>();
		for (String expression : mask.split(","))
		{
			patterns.add(Pattern.compile(expression));
		}
		List<String> fields = new ArrayList<String>();
		fields.add(MGSysMon.kOK);
		for (File file : propertiesFiles(global, local))
		{
			// A key line, then its value line; blank and comment lines stand between the pairs.
			Iterator<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).iterator();
			while (lines.hasNext())
			{
				String key = lines.next();
				if (key.trim().length() == 0 || key.startsWith("#"))
				{
					continue;
				}
				String value = lines.hasNext() ? lines.next() : "";
				for (Pattern pattern : patterns)
				{
					if (pattern.matcher(key).find())
					{
						fields.add(key);
						fields.add(value);
						break;
					}
				}
			}
		}
		return reply(fields.toArray(new String[0]));
	}

	// The shared properties file when global is "true", then the local one when local is.
	private List<File> propertiesFiles(String global, String local)
	{
		List<File> files = new ArrayList<File>();
		if (Boolean.parseBoolean(global))
		{
			files.add(new File(mFolder, kGlobalProperties));
		}
		if (Boolean.parseBoolean(local))
		{
			files.add(new File(mFolder, kLocalProperties));
		}
		return files;
	}

	private void setAccount(String username, String password) throws IOException
	{
		Properties account = new Properties();
		account.setProperty("username", username);
		account.setProperty("password", password);
		try (OutputStream os = new FileOutputStream(new File(mFolder, kAccountFile)))
		{
			account.store(os, "The server's account");
		}
	}

	private Properties load(String name) throws IOException
	{
		Properties props = new Properties();
		try (InputStream is = new FileInputStream(new File(mFolder, name)))
		{
			props.load(is);
		}
		return props;
	}

	// The script errors log when the flag is "true", else the system log.
	private File logFile(byte[] scriptErrors)
	{
		return new File(mFolder, Boolean.parseBoolean(text(scriptErrors)) ? kScriptErrorsLog : kSystemLog);
	}

	private void log(String line) throws IOException
	{
		Files.write(new File(mFolder, kSystemLog).toPath(), bytes(new Date() + " " + line + "\n"),
			StandardOpenOption.APPEND);
	}

	private static byte[][] reply(String... fields)
	{
		byte[][] reply = new byte[fields.length][];
		for (int i = 0; i < fields.length; i++)
		{
			reply[i] = bytes(fields[i]);
		}
		return reply;
	}

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String text(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Arguments: folder username password [port]
	 */
	public static void main(String[] args) throws IOException
	{
		if (args.length < 3)
		{
			System.err.println("usage: StandInServer folder username password [port]");
			System.exit(2);
		}
		int port = (args.length > 3) ? Integer.parseInt(args[3]) : MGSysMon.kDefaultPort;
		StandInServer server = new StandInServer(new File(args[0]), port, args[1], args[2]);
		System.out.println("Listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
			+ server.getPort() + ", folder " + new File(args[0]).getAbsolutePath());
		server.serve();
	}
}
