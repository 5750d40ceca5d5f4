/*
 * Builds the shared URL prefix for ad server requests from the protocol, the domain, the route and
 * the API version.
 */
package com.elrilor.view.plugplay.networking.urlBuilder;

import com.elrilor.view.plugplay.sdk.BFAConfiguration;

public class OpenXPathBuilderBase extends URLPathBuilder {

    private String apiVersion = "1.0";
    private String route = "ma";
    private String secureProtocol = "https";
    private String nonSecureProtocol = "http";

    public OpenXPathBuilderBase() {}

    public String buildURLPath(String domain) {
        return (BFAConfiguration.secureRequestsEnabled ? secureProtocol : nonSecureProtocol) + "://" +
                domain + "/" +  route + "/" + apiVersion + "/";
    }
}
