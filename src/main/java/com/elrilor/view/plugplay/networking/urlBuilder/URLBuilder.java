/*
 * Assembles a request URL from a path builder and an ordered list of parameter builders, and
 * returns the path and the query string separately as URLComponents. Each parameter builder
 * receives the query built so far and returns the extended string, so list order fixes parameter
 * order.
 */
package com.elrilor.view.plugplay.networking.urlBuilder;

import com.elrilor.view.plugplay.networking.parameters.ParameterBuilder;

import java.util.ArrayList;

public class URLBuilder {

    private URLPathBuilder pathBuilder;
    private ArrayList<ParameterBuilder> paramBuilders = new ArrayList<ParameterBuilder>();

    public URLBuilder(URLPathBuilder pathBuilder, ArrayList<ParameterBuilder> parameterBuilders) {
        this.pathBuilder = pathBuilder;
        // The given list replaces the default empty list, so passing null makes the build loops
        // throw NullPointerException.
        this.paramBuilders = parameterBuilders;
    }

    public URLComponents buildURL(String domain, String adUnit) {
        // Uses "auid" as the ad-unit key, so the query starts as "auid=<adUnit>" before the
        // parameter builders extend it.
        return buildURLWithType("auid", domain, adUnit);
    }

    public URLComponents buildURLWithType(String adUnitType, String domain, String adUnit) {
        String initialPath = pathBuilder.buildURLPath(domain);
        String args = adUnitType + "=" + adUnit;

        for (ParameterBuilder builder : paramBuilders) {
            args = builder.appendBuilderParameters(args);
        }
        return new URLComponents(initialPath, args);
    }

    public URLComponents buildURL(String domain) {
        // Like the ad-unit form, but the query starts empty, so only the parameter builders
        // contribute arguments.
        return buildURLWithType(domain);
    }

    public URLComponents buildURLWithType(String domain) {
        String initialPath = pathBuilder.buildURLPath(domain);
        String args = "";

        for (ParameterBuilder builder : paramBuilders) {
            args = builder.appendBuilderParameters(args);
        }
        return new URLComponents(initialPath, args);
    }
}
