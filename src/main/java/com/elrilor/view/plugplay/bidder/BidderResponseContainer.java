/*
 * Holds one bid's ad markup, keywords and tracking URLs. It fires each tracking URL at most once
 * and merges or strips bidder keywords in a comma-separated keyword string.
 */
package com.elrilor.view.plugplay.bidder;

import android.text.TextUtils;

import com.elrilor.view.plugplay.utils.helpers.Utils;

public class BidderResponseContainer {

    public String adHTML;
    public String keywords;
    public String impressionURL;
    public String clickURL;
    public String cacheKey;
    public boolean isMRAID;
    public long createdOn;
    public boolean clicked;
    public boolean impressed;

    public int preBidValue;

    /**
     * Matches an m_ox:value pair together with its trailing or leading comma, so removing it
     * leaves no stray separator.
     */
    private  static String kvmox =
            "((m_ox:[a-z0-9]*,)|(,m_ox:[a-z0-9]*)|(m_ox:[a-z0-9]*))";

    private static String kvmoxm_cache_key =
            "((oxm_cache_key:[a-z0-9A-Z]*,)|(,oxm_cache_key:[a-z0-9A-Z]*)|(oxm_cache_key:[a-z0-9A-Z]*))";


    /**
     * The clicked flag is set before sending, so repeated calls send nothing. An empty URL sends
     * nothing and leaves the flag false.
     */
    public void trackClickOnce() {

        if (!TextUtils.isEmpty(clickURL)) {
            if (!clicked) {
                clicked = true;
                Utils.sendTrackingEvents(clickURL);
            }
        }
    }

    public void trackImpressionOnce() {
        if (!TextUtils.isEmpty(impressionURL)) {
            if (!impressed) {
                impressed = true;
                Utils.sendTrackingEvents(impressionURL);
            }
        }
    }

    /**
     * Puts the publisher keywords first: "a:1" and "m_ox:5" give "a:1,m_ox:5". Returns null when
     * both are empty. The keywords field itself is not changed.
     */
    public String setOpenXKeywords(String mopubKeywords) {
        String finalkv = null;

        if (!TextUtils.isEmpty(keywords)) {
            if (!TextUtils.isEmpty(mopubKeywords))
                finalkv = mopubKeywords+","+keywords;
            else
                finalkv = keywords;

        }
        else if(TextUtils.isEmpty(keywords) && !TextUtils.isEmpty(mopubKeywords))
            finalkv = mopubKeywords;

        return finalkv;
    }

    public String removeOpenXKeywords(String keywords){

        String noBidderKv = keywords;

        if (!TextUtils.isEmpty(noBidderKv))            {
            noBidderKv = noBidderKv.replaceAll(kvmox, "");
            noBidderKv = noBidderKv.replaceAll(kvmoxm_cache_key, "");
        }
        return noBidderKv;

    }


}
