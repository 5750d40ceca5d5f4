/*
 * Holds one creative: its CreativeModel, an optional Android view, the load type, and resolution
 * and displayability states that start as UNKNOWN. Subclasses such as HTMLCreative override
 * getCreativeModel and destroy.
 */
package com.elrilor.view.plugplay.models;

import android.view.View;

/**
 * An ad creative with its model, its view and its resolution and displayability states.
 */
public class CreativeProtocol {
    public CreativeModel model;
    public ResolutionState resolutionState = ResolutionState.UNKNOWN;
    public DisplayabilityState displayabilityState = DisplayabilityState.UNKNOWN;

    public View view;

    public AdConfiguration.LoadType loadType;

    public CreativeProtocol(CreativeModel creativeModel, AdConfiguration.LoadType loadType) {
        this.model = creativeModel;
        this.loadType = loadType;
        resolutionState = ResolutionState.UNKNOWN;
        displayabilityState = DisplayabilityState.UNKNOWN;
    }

    /**
     * Leaves model and loadType null, so getCreativeModel returns null for such an instance.
     */
    public CreativeProtocol() {
    }

    public CreativeModel getCreativeModel() {
        return model;
    }


    /**
     * Does nothing here; subclasses may override it.
     */
    public void destroy() {
    }

    public enum DisplayabilityState {
        UNKNOWN, SUCCEEDED, FAILED
    }

    public enum ResolutionState {
        UNKNOWN, SUCCEEDED, FAILED
    }

    public enum CreativeError {
        ModelLoadTypeNotYetImplemented, RequirementsNotMetToCreateView
    }
}
