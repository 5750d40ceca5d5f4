/*
 * Base for the URL parameter builders: it holds a params table that starts empty and returns the
 * URL unchanged unless a subclass overrides appendBuilderParameters.
 */
package com.elrilor.view.plugplay.networking.parameters;

import java.util.Hashtable;

public class ParameterBuilder {

    public Hashtable<String, String> params = new Hashtable<String, String>();

    public String appendBuilderParameters(String url) {
        return url;
    }
}
