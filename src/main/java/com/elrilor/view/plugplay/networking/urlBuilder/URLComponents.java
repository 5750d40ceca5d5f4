/*
 * Pairs a base URL with its query arguments; fullURL joins them with "?", adding it even when the
 * arguments are empty.
 */
package com.elrilor.view.plugplay.networking.urlBuilder;

public class URLComponents {

    public URLComponents(String url, String arguments) {
        urlString = url;
        argumentsString = arguments;
    }

    public String fullURL() {
        return urlString + "?" + argumentsString;
    }

    public String urlString;
    public String argumentsString;
}
