package com.elrilor.view.plugplay.errors;

/**
 * Exception thrown when the ad request to server failed.
 */
public class ServerRequestFailed extends AdError
{
	private static final long serialVersionUID = 1L;

	/**
     * Constructor
     * @param   exceptionMsg  	String
     */
    public ServerRequestFailed(String exceptionMsg)
    {
        // The message is stored as given, with no prefix added.
        super(exceptionMsg);
    }
}
