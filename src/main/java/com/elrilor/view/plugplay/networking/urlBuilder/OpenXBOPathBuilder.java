/*
 * Appends the "bo" resource to the versioned base path, giving a path ending in "/ma/1.0/bo".
 */
package com.elrilor.view.plugplay.networking.urlBuilder;

public class OpenXBOPathBuilder extends OpenXPathBuilderBase {

    private String boResource = "bo";

    public String buildURLPath(String domain) {
        String path = super.buildURLPath(domain);
        return path + boResource;
    }
}
