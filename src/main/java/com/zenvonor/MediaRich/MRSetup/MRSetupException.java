/*
 * Checked exception for setup failures; its four constructors only pass message and cause through
 * to Exception.
 */
package com.zenvonor.MediaRich.MRSetup;

public class MRSetupException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MRSetupException()
	{
		super();
	}

	public MRSetupException(String message)
	{
		super(message);
	}

	public MRSetupException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public MRSetupException(Throwable cause)
	{
		super(cause);
	}
}
