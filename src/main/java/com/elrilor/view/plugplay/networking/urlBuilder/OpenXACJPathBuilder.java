/*
 * Appends the "acj" resource to the versioned base path, giving a path ending in "/ma/1.0/acj".
 */
package com.elrilor.view.plugplay.networking.urlBuilder;

public class OpenXACJPathBuilder extends OpenXPathBuilderBase {

    private String acjResource = "acj";

    public String buildURLPath(String domain) {
        String path = super.buildURLPath(domain);
        return path + acjResource;
    }
}
