/*
 * Checked setup exception type that only forwards each of its four constructors to
 * MediaRichSetupException, supporting message, cause, both, or neither.
 */
package com.zenvonor.MediaRich.MRSetup;

public class CorruptPropertiesFileException extends MediaRichSetupException
{
    
    private static final long serialVersionUID = 1L;

    public CorruptPropertiesFileException()
    {
        super();
    }

    public CorruptPropertiesFileException(String message)
    {
        super(message);
    }

    public CorruptPropertiesFileException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CorruptPropertiesFileException(Throwable cause)
    {
        super(cause);
    }

}
