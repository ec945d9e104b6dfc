/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.talletia.commontools;

@SuppressWarnings("serial")
public class SqlModelException extends RuntimeException
{

    public SqlModelException()
    {
    }

    public SqlModelException(String message)
    {
        super(message);
    }

    public SqlModelException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SqlModelException(Throwable cause)
    {
        super(cause);
    }

}
