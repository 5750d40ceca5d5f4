package com.elrilor.view.plugplay.errors;

/**
 * Exception thrown when the server returned an unexpected status code.
 */
public class ServerWrongStatusCode extends AdError
{
    private static final long serialVersionUID = -4918332368118548336L;

    /**
     * Constructor
     * @param   statusCode  	int
     */
    public ServerWrongStatusCode(int statusCode)
    {
        super(statusCode);
        // The int constructor leaves the message null, so it is set here. For example, 404 gives
        // "Server returned 404 status code".
        setMessage("Server returned " + statusCode + " status code");
    }
}
