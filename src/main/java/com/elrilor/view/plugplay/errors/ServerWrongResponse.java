package com.elrilor.view.plugplay.errors;

/**
 * Exception thrown when the server response was different from expected.
 */
public class ServerWrongResponse extends AdError
{
    private static final long serialVersionUID = 1872034209394425891L;

    /**
     * Constructor
     */
    public ServerWrongResponse()
    {
        // Every instance carries this fixed text, and no detail about the response is kept.
        super("Server response parsing error");
    }
}
