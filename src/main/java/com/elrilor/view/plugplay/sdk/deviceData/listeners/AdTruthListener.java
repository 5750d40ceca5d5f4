/*
 * Source of an AdTruth string; BFAManagersResolver serves it as null.
 */
package com.elrilor.view.plugplay.sdk.deviceData.listeners;

public interface AdTruthListener {
    String readAdTruth();
}
