/*
 * Replaces the client package of the maker's utility library, which no registry serves.
 */
package com.zenvonor.util.api.sysmon;

public class MGPropertyElement
{
	public MGPropertyElement(String key, String value)
	{
	}

	public String getKey()
	{
		return null;
	}

	public void setKey(String key)
	{
	}

	public String getValue()
	{
		return null;
	}

	public void setValue(String value)
	{
	}

	public boolean existing()
	{
		return false;
	}
}
