/*
 * Stores the caller's parameter table in params but appends nothing: appendBuilderParameters
 * returns the URL exactly as given.
 */
package com.elrilor.view.plugplay.networking.parameters;

import java.util.Hashtable;

public class PersonalInfoParameterBuilder extends ParameterBuilder {
    public PersonalInfoParameterBuilder(Hashtable<String, String> parameters) {
        super();
        params = parameters;
    }

    public String appendBuilderParameters(String url) {
        return url;
    }

}
