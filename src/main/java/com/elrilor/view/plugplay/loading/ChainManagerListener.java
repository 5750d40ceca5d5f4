package com.elrilor.view.plugplay.loading;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.models.ChainModel;
import com.elrilor.view.plugplay.models.CreativeProtocol;

import java.util.ArrayList;

/**
 * ChainManagerListener - extend this class to receive the creatives in the callback from chain manager.
 */
public interface ChainManagerListener
{
    /**
     * creativesLoaded - the callback for creatives loaded.
     * @param creatives - ArrayList of CreativeProtocol (array list of creatives)
     * @param chainInfo - ChainModel
     */
    void creativesLoaded(ArrayList<CreativeProtocol> creatives, ChainModel chainInfo);

    /**
     * creativesFailedToLoad
     * @param error - Ad Error
     */
    void creativesFailedToLoad(AdError error);

}
