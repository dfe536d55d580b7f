/*
 * Replaces the client package of the maker's utility library, which no registry serves.
 */
package com.zenvonor.util.api.sysmon;

public class Credentials
{
	public interface Provider
	{
		void provide(MGSysMon sysMon);
	}

	public Credentials(String username, String password)
	{
	}
}
