/*
 * Checked exception for setup errors, with the usual message and cause constructors all forwarding
 * directly to Exception.
 */
package com.zenvonor.MediaRich.MRSetup;

public class MediaRichSetupException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MediaRichSetupException()
	{
		super();
	}

	public MediaRichSetupException(String message)
	{
		super(message);
	}

	public MediaRichSetupException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public MediaRichSetupException(Throwable cause)
	{
		super(cause);
	}
}
