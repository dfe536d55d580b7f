/*
 * Exception type in the setup exception hierarchy, offering the four usual constructor forms
 * (none, message, message with cause, cause) and passing each to MediaRichSetupException.
 */
package com.zenvonor.MediaRich.MRSetup;

public class UnexpectedMediaRichSetupException extends MediaRichSetupException
{
    private static final long serialVersionUID = 1L;

    public UnexpectedMediaRichSetupException()
    {
        super();
    }

    public UnexpectedMediaRichSetupException(String message)
    {
        super(message);
    }

    public UnexpectedMediaRichSetupException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UnexpectedMediaRichSetupException(Throwable cause)
    {
        super(cause);
    }
}
