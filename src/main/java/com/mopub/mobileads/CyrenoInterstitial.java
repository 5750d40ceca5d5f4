/*
 * Interstitial wrapper that gives the base class a nested view whose ad controller is a
 * CyrenoAdViewController aimed at a configurable server host, with a default host as fallback.
 * Autorefresh is turned off in that view. Changing the host swaps in a new controller rather than
 * editing the old one.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

public final class CyrenoInterstitial extends MoPubInterstitial {
    private CyrenoInterstitialView moPubInterstitialView;
    private String serverHostname;
    private static final String DEFAULT_SERVER_HOSTNAME = "ads.game-studio.example";

    public CyrenoInterstitial(Activity activity, String adUnitId) {
        this(activity, adUnitId,DEFAULT_SERVER_HOSTNAME);
    }
    
    public CyrenoInterstitial(Activity activity, String adUnitId, String serverHostname) {
    	super(activity, adUnitId);
    	this.serverHostname = serverHostname;
        moPubInterstitialView = new CyrenoInterstitialView(activity,serverHostname);
        moPubInterstitialView.setAdUnitId(adUnitId);

        super.setInterstitialView(moPubInterstitialView);
    }
    
    /**
     * Delegates to the view, which builds a new controller for the given host; the serverHostname
     * field keeps the constructor's value.
     */
    public void setHostName(String hostname) {
    	moPubInterstitialView.setServerHostName(hostname);
    }
    public String getBuildVersion() {
		return "4.12.0.14";
	}
    public final class CyrenoInterstitialView extends MoPubInterstitialView {
        private Context context;

        //Constructors
        public CyrenoInterstitialView(Context context, String serverHostname) {
            super(context);
            mAdViewController = new CyrenoAdViewController(context, this,serverHostname);
            this.context = context;
            super.setAutorefreshEnabled(false);
        }
        
        public void setServerHostName(String serverHostName){
        	mAdViewController = new CyrenoAdViewController(context,this,serverHostName);
        }
    }
}
