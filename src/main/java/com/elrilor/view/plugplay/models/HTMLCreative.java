/*
 * A CreativeProtocol for HTML content. Its constructor runs load right after the base constructor
 * stores the model, and it orders itself against other objects by hash code.
 */
package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.errors.AdError;

/**
 * HTMLCreative that can be loaded from an HTML script in CreativeModel
 */
public class HTMLCreative extends CreativeProtocol implements Comparable {
    private static String TAG = "HTMLCreative";

    public HTMLCreative(CreativeModel model, AdConfiguration.LoadType loadType) throws AdError {
        super(model, loadType);
        load();
    }

    @Override
    public CreativeModel getCreativeModel() {
        return this.model;
    }
	private void load() throws AdError {
    }

    /**
     * Sorts larger hash codes first: if this hash is 5 and the other's is 9, it returns 1, placing
     * this after the other. Equal hashes give 0.
     */
    @Override
    public int compareTo(Object creative) {
        int priority = 0;

        if (creative.hashCode() > hashCode()) {
            priority = 1;
        } else if (creative.hashCode() < hashCode()) {
            priority = -1;
        }

        return priority;
    }

	@Override
	public void destroy() {
	}
}
