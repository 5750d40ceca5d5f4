package com.elrilor.view.plugplay.errors;

/**
 * Exception thrown when any other exception occur then specified in our exception list.
 */
public class UnknownError extends AdError
{

    private static final long serialVersionUID = 1576307729847419749L;

    /**
     * Constructor
     * @param   err  	String
     */
    public UnknownError(String err)
    {
        super(err);
        // This replaces the raw text set by super, so getMessage returns "Unknown Error with :"
        // followed by err.
        setMessage("Unknown Error with :" + err);
    }
}
