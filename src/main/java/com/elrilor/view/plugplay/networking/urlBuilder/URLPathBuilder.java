package com.elrilor.view.plugplay.networking.urlBuilder;

/**
 * Builds the scheme, host and path part of a URL for a domain.
 */
public abstract class URLPathBuilder {

    /**
     * Called with config.request.identifier.domain by AdChainModelController.
     */
    public abstract String buildURLPath(String domain);
}
