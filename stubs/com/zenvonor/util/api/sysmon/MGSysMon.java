/*
 * Replaces the client package of the maker's utility library, which no registry serves.
 */
package com.zenvonor.util.api.sysmon;

import java.util.Enumeration;

public class MGSysMon
{
	public MGSysMon(String serverURL, Credentials.Provider provider)
	{
	}

	public void setPrintStackOnException(boolean print)
	{
	}

	public Credentials ensureCredentials()
	{
		return null;
	}

	public boolean validateCredentials(Credentials credentials)
	{
		return false;
	}

	public void updateStats()
	{
	}

	public int getStatus()
	{
		return 3;
	}

	public String checkLicense()
	{
		return null;
	}

	public String installLicense(byte[] license)
	{
		return null;
	}

	public String getVersion()
	{
		return null;
	}

	public void controlService(int control)
	{
	}

	public String getLogFile(boolean scriptErrors, String name)
	{
		return null;
	}

	public void clearLogFile(boolean scriptErrors, String name)
	{
	}

	public Enumeration getProperties(boolean global, boolean local, String mask)
	{
		return null;
	}

	public void setProperties(String text, boolean global, boolean local)
	{
	}

	public void setCredentials(String username, String password)
	{
	}
}
