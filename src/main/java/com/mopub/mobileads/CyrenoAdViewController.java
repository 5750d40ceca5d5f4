package com.mopub.mobileads;

import android.content.Context;

/**
 * The fork's ad view controller: ad requests go to the given server hostname instead of MoPub's.
 * The hostname is fixed for the controller's life, so a new hostname needs a new controller.
 */
public class CyrenoAdViewController extends AdViewController {
    private final String serverHostname;

    public CyrenoAdViewController(Context context, MoPubView view, String serverHostname) {
        super(context, view);
        this.serverHostname = serverHostname;
    }

    /**
     * Replaces the base class's hostname with the one fixed at construction, returned as given.
     */
    @Override
    protected String getServerHostname() {
        return serverHostname;
    }
}
