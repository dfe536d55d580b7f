/*
 * Checked setup exception type that forwards each of its four constructors to
 * MediaRichSetupException, allowing a message, a cause, both, or neither.
 */
package com.zenvonor.MediaRich.MRSetup;

public class InsufficientPermissionException extends MediaRichSetupException
{
    
    private static final long serialVersionUID = 1L;

    public InsufficientPermissionException()
    {
        super();
    }

    public InsufficientPermissionException(String message)
    {
        super(message);
    }

    public InsufficientPermissionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InsufficientPermissionException(Throwable cause)
    {
        super(cause);
    }

}
