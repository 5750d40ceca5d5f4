package com.elrilor.view.plugplay.loading;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.models.AdForms;

/**
 * AdLoadManagerListener - When Ad Load Manager loads the ad, make a callback to this listener class.
 */
public interface AdLoadManagerListener {

    /**
     * adReadyForDisplay - called when ready for display.
     * @param data - AdForms
     */
    void adReadyForDisplay(AdForms data);
    
    /**
     * failedToLoadAd - called when failed to load ad.
     * @param error - AdError
     */
    void failedToLoadAd(AdError error);
}
