/*
 * Checked setup exception type whose constructors forward to MediaRichSetupException; only the
 * no-argument form adds its own message.
 */
package com.zenvonor.MediaRich.MRSetup;

public class InvalidMediaRichShareException extends MediaRichSetupException
{
    
    private static final long serialVersionUID = 1L;

    /**
     * The default message says the chosen location is not the root of a valid shared file
     * hierarchy.
     */
    public InvalidMediaRichShareException()
    {
        super("The location you selected is not the root directory of a valid MediaRich Shared File Hierarchy.");
    }

    public InvalidMediaRichShareException(String message)
    {
        super(message);
    }

    public InvalidMediaRichShareException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidMediaRichShareException(Throwable cause)
    {
        super(cause);
    }

}
