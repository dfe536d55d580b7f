/*
 * Replaces the system monitor client of the maker's utility library, which no registry serves:
 * only the members that this project calls.
 */
package com.zenvonor.util.api.sysmon;

/**
 * A username and password for the server's account.
 */
public class Credentials
{
	/**
	 * Asked by MGSysMon for credentials while it has none; it hands them to validateCredentials.
	 */
	public interface Provider
	{
		void provide(MGSysMon sysMon);
	}

	final String mUsername;
	final String mPassword;

	public Credentials(String username, String password)
	{
		mUsername = username;
		mPassword = password;
	}
}
