package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.networking.parameters.UserParameters;

/**
 * Holds what starts a chain: the identifier, the user parameters for a PUSH call, and the load
 * type.
 */
public class OXAdRequest {
    public AdIdentifier identifier;
    public UserParameters userParameters;
    public AdConfiguration.LoadType loadType;

    /**
     * @param adIdentifier AdIdentifier that is an Auid or something else that can be used to point to a PUSH Call,
     *                     which can be used start loading a creative... More thorough explanation about the PUSH Call is found in the ChainManager
     * @param userParams    UserParameters used for when a PUSH call gets started from this AdIdentifier.
     *                     See explanation about the PUSH Call in the ChainManager
     */
    public OXAdRequest(AdIdentifier adIdentifier, UserParameters userParams, AdConfiguration.LoadType loadType) throws AdError {
        // Only the identifier is checked. userParams and loadType are stored as given and may be
        // null.
        if (adIdentifier == null) {
            throw new AdError("AdIdentifier can not be null");
        }
        this.identifier = adIdentifier;
        this.userParameters = userParams;
        this.loadType = loadType;
    }
}
