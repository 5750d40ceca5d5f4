package com.elrilor.view.plugplay.errors;

/**
 * Exception thrown when the user is not connected to the network. Ensure that the permission
 * in the application's Manifest is declared and that the user is properly connected to the
 * network.
 */
public class DeviceIsOffline extends AdError
{

    private static final long serialVersionUID = -2321954806108588543L;

    /**
     * Constructor
     * @param   exceptionMsg  	String
     */
    public DeviceIsOffline(String exceptionMsg)
    {
        // The text goes to AdError unchanged, so getMessage returns exactly this string.
        super(exceptionMsg);
    }

}
