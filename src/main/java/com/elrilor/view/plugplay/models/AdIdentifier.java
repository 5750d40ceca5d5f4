package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.errors.AdError;

/**
 * Ids / identifiers used to start the load process. Create this AdIdentifier, then it can be used
 * in an OXAdRequest for downloading some sort of Ad.
 * Which of the String fields is used depends on the AdUnitIdentifierType. For instance, if the type is AdUnitIdentifierType.AUID,
 * then id will contain an AUID. If the type is AdUnitIdentifierType.HTML, then html will contain some type of vast or html.
 */

public class AdIdentifier {
	public String domain;
	public String html;
	public String id;


    public AdConfiguration.AdUnitIdentifierType type;

    /**
     * The type is required because it decides which of domain, html or id holds the identifier.
     * Those fields stay null until the caller sets them.
     */
    public AdIdentifier(AdConfiguration.AdUnitIdentifierType adType) throws AdError {

		if (adType == null) {
			throw new AdError("adType can not be null");
		}
		this.type = adType;


    }

}
