package com.elrilor.view.plugplay.errors;

/**
 * Exception thrown when the user has not allowed the Permission in Manifest file.
 */
public class PermissionDeniedForApplication extends AdError
{

    private static final long serialVersionUID = -3471915029151828378L;

    /**
     * Constructor
     * @param   permission  	String
     */
    public PermissionDeniedForApplication(String permission)
    {
        // A null permission still builds a message, because string concatenation renders it as
        // "null".
        super("Permission " + permission + " denied. Please include this permission in your manifest file.");
    }

}
